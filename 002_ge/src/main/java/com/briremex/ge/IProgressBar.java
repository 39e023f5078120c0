package com.briremex.ge;

/**
 * Values are longs so progress can count beyond the int range; setRange applies only when the bar
 * is not indeterminate.
 */
public interface IProgressBar {
   /** 
    * @return The Component object associated with this panel.
    */
   public Object getComponent();

   /**
    * Sets the progress bar in the indeterminate state.
    * @param indeterminate <code>boolean</code> true for the indeterminate state.
    */
   public void setIndeterminate(boolean indeterminate);

   /**
    * Set the foreground of the progress bar to dim if specified.
    * @param dim if true, then the foreground color is set to dim in this panel's progress bar.
    */
   public void setDim(boolean dim);

   /**
    * Specifies the new value of the progress bar expressed as a <code>long</code>.
    * @param devValue <code>long</code> value to store for the progress bar.
    */
   public void setValue(long devValue);

   /**
    * For determined progress bar: set the minimum and maximum values of the progress bar.
    * @param minValue The <code>long</code> value to set as min for the progress bar.
    * @param maxValue The <code>long</code> value to set as max for the progress bar.
    */
    public void setRange(long minValue, long maxValue);
}
