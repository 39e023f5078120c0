/*
 * Shows a modal Replace dialog that reads and writes the public option fields. The caller sets
 * findText, replaceText and the flags, then calls ask. ask copies them into the widgets, blocks
 * while the dialog is shown, and copies the widgets back only if Replace, Find or Replace All
 * closed it. Those three buttons also set result, and Replace All and Find set replaceAll or
 * findOnly so the caller knows which action was chosen. The checkbox listeners keep Hex and
 * Regular expression exclusive and disable options that don't apply to them. DialogTextArea makes
 * Enter press the default button, and the dump helpers print component and border trees.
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
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.KeyEvent;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.Box;
import javax.swing.BoxLayout;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.border.Border;
import javax.swing.border.CompoundBorder;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

//*****************************************************************************
//	Classes for the "Replace..." dialog in Swing.
//*****************************************************************************

public class AskReplace
	{
	/**
	 * Fields from findText through hex are both input and output: ask loads them into the widgets
	 * and overwrites them only when the dialog ends with result true.
	 */
	public String findText = "";
	public String replaceText = "";
	public boolean ignoreCase = false;
	public boolean entireWord = false;
	public boolean startAtTop = false;
	public boolean searchBackwards = false;
	public boolean regularExpression = false;
	public boolean wrapSearch = true;
	public boolean hex = false;
	/**
	 * replaceAll and findOnly are outputs only: ask clears both, and the Replace All or Find
	 * button sets one. Both stay false after a plain Replace.
	 */
	public boolean replaceAll = false;
	public boolean findOnly = false;

	DialogTextArea findTextTA;
	DialogTextArea replaceTextTA;
	private JCheckBox ignoreCaseCB;
	private JCheckBox entireWordCB;
	private JCheckBox startAtTopCB;
	private JCheckBox searchBackwardsCB;
	private JCheckBox regularExpressionCB;
	private JCheckBox wrapSearchCB;
	private JCheckBox hexCB;
	private JDialog dialog;
	/**
	 * Copied from ask's argument so the window listener can choose which text area gets the first
	 * focus.
	 */
	boolean startWithFind;
	/**
	 * Lets the window listener set focus only on the first activation after each ask, not every
	 * time the dialog is reactivated.
	 */
	boolean shown;
	/**
	 * True only when Replace, Find or Replace All hid the dialog. Cancel sets it false, and
	 * closing the window leaves the false that ask stored.
	 */
	private boolean result;

	//	************************   constructor   ******************************

	public AskReplace(Frame parentFrame)
		{
		//	***************   create main panel and put stuff into it   *****************

		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();

		//	***************   find text area   **********************************

		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = new Insets(14, 20, 0, 20);
		JLabel findLabel = new JLabel("Find:");
		panel.add(findLabel, gbc);

		gbc.gridy = 1;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.gridwidth = 3;
		gbc.insets = new Insets(4, 17, 0, 17);
		findTextTA = new DialogTextArea();
		findTextTA.setPreferredSize(new Dimension(400, 48));
		panel.add(findTextTA, gbc);

		gbc.gridy = 2;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.gridwidth = 3;
		gbc.insets = new Insets(4, 20, 20, 20);
		AskFind.InsertCharsBox insertCharsBoxFind = new AskFind.InsertCharsBox(findTextTA.getTextArea());
		panel.add(insertCharsBoxFind, gbc);

		//	***************   find options   *************************************

		gbc.gridx = 0;
		gbc.gridy = 3;
		gbc.gridwidth = 1;
		// Columns 0 and 1 get weight 1/3 and column 2 gets 1.0, so column 2 takes the larger share
		// of any extra width.
		gbc.weightx = 1.0 / 3.0;
		gbc.insets = new Insets(0, 20, 4, 16);
		ignoreCaseCB = new NoFocus.CheckBox("Ignore case");
		// Fields still hold their defaults here, so these enable states only matter if the
		// defaults change; ask() re-syncs enabled states with the loaded selections.
		ignoreCaseCB.setEnabled(!(hex || regularExpression));
		panel.add(ignoreCaseCB, gbc);

		gbc.gridx = 0;
		gbc.gridy = 4;
		entireWordCB = new NoFocus.CheckBox("Entire word");
		entireWordCB.setEnabled(!(hex || regularExpression));
		panel.add(entireWordCB, gbc);

		gbc.gridx = 1;
		gbc.gridy = 3;
		gbc.insets = new Insets(0, 0, 4, 16);
		startAtTopCB = new NoFocus.CheckBox("Start at top");
		panel.add(startAtTopCB, gbc);

		gbc.gridx = 1;
		gbc.gridy = 4;
		searchBackwardsCB = new NoFocus.CheckBox("Search backwards");
		searchBackwardsCB.setEnabled(!regularExpression);
		panel.add(searchBackwardsCB, gbc);

		gbc.gridx = 1;
		gbc.gridy = 5;
		wrapSearchCB = new NoFocus.CheckBox("Wrap-around search");
		panel.add(wrapSearchCB, gbc);

		gbc.gridx = 2;
		gbc.gridy = 3;
		gbc.weightx = 1.0;
		gbc.insets = new Insets(0, 0, 4, 36);
		hexCB = new NoFocus.CheckBox("Hex");
		hexCB.setEnabled(!regularExpression);
		panel.add(hexCB, gbc);

		gbc.gridx = 2;
		gbc.gridy = 4;
		regularExpressionCB = new NoFocus.CheckBox("Regular expression");
		regularExpressionCB.setEnabled(!hex);
		panel.add(regularExpressionCB, gbc);
		// Selecting Regular expression clears and disables the four options that don't apply to
		// it. Deselecting it enables all four again.
		regularExpressionCB.addActionListener(new ActionListener()
			{
			public void actionPerformed(ActionEvent e)
				{
				if (regularExpressionCB.isSelected())
					{
					ignoreCaseCB.setSelected(false);
					entireWordCB.setSelected(false);
					searchBackwardsCB.setSelected(false);
					hexCB.setSelected(false);
					
					ignoreCaseCB.setEnabled(false);
					entireWordCB.setEnabled(false);
					searchBackwardsCB.setEnabled(false);
					hexCB.setEnabled(false);
					}
				else
					{
					ignoreCaseCB.setEnabled(true);
					entireWordCB.setEnabled(true);
					searchBackwardsCB.setEnabled(true);
					hexCB.setEnabled(true);
					}
				}
			});
		// Hex does the same for ignore case, entire word and Regular expression, but leaves Search
		// backwards alone.
		hexCB.addActionListener(new ActionListener()
			{
			public void actionPerformed(ActionEvent e)
				{
				if (hexCB.isSelected())
					{
					ignoreCaseCB.setSelected(false);
					entireWordCB.setSelected(false);
					regularExpressionCB.setSelected(false);
					
					ignoreCaseCB.setEnabled(false);
					entireWordCB.setEnabled(false);
					regularExpressionCB.setEnabled(false);
					}
				else
					{
					ignoreCaseCB.setEnabled(true);
					entireWordCB.setEnabled(true);
					regularExpressionCB.setEnabled(true);
					}
				}
			});

		//	***************   replace text area   *************************************************

		gbc.gridx = 0;
		gbc.gridy = 6;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = new Insets(16, 20, 0, 20);
		JLabel replaceLabel = new JLabel("Replace with:");
		panel.add(replaceLabel, gbc);

		gbc.gridy = 7;
		gbc.weightx = 1.0;
		gbc.weighty = 0.0;
		gbc.gridwidth = 3;
		gbc.insets = new Insets(4, 17, 0, 17);
		replaceTextTA = new DialogTextArea();
		replaceTextTA.setPreferredSize(new Dimension(400, 48));
		panel.add(replaceTextTA, gbc);

		gbc.gridy = 8;
		gbc.weightx = 0.0;
		gbc.weighty = 0.0;
		gbc.gridwidth = 3;
		gbc.insets = new Insets(4, 20, 20, 20);
		AskFind.InsertCharsBox insertCharsBoxReplace = new AskFind.InsertCharsBox(replaceTextTA.getTextArea());
		panel.add(insertCharsBoxReplace, gbc);

		//************************   buttons   ************************************************

		gbc.gridx = 0;
		gbc.gridy = 9;
		gbc.weightx = 0.0;
		gbc.weighty = 1.0;
		gbc.gridwidth = 3;
		gbc.insets = new Insets(0, 20, 20, 20);
		gbc.anchor = GridBagConstraints.SOUTHEAST;

		Box buttonBox = new Box(BoxLayout.X_AXIS);
		NoFocus.Button replaceAllButton = new NoFocus.Button("Replace All");
		final NoFocus.Button findButton = new NoFocus.Button("Find");
		NoFocus.Button cancelButton = new NoFocus.Button("Cancel");
		final NoFocus.Button replaceButton = new NoFocus.Button("Replace");
		// findText is still "" at this point, so Find starts disabled; the find text listener
		// enables it later.
		findButton.setEnabled(findText.length() > 0);
	
		// Each button listener records its outcome before hide(), because hiding the modal dialog
		// lets ask's show() return and read these values.
		replaceAllButton.addActionListener(new ActionListener()
			{
			public void actionPerformed(ActionEvent e)
				{
				result = true;
				replaceAll = true;
				dialog.hide();
				}
			});

		findButton.addActionListener(new ActionListener()
			{
			public void actionPerformed(ActionEvent e)
				{
				result = true;
				findOnly = true;
				dialog.hide();
				}
			});

		// Replace sets no extra flag; both flags false is how the caller recognizes a single
		// replace.
		replaceButton.addActionListener(new ActionListener()
			{
			public void actionPerformed(ActionEvent e)
				{
				result = true;
				dialog.hide();
				}
			});

		cancelButton.addActionListener(new ActionListener()
			{
			public void actionPerformed(ActionEvent e)
				{
				result = false;
				dialog.hide();
				}
			});

		// The glue pushes Replace All to the left edge, while Find, Cancel and Replace sit at the
		// right with 12-pixel gaps.
		buttonBox.add(replaceAllButton);
		buttonBox.add(Box.createHorizontalGlue());
		buttonBox.add(findButton);
		buttonBox.add(Box.createHorizontalStrut(12));
		buttonBox.add(cancelButton);
		buttonBox.add(Box.createHorizontalStrut(12));
		buttonBox.add(replaceButton);

		panel.add(buttonBox, gbc);

		//	***************   dialog   ****************************

		dialog = new JDialog(parentFrame, "Find", true);
		dialog.getContentPane().add(panel, BorderLayout.CENTER);
		dialog.pack();
		AppGE_Swing.centerWindow(dialog);
		dialog.setResizable(false);

		JRootPane rootPane = dialog.getRootPane();
		// Enter anywhere in the dialog clicks Replace through the root pane.
		rootPane.setDefaultButton(replaceButton);
		cancelButton.clearDefaultWhenPressed(rootPane, replaceButton);
		findButton.clearDefaultWhenPressed(rootPane, replaceButton);
		replaceAllButton.clearDefaultWhenPressed(rootPane, replaceButton);
		insertCharsBoxFind.clearDefaultWhenPressed(rootPane, replaceButton);
		insertCharsBoxReplace.clearDefaultWhenPressed(rootPane, replaceButton);
		// A JTextArea would take Enter as a newline, so each DialogTextArea traps Enter itself and
		// clicks Replace.
		findTextTA.setDefaultButton(replaceButton);
		replaceTextTA.setDefaultButton(replaceButton);

		// Keeps Replace and Find enabled only while the find text is non-empty. setText in ask
		// fires these updates too, so loaded text sets the buttons. changedUpdate is empty because
		// attribute changes don't alter the length.
		findTextTA.getTextArea().getDocument().addDocumentListener(new DocumentListener()
			{
			public void changedUpdate(DocumentEvent e)
				{
				}

			public void insertUpdate(DocumentEvent e)
				{
				replaceButton.setEnabled(findTextTA.getText().length() > 0);
				findButton.setEnabled(findTextTA.getText().length() > 0);
				}

			public void removeUpdate(DocumentEvent e)
				{
				replaceButton.setEnabled(findTextTA.getText().length() > 0);
				findButton.setEnabled(findTextTA.getText().length() > 0);
				}
			});
		
		dialog.addWindowListener(new WindowAdapter()
			{
			// Activation can occur many times while the dialog is open. Focus goes to the find
			// area if startWithFind, otherwise to the replace area, with all its text selected so
			// typing replaces it.
			public void windowActivated(WindowEvent e)
				{
				if (!shown)
					{
					if (startWithFind)
						{
						findTextTA.selectAll();
						findTextTA.requestFocus();
						}
					else
						{
						replaceTextTA.selectAll();
						replaceTextTA.requestFocus();
						}

					shown = true;
					}
				}
			});
		} // end constructor
		

	//	***************************   ask   ******************************

	public boolean ask(boolean startWithFind)
		{
		findTextTA.setText(findText);
		replaceTextTA.setText(replaceText);
		ignoreCaseCB.setSelected(ignoreCase);
		entireWordCB.setSelected(entireWord);
		startAtTopCB.setSelected(startAtTop);
		searchBackwardsCB.setSelected(searchBackwards);
		regularExpressionCB.setSelected(regularExpression);
		wrapSearchCB.setSelected(wrapSearch);
		hexCB.setSelected(hex);
		// setSelected fires no ActionEvent, so the enable rules are applied here by hand. For
		// example hex true and regularExpression false disables ignore case, entire word and
		// Regular expression, and leaves Search backwards and Hex enabled.
		ignoreCaseCB.setEnabled(!(hex || regularExpression));
		entireWordCB.setEnabled(!(hex || regularExpression));
		searchBackwardsCB.setEnabled(!regularExpression);
		hexCB.setEnabled(!regularExpression);
		regularExpressionCB.setEnabled(!hex);
		// Reset so the next activation of the dialog sets the initial focus again.
		shown = false;
		this.startWithFind = startWithFind;

		// Cleared before showing so outcome flags from an earlier call don't carry over.
		result = false;
		replaceAll = false;
		findOnly = false;
		dialog.show();

		// On Cancel the fields keep their earlier values and any edits made in the dialog are
		// discarded.
		if (result)
			{
			findText = findTextTA.getText();
			replaceText = replaceTextTA.getText();
			ignoreCase = ignoreCaseCB.isSelected();
			entireWord = entireWordCB.isSelected();
			startAtTop = startAtTopCB.isSelected();
			searchBackwards = searchBackwardsCB.isSelected();
			regularExpression = regularExpressionCB.isSelected();
			wrapSearch = wrapSearchCB.isSelected();
			hex = hexCB.isSelected();
			}
			
		return result;
		}
	
	//	**********************************************************************
	//	o specialized text area for use in dialogs
	//	o use BorderLayout, don't leave it up to the client
	//	o accepts enter by trapping processKeyEvent and simulating a
	//		button push
	//	o selects all text when text changes
	//	o shows focus - this is dependent on FocusBorder
	//	o requestFocus is passed on to the text area
	//	**********************************************************************

	public static class DialogTextArea extends JPanel
		{
		/**
		 * Treated as Enter, together with '\n' and VK_ENTER.
		 */
		static final char ENTER_KEY_CHAR = 3;
		protected JTextArea textArea;
		/**
		 * Null turns off Enter trapping, so Enter inserts a newline as usual.
		 */
		protected JButton defaultButton = null;

		public DialogTextArea()
			{
			textArea = new JTextArea()
				{
				// Returning false lets Tab and Shift-Tab move focus out instead of inserting a tab
				// into the text.
				public boolean isManagingFocus()
					{
					return false;
					}
					
				public void processKeyEvent(KeyEvent e)
					{
					char keyChar = e.getKeyChar();
					int keyCode = e.getKeyCode();
					
					if (defaultButton != null &&
						(keyChar == ENTER_KEY_CHAR ||
							keyChar == '\n' ||
							keyCode ==KeyEvent.VK_ENTER))
						{
						// Pressed, typed and released events are all consumed so none reach the
						// text. Only KEY_TYPED clicks the button, so one Enter gives one click,
						// and it beeps when the button is disabled, such as Replace with empty
						// find text.
						e.consume();

						if (e.getID() == KeyEvent.KEY_TYPED)
							{
							if (defaultButton.isEnabled())
								defaultButton.doClick();
							else
								Platform.beep();
							}
						}
					else
						{
						super.processKeyEvent(e);
						
						//	select all text when tab moves the focus
						if (keyChar == '\t' || keyCode == KeyEvent.VK_TAB)
							textArea.selectAll();
						}
					}
				};

			// Both scroll bars are off, so line wrap keeps long text inside the fixed 400 by 48
			// area rather than running past its edge.
			textArea.setLineWrap(true);
			textArea.setAutoscrolls(true);
			textArea.setTabSize(4);

			final JScrollPane scrollPane = new JScrollPane(textArea, JScrollPane.VERTICAL_SCROLLBAR_NEVER, JScrollPane.HORIZONTAL_SCROLLBAR_NEVER);
			scrollPane.setBackground(Color.white);
			// Starts hidden; the focus listener shows the border and the selection only while the
			// text area has focus.
			final FocusBorder focusBorder = new FocusBorder(false);
			setLayout(new BorderLayout());
			add(scrollPane, BorderLayout.CENTER);
			setBorder(focusBorder);

			textArea.addFocusListener(new FocusListener()
				{
				public void focusGained(FocusEvent e)
					{
					focusBorder.setShowBorder(true);
					textArea.getCaret().setSelectionVisible(true);
					repaint();
					}

				public void focusLost(FocusEvent e)
					{
					focusBorder.setShowBorder(false);
					textArea.getCaret().setSelectionVisible(false);
					repaint();
					}
				});
			} // end constructor
		
		public void requestFocus()
			{
			textArea.requestFocus();
			}

		public void selectAll()
			{
			textArea.selectAll();
			}

		public void setText(String text)
			{
			textArea.setText(text);
			// Selecting the new text means the first key typed replaces it instead of adding to
			// it.
			textArea.selectAll();
			}
			
		public String getText()
			{
			return textArea.getText();
			}
			
		public JTextArea getTextArea()
			{
			return textArea;
			}
			
		//	"press" this button when the user hits Enter
		
		public void setDefaultButton(JButton defaultButton)
			{
			this.defaultButton = defaultButton;
			}
		} // end DialogTextArea


	//	*******************************   utility   ***************************

	public static void dumpComponent(Component component)
		{
		// Prints one class name per line, depth first, indenting 2 more spaces per level. For
		// example a dialog's root pane prints at 2 spaces and the root pane's children at 4.
		dumpComponent(component, 0);
		}


	public static void dumpComponent(Component component, int t)
		{
		for (int i = 0; i < t; i++)
			System.out.print(" ");
			
		System.out.println(component.getClass().getName());

		if (component instanceof Container)
			{
			Container container = (Container)component;
			
			for (int i = 0; i < container.getComponentCount(); i++)
				dumpComponent(container.getComponent(i), t + 2);
			}
		}


	public static void dumpBorder(Border border)
		{
		dumpBorder(border, 0);
		}


	/**
	 * The border must be non-null. Only a CompoundBorder is expanded, printing its outside and
	 * then its inside border 2 spaces deeper; any other border prints one line.
	 */
	public static void dumpBorder(Border border, int t)
		{
		for (int i = 0; i < t; i++)
			System.out.print(" ");
			
		System.out.println(border.getClass().getName());

		if (border instanceof CompoundBorder)
			{
			CompoundBorder compoundBorder = (CompoundBorder)border;

			dumpBorder(compoundBorder.getOutsideBorder(), t + 2);
			dumpBorder(compoundBorder.getInsideBorder(), t + 2);
			}
		}
	}
