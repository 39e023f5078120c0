/*
 * Callback that receives the item index chosen in a popup selector.
 */
package com.briremex.ge;

interface PopupListener {

	void popupChoice(APopupSelector aPopupSelector, int choice);
}
