package com.briremex.ge;

import java.awt.BorderLayout;
import java.awt.Font;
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
import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JRadioButton;
import javax.swing.JRootPane;
import javax.swing.JTextArea;
import javax.swing.JTextField;
import javax.swing.UIManager;

// asks if we want to save the structure as default for certain types of files
public class AskSaveDefaultStruct_Swing extends AskSaveDefaultStruct
{
	// internal results needed by other methods
	protected JDialog dialog;
	/**
	 * Only one of these four may be on at a time; no ButtonGroup is used, so the listeners below
	 * clear the other three by hand.
	 */
	JRadioButton creatorRB;
	JRadioButton typeRB;
	JRadioButton extRB;
	JRadioButton unknownRB;
	JTextField extTF;
	/**
	 * Stays false if the dialog is closed from its window frame, since only the OK listener sets
	 * it true.
	 */
	public boolean result = false; // did we press OK?
	
	// static functions
	public static boolean ask(Frame frame, Options options)
	{
		// A new dialog is built on every call, so the window listener added in ask() is attached
		// only once per dialog.
		AskSaveDefaultStruct_Swing askSaveDefaultStruct = new AskSaveDefaultStruct_Swing(frame);
		
		return askSaveDefaultStruct.ask(options);
	}
	
	// constructor
	protected AskSaveDefaultStruct_Swing(Frame frame)
	{
		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();
				
		// add the warning sign
		gbc.gridx = 0; gbc.gridy = 0;
		gbc.weightx = 0; gbc.weighty = 0;
		// The icon spans five rows so the text and the radio rows sit to its right in column 1.
		gbc.gridheight = 5; gbc.fill = GridBagConstraints.NONE; gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = new Insets( 20, 20, 0, 30 );

		JLabel icon = new JLabel( UIManager.getIcon("OptionPane.warningIcon") );

		panel.add(icon, gbc);
		
		// add the big text
		gbc.gridx = 1; gbc.gridy = 0;
		gbc.weightx = 1; gbc.weighty = 1;
		gbc.gridwidth = 2; gbc.gridheight = 1; gbc.fill = GridBagConstraints.BOTH; gbc.anchor = GridBagConstraints.NORTHWEST;
		gbc.insets = new Insets( 20, 0, 0, 20 );
		JTextArea label = new JTextArea("Save structure as default for");
		// A null background lets the text area show the panel behind it, so it reads as a label.
		label.setBackground(null);
		label.setFont(new Font("Dialog", Font.PLAIN, 13));
		label.setEditable(false);
		panel.add(label, gbc);
		
		gbc.gridy = gbc.gridy+1; 
		gbc.weightx = 1; gbc.weighty = 0;
		gbc.gridwidth = 2; gbc.gridheight = 1; gbc.fill = GridBagConstraints.NONE; gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets( 10, 20, 10, 20 );
		unknownRB = new NoFocus.RadioButton("new windows and unrecognized files");
		panel.add(unknownRB, gbc);
		
		gbc.gridy = gbc.gridy+1; 
		gbc.weightx = 1; gbc.weighty = 0;
		gbc.gridwidth = 2; gbc.gridheight = 1; gbc.fill = GridBagConstraints.NONE; gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets( 0, 20, 10, 20 );
		extRB = new NoFocus.RadioButton("files with extension  .");
		// The run of spaces only gives the field its width when packed; ask() replaces the text
		// once the window opens.
		extTF = new JTextField("              ");
		Box box = new Box(BoxLayout.X_AXIS);
		box.add(extRB);
		box.add(extTF);
		box.add(Box.createHorizontalGlue());
		panel.add(box, gbc);
		
		gbc.gridy = gbc.gridy+1; 
		gbc.weightx = 1; gbc.weighty = 0;
		gbc.gridwidth = 2; gbc.gridheight = 1; gbc.fill = GridBagConstraints.NONE; gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets( 0, 20, 10, 20 );
		typeRB = new NoFocus.RadioButton("files of type ????.");
		panel.add(typeRB, gbc);

		gbc.gridx = 1; gbc.gridy = gbc.gridy+1;
		gbc.weightx = 1; gbc.weighty = 0;
		gbc.gridwidth = 2; gbc.gridheight = 1; gbc.fill = GridBagConstraints.NONE; gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets( 0, 20, 10, 20 );
		creatorRB = new NoFocus.RadioButton("files of type ???? and creator ????.");
		panel.add(creatorRB, gbc);
		
		// Clicking a selected button leaves it on, and clicking another clears the rest, so
		// exactly one stays on once any is chosen.
		creatorRB.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				typeRB.setSelected(false);
				extRB.setSelected(false);
				unknownRB.setSelected(false);
			}
		});
		typeRB.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				creatorRB.setSelected(false);
				extRB.setSelected(false);
				unknownRB.setSelected(false);
			}
		});
		extRB.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				creatorRB.setSelected(false);
				typeRB.setSelected(false);
				unknownRB.setSelected(false);
			}
		});
		unknownRB.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e)
			{
				creatorRB.setSelected(false);
				typeRB.setSelected(false);
				extRB.setSelected(false);
			}
		});
		
		// add the cancel and OK buttons
		gbc.gridx = 1; gbc.gridy = gbc.gridy+1;
		gbc.weightx = 1; gbc.weighty = 0;
		// The buttons share the row after the radios: Cancel in column 1 pushed east, OK in column
		// 2.
		gbc.gridwidth = 1; gbc.gridheight = 1; gbc.fill = GridBagConstraints.NONE; gbc.anchor = GridBagConstraints.EAST;
		gbc.insets = new Insets( 10, 0, 20, 10 );
		NoFocus.Button cancelButton = new NoFocus.Button("Cancel");
		panel.add(cancelButton, gbc);
		
		gbc.gridx = 2;
		gbc.weightx = 0; 
		gbc.fill = GridBagConstraints.NONE;
		gbc.insets = new Insets( 10, 0, 20, 20 );
		NoFocus.Button okButton = new NoFocus.Button("OK");
		panel.add(okButton, gbc);
		
		// handle the cancel button, but just hide the window.
		cancelButton.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) 
			{
				result = false;
				// hide() ends the modal show() in ask(), which then reads result.
				dialog.hide();
			}
		});
		
		// handle the OK button
		okButton.addActionListener( new ActionListener() {
			public void actionPerformed(ActionEvent e) 
			{
				result = true;
				dialog.hide();
			}
		});
		
		dialog = new JDialog(frame, "", true);
		dialog.getContentPane().add(panel, BorderLayout.CENTER);
		dialog.getContentPane().add(new NoBoxesCanvas(), BorderLayout.EAST);
		dialog.pack();
		AppGE_Swing.centerWindow(dialog);
		dialog.setResizable(false);
		
		// make OK the default button
		JRootPane rootPane =  dialog.getRootPane();
		
		rootPane.setDefaultButton(okButton);
		// Keeps Enter from firing OK while Cancel is being pressed.
		cancelButton.clearDefaultWhenPressed(rootPane, okButton);
	}
	
	// internal method to ask and return result
	// returns if we pressed OK, puts choice on the options
	public boolean ask(Options options)
	{
		// select which box to check based on what was selected in options
		// (1 = type and creator, 2 = type, 3 = extension, 4 = unknown)
		switch( options.type )
		{
			// Any other value leaves every button unselected; if OK is then pressed, the choice is
			// saved as 4.
			case 1: 		creatorRB.setSelected(true); break;
			case 2:	 		typeRB.setSelected(true); break;
			case 3: 		extRB.setSelected(true); break;
			case 4: 		unknownRB.setSelected(true); break;
		}
		
		// setup the radio buttons based on whats available
		String fileTypeStr = (options.fileType == 0) ? "????" : AppGE.toEscapedOSType( options.fileType );
		String creatorStr = (options.creator == 0) ? "????" : AppGE.toEscapedOSType( options.creator );

		// Type and creator needs both codes known; type alone needs only the file type.
		creatorRB.setEnabled( !fileTypeStr.equals("????") && !creatorStr.equals("????") );
		creatorRB.setText( "files of type '" + fileTypeStr + "' and creator '" +  creatorStr + "'." );
		typeRB.setEnabled( !fileTypeStr.equals("????") );
		typeRB.setText( "files of type '" + fileTypeStr + "'." );

		// the new texts may have resized the buttons, lets reset it.
		dialog.pack();
		
		// when opening, fill in the extension text field
		// cant do this until we are shown, so attach a window listener which does it
		dialog.addWindowListener( new WindowAdapter() {
			public void windowOpened(WindowEvent e)
			{
				// A null extension shows as an empty field; if OK is pressed the options then get
				// "" back, not null.
				String extStr = (options.ext == null) ? "" : options.ext;
				extTF.setText(extStr);
			}
		});

		// now display it (this will not return until we hide it when pressed)
		dialog.show();
			
		// and finally, fill in the options the user selected
		if( result )
		{
			// Checked from most to least specific; with nothing selected the fallback is 4.
			if( creatorRB.isSelected() )
				options.type = 1;
			else if( typeRB.isSelected() )
				options.type = 2;
			else if( extRB.isSelected() )
				options.type = 3;
			else
				options.type = 4;
				
			// The field text is saved for every choice, not only for the extension one.
			options.ext = extTF.getText();
		}
		
		return result;
	}
}
