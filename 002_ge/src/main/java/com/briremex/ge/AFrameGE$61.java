/*
 * Menu action that adds fine tuning to the data pane of the current fork's selected column.
 */
package com.briremex.ge;

class AFrameGE$61 extends AMenuFrameGE.AActionGE {
    private final AFrameGE frame;

    AFrameGE$61(final AFrameGE owner, final String name, final boolean option) {
        owner.super(name, option);
        frame = owner;
    }

    public void action()
            throws Exception {
        frame.dataTextPane[frame.modelGE.getForkIndex()][frame.modelGE.getSelectedColumn()].addFineTuning();
    }

    /**
     * Enabled when that pane reports it can add fine tuning and no data is waiting; the pane
     * itself decides the first condition.
     */
    public void update() {
        ABigScrollTextPane textPane = frame.dataTextPane[frame.modelGE.getForkIndex()][frame.modelGE.getSelectedColumn()];
        setEnabled(textPane.canAddFineTuning() && !frame.dataWaiting);
    }
}
