/*
 * Menu action that quits by calling doQuit on the application object rather than on the frame's
 * controller.
 */
package com.briremex.ge;

class AFrameGE$23 extends AMenuFrameGE.AActionGE {
    private final AFrameGE frame;

    AFrameGE$23(final AFrameGE owner, final String name, final boolean option)
            throws Exception {
        owner.super(name, option);
        frame = owner;
    }

    public void action()
            throws Exception {
        frame.appGE.doQuit();
    }
}
