/*
 * Menu action that enters the pending value, carrying two flags that are passed on to enterValue.
 */
package com.briremex.ge;

class AFrameGE$5 extends AMenuFrameGE.AActionGE {
    private final boolean delete;
    private final boolean fwdDelete;
    private final AFrameGE frame;

    AFrameGE$5(final AFrameGE owner, final String name, final boolean option1,
            final boolean option2, final boolean option3, final boolean deleteKey,
            final boolean fwdDeleteKey) throws CancelException {
        // The three option flags are handed to the base action's four-argument constructor.
        owner.super(name, option1, option2, option3);
        frame = owner;
        delete = deleteKey;
        fwdDelete = fwdDeleteKey;
    }

    public void action()
            throws Exception {
        // Nothing happens when the enter edit count is zero, meaning there is no pending edit.
        if (frame.modelGE.getEnterEditCount() != 0L) {
            frame.enterValue(delete, fwdDelete);
        }
    }
}
