package com.briremex.ge;

/** UnitCharN is an extension of UnitFixedN with one character per part: 8-bit characters
in the Mac or Windows encoding, or 16-bit (UTF-16) characters with the 'u' flag.
Without 'M' or 'W' the platform's literals encoding is used.
*/
class UnitCharN extends UnitFixedN
	{
	/**
	 * Set by 'u', which also makes each part 16 bits wide; without it parts are 8 bits.
	 */
	protected boolean unicode16 = false;
	protected boolean macEncoding = false;
	protected boolean winEncoding = false;
	protected boolean decimalValue = false;

	/** constructor
	 *  @param bits number of bits to process as characters
	 *  @param fillToEnd indicates if unit should continue to end of file
	*/
	public UnitCharN(int bits, boolean fillToEnd)
		{
		// Parts start at 8 bits. The 'u' flag later widens them to 16.
		super(bits, 1, 8, fillToEnd);
		}


	public String getAbbrev()
		{
		return "ChrN";
		}


	public Object clone()
		{
		Object newObject = super.clone();
		return newObject;
		}


	/** adds u (16-bit characters), M, W, d, E and e to UnitFixedN's flags
	*/
	public boolean setArgFlag(char flag)
		{
		boolean validFlag = true;
		switch (flag)
			{
			case 'u':
				unicode16 = true;
				// The part width follows the flag, so 'u' must be applied before any part is read
				// or written.
				bitsPerPart = 16;
				break;
			case 'M':
				macEncoding = true;
				break;
			case 'W':
				winEncoding = true;
				break;
			case 'd':
				decimalValue = true;
				break;
			// 'E' and 'e' override the byte order the caller passes, both when reading and when
			// writing.
			case 'E':
				explicitBigEndian = true;
				explicitEndian = true;
				break;
			case 'e':
				explicitBigEndian = false;
				explicitEndian = true;
				break;
			default:
				validFlag = super.setArgFlag(flag);
				break;
			}
		return validFlag;
		}


	/** @return the unsigned code unit of the part at bitOffset
	*/
	protected int partValueAt(Data data, long bitOffset, boolean bigEndian)
		{
		if (explicitEndian)
			bigEndian = explicitBigEndian;
		// The mask limits the result to one code unit: 0..255 for 8-bit parts, 0..65535 with 'u'.
		return data.bits32At(bitOffset, bitsPerPart, bigEndian) & (unicode16 ? 0xFFFF : 0xFF);
		}


	protected boolean isMacEncoding()
		{
		// 'M' wins if both 'M' and 'W' are set. With neither, Mac is used unless the platform
		// literals are WIN_LATIN1.
		return macEncoding || (!winEncoding && Platform.getLiteralsType() != Literals.WIN_LATIN1);
		}


	protected char toChar(int v)
		{
		char c;
		if (unicode16)
			c = (char)v;
		else if (isMacEncoding())
			c = TextEncoding.fromMac(v);
		else
			c = TextEncoding.fromWin(v);
		return c;
		}


	/** @return the code unit for c, or -1 if the encoding has no code for it
	*/
	protected int fromChar(char c)
		{
		int v;
		if (unicode16)
			v = c;
		else if (isMacEncoding())
			v = TextEncoding.toMac(c);
		else
			v = TextEncoding.toWin(c);
		return v;
		}


	public void appendPartText(DataString dataString, int defaultType, boolean forEditing, Data data, long unitOffset, long offset, boolean bigEndian)
		{
		// control characters are shown as spaces, but kept when editing
		dataString.append(toChar(partValueAt(data, offset, bigEndian)), defaultType, !forEditing);
		}


	public boolean validDataText(String str)
		{
		boolean valid = true;
		// Stops at the first character that has no code in the encoding. An empty string is valid.
		for (int k = 0; valid && k < str.length(); k++)
			valid = fromChar(str.charAt(k)) >= 0;
		return valid;
		}


	/** str has been checked by validDataText, and the data resized, by the caller */
	protected void putDataText(Data data, long startOffset, String str, boolean bigEndian)
		{
		if (explicitEndian)
			bigEndian = explicitBigEndian;
		long thisOffset = startOffset;
		for (int k = 0; k < str.length(); k++)
			{
			// fromChar cannot return -1 here because the caller has already passed str through
			// validDataText.
			data.setBits32At(fromChar(str.charAt(k)), thisOffset, bitsPerPart, bigEndian);
			// Each character takes one part, so the offset advances by 8 or 16 bits.
			thisOffset += bitsPerPart;
			}
		}

	}
