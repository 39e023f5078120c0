/*
 * Menu action that selects all data through the controller.
 */
package com.briremex.ge;

class AFrameGE$34 extends AMenuFrameGE.AActionGE {
    private final AFrameGE frame;

    AFrameGE$34(final AFrameGE owner, final String name, final boolean option) {
        owner.super(name, option);
        frame = owner;
    }

    public void action()
            throws Exception {
        frame.controllerGE.doSelectAllData();
    }

    /**
     * Enabled only when the current fork's data has a positive bit size, so empty data disables
     * it.
     */
    public void update() {
        Data data = frame.modelGE.getData(frame.modelGE.getForkIndex());
        setEnabled(data.bitSize() > 0L);
    }
}
