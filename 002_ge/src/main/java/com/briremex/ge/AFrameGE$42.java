/*
 * Menu action that replaces the next match through the controller.
 */
package com.briremex.ge;

class AFrameGE$42 extends AMenuFrameGE.AActionGE {
    private final AFrameGE frame;

    AFrameGE$42(final AFrameGE owner, final String name, final boolean option)
            throws Exception {
        owner.super(name, option);
        frame = owner;
    }

    public void action()
            throws Exception {
        frame.controllerGE.doReplaceNext();
    }

    /**
     * All three checks must pass: the controller can find again, the current fork has more than
     * zero bits, and the data is unlocked.
     */
    public void update() {
        Data data = frame.modelGE.getData(frame.modelGE.getForkIndex());
        setEnabled(frame.controllerGE.canFindAgain() && data.bitSize() > 0L && !frame.modelGE.getDataLocked());
    }
}
