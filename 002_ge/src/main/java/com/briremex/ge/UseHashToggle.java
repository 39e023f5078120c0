/*
 * Toggle that flips the static UnitVar.USE_HASH flag, prints the new value to standard output, and
 * mirrors it on update.
 */
package com.briremex.ge;

class UseHashToggle extends AMenuFrameGE.AActionGEToggle
{
	UseHashToggle ( AMenuFrameGE frame, String c, boolean e, boolean s, boolean u )
	{
		frame.super ( c, e, s, u );
	}
	
	public void
	action () throws Exception
	{
		UnitVar.USE_HASH = ! UnitVar.USE_HASH;
System . out . println ( "UnitVar.USE_HASH = " + UnitVar.USE_HASH );
	}
	
	public void
	update ()
	{
		setSelected ( UnitVar.USE_HASH );
	}
}
