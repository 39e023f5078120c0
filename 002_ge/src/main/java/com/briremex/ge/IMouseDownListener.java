package com.briremex.ge;

import java.awt.event.MouseEvent;

/**
 * This interface specifies a method for receiving
 * MOUSE_DOWN events with an associated MouseEvent.
 */
public interface IMouseDownListener {
   /**
    * Event id used for MOUSE_DOWN notifications, with the same value as the constant of the older
    * AWT Event class.
    */
   public static int MOUSE_DOWN = 508;

   /**
    * Called to notify the listener that a MOUSE_DOWN event has occured.
    * @param e <code>MouseEvent</code> associated with the event.
    */
   public void mouseDown(MouseEvent e);
}
