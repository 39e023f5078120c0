/*
 * Shows an APopupSelector's items as a Swing popup of check-box items and passes the user's pick
 * back to the selector's listener. The menu is built on the first show call and then reused. As a
 * result, later changes to the selector's names or selection do not appear. Each item carries its
 * selector index as its action command, and actionPerformed parses that index and forwards it.
 */
package com.briremex.ge;

import java.awt.Component;
import java.awt.Font;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JCheckBoxMenuItem;
import javax.swing.JPopupMenu;

public class PopupSelector_Swing extends JPopupMenu implements ActionListener,PopupSelector_Impl {

	private APopupSelector aPopupSelector;	
	/**
	 * Set once buildMenu has run; nothing resets it, so the menu is built at most once per
	 * instance.
	 */
	private boolean builtMenu;

	public PopupSelector_Swing(APopupSelector aPopupSelector_) {
		super();
		builtMenu = false;
		aPopupSelector = aPopupSelector_;
	}
	
	private void buildMenu() {
		int k,itemCount,index;
		String itemName;
		JCheckBoxMenuItem checkMenuItem;
		boolean itemSelected;
		
		AFont afont = aPopupSelector.getFont();
		// One Font is built from the selector's AFont and shared by every item.
		Font font = new Font(afont.name,afont.style,afont.size);

		itemCount = aPopupSelector.getItemCount();
		for (k=0; k<itemCount; ++k) {
			itemName = aPopupSelector.getItemName(k);
			itemSelected = aPopupSelector.getItemSelected(k);
			// A null name becomes a separator: for items "Cut", null, "Paste", Paste gets command
			// "2".
			if (itemName==null) {
				addSeparator();
			} else {
				checkMenuItem = new JCheckBoxMenuItem(itemName);
				checkMenuItem.setFont(font);
				checkMenuItem.setSelected(itemSelected);
				checkMenuItem.addActionListener(this);
				// The action command is the selector's item index k, so an earlier separator
				// does not shift the choice passed on.
				index = k;
				checkMenuItem.setActionCommand(Integer.toString(index));
				add(checkMenuItem);
			}
		}
		builtMenu = true;	
	}

	public void show(AView aInvoker,int x,int y) {
		if (!builtMenu)
			buildMenu();	

		// The view's graphics object must be a Component, or this cast throws ClassCastException.
		show((Component)aInvoker.getGraphicsObject(),x,y); // show popup menu
	}

	public void actionPerformed(ActionEvent e) {
		int choice;

		// Every item's command was set from an index in buildMenu, so the parse succeeds for items
		// this menu created.
		choice = Integer.parseInt(e.getActionCommand());
		// With no listener the choice is dropped.
		if (aPopupSelector.getPopupListener()!=null)
			aPopupSelector.getPopupListener().popupChoice(aPopupSelector,choice);
	}
	
}
