/*
 * Menu toggle whose action method throws an Exception with a fixed message each time.
 */
package com.briremex.ge;

class PlaceholderToggle20 extends AMenuFrameGE.AActionGEToggle
{
	PlaceholderToggle20 ( AMenuFrameGE frame, String c, boolean e )
	{
		frame.super ( c, e );
	}
	
	public void
	action () throws Exception
	{
		throw new Exception ( "Not implemented yet." );
	}
}
