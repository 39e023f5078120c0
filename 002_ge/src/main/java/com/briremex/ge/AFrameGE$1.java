/*
 * Runnable that marks up to two Data objects as changed and then notifies their observers,
 * handling the first before the second and skipping either one if it is null.
 */
package com.briremex.ge;

class AFrameGE$1 implements Runnable {
    private final Data data_0f;
    private final Data data_1f;
    private final AFrameGE frame;

    AFrameGE$1(final AFrameGE owner, final Data data0, final Data data1) {
        frame = owner;
        data_0f = data0;
        data_1f = data1;
    }

    public void run() {
        if (data_0f != null) {
            data_0f.doSetChanged();
            data_0f.notifyObservers();
        }
        if (data_1f != null) {
            data_1f.doSetChanged();
            data_1f.notifyObservers();
        }
    }
}
