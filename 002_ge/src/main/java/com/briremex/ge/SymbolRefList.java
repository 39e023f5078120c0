package com.briremex.ge;

import java.util.Vector;

/** 
 * The symbol reference table.
 */

		public class SymbolRefList extends Vector

{
	/**
	* Make a new symbol table.
	*/

	public SymbolRefList() {
	}

	/**
	 * Return the symbol with the given name, or null if none.
	 */
	
	public SymbolRef symbolWithName(String name) {
		SymbolRef sr = null;
		// Linear search; the first entry with a matching name wins, so duplicates after it are
		// never found.
		for (int i = 0; i < size() && sr == null; i++) {
			sr = (SymbolRef) elementAt(i);
			if (!name.equals(sr.getName())) sr = null;
		}
		return sr;
	}
	public void insertSymbolRef(SymbolRef sr) {
		addElement(sr);
	}
}
