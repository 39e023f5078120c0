/*
 * Runs doStartAction once, then loops until cancelled. Each pass waits for a quiet period of delay
 * milliseconds after the latest resetTimer call, or for dontWait, and then runs doFinalAction.
 * Timer state changes under the object's monitor, and resetTimer and dontWait notify so a waiting
 * loop re-checks at once. For delay 500, resets at 0 and 300 ms fire the action at about 800 ms.
 */
package com.briremex.ge;

import java.util.Date;

public abstract class ResetTimerThread extends CancelableThread {

    private long delay;
    private volatile boolean timing = false;
    private volatile long startTimer;
    private volatile boolean immediate = false;
    
    public ResetTimerThread(String name, long delay) {
        super(name);
        this.delay = delay;
    }
    
    public synchronized void resetTimer() {
        startTimer = new Date().getTime();
        timing = true;
        notify();
    }

    public synchronized void dontWait() {
        immediate = true;
        notify();
    }
    
    public synchronized void clearImmediate() {
        immediate = false;
    }

    /**
     * Clears timing when it reports done, so the next action needs a fresh resetTimer or dontWait.
     */
    public synchronized boolean timerDone() {
        long now = new Date().getTime();
        boolean done = immediate || timing && now >= startTimer + delay;
        if(done)
            timing = false;
        return done;
    }

    /**
     * Sleeps until notified while no timer is running.
     */
    private synchronized void doPause() {
        if (!timing && !isCancelled()) {
            try {
                wait();
            } catch (InterruptedException e) {
            }
        }
    }

    /**
     * Waits only for the time left before the deadline; a notify from resetTimer cuts the wait
     * short, so the caller recomputes against the new start.
     */
    private synchronized void waitForTimer() {
        if (timing && !isCancelled()) {
            try {
                long now = new Date().getTime();
                long time = delay - (now - startTimer);
                if (time > 0)
                    wait(time);
            } catch (InterruptedException e) {
            }
        }
    }

    public void run() {
        doStartAction();
        resetTimer();
        while (!isCancelled()) {
            doPause();
            while (!isCancelled() && !timerDone()) {
                waitForTimer();
            }
            if (!isCancelled()) {
                clearImmediate();
                doFinalAction();
            }
        }
    }
    
    public abstract void doStartAction();
    
    public abstract void doFinalAction();
    
}
