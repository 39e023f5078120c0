/*
 * Toggle action that calls setLiteStruct with 3 and -1. It reflects the model by being selected
 * when getLiteStructData equals 3, and it is usable only on fork 0.
 */
package com.briremex.ge;

class AFrameGE$49 extends AMenuFrameGE.AActionGEToggle {
    private final AFrameGE frame;

    AFrameGE$49(final AFrameGE owner, final String name, final boolean option) {
        owner.super(name, option);
        frame = owner;
    }

    public void action()
            throws Exception {
        frame.setLiteStruct(3, -1);
    }

    public void update() {
        setEnabled(frame.modelGE.getForkIndex() == 0);
        setSelected(frame.modelGE.getLiteStructData() == 3);
    }
}
