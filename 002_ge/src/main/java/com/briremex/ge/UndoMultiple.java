package com.briremex.ge;

import java.util.Vector;

/**
* Execute a number of undo commands as one atomic undo.
*/

public class UndoMultiple extends Undo {

/** Undo string for this action. */
protected String undoString;

/** Redo string for this action. */
protected String redoString;

/** List of commands */
protected Vector undoList;

public UndoMultiple(String undoString, String redoString) {

	this.undoString = undoString;
	this.redoString = redoString;
	// Commands are kept in the order added.
	undoList = new Vector();
	
}

/** Add an undo command to the list. Undone in reverse order. */
public void addUndoCommand(Undo undoCommand)
{
	undoList.addElement(undoCommand);
}

/** Undo string for this action. */
public String getUndoString() {
	return undoString;
}

/** Redo string for this action. */
public String getRedoString() {
	return redoString;
}

/** Executes undo commands in reverse order */
public void undo()
	throws Exception
{
	// Undone newest first, since later commands may depend on state set by earlier ones.
	for (int k = undoList.size() - 1; k >= 0; k--) {
	
		Undo undoCommand = (Undo) undoList.elementAt(k);
		
		undoCommand.undo();
		
	}
	
	setDone(false);
}

/** Executes redo commands in proper order */
public void redo()
	throws Exception
{
	// Redone oldest first, the order in which they were first carried out.
	for (int k = 0; k < undoList.size(); k++) {
	
		Undo undoCommand = (Undo) undoList.elementAt(k);
		
		undoCommand.redo();
		
	}
	
	setDone(true);
}

}// class UndoMultiple
