/*
 * Menu action that flips the graphite appearance flag on three widget classes. Each class's flag
 * is inverted from its own current value, so the three change independently of one another.
 */
package com.briremex.ge;

class AFrameGE$78 extends AMenuFrameGE.AActionGE {
    private final AFrameGE frame;

    AFrameGE$78(final AFrameGE owner, final String name, final boolean option1, final boolean option2, final boolean option3) {
        owner.super(name, option1, option2, option3);
        frame = owner;
    }

    public void action()
            throws Exception {
        Thumbwheel_Swing.setGraphiteAppearance(!Thumbwheel_Swing.getGraphiteAppearance());
        NoFocus.setGraphiteAppearance(!NoFocus.getGraphiteAppearance());
        ProgressBar_OSX.setGraphiteAppearance(!ProgressBar_OSX.getGraphiteAppearance());
    }
}
