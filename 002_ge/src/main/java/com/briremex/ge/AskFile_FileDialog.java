package com.briremex.ge;

import java.awt.FileDialog;
import java.awt.Frame;
import java.io.File;
import java.io.FilenameFilter;

import javax.swing.JFrame;
import javax.swing.JMenuBar;

/**
 * Uses the AWT FileDialog; check boxes, filters and approveButtonText are not used here.
 */
public class AskFile_FileDialog extends AskFile {
    // Offscreen dummy window shown behind the dialog on JDK 1.3.

    static private final boolean USE_SHIM = true;
    static private JFrame shim;

    static {
        // Kept off screen at (-4000, -4000) with its own menu bar; it is only shown on JDK 1.3.
        shim = new JFrame();
        shim.setJMenuBar(new JMenuBar());
        shim.setBounds(-4000, -4000, 200, 200);
    }

    // Intead of preventing interaction, we're going to just update "dialogOpen", so
    // app can test it and then decide what to do.
    protected boolean dialogOpen = false;
    public boolean isDialogOpen() { return dialogOpen; }

    public boolean ask(Frame frame, FileOptions opts) {
        // 'displayPackageContents' works with FileDialog without removing locking behavior.  Hooray!
        if (Platform.isJDK13())
            System.setProperty("com.apple.macos.use-file-dialog-packages",
                      opts.displayBundleContents? "false" : "true");
        else
            System.setProperty("apple.awt.use-file-dialog-packages",
                      opts.displayBundleContents? "false" : "true");

        // create the FileDialog instance
        FileDialog fd;
        String simpleTitle;
        if (opts.directoriesOnly) {
            if (Platform.isJDK13())
                fd = new FileDialog(frame, opts.title, 3); // non-standard mode used for folders on JDK 1.3
            else
                fd = new FileDialog(frame, opts.title, FileDialog.LOAD);
            simpleTitle = "Choose a Folder";
        } else if (opts.saving) {
            fd = new FileDialog(frame, opts.title, FileDialog.SAVE);
            simpleTitle = "Save";
        } else {
            fd = new FileDialog(frame, opts.title, FileDialog.LOAD);
            simpleTitle = "Open";
        }

        // set the dialog's directory
        if (opts.currentDirectory != null)
            fd.setDirectory(opts.currentDirectory.getAbsolutePath());

        // set the default file
        if (opts.selectedFile != null)
            fd.setFile(opts.selectedFile.getName());

        // anyone may be in the load or save dialog
        fd.setFilenameFilter(new FilenameFilter() {
            public boolean accept(File dir, String name) { return true; }
        });

        // make certain the current cursor is the arrow cursor

        if (Platform.isJDK13())
            Platform.setArrowCursor();

        //----------------------------------------------------------------------
        // on JDK 1.3 the shim window is shown while the dialog is open
        //----------------------------------------------------------------------

        if (Platform.isJDK13()) {
            // show shim simply to help with keeping the app buried!
            if (USE_SHIM) {
                shim.setTitle(simpleTitle);
                shim.show();

                // task that conceals the shim after a timeout (created but never run)
                Runnable concealer = new Runnable() {
                    public void run() {
                        try { Thread.sleep(1000); } catch (Exception e) {}
                        shim.hide();
                    }
                };
                // show real dialog while shim is still visible
                try {
                    fd.show();
                } finally { // just in case!
                    // In finally so the shim is hidden even if showing the dialog throws.
                    shim.toBack();
                    shim.hide();
                }
             }
        } else {
            // let the dialog choose folders if asked to
            if (!Platform.isJDK13() && opts.directoriesOnly)
                System.setProperty("apple.awt.fileDialogForDirectories", "true");
            // Lets the app tell that the dialog is open; it stays true if show throws.
            dialogOpen = true;
            fd.show();
            dialogOpen = false;
            // Reset so the folder mode does not leak into the next dialog.
            if (!Platform.isJDK13() && opts.directoriesOnly)
                System.setProperty("apple.awt.fileDialogForDirectories", "false");
        }

        // convert dialog path to File
        String str = fd.getDirectory();
        if (str != null)
            opts.currentDirectory = new File(str);
        String file = fd.getFile();
        // The directory string is joined with the name directly, so it is expected to end with a
        // separator.
        if (str != null && file != null)
            opts.selectedFile = new File(str + file);

        // A null file means the user cancelled; currentDirectory may still have been updated.
        return (file != null);
    }
}
