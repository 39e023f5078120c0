/*
 * Menu action that hides the rightmost shown column, keeping at least one.
 */
package com.briremex.ge;

class AFrameGE$60 extends AMenuFrameGE.AActionGE {
    private final AFrameGE frame;

    AFrameGE$60(final AFrameGE owner, final String name, final boolean option) {
        owner.super(name, option);
        frame = owner;
    }

    public void action()
            throws Exception {
        int shown = frame.modelGE.getColumnsShown();
        int column = frame.modelGE.getSelectedColumn();
        // With a single column shown, nothing changes.
        if (shown <= 1) {
        } else {
            frame.modelGE.setColumnsShown(--shown);
            frame.impFge.updateColumns();
            // If the hidden column was the selected one, the selection moves left and is revealed.
            // For example, with 3 shown and column 2 selected, shown drops to 2, column equals
            // shown, and column 1 becomes selected.
            if (column == shown) {
                frame.selectColumn(column, column - 1);
                frame.impFge.revealSelectedColumn();
            }
        }
    }

    public void update() {
        setEnabled(frame.modelGE.getColumnsShown() > 1 && !frame.dataWaiting);
    }
}
