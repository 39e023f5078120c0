/*
 * Toggle action that makes fork 0 the current fork. It is enabled only when the model holds data
 * for more than one fork, and it shows as selected while fork 0 is current.
 */
package com.briremex.ge;

class AFrameGE$19 extends AMenuFrameGE.AActionGEToggle {
    private final AFrameGE frame;

    AFrameGE$19(final AFrameGE owner, final String name, final boolean option) {
        owner.super(name, option);
        frame = owner;
    }

    public void action()
            throws Exception {
        // The old fork and column are read before setForkIndex so that selectColumn can map the
        // old position onto fork 0.
        int oldFork = frame.modelGE.getForkIndex();
        int oldColumn = frame.modelGE.getSelectedColumn();
        // Choosing the fork that is already current changes nothing and skips the redraw.
        if (oldFork != 0) {
            frame.modelGE.setForkIndex(0);
            frame.impFge.updateColumns();
            frame.selectColumn(oldFork, oldColumn, 0, 0);
            if (frame.modelGE.getAutoColumnWidths()) {
                frame.impFge.adjustColumnsToFitResized(-1);
            }
            frame.redrawAll();
        }
    }

    public void update() {
        setEnabled(frame.modelGE.hasMultipleForkData());
        setSelected(frame.modelGE.getForkIndex() == 0);
    }
}
