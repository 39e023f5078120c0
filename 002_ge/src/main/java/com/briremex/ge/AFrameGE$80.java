/*
 * Menu action that calls dumpTree with false on the root entry of the selected raster.
 */
package com.briremex.ge;

class AFrameGE$80 extends AMenuFrameGE.AActionGE {
    private final AFrameGE frame;

    AFrameGE$80(final AFrameGE owner, final String name, final boolean option1, final boolean option2, final boolean option3) {
        owner.super(name, option1, option2, option3);
        frame = owner;
    }

    public void action()
            throws Exception {
        frame.getSelectedRaster().getRootEntry().dumpTree(false);
    }
}
