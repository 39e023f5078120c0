/*
 * Scroll bar whose unit increment, block increment and enabled state are mirrored in a
 * ScrollBarPropertyModel that it observes. Its setters update Swing and the model, then notify
 * observers with the bar itself as the argument. update ignores notices carrying this bar and
 * otherwise reapplies the model's values on the UI thread. The second constructor also wraps an
 * ABoundedRangeModel so the bar's range follows it.
 */
package com.briremex.ge;

import java.util.Observable;
import java.util.Observer;

import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JScrollBar;

public class IntScrollBar_Swing extends JScrollBar implements Observer {
   private ScrollBarPropertyModel propertyModel;

   private void disposeFields() {
      propertyModel = null;
   }
   public IntScrollBar_Swing(int orientation) {
      super (orientation);
      propertyModel = new ScrollBarPropertyModel(getUnitIncrement(), getBlockIncrement());
      propertyModel.addObserver(this);
   }
   public IntScrollBar_Swing(int orientation, ABoundedRangeModel model, ScrollBarPropertyModel propModel) {
      super (orientation);
      setModel(new BoundedRangeModel_Swing(model));
      propertyModel = propModel;
      propertyModel.addObserver(this);
      // The super setters copy the model's increments without writing back to the model or
      // notifying.
      super.setUnitIncrement((int)propertyModel.getUnitIncrement());
      super.setBlockIncrement((int)propertyModel.getBlockIncrement());
   }
   public void dispose() {
      // Swapping in a default model and removing the observer stop the shared models from reaching
      // this bar.
      setModel(new DefaultBoundedRangeModel());
      propertyModel.deleteObserver(this);
      disposeFields();
   }
   public ScrollBarPropertyModel getPropertyModel() {
      return propertyModel;
   }
   public void setUnitIncrement(int value) {
      super.setUnitIncrement(value);
      propertyModel.setUnitIncrement(value);
      propertyModel.notifyObservers(this);
   }
   public void setBlockIncrement(int value) {
      super.setBlockIncrement(value);
      propertyModel.setBlockIncrement(value);
      propertyModel.notifyObservers(this);
   }
   public void setEnabled(boolean enabled) {
      super.setEnabled(enabled);
      if (propertyModel == null) return; // called by the JScrollBar constructor before it is set
      propertyModel.setEnabled(enabled);
      propertyModel.notifyObservers(this);
   }
   public void superSetEnabled(boolean enabled) {
      super.setEnabled(enabled);
   }
   public void update(Observable o, Object arg) {
      if (arg != this) {
         AppGE.getApp().invokeOnUIThread(new Runnable() {
            public void run() {
               IntScrollBar_Swing.this.setUnitIncrement((int)propertyModel.getUnitIncrement());
               IntScrollBar_Swing.this.setBlockIncrement((int)propertyModel.getBlockIncrement());
               // Enabling goes through superSetEnabled so the model isn't written again; disabling
               // goes through Platform_Swing.disableJScrollBar.
               if (propertyModel.isEnabled())
                  IntScrollBar_Swing.this.superSetEnabled(true);
               else
                  Platform_Swing.disableJScrollBar(IntScrollBar_Swing.this);
            }
         }, true);
      }
   }
}
