/*
 * Menu action that reindexes the entry tree of column 0's data raster, starting from its root
 * entry.
 */
package com.briremex.ge;

class AFrameGE$81 extends AMenuFrameGE.AActionGE {
    private final AFrameGE frame;

    AFrameGE$81(final AFrameGE owner, final String name, final boolean option1, final boolean option2, final boolean option3) {
        owner.super(name, option1, option2, option3);
        frame = owner;
    }

    public void action()
            throws Exception {
        Entry.reindexTree(frame.modelGE.getDataRaster(0).getRootEntry());
    }
}
