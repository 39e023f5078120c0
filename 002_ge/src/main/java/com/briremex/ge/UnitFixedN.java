/*
 * Lays out, displays and edits a value made of equal parts, each bitsPerPart bits shown as
 * charsPerPart characters, for concrete subclasses that supply the per-part text and writing. The
 * part count comes from getPartCount: a fixed bit length, an argument expression, or whatever data
 * remains when filling to the end. addEntries turns that count into an entry whose rows wrap at
 * getMaxBitsPerRow. getDataOffset and getDataRowCol convert between row/column positions and bit
 * offsets. getTrimmedDataText builds row text through appendPartText, and setOrTestDataText checks
 * or applies edits through putDataText.
 */
package com.briremex.ge;

public abstract class UnitFixedN extends Unit {
	/**
	 * Upper bound on parts: it sets the row width when unwrapped, and at or above it text is
	 * replaced by an ellipsis.
	 */
	public static final long MAX_DISPLAY_PARTS = 65535;
	public static final boolean FILL_TO_END = true;
	public static final boolean DONT_FILL_TO_END = false;
	/**
	 * Fixed length in bits, used when there is neither an argument expression nor fill-to-end; it
	 * also bounds selection and editing when partial selection or editing is off.
	 */
	protected int bits;
	protected int charsPerPart;
	protected int bitsPerPart;
	protected boolean explicitBigEndian = true;
	protected boolean explicitEndian = false;
	/**
	 * Characters per space-separated group when above zero; zero means no separators.
	 */
	protected int partGrouping = 0;
	protected boolean numBytesInArg = false;
	protected boolean readOnly = false;
	protected boolean filler = false;
	protected boolean condense = false;
	protected boolean canHaveTriangle = false;
	protected boolean fillToEnd = false;
	protected boolean unwrap = false;
	/**
	 * Starts equal to fillToEnd and is cleared by setNumBytesInArg.
	 */
	protected boolean packed;
	protected boolean allowPartialSelection = true;
	protected boolean allowPartialEditing = true;
	protected UnitExpr argExpression = null;
	
	public UnitFixedN(int bits,int charsPerPart,int bitsPerPart,boolean fillToEnd) {
		this.bits = bits;
		this.charsPerPart = charsPerPart;
		this.bitsPerPart = bitsPerPart;
		this.fillToEnd = fillToEnd;
		this.packed = fillToEnd;
	}
	
	public int getCharsPerPart() {
		return charsPerPart;
	}
	
	public int getBitsPerPart() {
		return bitsPerPart;
	}
	
	/**
	 * Parts are editable only when the value fills to the end.
	 */
	public boolean canEditParts() {
		return isFillToEnd();
	}
	
	public boolean isFillToEnd() {
		return fillToEnd;
	}
	
	public boolean isFixedSize() {
		// Size is fixed only when neither an argument expression nor the data end decides the
		// length.
		return argExpression == null && !fillToEnd;
	}
	
	public DataString getLabelText(Data data,long unitOffset,long indexForLabel,long unitRow,int visibleWidth,Entry entry) {
		DataString text;
		// Fill-to-end rows with a label format are labelled with the byte offset where the row
		// starts; for example unitOffset 64, row 2 and 128 bits per row print (64+256)/8 = 40.
		if (fillToEnd && labelFormat != null) {
			Printf fmt = new Printf(labelFormat);
			int maxBitsPerRow = getMaxBitsPerRow(visibleWidth);
			fmt.nextArg((unitOffset + unitRow * maxBitsPerRow) / 8);
			String s = fmt.getOutput();
			text = new DataString(s,4,false);
		} else if (unitRow > 0) {
			text = new DataString("",4,false);
		} else {
			text = super.getLabelText(data,unitOffset,indexForLabel,unitRow,visibleWidth,entry);
		}
		return text;
	}
	
	public String getAbbrev() {
		return "FixN";
	}
	
	public Object clone() {
		Object newObject = super.clone();
		return newObject;
	}
	
