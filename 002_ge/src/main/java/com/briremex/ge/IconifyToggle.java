/*
 * Toggle that iconifies or restores its own frame through the frame's implementation object;
 * update enables it only while that implementation exists and is not hidden.
 */
package com.briremex.ge;

class IconifyToggle extends AMenuFrameGE.AActionGEToggle
{
	private final AMenuFrameGE frame;
	
	IconifyToggle ( AMenuFrameGE frame, String c, boolean e )
	{
		frame.super ( c, e );
		this.frame = frame;
	}
	
	public void
	action () throws Exception
	{
		MenuFrameGE_Impl mfi = frame . getMenuFrameImpl ();
		mfi . toggleIconified ();
	}
	
	public void
	update ()
	{
		MenuFrameGE_Impl mfi = frame . getMenuFrameImpl ();
		// The null test comes first, so isHidden is never called when the frame has no
		// implementation.
		setEnabled ( mfi != null && ! mfi . isHidden () );
	}
}
