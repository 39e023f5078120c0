/*
 * Writes a comment line into the structure text as "//" followed by the text and a newline, and
 * takes no display rows.
 */
package com.briremex.ge;

/*=====================================================
 * UnitProgramComment
 *===================================================*/

class UnitProgramComment extends Unit
{
	String comment;

	public UnitProgramComment() {
		super();
		// Starts with an empty comment rather than null.
		comment = "";
	}

	public String getAbbrev() {
		return "PgmC";
	}

	public Object clone() {
		UnitProgramComment altUnit = (UnitProgramComment)super.clone();
		return altUnit;
	}

	// structure string
	public void appendStructureInfo(StringBuffer javascriptParser, RangeReferenceList unitMap, int indent, String tagString, boolean termComma) {
		int startMap = javascriptParser.length();

		appendIndent(javascriptParser, indent);
		javascriptParser.append("//");
		javascriptParser.append(programComment);
		javascriptParser.append("\n");
		int lengthMap = javascriptParser.length() - startMap;
		unitMap.add(new RangeReference(startMap,lengthMap,this));
	}

	/**
	 * A comment takes no display row.
	 */
	public long getNumRows()
	{
		return 0;
	}
}
