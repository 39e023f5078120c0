/*
 * A text unit of characters led by a count field of one or two bytes that gives how many
 * characters follow. A negative width makes it packed, so its size follows the count; otherwise it
 * fills a fixed field of that many bits. getPartCount reads the count to decide how many parts
 * exist and are drawn, and appendPartText marks the count bytes and any space beyond the field
 * instead of showing characters. setOrTestDataText checks or applies an edit, resizing the data,
 * keeping a fixed field at its size, saving undo data and rewriting the count.
 */
package com.briremex.ge;

class UnitPString extends UnitCharN
{
	/**
	 * Width of the count field in bytes, only ever 1 or 2.
	 */
	protected int countBytes = 1;

	public UnitPString(int numBits)
	{
		// A negative width is passed on as zero bits and marks the unit as packed.
		super((numBits < 0) ? 0 : numBits,false);

		packed = (numBits < 0);
		allowPartialSelection = true;
		allowPartialEditing = true;
	}

	public String getAbbrev()
	{
		return "PStr";
	}

	public Object clone()
	{
		UnitPString altUnit = (UnitPString)super.clone();
		return altUnit;
	}

	public boolean setArgNumber(int number)
	{
		boolean validFlag = false;
		// A value of 1 is accepted only as the first number, 2 is accepted at any point, and any
		// other value is refused; the argument count only rises on success.
		if ((numArgNumber == 0 && number == 1) || number == 2) {
			countBytes = number;
			validFlag = true;
			numArgNumber++;
		}
		return validFlag;
	}

		// Structure String
	public void appendStructureInfo(StringBuffer javascriptParser, RangeReferenceList unitMap, int indent, String tagString, boolean termComma) {
		int startMap = javascriptParser.length();

		appendIndent(javascriptParser, indent);

		javascriptParser.append("pstring");
		if (!packed) {
			// A fixed field is written with its size in bytes, for example 256 bits gives
			// "pstring32".
			String strNumPars = Integer.toString(bits/8);
			javascriptParser.append(strNumPars);
		}

		// The parentheses are written only when at least one flag is set, including the two-byte
		// count shown as '2'.
		boolean flag = (readOnly || filler || countBytes == 2 || condense || canHaveTriangle || decimalValue || macEncoding || winEncoding);
		if (flag) {
			javascriptParser.append("(");
			appendFlag(javascriptParser,countBytes == 2,'2',false);
			appendFlag(javascriptParser,readOnly,'r',false);
			appendFlag(javascriptParser,filler,'f',false);
			appendFlag(javascriptParser,condense,'c',false);
			appendFlag(javascriptParser,canHaveTriangle,'t',false);
			appendFlag(javascriptParser,decimalValue,'d',false);
			appendFlag(javascriptParser,macEncoding,'M',false);
			appendFlag(javascriptParser,winEncoding,'W',false);
			javascriptParser.append(")");
		}
		appendTags(javascriptParser,tagString);
		if (termComma) javascriptParser.append(";\n");

		int lengthMap = javascriptParser.length() - startMap;
		unitMap.add(new RangeReference(startMap,lengthMap,this));
	}

	public boolean isFixedSize()
	{
		return !packed;
	}

	public boolean canEditParts()
	{
		return true;
	}

	public UnitFixedN.PartCount getPartCount(Entry paramEntry,Data data,
											 long partRelativeOffset,
											 Flags flags)
	{
		boolean bigEndian = flags.endian.big();
		int numPStringParts = 0;
		flags.literals.getLiteralsType();
		if (explicitEndian) bigEndian = explicitBigEndian;
		// The count is read only when its bytes lie inside the data; otherwise it stays 0.
		if (data.validBits(partRelativeOffset,countBytes*8)) {
			numPStringParts = (int)data.bits32At(partRelativeOffset,countBytes*8,bigEndian);
			if (countBytes == 1) {
				// The mask keeps the count unsigned and within the count field's width.
				numPStringParts &= 0xFF;
			}
			else {
				numPStringParts &= 0xFFFF;
			}
		}

		UnitFixedN.PartCount pc = new UnitFixedN.PartCount();
		// For example a packed string with count 5 and a one-byte count has 6 parts, while a fixed
		// 64-bit field has 8 parts of which 6 are drawn.
		pc.numParts = (packed) ? numPStringParts+countBytes : bits/8;
			// how many parts that this unit thinks should be in it
		pc.numDisplayedParts = numPStringParts + countBytes;
			// how many parts that actually will be drawn
		return pc;
	}

