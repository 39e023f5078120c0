/*
 * Menu action that opens the path returned by AboutBox_Swing.getAboutBoxOrBlank through the app's
 * doOpenPath.
 */
package com.briremex.ge;

class OpenAboutBoxAction extends AMenuFrameGE.AActionGE
{
	OpenAboutBoxAction ( AMenuFrameGE frame, String c, boolean e )
	{
		frame.super ( c, e );
	}
	
	public void
	action () throws Exception
	{
		AppGE.getApp () . doOpenPath ( AboutBox_Swing.getAboutBoxOrBlank () );
	}
}
