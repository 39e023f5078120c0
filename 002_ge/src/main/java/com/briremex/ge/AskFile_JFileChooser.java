/*
 * Runs a Swing JFileChooser inside a modal JDialog, driven by a FileOptions record, and writes the
 * user's choice back into that record. The named option flags are first copied into checkBoxValues
 * at their indices, and those values seed checkboxes shown above the chooser. On approval the flow
 * reverses: checkbox states go into checkBoxValues and then back into the flags. The chooser's
 * approve or cancel action sets result and hides the dialog, which is what lets the blocking show
 * call return. The checkBoxes array is instance state shared by the listeners and the copy-back
 * step.
 */
package com.briremex.ge;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JFileChooser;
import javax.swing.filechooser.FileFilter;

public class AskFile_JFileChooser extends AskFile {
    protected JCheckBox[] checkBoxes = null;	// on JFileChooser only
    protected boolean result;

    /**
     * Returns true only if the user approved a selection, and only then is opts changed. Any index
     * of 0 or more must be a valid position in checkBoxValues, and checkBoxTitles must be
     * non-null, because checkBoxes is built only from checkBoxTitles.
     */
    public boolean ask(Frame parent, FileOptions opts) {
        result = false;

        // make the startup options default to the ones passed in as options
        if (opts.readOnlyIndex >= 0)
            opts.checkBoxValues[opts.readOnlyIndex] = opts.readOnly;
        if (opts.immediateEditIndex >= 0)
            opts.checkBoxValues[opts.immediateEditIndex] = opts.immediateEdit;
        if (opts.useLargeBufferIndex >= 0)
            opts.checkBoxValues[opts.useLargeBufferIndex] = opts.useLargeBuffer;
        if (opts.showHiddenIndex >= 0)
            opts.checkBoxValues[opts.showHiddenIndex] = opts.showHidden;
        if (opts.dontResolveIndex >= 0)
            opts.checkBoxValues[opts.dontResolveIndex] = opts.dontResolve;

        // create a modal dialog for the file chooser, and close it when chosen/cancelled
        final JDialog dialog = new JDialog(parent, true);
        // Paired with the removeListener call once show returns, so the listener lives only as
        // long as the dialog is up.
        ShiftKeyState.addListener(dialog.getContentPane());
        dialog.getContentPane().setLayout(new BorderLayout());
        final JFileChooser fileChooser = new JFileChooser();
        dialog.getContentPane().add(fileChooser, BorderLayout.CENTER);
        dialog.getContentPane().add(new NoBoxesCanvas(), BorderLayout.EAST);
        fileChooser.putClientProperty("JFileChooser.packageIsTraversable",
                                      opts.displayBundleContents? "always" : "never");
        fileChooser.putClientProperty("JFileChooser.appBundleIsTraversable",
                                      opts.displayBundleContents? "always" : "never");

        // close the modal dialog after file chooser finished
        fileChooser.addActionListener(new ActionListener() {
           // Only the approve and cancel commands close the dialog; any other command leaves it
           // open. Hiding the modal dialog is what returns control from dialog.show() below.
           public void actionPerformed(ActionEvent evt) {
                String command = evt.getActionCommand();
                if (command.equals(JFileChooser.APPROVE_SELECTION)) {
                    result = true;
                    dialog.setVisible(false);
                } else if (command.equals(JFileChooser.CANCEL_SELECTION)) {
                    result = false;
                    dialog.setVisible(false);
                }
           }
        });

        // add check boxes to the filer chooser dialog
        Box checkBoxesBox = null;
        if (opts.checkBoxTitles != null) {
            checkBoxesBox = new Box(BoxLayout.Y_AXIS);
            checkBoxes = new JCheckBox[opts.checkBoxTitles.length];
            for (int i = 0; i < opts.checkBoxTitles.length; i++) {
                // Each box starts from checkBoxValues[i], which for the named options was just set
                // from the flags above.
                checkBoxes[i] = new NoFocus.CheckBox(opts.checkBoxTitles[i], opts.checkBoxValues[i]);
                Box hBox = new Box(BoxLayout.X_AXIS) {
                    // An alignment of 0 left-aligns each row inside the vertical box.
                    public float getAlignmentX() { return 0; }
                };
                hBox.add(Box.createHorizontalStrut(5));
                hBox.add(checkBoxes[i]);
                // The strut is added only before the first row, which gives a 5-pixel top margin.
                if (i == 0)
                    checkBoxesBox.add(Box.createVerticalStrut(5));
                checkBoxesBox.add(hBox);
            }
        }

        // custom processing of 'dontResolve' option
        if (opts.dontResolveIndex >= 0) {
            // dontResolve is forced off and disabled whatever was passed in, so on approval
            // opts.dontResolve comes back false.
            checkBoxes[opts.dontResolveIndex].setSelected(false); // override history
            checkBoxes[opts.dontResolveIndex].setEnabled(false);
        }        

        // prepare the dialog (add a bit of vertical size for each checkbox)
        if (checkBoxesBox != null)
            dialog.getContentPane().add(checkBoxesBox, BorderLayout.NORTH);
        // Each checkbox adds its row height plus 5 pixels. For example, three checkboxes 20 pixels
        // high give 310 + 3 * 25 = 385.
        int vertSize = 310;
        if (opts.checkBoxTitles != null)
            vertSize += opts.checkBoxTitles.length * (5 + checkBoxes[0].getPreferredSize().height);
        dialog.setSize(new Dimension(500, vertSize));
        if (opts.title != null)
            dialog.setTitle(opts.title);

        // setup the file chooser
        fileChooser.setDialogType(opts.saving? JFileChooser.SAVE_DIALOG : JFileChooser.OPEN_DIALOG);
        if (opts.directoriesOnly)
            fileChooser.setFileSelectionMode(JFileChooser.DIRECTORIES_ONLY);
        if (opts.currentDirectory != null)
            fileChooser.setCurrentDirectory(opts.currentDirectory);
        if (opts.selectedFile != null)
            Platform_Swing.setSelectedFile(fileChooser, opts.selectedFile);
        if (opts.approveButtonText != null)
            fileChooser.setApproveButtonText(opts.approveButtonText);

        // show hidden files only if checkbox so indicates
        fileChooser.setFileHidingEnabled(!opts.showHidden);
        // Toggling this checkbox changes file hiding in the chooser at once. opts.showHidden
        // itself is updated only on approval.
        if (opts.showHiddenIndex >= 0) {
            final AskFile.FileOptions finalOpts = opts;
            checkBoxes[opts.showHiddenIndex].addActionListener(new ActionListener() {
                public void actionPerformed(ActionEvent evt) {
                    boolean showHidden = checkBoxes[finalOpts.showHiddenIndex].isSelected();
                    fileChooser.setFileHidingEnabled(!showHidden);
                }
            });
        }

        // filter for the file filter so the programmer's filters appear in the dialog
        fileChooser.setAcceptAllFileFilterUsed(false);
        // The accept-all filter was turned off just above, so this is the only filter offered.
        // Directories always pass. A file passes if its lower-cased name ends with "." plus any
        // listed extension, so "Notes.TXT" matches "txt". Extensions must be given in lower case,
        // because only the file name is lowered.
        if (opts.filterTitle != null) {
            final AskFile.FileOptions finalOpts = opts;
            fileChooser.setFileFilter(new FileFilter() {
                public boolean accept(File f) {
                    boolean acceptFile = f.isDirectory();
                    // Directories are always accepted so the user can browse into folders
                    // while this filter is active.
                    if (!f.isDirectory()) {
                        if (finalOpts.filterExtensions != null) {
                            for (int i = 0; i < finalOpts.filterExtensions.length; i++) {
                                String extension = "." + finalOpts.filterExtensions[i];
                                if (f.getName().toLowerCase().endsWith(extension))
                                    acceptFile = true;
                            }
                        }
                        // File types are checked only when no extension matched.
                        if (!acceptFile && finalOpts.filterFileTypes != null) {
                                for (int i = 0; i < finalOpts.filterFileTypes.length; i++) {
                                    if (Platform.isFileType(f, finalOpts.filterFileTypes[i]))
                                        acceptFile = true;
                                }
                        }
                    }
                    return acceptFile;
                }
                public String getDescription() { return finalOpts.filterTitle; }
            });
       } else {
            // With no filterTitle, every entry passes unless directoriesOnly is set; in that case
            // only directories pass.
            final AskFile.FileOptions finalOpts = opts;
            fileChooser.setFileFilter(new FileFilter() {
                public boolean accept(File f) { return !finalOpts.directoriesOnly || f.isDirectory(); }
                public String getDescription() { return "All Files"; }
            });
        }

        // run the dialog
        result = false;
        // pack() sizes the dialog before it is centered. show() then blocks until the chooser
        // listener hides the dialog.
        dialog.pack();
        AppGE_Swing.centerWindow(dialog);
        dialog.show();
        ShiftKeyState.removeListener(dialog.getContentPane());
        // A cancel or a window close leaves result false, so opts keeps the values it had on
        // entry.
        if (result) {
            // copy the selected file back into options
            opts.currentDirectory = fileChooser.getCurrentDirectory();
            opts.selectedFile = fileChooser.getSelectedFile();
            // copy back final set of check boxes
            if (opts.checkBoxTitles != null) {
                for (int i = 0; i < opts.checkBoxTitles.length; i++)
                    opts.checkBoxValues[i] = checkBoxes[i].isSelected();
            }
            if (opts.readOnlyIndex >= 0)
                opts.readOnly = opts.checkBoxValues[opts.readOnlyIndex];
            if (opts.immediateEditIndex >= 0)
                opts.immediateEdit = opts.checkBoxValues[opts.immediateEditIndex];
            if (opts.useLargeBufferIndex >= 0)
                opts.useLargeBuffer = opts.checkBoxValues[opts.useLargeBufferIndex];
            if (opts.showHiddenIndex >= 0)
                opts.showHidden = opts.checkBoxValues[opts.showHiddenIndex];
            if (opts.dontResolveIndex >= 0)
                opts.dontResolve = opts.checkBoxValues[opts.dontResolveIndex];
            result = true;
        }

        return result;
    }
}
