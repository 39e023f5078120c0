/*
 * Shows a modal Find or Replace dialog: ask copies a FindReplaceOptions object into the controls,
 * blocks in dialog.show() until a button hides the dialog, then copies the controls back only when
 * result is true. The five radio buttons choose how the search text is read. Switching into or out
 * of Hex rewrites the text fields through TextEncoding, and the was* fields hold the previous
 * choice so each listener knows which conversion to run. Document and radio listeners revalidate
 * the text and enable the default button only while both the find text and the replace text pass
 * validateTextForType. InsertCharsBox adds Tab, CR and LF buttons under each text field, and the
 * dump methods print component and border trees for debugging.
 */
package com.briremex.ge;

import java.awt.BorderLayout;
import java.awt.Color;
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

import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

/**
 * A modal Find / Replace dialog box.  The search settings are passed in as
 * fields of a FindReplaceOptions object, which is updated with the user's
 * choices unless the user cancels.
 *
 * @see FindReplaceOptions
 */
public class AskFindReplace_Swing {

	/**
	 * Records which Replace-dialog button closed the dialog: both false means plain Replace. ask
	 * resets both before showing and copies them into options only for the Replace dialog.
	 */
	private boolean replaceAll;
	private boolean findOnly;

	//	======================================================================:
	//	========================================================	F I N D  R E P L A C E

	DialogTextArea findTextTA;
	/**
	 * Created only when replaceDialog is true and otherwise left null, which is why the listeners
	 * and ask guard each use of it with replaceDialog.
	 */
	DialogTextArea replaceTextTA;

	private JCheckBox ignoreCaseCB;
	private JCheckBox entireWordCB;
	private JCheckBox startAtTopCB;
	private JCheckBox searchBackwardsCB;
	private JCheckBox regularExpressionCB;
	private JCheckBox wrapSearchCB;

	/**
	 * Package-visible because InsertCharsBox reads it at click time to choose between inserting
	 * hex digits and the raw character.
	 */
	JRadioButton hexRB;
	private JRadioButton mac8BitRB;
	private JRadioButton win8BitRB;
	private JRadioButton unicodeLERB;
	private JRadioButton unicodeBERB;

	/**
	 * The modal dialog box.
	 */
	private JDialog dialog;

	/**
	 * Whether this is the Replace dialog rather than the Find dialog.
	 */
	private boolean replaceDialog;

	/**
	 * Whether the user closed the dialog with a button other than Cancel.
	 */
	private boolean result;

	/**
	 * The default button, kept so the encoding listeners can update its enabled state.
	 */
	private JButton okButton;

	/**
	 * Encoding that was selected before the latest radio button change.
	 */
	protected boolean wasHex = false;
	/**
	 * The was* flags are set by setUpRadioButtons at the end of each radio listener and in ask.
	 * When a radio listener runs, the new button is already selected, so these flags are the only
	 * record of which encoding the text is currently written in.
	 */
	protected boolean wasMac8Bit = false;
	protected boolean wasWin8Bit = false;
	protected boolean wasUnicodeBE = false;
	protected boolean wasUnicodeLE = false;

	/**
	 * findTextOK starts false so the default button stays disabled until the find text is
	 * non-empty and valid. replaceTextOK starts true because the replacement is validated with
	 * emptyOK true, and in the Find dialog nothing ever clears it.
	 */
	protected boolean findTextOK = false;
	protected boolean replaceTextOK = true;

	/**
	 * Shows the Find dialog and returns whether the user clicked Find.
	 */
	public static boolean askFind(Frame frame, FindReplaceOptions options) {
		// Builds a Find-only dialog. startWithFind is true so the find field gets the first focus.
		AskFindReplace_Swing askFindReplace = new AskFindReplace_Swing(frame, false, true);
		return askFindReplace.ask(options);
	}
	/**
	 * startWithFind decides whether the find field or the replace field is selected and focused on
	 * the first activation.
	 */
	public static boolean askReplace(Frame frame, FindReplaceOptions options, boolean startWithFind) {
		AskFindReplace_Swing askFindReplace = new AskFindReplace_Swing(frame, true, startWithFind);
		return askFindReplace.ask(options);
	}

