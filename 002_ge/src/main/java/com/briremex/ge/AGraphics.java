/*
 * Abstract graphics back end reached through one static implementation field: each public static
 * method forwards to a protected abstract counterpart on the installed instance, so callers never
 * hold the back end directly. setImplementation must run before any static call or
 * AImage.getObject, or the null field causes a NullPointerException. The make methods return the
 * back-end objects behind each view and window type, while the instance methods form a drawing
 * context for colour, font, shapes, text and images. AImage loads its platform image lazily
 * through the same implementation.
 */
package com.briremex.ge;

// AGraphics
//
//	The purpose of this class is to allow the use of some number of different graphics
//	libraries by providing an interface that different implementations (or classes based
//	on different technologies) can support.

public abstract class AGraphics
{
	// -------------------------------------------------------------------------
	
	// Static methods
	
	public static void setImplementation(AGraphics imp)	{ implementation = imp; }
	/**
	 * Returns null until setImplementation has been called.
	 */
	public static AGraphics getImplementation() { return implementation; }

	public static void repaint(Object object) { implementation.repaintObject(object); }
	protected abstract void repaintObject(Object object);
	
	public static void invalidate(Object object) { implementation.invalidateObject(object); }
	protected abstract void invalidateObject(Object object);
	
	public static boolean isVisible(Object object) { return implementation.isVisibleObject(object); }
	protected abstract boolean isVisibleObject(Object object);
	
	/**
	 * cursor is one of ARROW, IBEAM or WAITING, declared below.
	 */
	public static void setCursor(Object object, int cursor) { implementation.setCursorObject(object, cursor); }
	protected abstract void setCursorObject(Object object, int cursor);
	
	public static void setVisible(Object object, boolean v) { implementation.setVisibleObject(object, v); }
	protected abstract void setVisibleObject(Object object, boolean visible);
	
	public static void setMinimumSize(Object object, ADimension minSize) { implementation.setMinimumSizeObject(object, minSize); }
	protected abstract void setMinimumSizeObject(Object object, ADimension minSize);
	
	public static void setPreferredSize(Object object, ADimension minSize) { implementation.setPreferredSizeObject(object, minSize); }
	protected abstract void setPreferredSizeObject(Object object, ADimension minSize);
	
	public static ADimension getPreferredSize(Object object) { return implementation.getPreferredSizeObject(object); }
	protected abstract ADimension getPreferredSizeObject(Object object);
	
	public static void requestFocus(Object object) { implementation.requestFocusObject(object); }
	protected abstract void requestFocusObject(Object object);
	
	public static Object getFocusOwner(Object object) { return implementation.getFocusOwnerObject(object); }
	protected abstract Object getFocusOwnerObject(Object object);
	
	public static ARectangle getBounds(Object object) { return implementation.getBoundsObject(object); }
	/**
	 * Bounds travel as ARectangle; AUtilityWindow saves them on close and reapplies them when it
	 * is next built.
	 */
	protected abstract ARectangle getBoundsObject(Object object);
	
	public static void setBounds(Object object, ARectangle bounds) { implementation.setBoundsObject(object, bounds); }
	protected abstract void setBoundsObject(Object object, ARectangle bounds);
	
	public static ADimension getSize(Object object) { return implementation.getSizeObject(object); }
	protected abstract ADimension getSizeObject(Object object);
	
	public static void setLocation(Object object, int x, int y) { implementation.setLocationObject(object, x, y); }
	protected abstract void setLocationObject(Object object, int x, int y);
	
	/**
	 * Each make method asks the back end to build the peer for the given front-end object;
	 * APopupSelector, for example, stores the returned peer with setGraphicsObject.
	 */
	public static PopupSelector_Impl makePopupSelector(APopupSelector aPopupSelector) { return implementation.makePopupSelectorObject(aPopupSelector); }
	protected abstract PopupSelector_Impl makePopupSelectorObject(APopupSelector aPopupSelector);

	/**
	 * Returns a drawing context for the given object, another AGraphics, so drawing goes through
	 * the instance methods below.
	 */
	public static AGraphics getAGraphics(Object object) { return implementation.getAGraphicsObject(object); }
	protected abstract AGraphics getAGraphicsObject(Object object);
	
	/**
	 * Returns a plain Object rather than a peer type, leaving its use to the caller.
	 */
	public static Object makeDataStringPane(ADataStringPane aDataStringPane) { return implementation.makeDataStringPaneObject(aDataStringPane); }
	protected abstract Object makeDataStringPaneObject(ADataStringPane aDataStringPane);
	