	public void appendPartText(DataString dataText,
							   int unitArgColor,
							   boolean forEditing,
							   Data data,
							   long partRelativeOffset,
							   long partRelativePartOffset,
							   boolean bigEndian)
	{
		// Parts past the end of a fixed field show a placeholder and cannot be edited, while parts
		// inside the count bytes show a marker only outside editing.
		if (!packed && partRelativePartOffset >= partRelativeOffset+bits) {
			dataText.append("\u00F8",1);
			dataText.setEditable(false);
		}
		else if (partRelativePartOffset < partRelativeOffset+countBytes*8) {
			if (!forEditing) {
				dataText.append("\u25ca", 4);
			}
		}
		else {
			super.appendPartText(dataText,unitArgColor,forEditing,data,partRelativeOffset,partRelativePartOffset,bigEndian);
		}
	}

	public String getStrValue(Entry paramEntry,Data data,
							  long partRelativeOffset,
							  boolean byteOrderFlag)
	{
		final int MAX_STR_LENGTH = 255;
		
		// The part total comes from the entry's parameter; the loop below takes numStrParts - 1
		// parts starting right after the count bytes.
		long numStrParts = paramEntry.getParam().toLong();
		String strVal = null;
		
		boolean validFlag = (partRelativeOffset >= 0 && partRelativeOffset + countBytes*8 	// size minus the count bytes
								+ (numStrParts - 1) * bitsPerPart <= data.bitSize());
		// A null result means the parts run past the data or there are more than 255 of them.
		if (validFlag && numStrParts <= MAX_STR_LENGTH) {
			DataString dataText = new DataString("");
			long tempOffset = partRelativeOffset + countBytes*8;
			for (int i = 0; i < (int)numStrParts - 1; i++) {
				appendPartText(dataText,0,true,data,partRelativeOffset,tempOffset,byteOrderFlag);
				tempOffset += bitsPerPart;
			}
			strVal = dataText.toString();
		}
		return strVal;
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
		// No quote characters and no trimming are applied to this unit's text.
		DataString dataText = getTrimmedDataText(data,partRelativeOffset,
								 partRelativePartOffset,
								 partRelativePartEndOffset,
								 partPartOffset,
								 partPartEndOffset,
								 paramEntry,
								 flags,
								 maxTextLength,
								 forEditing,
								 0,		// charsQuoteLeft
								 0,		// charsQuoteRight
								 0);	// endTrimChars
		return dataText;
	}

