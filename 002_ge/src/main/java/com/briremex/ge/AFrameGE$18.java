/*
 * Menu action that asks the controller to save the current structure as the default. No enablement
 * rule is defined here.
 */
package com.briremex.ge;

class AFrameGE$18 extends AMenuFrameGE.AActionGE {
    private final AFrameGE frame;

    AFrameGE$18(final AFrameGE owner, final String name, final boolean option)
            throws Exception {
        owner.super(name, option);
        frame = owner;
    }

    public void action()
            throws Exception {
        frame.controllerGE.doSaveStructureAsDefault();
    }
}
