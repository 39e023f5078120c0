/*
 * Checkbox action for auto enter that passes its own selected state to the frame's
 * doAutoEnterCheckBox.
 */
package com.briremex.ge;

class AFrameGE$72 extends AMenuFrameGE.AActionGE {
    private final AFrameGE frame;

    AFrameGE$72(final AFrameGE owner, final String name, final boolean option) {
        owner.super(name, option);
        frame = owner;
    }

    public void action()
            throws Exception {
        frame.doAutoEnterCheckBox(isSelected());
    }

    /**
     * While data is locked, the box is disabled and shows as unchecked even if auto enter is on.
     */
    public void update() {
        setEnabled(!frame.dataWaiting && !frame.modelGE.getDataLocked());
        setSelected((frame.modelGE.getAutoEnter()) && !frame.modelGE.getDataLocked());
    }
}
