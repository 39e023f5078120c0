/*
 * Menu action that imports a structure through the controller.
 */
package com.briremex.ge;

class AFrameGE$16 extends AMenuFrameGE.AActionGE {
    private final AFrameGE frame;

    AFrameGE$16(final AFrameGE owner, final String name, final boolean option)
            throws Exception {
        owner.super(name, option);
        frame = owner;
    }

    public void action()
            throws Exception {
        frame.controllerGE.doImportStructure();
    }

    /**
     * Disabled while the structure is locked, or while either the frame or its raster reports
     * being busy.
     */
    public void update() {
        setEnabled(!frame.modelGE.getStructureLocked() && !frame.isBusy() && !frame.isRasterBusy());
    }
}
