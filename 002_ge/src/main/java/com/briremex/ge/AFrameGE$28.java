/*
 * Menu action that clears the selection in the focused string pane through the controller.
 */
package com.briremex.ge;

class AFrameGE$28 extends AMenuFrameGE.AActionGE {
    private final AFrameGE frame;

    AFrameGE$28(final AFrameGE owner, final String name, final boolean option)
            throws Exception {
        owner.super(name, option);
        frame = owner;
    }

    public void action()
            throws Exception {
        frame.controllerGE.doClear();
    }

    /**
     * The action is disabled when no pane has focus; otherwise it needs an unlocked, non-waiting
     * pane with a non-empty selection.
     */
    public void update() {
        ADataStringPane stringPane = frame.getFocussedADataStringPane();
        if (stringPane != null) {
            setEnabled(!stringPane.isLocked() && !stringPane.isWaiting() && !stringPane.isSelectionEmpty());
        } else {
            setEnabled(false);
        }
    }
}
