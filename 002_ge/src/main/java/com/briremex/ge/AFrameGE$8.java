/*
 * Menu action that asks the application object to open the path it gets from
 * AboutBox_Swing.getAboutBoxOrBlank.
 */
package com.briremex.ge;

class AFrameGE$8 extends AMenuFrameGE.AActionGE {
    private final AFrameGE frame;

    AFrameGE$8(final AFrameGE owner, final String name, final boolean option)
            throws Exception {
        owner.super(name, option);
        frame = owner;
    }

    public void action()
            throws Exception {
        frame.appGE.doOpenPath(AboutBox_Swing.getAboutBoxOrBlank());
    }
}
