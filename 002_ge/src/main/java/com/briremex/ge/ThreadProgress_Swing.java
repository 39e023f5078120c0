/*
 * A non-modal progress dialog that follows a CancelableThread and appears only once the task has
 * run for SHOW_DELAY ms and is under half done. The constructor builds a label, a progress bar and
 * a Stop button, then starts a CheckProgressThread that calls checkProgress when it starts and
 * again each time its timer ends. It keeps resetting that timer while the task is missing or not
 * done. checkProgress runs on the UI thread: it copies the task's state into the bar and label,
 * then decides whether to show or hide the dialog. The shown flag links the show step and the hide
 * step.
 */
package com.briremex.ge;

import java.awt.BorderLayout;
import java.awt.Dimension;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.util.Date;

import javax.swing.JDialog;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.Timer;

public class ThreadProgress_Swing extends JDialog
	implements ActionListener {

	/**
	 * Measured from startTime, not from when the dialog is built, so a task that began earlier can
	 * show its dialog on the first poll.
	 */
	public static final long SHOW_DELAY = 3000;	//	3 seconds
	
	protected CancelableThread thread;
	protected IProgressBar progressBar;
	protected JLabel label;
	protected Timer timer;
	protected CheckProgressThread checkProgressThread;
	/**
	 * Milliseconds, in the same clock as Date.getTime, so it can be compared with the current time
	 * in checkProgress.
	 */
	protected long startTime;

	private static class CheckProgressThread
		extends ResetTimerThread
	{
		private static final long DELAY = 200;	//	show progress every .2 seconds
		
		private final ThreadProgress_Swing dialog;
		
		public CheckProgressThread(ThreadProgress_Swing dialog) {
			super("CheckProgressThread", DELAY);
			this.dialog = dialog;
			this.setPriority(Platform.getEventPriority() + 1);
		}
		
		public void start() { super.start(); }
	    public void doStartAction() {
	    	dialog.checkProgress();
	    }
	    /**
	     * While thread is null this keeps resetting, so with no task the polling goes on until
	     * hide cancels it.
	     */
	    public void doFinalAction() {
	    	dialog.checkProgress();
	    	//	If the task thread has not finished yet,
	    	//	restart the timer.
	    	//	Otherwise, just exit this thread.
	    	if (dialog.thread == null || !dialog.thread.isDone())
				this.resetTimer();
	    }
	}
	
	/**
	 * Set once, when checkProgress schedules the show; checkProgress calls safeHide only after
	 * this is true.
	 */
	private boolean shown = false;
	
    public ThreadProgress_Swing(AFrameGE frame, CancelableThread thread) {
    	this(frame, thread, "Working\u2026");
	}

    public ThreadProgress_Swing(AFrameGE frame, String label) {
    	this(frame, null, label);
	}

    public ThreadProgress_Swing(AFrameGE frame, CancelableThread thread, String label) {
		// The owner must be a java.awt.Frame, or this cast throws.
		super((Frame) frame.getGraphicsObject(), "Progress", false);	//	not modal

		this.thread = thread;
		// Using the task's own start time makes the three-second delay count from when the work
		// began.
		if (this.thread != null)
			this.startTime = this.thread.getStartTime();
		else {
			Date now = new Date();
			this.startTime = now.getTime();
		}

		JPanel panel = new JPanel();
		panel.setLayout(new GridBagLayout());

		GridBagConstraints gbc = new GridBagConstraints();

		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.WEST;
		gbc.insets = new Insets(20, 20, 10, 20);
		this.label = new JLabel(label);
		panel.add(this.label, gbc);

		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 1;
		gbc.weighty = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.HORIZONTAL;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.insets = new Insets(0, 20, 20, 20);
		this.progressBar = Platform.getInstance().getProgressBar();
		// Falls back to ProgressBar_OSX when the platform supplies no bar.
		if (this.progressBar == null)	// none off Mac OS X
			this.progressBar = new ProgressBar_OSX();
		// Relies on the bar's component being a JPanel; the fixed 200x16 size sets the width of
		// the bar.
		JPanel progressBarPanel = (JPanel) this.progressBar.getComponent();
		progressBarPanel.setPreferredSize(new Dimension(200, 16));
		panel.add(progressBarPanel, gbc);

		gbc.gridx = 1;
		gbc.gridy = 1;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.CENTER;
		gbc.insets = new Insets(0, 0, 20, 20);
		NoFocus.Button stopButton = new NoFocus.Button("Stop");
		panel.add(stopButton, gbc);

		//	Cancel request.
		//  
		stopButton.addActionListener(new ActionListener()
			{ public void actionPerformed(ActionEvent e) {
				// Cancels the task, if any, and then hides; hide also stops the polling thread.
				if (ThreadProgress_Swing.this.thread != null)
					ThreadProgress_Swing.this.thread.cancel();
				hide();
			} }
		);

		getContentPane().add(panel, BorderLayout.CENTER);
		
		//	An empty canvas on the right side.
		//  
		getContentPane().add(new NoBoxesCanvas(), BorderLayout.EAST);
		
		pack();
		AppGE_Swing.centerWindow(this);
		setResizable(false);

		//	Dim the progress bar while this dialog is inactive.
		//  
		addWindowListener(new WindowAdapter() {
			public void windowActivated(WindowEvent e)
				{ progressBar.setDim(false); }
			public void windowDeactivated(WindowEvent e)
				{ progressBar.setDim(true); }
		});

		//	Start a thread to update the display
		//  
		this.checkProgressThread = new CheckProgressThread(this);
		// Polling starts here, before the dialog is visible, because the delayed show is decided
		// by checkProgress.
		this.checkProgressThread.start();
	}
    
    /**
     * startTime is not changed, so the show delay still counts from construction or from the first
     * thread's start.
     */
    public void setThread(CancelableThread thread)
    	{ this.thread = thread; }
    
    /**
     * text must not be null; comparing first skips setText when the label has not changed between
     * polls.
     */
    public void setLabel(String text) {
    	if (!text.equals(this.label.getText()))
			this.label.setText(text);
    }
    
    /**
     * Lets a non-UI thread show the dialog by passing show() to the UI thread.
     */
    public void safeShow() {
    	Runnable runnable = new Runnable() {
			public void run() {
				show();
			}
    	};
    	
    	AppGE.getApp().invokeOnUIThread(runnable, false);
	}
	
    public void safeHide() {
    	Runnable runnable = new Runnable() {
			public void run() {
				hide();
			}
    	};
    	
    	AppGE.getApp().invokeOnUIThread(runnable, false);
	}
	
	/**
	 * Does nothing unless visible, so a second call, such as from Stop and from checkProgress,
	 * does nothing.
	 */
	public synchronized void hide() {
		if (isVisible()) {
			//	Stop the timer, if any.
			//  
			if (this.timer != null) {
				this.timer.stop();
				this.timer = null;
			}

			//  This will cause the thread to terminate.
			//  
			if (this.checkProgressThread != null) {
				// Cancelling ends the polling thread's reset loop; clearing the field drops the
				// reference.
				this.checkProgressThread.cancel();
				this.checkProgressThread = null;
			}
			
			super.hide();
			dispose();
		}
	}

    /**
     * Allows this dialog to be registered as an ActionListener; each event runs one poll.
     */
    public void actionPerformed(ActionEvent e)
    	{ checkProgress(); }

    public void checkProgress() {
    	Runnable runCheck = new Runnable() {
			public void run() {
				float fractionDone = 0;
				
				//	Update the progress bar, if there is a task thread.
				//	For indeterminate progress, only the
				//	indeterminate state and the label are updated.
				//	
				if (thread != null) {
					boolean indeterminate = thread.isProgressIndeterminate();
					progressBar.setIndeterminate(indeterminate);
					setLabel(thread.getProgressLabel());

					if (!indeterminate) {
						long minValue = thread.getMinProgressValue();
						long maxValue = thread.getMaxProgressValue();
						long value = thread.getProgressValue();
						progressBar.setRange(minValue, maxValue);
						progressBar.setValue(value);
						// Example: min 0, max 200, value 50 gives 50/200 = 0.25, so the dialog may
						// still be shown.
						fractionDone = (float) (value - minValue) /
										   (maxValue - minValue);
					}
				}

				//	If all done, get rid of the progress dialog.
				//	(But only if it was shown.)
				//	If not all done, it may be time yet.
				//	Don't show if at least 50% done.
				//  
				if (thread != null && thread.isDone() && shown)
					safeHide();
				else if (!shown && fractionDone < .5) {
					Date now = new Date();
					// Example: startTime 10000 and SHOW_DELAY 3000 shows the dialog on the first
					// poll at or after 13000, if it is under half done; with no thread
					// fractionDone stays 0.
					if (now.getTime() >= startTime + SHOW_DELAY) {
						shown = true;
						safeShow();
					}
				}
   			}
    	};

    	// Every read of the task and every show or hide decision takes place inside this runnable
    	// on the UI thread.
    	AppGE.getApp().invokeOnUIThread(runCheck, true);
    }
}
