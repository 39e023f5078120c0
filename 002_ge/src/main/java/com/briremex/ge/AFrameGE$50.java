/*
 * Toggle action that calls setLiteStruct with 4 and -1. It is selected when getLiteStructData
 * returns 4 and enabled only while the current fork is 0.
 */
package com.briremex.ge;

class AFrameGE$50 extends AMenuFrameGE.AActionGEToggle {
    private final AFrameGE frame;

    AFrameGE$50(final AFrameGE owner, final String name, final boolean option) {
        owner.super(name, option);
        frame = owner;
    }

    public void action()
            throws Exception {
        frame.setLiteStruct(4, -1);
    }

    public void update() {
        setEnabled(frame.modelGE.getForkIndex() == 0);
        setSelected(frame.modelGE.getLiteStructData() == 4);
    }
}
