/*
 * Refits the owning frame's columns on each resize, but only while the frame's model has automatic
 * column widths turned on.
 */
package com.briremex.ge;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

class AutoColumnWidthListener extends ComponentAdapter {
   private final FrameGE_Swing owner;
   
   AutoColumnWidthListener (FrameGE_Swing _owner) {
      owner = _owner;
   }
   public void componentResized(ComponentEvent e) {
      if (owner.modelGE.getAutoColumnWidths()) 
         owner.adjustColumnsToFitAdded(false);
   }
}
