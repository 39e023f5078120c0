/*
 * Menu action that reverts the enter field through the frame.
 */
package com.briremex.ge;

class AFrameGE$69 extends AMenuFrameGE.AActionGE {
    private final AFrameGE frame;

    AFrameGE$69(final AFrameGE owner, final String name, final boolean option) {
        owner.super(name, option);
        frame = owner;
    }

    public void action()
            throws Exception {
        frame.revertEnter();
    }

    /**
     * Enabled only when there is a pending enter edit, meaning a non-zero count, and no data is
     * waiting.
     */
    public void update() {
        setEnabled(frame.modelGE.getEnterEditCount() != 0L && !frame.dataWaiting);
    }
}