	public static MenuFrameGE_Impl makeUtilityWindow(AUtilityWindow aUtilityWindow) { return implementation.makeUtilityWindowObject(aUtilityWindow); }
	protected abstract MenuFrameGE_Impl makeUtilityWindowObject(AUtilityWindow aUtilityWindow);
	
	public static FrameGE_Impl makeFrameGE(AFrameGE aFrameGE) { return implementation.makeFrameGEObject(aFrameGE); }
	protected abstract FrameGE_Impl makeFrameGEObject(AFrameGE aFrameGE);
	
	public static MenuFrameGE_Impl makeMenuFrameGE(AMenuFrameGE aMenuFrameGE) { return implementation.makeMenuFrameGEObject(aMenuFrameGE); }
	protected abstract MenuFrameGE_Impl makeMenuFrameGEObject(AMenuFrameGE aMenuFrameGE);
	
	/**
	 * Unlike the other factories, this one takes a second AView alongside the pane.
	 */
	public static BigScrollTextPane_Impl makeBigScrollTextPane(ABigScrollTextPane aBigScrollTextPane, AView aview) 
		{ return implementation.makeBigScrollTextPaneObject(aBigScrollTextPane, aview); }
	protected abstract BigScrollTextPane_Impl makeBigScrollTextPaneObject(ABigScrollTextPane aBigScrollTextPane, AView aview) ;
	
	public static ClipboardFrame_Impl makeClipboardFrame(AClipboardFrame aClipboardFrame) { return implementation.makeClipboardFrameObject(aClipboardFrame); }
	protected abstract ClipboardFrame_Impl makeClipboardFrameObject(AClipboardFrame aClipboardFrame);
	
	public static AColor getTextSelectionBackground() { return implementation.getTextSelectionBackgroundObject(); }
	protected abstract AColor getTextSelectionBackgroundObject();
	
	/**
	 * AUtilityWindow uses the width to place itself near the right edge of the screen.
	 */
	public static ADimension getScreenSize() { return implementation.getScreenSizeObject(); }
	protected abstract ADimension getScreenSizeObject();
	
	public static int getThumbwheelWidth() { return implementation.getThumbwheelWidthObject(); }
	protected abstract int getThumbwheelWidthObject();
	
	public static AColor getMenuSelectionBackground() { return implementation.getMenuSelectionBackgroundObject(); }
	protected abstract AColor getMenuSelectionBackgroundObject();

	// -------------------------------------------------------------------------
	
	// Objects
	
	public static class AImage 
	{
		/**
		 * Resource name read by the back end when the image is first needed.
		 */
		private String name;
		/**
		 * Cached platform image; null until the first getObject call.
		 */
		private Object object = null;
		
		public AImage(String nName)
		{
			name = nName;
		}
		public String getName()
		{ return name; }
		
		/**
		 * Loads the image on the first call and caches it; if the back end returns null, the load
		 * is tried again on each later call.
		 */
		public Object getObject()
		{
			if (object == null)
				object = implementation.getImageObject(this);
			
			return object;
		}
	}
	
	// -------------------------------------------------------------------------

	// Methods

	public abstract void setColor(AColor color);
	public abstract void setFont(AFont font);
	
	/**
	 * Font metrics are protected and reached through AFont's getAscent, getDescent, getLeading and
	 * stringWidth, which call them on the installed implementation.
	 */
	protected abstract int getFontAscent(AFont font);
	protected abstract int getFontDescent(AFont font);
	protected abstract int getFontLeading(AFont font);
	protected abstract int getStringWidth(AFont font, String str);
	
	public abstract void fillRect(int x, int y, int w, int h);
	public abstract void drawRect(int x, int y, int w, int h);
	public abstract void drawString(String str, int x, int y);
	/**
	 * Draws length characters starting at chars[offset].
	 */
	public abstract void drawChars(char chars[], int offset, int length, int x, int y);
	public abstract void drawLine(int x1, int y1, int x2, int y2);
	public abstract void drawImage(AImage image, int destX, int destY);
	/**
	 * Takes no font argument, unlike getStringWidth, which is given the AFont to measure with.
	 */
	public abstract int stringWidth(String str);
	
	public abstract void setAntiAliasing(boolean state);
	public abstract void setFractionalMetrics(boolean state);
	
	/**
	 * Called by AImage.getObject only when its cache is empty.
	 */
	protected abstract Object getImageObject(AImage image);
	
	// -------------------------------------------------------------------------
	
	// Constants
	
	public static final int ARROW = 0, IBEAM = 1, WAITING = 2;

	// -------------------------------------------------------------------------
	
	// Static fields
	
	protected static AGraphics implementation = null;
}
