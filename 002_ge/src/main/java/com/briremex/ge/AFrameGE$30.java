/*
 * Menu action that cuts data from the selected column's data pane rather than from the focused
 * pane.
 */
package com.briremex.ge;

class AFrameGE$30 extends AMenuFrameGE.AActionGE {
    private final AFrameGE frame;

    AFrameGE$30(final AFrameGE owner, final String name, final boolean option)
            throws Exception {
        owner.super(name, option);
        frame = owner;
    }

    public void action()
            throws Exception {
        frame.controllerGE.doCutData();
    }

    /**
     * Enabled only when the model's data is unlocked, the pane is not waiting and its selection is
     * non-empty.
     */
    public void update() {
        ADataStringPane stringPane = frame.getDataTextPane(frame.modelGE.getSelectedColumn()).getDataStringPane();
        setEnabled(!frame.modelGE.getDataLocked() && !stringPane.isWaiting() && !stringPane.isSelectionEmpty());
    }
}
