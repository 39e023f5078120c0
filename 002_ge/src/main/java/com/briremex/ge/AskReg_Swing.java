/*
 * Shows a modal Register dialog with name, organization and code fields filled from a RegOptions,
 * and returns QUIT, OK or TRIAL. askReg builds the dialog and calls ask. ask loads the fields,
 * decides whether name and organization can be edited, and blocks in show until a button listener
 * stores its code and hides the dialog. The three texts are copied back into RegOptions only on
 * OK. OK stays disabled until both name and code are non-empty, and Free Trial exists only if
 * AppGE.isUpgrade() is true when the dialog is built.
 */
package com.briremex.ge;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

public class AskReg_Swing
{
	/**
	 * Entry widgets whose inner text areas ask fills before showing and reads back after an OK.
	 */
	protected DialogTextArea nameDTA, orgDTA, codeDTA;

	public static int askReg(Frame parent, RegOptions regOptions)
	{
		AskReg_Swing dlg = new AskReg_Swing(parent);
		return dlg.ask(regOptions);
	}

	public static final int QUIT = 0;
	public static final int OK = 1;
	public static final int TRIAL = 2;

	protected JDialog dialog;
	/**
	 * Stays QUIT when the window is closed without a button, because ask resets it before each
	 * showing.
	 */
	protected int result = QUIT;

	/**
	 * ask clears this and the first window activation sets it. That way focus and selection are
	 * applied once per showing, not every time the dialog is reactivated.
	 */
	boolean shown;

