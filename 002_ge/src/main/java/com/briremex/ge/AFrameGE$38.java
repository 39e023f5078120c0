/*
 * Menu action that starts a data search through the controller. Its constructor declares
 * CancelException.
 */
package com.briremex.ge;

class AFrameGE$38 extends AMenuFrameGE.AActionGE {
    private final AFrameGE frame;

    AFrameGE$38(final AFrameGE owner, final String name, final boolean option)
            throws CancelException {
        owner.super(name, option);
        frame = owner;
    }

    public void action()
            throws Exception {
        frame.controllerGE.doFindData();
    }

    /**
     * A search needs something to look in, so a fork with zero bits disables it.
     */
    public void update() {
        Data data = frame.modelGE.getData(frame.modelGE.getForkIndex());
        setEnabled(data.bitSize() > 0L);
    }
}
