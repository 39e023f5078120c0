/*
 * Menu action that selects all text in the focused string pane through the controller.
 */
package com.briremex.ge;

class AFrameGE$29 extends AMenuFrameGE.AActionGE {
    private final AFrameGE frame;

    AFrameGE$29(final AFrameGE owner, final String name, final boolean option) {
        owner.super(name, option);
        frame = owner;
    }

    public void action()
            throws Exception {
        frame.controllerGE.doSelectAll();
    }

    /**
     * Enabled when a pane has focus, reports itself selectable and is not waiting.
     */
    public void update() {
        ADataStringPane stringPane = frame.getFocussedADataStringPane();
        if (stringPane != null) {
            setEnabled(stringPane.isSelectable() && !stringPane.isWaiting());
        } else {
            setEnabled(false);
        }
    }
}
