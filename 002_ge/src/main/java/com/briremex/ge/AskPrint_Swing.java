/*
 * Shows a modal Print dialog that asks which of three kinds of printout to make, or whether to
 * cancel, and returns the choice as an int code. askPrint builds a new dialog and calls ask. ask
 * resets the result and then blocks in the modal show. A button listener stores its code and hides
 * the dialog, which lets show return, and ask then hands back the stored code.
 */
package com.briremex.ge;

import java.awt.BorderLayout;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JDialog;
import javax.swing.JPanel;
import javax.swing.JRootPane;

public class AskPrint_Swing
{
	public static int askPrint(Frame parent)
	{
		AskPrint_Swing dlg = new AskPrint_Swing(parent);
		return dlg.ask();
	}

	/**
	 * Codes returned by ask. CANCEL is also what comes back when the window is closed without
	 * pressing any button, because ask resets to it first.
	 */
	public static final int CANCEL = 0;
	public static final int META = 1;
	public static final int STRUCT = 2;
	public static final int DATA = 3;

	protected JDialog dialog;
	/**
	 * Written by the button listeners on the event thread while ask is blocked in show, and read
	 * by ask once show returns.
	 */
	private int result = CANCEL;

	protected AskPrint_Swing(Frame parent)
	{
		JPanel mainPanel = new JPanel();

		mainPanel.setLayout(new GridBagLayout());
		GridBagConstraints c = new GridBagConstraints();

		// Cancel sits alone in column 0 at row 2, and weightx 1 gives that column any extra width.
		// The three print buttons stack in column 1, rows 0 to 2, so Print Data lines up with
		// Cancel.
		c.gridx = 0;
		c.gridy = 2;
		c.weightx = 1.0f;
		c.weighty = 0.0f;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.fill = GridBagConstraints.NONE;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 20, 20, 20);
		NoFocus.Button cancelButton = new NoFocus.Button("Cancel");
		mainPanel.add(cancelButton, c);

		c.gridx = 1;
		c.gridy = 0;
		c.weightx = 0.0f;
		c.weighty = 0.0f;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(20, 0, 0, 20);
		NoFocus.Button metaButton = new NoFocus.Button("Print Meta-data");
		mainPanel.add(metaButton, c);

		c.gridx = 1;
		c.gridy = 1;
		c.weightx = 0.0f;
		c.weighty = 0.0f;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 0, 0, 20);
		NoFocus.Button structButton = new NoFocus.Button("Print Structure");
		mainPanel.add(structButton, c);

		c.gridx = 1;
		c.gridy = 2;
		c.weightx = 0.0f;
		c.weighty = 0.0f;
		c.gridwidth = 1;
		c.gridheight = 1;
		c.fill = GridBagConstraints.HORIZONTAL;
		c.anchor = GridBagConstraints.WEST;
		c.insets = new Insets(10, 0, 20, 20);
		NoFocus.Button dataButton = new NoFocus.Button("Print Data");
		mainPanel.add(dataButton, c);

		// Each listener stores its code before hiding, because hiding the modal dialog is what
		// makes show in ask return and read result.
		cancelButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				result = CANCEL;
				dialog.hide();
			}
		});
		metaButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				result = META;
				dialog.hide();
			}
		});
		structButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				result = STRUCT;
				dialog.hide();
			}
		});
		dataButton.addActionListener(new ActionListener()
		{
			public void actionPerformed(ActionEvent ae)
			{
				result = DATA;
				dialog.hide();
			}
		});

		// The true flag makes the dialog modal, so show blocks the caller. pack runs before
		// centerWindow so the window's final size is known when it is centred.
		dialog = new JDialog(parent, "Print", true);
		dialog.getContentPane().add(mainPanel, BorderLayout.CENTER);
		dialog.getContentPane().add(new NoBoxesCanvas(), BorderLayout.EAST);
		dialog.pack();
		AppGE_Swing.centerWindow(dialog);
		dialog.setResizable(false);

		// Print Data is the root pane's default button, so Enter chooses DATA. Each of the other
		// three buttons is handed the root pane and that default button through
		// clearDefaultWhenPressed.
		JRootPane rootPane = dialog.getRootPane();
		rootPane.setDefaultButton(dataButton);
		cancelButton.clearDefaultWhenPressed(rootPane, dataButton);
		metaButton.clearDefaultWhenPressed(rootPane, dataButton);
		structButton.clearDefaultWhenPressed(rootPane, dataButton);
	}

	/**
	 * Can be called more than once on the same dialog. The reset keeps a choice from an earlier
	 * showing from being returned when the window is simply closed.
	 */
	public int ask()
	{
		result = CANCEL;
		dialog.show();
		return result;
	}
}
