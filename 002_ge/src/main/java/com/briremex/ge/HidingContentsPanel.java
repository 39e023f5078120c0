/*
 * Swing panel that hides its visible children and removes its border whenever it is resized below
 * a minimum in either dimension. It restores both once it is at least that large in both
 * dimensions. A component listener added in the constructor drives the switch, and hiddenContents
 * doubles as the state flag: it is null while the contents are shown.
 */
package com.briremex.ge;

import java.awt.Component;
import java.awt.Dimension;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Vector;

import javax.swing.JPanel;
import javax.swing.border.Border;

// This class hides its contents if its size is too small
// and restores them if the size is again large enough.

public class HidingContentsPanel extends JPanel {
   protected Vector hiddenContents = null;
   protected Border hiddenBorder = null;
   protected Dimension minSize;
   private ComponentAdapter componentAdapter;
   
   private void disposeFields() {
      hiddenContents = null;
      componentAdapter = null;
   }
   public HidingContentsPanel (final Dimension _minSize) {
      super();
      minSize = _minSize;
      componentAdapter = new ComponentAdapter () {
         public void componentResized (ComponentEvent ce) {
            JPanel panel = HidingContentsPanel.this;
            // For a 100x50 minimum, a 120x40 size hides the contents and a later 120x50 size
            // restores them. The thresholds come from the constructor argument, not from the
            // minSize field.
            if (hiddenContents == null &&
                (panel.getWidth() < _minSize.width || panel.getHeight() < _minSize.height))
               hideContents();
            else if (hiddenContents != null &&
                     panel.getWidth() >= _minSize.width && panel.getHeight() >= _minSize.height)
               showContents();
         }
      };
      addComponentListener(componentAdapter);
   }
   /**
    * After dispose, resizes no longer hide or show anything.
    */
   public void dispose() {
      removeComponentListener(componentAdapter);
      disposeFields();
   }
   protected void hideContents() {
      hiddenContents = new Vector();
      for (int k=0; k<getComponentCount(); k++) {
         Component c = getComponent(k);
         // Only children that are visible at hide time are recorded, so ones already hidden stay
         // hidden on restore.
         if (c.isVisible()) {
            c.setVisible(false);
            hiddenContents.addElement(c);
         }
      }
      hiddenBorder = getBorder();
      setBorder(null);
   }
   
   protected void showContents() {
      for (int k=0; k<hiddenContents.size(); k++) {
         Component c = (Component)hiddenContents.elementAt(k);
         c.setVisible(true); 
      }
      hiddenContents = null;
      setBorder(hiddenBorder);
   }
}
