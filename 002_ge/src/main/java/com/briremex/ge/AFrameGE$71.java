/*
 * Menu action behind the manual parse button.
 */
package com.briremex.ge;

class AFrameGE$71 extends AMenuFrameGE.AActionGE {
    private final AFrameGE frame;

    AFrameGE$71(final AFrameGE owner, final String name, final boolean option) {
        owner.super(name, option);
        frame = owner;
    }

    public void action()
            throws Exception {
        frame.doParseButton();
    }

    /**
     * Enabled only when autoparse is off and the structure is parsable and fully expanded, and
     * there is either an edit since the last parse or the column's raster is pending.
     */
    public void update() {
        int column = frame.modelGE.getSelectedColumn();
        Struct struct = frame.modelGE.getStruct(column);
        long changeCount = struct.getStructData().getChangeCountSinceParse();
        boolean autoParse = struct.isAutoparsing();
        boolean parsable = struct.isParsable();
        boolean pending = frame.modelGE.getDataRaster(column).isPending();
        setEnabled(!autoParse && parsable && struct.isAllExpanded() && (changeCount != 0L || pending));
    }
}
