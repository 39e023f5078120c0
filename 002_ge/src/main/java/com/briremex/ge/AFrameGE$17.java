/*
 * Menu action that saves the current structure under a new name through the controller. It defines
 * no enablement rule of its own.
 */
package com.briremex.ge;

class AFrameGE$17 extends AMenuFrameGE.AActionGE {
    private final AFrameGE frame;

    AFrameGE$17(final AFrameGE owner, final String name, final boolean option)
            throws Exception {
        owner.super(name, option);
        frame = owner;
    }

    public void action()
            throws Exception {
        frame.controllerGE.doSaveStructureAs();
    }
}
