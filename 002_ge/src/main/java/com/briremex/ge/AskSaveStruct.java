package com.briremex.ge;

// asks whether to save structs of the current window or not
public abstract class AskSaveStruct
{
	// results
	public final static int SAVE_AS = 0;
	/**
	 * Result codes returned by the Swing ask(); CANCEL also covers closing the window.
	 */
	public final static int SAVE_AS_DEFAULT = 1;			
	public final static int CANCEL = 2;
	public final static int DONT_SAVE = 3;				
}
