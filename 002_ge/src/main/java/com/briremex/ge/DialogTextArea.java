/*
 * Wraps a line-wrapping JTextArea in a panel with no scroll bars and a focus border that shows
 * only while the text area has focus. The text area's processKeyEvent hook sends Enter to a
 * default button when one is set, does its own select-all, copy, cut and paste on menu-shortcut
 * key release, and moves focus on Tab instead of inserting it (except on JDK 1.3). Callers set the
 * default button and edit-key handling after construction; setText selects the new text.
 */
package com.briremex.ge;

import java.awt.BorderLayout;
import java.awt.Color;
import java.awt.Font;
import java.awt.Toolkit;
import java.awt.event.FocusEvent;
import java.awt.event.FocusListener;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollPane;
import javax.swing.JTextArea;
import javax.swing.ScrollPaneConstants;
import javax.swing.UIManager;
import javax.swing.border.Border;

public class DialogTextArea extends JPanel {

	/**
	 * Treated as an Enter key char alongside '\n' and key code 10 when routing to the default
	 * button.
	 */
	static final char ENTER_KEY_CHAR = 3;

	/**
	 * Edit keys are handled only when the modifiers equal exactly this mask, so adding Shift or
	 * another modifier lets the event fall through to normal processing.
	 */
	static final int MENU_SHORTCUT_MASK = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();

	protected JTextArea textArea;
	protected JButton defaultButton = null;
	protected boolean tabSelectsAll;
	protected boolean handleEditKeys = true;

	/**
	 * Set on an Enter KEY_PRESSED and cleared after the button fires, so a KEY_RELEASED can click
	 * only when no KEY_TYPED got there first; starting true lets a lone release click too.
	 */
	boolean pendingCode10 = true;

	public DialogTextArea() {
		this(true);
	}

