/*
 * Adapts the platform-independent AGraphics calls to AWT and Swing. Drawing, colour, font and
 * rendering-hint calls go to the wrapped Graphics held in g. The *Object methods take an untyped
 * object, cast it to Component or JComponent, and forward to the matching AWT call, converting
 * between ADimension, ARectangle or AColor and the AWT types. The make*Object methods create the
 * Swing implementation paired with each platform-independent object. The getFont* metric methods
 * and getStringWidth build a fresh Font and FontRenderContext on each call instead of using g, so
 * they need no live graphics context.
 */
package com.briremex.ge;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Graphics2D;
import java.awt.Image;
import java.awt.KeyboardFocusManager;
import java.awt.Rectangle;
import java.awt.RenderingHints;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.font.FontRenderContext;
import java.awt.font.LineMetrics;
import java.awt.image.ImageObserver;

import javax.swing.ImageIcon;
import javax.swing.JComponent;
import javax.swing.UIManager;

/*
* Platform-specific implementation of AGraphics.
* Most methods of this class just pass their arguments
* along to methods of the underlying Java AWT Graphics.
*/
public class Graphics_Swing extends AGraphics {
   /**
    * Target of every drawing, colour, font and rendering-hint call; the *Object and font-metric
    * methods do not use it.
    */
   Graphics g;

   public Graphics_Swing(Graphics _g) {
      g = _g;
   }