	/**
	 * Constructor for Find & Replace.
	 */
	protected AskFindReplace_Swing(Frame frame, boolean replaceDialog, boolean startWithFind) {
		this.replaceDialog = replaceDialog;

		JPanel panel = new JPanel();

		panel.setLayout(new GridBagLayout());
		// Adds 4 pixels of vertical spacing around rows when Platform.isJDK13() returns true, and
		// none otherwise.
		int margin = Platform.isJDK13() ? 4 : 0;

		GridBagConstraints gbc = new GridBagConstraints();

		// One GridBagConstraints is reused for every add, and its fields carry over between adds,
		// so each later block resets only the fields it changes.
		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = new Insets(10+margin, 20, 0, 20);

		JLabel findLabel = new JLabel("Find:");
		panel.add(findLabel, gbc);

		gbc.gridy = 1;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.gridwidth = 3;
		gbc.insets = new Insets(margin, 17, 0, 17);

		findTextTA = new DialogTextArea();
		findTextTA.setPreferredSize(new Dimension(400, 48));
		panel.add(findTextTA, gbc);

		gbc.gridy = 2;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.gridwidth = 3;
		gbc.insets = new Insets(margin, 20, 20, 20);

		// The insert buttons edit the find text area's document directly, so their edits also
		// trigger the find document listener.
		InsertCharsBox insertCharsBoxFind = new InsertCharsBox(this, findTextTA.getTextArea());
		panel.add(insertCharsBoxFind, gbc);

		// =========================================	CHECKBUTTONS
		
		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.gridwidth = 1;
		// The two checkbox columns each take a third of the weight, while the radio column below
		// uses 1.0, so extra width goes mostly to the radio column.
		gbc.weightx = 1.0/3.0;
		gbc.insets = new Insets(0, 20, margin, 16);

		ignoreCaseCB = new NoFocus.CheckBox("Ignore case");
		panel.add(ignoreCaseCB, gbc);

		gbc.gridx = 0;
		gbc.gridy = 4;
		entireWordCB = new NoFocus.CheckBox("Entire word");
		panel.add(entireWordCB, gbc);

		gbc.gridx = 0;
		gbc.gridy = 5;
		regularExpressionCB = new NoFocus.CheckBox("Regular expression");
		panel.add(regularExpressionCB, gbc);

		gbc.gridx = 1;
		gbc.gridy = 3;
		gbc.insets = new Insets(0, 0, margin, 16);

		startAtTopCB = new NoFocus.CheckBox("Start at top");
		panel.add(startAtTopCB, gbc);
		
		gbc.gridx = 1;
		gbc.gridy = 4;
		searchBackwardsCB = new NoFocus.CheckBox("Search backwards");
		panel.add(searchBackwardsCB, gbc);

		gbc.gridx = 1;
		gbc.gridy = 5;
		wrapSearchCB = new NoFocus.CheckBox("Wrap-around search");
		panel.add(wrapSearchCB, gbc);

		gbc.gridx = 2;
		gbc.gridy = 3;
		gbc.weightx = 1.0;
		gbc.insets = new Insets(0, 0, margin, 36);

		hexRB = new NoFocus.RadioButton("Hex");
		panel.add(hexRB, gbc);

		gbc.gridx = 2;
		gbc.gridy = 4;
		gbc.weightx = 1.0;
		gbc.insets = new Insets(0, 0, margin, 36);

		mac8BitRB = new NoFocus.RadioButton("Mac 8-Bit");
		panel.add(mac8BitRB, gbc);

		gbc.gridx = 2;
		gbc.gridy = 5;
		gbc.weightx = 1.0;
		gbc.insets = new Insets(0, 0, margin, 36);

		win8BitRB = new NoFocus.RadioButton("Win 8-Bit");
		panel.add(win8BitRB, gbc);

		gbc.gridx = 2;
		gbc.gridy = 6;
		gbc.weightx = 1.0;
		gbc.insets = new Insets(0, 0, margin, 36);

		unicodeBERB = new NoFocus.RadioButton("Unicode BE");
		panel.add(unicodeBERB, gbc);

		gbc.gridx = 2;
		gbc.gridy = 7;
		gbc.weightx = 1.0;
		gbc.insets = new Insets(0, 0, margin, 36);

		unicodeLERB = new NoFocus.RadioButton("Unicode LE");
		panel.add(unicodeLERB, gbc);
		
		// Makes the five encodings mutually exclusive; ask then selects one of them from options.
		ButtonGroup buttonGroup = new ButtonGroup();
		buttonGroup.add(hexRB);
		buttonGroup.add(mac8BitRB);
		buttonGroup.add(win8BitRB);
		buttonGroup.add(unicodeLERB);
		buttonGroup.add(unicodeBERB);
		
		// Turning regular expression on clears and disables the options it cannot combine with and
		// moves the selection off Hex to the platform's 8-bit encoding. Turning it off re-enables
		// those options without restoring their old values.
		regularExpressionCB.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (regularExpressionCB.isSelected()) {
					ignoreCaseCB.setSelected(false);
					entireWordCB.setSelected(false);
					searchBackwardsCB.setSelected(false);
					if (hexRB.isSelected()) {
						if (Platform.isMacPlatform())
							mac8BitRB.setSelected(true);
						else
							win8BitRB.setSelected(true);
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

		// Converts both fields from the previous encoding into hex text. If Hex was already
		// selected or no encoding was set, the text is left as it is. Replacing the text fires the
		// document listeners, which revalidate it as hex.
		hexRB.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (wasMac8Bit) {
					findTextTA.getTextArea().setText(TextEncoding.mac8BitStrToHex(findTextTA.getText()));
					if (replaceDialog)
						replaceTextTA.getTextArea().setText(TextEncoding.mac8BitStrToHex(replaceTextTA.getText()));
				} else if (wasWin8Bit) {
					findTextTA.getTextArea().setText(TextEncoding.win8BitStrToHex(findTextTA.getText()));
					if (replaceDialog)
						replaceTextTA.getTextArea().setText(TextEncoding.win8BitStrToHex(replaceTextTA.getText()));
				} else if (wasUnicodeLE || wasUnicodeBE) {
					findTextTA.getTextArea().setText(TextEncoding.unicodeStrToHex(findTextTA.getText(), wasUnicodeBE));
					if (replaceDialog)
						replaceTextTA.getTextArea().setText(TextEncoding.unicodeStrToHex(replaceTextTA.getText(), wasUnicodeBE));
				}
				setUpRadioButtons();
			}
		});

