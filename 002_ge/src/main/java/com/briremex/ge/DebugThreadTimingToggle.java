/*
 * Menu toggle that flips the shared static Raster.DEBUG_THREAD_TIMING flag on each action and
 * copies that flag into its checked state on update.
 */
package com.briremex.ge;

class DebugThreadTimingToggle extends AMenuFrameGE.AActionGEToggle
{
	DebugThreadTimingToggle ( AMenuFrameGE frame, String c, boolean e, boolean s, boolean u )
	{
		frame.super ( c, e, s, u );
	}
	
	public void
	action () throws Exception
	{
		Raster . DEBUG_THREAD_TIMING = ! Raster . DEBUG_THREAD_TIMING;
	}
	
	public void
	update ()
	{
		setSelected ( Raster.DEBUG_THREAD_TIMING );
	}
}
