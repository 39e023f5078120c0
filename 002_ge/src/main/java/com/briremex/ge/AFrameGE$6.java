/*
 * Menu action that creates a new document through the application object's doNew. No enablement
 * rule is defined here.
 */
package com.briremex.ge;

class AFrameGE$6 extends AMenuFrameGE.AActionGE {
    private final AFrameGE frame;

    AFrameGE$6(final AFrameGE owner, final String name, final boolean option)
            throws Exception {
        owner.super(name, option);
        frame = owner;
    }

    public void action()
            throws Exception {
        frame.appGE.doNew();
    }
}
