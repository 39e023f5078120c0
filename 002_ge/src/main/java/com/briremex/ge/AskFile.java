package com.briremex.ge;

import java.awt.Frame;
import java.io.File;

// This is an abstract class that is extended by the classes that do the actual work
//
// Note:  If you change the number and/or order of these classes, change the values
// of TYPE_JFileChooser, TYPE_FileDialog, etc below.

public abstract class AskFile {
    // The options that can be passed into and gotten from the ask file dialog
    public static class FileOptions {
        // DIALOG INPUT OPTIONS: fields must be initialized prior to call
        boolean saving = false;
        boolean directoriesOnly = false;
        boolean displayBundleContents = false;		// on Mac
        String title = null;
        String approveButtonText = null;			// on JFileChooser only
        File currentDirectory = null;
        File selectedFile = null;
        String filterTitle = null;					// on JFileChooser only
        String[] filterExtensions = null;			// on JFileChooser only
        String[] filterFileTypes = null;			// on JFileChooser only
        String[] checkBoxTitles = null;				// on JFileChooser only (sorry!)
        boolean[] checkBoxValues = null;			// on JFileChooser only (sorry!)
        /**
         * Index into checkBoxValues of the check box mirroring readOnly; -1 (set by the
         * initializer below) means no such check box. The other four indexes follow the same rule.
         */
        int readOnlyIndex;
        int immediateEditIndex;
        int useLargeBufferIndex;
        int showHiddenIndex;
        int dontResolveIndex;

        // DIALOG OUTPUT OPTIONS: will be set upon return from dialog
        boolean readOnly = false;
        /**
         * These output flags are also read as the starting check box states, so a caller sets them
         * before the call to preset the boxes.
         */
        boolean immediateEdit = false;
        boolean useLargeBuffer = false;
        boolean showHidden = false;
        boolean dontResolve = false;

        {
            // intialize flags (value -1 means option checkbox is not used)
            readOnlyIndex = showHiddenIndex = dontResolveIndex = immediateEditIndex = useLargeBufferIndex = -1;
        }
    }

    // the dialog types that may be used
    public static final int TYPE_JFileChooser = 0;
    /**
     * Used as the value of dialogType; the order must match the subclasses, as the class note
     * says.
     */
    public static final int TYPE_FileDialog = 1;
    public static final int TYPE_NavServices = 2;
    public static final int TYPE_Cocoa = 3;

    /**
     * Global selection of which dialog class callers should use; defaults to the AWT FileDialog.
     */
    public static int dialogType = TYPE_FileDialog;

    /**
     * Return true only when the user accepted a choice; on true the output fields of options have
     * been updated.
     */
    public abstract boolean ask(Frame frame, FileOptions options);
}
