/*
 * Contract for a popup that shows itself at a point within a view.
 */
package com.briremex.ge;

public interface PopupSelector_Impl {

	void show(AView aInvoker,int x,int y);
	
}
