package com.briremex.ge;

/** UnitHexN is an extension of UnitFixedN with the following differences: it has two characters
per byte, it has restricted partGrouping (2, 4 or 8), and it prepends type
name with "hex"
*/
class UnitHexN extends UnitFixedN
	{
	/** constructor
	 *  @param bits number of bits to process as bytes
	 *  @param fillToEnd indicates if unit should continue to end of file
	*/
	public UnitHexN(int bits, boolean fillToEnd)
		{
		super(bits, 2, 8, fillToEnd);
			// Partial editing is enabled only for units that run to the end of the file.
			allowPartialEditing = fillToEnd;
		}
		
		
	public String getAbbrev()
		{
		return "HexN";
		}
		

	public Object clone()
		{
		Object newObject = super.clone();
		return newObject;
		}
		
		
	/** if UnitFixedN's numBytesInArg is true, sets the number of bytes (each byte
		corresponds to two display chars); otherwise sets the part grouping,
		with valid values 2, 4 or 8
	*/
	public boolean setArgNumber(int num)
		{
		boolean argOK = false;
		// In byte-count mode the number sets the size, e.g. 4 gives 4 * bitsPerPart bits. It is
		// refused when an expression already supplies the size.
		if (numBytesInArg)
			{
			if (numArgNumber == 0 && argExpression == null)
				{
				bits = num * bitsPerPart;
				numArgNumber++;
				argOK = true;
				}
			}
		else
			{
			// A grouping is accepted only as the first number and only as 2, 4 or 8.
			if (numArgNumber == 0 && (num == 2 || num == 4 || num == 8))
				{
				partGrouping = num;
				argOK = true;
				}
			}
		numArgNumber++;
		return argOK;
		}
	
	
	public void appendStructureInfo(StringBuffer buffer, RangeReferenceList unitMap, int indent, String arrayTag, boolean termLine)
		{
		int startMap = buffer.length();
		appendIndent(buffer, indent);
		buffer.append("hex");
		
		int numBytes = bits / 8;
		
		// "N" marks a size taken from the argument. An explicit count is omitted for the one-byte
		// default and for 0. For example, bits=32 writes "hex4".
		if (numBytesInArg)
			buffer.append("N");
		else if (bits != 8 && bits != 0)
			buffer.append(Integer.toString(numBytes));
		
		if (fillToEnd)
			buffer.append("\u2026");
		
		// This is set true once an expression or number has been written. Its value is passed into
		// each appendFlag call, and the result is carried on to the next call.
		boolean needsSemicolon = false;
		
		boolean hasFlags = (readOnly || filler || condense || canHaveTriangle || argExpression != null
								|| numArgNumber > 0);
		if (hasFlags)
			{
			buffer.append("(");
			if (argExpression != null)
				{
				buffer.append("{");
				argExpression.appendExprInfo(buffer);
				buffer.append("}");
				needsSemicolon = true;
				}
			else if (numArgNumber > 0)
				{
				if (numBytesInArg)
					buffer.append(Integer.toString(numBytes));
				else
					buffer.append(Integer.toString(partGrouping));
				needsSemicolon = true;
				}
			needsSemicolon =  appendFlag(buffer, readOnly, 'r', needsSemicolon);
			needsSemicolon =  appendFlag(buffer, filler, 'f', needsSemicolon);
			needsSemicolon =  appendFlag(buffer, condense, 'c', needsSemicolon);
			needsSemicolon =  appendFlag(buffer, canHaveTriangle, 't', needsSemicolon);
			buffer.append(")");
			}
		appendTags(buffer, arrayTag);
		
		if (termLine)
			buffer.append(";\n");
		
		int lengthMap = buffer.length() - startMap;
		unitMap.add(new RangeReference(startMap, lengthMap, this));
		}
		
		
	public void appendPartText(DataString dataString, int defaultType, boolean forEditing, Data data, long unitOffset, long offset, boolean bigEndian)
		{
		byte b = data.byteAt(offset, bigEndian);
		
		// The mask drops sign extension, so byte -1 gives F, not a negative nibble. 0x3C shows as
		// "3C", with uppercase letters.
		int v1 = (b>>4) & 0xf;
		char c1 = (v1>=10) ? (char)('A' + v1 - 10) : (char)('0' + v1);
		int v2 = (b & 0xf);
		char c2 = (v2>=10) ? (char)('A' + v2 - 10) : (char)('0' + v2);
		char[] cc = {c1,c2};
		
		dataString.append(new String(cc), defaultType);
		}
		
		
	public boolean validDataText(String str)
		{
		int strLen = str.length();
		// Digits of either case are accepted. An empty string is valid because its length is a
		// multiple and the loop never runs.
		boolean valid = (strLen % charsPerPart == 0);
		int k = 0;
		while (valid && k < str.length())
			{
			int c = (int)str.charAt(k);
			if ( (c >= '0' && c <= '9') || (c >= 'a' && c <= 'f') || (c >= 'A' && c <= 'F') )
				k++;
			else
				valid = false;
			}
		return valid;
		}
	
	
	/** str is guaranteed to have no invalid characters here, but not necessarily correct character count */
	protected void putDataText(Data data, long startOffset, String str, boolean bigEndian)
		{
		long strBits = str.length() * (long)bitsPerPart / charsPerPart;
		int k = 0;
		for (long thisOffset = startOffset; thisOffset < startOffset + strBits; thisOffset += bitsPerPart)
			{
			int v = 0;
			// Each byte consumes two characters, high nibble first, so "1f" stores 0x1F.
			for (int i = 0; i < 2; i++)
				{
				int c = (int)str.charAt(k++);
				v <<= 4;
				if (c >= '0' && c <= '9')
					v += c - '0';
				else if (c >= 'a' && c <= 'f')
					v += c - 'a' + 10;
				else if (c >= 'A' && c <= 'F')
					v += c - 'A' + 10;
				}
			data.setByteAt(thisOffset, (byte)v, bigEndian);
			}
		}
	
	}
