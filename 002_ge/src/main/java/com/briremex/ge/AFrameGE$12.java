/*
 * Menu action that runs the controller's save-as with a false argument.
 */
package com.briremex.ge;

class AFrameGE$12 extends AMenuFrameGE.AActionGE {
    private final AFrameGE frame;

    AFrameGE$12(final AFrameGE owner, final String name, final boolean option)
            throws Exception {
        owner.super(name, option);
        frame = owner;
    }

    public void action()
            throws Exception {
        frame.controllerGE.doSaveAs(false);
    }

    /**
     * Enabled only when the model is not in immediate-edit mode and the frame is not waiting for
     * data.
     */
    public void update() {
        setEnabled(!frame.modelGE.getImmediateEdit() && !frame.dataWaiting);
    }
}
