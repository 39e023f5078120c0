/*
 * Menu action that serves as both undo and redo for the frame's single undoCommand.
 */
package com.briremex.ge;

class AFrameGE$24 extends AMenuFrameGE.AActionGE {
    private final AFrameGE frame;

    AFrameGE$24(final AFrameGE owner, final String name, final boolean option)
            throws Exception {
        owner.super(name, option);
        frame = owner;
    }

    public void action()
            throws Exception {
        // With no command this does nothing; a command that is done is undone, and otherwise it is
        // redone.
        if (frame.undoCommand != null) {
            if (frame.undoCommand.isDone()) {
                frame.undoCommand.undo();
            } else {
                frame.undoCommand.redo();
            }
        }
    }

    /**
     * Enabled only when a command exists and reports canUndo.
     */
    public void update() {
        if (frame.undoCommand != null && frame.undoCommand.canUndo()) {
            setEnabled(true);
        } else {
            setEnabled(false);
        }
    }
}
