package com.briremex.ge;

/**
 * Interface that should be implemented by classes that
 * have tasks started by other threads and need to wait till finished.
 */
public interface IWaiting {
   
   /**
    * Signal that this object's task is starting.
    * Typically used to block displays that may conflict.
    */
   public void setWaiting();
   
   /**
    * Signal that this object's task has ended.
    */
   public void clearWaiting();
   
   /**
    * @return true if this object is still working
    * (i.e. setWaiting() method has been called more recently
    * than clearWaiting()) or the display is not up to date.
    */
   public boolean isWaiting();
}
