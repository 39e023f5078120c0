/*
 * Runnable that holds a start and an end offset taken at construction and later passes them to
 * selectDataOffsets.
 */
package com.briremex.ge;

class AFrameGE$83 implements Runnable {
    private final long selStart;
    private final long selEnd;
    private final AFrameGE frame;

    AFrameGE$83(final AFrameGE owner, final long start, final long end) {
        frame = owner;
        selStart = start;
        selEnd = end;
    }

    public void run() {
        frame.selectDataOffsets(selStart, selEnd);
    }
}