	//======================================================= arg groups setup ==============================================================================================
	public boolean setArgExpr(UnitExpr expr) {
		// Accepted only once, only after setNumBytesInArg, and only when the inherited
		// numArgNumber is zero.
		boolean valid = argExpression == null && numArgNumber == 0 && numBytesInArg;
		if (valid) {
			argExpression = expr;
		}
		return valid;
	}
	
	public boolean isWidthDependent() {
		return true;
	}
	
	//======================================================= text selection ============================================================================================
	public void setEntrySelectionAnchor(int selectionIndex,Raster raster,ModelTextSelection textSelection,Entry entry,long offset,long row,int col,int indentchars,boolean notify) {
		// Empty fill-to-end data shows only a placeholder, so the anchor is pinned to the indent.
		if (fillToEnd && raster.getData().byteSize() == 0) {
			col = indentchars;
		}
		// With partial selection the column is clamped to the row's last data column; otherwise to
		// the whole value's width, e.g. 32 bits at 2 characters per 8-bit part gives indent + 8.
		if (allowPartialSelection) {
			int maxCol = raster.getLastDataColumn(entry,row);
			if (col > maxCol) {
				col = maxCol;
			} else if (col < indentchars) {
				col = indentchars;
			}
			textSelection.setSelectionAnchor(selectionIndex,row,col);
		} else {
			int maxCol = indentchars+bits*charsPerPart/bitsPerPart;
			if (col > maxCol) {
				col = maxCol;
			} else if (col < indentchars) {
				col = indentchars;
			}
			textSelection.setSelectionAnchor(selectionIndex,row,col);
		}
		if (notify) {
			textSelection.notifyObservers();
		}
	}
	
	public void setEntrySelectionFinal(int selectionIndex,Raster raster,ModelTextSelection textSelection,Entry entry,long offset,long row,int col,int indentchars) {
		if (fillToEnd && raster.getData().byteSize() == 0) {
			col = indentchars;
		}
		if (allowPartialSelection) {
			// A row outside the entry's span snaps to its first row start or last row end; column
			// 1024 is then cut down to the real last column.
			long minRow = entry.row+offset;
			long maxRow = entry.row+offset+entry.numRows+entry.containedRows-1;
			if (row < minRow) {
				row = minRow;
				col = indentchars;
			} else if (row > maxRow) {
				row = maxRow;
				col = 1024;
			}
			int maxCol = raster.getLastDataColumn(entry,row);
			if (col > maxCol) {
				col = maxCol;
			} else if (col < indentchars) {
				col = indentchars;
			}
			textSelection.setSelectionFinal(selectionIndex,row,col);
			textSelection.notifyObservers();
		} else {
			int maxCol = indentchars+bits*charsPerPart/bitsPerPart;
			if (col > maxCol) {
				col = maxCol;
			} else if (col < indentchars) {
				col = indentchars;
			}
			textSelection.setSelectionFinal(selectionIndex,row,col);
			textSelection.notifyObservers();
		}
	}
	
	//======================================================= flag setup ====================================================================================================
	public void setNumBytesInArg() {
		numBytesInArg = true;
		packed = false;
	}
	
	/**
	 * Returns false for any letter other than r, f, c and t, leaving every field unchanged.
	 */
	public boolean setArgFlag(char flag) {
		boolean validFlag = true;
		switch (flag) {
		case 'r' :
			readOnly = true;
			break;
		case 'f' :
			filler = true;
			break;
		case 'c' :
			condense = true;
			break;
		case 't' :
			canHaveTriangle = true;
			break;
		default :
			validFlag = false;
			break;
		}
		return validFlag;
	}
	
