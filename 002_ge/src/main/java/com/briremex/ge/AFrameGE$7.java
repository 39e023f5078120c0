/*
 * Menu action that opens a file through the application object, passing the stored
 * show-hidden-files preference.
 */
package com.briremex.ge;

class AFrameGE$7 extends AMenuFrameGE.AActionGE {
    private final AFrameGE frame;

    AFrameGE$7(final AFrameGE owner, final String name, final boolean option)
            throws Exception {
        owner.super(name, option);
        frame = owner;
    }

    public void action()
            throws Exception {
        frame.appGE.doOpen(AppGE.getOpenShowHiddenFiles());
    }
}
