/*
 * Copies file-dialog settings from a FileOptions object into flat fields, runs the dialog through
 * the native runDialog while the Platform Carbon lock is held, and writes the outcome back into
 * the same FileOptions. When a one-shot timer is used and runDialog reports the dialog as still
 * running, ask blocks on this object's monitor until callback stores the results and calls notify.
 * callbackUnsyc does the same copy without locking or waking anyone. beginLock and endLock expose
 * the Carbon lock by itself.
 */
package com.briremex.ge;

import java.awt.Frame;
import java.io.File;

public class AskFile_NavServices extends AskFile {
	/**
	 * Kept from the last ask call so the callbacks know which options object receives the results.
	 */
	protected FileOptions fileOptions;

	protected boolean accept = false;
  protected int error = 0;
  protected boolean saving = false;
  protected String currentDirectory = null;
  protected String path = null;
  protected String windowTitle = null;
  protected String approveButtonText = null;
  protected String saveFileName = null;
  protected String filterExtension = null;
  protected String filterFileType = null;
  protected boolean selectDefaultLocation = false;
  protected boolean directoriesOnly = false;
  protected boolean showHidden = false;
  protected boolean readOnly = false;
  protected boolean immediateEdit = false;
  protected boolean useLargeBuffer = false;
  protected boolean dontResolve = false;
  protected String readOnlyTitle = null;
  protected String immediateEditTitle = null;
  protected String useLargeBufferTitle = null;
  protected String dontResolveTitle = null;

	public native boolean runDialog(boolean useOneShotTimer);

	public synchronized boolean ask(Frame parent, FileOptions fileOptions) {
  	boolean running = false;
  	
  	this.fileOptions = fileOptions;
  	
  	this.saving = fileOptions.saving;
	  this.currentDirectory = fileOptions.currentDirectory != null ? fileOptions.currentDirectory.getAbsolutePath() : null;
	  // An existing directory given as selectedFile overrides currentDirectory and turns on
	  // selectDefaultLocation; saveFileName below still takes that directory's name.
	  if (fileOptions.selectedFile != null && fileOptions.selectedFile.exists() && fileOptions.selectedFile.isDirectory()) {
	    this.currentDirectory = fileOptions.selectedFile.getAbsolutePath();
	    this.selectDefaultLocation = true;
	  }
	  this.windowTitle = fileOptions.title;
	  this.approveButtonText = fileOptions.approveButtonText;
	  this.directoriesOnly = fileOptions.directoriesOnly;
	  this.showHidden = fileOptions.showHidden;
	  this.readOnly = fileOptions.readOnly;
	  this.immediateEdit = fileOptions.immediateEdit;
	  this.useLargeBuffer = fileOptions.useLargeBuffer;
	  this.dontResolve = fileOptions.dontResolve;
	  // A negative index copies no title, and a valid index picks the label out of checkBoxTitles;
	  // the same rule holds for the three checks that follow.
	  if (fileOptions.readOnlyIndex >= 0) {
	  	readOnlyTitle = fileOptions.checkBoxTitles[fileOptions.readOnlyIndex];
	  }
	  if (fileOptions.immediateEditIndex >= 0) {
	  	immediateEditTitle = fileOptions.checkBoxTitles[fileOptions.immediateEditIndex];
	  }
	  if (fileOptions.useLargeBufferIndex >= 0) {
	  	useLargeBufferTitle = fileOptions.checkBoxTitles[fileOptions.useLargeBufferIndex];
	  }
	  if (fileOptions.dontResolveIndex >= 0) {
	  	dontResolveTitle = fileOptions.checkBoxTitles[fileOptions.dontResolveIndex];
	  }
	  this.saveFileName = fileOptions.selectedFile != null ? fileOptions.selectedFile.getName() : null;
	  // Two or more filter extensions throw ProgramError before any dialog is shown; the file type
	  // filter below follows the same rule.
	  if (fileOptions.filterExtensions != null && fileOptions.filterExtensions.length > 0) {
	    if (fileOptions.filterExtensions.length > 1) {
	      // error, not implemented yet
	      throw new ProgramError("Not implemented yet");
	    } else {
	      this.filterExtension = fileOptions.filterExtensions[0];
	    }
	  }
	  if (fileOptions.filterFileTypes != null && fileOptions.filterFileTypes.length > 0) {
	    if (fileOptions.filterFileTypes.length > 1) {
	      // error, not implemented yet
	      throw new ProgramError("Not implemented yet");
	    } else {
	      this.filterFileType = fileOptions.filterFileTypes[0];
	    }
	  }
	  
	  // On Cocoa-based platforms no timer is used, so ask returns right after runDialog without
	  // waiting.
	  boolean useOneShotTimer = !Platform.isCocoaBased();
	  
	  try {
	  	Platform.lockCarbon();
	  	running = runDialog(useOneShotTimer);
	  } finally {
	  	Platform.releaseCarbon();
	  }
	  // wait releases the monitor that synchronized ask holds, letting the synchronized callback
	  // enter and call notify; an interruption ends the wait silently, and accept is returned as
	  // it stands.
	  if (running && useOneShotTimer) {
	  	try { wait(); } catch (InterruptedException ee) { }
	  }
	
		return accept;
  }
	
	public void beginLock() {
		Platform.lockCarbon();
	}
	
	public void endLock() {
		Platform.releaseCarbon();
	}
	
  // Copies the dialog's results into fileOptions and wakes the thread waiting in ask()
  public synchronized void callback(int err) {
  	error = err;
  	if (accept) {
	  	// Both strings must be non-null here, because the File constructor throws
	  	// NullPointerException on null.
	  	fileOptions.currentDirectory = new File(currentDirectory);
	  	fileOptions.selectedFile = new File(path);
	    fileOptions.readOnly = readOnly;
	    fileOptions.immediateEdit = immediateEdit;
	    fileOptions.useLargeBuffer = useLargeBuffer;
	    fileOptions.dontResolve = dontResolve;
  	}
    notify();
  }
  
  // Same as callback, but without synchronization or notify
  public void callbackUnsyc(int err) {
  	error = err;
  	if (accept) {
	  	fileOptions.currentDirectory = new File(currentDirectory);
	  	fileOptions.selectedFile = new File(path);
	    fileOptions.readOnly = readOnly;
	    fileOptions.immediateEdit = immediateEdit;
	    fileOptions.useLargeBuffer = useLargeBuffer;
	    fileOptions.dontResolve = dontResolve;
  	}
  }
}
