/*
 * Menu action that opens text options through the controller. It is always left to the base
 * action's enabled state.
 */
package com.briremex.ge;

class AFrameGE$36 extends AMenuFrameGE.AActionGE {
    private final AFrameGE frame;

    AFrameGE$36(final AFrameGE owner, final String name, final boolean option) {
        owner.super(name, option);
        frame = owner;
    }

    public void action()
            throws Exception {
        frame.controllerGE.doSetTextOptions();
    }
}
