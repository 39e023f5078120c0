/*
 * Menu action that copies data from the data pane of the selected column.
 */
package com.briremex.ge;

class AFrameGE$31 extends AMenuFrameGE.AActionGE {
    private final AFrameGE frame;

    AFrameGE$31(final AFrameGE owner, final String name, final boolean option)
            throws Exception {
        owner.super(name, option);
        frame = owner;
    }

    public void action()
            throws Exception {
        frame.controllerGE.doCopyData();
    }

    /**
     * Copying does not check the data lock; it needs only a non-empty selection and a pane that is
     * not waiting.
     */
    public void update() {
        ADataStringPane stringPane = frame.getDataTextPane(frame.modelGE.getSelectedColumn()).getDataStringPane();
        setEnabled(!stringPane.isSelectionEmpty() && !stringPane.isWaiting());
    }
}
