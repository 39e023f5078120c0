package com.briremex.ge;

/**
 * Implementation of FrameGE (the document window) without showing anything specific to platform.
*/
public interface FrameGE_Impl extends MenuFrameGE_Impl
{
    /** lay out the data and structure columns for the current fork and columns shown */
    void updateColumns();

    /** fit the column widths after a column was resized (-1 = none) */
    void adjustColumnsToFitResized(int resizedColumn);

    /** rotate the scroll bars of the shown columns along with their panes */
    void rotateScrollBars(int fork, int shown, int direction);

    /** scroll the selected column into view */
    void revealSelectedColumn();

    /** divider location of split pane 1..3 */
    int getSplitPaneLocation(int which);

    /** page format dialog */
    void pageSetup();

    /** print the document */
    void print() throws Exception;

    /** ask find options */
    boolean askFind(FindReplaceOptions findReplaceOptions);

    /** ask replace options */
    boolean askReplace(FindReplaceOptions findReplaceOptions, boolean startWithFind);

    /** window title (AFrameGE.updateTitle: copy number, title changed by Save As) */
    void setTitle(String title);
}