		// Coming from Hex, the hex digits are converted back to characters. Coming from any other
		// encoding, the text stays but is checked again, because the set of allowed characters
		// changes and a field can turn valid or invalid with no edit.
		mac8BitRB.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (wasHex) {
					findTextTA.getTextArea().setText(TextEncoding.hexStrToMac8Bit(findTextTA.getText()));
					if (replaceDialog)
						replaceTextTA.getTextArea().setText(TextEncoding.hexStrToMac8Bit(replaceTextTA.getText()));
				} else {
					findTextOK = validateTextForType(findTextTA, false);
					if (replaceDialog)
						replaceTextOK = validateTextForType(replaceTextTA, true);
					okButton.setEnabled(findTextOK && replaceTextOK);
				}
				setUpRadioButtons();
			}

		});

		// Same as the Mac 8-bit listener, but it converts and validates with the Windows 8-bit
		// tables.
		win8BitRB.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (wasHex) {
					findTextTA.getTextArea().setText(TextEncoding.hexStrToWin8Bit(findTextTA.getText()));
					if (replaceDialog)
						replaceTextTA.getTextArea().setText(TextEncoding.hexStrToWin8Bit(replaceTextTA.getText()));
				} else {
					findTextOK = validateTextForType(findTextTA, false);
					if (replaceDialog)
						replaceTextOK = validateTextForType(replaceTextTA, true);
					okButton.setEnabled(findTextOK && replaceTextOK);
				}
				setUpRadioButtons();
			}

		});

		// Coming from Hex, the digits are decoded as big-endian Unicode. Revalidation runs only
		// when coming from an 8-bit encoding. validateTextForType has no Unicode branch, so after
		// this any non-empty text counts as valid.
		unicodeBERB.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (wasHex) {
					findTextTA.getTextArea().setText(TextEncoding.hexStrToUnicode(findTextTA.getText(), true));
					if (replaceDialog)
						replaceTextTA.getTextArea().setText(TextEncoding.hexStrToUnicode(replaceTextTA.getText(), true));
				} else if (wasMac8Bit || wasWin8Bit) {
					findTextOK = validateTextForType(findTextTA, false);
					if (replaceDialog)
						replaceTextOK = validateTextForType(replaceTextTA, true);
					okButton.setEnabled(findTextOK && replaceTextOK);
				}
				setUpRadioButtons();
			}

		});

		// Mirrors the big-endian listener but passes false, decoding the hex as little-endian.
		unicodeLERB.addActionListener(new ActionListener() {

			public void actionPerformed(ActionEvent e) {
				if (wasHex) {
					findTextTA.getTextArea().setText(TextEncoding.hexStrToUnicode(findTextTA.getText(), false));
					if (replaceDialog)
						replaceTextTA.getTextArea().setText(TextEncoding.hexStrToUnicode(replaceTextTA.getText(), false));
				} else if (wasMac8Bit || wasWin8Bit) {
					findTextOK = validateTextForType(findTextTA, false);
					if (replaceDialog)
						replaceTextOK = validateTextForType(replaceTextTA, true);
					okButton.setEnabled(findTextOK && replaceTextOK);
				}
				setUpRadioButtons();
			}

		});

		// Declared final so the anonymous document listeners below can refer to it. It is assigned
		// once in each branch.
		final JButton defaultButton;

		if (replaceDialog) {
			
			// =========================================	REPLACE TEXTAREA etc.

			gbc.gridx = 0;
			gbc.gridy = 8;
			gbc.weightx = 0;
			gbc.weighty = 0;
			gbc.gridwidth = 1;
			gbc.gridheight = 1;
			gbc.fill = GridBagConstraints.BOTH;
			gbc.anchor = GridBagConstraints.NORTHWEST;
			gbc.insets = new Insets(16, 20, 0, 20);

			JLabel replaceLabel = new JLabel("Replace with:");
			panel.add(replaceLabel, gbc);

			gbc.gridy = 9;
			gbc.weightx = 1;
			gbc.weighty = 0;
			gbc.gridwidth = 3;
			gbc.insets = new Insets(margin, 17, 0, 17);

			replaceTextTA = new DialogTextArea();
			replaceTextTA.setPreferredSize(new Dimension(400, 48));
			panel.add(replaceTextTA, gbc);

			gbc.gridy = 10;
			gbc.weightx = 0;
			gbc.weighty = 0;
			gbc.gridwidth = 3;
			gbc.insets = new Insets(margin, 20, 20, 20);

			InsertCharsBox insertCharsBoxReplace = new InsertCharsBox(this, replaceTextTA.getTextArea());
			panel.add(insertCharsBoxReplace, gbc);

			// =========================================	BUTTONS

			gbc.gridx = 0;
			gbc.gridy = 11;
			gbc.weightx = 0;
			// weighty 1 gives this row the spare height, and SOUTHEAST pins the buttons to the
			// bottom-right corner.
			gbc.weighty = 1;
			gbc.gridwidth = 3;
			gbc.insets = new Insets(0, 20, 20, 20);
			gbc.anchor = GridBagConstraints.SOUTHEAST;

			Box buttonBox = new Box(BoxLayout.X_AXIS);
			NoFocus.Button replaceAllButton = new NoFocus.Button("Replace All");
			NoFocus.Button findButton = new NoFocus.Button("Find");
			NoFocus.Button cancelButton = new NoFocus.Button("Cancel");
			NoFocus.Button replaceButton = new NoFocus.Button("Replace");

			// Each button sets the outcome flags before hiding. Hiding the modal dialog is what
			// lets ask return from dialog.show().
			replaceAllButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					result = true;
					replaceAll = true;
					dialog.hide();
				}
			});
			findButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					result = true;
					findOnly = true;
					dialog.hide();
				}
			});
			replaceButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					result = true;
					dialog.hide();
				}
			});
			// Cancel leaves options untouched, because ask copies back only when result is true.
			cancelButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					result = false;
					dialog.hide();
				}
			});

			buttonBox.add(replaceAllButton);
			buttonBox.add(Box.createHorizontalGlue());
			buttonBox.add(findButton);
			buttonBox.add(Box.createHorizontalStrut(12));
			buttonBox.add(cancelButton);
			buttonBox.add(Box.createHorizontalStrut(12));
			buttonBox.add(replaceButton);

			panel.add(buttonBox, gbc);

			dialog = new JDialog(frame, "Replace Data", true);
			dialog.getContentPane().add(panel, BorderLayout.CENTER);
			dialog.getContentPane().add(new NoBoxesCanvas(), BorderLayout.EAST);
			dialog.pack();
			AppGE_Swing.centerWindow(dialog);
			dialog.setResizable(false);

			defaultButton = replaceButton;
			// Starts disabled. The document and radio listeners enable it once validation passes.
			defaultButton.setEnabled(false);
			JRootPane rootPane = dialog.getRootPane();
			rootPane.setDefaultButton(replaceButton);
			cancelButton.clearDefaultWhenPressed(rootPane, defaultButton);
			findButton.clearDefaultWhenPressed(rootPane, defaultButton);
			replaceAllButton.clearDefaultWhenPressed(rootPane, defaultButton);
			insertCharsBoxFind.clearDefaultWhenPressed(rootPane, defaultButton);
			insertCharsBoxReplace.clearDefaultWhenPressed(rootPane, defaultButton);
			findTextTA.setDefaultButton(defaultButton);
			replaceTextTA.setDefaultButton(defaultButton);
			// Every insertion or removal in the replacement text revalidates it (empty allowed)
			// and updates the Replace button from both flags.
			replaceTextTA.getTextArea().getDocument().addDocumentListener(new DocumentListener() {

				public void changedUpdate(DocumentEvent e) { }

				public void insertUpdate(DocumentEvent e) {
					replaceTextOK = validateTextForType(replaceTextTA, true);
					defaultButton.setEnabled(findTextOK && replaceTextOK);
				}

				public void removeUpdate(DocumentEvent e) {
					replaceTextOK = validateTextForType(replaceTextTA, true);
					defaultButton.setEnabled(findTextOK && replaceTextOK);
				}

			});
		} else {
			
			// =========================================	BUTTONS

			gbc.gridx = 0;
			gbc.gridy = 8;
			gbc.weightx = 0;
			gbc.weighty = 1;
			gbc.gridwidth = 3;
			gbc.insets = new Insets(16, 20, 20, 20);
			gbc.anchor = GridBagConstraints.SOUTHEAST;

			Box buttonBox = new Box(BoxLayout.X_AXIS);
			NoFocus.Button cancelButton = new NoFocus.Button("Cancel");
			NoFocus.Button findButton = new NoFocus.Button("Find");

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

			buttonBox.add(Box.createHorizontalGlue());
			buttonBox.add(cancelButton);
			buttonBox.add(Box.createHorizontalStrut(12));
			buttonBox.add(findButton);

			panel.add(buttonBox, gbc);
			
			// In the Find dialog, Find is both the default button and the button that validation
			// enables and disables.
			defaultButton = findButton;
			findButton.setEnabled(false);

			dialog = new JDialog(frame, "Find Data", true);
			dialog.getContentPane().add(panel, BorderLayout.CENTER);
			dialog.getContentPane().add(new NoBoxesCanvas(), BorderLayout.EAST);

			dialog.pack();
			AppGE_Swing.centerWindow(dialog);
			dialog.setResizable(false);

			JRootPane rootPane = dialog.getRootPane();
			rootPane.setDefaultButton(findButton);
			cancelButton.clearDefaultWhenPressed(rootPane, defaultButton);
			insertCharsBoxFind.clearDefaultWhenPressed(rootPane, defaultButton);
			findTextTA.setDefaultButton(defaultButton);

		}
		
		// Kept in a field because the radio listeners are created earlier in the constructor and
		// cannot see the local defaultButton.
		okButton = defaultButton;

		// Any edit to the find text revalidates it with empty not allowed. In the Find dialog
		// replaceTextOK stays true, so only the find text decides whether Find is enabled.
		findTextTA.getTextArea().getDocument().addDocumentListener(new DocumentListener() {

			public void changedUpdate(DocumentEvent e) { }

			public void insertUpdate(DocumentEvent e) {
				findTextOK = validateTextForType(findTextTA, false);
				defaultButton.setEnabled(findTextOK && replaceTextOK);
			}

			public void removeUpdate(DocumentEvent e) {
				findTextOK = validateTextForType(findTextTA, false);
				defaultButton.setEnabled(findTextOK && replaceTextOK);
			}

		});
		
		// windowActivated can fire many times while the dialog is open. The shown flag limits the
		// select-and-focus step to the first activation after each ask call, which resets shown to
		// false.
		dialog.addWindowListener(new WindowAdapter() {
			@Override
			public void windowActivated(WindowEvent e) {
				if (!shown) {
					if (startWithFind) {
						findTextTA.selectAll();
						findTextTA.requestFocus();
					} else {
						replaceTextTA.selectAll();
						replaceTextTA.requestFocus();
					}
					shown = true;
				}
			}
		});

	}

	boolean shown;
	
	/**
	 * Checks the text in this order: empty first, then regular expression, which overrides any
	 * encoding, then Hex, Mac 8-bit and Win 8-bit. With Unicode or no encoding selected, any
	 * non-empty text passes. It also recolours the text area and returns the verdict for the
	 * button-enabling logic.
	 */
	protected boolean validateTextForType(DialogTextArea textArea, boolean emptyOK) {

		boolean valid = true;
		boolean isEmpty = false;

		JTextArea jTextArea = textArea.getTextArea();

		String text = jTextArea.getText();

		if (text.length() == 0) {
			isEmpty = true;
			valid = emptyOK;
		} else if (regularExpressionCB.isSelected()) {
			try {
				// The pattern is compiled only to test its syntax, and the result is discarded. A
				// syntax error marks the text invalid.
				new RE(text);
			} catch (RESyntaxException e) {
				valid = false;
			}
		} else if (hexRB.isSelected()) {
			// Hex text needs an even length and only hex digits in either case. For example,
			// "0a1F" passes, "0A1" fails on length and "0G" fails on digits. The loop stops at the
			// first bad character.
			valid = text.length() % 2 == 0;
			for (int k = 0; k < text.length() && valid; ++k) {
				int c = text.charAt(k);
				valid = (c >= '0' && c <= '9') || (c >= 'A' && c <= 'F') || (c >= 'a' && c <= 'f');
			}
		} else if (mac8BitRB.isSelected()) {
			for (int k = 0; k < text.length() && valid; ++k) {
				// A negative result from TextEncoding.toMac marks a character with no Mac 8-bit
				// code, and the loop stops there.
				int c = TextEncoding.toMac(text.charAt(k));
				valid = c >= 0;
			}
		} else if (win8BitRB.isSelected()) {
			for (int k = 0; k < text.length() && valid; ++k) {
				int c = TextEncoding.toWin(text.charAt(k));
				valid = c >= 0;
			}
		}

		// Net effect: valid text is always drawn black and non-empty invalid text is always drawn
		// red.
		if ((!valid && !isEmpty) || jTextArea.getForeground().equals(Color.black)) {
			if (!valid && !jTextArea.getForeground().equals(Color.red))
				jTextArea.setForeground(Color.red);
		} else {
			jTextArea.setForeground(Color.black);
		}

		return valid;

	}

	/**
	 * Runs this dialog box, deposits the user's choices in the given
	 * options object, and returns whether the user did not cancel.
	 *
	 * @param options for dialog box
	 *
	 */
	public boolean ask(FindReplaceOptions options) {

		// Fills the controls from options. This runs on every call, so a dialog instance reused
		// through ask starts from the caller's current settings.
		findTextTA.setText(options.findText);
		if (replaceDialog)
			replaceTextTA.setText(options.replaceText);

		ignoreCaseCB.setSelected(options.ignoreCase);
		entireWordCB.setSelected(options.entireWord);
		startAtTopCB.setSelected(options.startAtTop);
		searchBackwardsCB.setSelected(options.searchBackwards);
		wrapSearchCB.setSelected(options.wrapSearch);
		regularExpressionCB.setSelected(options.regularExpression);
		hexRB.setSelected(options.hex);
		mac8BitRB.setSelected(options.mac8Bit);
		win8BitRB.setSelected(options.win8Bit);
		unicodeBERB.setSelected(options.unicodeBE);
		unicodeLERB.setSelected(options.unicodeLE);

		// setSelected on the radio buttons does not fire their action listeners, so this call
		// applies the enable rules and records the was* snapshot for the encoding just loaded.
		setUpRadioButtons();

		// Reset before each show so flags from an earlier run cannot leak in. Closing the window
		// with its close box also leaves result false.
		result = false;
		replaceAll = false;
		findOnly = false;
		shown = false;

		// Blocks until a button handler hides the modal dialog.
		dialog.show();

		if (result) {
			options.findText = findTextTA.getText();
			if (replaceDialog) {
				options.replaceText = replaceTextTA.getText();
				options.replaceAll = replaceAll;
				options.findOnly = findOnly;
			}
			options.ignoreCase = ignoreCaseCB.isSelected();
			options.entireWord = entireWordCB.isSelected();
			options.startAtTop = startAtTopCB.isSelected();
			options.searchBackwards = searchBackwardsCB.isSelected();
			options.regularExpression = regularExpressionCB.isSelected();
			options.wrapSearch = wrapSearchCB.isSelected();
			options.hex = hexRB.isSelected();
			options.mac8Bit = mac8BitRB.isSelected();
			options.win8Bit = win8BitRB.isSelected();
			options.unicodeBE = unicodeBERB.isSelected();
			options.unicodeLE = unicodeLERB.isSelected();
		}

		return result;
	}

	/**
	 * Applies the enable rules for the selected encoding. Hex clears and disables ignore case,
	 * entire word and regular expression, and re-enables search backwards, which regex mode may
	 * have disabled. Unicode disables only entire word. Otherwise each option's state depends on
	 * regular expression.
	 */
	protected void setUpRadioButtons() {

		if (hexRB.isSelected()) {
			ignoreCaseCB.setSelected(false);
			entireWordCB.setSelected(false);
			regularExpressionCB.setSelected(false);
			ignoreCaseCB.setEnabled(false);
			entireWordCB.setEnabled(false);
			regularExpressionCB.setEnabled(false);
			searchBackwardsCB.setEnabled(true);
		} else if (unicodeLERB.isSelected() || unicodeBERB.isSelected()) {
			entireWordCB.setSelected(false);
			entireWordCB.setEnabled(false);
			ignoreCaseCB.setEnabled(!regularExpressionCB.isSelected());
			searchBackwardsCB.setEnabled(!regularExpressionCB.isSelected());
			regularExpressionCB.setEnabled(true);
		} else {
			ignoreCaseCB.setEnabled(!regularExpressionCB.isSelected());
			entireWordCB.setEnabled(!regularExpressionCB.isSelected());
			searchBackwardsCB.setEnabled(!regularExpressionCB.isSelected());
			regularExpressionCB.setEnabled(true);
		}

		// Must come last so the next radio listener sees the encoding that was active before its
		// click.
		wasHex = hexRB.isSelected();
		wasMac8Bit = mac8BitRB.isSelected();
		wasWin8Bit = win8BitRB.isSelected();
		wasUnicodeBE = unicodeBERB.isSelected();
		wasUnicodeLE = unicodeLERB.isSelected();

	}

	//	======================================================================:
	//	================================================	I N S E R T  C H A R S  B O X

	public static class InsertCharsBox extends Box {
		/**
		 * Read at click time, so the same button inserts a raw character or its two hex digits
		 * depending on the current encoding.
		 */
		final AskFindReplace_Swing owner;
		private NoFocus.PackedButton tabButton;
		private NoFocus.PackedButton crButton;
		private NoFocus.PackedButton lfButton;
		public InsertCharsBox(AskFindReplace_Swing ownerValue, final JTextArea textArea) {
			super(BoxLayout.X_AXIS);
			owner = ownerValue;
			add(Box.createHorizontalGlue());
			JLabel insetCharsLabel = new JLabel("Insert char:");
			add(insetCharsLabel);
			add(Box.createHorizontalStrut(6));
			tabButton = new NoFocus.PackedButton("Tab");
			add(tabButton);
			add(Box.createHorizontalStrut(6));
			// CR and LF take the Tab button's preferred size so the three buttons match in width.
			Dimension tabPrefSize = tabButton.getPreferredSize();
			crButton = new NoFocus.PackedButton("CR");
			crButton.setPreferredSize(tabPrefSize);
			add(crButton);
			add(Box.createHorizontalStrut(6));
			lfButton = new NoFocus.PackedButton("LF");
			lfButton.setPreferredSize(tabPrefSize);
			add(lfButton);
			// Replaces the selection with the character. For a selection from 2 to 5, three
			// characters are removed and the text is inserted at offset 2. With no selection it
			// inserts at the caret. Both document changes fire the validation listeners.
			tabButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Document doc = textArea.getDocument();
					int selStart = textArea.getSelectionStart();
					int selEnd = textArea.getSelectionEnd();
					try {
						if (selEnd > selStart)
							doc.remove(selStart, selEnd-selStart);
						String str = owner.hexRB.isSelected() ? "09" : "\t";
						doc.insertString(selStart, str, null);
					} catch (BadLocationException ee) {
						// The offsets come from the text area's own selection, so a
						// BadLocationException is treated as a program error.
						throw new ProgramError("Caught BadLocationException");
					}
				}
			});
			crButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Document doc = textArea.getDocument();
					int selStart = textArea.getSelectionStart();
					int selEnd = textArea.getSelectionEnd();
					try {
						if (selEnd > selStart)
							doc.remove(selStart, selEnd-selStart);
						String str = owner.hexRB.isSelected() ? "0D" : "\r";
						doc.insertString(selStart, str, null);
					} catch (BadLocationException ee) {
						throw new ProgramError("Caught BadLocationException");
					}
				}
			});
			lfButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					Document doc = textArea.getDocument();
					int selStart = textArea.getSelectionStart();
					int selEnd = textArea.getSelectionEnd();
					try {
						if (selEnd > selStart)
							doc.remove(selStart, selEnd-selStart);
						String str = owner.hexRB.isSelected() ? "0A" : "\n";
						doc.insertString(selStart, str, null);
					} catch (BadLocationException ee) {
						throw new ProgramError("Caught BadLocationException");
					}
				}
			});
		}
		/**
		 * Passes the root pane and default button on to each of the three insert buttons.
		 */
		public void clearDefaultWhenPressed(JRootPane rootPane, JButton defaultButton) {
			tabButton.clearDefaultWhenPressed(rootPane, defaultButton);
			crButton.clearDefaultWhenPressed(rootPane, defaultButton);
			lfButton.clearDefaultWhenPressed(rootPane, defaultButton);
		}
	}

	//	======================================================================:
	//	============================================	D E B U G  P R I N T  D U M P

	public static void dumpComponent(Component component) {
		dumpComponent(component, 0);
	}

	/**
	 * Prints the class name of each component depth-first to standard output, indenting each level
	 * by two more spaces than its parent.
	 */
	public static void dumpComponent(Component component, int indent) {
		for (int i = 0; i < indent; ++i)
			System.out.print(" ");
		System.out.println(component.getClass().getName());
		if (component instanceof Container) {
			Container container = (Container)component;
			for (int i = 0; i < container.getComponentCount(); ++i)
				dumpComponent(container.getComponent(i), indent+2);
		}
	}

	public static void dumpBorder(Border border) {
		dumpBorder(border, 0);
	}

	/**
	 * Prints the border's class, then for a CompoundBorder recurses into the outside border first
	 * and then the inside border. Any other border is a leaf.
	 */
	public static void dumpBorder(Border border, int indent) {
		for (int i = 0; i < indent; ++i)
			System.out.print(" ");
		System.out.println(border.getClass().getName());
		if (border instanceof CompoundBorder) {
			CompoundBorder compoundBorder = (CompoundBorder)border;
			dumpBorder(compoundBorder.getOutsideBorder(), indent+2);
			dumpBorder(compoundBorder.getInsideBorder(), indent+2);
		}
	}

}
