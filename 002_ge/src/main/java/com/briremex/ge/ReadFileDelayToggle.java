/*
 * Toggle that flips the static AMenuFrameGE.readFileDelay flag and shows that flag as its checked
 * state on update.
 */
package com.briremex.ge;

class ReadFileDelayToggle extends AMenuFrameGE.AActionGEToggle
{
	ReadFileDelayToggle ( AMenuFrameGE frame, String c, boolean e, boolean s, boolean u )
	{
		frame.super ( c, e, s, u );
	}
	
	public void
	action () throws Exception
	{
		AMenuFrameGE.readFileDelay = ! AMenuFrameGE.readFileDelay;
	}
	
	public void
	update ()
	{
		setSelected ( AMenuFrameGE.readFileDelay );
	}
}