	public SetDataTextResults setOrTestDataText(Entry paramEntry,
				boolean setFlag,
				final Data data,
				long partRelativeOffset,
				long partRelativePartOffset,
				long partRelativePartEndOffset,
				int partPartOffset,
				int partPartEndOffset,
				String text,
				Flags flags,
				int maxTextLength,
				LongRange oldBitRange,
				LongRange newBitRange,
				final Data undoData
				) throws CancelException
	{
		boolean bigEndian = flags.endian.big();
		flags.literals.getLiteralsType();
		if (explicitEndian) bigEndian = explicitBigEndian;

		// Part positions become absolute bit offsets and are then clamped to the data size, so an
		// edit range never reaches past the end.
		long partOffset = getDataOffset(data,paramEntry,partRelativeOffset,partRelativePartOffset,partPartOffset,flags,maxTextLength);
		long partEndOffset = getDataOffset(data,paramEntry,partRelativeOffset,partRelativePartEndOffset,partPartEndOffset,flags,maxTextLength);
		long oldBits = data.bitSize();

		partOffset = Math.min(partOffset,oldBits);
		partEndOffset = Math.min(partEndOffset,oldBits);
		long oldSize = partEndOffset-partOffset;
		long newSize = text.length()*bitsPerPart;
		long newCount = 0;
		// The edit must start after the count bytes and lie inside the data, and a fixed field
		// must fit inside the data.
		boolean validFlag = (partOffset >= paramEntry.offset+countBytes*8 &&
							 partOffset <= data.bitSize() &&
							 partEndOffset <= data.bitSize() &&
							 (bits <= 0 || paramEntry.offset+bits <= data.bitSize())
							);

		boolean savedUndo = false;
		if (validFlag) {
			int numStrParts = (int)data.bits32At(partRelativeOffset,countBytes*8,bigEndian);
			if (countBytes == 1) {
				numStrParts &= 0xFF;
			}
			else {
				numStrParts &= 0xFFFF;
			}
			// The new count is the old count plus the change in bytes; for example count 5 with 16
			// bits of text replaced by 32 bits gives 7.
			newCount = numStrParts + (newSize-oldSize)/8;
			// Capacity in characters of a fixed field after its count bytes; for a zero-width
			// packed unit this is not positive, so no capacity limit is applied.
			int maxNumParts = (bits - countBytes*8)*charsPerPart/bitsPerPart;

			if (countBytes == 1) {
				// The new count must also fit in the one- or two-byte count field.
				validFlag = (newCount <= 255 && (maxNumParts <= 0 || newCount <= maxNumParts));
			}
			else {
				validFlag = (newCount <= 65535 && (maxNumParts <= 0 || newCount <= maxNumParts));
			}
		}
		if (validFlag && setFlag) {
			if (undoData != null) {
				if (bits < 0) {
					undoData.replaceAllDataFrom(data,partOffset,oldSize,bigEndian);
					savedUndo = true;
				}
				else {
					final long partOffsetF = partOffset;
					final long oldSizeF = oldSize;
					final boolean bigEndianF = bigEndian;
					Runnable copyDataRun = new Runnable()
					{
						public void run()
						{
							undoData.replaceAllDataFrom(data,partOffsetF,oldSizeF,bigEndianF);
						}
					};
					try {
						savedUndo = true;
						// Copying the old bytes for undo goes through AppGE.canFailMemory; if it
						// throws OutOfMemoryException, savedUndo is reset to false and the edit
						// still goes ahead.
						AppGE.canFailMemory(copyDataRun,10*1024*1024,"UnitPString.setDataText");
					}
					catch (OutOfMemoryException e) {
						AppGE.askMemoryCancel();
						savedUndo = false;
					}
				}
			}
			// When the text shrinks, bits after the new text are removed and, for a fixed field,
			// the same number are inserted at the field's end so the field keeps its size; growing
			// does the reverse.
			if (newSize < oldSize) {
				data.removeBitsAt(partOffset+newSize,oldSize-newSize,bigEndian);
				if (bits > 0) data.insertBitsAt(paramEntry.offset+bits-(oldSize-newSize),oldSize-newSize,bigEndian);
			}
			else if (newSize > oldSize) {
				if (bits > 0) data.removeBitsAt(paramEntry.offset+bits-(newSize-oldSize),newSize-oldSize,bigEndian);
				data.insertBitsAt(partOffset+oldSize,newSize-oldSize,bigEndian);
			}
			// The count is rewritten only after the text is in place, at the start of the entry.
			putDataText(data,partOffset,text,bigEndian);
				// replace the string data
			data.setBits32At((int)newCount,paramEntry.offset,countBytes*8,bigEndian);
		}
		// Changed ranges are reported only for a valid edit, whether it is tested or applied.
		if (validFlag && oldBitRange != null) {
			oldBitRange.offset = partOffset;
			oldBitRange.length = oldSize;
		}
		if (validFlag && newBitRange != null) {
			newBitRange.offset = partOffset;
			newBitRange.length = newSize;
		}
		return new SetDataTextResults(validFlag,savedUndo);
	}
}
