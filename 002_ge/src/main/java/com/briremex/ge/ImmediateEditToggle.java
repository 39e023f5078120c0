/*
 * Toggle for the app-wide immediate-edit open option; switching it on also clears the large-buffer
 * option and, if read-only was off, turns read-only on and alerts the user.
 */
package com.briremex.ge;

class ImmediateEditToggle extends AMenuFrameGE.AActionGEToggle
{
	ImmediateEditToggle ( AMenuFrameGE frame, String c, boolean e )
	{
		frame.super ( c, e );
	}
	
	public void
	action () throws Exception
	{
		AppGE.setOpenImmediateEdit ( ! AppGE.getOpenImmediateEdit () );
		// Only the switch to on has side effects; turning immediate edit off leaves large-buffer
		// and read-only as they were.
		if ( AppGE.getOpenImmediateEdit () )
		{
			AppGE.setOpenUseLargeBuffer ( false );
			if ( ! AppGE.getOpenReadOnly () )
			{
				AppGE.setOpenReadOnly ( true );
				AppGE.noteAlertOnUIThread ( "‘Read Only’ option has been turned on" );
			}
		}
	}
	
	public void
	update ()
	{
		setSelected ( AppGE.getOpenImmediateEdit () );
	}
}
