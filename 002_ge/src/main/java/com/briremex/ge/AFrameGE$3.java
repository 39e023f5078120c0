/*
 * Runnable that puts every data and structure text pane of every fork, plus the enter and meta
 * panes, into the waiting state. The inner bound of 5 matches the five-column limit used by the
 * column actions.
 */
package com.briremex.ge;

class AFrameGE$3 implements Runnable {
    private final AFrameGE frame;

    AFrameGE$3(final AFrameGE owner) {
        frame = owner;
    }

    public void run() {
        for (int i = 0; i < AFrameGE.MAX_FORKS; i++) {
            for (int j = 0; j < 5; j++) {
                frame.dataTextPane[i][j].setWaiting();
                frame.structTextPane[i][j].setWaiting();
            }
        }
        frame.enterTextPane.setWaiting();
        frame.metaTextPane.setWaiting();
    }
}
