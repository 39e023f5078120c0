/*
 * Menu action that checks whether the model's file has changed on disk and then either reloads it
 * or records the new time.
 */
package com.briremex.ge;

import java.io.File;

class AFrameGE$67 extends AMenuFrameGE.AActionGE {
    private final AFrameGE frame;

    AFrameGE$67(final AFrameGE owner, final String name, final boolean option1, final boolean option2, final boolean option3) throws Exception {
        owner.super(name, option1, option2, option3);
        frame = owner;
    }

    public void action()
            throws Exception {
        File file = frame.modelGE.getFile();
        // Without a file there is nothing to compare, and the action returns.
        if (file != null) {
            // The cast requires the model's meta object to be a DataMetaFileOSX; any other type
            // throws ClassCastException.
            DataMetaFileOSX dataMeta = (DataMetaFileOSX) frame.modelGE.getDataMeta();
            // the file was changed on disk since it was last read
            if (dataMeta.getLastModified() != file.lastModified()) {
                boolean revert;
                // In immediate-edit mode the file is reloaded without asking; otherwise the user
                // chooses through revertModifiedFile.
                if (frame.modelGE.getImmediateEdit()) {
                    revert = true;
                } else {
                    String message = "The file “" + file.getName() + "” has been modified by another\n" + "program. Import the modified file or ignore the modifications\n" + "and continue?";
                    revert = AppGE.getApp().revertModifiedFile(message);
                }

                if (revert) {
                    // The reload reads the data, keeps the same file, notifies observers on the UI
                    // thread, repaints the panes and resets the change count, so the reloaded
                    // state counts as unmodified.
                    frame.modelGE.readData(file);
                    frame.modelGE.setFile(file);
                    frame.modelGE.notifyObserversOnUIThread();
                    frame.repaintDataPanes();
                    frame.modelGE.clearChangeCount();
                    setNeedsUpdateAfter(true);
                } else {
                    // On ignore, the file's time is recorded in the meta object so the next check
                    // compares against it.
                    dataMeta.updateLastModified(file);
                }
            }
        }
    }
}
