/*
 * Menu action that clears the data selected in the current column's data pane.
 */
package com.briremex.ge;

class AFrameGE$33 extends AMenuFrameGE.AActionGE {
    private final AFrameGE frame;

    AFrameGE$33(final AFrameGE owner, final String name, final boolean option)
            throws Exception {
        owner.super(name, option);
        frame = owner;
    }

    public void action()
            throws Exception {
        frame.controllerGE.doClearData();
    }

    /**
     * Requires unlocked data, a pane that is not waiting and a non-empty selection.
     */
    public void update() {
        ADataStringPane stringPane = frame.getDataTextPane(frame.modelGE.getSelectedColumn()).getDataStringPane();
        setEnabled(!frame.modelGE.getDataLocked() && !stringPane.isWaiting() && !stringPane.isSelectionEmpty());
    }
}
