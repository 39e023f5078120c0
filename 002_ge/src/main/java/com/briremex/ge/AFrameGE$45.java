/*
 * Toggle action that flips the structure lock by passing the negation of the model's current lock
 * flag to the controller.
 */
package com.briremex.ge;

class AFrameGE$45 extends AMenuFrameGE.AActionGEToggle {
    private final AFrameGE frame;

    AFrameGE$45(final AFrameGE owner, final String name, final boolean option) {
        owner.super(name, option);
        frame = owner;
    }

    public void action()
            throws Exception {
        frame.controllerGE.doLockStructure(!frame.modelGE.getStructureLocked());
    }

    /**
     * A selected column whose structure is not fully expanded shows as locked and cannot be
     * toggled; only a fully expanded structure enables it.
     */
    public void update() {
        int column = frame.modelGE.getSelectedColumn();
        Struct struct = frame.modelGE.getStruct(column);
        boolean expanded = struct.isAllExpanded();
        setSelected(frame.modelGE.getStructureLocked() || !expanded);
        setEnabled(expanded);
    }
}
