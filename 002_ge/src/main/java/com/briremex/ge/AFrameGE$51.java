/*
 * Toggle action that passes 5 and -1 to setLiteStruct. It shows as selected for a lite-struct data
 * value of 5 and is disabled on any fork other than 0.
 */
package com.briremex.ge;

class AFrameGE$51 extends AMenuFrameGE.AActionGEToggle {
    private final AFrameGE frame;

    AFrameGE$51(final AFrameGE owner, final String name, final boolean option) {
        owner.super(name, option);
        frame = owner;
    }

    public void action()
            throws Exception {
        frame.setLiteStruct(5, -1);
    }

    public void update() {
        setEnabled(frame.modelGE.getForkIndex() == 0);
        setSelected(frame.modelGE.getLiteStructData() == 5);
    }
}
