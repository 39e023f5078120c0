/*
 * Holds a symbol's name, the unit it refers to and one of the kind codes below; no method here
 * changes them after construction.
 */
package com.briremex.ge;

/**
 * Symbol reference.
 */

public class SymbolRef

{
	/**
	 * Kind codes stored in the type field and returned by getType.
	 */
	public static final int symbol_None = 0;
	public static final int symbol_Constant = 1;
	public static final int symbol_DataVariable = 2;
	public static final int symbol_TempVariable = 3;
	public static final int symbol_Typedef = 4;
	public static final int symbol_Alias = 5;


	protected Unit unit;	// the unit to which the symbol refers.
	protected int type;
	protected String name;

	/**
	 * The type argument is stored as given, without being checked against the codes above.
	 */
	public SymbolRef(String name, Unit unit, int type) {
		this.unit = unit;
		this.type = type;
		this.name = name;
	}
	public int getType() {
		return type;
	}
	public String getName() {
		return name;
	}
	public Unit getUnit() {
		return unit;
	}

}
