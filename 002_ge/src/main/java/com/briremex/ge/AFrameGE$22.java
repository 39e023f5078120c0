/*
 * Menu action that prints through the frame's controller. It has no update, so the base action
 * decides whether it is enabled.
 */
package com.briremex.ge;

class AFrameGE$22 extends AMenuFrameGE.AActionGE {
    private final AFrameGE frame;

    AFrameGE$22(final AFrameGE owner, final String name, final boolean option)
            throws Exception {
        owner.super(name, option);
        frame = owner;
    }

    public void action()
            throws Exception {
        frame.controllerGE.doPrint();
    }
}
