package com.briremex.ge;

/**
* Undo command for a raster data edit. Also undoes clipboard changes.
*/

public class UndoDataEdit extends Undo implements IColleague {

protected AFrameGE frameGE;

protected String undoString;

/** Redo string for this action. */
protected String redoString;

/** Old data edit start */
protected long oldDataStart;

/** Old data edit end */
protected long oldDataEnd;

/** Old selection start, for redraw */
protected long oldSelStart;

/** Old selection end */
protected long oldSelEnd;

/** New selection start, for redraw */
protected long newSelStart;

/** New selection end */
protected long newSelEnd;

/** Data at the edit site before edit. If oldData is null, cannot be undone. */
protected Data oldData;

/** New Data at edit site */
protected Data newData;

/** Does this action change the clipboard? If true, restore both after undo/redo. */
protected boolean changesClipboard;

/** Object storing clip contents prior to this action. If several clipboard object movement
steps are carried out in succession, the clipboard will need to be restored to this
state.*/
protected Object clipContentsBefore;

/** Object storing clip contents after this action. If several clipboard object movement
steps are carried out in succession, the clipboard will need to be restored to this
state.*/
protected Object clipContentsAfter;

public UndoDataEdit() {
	super();
}

/**
* Construct an undoable action with an undo string, a redo string, and the new data for
* the edit range start to end of the selected raster. The old selection start and end are
* set to the edit start and end.
* If the edit action might change the clipboard, the clipboard contents are retrieved
* and stored.
*/
public UndoDataEdit(AFrameGE frameGE, String undoString, String redoString,
	boolean changesClipboard, final long start, final long end, Data newData)
	throws CancelException 
{
	// The data being replaced is captured before the edit; an invalid or reversed range leaves
	// oldData null, which makes canUndo() false.
	final Raster raster = frameGE.getSelectedRaster();

	// try to get data being edited
	if (start >= 0 && end >= 0 && end >= start) {
	
		Runnable task = new Runnable() {
			public void run() {
				// The capture covers end - start bits from start, in platform byte order.
				oldData = raster.getData().bitsAt(start, end - start,
					Platform.getBigEndian());
			}
		};
		
		try {
			// A 10 MB memory budget; on failure the user may cancel, and otherwise the edit is
			// kept but not undoable.
			AppGE.canFailMemory(task, 10 * 1024 * 1024, "UndoDataEdit");
		} catch (OutOfMemoryException e) {
			AppGE.askMemoryCancel();
			setUndoable(false);
		}
	}
	
	else
		oldData = null;

	init(frameGE, undoString, redoString, changesClipboard,
		start, end, start, end, oldData, newData);
}

/**
* Frame constructor without specified offsets (edit start and end at selection start and end).
*/
public UndoDataEdit(AFrameGE frameGE, String undoString, String redoString,
	boolean changesClipboard, Data newData)
	throws CancelException 
{
	final Raster raster = frameGE.getSelectedRaster();
	final long start = raster.getStartSelectionOffset();
	final long end = raster.getEndSelectionOffset();

	// try to get data being edited
	if (start >= 0 && end >= 0 && end >= start) {
	
		Runnable task = new Runnable() {
			public void run() {
				oldData = raster.getData().bitsAt(start, end - start,
					Platform.getBigEndian());
			}
		};
		
		try {
			AppGE.canFailMemory(task, 10 * 1024 * 1024, "UndoDataEdit");
		} catch (OutOfMemoryException e) {
			AppGE.askMemoryCancel();
			setUndoable(false);
		}
	}
	
	else
		oldData = null;

	init(frameGE, undoString, redoString, changesClipboard,
		start, end, start, end, oldData, newData);
}

public UndoDataEdit(AFrameGE frameGE, String undoString, String redoString,
	boolean changesClipboard,
	long oldDataStart, long oldDataEnd, long oldSelStart, long oldSelEnd,
	Data oldData, Data newData) 
{
	// This constructor takes oldData from the caller and does no memory check.
	init(frameGE, undoString, redoString, changesClipboard,
		oldDataStart, oldDataEnd, oldSelStart, oldSelEnd, oldData, newData);
}

private void init(AFrameGE frameGE, String undoString, String redoString,
	boolean changesClipboard,
	long oldDataStart, long oldDataEnd, long oldSelStart, long oldSelEnd,
	Data oldData, Data newData)
{
	this.frameGE = frameGE;
	
	this.undoString = undoString;
	this.redoString = redoString;
	
	// data supplied by derived classes and instance constructors
	this.changesClipboard = changesClipboard;
	this.oldDataStart = oldDataStart;
	this.oldDataEnd = oldDataEnd;
	this.oldSelStart = oldSelStart;
	this.oldSelEnd = oldSelEnd;
	this.oldData = oldData;
	this.newData = newData;
	
	// guess initial new selection at end of new data;
	// this assumes insertion, seems reasonable
	newSelEnd = oldDataStart + newData.bitSize();
	// newData must not be null here.
	newSelStart = newSelEnd;

	frameGE.getSelectedRaster();

	// if the clipboard might change during this action, get its current value
	// would use string only, but do this in case clip is Data from previous memory error
	if (changesClipboard) {
	
		try {
			clipContentsBefore = AClipboardFrame.getClipboardString();
			if (clipContentsBefore == null)
				clipContentsBefore = AClipboardFrame.getClipboardData(true);
		} catch (OutOfMemoryException e) {
			// A null clipContentsBefore marks the clipboard as unsaved; undo then only warns.
			clipContentsBefore = null;
		}
	}
}

/**
* Accommodate paste selection algorithms, which call this after completion with
* selection data for redo.
*/
public void setNewSelection(long newSelStart, long newSelEnd)
{
	this.newSelStart = newSelStart;
	this.newSelEnd = newSelEnd;
}

/** Undo string for this action. */
public String getUndoString() {
	return canUndo() ? undoString : "Can" + '\u2019' + "t Undo";
}

/** Redo string for this action. */
public String getRedoString() {
	return redoString;
}

/** True if base.canUndo and oldData is not null. */
public boolean canUndo() {
	// Undo also needs oldData, so an edit whose old bits could not be read is never undoable.
	return super.canUndo() && oldData != null;
}

/**
Undo the action by restoring the old data at the edit site.  If the action
changed the clipboard, restore it before doing the edit.
*/
public void undo()
	throws Exception
{
	if (canUndo()) {
	
		// Selections are cleared while the entries they refer to still exist.
		frameGE.clearMetaOrDataSelections();
				
		if (changesClipboard) {
		
			// clipContentsBefore is null if it could not be saved
			if (clipContentsBefore == null) {
				AppGE.getApp().warnAlert(
					"Undo will not be able to restore the clipboard.");
			}
		
			else {
			
				// save the current clipboard contents
				// can possibly fail with memory error
				try {
					clipContentsAfter = AClipboardFrame.getClipboardString();
					if (clipContentsAfter == null)
						clipContentsAfter = AClipboardFrame.getClipboardData(true);
				} catch (OutOfMemoryException e) {
					clipContentsAfter = null;
				}
											
				// now set the clipboard contents
				if (clipContentsBefore instanceof String)
					AClipboardFrame.setClipboardString((String) clipContentsBefore);
				else
					AClipboardFrame.setClipboardData((Data) clipContentsBefore);							
			}				
		}
		// This check runs after the clipboard has already been restored.
		if (oldData == null || newData == null)
			throw new ProgramError("cannot undo");
			
		Raster raster = frameGE.getSelectedRaster();
		boolean bigEndian = Platform.getBigEndian();
		ModelGE modelGE = frameGE.getModel();
		ControllerGE controllerGE = frameGE.getController();

		// disable the listener while the model is in an invalid state
		controllerGE.suspend();
		
		// Other rasters are marked pending before the shared data changes.
		frameGE.setOtherRastersPending(raster);
		
		// now carry out the data replacement by removing newData and inserting oldData
		// change count gets decremented twice
		Data data = raster.getData();
		// Removes the newData.bitSize() bits inserted at oldDataStart and puts oldData back there.
		data.replaceFrom(oldData, 0, oldData.bitSize(),
			oldDataStart, newData.bitSize(), bigEndian);
		// Decremented twice, once for the removal and once for the insertion.
		data.decrementChangeCount();
		data.decrementChangeCount();
		
		// notify observers of the change
		modelGE.notifyObservers(this);
		// Observers are notified while the controller is suspended, so the listener does not react
		// to the change.
		modelGE.getData(modelGE.getForkIndex()).notifyObservers(this);
		
		// turn the listener back on
		controllerGE.resume();	
		
		// sync display
		Raster.RasterSelectionRange rsr = new Raster.RasterSelectionRange();
		rsr.startSel = oldSelStart;
		rsr.startAtEOL = false;
		rsr.endSel = oldSelEnd;
		// A non-empty selection ends at end of line; a caret does not.
		rsr.endAtEOL = (oldSelStart != oldSelEnd);

		raster.updateEntryTree(true, null, rsr, true, true);
		
		setDone(false);
		
	}
}

/**
Redo the action by restoring the newData at the edit site.  If the action
changed the clipboard, restore it first.
*/
public void redo()
	throws Exception
{
	frameGE.clearMetaOrDataSelections();

	if (changesClipboard) {
	
		// clipContentsAfter is null if it could not be saved
		if (clipContentsAfter == null) {
			AppGE.getApp().warnAlert(
				"Redo will not be able to restore the clipboard.");
		}
		
		else {
		
			// save the current clipboard contents
			// can possibly fail with memory error
			try {
			
				clipContentsBefore = AClipboardFrame.getClipboardString();
				if (clipContentsBefore == null)
					clipContentsBefore = AClipboardFrame.getClipboardData(true);
			} catch (OutOfMemoryException e) {
				clipContentsBefore = null;
			}
					
			// now set the clipboard contents
			if (clipContentsAfter instanceof String)
				AClipboardFrame.setClipboardString((String) clipContentsAfter);
			else
				AClipboardFrame.setClipboardData((Data) clipContentsAfter);							
		}				
	}
		
	// Redo passes true so that pure insertions with an empty old range are redone too.
	doCommand(true);

}

/**
Do the edit command (used in redo). Returns false and does
nothing if the edit range is invalid, or empty and emptySelectionOK is false.
*/
public boolean doCommand(boolean emptySelectionOK) {

	boolean success = true;
	
	// Both bounds must be non-negative, and an empty range is accepted only when emptySelectionOK
	// is true.
	if (oldDataStart >= 0 && oldDataEnd >= 0 && (
		oldDataStart != oldDataEnd || emptySelectionOK)
	) {	
		// clear meta, data selections while old ranges (entries) still exist
		frameGE.clearMetaOrDataSelections();
		
		Raster raster = frameGE.getSelectedRaster();
		boolean bigEndian = Platform.getBigEndian();
		ModelGE modelGE = frameGE.getModel();
		ControllerGE controllerGE = frameGE.getController();

		// disable the listener while the model is in an invalid state
		controllerGE.suspend();
		
		frameGE.setOtherRastersPending(raster);
	
		// now carry out the data replacement by removing and inserting
		Data data = raster.getData();
		// Replaces oldDataEnd - oldDataStart bits at oldDataStart with all of newData.
		data.replaceFrom(newData, 0, newData.bitSize(),
			oldDataStart, oldDataEnd - oldDataStart, bigEndian);
		
		// notify observers of the change
		modelGE.notifyObservers(this);
		modelGE.getData(modelGE.getForkIndex()).notifyObservers(this);
		
		// turn the listener back on
		controllerGE.resume();	
		
		// sync display
		Raster.RasterSelectionRange rsr = new Raster.RasterSelectionRange();
		rsr.startSel = newSelStart;
		rsr.startAtEOL = false;
		rsr.endSel = newSelEnd;
		rsr.endAtEOL = (newSelStart != newSelEnd);
		
		raster.updateEntryTree(true, null, rsr, true, true);
		
		setDone(true);
	}
	
	else
		success = false;
	
	return success;
	
}

/**
* Nothing to do; this colleague is not mediated.
*/
public void setMediator(IMediator mediator, int colleagueType,
		int colleagueIndex)
{
}

/**
* Send an action from this colleague. Just pass to controllerGE, no need for mediator.
*/
public void sendAction(int actionType, Object eventObject) {
	
	// Actions go straight to the controller because this colleague has no mediator.
	frameGE.getController().handleAction(this, actionType, eventObject); 
	
}

/**
* Name of this colleague.
* @return Name of this colleague.
*/
public String getName() {
	return "UndoDataEdit";
}

/**
* Type of this colleague.
* @return Type of this colleague.
*/
public int getType() {
	
	return 6;
	
}

/** Not used. */
public int getIndex() {
	return 0;
}

}// class UndoDataEdit
