/*
 * Menu action that hands off to the doNew method of the app returned by AppGE.getApp.
 */
package com.briremex.ge;

class NewAction extends AMenuFrameGE.AActionGE
{
	NewAction ( AMenuFrameGE frame, String c, boolean e )
	{
		frame.super ( c, e );
	}
	
	public void
	action () throws Exception
	{
		AppGE . getApp () . doNew ();
	}
}
