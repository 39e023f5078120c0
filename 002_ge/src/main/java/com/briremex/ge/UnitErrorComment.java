/*
 * Shows why something was not laid out, as a single row that reads no bits and holds one fixed
 * message. addErrorEntry wraps a new instance in an Entry at the given position, and getDataText
 * turns the stored error type into the message text, marked INVALID.
 */
package com.briremex.ge;

/*=====================================================
 * UnitErrorComment
 * A one-row entry, consuming no data, that units insert
 * during layout to show why something was not laid out.
 *===================================================*/

class UnitErrorComment extends Unit
{
	protected int errorType;

	/**
	 * The array is indexed by errorType, and index 0 is the general message used as a fallback.
	 */
	static final String[] MESSAGES = {
		"Error",
		"Error: nested too deeply",
		"Error: $endian was already set",
		"Error: the expression has no value",
		"Error: memory is very low; entries not shown",
		"Error: $literals was already set",
		"Error: the global was already set or there are no globals",
		"Error: the value for $endian cannot be evaluated",
		"Error: the value for $literals cannot be evaluated",
		"Error: the value for the global cannot be evaluated"
	};

	public UnitErrorComment(int errorType) {
		super();
		this.errorType = errorType;
	}

	public String getAbbrev() {
		return "ErrC";
	}

	public static Entry addErrorEntry(int errorType, Entry parent, Entry previous, int depth, long bitOffset, long row, int indent) {
		return new Entry(parent, previous, depth, new UnitErrorComment(errorType), bitOffset, row,
				0, 1, 0, TRIANGLE_NONE, 1, indent);
	}

	public DataString getDataText(Data data, long subOffset, long firstRow, long lastRow, int firstCol, int lastCol, Entry entry, Flags gflags, int prefColWdith, boolean forEditing) {
		// Zero, negative numbers and numbers at or past the array length all show MESSAGES[0]; for
		// example, 10 or -1 give "Error".
		String message = (errorType > 0 && errorType < MESSAGES.length) ? MESSAGES[errorType] : MESSAGES[0];
		return new DataString(message, DataString.INVALID, false);
	}
}
