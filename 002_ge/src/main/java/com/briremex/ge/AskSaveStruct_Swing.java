/*
 * Shows a modal dialog with a warning icon, the question text `s` and four buttons, and reports
 * which button closed it as one of the `AskSaveStruct` constants. The static `ask` builds a fresh
 * dialog and calls the instance `ask`, which resets `result` and then blocks in `show()`. Each
 * button listener stores its constant in `result` and hides the dialog, which lets `show()`
 * return. If the window is closed without a button, `result` stays `CANCEL`.
 */
package com.briremex.ge;

import java.awt.BorderLayout;
import java.awt.Font;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRootPane;
import javax.swing.JTextArea;
import javax.swing.UIManager;

// asks whether to save structs of the current window or not
public class AskSaveStruct_Swing extends AskSaveStruct
{
	// internal results needed by other methods
	protected JDialog dialog;
	/**
	 * Written by the button listeners while `show()` blocks, and read by `ask` once the dialog is
	 * hidden.
	 */
	private int result = CANCEL;
	
	// static functions
	public static int ask(Frame frame, String s)
	{
		AskSaveStruct_Swing askSaveStruct = new AskSaveStruct_Swing(frame, s);
		
		return askSaveStruct.ask();
	}
	
	// constructor
	protected AskSaveStruct_Swing(Frame frame, String s)
	{
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
		
		// The icon and the question share an inner grid so the text can stretch beside the icon.
		// That whole inner panel then spans the three button columns of the outer grid.
		JPanel topPanel = new JPanel();
		topPanel.setLayout(new GridBagLayout());
		
		// add the warning sign
		gbc.gridx = 0; gbc.gridy = 0;
		gbc.weightx = 0; gbc.weighty = 0;
		gbc.fill = GridBagConstraints.NONE; gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = new Insets( 0, 0, 0, 30 );
		
		JLabel icon = new JLabel( UIManager.getIcon("OptionPane.warningIcon") );

		topPanel.add(icon, gbc);
		
		// add the text of the question
		gbc.gridx = 1; gbc.gridy = 0;
		gbc.weightx = 1; gbc.weighty = 1;
		gbc.fill = GridBagConstraints.BOTH; gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = new Insets( 0, 0, 0, 0 );
		JTextArea label = new JTextArea(s);
		label.setBackground(null);
		label.setFont(new Font("Dialog", Font.PLAIN, 13));
		label.setEditable(false);
		topPanel.add(label, gbc);
		
		// put it on top
		gbc.gridx = 0; gbc.gridy = 0;
		// The `gbc` object is reused for the outer panel. Its coordinates restart at 0,0 because
		// this is a different container.
		gbc.weightx = 1; gbc.weighty = 1;
		gbc.gridwidth = 3; gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.BOTH; gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets( 20, 20, 10, 20 );
		panel.add(topPanel, gbc);
		
		// add the buttons
		gbc.gridx = 2; gbc.gridy = 1;
		gbc.weightx = 0; gbc.weighty = 0;
		gbc.gridwidth = 1; gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL; gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets( 0, 10, 10, 20 );
		NoFocus.Button saveAsButton = new NoFocus.Button("Save As...");
		panel.add(saveAsButton, gbc);
		
		// Sits under Save As in column 2. Both buttons fill horizontally, so they end up the same
		// width.
		gbc.gridx = 2; gbc.gridy = 2;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.insets = new Insets( 0, 10, 20, 20 );
		NoFocus.Button saveAsDefaultButton = new NoFocus.Button("Save as Default...");
		panel.add(saveAsDefaultButton, gbc);
		
		gbc.gridx = 1; gbc.gridy = 2;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets( 0, 30, 20, 0 );
		NoFocus.Button cancelButton = new NoFocus.Button("Cancel");
		panel.add(cancelButton, gbc);
		
		gbc.gridx = 0; gbc.gridy = 2;
		// Giving this column all the spare width pushes Cancel and the two save buttons toward the
		// right edge.
		gbc.weightx = 1;
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets( 0, 20, 20, 0 );
		NoFocus.Button dontSaveButton = new NoFocus.Button("Don\u2019t Save");
		panel.add(dontSaveButton, gbc);
		
		// handle the cancel button, but just hide the window.
		cancelButton.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) 
			{
				result = CANCEL;
				// The dialog is hidden rather than disposed; hiding is what makes the blocked
				// `show()` in `ask` return.
				dialog.hide();
			}
		});
		
		// handle the save as button
		saveAsButton.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) 
			{
				result = SAVE_AS;
				dialog.hide();
			}
		});
		
		saveAsDefaultButton.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) 
			{
				result = SAVE_AS_DEFAULT;
				dialog.hide();
			}
		});
		
		dontSaveButton.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) 
			{
				result = DONT_SAVE;
				dialog.hide();
			}
		});
		
		dialog = new JDialog(frame, "", true);
		dialog.getContentPane().add(panel, BorderLayout.CENTER);
		dialog.getContentPane().add(new NoBoxesCanvas(), BorderLayout.EAST);
		dialog.pack();
		AppGE_Swing.centerWindow(dialog);
		dialog.setResizable(false);
		
		// make "Save As..." the default button
		JRootPane rootPane =  dialog.getRootPane();
		
		// Pressing Enter triggers Save As.
		rootPane.setDefaultButton(saveAsButton);
		cancelButton.clearDefaultWhenPressed(rootPane, saveAsButton);
		saveAsDefaultButton.clearDefaultWhenPressed(rootPane, saveAsButton);
		dontSaveButton.clearDefaultWhenPressed(rootPane, saveAsButton);
	}
	
	// internal method to ask and return result
	public int ask()
	{
		// This reset makes a window closed without any button report `CANCEL`, even when an
		// earlier showing left another value.
		result = CANCEL;
			
		// The dialog is modal, so this call does not return until a listener hides it.
		dialog.show();
		
		return result;
	}
}
