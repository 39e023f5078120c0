/*
 * Menu action that rotates the current fork's shown columns backward by one step, moving every
 * per-column array and the model's columns in step.
 */
package com.briremex.ge;

class AFrameGE$58 extends AMenuFrameGE.AActionGE {
    private final AFrameGE frame;

    AFrameGE$58(final AFrameGE owner, final String name, final boolean option) {
        owner.super(name, option);
        frame = owner;
    }

    public void action()
            throws Exception {
        // The frame's lock keeps the panes, tab stops, selections, scroll bars and model columns
        // from being observed while only some have moved.
        synchronized (frame) {
            int shown = frame.modelGE.getColumnsShown();
            int column = frame.modelGE.getSelectedColumn();
            int fork = frame.modelGE.getForkIndex();
            // rotate every per-column array of the current fork by one step backwards
            AFrameGE.rotateArray(frame.dataTextPane[fork], shown, -1);
            AFrameGE.rotateArray(frame.structTextPane[fork], shown, -1);
            AFrameGE.rotateArray(frame.modelTabStops[fork], shown, -1);
            AFrameGE.rotateArray(frame.modelTextSelection[fork], shown, -1);
            frame.impFge.rotateScrollBars(fork, shown, -1);

            frame.modelGE.rotateColumns(shown, -1);
            // The selection moves left with its column. With 3 columns shown and column 0
            // selected, the index becomes -1 and wraps to shown - 1, which is 2.
            frame.modelGE.setSelectedColumn(--column);
            if (column < 0) {
                frame.modelGE.setSelectedColumn(shown - 1);
            }
            frame.impFge.updateColumns();
        }
    }

    /**
     * Rotation needs at least two visible columns and no pending data.
     */
    public void update() {
        setEnabled(frame.modelGE.getColumnsShown() > 1 && !frame.dataWaiting);
    }
}
