/*
 * Menu action, built with an extra boolean flag, whose action always throws an Exception.
 */
package com.briremex.ge;

class PlaceholderAction60 extends AMenuFrameGE.AActionGE
{
	PlaceholderAction60 ( AMenuFrameGE frame, String c, boolean e, boolean u )
	{
		frame.super ( c, e, u );
	}
	
	public void
	action () throws Exception
	{
		throw new Exception ( "Not implemented yet." );
	}
}
