/*
 * A structure unit that places what follows at an absolute address, given either as a fixed number
 * or as an expression evaluated against the data. The address is kept in bits: whole bytes in the
 * upper part and eighths of a byte in the low three bits. appendStructureInfo writes the unit back
 * as "offset(...)" text and records its text range in unitMap. addEntries resolves the address and
 * builds an Entry holding its distance from unitOffset, and getDataText adds that distance back
 * onto the part offset to show the absolute address.
 */
package com.briremex.ge;

class UnitOffset extends Unit
{
	/**
	 * Address in bits, so a byte address from setArgNumber is multiplied by 8; numType 1 formats
	 * it in decimal, any other value in hexadecimal.
	 */
	protected long address;
	protected int numType;
	protected boolean skipHeader = false;
		// skip the header row
	protected UnitExpr argExpression = null;

	public UnitOffset(long address,int numType)
	{
		this.address = address;
		this.numType = numType;
	}

	public boolean getSkipHeader()
	{
		return skipHeader;
	}

	/**
	 * Writes "offset(" followed by either the braced expression or the formatted address, then the
	 * optional h flag, tags and terminator, and registers the whole appended span so the text can
	 * be mapped back to this unit.
	 */
	public void appendStructureInfo(StringBuffer javascriptParser, RangeReferenceList unitMap, int indent, String tagString, boolean termComma) {
		int startMap = javascriptParser.length();

		appendIndent(javascriptParser, indent);

		javascriptParser.append("offset");
		javascriptParser.append("(");
		if (argExpression != null) {
			javascriptParser.append("{");
			argExpression.appendExprInfo(javascriptParser);
			javascriptParser.append("}");
		}
		else {		
			String addressString;
			if (numType == 1) {
				// The shift gives whole bytes and the low three bits select an eighth-byte suffix;
				// for example address 21 bits gives "2" plus ".625", i.e. "2.625".
				addressString = Long.toString(address >>> 3,10);	// a byte address
				switch ((int)(address & 7)) {
					case 1: addressString += ".125"; break;
					case 2: addressString += ".25"; break;
					case 3: addressString += ".375"; break;
					case 4: addressString += ".5"; break;
					case 5: addressString += ".625"; break;
					case 6: addressString += ".75"; break;
					case 7: addressString += ".875"; break;
				}
			}
			else {
				addressString = "0x"+Long.toString(address >>> 3,16);	// a byte address
				// Hex fractions are the same eighths written in sixteenths, so 5/8 = 0xA/16 gives
				// ".A" and 21 bits prints as "0x2.A".
				switch ((int)(address & 7)) {
					case 1: addressString += ".2"; break;
					case 2: addressString += ".4"; break;
					case 3: addressString += ".6"; break;
					case 4: addressString += ".8"; break;
					case 5: addressString += ".A"; break;
					case 6: addressString += ".C"; break;
					case 7: addressString += ".E"; break;
				}
			}
			javascriptParser.append(addressString);
		}
		appendFlag(javascriptParser,skipHeader,'h',true);
		javascriptParser.append(")");
		appendTags(javascriptParser,tagString);
		if (termComma) javascriptParser.append(";\n");
		int lengthMap = javascriptParser.length() - startMap;
		unitMap.add(new RangeReference(startMap,lengthMap,this));
	}

	public boolean setArgExpr(UnitExpr expr)
	{
		boolean validFlag = false;
		// An expression is accepted only while neither an expression nor a number has been given,
		// so the two argument forms exclude each other.
		if (argExpression == null && numArgNumber == 0) {
			argExpression = expr;
			validFlag = true;
		}
		return validFlag;
	}

	public boolean setArgNumber(NumValue number)
	{
		boolean validFlag = false;
		if (numArgNumber == 0 && argExpression == null) {
			// The number arrives in bytes and is stored in bits, so 16 becomes 128.
			address = number.toLong()*8;
			numType = number.getNumType();
			validFlag = true;
		}
		// The count goes up even when the number is rejected, so after the first number every
		// later one is refused.
		numArgNumber++;
		return validFlag;
	}

	public boolean setArgFlag(char flag)
	{
		boolean validFlag = true;
		switch (flag) {
			case 'h' : skipHeader = true; break;
			default : validFlag = false; break;
		}
		return validFlag;
	}

	public long getNumRows()
	{
		// With the h flag the unit takes no display row; otherwise it takes one.
		return (skipHeader) ? 0 : 1;
	}

	public String getAbbrev()
	{
		return "Offs";
	}

	public Object clone()
	{
		UnitOffset altUnit = (UnitOffset)super.clone();
		return altUnit;
	}

	public boolean isMonotonic()
	{
		return false;
	}

	public boolean isFixedSize()
	{
		return false;
	}

	public boolean isSelectable()
	{
		return false;
	}

	public Entry addEntries(Entry parent,
							Entry newSibling,
							int boxNumLevels,
							Data data,
							long unitOffset,
							int unitBitWidth,
							Flags flags,
							long activePart,
							int activePartType,
							long numCopies,
							int numAlreadyInUnit) throws CancelException
	{
		long addr;
		boolean bigEndian = flags.endian.big();
		if (argExpression != null) {
			NumValue value;
			// The expression is evaluated in the context of the newest child of newSibling when
			// there is one, else of the parent, so it can refer to entries already built.
			Entry currParent = (newSibling == null) ? parent : newSibling.finalChild();
			value = argExpression.getNumValue(currParent,data,unitOffset,flags,false);
			// An expression that yields no value places the offset at address 0.
			if (value == null) addr = 0;
			else addr = value.toLong()*8;
		}
		else {
			addr = address;
		}
		Entry paramEntry = new Entry(parent,
									 newSibling,
									 boxNumLevels,
									 this,
									 unitOffset,
									 activePart,
									 addr-unitOffset,
									 getNumRows(),
									 0,
									 0,
									 numCopies,
									 numAlreadyInUnit);
		return paramEntry;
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
		// Adding the entry's stored distance back onto the part offset recovers the absolute
		// address in bits.
		long addr = partRelativeOffset+paramEntry.bits;
		String text = "offset("+getAddressString(addr,numType)+")";
		DataString dataText = new DataString(text,6,false);
		return dataText;
	}

	/**
	 * Formats a bit address with the same rules as appendStructureInfo, but as sign and magnitude,
	 * because an unsigned shift of a negative value would give a huge byte count; for example -12
	 * bits in decimal gives "-1.5".
	 */
	public static String getAddressString(long addr,int numType)
	{
		boolean negativeFlag = (addr < 0);
		if (negativeFlag) addr = -addr;
		String addressString;
		if (numType == 1) {
			addressString = Long.toString(addr >>> 3,10);	// a byte address
			switch ((int)(addr & 7)) {
				case 1: addressString += ".125"; break;
				case 2: addressString += ".25"; break;
				case 3: addressString += ".375"; break;
				case 4: addressString += ".5"; break;
				case 5: addressString += ".625"; break;
				case 6: addressString += ".75"; break;
				case 7: addressString += ".875"; break;
			}
		}
		else {
			addressString = "0x"+Long.toString(addr >>> 3,16);	// a byte address
			switch ((int)(addr & 7)) {
				case 1: addressString += ".2"; break;
				case 2: addressString += ".4"; break;
				case 3: addressString += ".6"; break;
				case 4: addressString += ".8"; break;
				case 5: addressString += ".A"; break;
				case 6: addressString += ".C"; break;
				case 7: addressString += ".E"; break;
			}
		}
		if (negativeFlag) addressString = "-"+addressString;
		return addressString;
	}
}
