/*
 * Menu action that calls the frame's readFile. It uses the base action's constructor that takes
 * three option flags.
 */
package com.briremex.ge;

class AFrameGE$66 extends AMenuFrameGE.AActionGE {
    private final AFrameGE frame;

    AFrameGE$66(final AFrameGE owner, final String name, final boolean option1, final boolean option2, final boolean option3) throws Exception {
        owner.super(name, option1, option2, option3);
        frame = owner;
    }

    public void action()
            throws Exception {
        frame.readFile();
    }
}
