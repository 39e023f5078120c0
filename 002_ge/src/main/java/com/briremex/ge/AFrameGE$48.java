/*
 * Toggle action that passes 2 as setLiteStruct's first argument and -1 as its second. It is
 * selected when getLiteStructData returns 2 and enabled only while fork 0 is current.
 */
package com.briremex.ge;

class AFrameGE$48 extends AMenuFrameGE.AActionGEToggle {
    private final AFrameGE frame;

    AFrameGE$48(final AFrameGE owner, final String name, final boolean option) {
        owner.super(name, option);
        frame = owner;
    }

    public void action()
            throws Exception {
        frame.setLiteStruct(2, -1);
    }

    public void update() {
        setEnabled(frame.modelGE.getForkIndex() == 0);
        setSelected(frame.modelGE.getLiteStructData() == 2);
    }
}
