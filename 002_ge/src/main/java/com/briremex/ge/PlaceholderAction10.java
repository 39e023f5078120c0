/*
 * Menu action that keeps the frame it was built for and calls that frame's doClose when chosen.
 */
package com.briremex.ge;

class PlaceholderAction10 extends AMenuFrameGE.AActionGE
{
	private final AMenuFrameGE frame;
	
	PlaceholderAction10 ( AMenuFrameGE frame, String c, boolean e )
	{
		frame.super ( c, e );
		this.frame = frame;
	}
	
	public void
	action () throws Exception
	{
		frame.doClose ();
	}
}
