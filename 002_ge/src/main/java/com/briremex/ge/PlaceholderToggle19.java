/*
 * Menu toggle built with two boolean flags after its caption; its action throws an Exception with
 * a fixed message.
 */
package com.briremex.ge;

class PlaceholderToggle19 extends AMenuFrameGE.AActionGEToggle
{
	PlaceholderToggle19 ( AMenuFrameGE frame, String c, boolean o, boolean e )
	{
		frame.super ( c, o, e );
	}
	
	public void
	action () throws Exception
	{
		throw new Exception ( "Not implemented yet." );
	}
}
