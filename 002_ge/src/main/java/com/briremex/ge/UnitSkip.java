/*
 * A unit that takes a set number of blank display rows and shows no data text; it is written as
 * "blank" for one row or "blank( n)" for more.
 */
package com.briremex.ge;

/*=====================================================
 * UnitSkip
 *===================================================*/

class UnitSkip extends Unit
{
	/**
	 * Number of rows the unit takes, returned by getNumRows.
	 */
	int rows;

	public UnitSkip(int numRows)
	{
		rows = numRows;
	}

	public String getAbbrev()
	{
		return "Skip";
	}

	public Object clone()
	{
		UnitSkip altUnit = (UnitSkip)super.clone();
		return altUnit;
	}

	public long getNumRows()
	{
		return rows;
	}

	public boolean setArgNumber(int number)
	{
		boolean validFlag = false;
		// Only the first number is used and it must be at least 1; the count goes up even when the
		// number is refused, so later numbers are always refused.
		if (numArgNumber == 0 && number >= 1) {
			rows = number;
			validFlag = true;
		}
		numArgNumber++;
		return validFlag;
	}

	public DataString getDataText(Data data,
								  long partRelativeOffset,
								  long partRelativePartOffset,
								  long partRelativePartEndOffset,
								  int partPartOffset,
								  int partPartEndOffset,
								  Entry paramEntry,
								  Flags flags,
								  int maxTextLength,
								  boolean forEditing)
	{
		// Blank rows have no data to show, so the text is empty.
		return new DataString("",0,false);
	}

	// skip or blank
	public void appendStructureInfo(StringBuffer javascriptParser, RangeReferenceList unitMap, int indent, String tagString, boolean termComma) {
		int startMap = javascriptParser.length();
		appendIndent(javascriptParser, indent);
		// For example 1 row gives "blank" and 3 rows give "blank( 3)".
		if (rows == 1) {
			javascriptParser.append("blank");
		}
		else {
			javascriptParser.append("blank( "+Integer.toString(rows)+")");
		}
		appendTags(javascriptParser,tagString);
		if (termComma) javascriptParser.append(";\n");
		int lengthMap = javascriptParser.length() - startMap;
		unitMap.add(new RangeReference(startMap,lengthMap,this));
	}
}
