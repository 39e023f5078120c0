/*
 * ResetTimerThread subclass whose start action does nothing. Its final action runs the given task
 * on the UI thread with a true flag.
 */
package com.briremex.ge;

class AFrameGE$85 extends ResetTimerThread {
    private final Runnable runnable;
    private final AFrameGE frame;

    AFrameGE$85(final AFrameGE owner, final String name, final long delay, final Runnable task) {
        super(name, delay);
        frame = owner;
        runnable = task;
    }

    public void doStartAction() {
    }

    public void doFinalAction() {
        AppGE.getApp().invokeOnUIThread(runnable, true);
    }
}
