/*
 * Menu action that runs the app's doOpen, passing the current show-hidden-files option read from
 * AppGE.
 */
package com.briremex.ge;

class OpenAction extends AMenuFrameGE.AActionGE
{
	OpenAction ( AMenuFrameGE frame, String c, boolean e )
	{
		frame.super ( c, e );
	}
	
	public void
	action () throws Exception
	{
		AppGE.getApp () . doOpen ( AppGE.getOpenShowHiddenFiles () );
	}
}
