/*
 * Toggle action that flips the data lock through the controller.
 */
package com.briremex.ge;

class AFrameGE$46 extends AMenuFrameGE.AActionGEToggle {
    private final AFrameGE frame;

    AFrameGE$46(final AFrameGE owner, final String name, final boolean option) {
        owner.super(name, option);
        frame = owner;
    }

    public void action()
            throws Exception {
        frame.controllerGE.doLockData(!frame.modelGE.getDataLocked());
    }

    /**
     * A read-only model always shows as locked and is disabled, so its lock cannot be cleared
     * here.
     */
    public void update() {
        setEnabled(!frame.modelGE.getReadOnly());
        setSelected(frame.modelGE.getReadOnly() || frame.modelGE.getDataLocked());
    }
}
