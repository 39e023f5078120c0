/*
 * Toggle-based menu action that times the building of 50000 Entry objects with wall-clock
 * milliseconds and prints the elapsed time to standard output.
 */
package com.briremex.ge;

class TimingTestAction extends AMenuFrameGE.AActionGEToggle
{
	TimingTestAction ( AMenuFrameGE frame, String c, boolean e, boolean s, boolean u )
	{
		frame.super ( c, e, s, u );
	}
	
	public void
	action () throws Exception
	{
		int COUNT = 50000;
		Entry[] blah = new Entry [ COUNT ];
		long time = new java.util.Date () . getTime ();
		
System . out . println ( "time = 0" );
		// Entry 0 gets null for its first two arguments; each later entry gets entry 0 and its
		// predecessor there, so entry n refers to entry n - 1.
		blah [ 0 ] = new Entry ( null, null, 0, null, 0, 0, 0, 0, 0, 0, 0 );
		for ( int n = 1; n < COUNT ; n ++ )
			blah [ n ] = new Entry (
				blah [ 0 ], blah [ n - 1 ],
				0, null, 0, 0, 0, 0, 0, 0, 0
				);
			
		time = new java.util.Date () . getTime () - time;
		
		System . out . println ( "time = " + time + " ms" );
	}
}
