/*
 * Menu action that replaces fork 0's raw data with a RawDataBig block.
 */
package com.briremex.ge;

class AFrameGE$76 extends AMenuFrameGE.AActionGE {
    private final AFrameGE frame;

    AFrameGE$76(final AFrameGE owner, final String name, final boolean option1, final boolean option2, final boolean option3) {
        owner.super(name, option1, option2, option3);
        frame = owner;
    }

    public void action()
            throws Exception {
        // replaces fork 0 with a 4 GiB raw data block
        frame.modelGE.getData(0).setRawData(new RawDataBig(0x100000000L), true);
        // All rasters are updated afterwards so that every view reflects the new data.
        frame.updateAllRasters();
    }
}
