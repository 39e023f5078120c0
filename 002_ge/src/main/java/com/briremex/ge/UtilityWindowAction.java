/*
 * Menu action that calls the static AUtilityWindow.showUtilityWindow.
 */
package com.briremex.ge;

class UtilityWindowAction extends AMenuFrameGE.AActionGE
{
	UtilityWindowAction ( AMenuFrameGE frame, String c, boolean e )
	{
		frame.super ( c, e );
	}
	
	public void
	action () throws Exception
	{
		AUtilityWindow.showUtilityWindow ();
	}
}
