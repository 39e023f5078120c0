/*
 * Menu action that launches the system "open" command with the product site address through
 * Runtime.exec.
 */
package com.briremex.ge;

class AFrameGE$77 extends AMenuFrameGE.AActionGE {
    private final AFrameGE frame;

    AFrameGE$77(final AFrameGE owner, final String name, final boolean option1, final boolean option2, final boolean option3) {
        owner.super(name, option1, option2, option3);
        frame = owner;
    }

    public void action()
            throws Exception {
        try {
            Runtime runtime = Runtime.getRuntime();
            String command = "open http://www.product-site.example";
            // The started process is not waited for, so only failures to start it reach the catch
            // block.
            Process process = runtime.exec(command);
        } catch (Exception exception) {
            String message = "Sorry. Unable to open web browser automatically.\n" + "Please go to http://www.product-site.example";
            // Such a failure shows a warning on the UI thread that gives the address to visit by
            // hand.
            AppGE.warnAlertOnUIThread(message);
        }
    }
}
