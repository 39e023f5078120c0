package com.briremex.ge;

/**
 * Interface that is implemented by any class that may
 * have to wait for a thread to finish.
 * <p>
 * This interface also includes methods related to
 * global variables.  These methods are probably not
 * needed in this class, but are currently included
 * simply for convenience.
 */
public interface IBusy {

   /**
    * Returns true if this object will not accept another task
    * because it is already busy with another task.
    */
   public boolean isBusy();
   
   /**
    * Sets the status code of this object to busy (i.e. not
    * available for new task).  This method is used to inhibit
    * starting concurrent tasks by other threads.
    * This method should protect its test by a
    * <code>synchronized(this)</code> statement to prevent race conditions.
    */
   public void setBusy();

   /**
    * Sets the status code of this object to not busy.
    */
   public void clearBusy();

   /**
    * If there is a global variable with the specified
    * <code>index</code> value then it's <code>NumValue</code>
    * is returned.
    * @return <code>NumValue</code> of the specified global,
    * or null if there is no variable with the specified
    * <code>index</code> value.
    */
   public NumValue getGlobal(int index);
   
   /**
    * Sets the value of the global variable with the specified
    * <code>index</code> to the specified <code>value</code>.
    * @param index <code>int</code> that identifies the
    * desired global variable.
    * @param value <code>NumValue</code> to use for this global variable.
    *              If this argument is null, this method simply returns.
    * @param source <code>Raster</code> responsible for this operation.
    *               This may influence global variables that match source.
    */
   public void setGlobal(int index, NumValue value, Raster source);
   
   /**
    * Clears certain global variables.
    * Source is the Raster that originated the empty operation.
    * -   If Source is null then all globals are reset.
    * -   else if the Source is not async, then all globals are reset.
    * -   else if the global is undo-able then it is not reset.
    * -   else if the Source is part of a history then it is not to be reset if the Source is hidden by this operation.
    * -   else if the Source is not part of a history then it is not to be reset if the Source is the same as the Global.
    * -   else if the Source is part of a history then it is not to be reset if the Source is removed from the same history.
    * -   else the global is reset.
    */
   public void clearGlobals(Raster source);
}
