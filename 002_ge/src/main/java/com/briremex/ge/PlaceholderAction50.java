/*
 * Menu action, built with an extra boolean flag, whose action always throws an Exception.
 */
package com.briremex.ge;

class PlaceholderAction50 extends AMenuFrameGE.AActionGE
{
	PlaceholderAction50 ( AMenuFrameGE frame, String c, boolean e, boolean u )
	{
		frame.super ( c, e, u );
	}
	
	public void
	action () throws Exception
	{
		throw new Exception ( "Not implemented yet." );
	}
}
