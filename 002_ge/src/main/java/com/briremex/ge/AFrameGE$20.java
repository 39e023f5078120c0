/*
 * Toggle action that makes fork 1 the current fork. It is enabled only when more than one fork
 * holds data, and it shows as selected while fork 1 is current.
 */
package com.briremex.ge;

class AFrameGE$20 extends AMenuFrameGE.AActionGEToggle {
    private final AFrameGE frame;

    AFrameGE$20(final AFrameGE owner, final String name, final boolean option) {
        owner.super(name, option);
        frame = owner;
    }

    public void action()
            throws Exception {
        // Both values are captured before the switch so that selectColumn can translate the old
        // fork's column onto fork 1.
        int oldFork = frame.modelGE.getForkIndex();
        int oldColumn = frame.modelGE.getSelectedColumn();
        // If fork 1 is already current, nothing is updated or redrawn.
        if (oldFork != 1) {
            frame.modelGE.setForkIndex(1);
            frame.impFge.updateColumns();
            frame.selectColumn(oldFork, oldColumn, 1, 0);
            if (frame.modelGE.getAutoColumnWidths()) {
                frame.impFge.adjustColumnsToFitResized(-1);
            }
            frame.redrawAll();
        }
    }

    public void update() {
        setEnabled(frame.modelGE.hasMultipleForkData());
        setSelected(frame.modelGE.getForkIndex() == 1);
    }
}
