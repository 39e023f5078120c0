/*
 * Toggle action that calls setLiteStruct with -1 first and 1 second. It is selected when the
 * model's lite-struct label value is 1 and enabled only on fork 0.
 */
package com.briremex.ge;

class AFrameGE$53 extends AMenuFrameGE.AActionGEToggle {
    private final AFrameGE frame;

    AFrameGE$53(final AFrameGE owner, final String name, final boolean option) {
        owner.super(name, option);
        frame = owner;
    }

    public void action()
            throws Exception {
        frame.setLiteStruct(-1, 1);
    }

    public void update() {
        setEnabled(frame.modelGE.getForkIndex() == 0);
        setSelected(frame.modelGE.getLiteStructLabel() == 1);
    }
}