	//======================================================= parsing ======================================================================================================
	protected class PartCount {
		public long numParts;
		public long numDisplayedParts;
	}
	/**
	 * A null or negative expression result gives zero parts; fill-to-end counts whole parts left
	 * after offset, e.g. 100 data bits from offset 20 at 8 bits per part gives 10 parts, dropping
	 * the last 0 bits.
	 */
	public PartCount getPartCount(Entry finalChild,Data data,long offset,Flags flags) {
		PartCount c = new PartCount();
		c.numParts = 0;
		if (argExpression != null) {
			NumValue val = argExpression.getNumValue(finalChild,data,offset,flags,false);
			c.numParts = val == null ? 0 : val.toLong();
			if (c.numParts < 0) {
				c.numParts = 0;
			}
		} else if (fillToEnd) {
			c.numParts = (data.bitSize()-offset) / bitsPerPart;
			if (c.numParts < 0) {
				c.numParts = 0;
			}
		} else {
			c.numParts = bits / bitsPerPart;
		}
		c.numDisplayedParts = c.numParts;
		return c;
	}
	public Entry addEntries(Entry parent,Entry prevSib,int indentlevel,Data data,long offset,int charWidth,Flags flags,long row,int truncScheme,long copies,int indent) throws CancelException {
		flags.endian.big();
		flags.literals.getLiteralsType();
		// The argument expression is evaluated against the last entry placed before this one.
		Entry actualLast = prevSib == null? parent : prevSib.finalChild();
		PartCount parts = getPartCount(actualLast,data,offset,flags);
		long numBits = parts.numParts*bitsPerPart;
		long numChars = parts.numDisplayedParts*charsPerPart;
		// Converts displayed characters back to bits, which equals numDisplayedParts times
		// bitsPerPart.
		long numDisplayBits = bitsPerPart*numChars/charsPerPart;
		int maxBitsPerRow = getMaxBitsPerRow(charWidth);
		// Ceiling division: 100 display bits at 32 bits per row need 4 rows.
		long numRows = (numDisplayBits+maxBitsPerRow-1) / maxBitsPerRow;
		// A filler takes no rows; anything else takes at least one, even with zero parts.
		if (filler) {
			numRows = 0;
		} else {
			if (numRows == 0) numRows = 1;
		}
		// -1: not yet decided, 0: no triangle, 1: condensed, 2: fully shown
		if (truncScheme == -1) {
			// The scheme is chosen only on first layout: condensing forces one row and marks 1 if
			// a triangle is allowed, while a triangle without condensing marks 2 when more than
			// one row is needed.
			truncScheme = 0;
			if (condense && numRows > 1) {
				numRows = 1;
				if (canHaveTriangle) {
					truncScheme = 1;
				}
			} else if (canHaveTriangle && numRows > 1) {
				truncScheme = 2;
			}
		}
		// A stored condensed scheme keeps the entry at one row on later layouts.
		if (truncScheme == 1 && numRows > 1) {
			numRows = 1;
		}
		// The displayed part count is stored as the entry parameter, which getTrimmedDataText
		// reads back.
		Entry newEntry = new EntryParam(parent,prevSib,indentlevel,this,offset,row,numBits,numRows,0,truncScheme,copies,indent,new NumValue(parts.numDisplayedParts));
		return newEntry;
	}
	public boolean validDataText(String str) {
		return true;
	}
	public SetDataTextResults setOrTestDataText(Entry entry,boolean set,Data data,long offset,long row,long endRow,int col,int endCol,String str,Flags flags,int charWidth,LongRange selectionBits,LongRange insertedBits,Data undoData) throws CancelException {
		// Byte order comes from the flags unless the unit sets its own.
		boolean prettyPrinted = flags.endian.big();
		flags.literals.getLiteralsType();
		if (explicitEndian) {
			prettyPrinted = explicitBigEndian;
		}
		long beginBit = getDataOffset(data,entry,offset,row,col,flags,charWidth);
		long sel = getDataOffset(data,entry,offset,endRow,endCol,flags,charWidth);
		// Without partial editing, the edit always replaces the whole value from its start.
		if (!allowPartialEditing) {
			//we ignore the given insertion points, and just write the beginning of the string into the stuff
			beginBit = offset;
			sel = beginBit + bits;
		}
		// Both ends must fall on part boundaries measured from offset.
		boolean valid = validDataText(str) && (beginBit-offset)%bitsPerPart == 0 && (sel-offset)%bitsPerPart == 0;
		boolean oldWorked = false;
		if (!allowPartialEditing && sel-beginBit != str.length()*bitsPerPart/charsPerPart) {
			//this part of the string is wrong size
			valid = false;
		}
		// Bits the new text occupies, e.g. 4 characters at 2 characters per 8-bit part gives 16
		// bits.
		long newBits = str.length()*bitsPerPart/charsPerPart;
		long dataBits = data.bitSize();
		// Start rounds down and end rounds up to part boundaries, and both are then clamped to the
		// data size.
		beginBit -= (beginBit-offset) % bitsPerPart;
		long extra = (sel-offset) % bitsPerPart;
		if (extra > 0) {
			sel += bitsPerPart-extra;
		}
		// Deleting with an empty string is rejected when the selection reaches past the data end.
		if (newBits == 0 && sel > dataBits) {
			valid = false;
		}
		beginBit = Math.min(beginBit,dataBits);
		sel = Math.min(sel,dataBits);
		long selBits = sel-beginBit;
		// In test mode only validity and the reported ranges are computed; data is untouched.
		if (valid && set) {
			if (undoData != null) {
				// Negative bits copy the old bits directly; otherwise the copy runs under a 10 MiB
				// memory guard, and on failure the user is asked and oldWorked is reported false.
				if (bits < 0) {
					undoData.replaceAllDataFrom(data,beginBit,selBits,prettyPrinted);
					oldWorked = true;
				} else {
					long beginBit2 = beginBit, selBits2 = selBits;
					boolean prettyPrinted2 = prettyPrinted;
					Runnable setOld = new Runnable() {
						public void run() {
							undoData.replaceAllDataFrom(data,beginBit2,selBits2,prettyPrinted2);
						}
					};
					try {
						oldWorked = true;
						AppGE.canFailMemory(setOld,10*1024*1024,"UnitFixedN.setDataText");
					} catch (OutOfMemoryException e) {
						AppGE.askMemoryCancel();
						oldWorked = false;
						//oh well, we can't go back
					}
				}
			}
			//else we have no way to provide undo data
			if (newBits < selBits) {
				data.removeBitsAt(beginBit+newBits,selBits-newBits,prettyPrinted);
			} else if (newBits > selBits) {
				data.insertBitsAt(beginBit+selBits,newBits-selBits,prettyPrinted);
			}
			putDataText(data,beginBit,str,prettyPrinted);
		}
		// Ranges are filled only for valid text, with the selection's old length and the inserted
		// length.
		if (valid && selectionBits != null) {
			selectionBits.offset = beginBit;
			selectionBits.length = selBits;
		}
		if (valid && insertedBits != null) {
			insertedBits.offset = beginBit;
			insertedBits.length = newBits;
		}
		return new SetDataTextResults(valid,oldWorked);
	}
	
