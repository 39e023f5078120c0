/*
 * Menu action that shows one more column, up to a limit of five.
 */
package com.briremex.ge;

class AFrameGE$59 extends AMenuFrameGE.AActionGE {
    private final AFrameGE frame;

    AFrameGE$59(final AFrameGE owner, final String name, final boolean option) {
        owner.super(name, option);
        frame = owner;
    }

    public void action()
            throws Exception {
        int shown = frame.modelGE.getColumnsShown();
        // At 5 columns shown the action does nothing.
        if (shown >= 5) {
        } else {
            // The count is raised first so the new last index is valid. For example, going from 2
            // to 3 shown makes index 2 the new column, whose raster entry tree is rebuilt before
            // the views update and its data pane is resized.
            frame.modelGE.setColumnsShown(++shown);
            frame.modelGE.getDataRaster(shown - 1).updateEntryTree(false, false);
            frame.impFge.updateColumns();
            frame.clearDataSelections();
            int fork = frame.modelGE.getForkIndex();
            frame.dataTextPane[fork][(shown - 1)].adjustForSize();
        }
    }

    public void update() {
        setEnabled(frame.modelGE.getColumnsShown() < 5 && !frame.dataWaiting);
    }
}
