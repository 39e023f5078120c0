/*
 * Menu action that cuts through the controller. Its enabled state follows whichever string pane
 * currently has focus.
 */
package com.briremex.ge;

class AFrameGE$25 extends AMenuFrameGE.AActionGE {
    private final AFrameGE frame;

    AFrameGE$25(final AFrameGE owner, final String name, final boolean option)
            throws Exception {
        owner.super(name, option);
        frame = owner;
    }

    public void action()
            throws Exception {
        frame.controllerGE.doCut();
    }

    /**
     * The action is disabled when no pane has focus; otherwise the pane must be unlocked, not
     * waiting, and hold a non-empty selection.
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
