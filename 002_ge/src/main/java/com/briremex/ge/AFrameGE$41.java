/*
 * Menu action that opens data replacement through the controller.
 */
package com.briremex.ge;

class AFrameGE$41 extends AMenuFrameGE.AActionGE {
    private final AFrameGE frame;

    AFrameGE$41(final AFrameGE owner, final String name, final boolean option)
            throws Exception {
        owner.super(name, option);
        frame = owner;
    }

    public void action()
            throws Exception {
        frame.controllerGE.doReplaceData();
    }

    /**
     * Requires data in the current fork, meaning a bit size above zero, and data that is not
     * locked.
     */
    public void update() {
        Data data = frame.modelGE.getData(frame.modelGE.getForkIndex());
        setEnabled(data.bitSize() > 0L && !frame.modelGE.getDataLocked());
    }
}
