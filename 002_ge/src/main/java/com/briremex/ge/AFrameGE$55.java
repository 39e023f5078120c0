/*
 * Toggle action that calls setLiteStruct with -1 and 3. It is selected for a lite-struct label
 * value of 3 and disabled on every fork except 0.
 */
package com.briremex.ge;

class AFrameGE$55 extends AMenuFrameGE.AActionGEToggle {
    private final AFrameGE frame;

    AFrameGE$55(final AFrameGE owner, final String name, final boolean option) {
        owner.super(name, option);
        frame = owner;
    }

    public void action()
            throws Exception {
        frame.setLiteStruct(-1, 3);
    }

    public void update() {
        setEnabled(frame.modelGE.getForkIndex() == 0);
        setSelected(frame.modelGE.getLiteStructLabel() == 3);
    }
}
