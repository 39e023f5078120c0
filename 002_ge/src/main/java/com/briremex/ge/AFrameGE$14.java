/*
 * Menu action that reverts through the controller.
 */
package com.briremex.ge;

class AFrameGE$14 extends AMenuFrameGE.AActionGE {
    private final AFrameGE frame;

    AFrameGE$14(final AFrameGE owner, final String name, final boolean option)
            throws Exception {
        owner.super(name, option);
        frame = owner;
    }

    public void action()
            throws Exception {
        frame.controllerGE.doRevert();
    }

    /**
     * All four checks must pass: the model has a file, no data is waiting, there are changes, and
     * immediate edit is off.
     */
    public void update() {
        setEnabled(frame.modelGE.getFile() != null && !frame.dataWaiting && frame.modelGE.getChangeCount() > 0L && !frame.modelGE.getImmediateEdit());
    }
}
