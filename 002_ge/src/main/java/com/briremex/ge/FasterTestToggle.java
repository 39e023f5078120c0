/*
 * Menu toggle that flips the static Unit.TEST_FASTER flag and prints its new value to standard
 * output; update keeps the check mark equal to that flag.
 */
package com.briremex.ge;

class FasterTestToggle extends AMenuFrameGE.AActionGEToggle
{
	FasterTestToggle ( AMenuFrameGE frame, String c, boolean e, boolean s, boolean u )
	{
		frame.super ( c, e, s, u );
	}
	
	public void
	action () throws Exception
	{
		Unit.TEST_FASTER = ! Unit.TEST_FASTER;
System . out . println ( "Unit.TEST_FASTER = " + Unit.TEST_FASTER );
	}
	
	public void
	update ()
	{
		setSelected ( Unit.TEST_FASTER );
	}
}
