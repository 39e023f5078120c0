/*
 * Runnable that zeroes the enter edit count and enters the value, ignoring CancelException. It
 * then refreshes menus and controls in every case.
 */
package com.briremex.ge;

class AFrameGE$82 implements Runnable {
    private final AFrameGE frame;

    AFrameGE$82(final AFrameGE owner) {
        frame = owner;
    }

    public void run() {
        try {
            frame.modelGE.setEnterEditCount(0L);
            frame.enterValue();
        } catch (CancelException exception) {
        }

        frame.updateMenusAndControls();
    }
}
