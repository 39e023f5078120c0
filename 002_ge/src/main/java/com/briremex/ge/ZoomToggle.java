/*
 * Toggle that zooms or unzooms its own frame through the frame's implementation; update enables it
 * only while that implementation exists and is not hidden.
 */
package com.briremex.ge;

class ZoomToggle extends AMenuFrameGE.AActionGEToggle
{
	private final AMenuFrameGE frame;
	
	ZoomToggle ( AMenuFrameGE frame, String c, boolean e )
	{
		frame.super ( c, e );
		this.frame = frame;
	}
	
	public void
	action () throws Exception
	{
		MenuFrameGE_Impl mfi = frame . getMenuFrameImpl ();
		mfi . toggleZoomed ();
	}
	
	public void
	update ()
	{
		MenuFrameGE_Impl mfi = frame . getMenuFrameImpl ();
		setEnabled ( mfi != null && ! mfi . isHidden () );
	}
}
