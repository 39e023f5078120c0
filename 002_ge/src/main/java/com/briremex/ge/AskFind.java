/*
 * Builds a modal Find dialog once in the constructor and reuses it for every search. ask loads the
 * public option fields into the controls, shows the dialog, and copies the controls back into the
 * fields only when Find closes it. Listeners keep the options consistent: regular expression
 * clears and disables ignore case, entire word, search backwards and hex; hex clears and disables
 * ignore case, entire word and regular expression; Find is enabled only while the text is
 * non-empty. InsertCharsBox types tab, CR or LF into the text area, and the static dump methods
 * print component and border trees.
 */
package com.briremex.ge;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.ButtonGroup;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;
import javax.swing.text.BadLocationException;
import javax.swing.text.Document;

public class AskFind {
  /**
   * Public search settings that ask loads before showing and overwrites after Find, so each
   * showing starts from the last accepted choices.
   */
  public String findText = "";
  public boolean ignoreCase = false;
  public boolean entireWord = false;
  public boolean startAtTop = false;
  public boolean searchBackwards = false;
  public boolean regularExpression = false;
  public boolean wrapSearch = true;
  /**
   * The button group lets at most one of hex, ascii and unicode be true; all three are false at
   * first, so no radio button starts selected.
   */
  public boolean hex = false;
  public boolean ascii = false;
  public boolean unicode = false;
  
  AskReplace.DialogTextArea findTextTA;
  private JCheckBox ignoreCaseCB;
  private JCheckBox entireWordCB;
  private JCheckBox startAtTopCB;
  private JCheckBox searchBackwardsCB;
  private JCheckBox regularExpressionCB;
  private JCheckBox wrapSearchCB;
  private JRadioButton hexRB;
  private JRadioButton asciiRB;
  private JRadioButton unicodeRB;
  private JDialog dialog;
  /**
   * Cleared by ask before each showing so the window listener selects and focuses the text only on
   * the first activation.
   */
  boolean shown;
  /**
   * Set by the Find and Cancel buttons; closing the window any other way leaves the false value
   * that ask stored.
   */
  private boolean result;

	/**
	 * Row of small buttons that each replace the text area's selection with one control character,
	 * or insert it at the caret when nothing is selected.
	 */
	public static class InsertCharsBox extends Box {
		private NoFocus.SmallButton tabButton;
		private NoFocus.SmallButton crButton;
		private NoFocus.SmallButton lfButton;
		
