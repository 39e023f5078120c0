/*
 * Toggle for the app-wide large-buffer open option; switching it on forces immediate edit off, so
 * after this toggle or ImmediateEditToggle acts the two options are not both on.
 */
package com.briremex.ge;

class LargeBufferToggle extends AMenuFrameGE.AActionGEToggle
{
	LargeBufferToggle ( AMenuFrameGE frame, String c, boolean e )
	{
		frame.super ( c, e );
	}
	
	public void
	action () throws Exception
	{
		AppGE.setOpenUseLargeBuffer ( ! AppGE.getOpenUseLargeBuffer () );
		if ( AppGE.getOpenUseLargeBuffer () )
			AppGE.setOpenImmediateEdit ( false );
	}
	
	public void
	update ()
	{
		setSelected ( AppGE.getOpenUseLargeBuffer () );
	}
}
