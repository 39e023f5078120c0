/*
 * Menu action that closes the owning frame through doClose. It defines no update, so its enabled
 * state is left to the base action.
 */
package com.briremex.ge;

class AFrameGE$10 extends AMenuFrameGE.AActionGE {
    private final AFrameGE frame;

    AFrameGE$10(final AFrameGE owner, final String name, final boolean option)
            throws Exception {
        owner.super(name, option);
        frame = owner;
    }

    public void action()
            throws Exception {
        frame.doClose();
    }
}