  	public InsertCharsBox(final JTextArea textArea) {
      super(BoxLayout.X_AXIS);
      add(Box.createHorizontalGlue());
  		JLabel insetCharsLabel = new JLabel("Insert char:");
  		add(insetCharsLabel);
  		add(Box.createHorizontalStrut(6));
  		tabButton = new NoFocus.SmallButton("Tab");
  		add(tabButton);
  		add(Box.createHorizontalStrut(6));
  		crButton = new NoFocus.SmallButton("CR");
  		add(crButton);
  		add(Box.createHorizontalStrut(6));
  		lfButton = new NoFocus.SmallButton("LF");
  		add(lfButton);
  		
  		tabButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
        	Document doc = textArea.getDocument();
        	int selStart = textArea.getSelectionStart();
        	int selEnd = textArea.getSelectionEnd();
          try {
        	  // selStart stays valid after the removal, so the character lands where the selection
        	  // began; selecting offsets 3 to 7 and pressing Tab deletes four characters and
        	  // inserts the tab at offset 3.
        	  if (selEnd > selStart) {
        		  doc.remove(selStart, selEnd - selStart);
        	  }
            doc.insertString(selStart, "\t", null);
          } catch (BadLocationException ee) { }
        }
      });
  		
  		crButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
        	Document doc = textArea.getDocument();
        	int selStart = textArea.getSelectionStart();
        	int selEnd = textArea.getSelectionEnd();
          try {
        	  if (selEnd > selStart) {
        		  doc.remove(selStart, selEnd - selStart);
        	  }
            doc.insertString(selStart, "\r", null);
          } catch (BadLocationException ee) { }
        }
      });
  		
  		lfButton.addActionListener(new ActionListener() {
        public void actionPerformed(ActionEvent e) {
        	Document doc = textArea.getDocument();
        	int selStart = textArea.getSelectionStart();
        	int selEnd = textArea.getSelectionEnd();
          try {
        	  if (selEnd > selStart) {
        		  doc.remove(selStart, selEnd - selStart);
        	  }
            doc.insertString(selStart, "\n", null);
          } catch (BadLocationException ee) { }
        }
      });
  	}
  	
  	/**
  	 * Needs the dialog's root pane, so it can only be called once the dialog has been built, as
  	 * the constructor does.
  	 */
  	public void clearDefaultWhenPressed(JRootPane rootPane, JButton defaultButton) {
    	tabButton.clearDefaultWhenPressed(rootPane, defaultButton);
    	crButton.clearDefaultWhenPressed(rootPane, defaultButton);
    	lfButton.clearDefaultWhenPressed(rootPane, defaultButton);
  	}
	}

  public AskFind(Frame parent) {
  	JRootPane rootPane;
  	
    JPanel contentPanel = new JPanel();
    contentPanel.setLayout(new GridBagLayout());
    GridBagConstraints gbc = new GridBagConstraints();
  
    // Grid rows: 0 label, 1 text area across three columns, 2 insert-char buttons, 3 to 5
    // checkboxes in columns 0 and 1 with radio buttons in column 2, and 6 the Cancel and Find
    // buttons.
    gbc.gridx = 0; gbc.gridy = 0; gbc.gridwidth = 1; gbc.gridheight = 1;
    gbc.weightx = 0; gbc.weighty = 0;
    gbc.fill = GridBagConstraints.BOTH;
    gbc.anchor = GridBagConstraints.NORTHWEST;
    gbc.insets = new Insets(14, 20, 0, 20);
    JLabel findLabel = new JLabel("Find:");
    contentPanel.add(findLabel, gbc);
    
    gbc.gridx = 0; gbc.gridy = 1; gbc.gridwidth = 3; gbc.gridheight = 1;
    gbc.weightx = 1; gbc.weighty = 0;
    gbc.insets = new Insets(4, 17, 0, 17);
    findTextTA = new AskReplace.DialogTextArea();
    findTextTA.setPreferredSize(new Dimension(400, 48));
    contentPanel.add(findTextTA, gbc);
   
    gbc.gridx = 0; gbc.gridy = 2; gbc.gridwidth = 3; gbc.gridheight = 1;
    gbc.weightx = 0; gbc.weighty = 0;
    gbc.insets = new Insets(4, 20, 20, 20);
    InsertCharsBox insetCharsPanel = new InsertCharsBox(findTextTA.getTextArea());
    contentPanel.add(insetCharsPanel, gbc);
   
    gbc.gridx = 0; gbc.gridy = 3; gbc.gridwidth = 1; gbc.gridheight = 1;
    gbc.weightx = 1.0/3.0; gbc.weighty = 0;
    gbc.insets = new Insets(0, 20, 4, 16);
    ignoreCaseCB = new NoFocus.CheckBox("Ignore case");
    // At construction hex and regularExpression are both false, so these checks enable every
    // control; ask repeats them against the values it loads.
    ignoreCaseCB.setEnabled(!hex && !regularExpression);
    contentPanel.add(ignoreCaseCB, gbc);

    gbc.gridx = 0; gbc.gridy = 4; gbc.gridwidth = 1; gbc.gridheight = 1;
    gbc.weighty = 0;
    entireWordCB = new NoFocus.CheckBox("Entire word");
    entireWordCB.setEnabled(!hex && !regularExpression);
    contentPanel.add(entireWordCB, gbc);

    gbc.gridx = 0; gbc.gridy = 5; gbc.gridwidth = 1; gbc.gridheight = 1;
    gbc.weighty = 0;
    regularExpressionCB = new NoFocus.CheckBox("Regular expression");
    regularExpressionCB.setEnabled(!hex);
    contentPanel.add(regularExpressionCB, gbc);

    gbc.gridx = 1; gbc.gridy = 3; gbc.gridwidth = 1; gbc.gridheight = 1;
    gbc.weighty = 0;
    gbc.insets = new Insets(0, 0, 4, 16);
    startAtTopCB = new NoFocus.CheckBox("Start at top");
    contentPanel.add(startAtTopCB, gbc);

    gbc.gridx = 1; gbc.gridy = 4; gbc.gridwidth = 1; gbc.gridheight = 1;
    gbc.weighty = 0;
    searchBackwardsCB = new NoFocus.CheckBox("Search backwards");
    searchBackwardsCB.setEnabled(!regularExpression);
    contentPanel.add(searchBackwardsCB, gbc);

    gbc.gridx = 1; gbc.gridy = 5; gbc.gridwidth = 1; gbc.gridheight = 1;
    gbc.weighty = 0;
    wrapSearchCB = new NoFocus.CheckBox("Wrap-around search");
    contentPanel.add(wrapSearchCB, gbc);

    gbc.gridx = 2; gbc.gridy = 3; gbc.gridwidth = 1; gbc.gridheight = 1;
    gbc.weightx = 1; gbc.weighty = 0;
    gbc.insets = new Insets(0, 0, 4, 36);
    hexRB = new NoFocus.RadioButton("Hex");
    hexRB.setEnabled(!regularExpression);
    contentPanel.add(hexRB, gbc);

    gbc.gridx = 2; gbc.gridy = 4; gbc.gridwidth = 1; gbc.gridheight = 1;
    gbc.weightx = 1; gbc.weighty = 0;
    gbc.insets = new Insets(0, 0, 4, 36);
    asciiRB = new NoFocus.RadioButton("ASCII");
    contentPanel.add(asciiRB, gbc);

    gbc.gridx = 2; gbc.gridy = 5; gbc.gridwidth = 1; gbc.gridheight = 1;
    gbc.weightx = 1; gbc.weighty = 0;
    gbc.insets = new Insets(0, 0, 4, 36);
    unicodeRB = new NoFocus.RadioButton("Unicode");
    contentPanel.add(unicodeRB, gbc);
   
    // The group makes the three radio buttons mutually exclusive.
    ButtonGroup buttonGroup = new ButtonGroup();
    buttonGroup.add(hexRB);
    buttonGroup.add(asciiRB);
    buttonGroup.add(unicodeRB);

    // Checking regular expression turns ignore case, entire word and search backwards off and, if
    // Hex was chosen, switches to ASCII before disabling Hex; unchecking re-enables all four
    // without restoring earlier checks.
    regularExpressionCB.addActionListener(new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (regularExpressionCB.isSelected()) {
          ignoreCaseCB.setSelected(false);
          entireWordCB.setSelected(false);
          searchBackwardsCB.setSelected(false);
          if (hexRB.isSelected()) {
          	asciiRB.setSelected(true);
          }
          ignoreCaseCB.setEnabled(false);
          entireWordCB.setEnabled(false);
          searchBackwardsCB.setEnabled(false);
          hexRB.setEnabled(false);
        } else {
          ignoreCaseCB.setEnabled(true);
          entireWordCB.setEnabled(true);
          searchBackwardsCB.setEnabled(true);
          hexRB.setEnabled(true);
        }
      }
    });
    // Shared by all three radio buttons: Hex clears and disables ignore case, entire word and
    // regular expression, while ASCII or Unicode only re-enables them.
    ActionListener radioListener = new ActionListener() {
      public void actionPerformed(ActionEvent e) {
        if (hexRB.isSelected()) {
        	ignoreCaseCB.setSelected(false);
          entireWordCB.setSelected(false);
          regularExpressionCB.setSelected(false);
          ignoreCaseCB.setEnabled(false);
          entireWordCB.setEnabled(false);
          regularExpressionCB.setEnabled(false);
        } else {
          ignoreCaseCB.setEnabled(true);
          entireWordCB.setEnabled(true);
          regularExpressionCB.setEnabled(true);
        }
      }
    };
    hexRB.addActionListener(radioListener);
    asciiRB.addActionListener(radioListener);
    unicodeRB.addActionListener(radioListener);

    gbc.gridx = 0; gbc.gridy = 6; gbc.gridwidth = 3; gbc.gridheight = 1;
    gbc.weightx = 0; gbc.weighty = 1;
    gbc.insets = new Insets(16, 20, 20, 20);
    gbc.anchor = GridBagConstraints.SOUTHEAST;
    Box buttonPanel = new Box(BoxLayout.X_AXIS);
    final NoFocus.Button cancelButton = new NoFocus.Button("Cancel");
    final NoFocus.Button findButton = new NoFocus.Button("Find");
    // Hiding the modal dialog lets the show call inside ask return, and result tells ask whether
    // to keep the edits.
    findButton.addActionListener(new ActionListener() {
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
    buttonPanel.add(Box.createHorizontalGlue());
    buttonPanel.add(cancelButton);
    buttonPanel.add(Box.createHorizontalStrut(12));
    buttonPanel.add(findButton);
    contentPanel.add(buttonPanel, gbc);

		// Modal, so show in ask blocks until a button or the window close hides it.
		dialog = new JDialog(parent, "Find", true);
		dialog.getContentPane().add(contentPanel, BorderLayout.CENTER);
		dialog.pack();
    AppGE_Swing.centerWindow(dialog);
    dialog.setResizable(false);
    
    rootPane = dialog.getRootPane();
    // Pressing Enter in the dialog triggers Find.
    rootPane.setDefaultButton(findButton);
    cancelButton.clearDefaultWhenPressed(rootPane, findButton);
    insetCharsPanel.clearDefaultWhenPressed(rootPane, findButton);
    
    findTextTA.setDefaultButton(findButton);
    
    // Find's enabled state follows every insert and removal, including the setText call in ask;
    // changedUpdate reports attribute changes only and is ignored.
    findTextTA.getTextArea().getDocument().addDocumentListener(new DocumentListener() {
      public void changedUpdate(DocumentEvent e) { }
      public void insertUpdate(DocumentEvent e) {
      	findButton.setEnabled(findTextTA.getText().length() > 0);
      }
      public void removeUpdate(DocumentEvent e) {
      	findButton.setEnabled(findTextTA.getText().length() > 0);
      }
    });
    
    dialog.addWindowListener(new WindowAdapter() {
      public void windowActivated(WindowEvent e) {
      	// Runs once per showing because ask clears shown, so later activations, such as coming
      	// back from another window, do not reselect the text.
      	if (!shown) {
	        findTextTA.selectAll();
	        findTextTA.requestFocus();
	        shown = true;
      	}
      }
    });
  }

  public boolean ask() {
    findTextTA.setText(findText);
    ignoreCaseCB.setSelected(ignoreCase);
    entireWordCB.setSelected(entireWord);
    startAtTopCB.setSelected(startAtTop);
    searchBackwardsCB.setSelected(searchBackwards);
    regularExpressionCB.setSelected(regularExpression);
    wrapSearchCB.setSelected(wrapSearch);
    hexRB.setSelected(hex);
    asciiRB.setSelected(ascii);
    unicodeRB.setSelected(unicode);
    // Enablement is recomputed from the loaded state because setSelected fires no action events,
    // so the listeners above do not run for these programmatic changes.
    ignoreCaseCB.setEnabled(!hexRB.isSelected() && !regularExpressionCB.isSelected());
    entireWordCB.setEnabled(!hexRB.isSelected() && !regularExpressionCB.isSelected());
    regularExpressionCB.setEnabled(!hexRB.isSelected());
    searchBackwardsCB.setEnabled(!regularExpressionCB.isSelected());
    hexRB.setEnabled(!regularExpressionCB.isSelected());
    // Cleared before showing so that closing the window without a button counts as Cancel.
    result = false;
    shown = false;
    dialog.show();
    // If Find was pressed, copy the dialog's values back into the fields.
    if (result) {
      findText = findTextTA.getText();
      ignoreCase = ignoreCaseCB.isSelected();
      entireWord = entireWordCB.isSelected();
      startAtTop = startAtTopCB.isSelected();
      searchBackwards = searchBackwardsCB.isSelected();
      regularExpression = regularExpressionCB.isSelected();
      wrapSearch = wrapSearchCB.isSelected();
      // After a Find with no radio button chosen, hex, ascii and unicode are all stored as false.
      hex = hexRB.isSelected();
      ascii = asciiRB.isSelected();
      unicode = unicodeRB.isSelected();
    }
    return result;
  }

  public static void dumpComponent(Component c) {
    AskFind.dumpComponent(c, 0);
  }

  /**
   * Depth-first print with two more spaces per level: a panel holding one button prints the panel
   * at indent 0 and the button at indent 2.
   */
  public static void dumpComponent(Component c, int indent) {
    for (int i = 0; i < indent; ++i) {
      System.out.print(" ");
    }
    System.out.println(c.getClass().getName());
    if (c instanceof Container) {
      Container container = (Container)c;
      for (int i = 0; i < container.getComponentCount(); ++i) {
        Component c2 = container.getComponent(i);
        AskFind.dumpComponent(c2, indent + 2);
      }
    }
  }

  public static void dumpBorder(Border b) {
    AskFind.dumpBorder(b, 0);
  }

  /**
   * Only CompoundBorder is descended into, outside border first and then inside; any other border
   * prints as a single line.
   */
  public static void dumpBorder(Border b, int indent) {
    for (int i = 0; i < indent; ++i) {
      System.out.print(" ");
    }
    System.out.println(b.getClass().getName());
    if (b instanceof CompoundBorder) {
      CompoundBorder cb = (CompoundBorder)b;
      AskFind.dumpBorder(cb.getOutsideBorder(), indent + 2);
      AskFind.dumpBorder(cb.getInsideBorder(), indent + 2);
    }
  }
}
