/*
 * Toggle for the app-wide read-only open option that syncs its check mark right after flipping it;
 * update disables it while immediate edit is on.
 */
package com.briremex.ge;

class ReadOnlyToggle extends AMenuFrameGE.AActionGEToggle
{
	ReadOnlyToggle ( AMenuFrameGE frame, String c, boolean e )
	{
		frame.super ( c, e );
	}
	
	public void
	action () throws Exception
	{
		AppGE.setOpenReadOnly ( ! AppGE.getOpenReadOnly () );
		setSelected ( AppGE.getOpenReadOnly () );
	}
	
	public void
	update ()
	{
		setEnabled ( ! AppGE.getOpenImmediateEdit () );
		setSelected ( AppGE.getOpenReadOnly () );
	}
}
