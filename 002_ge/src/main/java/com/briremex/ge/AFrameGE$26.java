/*
 * Menu action that copies through the controller, based on the focused string pane.
 */
package com.briremex.ge;

class AFrameGE$26 extends AMenuFrameGE.AActionGE {
    private final AFrameGE frame;

    AFrameGE$26(final AFrameGE owner, final String name, final boolean option)
            throws Exception {
        owner.super(name, option);
        frame = owner;
    }

    public void action()
            throws Exception {
        frame.controllerGE.doCopy();
    }

    /**
     * Unlike cut, this does not check the lock. It needs only a non-empty selection and a pane
     * that is not waiting, and it is disabled when no pane has focus.
     */
    public void update() {
        ADataStringPane stringPane = frame.getFocussedADataStringPane();
        if (stringPane != null) {
            setEnabled(!stringPane.isSelectionEmpty() && !stringPane.isWaiting());
        } else {
            setEnabled(false);
        }
    }
}
