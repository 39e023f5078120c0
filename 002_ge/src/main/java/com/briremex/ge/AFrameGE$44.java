/*
 * Menu action that replaces the current selection through the controller.
 */
package com.briremex.ge;

class AFrameGE$44 extends AMenuFrameGE.AActionGE {
    private final AFrameGE frame;

    AFrameGE$44(final AFrameGE owner, final String name, final boolean option)
            throws Exception {
        owner.super(name, option);
        frame = owner;
    }

    public void action()
            throws Exception {
        frame.controllerGE.doReplaceSelection();
    }

    /**
     * Needs a non-empty selection in the selected column's data pane, data in the current fork and
     * unlocked data.
     */
    public void update() {
        ADataStringPane stringPane = frame.getDataTextPane(frame.modelGE.getSelectedColumn()).getDataStringPane();
        Data data = frame.modelGE.getData(frame.modelGE.getForkIndex());
        setEnabled(!stringPane.isSelectionEmpty() && data.bitSize() > 0L && !frame.modelGE.getDataLocked());
    }
}
