/*
 * Keeps one clipboard window in the static clipboardFrame, created lazily by makeClipboard, and
 * routes every static clipboard read and write through that frame's platform object impCbf. The
 * window shows a read-only, locked, unselectable ABigScrollTextPane.
 */
package com.briremex.ge;

public class AClipboardFrame extends AMenuFrameGE
{
	protected static final String labelPrefix = "Clipboard contents: ";


	/**
	 * The constructor assigns this, so a directly constructed frame replaces the shared one.
	 */
	static AClipboardFrame clipboardFrame = null;

	protected ABigScrollTextPane bstp;
	protected ClipboardFrame_Impl impCbf = null;


	public static void showClipboard()
	{
		makeClipboard();
		AGraphics.setVisible(clipboardFrame.impCbf, true);
		AGraphics.requestFocus(clipboardFrame.impCbf);
	}


	protected static void makeClipboard()
	{
		if (clipboardFrame == null)
			new AClipboardFrame();
	}


	public AClipboardFrame()
	{
		super("Clipboard", true, false);
		clipboardFrame = this;

		bstp = new ABigScrollTextPane ("Clipboard", 
			new Data (), this, true);
		bstp.setEditable (0);
		bstp.getRaster().clearTriangleSpaces();
		bstp.getDataStringPane().setLocked(true);
		bstp.getDataStringPane().setSelectable(false);

		impCbf = AGraphics.makeClipboardFrame (this);
		setGraphicsObject (impCbf);
		AGraphics.setBounds(impCbf, new ARectangle(0, 300, 400, 150));
	}


	/**
	 * Only hides the window, so showClipboard can make the same frame visible again.
	 */
	protected void doClose() throws Exception
	{
		AGraphics.setVisible (clipboardFrame.impCbf, false);
	}


	public void dispose()
	{
		bstp.dispose();
		super.dispose();
	}


	public static void updateClipboard()
	{
		// Unlike the other static calls, this does nothing until the frame exists and does not
		// create it.
		if (clipboardFrame != null)
			clipboardFrame.update();
	}


	public void update()
	{ 
		impCbf.update(); 
	}


	public static boolean clipboardHasString()
	{
		makeClipboard();
		return clipboardFrame.impCbf.clipboardHasString();
	}


	public static String getClipboardString() throws OutOfMemoryException
	{
		makeClipboard();
		return clipboardFrame.impCbf.getClipboardString();
	}


	public static Data getClipboardData (boolean preflight)
		throws OutOfMemoryException
	{
		makeClipboard();
		return clipboardFrame.impCbf.getClipboardData(preflight);
	}


	public static long getClipboardDataSize()
	{
		makeClipboard();
		return clipboardFrame.impCbf.getClipboardDataSize();
	}


	public static void setClipboardString (String s)
	{
		makeClipboard();
		clipboardFrame.impCbf.setClipboardString(s);
	}


	public static void setClipboardData (Data data)
	{
		makeClipboard();
		clipboardFrame.impCbf.setClipboardData(data);
	}
}
