/*
 * Menu action that pastes data into the selected column's data pane.
 */
package com.briremex.ge;

class AFrameGE$32 extends AMenuFrameGE.AActionGE {
    private final AFrameGE frame;

    AFrameGE$32(final AFrameGE owner, final String name, final boolean option)
            throws Exception {
        owner.super(name, option);
        frame = owner;
    }

    public void action()
            throws Exception {
        frame.controllerGE.doPasteData();
    }

    /**
     * Enabled when the data is unlocked, the pane is not waiting, its selection is not clear, and
     * AClipboardFrame.clipboardHasString returns false.
     */
    public void update() {
        ADataStringPane stringPane = frame.getDataTextPane(frame.modelGE.getSelectedColumn()).getDataStringPane();
        setEnabled(!frame.modelGE.getDataLocked() && !stringPane.isWaiting() && !stringPane.isSelectionClear() && !AClipboardFrame.clipboardHasString());
    }
}
