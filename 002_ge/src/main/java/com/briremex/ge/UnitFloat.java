package com.briremex.ge;

class UnitFloat extends Unit
	{
	/** number of bits in the variable to/from which value will be converted = one of 32, 64, 80 or 96
	*/
	protected int bits;
	
	/** number of total places on data text, default=12
	*/
	protected int totalPlaces = 12;
	
	/** number of decimal places to the right of decimal on data text, default=4
	*/
	protected int decimalPlaces = 4;
	
	protected boolean explicitBigEndian = true;
	
	protected boolean explicitEndian = false;
	
	protected boolean filler = false;

	/** indicates if double should appear in scientific notation even if regular notation would fit in totalPlaces and decimalPlaces
	*/
	protected boolean scientific = false;
	
	protected boolean modComp = false;
	
	protected boolean fullPrecision = false;
	
	static final int DEFAULT = 0, LEFT = 1, RIGHT = 2;
	protected int justify = DEFAULT;  // DEFAULT=use default setting; LEFT=left, RIGHT=right
	
	
	/** constructor
	 *  @param bits number of bits of one of 32, 64, 80 or 96
	*/
	public UnitFloat(int bits)
		{
		// Only 32, 64, 80 and 96 have encodings in getNumValue and setOrTestDataText. Any other
		// width reads as null and writes nothing.
		this.bits = bits;
		}
		
	public String getAbbrev() { return "Floa"; }
	
	public Object clone()
		{
		Object newObject = super.clone();
		return newObject;
		}
	

	public void appendStructureInfo(StringBuffer buffer, RangeReferenceList unitMap, int indent, String arrayTag, boolean termLine)
		{
		int startMap = buffer.length();
		appendIndent(buffer, indent);
		
		buffer.append("float"+Integer.toString(bits));
		
		// A numeric argument alone forces the parentheses, so "(4)" is written back even with no
		// flags set.
		boolean hasFlags = (readOnly || filler || explicitEndian || scientific || modComp
								|| fullPrecision || justify != DEFAULT || numArgNumber > 0);
		if (hasFlags)
			{
			buffer.append("(");
			// The total is written only when two numbers were given. With one number, only the
			// decimals appear, e.g. "float64(10.3)" versus "float64(3)".
			if (numArgNumber > 1)
				buffer.append(Integer.toString(totalPlaces)+".");
			if (numArgNumber > 0)
				buffer.append(Integer.toString(decimalPlaces));
			appendFlag(buffer, readOnly, 'r', false);
			appendFlag(buffer, filler, 'f', false);
			appendFlag(buffer, scientific, 's', false);
			appendFlag(buffer, modComp, 'm', false);
			appendFlag(buffer, fullPrecision, 'p', false);

			// At most one of 'E' and 'e' gets a true value, because the two share
			// explicitBigEndian.
			if (explicitEndian)
				{
				appendFlag(buffer, explicitBigEndian, 'E', false);
				appendFlag(buffer, !explicitBigEndian, 'e', false);
				}
				
			// setArgFlag refuses a second justify flag, so only one of 'L' and 'R' applies.
			if (justify != DEFAULT)
				{
				appendFlag(buffer, (justify == LEFT), 'L', false);
				appendFlag(buffer, (justify == RIGHT), 'R', false);
				}
				
			buffer.append(")");
			}
		
		appendTags(buffer, arrayTag);
		
		if (termLine)
			buffer.append(";\n");
		
		int lengthMap = buffer.length() - startMap;
		unitMap.add(new RangeReference(startMap, lengthMap, this));
		}
	
	
	/** if only one numeric arg, it is taken as the number of decimal places.
		With two numeric args, the first becomes the number of total places and
		the second the number of decimal places.
		Numeric args are rejected when full precision is set.
	 *  @return true if setting was successful (it was arg, and was valid value)
	*/
	public boolean setArgNumber(int num)
		{
		boolean argOK = false;
		if (!fullPrecision)
			{
				// numArgNumber counts every call, including rejected ones, so a rejected first
				// number still moves the next number into the second slot.
				if (numArgNumber == 0 && num >= 0 && num <= 64)
					{
					decimalPlaces = num;
					// This keeps room for a leading digit and the point. With 12 decimals,
					// totalPlaces rises from 12 to 14.
					if (decimalPlaces + 2 > totalPlaces)
						totalPlaces = decimalPlaces + 2;
					argOK = true;
					}
				else if (numArgNumber == 1 && num >= 0 && num < 64)
					{
					// The first number was first stored as decimals and is now moved to the total.
					// For "(10.3)": after 10, decimals=10 and total=12; after 3, total=10 and
					// decimals=3.
					totalPlaces = decimalPlaces;
					decimalPlaces = num;
					argOK = true;
					}
			}
		numArgNumber++;
		return argOK;
		}


	public boolean setArgFlag(char flag)
		{
		boolean validFlag = true;
		switch (flag)
			{
			case 'r':
				readOnly = true;
				break;
			case 'f':
				filler = true;
				break;
			case 'm':
				// Only the 32-bit size has a modComp encoding.
				if (bits == 32)  modComp = true;
				else validFlag = false;
				break;
			case 'p':
				// 'p' and numeric arguments exclude each other in either order, because
				// setArgNumber rejects numbers once fullPrecision is set.
				if (numArgNumber > 0) validFlag = false;
				else fullPrecision = true;
				break;
			case 's':
				scientific = true;
				break;
			// 'E' and 'e' are not rejected when repeated; the last one given wins.
			case 'E':
				explicitBigEndian = true;
				explicitEndian = true;
				break;
			case 'e':
				explicitBigEndian = false;
				explicitEndian = true;
				break;
			case 'L':
				if (justify != DEFAULT) validFlag = false;
				else justify = LEFT;
				break;
			case 'R':
				if (justify != DEFAULT) validFlag = false;
				else justify = RIGHT;
				break;
			default:
				validFlag = false;
				break;
			}
		return validFlag;
		}
	
	
	public long getNumBits()
		{
		return bits;
		}
		
		
	public long getNumRows()
		{
		// A filler takes its bits but shows no row.
		return (filler) ? 0 : 1;
		}
	
	
	public NumValue getNumValue(Entry entry, Data data, long unitOffset, Flags flags, boolean doAssignment)
		{
		boolean bigEndian = flags.endian.big();
		flags.literals.getLiteralsType();
		// An explicit 'E' or 'e' overrides the endianness passed in through flags.
		if (explicitEndian)
			bigEndian = explicitBigEndian;
			
		NumValue numValue = null;
		
		// The result is null when the bits are not all present or bits is not a supported width.
		if (data.validBits(unitOffset, bits))
			{
			switch(bits)
				{
				case 32:
					if (modComp)
						{
						byte[] b = data.bytesAt(unitOffset, 32, bigEndian);
						numValue = new NumValue(FloatEncoding.modCompToFloat(b, bigEndian));
						}
					else
						{
						int intBits = data.bits32At(unitOffset, bits, bigEndian);
						float floatValue = Float.intBitsToFloat(intBits);
						numValue = new NumValue(floatValue);
						}
					break;
					
				case 64:
					numValue = new NumValue(Double.longBitsToDouble(data.bits64At(unitOffset, bits, bigEndian)));
					break;
					
				case 80:
					{
					byte[] b = data.bytesAt(unitOffset, 80, bigEndian);
					numValue = new NumValue(FloatEncoding.x80ToDouble(b, bigEndian));
					}
					break;
					
				case 96:
					{
					byte[] b = data.bytesAt(unitOffset, 96, bigEndian);
					numValue = new NumValue(FloatEncoding.x96ToDouble(b, bigEndian));
					}
					break;
				}
			}
		return numValue;
		}
	
	
	public DataString getDataText(Data data, long unitOffset, long unitRowStart, long unitRowEnd, int unitColStart, int unitColEnd,
		Entry entry, Flags flags, int visibleWidth, boolean forEditing)
		{
		boolean bigEndian = flags.endian.big();
		flags.literals.getLiteralsType();
		DataString dataString = new DataString("Error?", 1, false);
		
		// If the bits are not all available, a marker is shown instead of a number.
		if (!data.validBits(unitOffset, bits))
			dataString = new DataString( "\u00F8", 1, false);
		else
			{
			if (explicitEndian)
				bigEndian = explicitBigEndian;
			// This is non-null for the supported widths, because validBits was checked above.
			NumValue numValue = getNumValue(entry, data, unitOffset, flags, false);
			double value = numValue.toDouble();
			String dataStr;
			// Infinities and NaN are shown as words. They stay editable unless the entry is
			// read-only.
			if (Double.isInfinite(value))
				dataString = new DataString((value < 0) ? "-Inf" : "Inf", 1, !isReadOnlyEntry(entry));
			else if (Double.isNaN(value))
				dataString = new DataString("NaN", 1, !isReadOnlyEntry(entry));
			else
				{
				int minDigits;
				// Editing and full precision add no padding. Left-justified text needs only one
				// digit. Otherwise the text is padded to totalPlaces.
				if (fullPrecision || forEditing)
					minDigits = 0;
				else if (justify == LEFT || (justify == DEFAULT && leftJustNumbers))
					minDigits = 1;  // if left justified, don't need trailing spaces
				else
					minDigits = totalPlaces;
				dataStr = numValue.toString(1, 1, minDigits, scientific, decimalPlaces, (bits > 32), false);
				// A nonzero value whose text has no digit 1-9 was lost to rounding. For example,
				// 0.00001 with 4 decimals gives "0.0000" and switches to scientific. Zero is
				// excluded because "0.0000" is its correct text.
				if (!scientific && value != 0)
					{
					boolean outOfRange = true;
					for (int i = 0; i < dataStr.length() && outOfRange; i++)
						{
						char c = dataStr.charAt(i);
						if (c >= '1' && c <= '9')
							outOfRange = false;
						}
					if (outOfRange)  // switch to scientific mode if these decimal places insufficient
						{
						dataStr = numValue.toString(1, 1, minDigits, true, decimalPlaces, (bits > 32), false);
						}
					}
				dataString = new DataString(dataStr, 0, !isReadOnlyEntry(entry) );
				}
			}
		return dataString;
		}
	
	
	/** attempts to set data from dataStr
		@return SetDataTextResults with SUCCESS=true if value could be set, or have a valid value expected
	*/
	public SetDataTextResults setOrTestDataText(Entry entry, boolean setData, Data data, long offset, long unitRowStart, long unitRowEnd,
					int unitColStart, int unitColEnd,
					String dataStr, Flags flags, int visibleWidth,
					LongRange oldDataRange, LongRange newDataRange, Data oldData) throws CancelException
		{
		boolean bigEndian = flags.endian.big();
		flags.literals.getLiteralsType();
		if (explicitEndian)
			bigEndian = explicitBigEndian;
		
			boolean valid = true;
			boolean savedOld = false;
			double value = 0;
			try { value = Double.valueOf(dataStr).doubleValue(); }
			catch(NumberFormatException e)  { valid = false; }
			// When setData is false, the text is only tested. Nothing is written, but the ranges
			// below are still filled.
			if (valid && setData)
				{
				// The current bits are copied into oldData before being overwritten, and savedOld
				// reports that this happened.
				if (oldData != null)
					{
					oldData.replaceAllDataFrom(data, offset, bits, bigEndian);
					savedOld = true;
					}
				switch(bits)
					{
					case 32:
						// A 32-bit value is rounded to float before encoding, so digits beyond
						// float precision are dropped.
						if (modComp)
							{
							byte[] b = FloatEncoding.floatToModComp((float)value, bigEndian);
							data.setBytesAt(offset, b, bigEndian);
							}
						else
							{
							float floatValue = (float) value;
							data.setBits32At(Float.floatToIntBits((float)value), offset, bits, bigEndian);
							}
						break;
					case 64:
						data.setBits64At(Double.doubleToLongBits(value), offset, bits, bigEndian);
						break;
					case 80:
						{
						byte[] b = FloatEncoding.doubleToX80(value, bigEndian);
						data.setBytesAt(offset, b, bigEndian);
						}
						break;
					case 96:
						{
						byte[] b = FloatEncoding.doubleToX96(value, bigEndian);
						data.setBytesAt(offset, b, bigEndian);
						}
						break;
					}
				}
			if (valid && oldDataRange != null)
				{
				// Both ranges always cover exactly this unit's bits at offset.
				oldDataRange.offset = offset;
				oldDataRange.length = bits;
				}
			if (valid && newDataRange != null)
				{
				newDataRange.offset = offset;
				newDataRange.length = bits;
				}
			return new SetDataTextResults(valid, savedOld);
		}
	}
