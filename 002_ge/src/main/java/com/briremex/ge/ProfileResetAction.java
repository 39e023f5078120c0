/*
 * Menu action that calls Profile.report with a label, clears timers 4, 5 and 6 and counter 4, then
 * initialises counter 4 and the same three timers again, each with a name.
 */
package com.briremex.ge;

class ProfileResetAction extends AMenuFrameGE.AActionGE
{
	ProfileResetAction ( AMenuFrameGE frame, String c, boolean e, boolean s, boolean u )
	{
		frame.super ( c, e, s, u );
	}
	
	public void
	action () throws Exception
	{
		Profile.report ( "Keys typed" );
		Profile.clearTimer ( 4 );
		
		Profile.clearTimer ( 5 );
		Profile.clearTimer ( 6 );
		Profile.clearCounter ( 4 );
		
		Profile.initCounter (
			4,
			"setOrTestSelectedDataText"
			);
		Profile.initTimer (
			4,
			"setOrTestSelectedDataText"
			);
		Profile.initTimer (
			5,
			"section five"
			);
		Profile.initTimer (
			6,
			"section six"
			);
	}
}
