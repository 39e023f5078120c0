/*
 * Menu action that shows the clipboard through the controller. It defines no update of its own.
 */
package com.briremex.ge;

class AFrameGE$37 extends AMenuFrameGE.AActionGE {
    private final AFrameGE frame;

    AFrameGE$37(final AFrameGE owner, final String name, final boolean option) {
        owner.super(name, option);
        frame = owner;
    }

    public void action()
            throws Exception {
        frame.controllerGE.doShowClipboard();
    }
}
