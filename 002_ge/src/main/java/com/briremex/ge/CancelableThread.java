package com.briremex.ge;

import java.util.Date;

public class CancelableThread extends Thread {
    
    /**
     * Written by cancel() and read by checkCancel() on the worker thread.
     */
    private volatile boolean cancelled = false;
    
    private volatile boolean done = false;
    
    /**
     * Progress fields are volatile so a UI thread can poll them while the worker writes them,
     * without locking.
     */
    private volatile boolean progressIndeterminate = true;
    private volatile long progressValue = 0;
    private volatile long minProgressValue = 0;
    private volatile long maxProgressValue = 0;
    private volatile String progressLabel = "Working\u2026";
    
    /**
     * The time in milliseconds when the thread was started.
     **/
    private long startTime = 0;
    
    /**
     * Throws CancelException if the current thread is a CancelableThread
     * that has been cancelled.
     **/
    public static void checkCancel() throws CancelException {
	Thread t = currentThread();
	if (t instanceof CancelableThread) {
	    if (((CancelableThread)t).isCancelled()) {
		throw new CancelException();
	    }
	}
    }
    
    public CancelableThread() {
	super();
	// Every constructor sets the platform's worker priority.
	setPriority(Platform.getWorkerPriority());
    }
    
    public CancelableThread(Runnable target, String name) {
	super(target, name);
	setPriority(Platform.getWorkerPriority());
    }
    
    public CancelableThread(Runnable target) {
	super(target);
	setPriority(Platform.getWorkerPriority());
    }
    
    public CancelableThread(String name) {
	super(name);
	setPriority(Platform.getWorkerPriority());
    }
    
    /**
     * Starts this thread. Also sets startTime.
     **/
    public void start() {
	// startTime is set before super.start(), so the running thread already sees it.
	Date now = new Date();
	startTime = now.getTime();
	super.start();
    }
    
    /**
     * Sets the cancelled variable and notifies any threads that wait()
     * for the cancel to know that they can terminate their wait.
     **/
    public synchronized void cancel() {
	cancelled = true;
	// Wakes only one thread waiting on this object's monitor.
	notify();
    }
    
    /**
     * Sets the done variable.
     **/
    public void setDone() {
	done = true;
    } // setDone()
    
    /**
     * Return the done variable. Because done is volatile, there is no
     * need to make this method synchronized.
     **/
    public boolean isDone() {
	return done;
    }
    
    /**
     * Return the cancelled variable.
     **/
    public synchronized boolean isCancelled() {
	// Synchronized, although the field is volatile, so it shares the monitor with cancel().
	return cancelled;
    }

    public void setProgressIndeterminate(boolean progressIndeterminate) {
	this.progressIndeterminate = progressIndeterminate;
    } // setProgressIndeterminate()

    public void setProgressValue(long progressValue) {
	this.progressValue = progressValue;
    } // setProgressValue()

    public void setProgressLabel(String progressLabel) {
	this.progressLabel = progressLabel;
    } // setProgressLabel()

    public void setProgressRange(long minProgressValue,
	long maxProgressValue) {

	this.minProgressValue = minProgressValue;
	this.maxProgressValue = maxProgressValue;
    }

    public boolean isProgressIndeterminate() {
	return progressIndeterminate;
    }

    public long getProgressValue() {
	return progressValue;
    }

    public String getProgressLabel() {
	return progressLabel;
    }

    public long getMinProgressValue() {
	return minProgressValue;
    }

    public long getMaxProgressValue() {
	return maxProgressValue;
    }

    public long getStartTime() {
	return startTime;
    }
    
} // CancelableThread class
