/*
 * Checkbox action for autoparse that passes its own selected state to the frame's
 * doAutoParseCheckBox.
 */
package com.briremex.ge;

class AFrameGE$73 extends AMenuFrameGE.AActionGE {
    private final AFrameGE frame;

    AFrameGE$73(final AFrameGE owner, final String name, final boolean option) {
        owner.super(name, option);
        frame = owner;
    }

    public void action()
            throws Exception {
        frame.doAutoParseCheckBox(isSelected());
    }

    /**
     * The check mark mirrors the selected column's structure autoparse flag, and the box is usable
     * whenever the frame is not waiting for data.
     */
    public void update() {
        int column = frame.modelGE.getSelectedColumn();
        Struct struct = frame.modelGE.getStruct(column);
        boolean autoParse = struct.isAutoparsing();
        setEnabled(!frame.dataWaiting);
        setSelected(autoParse);
    }
}
