/*
 * Menu action that expands every part of the selected column's structure through the controller.
 */
package com.briremex.ge;

class AFrameGE$64 extends AMenuFrameGE.AActionGE {
    private final AFrameGE frame;

    AFrameGE$64(final AFrameGE owner, final String name, final boolean option) {
        owner.super(name, option);
        frame = owner;
    }

    public void action()
            throws Exception {
        frame.controllerGE.doExpandAll(frame.modelGE.getStruct(frame.modelGE.getSelectedColumn()));
    }

    /**
     * Enabled only when the structure text has no edits since its last parse, so that the
     * expansion works from parsed text.
     */
    public void update() {
        Struct struct = frame.modelGE.getStruct(frame.modelGE.getSelectedColumn());
        StructData structData = struct.getStructData();
        boolean unchanged = structData.getChangeCountSinceParse() == 0L;
        setEnabled(unchanged);
    }
}
