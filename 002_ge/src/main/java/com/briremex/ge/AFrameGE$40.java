/*
 * Menu action that searches for the current selection through the controller.
 */
package com.briremex.ge;

class AFrameGE$40 extends AMenuFrameGE.AActionGE {
    private final AFrameGE frame;

    AFrameGE$40(final AFrameGE owner, final String name, final boolean option)
            throws Exception {
        owner.super(name, option);
        frame = owner;
    }

    public void action()
            throws Exception {
        frame.controllerGE.doFindSelection();
    }

    /**
     * Enabled whenever the selected column's data pane has a non-empty selection. There is no
     * waiting or lock check here.
     */
    public void update() {
        ADataStringPane stringPane = frame.getDataTextPane(frame.modelGE.getSelectedColumn()).getDataStringPane();
        setEnabled(!stringPane.isSelectionEmpty());
    }
}