	protected abstract void putDataText(Data data,long offset,String str,boolean prettyPrinted);
	
	public DataString getDataText(Data data,long offset,long row,long endRow,int col,int endCol,Entry entry,Flags flags,int charWidth,boolean editing) {
		int col2 = col;
		int endCol2 = endCol;
		// Without partial editing the text always spans the whole value from column 0.
		if (!allowPartialEditing) {
			col2 = 0;
			endCol2 = bits*charsPerPart/bitsPerPart;
		}
		DataString data2;
		// Empty fill-to-end data shows an empty string while editing and a placeholder otherwise.
		if (fillToEnd && data.byteSize() == 0) {
			data2 = new DataString(editing? "":"<empty>",6,!readOnly);
		} else {
			data2 = getTrimmedDataText(data,offset,row,endRow,col2,endCol2,entry,flags,charWidth,editing,0,0,0);
		}
		return data2;
	}
	
	/**
	 * Unwrapped rows hold the display cap of parts. Grouped rows fit groups plus separators: width
	 * 23 with groups of 4 gives 24/5 = 4 groups, 16 characters, which is 64 bits at 2 characters
	 * per 8 bits. Otherwise whole parts fit the width: 20 characters gives 10 parts, 80 bits.
	 */
	public int getMaxBitsPerRow(int charWidth) {
		int maxBitsPerRow;
		boolean unwrap2 = unwrap;
		if (unwrap2) {
			maxBitsPerRow = bitsPerPart*((int)MAX_DISPLAY_PARTS);
		} else if (partGrouping > 0) {
			//this is kind of a tough number to get
			int numGroups = (charWidth+1) / (partGrouping+1);
			if (numGroups == 0) numGroups = 1;
			maxBitsPerRow = numGroups*partGrouping*bitsPerPart/charsPerPart;
		} else {
			maxBitsPerRow = bitsPerPart*Math.max(1,charWidth/charsPerPart);
		}
		return maxBitsPerRow;
	}
	/**
	 * Returns null for bits outside offset to offset+entry.bits; for example 40 bits past offset,
	 * 2 characters per 8 bits and 16 characters per row give character 10, row 0, column 10.
	 */
	public RowCol getDataRowCol(Entry entry,long offset,long bit,int charWidth,boolean wantLowest) {
		RowCol rc = null;
		int maxBitsPerRow = getMaxBitsPerRow(charWidth);
		long maxCharsPerRow = maxBitsPerRow*charsPerPart/bitsPerPart;
		if (offset == bit) {
			rc = new RowCol(0,0);
		} else if (bit > offset && bit <= offset+entry.bits) {
			//multiple rows or ending past our actual length are okay
			long charIndex;
			if (allowPartialSelection) {
				charIndex = (bit-offset)*charsPerPart/bitsPerPart;
			} else {
				charIndex = bits*charsPerPart/bitsPerPart;
			}
			rc = new RowCol(charIndex/maxCharsPerRow,(int)(charIndex%maxCharsPerRow));
			if ((wantLowest || rc.row >= entry.numRows) && rc.row > 0 && rc.col == 0) {
				//we're at the very start of a row; report it as the end of the previous row instead
				rc.row -= 1;
				rc.col = (int)maxCharsPerRow;
			}
		}
		return rc;
	}
	/**
	 * Separator columns are dropped first: with groups of 4, column 10 becomes 10 - 10/5 = 8
	 * characters, giving offset + row*maxBitsPerRow + 32 at 2 characters per 8 bits.
	 */
	public long getDataOffset(Data data,Entry entry,long offset,long row,int col,Flags flags,int charWidth) {
		int maxBitsPerRow = getMaxBitsPerRow(charWidth);
		long charIndex = col;
		if (partGrouping != 0) {
			charIndex -= col / (partGrouping+1);
		}
		long bit = offset+row*maxBitsPerRow+bitsPerPart*charIndex/charsPerPart;
		return bit;
	}
	public DataString getTrimmedDataText(Data data,long offset,long row,long endRow,int col,int endCol,Entry entry,Flags flags,int charWidth,boolean editing,int startParts,int endParts,int tint) {
		boolean prettyPrinted = flags.endian.big();
		flags.literals.getLiteralsType();
		// Part count comes from the entry parameter set in addEntries, less any parts trimmed from
		// the end.
		long numParts = entry.getParam().toLong() - endParts;
		int maxBitsPerRow = getMaxBitsPerRow(charWidth);
		int minCol2;
		int maxCol2;
		// A negative column means the full row: every character plus one separator between each
		// pair of groups.
		if (col < 0 || endCol < 0) {
			minCol2 = 0;
			if (partGrouping == 0) {
				maxCol2 = charsPerPart*maxBitsPerRow/bitsPerPart;
			} else {
				int numGroups = maxBitsPerRow/(partGrouping*bitsPerPart/charsPerPart);
				if (numGroups == 0) numGroups = 1;
				maxCol2 = numGroups*partGrouping+(numGroups-1);
			}
		} else {
			minCol2 = col;
			maxCol2 = endCol;
		}
		long offset2 = offset+row*maxBitsPerRow+bitsPerPart*startParts;
		int maxPartsPerRow = maxBitsPerRow/bitsPerPart;
		// Rows before the last hold a full row of parts; the last row takes what remains.
		int maxParts = row < entry.numRows-1? maxPartsPerRow : (int)(numParts-row*maxPartsPerRow);
		long numParts2 = maxParts;
		if (partGrouping > 0) {
			// Turns columns into character indexes by removing separators.
			minCol2 -= minCol2 / (partGrouping+1);
			maxCol2 -= maxCol2 / (partGrouping+1);
		}
		// Editing text starts at the first whole part at or after minCol2 and counts whole parts
		// up to maxCol2, adding full rows between start and end rows.
		if (editing) {
			offset2 += ((minCol2+charsPerPart-1)/charsPerPart)*bitsPerPart;
			if (row == endRow) {
				numParts2 = maxCol2/charsPerPart - (minCol2+charsPerPart-1)/charsPerPart;
			} else if (row+1 == endRow) {
				numParts2 = maxPartsPerRow - (minCol2+charsPerPart-1)/charsPerPart + maxCol2/charsPerPart;
			} else {
				long numMiddleRows = endRow - row - 1;
				numParts2 = (numMiddleRows+1)*maxPartsPerRow - (minCol2+charsPerPart-1)/charsPerPart + maxCol2/charsPerPart;
			}
		}
		// Only parts actually present in the data are rendered; the rest of the requested count is
		// shown as ø marks.
		long numValidParts = (data.bitSize()-offset2)/bitsPerPart;
		if ((numValidParts < 0) || (offset2 < 0) || (offset < 0)) {
			numValidParts = 0;
		}
		if (numValidParts > numParts2) {
			numValidParts = numParts2;
		}
		DataString dataStr;
		if (numValidParts < MAX_DISPLAY_PARTS) {
			dataStr = new DataString("");
			dataStr.setEditable(!readOnly);
			long charCol = charsPerPart*(offset2 - offset)/bitsPerPart;
			for (int i=0;i<(int)numValidParts;i++) {
				appendPartText(dataStr,tint,editing,data,offset,offset2 + i*bitsPerPart,prettyPrinted);
				// Outside editing, a space follows every partGrouping characters, counted from the
				// value's start so groups line up across rows.
				if (!editing && partGrouping > 0 && i < numValidParts-1) {
					charCol += charsPerPart;
					if (charCol % partGrouping == 0) {
						dataStr.append(" ",tint);
					}
				}
			}
		} else {
			dataStr = new DataString("…",1,false);
		}
		// Fill-to-end units with zero bits show no placeholder marks.
		long numInvalidParts = (int)(numParts2-numValidParts);
		if (fillToEnd && bits == 0) {
			numInvalidParts = 0;
		}
		// Text padded with placeholders cannot be edited.
		if (numInvalidParts > 0) {
			dataStr.setEditable(false);
		}
		if (!editing) {
			// Past the display cap, a single ø and ellipsis stand in for the placeholders.
			if (numInvalidParts+numValidParts > MAX_DISPLAY_PARTS) {
				dataStr.append('ø',1,false);
				dataStr.append('…',1,false);
			} else {
				for (int i=0;i<numInvalidParts*charsPerPart;i++) {
					dataStr.append('ø',1,false);
				}
			}
		}
		return dataStr;
	}
	public abstract void appendPartText(DataString dataStr, int tint, boolean editing, Data data, long offset, long off2,boolean prettyPrinted);
	
	public boolean isSelectable() {
		return true;
	}
	
	/**
	 * Throws for fill-to-end units, whose length depends on the data rather than on bits.
	 */
	public long getNumBits() {
		if (fillToEnd) {
			isFixedSize();
			throw new ProgramError("UnitFixedN.getNumBits() called when fillToEnd");
		}
		return bits;
	}
}
