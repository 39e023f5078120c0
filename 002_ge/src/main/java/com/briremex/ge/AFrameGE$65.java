/*
 * Menu action that collapses the selected column's structure through the controller.
 */
package com.briremex.ge;

class AFrameGE$65 extends AMenuFrameGE.AActionGE {
    private final AFrameGE frame;

    AFrameGE$65(final AFrameGE owner, final String name, final boolean option) {
        owner.super(name, option);
        frame = owner;
    }

    public void action()
            throws Exception {
        frame.controllerGE.doCollapseAll(frame.modelGE.getStruct(frame.modelGE.getSelectedColumn()));
    }

    /**
     * As with expand-all, any edit since the last parse disables it until the text is parsed
     * again.
     */
    public void update() {
        StructData structData = frame.modelGE.getStruct(frame.modelGE.getSelectedColumn()).getStructData();
        boolean unchanged = structData.getChangeCountSinceParse() == 0L;
        setEnabled(unchanged);
    }
}
