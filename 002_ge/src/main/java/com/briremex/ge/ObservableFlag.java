package com.briremex.ge;

import java.util.Observable;

/** A class which contains a flag that can be observed for changes.
	Provides a simple way to avoid simultaneous entrance to routines/threads.
 */
public class ObservableFlag extends Observable {
	private boolean value = false;
 	protected void setValue(boolean value) {
		this.value = value;
		// setChanged only marks a change; observers hear of it only when notifyObservers is
		// called.
		setChanged();
	}
	
	public boolean getValue() {
		return value;
	}
	
   /* Check to see if access is allowed and asserts a lock if it is */
	// Used to prevent simultaneous access by multiple threads
	public synchronized boolean attemptLock() {
		// Attempt lock only if not already locked
		boolean lockOK = !value;
		if(lockOK) { setValue(true); }
		return lockOK;
   }
   
   /**
    * The lock is not tied to its owner, so any caller can release it.
    */
   public synchronized void clearLock() { setValue(false); }
	
}
