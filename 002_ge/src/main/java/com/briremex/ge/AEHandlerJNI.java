package com.briremex.ge;

// AEHandlerJNI
//
//	Receives Apple events from native code and passes them on to the
//	installed handler object.

public class AEHandlerJNI
{
	// Constants
	
	public final static short	noErr = 0;
	/**
	 * Result code for an Apple event that was not handled.
	 */
	public final static short	errAEEventNotHandled = -1708;

	public static final String	keyEventClassAttr = "evcl";
	public static final String	keyEventIDAttr = "evid";

		// -----------------------------------------------------------------------

	public static native void installHandler();
	public static native void removeHandler();
	
	public static native String getAttribute(int theAppleEvent, String desiredAttribute);
	
	/**
	 * Entry point for native code; returns noErr (0) when no handler object is installed.
	 */
	public static short callback(int theAppleEvent, int reply)
	{
		short result = 0;
		
		if (self != null)		// Call derived classes
			result = self.doCallback(theAppleEvent, reply);
			
		return result;
	}
	/**
	 * Default does nothing and reports noErr; subclasses override to handle events.
	 */
	public short doCallback(int theAppleEvent, int reply)
	{
		return 0;
	}
	
	/**
	 * Set by a subclass static initializer; null means callbacks are ignored.
	 */
	protected static AEHandlerJNI self = null;
}
