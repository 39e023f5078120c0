package com.briremex.ge;

/**
 * Implementation of the Clipboard window over the system clipboard.
 */
public interface ClipboardFrame_Impl extends MenuFrameGE_Impl
{
    /** show the current clipboard contents */
    void update();

    /** does the clipboard hold text */
    boolean clipboardHasString();

    /** the clipboard text, or null if there is none */
    String getClipboardString() throws OutOfMemoryException;

    /** the clipboard contents as data (text as its characters) */
    Data getClipboardData(boolean preflight) throws OutOfMemoryException;

    /** the size of the clipboard contents in bytes */
    long getClipboardDataSize();

    /** put text on the clipboard */
    void setClipboardString(String s);

    /** put data on the clipboard */
    void setClipboardData(Data data);
}
