package com.briremex.ge;

/**
* Object to support undo of a text display edit.
*/

public class UndoTextEdit extends Undo {

/**
 * Stays true after the first undo, so textAfter and the after-selection are captured only once.
 */
protected boolean undone = false;

protected ADataStringPane dataStringPane;

/** Undo string for this action. */
protected String undoString;

/** Redo string for this action. */
protected String redoString;

/** Does this action change the clipboard? */
protected boolean changesClipboard;


/** Bytes of the displayed text before this action, kept as bytes so any data comes back exactly. */
protected byte[] textBefore;

/** Anchor and final selected row/col in text pane before action.*/
protected long anchorSelectedRowBefore;

protected long finalSelectedRowBefore;

protected int anchorSelectedColBefore;

protected int finalSelectedColBefore;


/** Bytes of the displayed text after this action. */
protected byte[] textAfter;

/** Anchor and final selected row/col in text pane after action.*/
protected long anchorSelectedRowAfter;

protected long finalSelectedRowAfter;

protected int anchorSelectedColAfter;

protected int finalSelectedColAfter;


/** Object storing clip contents prior to this action. If several clipboard object movement
steps are carried out in succession, the clipboard will need to be restored to this
state.*/
protected Object clipContentsBefore;

/** Object storing clip contents after this action. If several clipboard object movement
steps are carried out in succession, the clipboard will need to be restored to this
state.*/
protected Object clipContentsAfter;

public UndoTextEdit(final ADataStringPane dataStringPane,
	String undoString, String redoString, final boolean changesClipboard,
	boolean failureAllowed) throws CancelException
{
	this.dataStringPane = dataStringPane;
	
	this.undoString = undoString;
	this.redoString = redoString;
	
	this.changesClipboard = changesClipboard;
	
	// save text selection prior to action
	ModelTextSelection mts = dataStringPane.getModelTextSelection();
	
	// The selection is read before the task runs, so it is saved even if capturing the text fails.
	anchorSelectedRowBefore = mts.getAnchorSelectedRow();
	finalSelectedRowBefore = mts.getFinalSelectedRow();

	anchorSelectedColBefore = mts.getAnchorSelectedCol();
	finalSelectedColBefore = mts.getFinalSelectedCol();
	
	Runnable task = new Runnable() {
		public void run() {
		
			try {
			
				// get the text before the action
				textBefore = dataStringPane.getRaster().getData().getBytes();
			
				// if the clipboard might change during this action, get its current value
				// would use string only, but do this in case clip is Data from previous memory error
				if (changesClipboard) {
			
					clipContentsBefore = AClipboardFrame.getClipboardString();
					if (clipContentsBefore == null)
						clipContentsBefore = AClipboardFrame.getClipboardData(false);
				}
			
			} catch (OutOfMemoryException e) {
				throw new OutOfMemoryError();
			}
		}
	};
	
	// When failureAllowed is true, a memory failure may let the user cancel the action; otherwise
	// it is silently recorded as not undoable.
	if (failureAllowed) {
		try {
			AppGE.canFailMemory(task, 10 * 1024 * 1024, "UndoTextEdit");
		} catch (OutOfMemoryException e) {
			AppGE.askMemoryCancel();
			setUndoable(false);
		}
	}
	else {
		try {
			// The task runs directly; an OutOfMemoryError clears both partial captures.
			task.run();
		} catch (OutOfMemoryError e) {
			textBefore = null;
			clipContentsBefore = null;
			setUndoable(false);
		}
	}
		
}


/** Undo string for this action. */
public String getUndoString() {
	return canUndo() ? undoString : "Can" + '\u2019' + "t Undo";
}

/** Redo string for this action. */
public String getRedoString() {
	return redoString;
}

/**
* Undo the action by restoring the text box and clipboard to their former state.
*/
public void undo()
	throws Exception
{
	if (canUndo()) {
	
		ModelTextSelection mts = dataStringPane.getModelTextSelection();
		
		// if this is the first undo, cache the current text box content and selection
		if (!undone) {
			
			// Taken on the first undo, when the text box still shows the result of the action.
			textAfter = dataStringPane.getRaster().getData().getBytes();

			anchorSelectedRowAfter = mts.getAnchorSelectedRow();
			finalSelectedRowAfter = mts.getFinalSelectedRow();

			anchorSelectedColAfter = mts.getAnchorSelectedCol();
			finalSelectedColAfter = mts.getFinalSelectedCol();

			undone = true;
		}
		// restore the old text box content and clipboard
		if (changesClipboard) {
		
			// can possibly fail with memory error
			clipContentsAfter = AClipboardFrame.getClipboardString();
			if (clipContentsAfter == null) clipContentsAfter =
					AClipboardFrame.getClipboardData(true);
					
			if (clipContentsBefore instanceof String)
				AClipboardFrame.setClipboardString((String)clipContentsBefore);
			else
				AClipboardFrame.setClipboardData((Data)clipContentsBefore);
		}
		
		dataStringPane.setTextAndSelection(textBefore,
			anchorSelectedRowBefore, anchorSelectedColBefore,
			finalSelectedRowBefore, finalSelectedColBefore);
		
		setDone(false);
	}
	
}

/**
Redo the action by restoring the clipboard and text box to their state after the action.
*/
public void redo()
	throws Exception
{
	// restore the new text box content and clipboard
	if (changesClipboard) {
	
		// can possibly fail with memory error
		clipContentsBefore = AClipboardFrame.getClipboardString();
		if (clipContentsBefore == null) clipContentsBefore =
				AClipboardFrame.getClipboardData(true);
					
		if (clipContentsAfter instanceof String)
			AClipboardFrame.setClipboardString((String)clipContentsAfter);
		else
			AClipboardFrame.setClipboardData((Data)clipContentsAfter);
	}

	// textAfter is set only by undo, so redo relies on undo having run first.
	dataStringPane.setTextAndSelection(textAfter,
		anchorSelectedRowAfter, anchorSelectedColAfter,
		finalSelectedRowAfter, finalSelectedColAfter);
	
	setDone(true);
	
}

} // class UndoTextEdit
