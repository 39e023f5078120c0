/*
 * Runnable whose only job is to call safeClose on the owning frame.
 */
package com.briremex.ge;

class AFrameGE$2 implements Runnable {
    private final AFrameGE frame;

    AFrameGE$2(final AFrameGE owner) {
        frame = owner;
    }

    public void run() {
        frame.safeClose();
    }
}
