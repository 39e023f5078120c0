/*
 * Popup menu model that keeps item names and selected flags in two parallel vectors indexed alike,
 * while a back-end peer made at construction does the showing. Each add appends to both vectors so
 * the indexes stay aligned, and a null name marks a separator.
 */
package com.briremex.ge;

import java.util.Vector;

public class APopupSelector extends AView
{
	private AFont font;
	private PopupListener popupListener = null;
	private Vector itemName, itemSelected;
	private PopupSelector_Impl impPs;

	public APopupSelector(AFont nFont)
	{
		itemName = new Vector();
		itemSelected = new Vector();
		font = nFont;

		impPs = AGraphics.makePopupSelector(this);
		setGraphicsObject(impPs);
	}
	
	public void show(AView aview, int x, int y)
	{ impPs.show(aview, x, y); }
	
	public AFont getFont()
	{ return font; }
	
	public void addMenuItem(String name)
	{
		itemName.add(name);
		itemSelected.add(Boolean.FALSE);
	}
	public void addMenuItem(String name, boolean selected)
	{
		itemName.add(name);
		itemSelected.add(selected ? Boolean.TRUE : Boolean.FALSE);
	}
	public void addSeparator()
	{
		// A null name marks a separator
		itemName.add(null);
		itemSelected.add(Boolean.FALSE);
	}

	/**
	 * Only one listener is kept; setting another replaces it.
	 */
	public void setPopupListener(PopupListener nPopupListener)
	{ popupListener = nPopupListener; }
	
	public PopupListener getPopupListener()
	{ return popupListener; }

	public int getItemCount()
	{ return itemName.size(); }
	/**
	 * Returns null for a separator; an index out of range throws ArrayIndexOutOfBoundsException.
	 */
	public String getItemName(int index)
	{ return (String)itemName.elementAt(index); }
	public boolean getItemSelected(int index)
	{ return ((Boolean)itemSelected.elementAt(index)).booleanValue(); }
}