	public DialogTextArea(boolean tabSelectsAll) {
		this.tabSelectsAll = tabSelectsAll;

		textArea = new JTextArea() {
			// work-around for JDK 1.3
			public boolean isManagingFocus() {
				return Platform.isJDK13() ? false : super.isManagingFocus();
			} // isManagingFocus()

			// override to hook keys
			public void processKeyEvent(KeyEvent e) {
				char keyChar = e.getKeyChar();
				int keyCode = e.getKeyCode();
				// While a default button is set, every Enter event is consumed, so the text area
				// never receives a newline.
				if ((defaultButton != null) && ((keyChar == ENTER_KEY_CHAR) || (keyChar == '\n') || (keyCode == 10))) {
					// hook for default button
					e.consume();
					// Example: press sets pendingCode10; typed clicks and clears it; the following
					// release sees false and does nothing, giving one click per keystroke.
					if (e.getID() == KeyEvent.KEY_PRESSED) {
						// pressed the key, get ready for typed
						pendingCode10 = true;
					} // if
					else if ((e.getID() == KeyEvent.KEY_TYPED) || (pendingCode10 && (e.getID() == KeyEvent.KEY_RELEASED))) {
						// typed the key, do default button
						if (defaultButton.isEnabled()) {
							// normal path, click the button
							defaultButton.doClick();
						} else {
							// A disabled default button gets a beep instead of a click.
							Platform.beep();
						}
						pendingCode10 = false;
					} // else
				} else if (handleEditKeys && (e.getModifiers() == MENU_SHORTCUT_MASK) && (e.getID() == KeyEvent.KEY_RELEASED)) {
					// do our own edit keys
					e.consume();
					// Other shortcut letters are still consumed here but do nothing.
					switch (keyChar) {
					case 'a':
					case 'A':
						textArea.selectAll();
						break;
					case 'c':
					case 'C':
						textArea.copy();
						break;
					case 'x':
					case 'X':
						textArea.cut();
						break;
					case 'v':
					case 'V':
						textArea.paste();
						break;
					} // switch
				} else {
					// pass along to superclass, or move focus on TAB
					boolean gotTab = (keyChar == '\t') || (keyCode == 9);
					// On later JDKs a Tab never reaches the superclass, so no tab character is
					// inserted; only its KEY_TYPED event moves focus, Shift choosing the previous
					// component.
					if (Platform.isJDK13() || !gotTab) {
						super.processKeyEvent(e);
					} else if (e.getID() == KeyEvent.KEY_TYPED) {
						boolean shiftDown = (e.getModifiers() & InputEvent.SHIFT_MASK) != 0;
						if (shiftDown) {
							Java14.focusPreviousComponent();
						} else {
							Java14.focusNextComponent();
						}
					}

					// Runs for each Tab event, pressed, typed and released, and also on JDK 1.3.
					if (gotTab && tabSelectsAll) {
						textArea.selectAll();
					}
				}
			} // processKeyEvent
		};

		Java14.setFocusTraversalKeysEnabled(textArea, true);

		textArea.setFont(new Font("Dialog", Font.PLAIN, 12));
		textArea.setLineWrap(true);
		textArea.setAutoscrolls(true);
		textArea.setTabSize(4);
		textArea.setBorder(null);

		// With both scroll bars off and line wrapping on, text wraps to the width instead of
		// scrolling sideways.
		JScrollPane scrollPane = new JScrollPane(textArea, ScrollPaneConstants.VERTICAL_SCROLLBAR_NEVER, ScrollPaneConstants.HORIZONTAL_SCROLLBAR_NEVER);
		scrollPane.setBackground(Color.white);
		scrollPane.setBorder(null);

		// borrow the text field border
		Border editTextBorder = Platform.isJDK13() ? null : (Border) UIManager.get("TextField.border");
		// The look-and-feel's text field border is used when present; otherwise the scroll pane
		// keeps no border.
		if (editTextBorder != null) {
			scrollPane.setBorder(editTextBorder);
		}

		JPanel panel = new JPanel();
		panel.setBackground(Color.white);
		panel.setLayout(new BorderLayout());
		panel.add(scrollPane, BorderLayout.CENTER);

		// Starts hidden; the focus listener below turns it on and off.
		FocusBorder focusBorder = new FocusBorder(false);

		setLayout(new BorderLayout());
		add(panel, BorderLayout.CENTER);

		setBackground(null);
		setBorder(focusBorder);

		// hook focus listener
		textArea.addFocusListener(new FocusListener() {
			@Override
			public void focusGained(FocusEvent e) {
				focusBorder.setShowBorder(true);
				// The selection is drawn only while focused, so a selected-all field looks plain
				// when another control has focus.
				textArea.getCaret().setSelectionVisible(true);
				DialogTextArea.this.repaint();
			} // focusGained( )

			@Override
			public void focusLost(FocusEvent e) {
				focusBorder.setShowBorder(false);
				textArea.getCaret().setSelectionVisible(false);
				DialogTextArea.this.repaint();
			} // focusLost( )
		}); // focus listener
	} // DialogTextArea( )

	public void setHandleEditKeys(boolean handleEditKeys) {
		this.handleEditKeys = handleEditKeys;
	} // setHandleEditKeys( )

	@Override
	public void requestFocus() {
		// Focus goes to the inner text area so its key hook applies.
		textArea.requestFocus();
	} // requestFocus()

	public void selectAll() {
		textArea.selectAll();
	} // selectAll( )

	public void selectEnd() {
		// Puts the caret after the last character with an empty selection, e.g. length 5 gives
		// select(5, 5).
		int len = textArea.getText().length();
		textArea.select(len, len);
	} // selectEnd( )

	public void setText(String text) {
		textArea.setText(text);
		// Selecting all the new text lets the first keystroke replace it.
		textArea.selectAll();
	} // setText( )

	public String getText() {
		return textArea.getText();
	} // getText()

	public JTextArea getTextArea() {
		return textArea;
	} // getTextArea()

	// set default button ( gets invoked on enter )
	public void setDefaultButton(JButton defaultButton) {
		this.defaultButton = defaultButton;
	} // setDefaultButton( )

} // class DialogTextArea
