package com.briremex.ge;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JComboBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextArea;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

// Ask the user for a file path using a disposable dialog.

public class AskFilePath extends AskFile {
    /**
     * Shared by all instances so each new dialog reopens where the last one was left; null until
     * the first dialog is built.
     */
    static protected Point location = null;

    protected JDialog dialog;			// the dialog
    protected DialogTextArea pathTA;
    protected JComboBox appendCB;
    boolean shown = false;				// has dialog been shown to user yet?
    private boolean result;				// TRUE if chosen OK
    /**
     * Set while updateAppendCB rebuilds the combo box, so the add and select events it fires do
     * not append to the path.
     */
    private boolean updating = false;

    // Open the dialog, and return false if the user canceled or file is not valid.

    static public boolean askFilePath(Frame frame, FileOptions opts) {
        // A fresh dialog is built for every call, so no state but location carries over.
        AskFilePath asker = new AskFilePath(frame);
        return asker.ask(frame, opts);
    }

    // Construct the dialog
    
    protected AskFilePath(Frame frame) {
        // "Panel" contains all the dialog controls
        JPanel panel = new JPanel();
        panel.setLayout(new GridBagLayout());
        GridBagConstraints gbc = new GridBagConstraints();

        gbc.gridx = 0; gbc.gridy = 0;
        gbc.weightx = 0; gbc.weighty = 0;
        gbc.gridwidth = 2;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(20, 20, 0, 20);
        // label
        panel.add(new JLabel("Full path:"), gbc);

        // path area
        gbc.gridx = 0; gbc.gridy = 1;
        gbc.weightx = 1; gbc.weighty = 0;
        gbc.gridwidth = 2;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(5, 20, 0, 20);
        pathTA = new DialogTextArea(false);
        pathTA.setPreferredSize(new Dimension(452, 65));
        panel.add(pathTA, gbc);

        // "Add to path" text and combo box
        gbc.gridx = 0; gbc.gridy = 2;
        gbc.weightx = 0; gbc.weighty = 0;
        gbc.gridwidth = 1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(10, 20, 0, 0);
        panel.add(new JLabel("Add to path"), gbc);

        gbc.gridx = 1; gbc.gridy = 2;
        gbc.weightx = 1; gbc.weighty = 0;
        gbc.gridwidth = 1;
        gbc.fill = GridBagConstraints.BOTH;
        gbc.anchor = GridBagConstraints.WEST;
        gbc.insets = new Insets(10, 10, 0, 20);
        appendCB = new JComboBox();
        panel.add(appendCB, gbc);

        // make the combo box work
        appendCB.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                if (!updating) {
                    String text = pathTA.getText();
                    // Insert a separator only between a non-empty path and the item, so "/a" + "b"
                    // gives "/a/b" and "" + "b" gives "b".
                    if (text.length() > 0 && !text.endsWith(File.separator))
                        text += File.separator;
                    String str = (String)appendCB.getSelectedItem();
                    pathTA.setText(text + str);
                    pathTA.selectEnd();
                    pathTA.requestFocus();
                }
            }
        });

        // cancel and OK buttons (side by side)
        gbc.gridx = 0; gbc.gridy++;
        gbc.weightx = 0; gbc.weighty = 1;
        gbc.gridwidth = 2;
        gbc.insets = new Insets(16, 20, 20, 20);
        gbc.anchor = GridBagConstraints.SOUTHEAST;
        Box buttonBox = new Box(BoxLayout.X_AXIS);
        NoFocus.Button cancelButton = new NoFocus.Button("Cancel");
        NoFocus.Button okButton = new NoFocus.Button("OK");
        okButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                result = true;
                dialog.hide();
            }
        });
        cancelButton.addActionListener(new ActionListener() {
            public void actionPerformed(ActionEvent e) {
                result = false;
                dialog.hide();
            }
        });
        buttonBox.add(Box.createHorizontalGlue());
        buttonBox.add(cancelButton);
        buttonBox.add(Box.createHorizontalStrut(12));
        buttonBox.add(okButton);
        panel.add(buttonBox, gbc);

        // when a path is typed, the default button enabledness changes
        final JButton defaultButton = okButton;

        // make the path area the default control, making the OK button enabled/disabled
        pathTA.setDefaultButton(defaultButton);
        // Every edit revalidates the path and rebuilds the "Add to path" list from the new text.
        pathTA.getTextArea().getDocument().addDocumentListener(new DocumentListener() {
            public void changedUpdate(DocumentEvent e) {}
            public void insertUpdate(DocumentEvent e) {
                boolean pathOK = validatePath();
                defaultButton.setEnabled(pathOK);
                updateAppendCB();
            }
            public void removeUpdate(DocumentEvent e) {
                boolean pathOK = validatePath();
                defaultButton.setEnabled(pathOK);
                updateAppendCB();
            }
        });

        // dialog
        dialog = new JDialog(frame, "Open Path", true);
        dialog.getContentPane().add(panel, BorderLayout.CENTER);
        dialog.getContentPane().add(new NoBoxesCanvas(), BorderLayout.EAST);
        dialog.pack();
        dialog.setResizable(false);

        // center the window if not done yet
        if (location == null) {
            Rectangle bounds = dialog.getBounds();
            Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
            int x = (screenSize.width - bounds.width)/2;
            int y = (screenSize.height - bounds.height)/3;
            location = new Point(x, y);
        }
        dialog.setLocation(location);

        // make the default button work
        final JRootPane rootPane = dialog.getRootPane();
        rootPane.setDefaultButton(defaultButton);
        // Cancel is given this default button so the default is cleared when Cancel is pressed,
        // leaving the Return-key action to Cancel.
        cancelButton.clearDefaultWhenPressed(rootPane, defaultButton);

        // make the area work
        dialog.addWindowListener(new WindowAdapter() {
            public void windowActivated(WindowEvent e) {
                // Only on the first activation, so reactivating the dialog does not move the caret
                // or selection.
                if (!shown) {
                    pathTA.selectEnd();
                    pathTA.requestFocus();
                    shown = true;
                }
            }
        });
   }

    // Figure out the contents of the "Add to path" list, based on current text in path

    protected void updateAppendCB() {
        // Must be cleared again at the end; every return path goes through the last line.
        updating = true;
        appendCB.removeAllItems();

        // always have the empty item, so path can be completely replaced
        appendCB.addItem("");

        // get the current path and potential files in it
        String path = pathTA.getText();
        File dir = null;
        String[] names;
        if (path.length() == 0) {
            // empty means show roots only
            dir = null;
            // With an empty path the list shows the file system roots, built with absolute paths
            // so the later new File(name) finds them.
            File[] roots = File.listRoots();
            if (roots != null) {
                names = new String[roots.length];
                for (int i = 0; i < roots.length; i++)
                    names[i] = roots[i].getAbsolutePath();
            } else {
                names = null;
            }
        } else {
            // get the files in the path
            dir = new File(path);
            // names is null when the text is not an existing directory or cannot be listed, which
            // disables the combo box.
            names = dir.isDirectory()? dir.list() : null;
        }

        // enable the combo box if all is good
        if (names != null) {
            boolean showHidden = AppGE.getOpenShowHiddenFiles();
            for (int i = 0; i < names.length; i++) {
                File file = (dir == null)? new File(names[i]) : new File(dir, names[i]);
                if (showHidden || !file.isHidden()) {
                    // Directories get a trailing separator so picking one lets the next list show
                    // its contents.
                    if (file.isDirectory() && !names[i].endsWith(File.separator))
                        appendCB.addItem(names[i] + File.separator);
                    else
                        appendCB.addItem(names[i]);
                }
            }
            // Selecting the empty first item happens while updating is true, so it does not change
            // the path.
            appendCB.setSelectedIndex(0);
            appendCB.setEnabled(true);
        } else {
            appendCB.setEnabled(false);
        }
        updating = false;
    }

    // Return TRUE if the file path is good (and indicate via color if it is valid or not)

    protected boolean validatePath() {
        JTextArea textArea = pathTA.getTextArea();
        String path = pathTA.getText();
        boolean isEmpty = path.length() == 0;
        boolean pathValid = !isEmpty;
        boolean fileValid = false;
        if (pathValid) {
            File file = new File(path);
            pathValid = file.exists();
            // Only an existing non-directory enables OK; an existing directory is shown black but
            // cannot be accepted.
            fileValid = pathValid && !file.isDirectory();
        }

        // indicate with color whether path is good or not
        if ((!pathValid && !isEmpty) ||
             textArea.getForeground().equals(Color.black)) {
            if (!pathValid && !textArea.getForeground().equals(Color.red))
                textArea.setForeground(Color.red);
        } else
            textArea.setForeground(Color.black);
        
        // return whether file is good
        return fileValid;
    }

    // Run the actual dialog to get the file

    public boolean ask(Frame frame, FileOptions opts) {
        if (opts.currentDirectory != null)
            pathTA.setText(opts.currentDirectory.getAbsolutePath());
        else
            pathTA.setText("");
        result = false;
        dialog.show();
        // Remember where the user moved the dialog for the next call.
        location = dialog.getLocation();

        // set file only when the user actually chose OK
        if (result) {
            opts.selectedFile = new File(pathTA.getText());
            // currentDirectory becomes the chosen file's parent, which is null for a path with no
            // parent.
            opts.currentDirectory = opts.selectedFile.getParentFile();
        }
        return result;
    }
}
