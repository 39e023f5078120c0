/*
 * Menu action that reverts the selected column's structure text through the frame.
 */
package com.briremex.ge;

class AFrameGE$70 extends AMenuFrameGE.AActionGE {
    private final AFrameGE frame;

    AFrameGE$70(final AFrameGE owner, final String name, final boolean option) {
        owner.super(name, option);
        frame = owner;
    }

    public void action()
            throws Exception {
        frame.revertStruct();
    }

    /**
     * Enabled when the text has changes since the last parse that automatic parsing will not pick
     * up, either because autoparse is off or because the text is not parsable.
     */
    public void update() {
        int column = frame.modelGE.getSelectedColumn();
        Struct struct = frame.modelGE.getStruct(column);
        long changeCount = struct.getStructData().getChangeCountSinceParse();
        boolean autoParse = struct.isAutoparsing();
        boolean parsable = struct.isParsable();
        setEnabled(changeCount != 0L && (!autoParse || !parsable));
    }
}
