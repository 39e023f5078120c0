/*
 * Menu action that repeats the last search through the controller.
 */
package com.briremex.ge;

class AFrameGE$39 extends AMenuFrameGE.AActionGE {
    private final AFrameGE frame;

    AFrameGE$39(final AFrameGE owner, final String name, final boolean option)
            throws CancelException {
        owner.super(name, option);
        frame = owner;
    }

    public void action()
            throws Exception {
        frame.controllerGE.doFindNext();
    }

    /**
     * Enabled exactly when the controller reports that it can find again.
     */
    public void update() {
        setEnabled(frame.controllerGE.canFindAgain());
    }
}
