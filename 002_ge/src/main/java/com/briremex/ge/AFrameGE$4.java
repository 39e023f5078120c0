/*
 * Runnable that reverses the waiting state set by its counterpart. It clears waiting on every data
 * and structure pane of every fork, and on the enter and meta panes.
 */
package com.briremex.ge;

class AFrameGE$4 implements Runnable {
    private final AFrameGE frame;

    AFrameGE$4(final AFrameGE owner) {
        frame = owner;
    }

    public void run() {
        for (int i = 0; i < AFrameGE.MAX_FORKS; i++) {
            for (int j = 0; j < 5; j++) {
                frame.dataTextPane[i][j].clearWaiting();
                frame.structTextPane[i][j].clearWaiting();
            }
        }
        frame.enterTextPane.clearWaiting();
        frame.metaTextPane.clearWaiting();
    }
}
