package com.briremex.ge;

/**
* Object to support undo of a copy to the clipboard.  Stores two copies of the clipboard,
* one before the copy, one after.
*/

public class UndoCopy extends Undo {

protected AFrameGE frameGE;

/** Undo string for this action. */
protected String undoString;

/** Redo string for this action. */
protected String redoString;

/** Object storing clip contents prior to this action. If several clipboard object movement
steps are carried out in succession, the clipboard will need to be restored to this
state.*/
protected Object clipContentsBefore;

/** Object storing clip contents after this action. If several clipboard object movement
steps are carried out in succession, the clipboard will need to be restored to this
state.*/
protected Object clipContentsAfter;

/**
* Construct an undoable action with an undo string and a redo string, saving the current
* clipboard contents. If memory runs out, the action is marked as not undoable.
*/
public UndoCopy(AFrameGE frameGE, String undoString, String redoString)
	throws CancelException 
{
	this.frameGE = frameGE;
	
	this.undoString = undoString;
	this.redoString = redoString;
	
	// The task turns OutOfMemoryException into OutOfMemoryError, presumably so that canFailMemory
	// can catch it and report failure as OutOfMemoryException.
	Runnable task = new Runnable() {
		public void run() {
			try {
				clipContentsBefore = AClipboardFrame.getClipboardString();
				if (clipContentsBefore == null)
					clipContentsBefore =
						AClipboardFrame.getClipboardData(false);
			} catch (OutOfMemoryException e) {
				throw new OutOfMemoryError();
			}	
		}
	};
	
	try {
		// Gives the capture a 10 MB (10 * 1024 * 1024 bytes) memory budget.
		AppGE.canFailMemory(task, 10 * 1024 * 1024, "UndoCopy");
	} catch (OutOfMemoryException e) {
		// If memory runs out, the user may cancel (CancelException); otherwise the copy goes ahead
		// but is marked not undoable.
		AppGE.askMemoryCancel();
		setUndoable(false);
	}
}




/** Undo string for this action. */
public String getUndoString() {
	// The right single quote character gives "Can't Undo" with a typographic apostrophe.
	return canUndo() ? undoString : "Can" + '\u2019' + "t Undo";
}

/** Redo string for this action. */
public String getRedoString() {
	return redoString;
}

/**
* Undo the action by saving the current clipboard contents and restoring clipContentsBefore.
*/
public void undo()
	throws Exception
{
	// Undo and redo swap contents: each saves the current clipboard before restoring the other
	// saved state, so repeated undo/redo keeps both sides current.
	if (canUndo()) {
		// save the current clipboard contents
		// can possibly fail with memory error
		clipContentsAfter = AClipboardFrame.getClipboardString();
		if (clipContentsAfter == null) clipContentsAfter =
				AClipboardFrame.getClipboardData(true);

			// Saved contents are either a String or a Data; anything else would fail the cast.
			if (clipContentsBefore instanceof String)
				AClipboardFrame.setClipboardString((String) clipContentsBefore);
			else
				AClipboardFrame.setClipboardData((Data) clipContentsBefore);
				
		setDone(false);
	}
}

/**
Redo the action by saving the current clipboard contents and restoring clipContentsAfter.
*/
public void redo()
	throws Exception
{		
	// save the current clipboard contents
	// can possibly fail with memory error
	clipContentsBefore = AClipboardFrame.getClipboardString();
	if (clipContentsBefore == null) clipContentsBefore =
			AClipboardFrame.getClipboardData(true);

		if (clipContentsAfter instanceof String)
			AClipboardFrame.setClipboardString((String) clipContentsAfter);
		else
			AClipboardFrame.setClipboardData((Data) clipContentsAfter);
	
	// Unlike undo, redo does not check canUndo().
	setDone(true);
}



} // class UndoCopy