	protected AskReg_Swing(Frame parent)
	{
		JPanel p = new JPanel();

		p.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		// Labels go in column 0, rows 0 to 2. The fields span columns 1 and 2 in the same rows.
		// Buttons sit in row 4.
		c.gridx = 0;
		c.gridy = 0;
		c.weightx = 0.0f;
		c.weighty = 0.0f;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(20, 20, 20, 10);
		p.add(new JLabel("Name"), c);

		c.gridx = 0;
		c.gridy = 1;
		c.insets = new Insets(0, 20, 20, 10);
		p.add(new JLabel("Organization"), c);

		c.gridx = 0;
		c.gridy = 2;
		c.insets = new Insets(0, 20, 20, 10);
		p.add(new JLabel("Registration Code"), c);

		// The notice spans all three columns. The field constraints below set gridwidth back to 2.
		c.gridx = 0;
		c.gridy = 3;
		c.gridwidth = 3;
		c.insets = new Insets(0, 20, 20, 10);
		p.add(
			new JLabel("Please fill out and send in your registration form."),
			c);

		c.gridx = 1;
		c.gridy = 0;
		c.weightx = 0.0f;
		c.weighty = 0.0f;
		c.gridwidth = 2;
		c.gridheight = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(20, 0, 20, 20);
		nameDTA = new DialogTextArea();
		nameDTA.setHandleEditKeys(false);
		p.add(nameDTA, c);

		c.gridx = 1;
		c.gridy = 1;
		c.insets = new Insets(0, 0, 20, 20);
		orgDTA = new DialogTextArea();
		orgDTA.setHandleEditKeys(false);
		p.add(orgDTA, c);

		c.gridx = 1;
		c.gridy = 2;
		c.insets = new Insets(0, 0, 20, 20);
		codeDTA = new DialogTextArea();
		codeDTA.setHandleEditKeys(false);
		p.add(codeDTA, c);

		// weightx 1 lets column 1 take the spare width, and the EAST anchor pushes Quit right,
		// next to OK in column 2.
		c.gridx = 1;
		c.gridy = 4;
		c.weightx = 1.0f;
		c.weighty = 0.0f;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.EAST;
		c.insets = new Insets(10, 10, 20, 20);
		NoFocus.Button quitButton = new NoFocus.Button("Quit");
		p.add(quitButton, c);

		c.gridx = 2;
		c.gridy = 4;
		c.weightx = 0.0f;
		c.insets = new Insets(10, 0, 20, 20);
		NoFocus.Button okButton = new NoFocus.Button("OK");
		// Starts disabled. The document listener below is the only code here that enables it.
		okButton.setEnabled(false);
		p.add(okButton, c);

		NoFocus.Button trialButton = null;
		// isUpgrade is read once, here, so the Free Trial button either exists for the life of
		// this dialog or never does.
		if (AppGE.isUpgrade())
		{
			c.gridx = 0;
			c.gridy = 4;
			c.anchor = GridBagConstraints.WEST;
			c.insets = new Insets(10, 20, 20, 20);
			trialButton = new NoFocus.Button("Free Trial");
			trialButton.setEnabled(true);
			p.add(trialButton, c);
		}

		quitButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				result = QUIT;
				dialog.hide();
			}
		});
		okButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				result = OK;
				dialog.hide();
			}
		});

		dialog = new JDialog(parent, "Register", true);
		dialog.getContentPane().add(p, BorderLayout.CENTER);
		dialog.getContentPane().add(new NoBoxesCanvas(), BorderLayout.EAST);
		dialog.pack();
		AppGE_Swing.centerWindow(dialog);
		dialog.setResizable(false);

		// OK is the root pane's default button, and each entry field is also given OK as its
		// default button.
		JRootPane root_pane = dialog.getRootPane();
		root_pane.setDefaultButton(okButton);
		quitButton.clearDefaultWhenPressed(root_pane, okButton);
		nameDTA.setDefaultButton(okButton);
		orgDTA.setDefaultButton(okButton);
		codeDTA.setDefaultButton(okButton);

		// The listener is attached only inside this check because trialButton is null when no Free
		// Trial button was made.
		if (trialButton != null)
		{
			trialButton.addActionListener(new ActionListener()
			{
				public void actionPerformed(ActionEvent ae)
				{
					result = TRIAL;
					dialog.hide();
				}
			});
			trialButton.clearDefaultWhenPressed(root_pane, okButton);
		}

		// OK is only enabled once both name and code have been entered
		DocumentListener dl = new DocumentListener()
		{
			// Only name and code are tested, and organization is not listened to. For example,
			// name "A" with code "" gives false. Typing one character into code fires
			// insertUpdate, which enables OK. Because setText in ask also fires these events,
			// prefilled values set the button state before the dialog appears.
			private void updateButton()
			{
				okButton.setEnabled(
					nameDTA.getTextArea().getText().length() > 0
						&& codeDTA.getTextArea().getText().length() > 0);
			}

			// Left empty because attribute changes do not alter text length, which is all
			// updateButton checks.
			public void changedUpdate(DocumentEvent de)
			{
			}

			public void insertUpdate(DocumentEvent de)
			{
				updateButton();
			}

			public void removeUpdate(DocumentEvent de)
			{
				updateButton();
			}
		};
		nameDTA.getTextArea().getDocument().addDocumentListener(dl);
		codeDTA.getTextArea().getDocument().addDocumentListener(dl);

		dialog.addWindowListener(new WindowAdapter()
		{
			public void windowActivated(WindowEvent we)
			{
				// When the name can be edited, focus starts on name. When it is locked by an
				// existing registration, focus goes to the code field instead.
				if (!shown)
				{
					if (nameDTA.getTextArea().isEditable())
					{
						nameDTA.selectAll();
						nameDTA.requestFocus();
					}
					else
					{
						codeDTA.selectAll();
						codeDTA.requestFocus();
					}
					shown = true;
				}
			}
		});
	}

	/**
	 * regOptions.name must not be null, since its length decides editability.
	 */
	public int ask(RegOptions regOptions)
	{
		result = QUIT;
		shown = false;
		nameDTA.getTextArea().setText(regOptions.name);
		orgDTA.getTextArea().setText(regOptions.org);
		codeDTA.getTextArea().setText(regOptions.code);
		// A stored name locks name and organization. For example, name "" makes both editable,
		// while name "X" makes both read-only and disabled, leaving only the code to change.
		boolean editable = regOptions.name.length() == 0;
		nameDTA.getTextArea().setEditable(editable);
		orgDTA.getTextArea().setEditable(editable);
		nameDTA.getTextArea().setEnabled(editable);
		orgDTA.getTextArea().setEnabled(editable);
		dialog.show();
		// QUIT and TRIAL leave regOptions untouched, so edits made in the dialog are discarded.
		if (result == OK)
		{
			regOptions.name = nameDTA.getTextArea().getText();
			regOptions.org = orgDTA.getTextArea().getText();
			regOptions.code = codeDTA.getTextArea().getText();
		}
		return result;
	}
}
