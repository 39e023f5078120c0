/*
 * Menu action that pastes through the controller into the focused string pane.
 */
package com.briremex.ge;

class AFrameGE$27 extends AMenuFrameGE.AActionGE {
    private final AFrameGE frame;

    AFrameGE$27(final AFrameGE owner, final String name, final boolean option)
            throws Exception {
        owner.super(name, option);
        frame = owner;
    }

    public void action()
            throws Exception {
        frame.controllerGE.doPaste();
    }

    /**
     * Requires a focused pane that is unlocked, not waiting and whose selection is not clear, and
     * the clipboard must hold a string.
     */
    public void update() {
        ADataStringPane stringPane = frame.getFocussedADataStringPane();
        if (stringPane != null) {
            setEnabled(!stringPane.isLocked() && !stringPane.isWaiting() && !stringPane.isSelectionClear() && AClipboardFrame.clipboardHasString());
        } else {
            setEnabled(false);
        }
    }
}
