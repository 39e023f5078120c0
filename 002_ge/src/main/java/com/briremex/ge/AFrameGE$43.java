/*
 * Menu action that replaces the current match and then finds the next one through the controller.
 */
package com.briremex.ge;

class AFrameGE$43 extends AMenuFrameGE.AActionGE {
    private final AFrameGE frame;

    AFrameGE$43(final AFrameGE owner, final String name, final boolean option)
            throws Exception {
        owner.super(name, option);
        frame = owner;
    }

    public void action()
            throws Exception {
        frame.controllerGE.doReplaceAndFind();
    }

    /**
     * Uses the same three checks as replace-next: a repeatable search, a non-empty current fork
     * and unlocked data.
     */
    public void update() {
        ADataStringPane stringPane = frame.getDataTextPane(frame.modelGE.getSelectedColumn()).getDataStringPane();
        Data data = frame.modelGE.getData(frame.modelGE.getForkIndex());
        setEnabled(frame.controllerGE.canFindAgain() && data.bitSize() > 0L && !frame.modelGE.getDataLocked());
    }
}
