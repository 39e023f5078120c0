/*
 * Menu action that always throws a ProgramError carrying the message "Test" to its caller.
 */
package com.briremex.ge;

class TestErrorAction extends AMenuFrameGE.AActionGE
{
	TestErrorAction ( AMenuFrameGE frame, String c, boolean e, boolean s, boolean u )
	{
		frame.super ( c, e, s, u );
	}
	
	public void
	action () throws Exception
	{
		throw new ProgramError ( "Test" );
	}
}
