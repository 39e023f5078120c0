/*
 * Menu action that calls the static AMenuFrameGE.dumpThreads, then prints one empty line to
 * standard output.
 */
package com.briremex.ge;

class DumpThreadsAction extends AMenuFrameGE.AActionGE
{
	DumpThreadsAction ( AMenuFrameGE frame, String c, boolean e, boolean s, boolean u )
	{
		frame.super ( c, e, s, u );
	}
	
	public void
	action () throws Exception
	{
		AMenuFrameGE.dumpThreads ();
		System . out . println ();
	}
}
