/*
 * Menu action that rotates the shown columns of the current fork forward by one step. It moves the
 * text panes, tab stops, text selections, scroll bars and model columns together.
 */
package com.briremex.ge;

class AFrameGE$57 extends AMenuFrameGE.AActionGE {
    private final AFrameGE frame;

    AFrameGE$57(final AFrameGE owner, final String name, final boolean option) {
        owner.super(name, option);
        frame = owner;
    }

    public void action()
            throws Exception {
        // Holding the frame's lock prevents other code that synchronizes on the frame from seeing
        // these parallel arrays half rotated.
        synchronized (frame) {
            int shown = frame.modelGE.getColumnsShown();
            int column = frame.modelGE.getSelectedColumn();
            int fork = frame.modelGE.getForkIndex();
            // rotate every per-column array of the current fork by one step
            AFrameGE.rotateArray(frame.dataTextPane[fork], shown, 1);
            AFrameGE.rotateArray(frame.structTextPane[fork], shown, 1);
            AFrameGE.rotateArray(frame.modelTabStops[fork], shown, 1);
            AFrameGE.rotateArray(frame.modelTextSelection[fork], shown, 1);
            frame.impFge.rotateScrollBars(fork, shown, 1);

            frame.modelGE.rotateColumns(shown, 1);
            // The selection follows its column. For example, with 3 columns shown and column 2
            // selected, the index becomes 3, which equals shown, so it wraps to 0.
            frame.modelGE.setSelectedColumn(++column);
            if (column == shown) {
                frame.modelGE.setSelectedColumn(0);
            }
            // The views are rebuilt only after the model and every array agree on the new order.
            frame.impFge.updateColumns();
        }
    }

    public void update() {
        setEnabled(frame.modelGE.getColumnsShown() > 1 && !frame.dataWaiting);
    }
}
