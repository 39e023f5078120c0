/*
 * Base class for application commands. It runs a command's body on the calling thread or on a
 * worker thread, turns any failure into an alert, then starts an optional follow-up action.
 * doAction records the shift key, and with autoStartWorker set it passes itself to a new
 * CancelableThread. That thread calls run and so doAction again, and because the current thread
 * now equals workerThread, action() runs there. Afterwards it checks memory, calls actionDone,
 * marks the worker done and clears it, then starts the chained worker or UI action.
 */
package com.briremex.ge;

import java.io.PrintWriter;
import java.io.StringWriter;
import java.util.Date;

public abstract class AAction implements Runnable {

	/**
	 * Refreshed at the start of every doAction call, so action() sees the key state from when this
	 * run began.
	 */
	protected boolean shiftDown = false;
	
    public static String PROGRAM_ERROR = "An unexpected program error occurred. We are sorry that this has happened\nPlease send mail to support@vendor.example listing the information below\nand describing the circumstances. Thank you.\n\n";
    public static String MEM_FULL_ERROR = "General Edit has unexpectedly used up memory. We are sorry that this\nhas happened. Please send mail to support@vendor.example listing the\ninformation below and describing the circumstances. Thank you.\n\n";
    public static String MEM_FULL_EXCEPTION = "there is not enough memory. Auto-enter and auto-parsing have\nbeen turned off. If possible, please close some documents\nand try again.";
    public static String GENERIC_COLON_ERROR = "Sorry. Could not complete an operation because of an error:\n";
    public static String GENERIC_BECAUSE_ERROR = "Sorry. Could not complete an operation because\n";

    /**
     * lowMemOK keeps isEnabled true even while the application reports very low memory.
     */
    private boolean enabled = true,
    	selected = false,
		postsDialog = false,
		lowMemOK = false;
    private boolean autoStartWorker = false;
    
    private String command;
    /**
     * Set by makeWorkerThread and compared with the current thread in doAction to tell a first
     * call from the run on the worker. It is cleared once the action finishes.
     */
    protected CancelableThread workerThread = null;
    /**
     * Only one of nextWorkerAction and nextUIAction may be set; each setter throws ProgramError if
     * the other is already set.
     */
    private AAction nextWorkerAction = null;
    private AAction nextUIAction = null;

	public AAction(String command) {
		this.command = command;
	}

	public AAction(String command,boolean enabled) {
		this.command = command;
		this.enabled = enabled;
	}

    public AAction(String command,boolean enabled,boolean selected) {
		this.command = command;
		this.enabled = enabled;
		this.selected = selected;
	}

    public AAction(String command,boolean enabled,boolean selected,boolean lowMemOK) {
		this.command = command;
		this.enabled = enabled;
		this.selected = selected;
		this.lowMemOK = lowMemOK;
	}

    public String getName() {
        return this.command;
    }

    public void setNextWorkerAction(AAction nextAction) {
        if (this.nextUIAction!=null) {	throw new ProgramError("AAction.setNextWorkerAction");	}
        this.nextWorkerAction = nextAction;
    }
    public void setNextUIAction(AAction nextAction) {
        if (this.nextWorkerAction!=null) {	throw new ProgramError("AAction.setNextUIAction");	}
        this.nextUIAction = nextAction;
    }


    public void run() {
    	this.doAction();
    }

    public void doActionOnUIThread() {
        AppGE.getApp().invokeOnUIThread(this);
    }

    
    /**
     * The thread gets this object as its Runnable, so its run goes through run() into doAction.
     * startWorkerThread relies on this field being set first.
     */
    public CancelableThread makeWorkerThread() {
        this.workerThread = new CancelableThread(this,getName());
        this.workerThread.setPriority(Platform.getWorkerPriority());
        return this.workerThread;
    }
    
    public void startWorkerThread() {
    	this.workerThread.start();
    	CancelableThread.yield();
    }
    
    /**
     * The progress window is built before the thread starts and is given the thread only after
     * start, with its label already set.
     */
    public void launchProgressAction(AFrameGE parent,String actionString) {
    	ThreadProgress_Swing tps = new ThreadProgress_Swing(parent,actionString);
    	CancelableThread thread = this.makeWorkerThread();
    	thread.setProgressLabel(actionString);
    	this.startWorkerThread();
    	tps.setThread(thread);
    }

    public void doActionOnWorkerThread() {
       this.makeWorkerThread();
       this.startWorkerThread();
    }

    public void actionDone() {
    }

    public void cancel() {
        if (this.workerThread!=null) {
            this.workerThread.cancel();
        }
    }

    public void setAutoStartWorker(boolean startWorker) {
        this.autoStartWorker = startWorker;
    }
    
    public boolean isShiftDown() {
    	return shiftDown;
    }

