/*
 * Menu action that blocks the calling thread for eight seconds through Thread.sleep(8000L).
 */
package com.briremex.ge;

class SleepAction extends AMenuFrameGE.AActionGE
{
	SleepAction ( AMenuFrameGE frame, String c, boolean e, boolean s, boolean u )
	{
		frame.super ( c, e, s, u );
	}
	
	public void
	action () throws Exception
	{
		java . lang . Thread . sleep ( 8000L );
	}
}
