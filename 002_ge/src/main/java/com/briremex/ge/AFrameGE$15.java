/*
 * Menu action that exports a report through the controller. It is enabled whenever the frame's
 * dataWaiting flag is false.
 */
package com.briremex.ge;

class AFrameGE$15 extends AMenuFrameGE.AActionGE {
    private final AFrameGE frame;

    AFrameGE$15(final AFrameGE owner, final String name, final boolean option)
            throws Exception {
        owner.super(name, option);
        frame = owner;
    }

    public void action()
            throws Exception {
        frame.controllerGE.doExportReport();
    }

    public void update() {
        setEnabled(!frame.dataWaiting);
    }
}
