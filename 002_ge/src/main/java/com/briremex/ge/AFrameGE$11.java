/*
 * Menu action that saves through the frame's controller.
 */
package com.briremex.ge;

class AFrameGE$11 extends AMenuFrameGE.AActionGE {
    private final AFrameGE frame;

    AFrameGE$11(final AFrameGE owner, final String name, final boolean option)
            throws Exception {
        owner.super(name, option);
        frame = owner;
    }

    public void action()
            throws Exception {
        frame.controllerGE.doSave();
    }

    /**
     * Enabled only while the model reports at least one change and no data is waiting.
     */
    public void update() {
        setEnabled(frame.modelGE.getChangeCount() > 0L && !frame.dataWaiting);
    }
}