   protected void repaintObject(Object object) {
      Component c = getComponent(object);
      c.repaint();
   }
   protected void invalidateObject(Object object) {
      Component c = getComponent(object);
      c.invalidate();
   }
   protected boolean isVisibleObject(Object object) {
      Component c = getComponent(object);
      return c.isVisible();
   }
   protected void requestFocusObject(Object object) {
      Component c = getComponent(object);
      c.requestFocus();
   }
   /**
    * Returns null when the component sits in no window or its window holds no focus; otherwise it
    * returns the application-wide permanent focus owner, which need not be the component passed
    * in.
    */
   protected Object getFocusOwnerObject(Object object) {
      Component c = getComponent(object);
      while (c != null && !(c instanceof Window))
         c = c.getParent();
      // a menu opened with the mouse lends the focus to the root pane for a moment; the pane that
      // keeps it (the permanent owner) is the one the Edit menu acts on
      return c == null || ((Window)c).getFocusOwner() == null ? null
            : KeyboardFocusManager.getCurrentKeyboardFocusManager().getPermanentFocusOwner();
   }
   /**
    * The size setters and getPreferredSizeObject need a JComponent, while the other object methods
    * accept any Component; anything else throws ClassCastException at the cast.
    */
   protected void setMinimumSizeObject(Object object, ADimension minSize) {
      JComponent c = getJComponent(object);
      c.setMinimumSize(new Dimension(minSize.width, minSize.height));
   }
   protected void setPreferredSizeObject(Object object, ADimension prefSize) {
      JComponent c = getJComponent(object);
      c.setPreferredSize(new Dimension(prefSize.width, prefSize.height));
   }
   protected ADimension getPreferredSizeObject(Object object) {
      JComponent c = getJComponent(object);
      Dimension prefSize = c.getPreferredSize();
      return new ADimension(prefSize.width, prefSize.height);
   }
   protected void setVisibleObject(Object object, boolean v) {
      Component c = getComponent(object);
      c.setVisible(v);
   }
   private Component getComponent(Object object) {
      return (Component)object;
   }
   private JComponent getJComponent(Object object) {
      return (JComponent)object;
   }
   /**
    * Maps 1 to the text cursor, 2 to the wait cursor and every other value to the default cursor.
    * A null object casts to null and is ignored here, unlike in the other object methods.
    */
   protected void setCursorObject(Object object, int cursor){
      Component c = getComponent(object);
      Cursor awtCursor;
      switch (cursor) {
         case 1:
            awtCursor = Cursor.getPredefinedCursor(Cursor.TEXT_CURSOR);
            break;
         case 2:
            awtCursor = Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR);
            break;
         default:
            awtCursor = Cursor.getDefaultCursor();
            break;
      }
      if (c != null) c.setCursor(awtCursor);
   }
   protected ARectangle getBoundsObject(Object object) {
      Component c = getComponent(object);
      Rectangle rect = c.getBounds();
      return new ARectangle(rect.x, rect.y, rect.width, rect.height);
   }
   protected void setBoundsObject(Object object, ARectangle bounds) {
      Component c = getComponent(object);
      c.setBounds(new Rectangle(bounds.x, bounds.y, bounds.width, bounds.height));
   }
   protected ADimension getSizeObject(Object object) {
      Component c = getComponent(object);
      Dimension dim = c.getSize();
      return new ADimension(dim.width, dim.height);
   }
   protected void setLocationObject(Object object, int x, int y) {
      Component c = getComponent(object);
      c.setLocation(x, y);
   }
   protected void showPopupObject(Object object, APopupSelector aPopupSelector, int x, int y, AFont font) {
      // ****************** TO BE DONE ******************************
      Component c = getComponent(object);
   }
   /**
    * Component.getGraphics returns null when the component is not displayable, so the new wrapper
    * can then hold a null g.
    */
   protected AGraphics getAGraphicsObject(Object object) {
      Component c = getComponent(object);
      return new Graphics_Swing(c.getGraphics());
   }
   /**
    * Each factory below creates the Swing implementation that pairs with the given
    * platform-independent object.
    */
   protected Object makeDataStringPaneObject(ADataStringPane aDataStringPane) {
      return new DataStringPane_Swing(aDataStringPane);
   }
   protected MenuFrameGE_Impl makeUtilityWindowObject(AUtilityWindow aUtilityWindow) {
      return new UtilityWindow_Swing(aUtilityWindow);
   }
   protected FrameGE_Impl makeFrameGEObject(AFrameGE aFrameGE) {
       return new FrameGE_Swing(aFrameGE);
   }
   protected MenuFrameGE_Impl makeMenuFrameGEObject(AMenuFrameGE aMenuFrameGE) {
               return new MenuFrameGE_Swing(aMenuFrameGE);
   }
   protected BigScrollTextPane_Impl makeBigScrollTextPaneObject(ABigScrollTextPane aBigScrollTextPane, AView awindow) {
       return new BigScrollTextPane_Swing(aBigScrollTextPane, awindow);
   }
   protected ClipboardFrame_Impl makeClipboardFrameObject(AClipboardFrame aClipboardFrame) {
       return new ClipboardFrame_Swing(aClipboardFrame);
   }
   protected PopupSelector_Impl makePopupSelectorObject(APopupSelector aPopupSelector) {
       return new PopupSelector_Swing(aPopupSelector);
   }
   /**
    * The colour is built from red, green and blue only, so it is always opaque.
    */
   public void setColor(AColor color) {
      g.setColor(new Color(color.r, color.g, color.b));
   }
   public void setFont(AFont font) {
      g.setFont(getFont(font));
   }
   /**
    * The AFont style value is passed straight to Font, so it must use the Font.PLAIN, BOLD and
    * ITALIC bit values.
    */
   public static Font getFont(AFont font) {
      return new Font(font.name, font.style, font.size);
   }
   public int getFontAscent(AFont afont) {
      Font font = new Font(afont.name, afont.style, afont.size);
      // A null transform means identity; anti-aliasing follows the AFont and fractional metrics
      // are off, so the result reflects unscaled text with integer metrics.
      FontRenderContext frc = new FontRenderContext(null, afont.antiAliased, false);
      // Metrics come from a fixed sample string. The float result is truncated, so an ascent of
      // 11.8 returns 11.
      LineMetrics lineMetrics = font.getLineMetrics("yMi", frc);
      return (int)lineMetrics.getAscent();
   }
   public int getFontDescent(AFont afont) {
      Font font = new Font(afont.name, afont.style, afont.size);
      FontRenderContext frc = new FontRenderContext(null, afont.antiAliased, false);
      LineMetrics lineMetrics = font.getLineMetrics("yMi", frc);
      return (int)lineMetrics.getDescent();
   }
   public int getFontLeading(AFont afont) {
      Font font = new Font(afont.name, afont.style, afont.size);
      FontRenderContext frc = new FontRenderContext(null, afont.antiAliased, false);
      LineMetrics lineMetrics = font.getLineMetrics("yMi", frc);
      return (int)lineMetrics.getLeading();
   }
   /**
    * Measures with the AFont's own render context instead of g, so the result can differ from
    * stringWidth, which uses the font and hints currently set on g. The width is truncated toward
    * zero.
    */
   public int getStringWidth(AFont afont, String str) {
      Font font = new Font(afont.name, afont.style, afont.size);
      FontRenderContext frc = new FontRenderContext(null, afont.antiAliased, false);
      return (int)(font.getStringBounds(str, frc).getWidth());
   }
   /**
    * The current look and feel must define this key, because the colour is dereferenced directly.
    * Its alpha is dropped.
    */
   protected AColor getTextSelectionBackgroundObject() {
      Color color = UIManager.getColor("TextArea.selectionBackground");
      return new AColor(color.getRed(), color.getGreen(), color.getBlue());
   }
   protected AColor getMenuSelectionBackgroundObject() {
      Color color = UIManager.getColor("MenuItem.selectionBackground");
      return new AColor(color.getRed(), color.getGreen(), color.getBlue());
   }
   protected int getThumbwheelWidthObject() {
      return Thumbwheel_Swing.getThumbwheelWidth();
   }
   protected ADimension getScreenSizeObject() {
      Dimension screenSize = Toolkit.getDefaultToolkit().getScreenSize();
      return new ADimension(screenSize.width, screenSize.height);
   }
   public void fillRect(int x, int y, int width, int height) {
      g.fillRect(x, y, width, height);
   }
   public void drawRect(int x, int y, int width, int height) {
      g.drawRect(x, y, width, height);
   }
   /**
    * Empty strings are skipped before they reach AWT.
    */
   public void drawString(String str, int x, int y) {
      if (str.length() > 0)
         g.drawString(str, x, y);
   }
   /**
    * One shared observer serves every drawImage call and keeps no per-image state.
    */
   private static ImageObserver imageObserver = new ImageObserver() {
      public boolean imageUpdate(Image img, int infoflags, int x, int y, int width, int height) {
         // stop receiving updates once the image is complete or aborted
         int mask = ImageObserver.ALLBITS |
                    ImageObserver.ABORT;
         if ((infoflags & mask) != 0) {
             return false;
         } else {
             return true;
         }
      }
   };
   public void drawImage(AImage aimage, int x, int y) {
      // The AImage must hold an ImageIcon, as getImageObject creates; any other object throws
      // ClassCastException.
      ImageIcon iconImage = (ImageIcon) aimage.getObject();
      Image image = iconImage.getImage();
      g.drawImage(image, x, y, imageObserver);
   }
   protected Object getImageObject(AImage aimage) {
      // The image name gets a .gif suffix and is resolved through AppGE.getImageURL.
      return new ImageIcon(AppGE.getImageURL(aimage.getName()+".gif"));
   }
   public void drawChars(char[] data, int offset, int length, int x, int y) {
      g.drawChars(data, offset, length, x, y);
   }
   public void drawLine(int x1, int y1, int x2, int y2) {
      g.drawLine(x1, y1, x2, y2);
   }
   /**
    * Uses the metrics of the font currently set on g.
    */
   public int stringWidth(String str) {
      return g.getFontMetrics().stringWidth(str);
   }
   /**
    * g must be a Graphics2D. Only the text anti-aliasing hint changes, not anti-aliasing for
    * shapes.
    */
   public void setAntiAliasing(boolean antiAliasing) {
      Graphics2D g2 = (Graphics2D)g;
      if (antiAliasing) g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_ON);
      else              g2.setRenderingHint(RenderingHints.KEY_TEXT_ANTIALIASING, RenderingHints.VALUE_TEXT_ANTIALIAS_OFF);
   }
   public void setFractionalMetrics(boolean fractionalMetrics) {
      Graphics2D g2 = (Graphics2D)g;
      if (fractionalMetrics) g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_ON);
      else                   g2.setRenderingHint(RenderingHints.KEY_FRACTIONALMETRICS, RenderingHints.VALUE_FRACTIONALMETRICS_OFF);
   }
}
