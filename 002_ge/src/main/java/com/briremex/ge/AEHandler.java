/*
 * Becomes the static handler on class load, so AEHandlerJNI.callback forwards each Apple event to
 * doCallback.
 */
package com.briremex.ge;

public class AEHandler extends AEHandlerJNI
{
		// -----------------------------------------------------------------------

	static
	{ 
		self = new AEHandler(); 
	}		
	
	public short doCallback(int theAppleEvent, int reply)
	{
		System.out.println("AEHandler.callback(" + getAttribute(theAppleEvent, keyEventClassAttr) + "/" + getAttribute(theAppleEvent, keyEventIDAttr) + ")");
			
		AppGE.stopAlertOnUIThread("Apple event handling is not implemented yet.");
		
		// Reports success even though only an alert was shown.
		return noErr;
	}
}
