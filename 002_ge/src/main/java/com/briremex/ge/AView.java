/*
 * Wraps a single platform graphics object and forwards sizing, positioning, focus, repaint and
 * visibility calls to static AGraphics helpers, so every call assumes that object has been set
 * first. It also keeps a list of general event listeners: the first one added sits in a dedicated
 * field, and later ones go into a vector. Firing notifies them in that order and reports any error
 * through AAction.
 */
package com.briremex.ge;

import java.util.Vector;

/**
* The root class for all graphical or display objects.
* For the Lite version, AView instances and all subclasses that
* filter up to AView are basically just wrapper classes for AWT
* or Swing objects, using the same method names for common
* functions.
*
* @see AGeneralEventListener
*/
public class AView {
  protected Object graphicsObject = null;
  protected AGeneralEventListener oneAGeneralEventListener = null;
  protected Vector aGeneralEventListeners = new Vector();

  public void dispose() {
    graphicsObject = null;
    oneAGeneralEventListener = null;
    aGeneralEventListeners = null;
  }

  public void setGraphicsObject(Object graphicsObject) {
    this.graphicsObject = graphicsObject;
  }

  public Object getGraphicsObject() {
    return graphicsObject;
  }

  public void setMinimumSize(ADimension minSize) {
    AGraphics.setMinimumSize(graphicsObject, minSize);
  }

  public void setPreferredSize(ADimension minSize) {
    AGraphics.setPreferredSize(graphicsObject, minSize);
  }

  /**
   * Reads the current preferred size, replaces only the width and writes it back, so the height is
   * kept. The invalidate call marks the layout for recomputation.
   */
  public void setPreferredWidth(int newWidth) {
    ADimension d = AGraphics.getPreferredSize(graphicsObject);
    d.width = newWidth;
    AGraphics.setPreferredSize(graphicsObject, d);
    AGraphics.invalidate(graphicsObject);
  }

  public void setLocation(int x, int y) {
    AGraphics.setLocation(graphicsObject, x, y);
  }

  public ARectangle getBounds() {
    return AGraphics.getBounds(graphicsObject);
  }

  public void setBounds(ARectangle bounds) {
    AGraphics.setBounds(graphicsObject, bounds);
  }

  /**
   * Changes only the width of the current bounds; x, y and height are written back unchanged.
   */
  public void setWidth(int width) {
    ARectangle r = AGraphics.getBounds(graphicsObject);
    r.width = width;
    AGraphics.setBounds(graphicsObject, r);
  }

  public int getWidth() {
    return AGraphics.getBounds(graphicsObject).width;
  }

  public int getHeight() {
    return AGraphics.getBounds(graphicsObject).height;
  }

  public ADimension getSize() {
    return AGraphics.getSize(graphicsObject);
  }

  public void requestFocus() {
    AGraphics.requestFocus(graphicsObject);
  }

  public void repaint() {
    AGraphics.repaint(graphicsObject);
  }

  public boolean isVisible() {
    return AGraphics.isVisible(graphicsObject);
  }

  /**
   * A listener goes into the single field whenever that field is empty, including after the
   * listener held there is removed; otherwise it is appended to the vector.
   */
  public void addAGeneralEventListener(AGeneralEventListener l) {
    if (oneAGeneralEventListener ==
        null && oneAGeneralEventListener == null)
      oneAGeneralEventListener = l;
    else
      aGeneralEventListeners.addElement(l);
  }

  /**
   * Clears the single field only when it holds this exact listener; otherwise the listener is
   * removed from the vector, if present.
   */
  public void removeAGeneralEventListener(AGeneralEventListener l) {
    if (oneAGeneralEventListener == l)
      oneAGeneralEventListener = null;
    else
      aGeneralEventListeners.removeElement(l);
  }

  public void fireAGeneralEventListener(AGeneralEvent e) {
    // A throw from any listener ends the loop, so the listeners after it are not notified.
    try {
      // When the single-listener field is set, that listener is notified first, then every
      // listener in the vector.
      if (oneAGeneralEventListener != null)
        oneAGeneralEventListener.handleEvent(e);
      if (aGeneralEventListeners != null) {
        AGeneralEventListener l;
        // The size is read on each pass, so the loop follows the vector's length as it is when
        // each index is checked.
        for (int k=0; k<aGeneralEventListeners.size(); k++) {
          l = (AGeneralEventListener) aGeneralEventListeners.elementAt(k);
          l.handleEvent(e);
        }
      }
    }
    catch (OutOfMemoryError err) {
      // Running out of memory is reported with this user-facing message; any other throwable is
      // reported as a program error.
      String msg = "Could not complete an operation because there is not enough memory.\nIf possible, please close some documents and try again.";
      AAction.handleError(err, msg, "", false);
    }
    catch (Throwable t) {
      AAction.handleError(t, AAction.PROGRAM_ERROR, null, true);
    }
  }
}
