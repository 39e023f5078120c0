/*
 * Menu action that calls the static AClipboardFrame.showClipboard.
 */
package com.briremex.ge;

class ShowClipboardAction extends AMenuFrameGE.AActionGE
{
	ShowClipboardAction ( AMenuFrameGE frame, String c, boolean e )
	{
		frame.super ( c, e );
	}
	
	public void
	action () throws Exception
	{
		AClipboardFrame.showClipboard ();
	}
}
