/*
 * Menu action that hands off to the app singleton's doSetPreferences.
 */
package com.briremex.ge;

class PreferencesAction extends AMenuFrameGE.AActionGE
{
	PreferencesAction ( AMenuFrameGE frame, String c, boolean e )
	{
		frame.super ( c, e );
	}
	
	public void
	action () throws Exception
	{
		AppGE.getApp ().doSetPreferences ();
	}
}
