package com.briremex.ge;

/**
* Base class for undo/redo commands.
*/
public abstract class Undo {

/**
 * A new command starts in the "done" state, as it is recorded after it has been carried out.
 */
private boolean done = true;

/**
 * Subclasses clear this when they cannot save the state needed to undo.
 */
private boolean undoable = true;

/** Return true if command is in state "done" */
public boolean isDone() {
	return done;
}

/** Set command to state "done" */
protected void setDone(boolean done) {
	this.done = done;
}

/** Return true if this action can be undone. */
public boolean canUndo() {
	return undoable;
}

/** Set if command is undoable */
protected void setUndoable(boolean undoable) {
	this.undoable = undoable;
}

/** Undo string for this command. */
public String getUndoString() {
	return "Undo";
}

/** Redo string for this command. */
public String getRedoString() {
	return "Redo";
}

/** Undo the command. */
public abstract void undo() throws Exception;

/** Redo the command. */
public abstract void redo() throws Exception;


}// class Undo