    public void doAction() {
        if (AppGE.DEBUG) {
        }
        this.shiftDown = ShiftKeyState.isKeyDown();
        // For example, a first call on the UI thread takes this branch and hands off. The worker
        // then calls doAction again, fails the thread test and runs the else branch.
        if (this.autoStartWorker &&  Thread.currentThread()!=this.workerThread) {
			this.doActionOnWorkerThread();
        }
        else {
            (new Date()).getTime();
            try {
                this.action();
            }
            catch (CancelException ce) {}
            catch (ExceptionGE e) {
                AAction.handleError(e,this.getBecauseError(),null,false);
            }
            catch (OutOfMemoryException e) {
                // The fixed MEM_FULL_EXCEPTION text replaces the exception's own message.
                AAction.handleError(e,this.getBecauseError(),AAction.MEM_FULL_EXCEPTION,false);
            }
            catch (RuntimeException re) {
                AAction.handleError(re,AAction.PROGRAM_ERROR,null,true);
            }
            catch (Exception e) {
                AAction.handleError(e,this.getColonError(),null,false);
            }
            catch (OutOfMemoryError e2) {
                AAction.handleError(e2,this.getBecauseError(),AAction.MEM_FULL_ERROR,true);
            }
            catch (Throwable t) {
                AAction.handleError(t,AAction.PROGRAM_ERROR,null,true);
            }
            if (AppGE.DEBUG) {
            }
            // Reached after success, cancellation or a handled error alike, so cleanup and
            // chaining always happen.
            AppGE.checkMemory();
            this.actionDone();
            if (this.workerThread!=null) {
            	this.workerThread.setDone();
            	// Clearing lets a later autoStartWorker call start a fresh thread instead of
            	// treating a finished one as current.
            	this.workerThread = null;
            }
            if (this.nextWorkerAction!=null) {
                // The chained action starts on its own new worker thread rather than reusing this
                // one.
                this.nextWorkerAction.doActionOnWorkerThread();
            }
            else if (this.nextUIAction!=null) {
                this.nextUIAction.doActionOnUIThread();
            }
        }
    }

    /**
     * A null or empty name falls back to the generic text. A name of Save gives "Sorry. Could not
     * complete the Save command because" plus a newline.
     */
    private String getBecauseError() {
        String text;
        if (this.getName()==null) {
            text = AAction.GENERIC_BECAUSE_ERROR;
        }
        else if (this.getName().length()==0) {
            text = AAction.GENERIC_BECAUSE_ERROR;
        }
        else {
            text = "Sorry. Could not complete the " + this.getName() + " command because\n";
        }
        return text;
    }

    private String getColonError() {
        String text;
        if (this.getName()==null) {
            text = AAction.GENERIC_COLON_ERROR;
        }
        else if (this.getName().length()==0) {
            text = AAction.GENERIC_COLON_ERROR;
        }
        else {
            text = "Sorry. Could not complete the " + this.getName() + " command because of an error:\n";
        }
        return text;
    }

    /**
     * The message comes from defaultMessage, else the localized message, else toString. An
     * exception with no message therefore shows just its class name. Only program errors get the
     * stack trace appended.
     */
    public static void handleError(Throwable t,String defaultText,String defaultMessage,boolean programError) {
        String text = defaultText;
        String message = defaultMessage;
        if (message==null) {
            message = t.getLocalizedMessage();
        }
        if (message==null) {
            message = t.toString();
        }
        text += message;
        if (programError) {
            try {
                StringWriter sw = new StringWriter();
                PrintWriter pw = new PrintWriter(sw);
                t.printStackTrace(pw);
                pw.close();
                sw.close();
                text += ("\n\n" + sw.toString());
            }
            catch (Throwable t2) { }
            if (AppGE.DEBUG) {
                System.err.println(text);
            }
        }
        AAction.postAlert(programError,text);
    }


    /**
     * forceQuit picks the force-quit alert over the stop alert and is also passed on to
     * invokeOnUIThread.
     */
    protected static void postAlert(final boolean forceQuit,final String text) {
		Runnable block = new Runnable() {
			public void run() {
				if (forceQuit) {
					AppGE.getApp().forceQuitAlert(text);
				}
				else {
					AppGE.getApp().stopAlert(text);
				}
			}
		};
		AppGE.getApp().invokeOnUIThread(block,forceQuit);

    }

    /**
     * Subclasses put the command body here. Anything it throws is caught and reported by doAction.
     */
    public abstract void action() throws Exception;

	public void update() {
	}

	public boolean isEnabled() {
 		// Even when enabled is true, this returns false under very low memory unless lowMemOK is
 		// set.
 		return this.enabled && (this.lowMemOK || (!AppGE.isVeryLowMem()));
	}

	public boolean isSelected() {
		return this.selected;
	}

    public boolean actionPostsDialog() {
		return this.postsDialog;
	}

	public void setLowMemOK(boolean b) {
		this.lowMemOK = b;
	}

    public void setEnabled(boolean b) {
		this.enabled = b;
	}

    public void setSelected(boolean b) {
		this.selected = b;
	}

    public void setPostsDialog(boolean b) {
		this.postsDialog = b;
	}

}
