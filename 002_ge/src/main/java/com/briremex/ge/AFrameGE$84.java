/*
 * Runnable that only refreshes the frame's menus and controls.
 */
package com.briremex.ge;

class AFrameGE$84 implements Runnable {
    private final AFrameGE frame;

    AFrameGE$84(final AFrameGE owner) {
        frame = owner;
    }

    public void run() {
        frame.updateMenusAndControls();
    }
}
