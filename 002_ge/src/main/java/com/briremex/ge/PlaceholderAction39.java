/*
 * Menu action whose action method throws an Exception with a fixed message each time.
 */
package com.briremex.ge;

class PlaceholderAction39 extends AMenuFrameGE.AActionGE
{
	PlaceholderAction39 ( AMenuFrameGE frame, String c, boolean e )
	{
		frame.super ( c, e );
	}
	
	public void
	action () throws Exception
	{
		throw new Exception ( "Not implemented yet." );
	}
}
