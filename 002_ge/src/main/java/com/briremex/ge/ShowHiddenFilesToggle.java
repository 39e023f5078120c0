/*
 * Toggle that inverts AppGE's show-hidden-files open option, the value OpenAction passes to
 * doOpen, and mirrors it on update.
 */
package com.briremex.ge;

class ShowHiddenFilesToggle extends AMenuFrameGE.AActionGEToggle
{
	ShowHiddenFilesToggle ( AMenuFrameGE frame, String c, boolean e )
	{
		frame.super ( c, e );
	}
	
	public void
	action () throws Exception
	{
		AppGE.setOpenShowHiddenFiles ( ! AppGE.getOpenShowHiddenFiles () );
	}
	
	public void
	update ()
	{
		setSelected ( AppGE.getOpenShowHiddenFiles () );
	}
}
