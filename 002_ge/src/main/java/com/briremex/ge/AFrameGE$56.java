/*
 * Toggle action that asks the controller to invert the model's automatic column widths setting. It
 * shows as selected while that setting is on and has no enablement rule.
 */
package com.briremex.ge;

class AFrameGE$56 extends AMenuFrameGE.AActionGEToggle {
    private final AFrameGE frame;

    AFrameGE$56(final AFrameGE owner, final String name, final boolean option) {
        owner.super(name, option);
        frame = owner;
    }

    public void action()
            throws Exception {
        frame.controllerGE.doAutoColumnWidths(!frame.modelGE.getAutoColumnWidths());
    }

    public void update() {
        setSelected(frame.modelGE.getAutoColumnWidths());
    }
}
