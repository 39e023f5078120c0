/*
 * Wraps a styled string whose reference is an Entry and whose param is the row within that entry.
 * Display questions (triangle state, popup, button) are answered from the entry and its unit. Each
 * answer is a neutral value when no entry is attached.
 */
package com.briremex.ge;

public class DataString extends DataStringBase {
	
	public DataString(String string) {
		super(string);
	}
	
	
	public DataString(String string, int type) {
		super(string, type);
	}
	
	
	public DataString(String string, int type, boolean editable) {
		super(string, type, editable);
	}
	
	
	public Entry getEntry() {
		return (Entry) getReference();
	}
	
	
	public long getRowOfEntry() {
		return getParam();
	}
	
	
	public int getTriangleState() {
		Entry entry = getEntry();
		int state = 0;
		// Only the entry's first row, or any row of an entry with a mapped unit, shows the entry's
		// triangle state; other rows get 0.
		if (entry != null && (getRowOfEntry() == 0 || entry.getMappedUnit() != null))
			state = entry.getTriangleState();
		return state;
	}
	
	
	public boolean hasPopup() {
		Entry entry = getEntry();
		return entry == null ? false : entry.unit.hasPopup(entry);
	}
	
	
	public boolean hasButton() {
		Entry entry = getEntry();
		return entry == null ? false : entry.unit instanceof UnitIfSelect;
	}
}
