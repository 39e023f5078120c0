/*
 * Menu action that saves a copy through the controller. Its only enablement rule is that the
 * frame's dataWaiting flag is false.
 */
package com.briremex.ge;

class AFrameGE$13 extends AMenuFrameGE.AActionGE {
    private final AFrameGE frame;

    AFrameGE$13(final AFrameGE owner, final String name, final boolean option)
            throws Exception {
        owner.super(name, option);
        frame = owner;
    }

    public void action()
            throws Exception {
        frame.controllerGE.doSaveACopy();
    }

    public void update() {
        setEnabled(!frame.dataWaiting);
    }
}
