/*
 * Singleton window whose read-only text pane shows either syntax.txt or the current fork's data
 * from the front frame. showUtilityWindow builds the only instance after a memory preflight, the
 * constructor stores itself in utilityWindow, and doClose clears it while keeping the bounds.
 * setAuxSelector picks the view, and update refreshes the cursor view.
 */
package com.briremex.ge;

import java.io.InputStream;

public class AUtilityWindow extends AMenuFrameGE
{
	public static final int WIDTH = 235, HEIGHT = 400;
	
	public static final int SYNTAX_VIEW = 0, CURSOR_VIEW = 1;
	
	protected static ARectangle bounds = null;
	/**
	 * Stops update from re-entering itself on the same thread; synchronized already keeps other
	 * threads out.
	 */
	private static boolean updating = false;
	public static AUtilityWindow utilityWindow = null;
	
	public static AUtilityWindow getUtilityWindow()
	{ return utilityWindow; }

	public static void showUtilityWindow()
	throws OutOfMemoryException
	{
		// The constructor assigns utilityWindow itself, so the new instance need not be kept here;
		// if preflight throws, no window is made.
		if (utilityWindow == null) {
			AppGE.preflight(10*1024*1024);
			
			new AUtilityWindow();
		}
		utilityWindow.getMenuFrameImpl().setVisible(true);
	}

	// Constructor and destructor
	
	protected AUtilityWindow()
	{
		super("Utility", true, false);

		utilityWindow = this;
		
		String structText = AppGE.getStringResource("liteStructUtility.txt");
		
		textPane = new ABigScrollTextPane("Utility", new Data(), structText, this, true);
		textPane.setEditable(0); // ReadOnly
			
		textPane.getModelTabStops().setTabStop(0, 6);
		textPane.getDataStringPane().setSelectable(false);
			
		MenuFrameGE_Impl imf = AGraphics.makeUtilityWindow(this);
		setGraphicsObject(imf);
		
		ADimension screenSize = AGraphics.getScreenSize();

		// First placement puts the window at the top, WIDTH plus 50 left of the screen's right
		// edge; on a 1440-wide screen x is 1440-235-50 = 1155.
		if (bounds == null)
			bounds = new ARectangle(screenSize.width-WIDTH-50, 0, WIDTH, HEIGHT);
		AGraphics.setBounds(getMenuFrameImpl(), bounds);
		
		// Read syntax file
		
		ByteArray data = new ByteArray();

		try {
			InputStream is = AppGE.getTextURL("syntax.txt").openStream();
			data.read(is);
		} catch (Exception e) { 
			// In debug builds an unreadable syntax.txt throws ProgramError; otherwise the user is
			// alerted and syntaxData is built from whatever the ByteArray holds.
			if (AppGE.DEBUG) throw new ProgramError("Cannot read syntax.txt");
			else AppGE.getApp().damagedAppAlert("syntax.txt");
		}
		
		syntaxData = new Data();
		syntaxData.replaceAllData(data.getArray());
								
		textPane.redirectToData(syntaxData);
	}
	
	public void dispose()
	{
		textPane.dispose();
	
		super.dispose();
	}
	public ABigScrollTextPane getTextPane()
	{ return textPane; }
	
	// Protected fields, accessor methods
	
	protected ABigScrollTextPane textPane;
	protected Data syntaxData;
	
	// Actions
	
	protected void makeActions()
	{
		super.makeActions();
	
		setTextOptionsAction = new AActionGE("Set Text Options", true) {
			public void action()
			throws Exception
			{
				if (getMenuFrameImpl().askTextOptions(textOptions, true)) {
					int style = 0;
					// Only this text pane gets the new font; the options stay in the static
					// textOptions for later windows.
					if (textOptions.bold) style |= AFont.BOLD;
					if (textOptions.italic) style |= AFont.ITALIC;
					AFont font = new AFont(textOptions.fontName, style, textOptions.fontSize, textOptions.antiAliased, textOptions.letterspaced);
	
					textPane.setFont(font);
				}
			}
		};
	}
	
	// -------------------------------------------------------------------------

	// Updating subroutines
	
	public static synchronized void update()
	{
		if (!updating) {
			try {
				updating = true;
			
				// Only the cursor view tracks the front frame; the syntax view shows fixed data
				// and needs no refresh.
				if (utilityWindow != null && utilityWindow.auxSelector == CURSOR_VIEW)
					utilityWindow.redirectToFrame();
			
			} finally {
				updating = false;
			}
		}
	}
	
	public void setAuxSelector(int auxSelector)
	{
		super.setAuxSelector(auxSelector);
	
		switch (auxSelector) {
			case SYNTAX_VIEW:
				textPane.redirectToData(syntaxData);
				break;
			case CURSOR_VIEW:
				redirectToFrame();
				break;
		}
		textPane.getRaster().updateEntryTree(false, false);
	}
	
	// -------------------------------------------------------------------------
	
	// Subroutines (utility display)
	
	private void redirectToFrame()
	{
		AFrameGE frameGE = AFrameGE.getFrontFrameGE();
		if (frameGE != null) {
			int forkIndex = frameGE.getModel().getForkIndex();
			textPane.redirectToData(frameGE.getModel().getData(forkIndex));
		} else
			textPane.redirectToData(new Data());
	}

	// -------------------------------------------------------------------------
	
	// Window-specific file handling
	
	public void doClose()
	throws Exception
	{
		// Saved before the window goes, so the next showUtilityWindow reopens it in the same
		// place.
		bounds = getBounds();
	
		utilityWindow = null;
		
		super.doClose();
	}
	
	// -------------------------------------------------------------------------
	
	// Settings
	
	protected static TextOptions textOptions = new TextOptions();
	
}
