/*
 * Menu action that reformats the selected column's structure text.
 */
package com.briremex.ge;

class AFrameGE$63 extends AMenuFrameGE.AActionGE {
    private final AFrameGE frame;

    AFrameGE$63(final AFrameGE owner, final String name, final boolean option) {
        owner.super(name, option);
        frame = owner;
    }

    public void action()
            throws Exception {
        // The structure pane is scrolled back to column 0 before the reformat runs.
        frame.structTextPane[frame.modelGE.getForkIndex()][frame.modelGE.getSelectedColumn()].scrollToCol(0);
        frame.doReformatStructure();
    }

    /**
     * Only a structure that currently reports itself parsable can be reformatted.
     */
    public void update() {
        Struct struct = frame.modelGE.getStruct(frame.modelGE.getSelectedColumn());
        boolean parsable = struct.isParsable();
        setEnabled(parsable);
    }
}
