/*
 * Menu action that enters the typed value through the frame's doEnterValue.
 */
package com.briremex.ge;

class AFrameGE$68 extends AMenuFrameGE.AActionGE {
    private final AFrameGE frame;

    AFrameGE$68(final AFrameGE owner, final String name, final boolean option) {
        owner.super(name, option);
        frame = owner;
    }

    public void action()
            throws Exception {
        frame.doEnterValue();
    }

    /**
     * Disabled when auto enter is on, when the entered text is invalid, while data is waiting,
     * while the current raster is busy, or when the data is locked.
     */
    public void update() {
        boolean autoEnter = frame.modelGE.getAutoEnter();
        boolean textValid = frame.enterTextValid();
        setEnabled(!autoEnter && textValid && !frame.dataWaiting && !frame.currentRasterBusy() && !frame.modelGE.getDataLocked());
    }
}
