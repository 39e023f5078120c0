/*
 * Menu action that hands page setup to the controller. It defines no enablement rule.
 */
package com.briremex.ge;

class AFrameGE$21 extends AMenuFrameGE.AActionGE {
    private final AFrameGE frame;

    AFrameGE$21(final AFrameGE owner, final String name, final boolean option) {
        owner.super(name, option);
        frame = owner;
    }

    public void action()
            throws Exception {
        frame.controllerGE.doPageSetup();
    }
}
