/*
 * Menu action that removes fine tuning from the current fork's selected data pane.
 */
package com.briremex.ge;

class AFrameGE$62 extends AMenuFrameGE.AActionGE {
    private final AFrameGE frame;

    AFrameGE$62(final AFrameGE owner, final String name, final boolean option) {
        owner.super(name, option);
        frame = owner;
    }

    public void action()
            throws Exception {
        frame.dataTextPane[frame.modelGE.getForkIndex()][frame.modelGE.getSelectedColumn()].removeFineTuning();
    }

    /**
     * Enabled when that pane reports it can remove fine tuning and the frame is not waiting for
     * data.
     */
    public void update() {
        ABigScrollTextPane textPane = frame.dataTextPane[frame.modelGE.getForkIndex()][frame.modelGE.getSelectedColumn()];
        setEnabled(textPane.canRemoveFineTuning() && !frame.dataWaiting);
    }
}
