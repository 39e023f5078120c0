/*
 * Menu item tied to one frame: its name is that frame's current title, choosing it brings the
 * frame's implementation to the front, and it shows as selected only while that frame is the front
 * frame.
 */
package com.briremex.ge;

class FrontFrameAction extends AMenuFrameGE.AActionGE
{
	private final AMenuFrameGE frame;
	
	FrontFrameAction ( AMenuFrameGE frame, String c, boolean e )
	{
		frame.super ( c, e );
		this.frame = frame;
	}
	
	public String
	getName ()
	{
		return frame . getTitle ();
	}
	
	public void
	action () throws Exception
	{
		MenuFrameGE_Impl mfi = frame . getMenuFrameImpl ();
		mfi . toFront ();
	}
	
	public void
	update ()
	{
		setSelected ( AMenuFrameGE.getFrontFrame () == frame );
	}
}
