/*
 * Menu action that opens preferences through the application object. It defines no enablement
 * rule.
 */
package com.briremex.ge;

class AFrameGE$35 extends AMenuFrameGE.AActionGE {
    private final AFrameGE frame;

    AFrameGE$35(final AFrameGE owner, final String name, final boolean option) {
        owner.super(name, option);
        frame = owner;
    }

    public void action()
            throws Exception {
        frame.appGE.doSetPreferences();
    }
}
