/*
 * Menu action that imports through the controller, passing the show-hidden-files preference.
 */
package com.briremex.ge;

class AFrameGE$9 extends AMenuFrameGE.AActionGE {
    private final AFrameGE frame;

    AFrameGE$9(final AFrameGE owner, final String name, final boolean option)
            throws Exception {
        owner.super(name, option);
        frame = owner;
    }

    public void action()
            throws Exception {
        frame.controllerGE.doImport(AppGE.getOpenShowHiddenFiles());
    }

    /**
     * Disabled while the data is locked, while data is waiting, or while the frame or its raster
     * reports being busy.
     */
    public void update() {
        setEnabled((!frame.modelGE.getDataLocked()) && (!frame.dataWaiting) && (!frame.isBusy()) && (!frame.isRasterBusy()));
    }
}
