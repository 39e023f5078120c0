/*
 * Represents an expression unit that stands for one of 42 built-in values, each picked by an
 * integer code. setArgNumber fixes the code once. appendExprInfo prints the code as a script token
 * such as "." or "$cursorH". getNumValue computes the current value: offsets, sizes, endianness,
 * literal codes, globals and the entry count come from its arguments, while selection and cursor
 * values are read from the front frame's selected raster and from the pane under the mouse.
 * Reading any selection value also sets the flags' reparseOnSelection marker.
 */
package com.briremex.ge;

class UnitSpecial extends UnitExpr {
	///////////////////////////////////////////////////////////////////////////
	// Constant Expression Values
	///////////////////////////////////////////////////////////////////////////

	public static final int specialValue_None = 0;
	/**
	 * Offset codes: the "B" form divides the unit offset by 8, and the "Bt" form returns it
	 * unchanged.
	 */
	public static final int specialValue_OffsetB = 1;
	public static final int specialValue_OffsetAbsB = 2;
	public static final int specialValue_OffsetBt = 3;

	/**
	 * Selection and cursor codes: these are resolved in the default branch of getNumValue from
	 * live window state, not from the data argument.
	 */
	public static final int specialValue_SelStartH = 4;
	public static final int specialValue_SelStartV = 5;
	public static final int specialValue_SelStartB = 6;
	public static final int specialValue_SelStartBt = 7;
	public static final int specialValue_SelEndH = 8;
	public static final int specialValue_SelEndV = 9;
	public static final int specialValue_SelEndB = 10;
	public static final int specialValue_SelEndBt = 11;
	public static final int specialValue_CursorH = 12;
	public static final int specialValue_CursorV = 13;
	public static final int specialValue_CursorB = 14;
	public static final int specialValue_CursorBt = 15;
	public static final int specialValue_HaveCursor = 16;
	public static final int specialValue_HaveCursorByte = 17;
	public static final int specialValue_HaveSelection = 18;
	public static final int specialValue_EditColumn = 19; // form

	/**
	 * Size and endianness codes; $size reads the data argument, while $dataSize reads the raster
	 * of the pane under the mouse.
	 */
	public static final int specialValue_Size = 20;
	public static final int specialValue_DataSize = 21;
	public static final int specialValue_Endian = 22;
	public static final int specialValue_LittleEndian = 23;
	public static final int specialValue_BigEndian = 24;
	public static final int specialValue_FreeMem = 25;
	public static final int specialValue_SelIsBigEndian = 26;
	public static final int specialValue_CurIsBigEndian = 27;

	/**
	 * $literals returns the flags' literals type; the other three return the fixed numbers 0, 1
	 * and 2.
	 */
	public static final int specialValue_Literals = 28;
	public static final int specialValue_MacRoman = 29;
	public static final int specialValue_WinLatin1 = 30;
	public static final int specialValue_Unicode = 31;

	/**
	 * Global slots 0 to 9 map one-to-one onto flags.getGlobal(0..9).
	 */
	public static final int specialValue_Global0 = 32;
	public static final int specialValue_Global1 = 33;
	public static final int specialValue_Global2 = 34;
	public static final int specialValue_Global3 = 35;
	public static final int specialValue_Global4 = 36;
	public static final int specialValue_Global5 = 37;
	public static final int specialValue_Global6 = 38;
	public static final int specialValue_Global7 = 39;
	public static final int specialValue_Global8 = 40;
	public static final int specialValue_Global9 = 41;
	public static final int specialValue_EntryCount = 42;
	/**
	 * Upper bound only; setArgNumber accepts codes strictly below 43, so EndOfList itself can
	 * never be stored.
	 */
	public static final int specialValue_EndOfList = 43;

	/**
	 * Numbers returned by $endian, $little and $big, so a script can compare $endian against $big
	 * or $little.
	 */
	public static final int endian_Big = 1;
	public static final int endian_Little = 0;

	///////////////////////////////////////////////////////////////////////////
	// Parameter Values
	///////////////////////////////////////////////////////////////////////////

	protected int specialNum = specialValue_None;
    	
	///////////////////////////////////////////////////////////////////////////
	// Constructor
	///////////////////////////////////////////////////////////////////////////
	
	public UnitSpecial() {  }
	
	///////////////////////////////////////////////////////////////////////////
	// Parameter Manipulation
	///////////////////////////////////////////////////////////////////////////

	public boolean setArgNumber(int num) {
		// Only the first call can succeed, because numArgNumber must still be 0. Code 0 (None) and
		// anything from 43 up are rejected, so the accepted range is 1 to 42, e.g. 29 is accepted
		// and 43 is not.
		boolean valid = false;
		if (numArgNumber == 0 && num > 0 && num < 43 ) {
			specialNum = num;
			++numArgNumber;
			valid = true;
		}
		return valid;
	}
	
	/**
	 * Returns the stored code, which stays specialValue_None until setArgNumber succeeds.
	 */
	public int getSpecialNum() {
    		return specialNum;
    }
	
	
    /**
     * Short type label for this unit.
     */
    public String getAbbrev() {
    		return "Spcl";
	}

	/**
	 * Adds nothing to the superclass copy.
	 */
	public Object clone() {
		Object newObject = super.clone();
		return newObject;
	}

	///////////////////////////////////////////////////////////////////////////
	// Implementation of UnitExpr interface
	///////////////////////////////////////////////////////////////////////////

    public void appendStructureInfo(StringBuffer buffer, RangeReferenceList unitMap, int indent, String arrayTag, boolean termLine) {
		// Structure output is the same for every code; unitMap and arrayTag are not used here.
		appendIndent(buffer, indent);
		buffer.append("special");
		// Without termLine the caller is left to finish the line.
		if (termLine) buffer.append(";\n");
    }

	public void appendExprInfo(StringBuffer buffer) {
		// Stays "ERROR" for specialValue_None and for any code that has no case below.
		String str = "ERROR";
		switch (specialNum) {
			case specialValue_None: break;
			case specialValue_OffsetB: str =  "."; break;
			case specialValue_OffsetAbsB: str =  "@"; break;
			case specialValue_OffsetBt: str =  "$offsetBt"; break;

			case specialValue_SelStartH: str =  "$selStartH"; break;
			case specialValue_SelStartV: str =  "$selStartV"; break;
			case specialValue_SelStartB: str =  "$selStartB"; break;
			case specialValue_SelStartBt: str =  "$selStartBt"; break;
			case specialValue_SelEndH: str =  "$selEndH"; break;
			case specialValue_SelEndV: str =  "$selEndV"; break;
			case specialValue_SelEndB: str =  "$selEndB"; break;
			case specialValue_SelEndBt: str =  "$selEndBt"; break;
			case specialValue_CursorH: str =  "$cursorH"; break;
			case specialValue_CursorV: str =  "$cursorV"; break;
			case specialValue_CursorB: str =  "$cursorB"; break;
			case specialValue_CursorBt: str =  "$cursorBt"; break;
			case specialValue_HaveCursor: str =  "$haveCursor"; break;
			case specialValue_HaveCursorByte: str =  "$haveCursorByte"; break;
			case specialValue_HaveSelection: str =  "$haveSelection"; break;
			case specialValue_EditColumn: str =  "$editColumn"; break;

			case specialValue_Size: str =  "$size"; break;
			case specialValue_DataSize: str =  "$dataSize"; break;
			case specialValue_Endian: str =  "$endian"; break;
			case specialValue_LittleEndian: str =  "$little"; break;
			case specialValue_BigEndian: str =  "$big"; break;
			case specialValue_FreeMem: str =  "$freeMem"; break;
			case specialValue_SelIsBigEndian: str =  "$selBigEndian"; break;
			case specialValue_CurIsBigEndian: str =  "$curBigEndian"; break;

			case specialValue_Literals: str =  "$literals"; break;
			case specialValue_MacRoman: str =  "$MacRoman"; break;
			case specialValue_WinLatin1: str =  "$WinLatin1"; break;
			// The Unicode code is printed as "$UTF16", not under its constant name.
			case specialValue_Unicode: str =  "$UTF16"; break;

			case specialValue_Global0: str =  "$global0"; break;
			case specialValue_Global1: str =  "$global1"; break;
			case specialValue_Global2: str =  "$global2"; break;
			case specialValue_Global3: str =  "$global3"; break;
			case specialValue_Global4: str =  "$global4"; break;
			case specialValue_Global5: str =  "$global5"; break;
			case specialValue_Global6: str =  "$global6"; break;
			case specialValue_Global7: str =  "$global7"; break;
			case specialValue_Global8: str =  "$global8"; break;
			case specialValue_Global9: str =  "$global9"; break;
			case specialValue_EntryCount: str =  "$entryCount"; break;
		}
		buffer.append(str);
	}

	/**
	 * Always 0 for every code.
	 */
	public long getNumRows() { return 0; }
	
	public NumValue getNumValue(
			Entry entry, 
			Data data, 
			long unitOffset, 
			Flags flags, 
			boolean doAssignment) {
		///////////////////////////////////////////////////////////////////////
		// switch
		///////////////////////////////////////////////////////////////////////
		NumValue numValue = null;
		// Both values are read before the switch, so flags.endian and flags.literals must be
		// present even for codes that use neither.
		boolean bigEndian = flags.endian.big();
		int literals = flags.literals.getLiteralsType();
		switch (specialNum) {
			case specialValue_Size: {
				// Size of the data argument, not of any raster on screen.
				numValue = new NumValue(data.byteSize()); break;
			} 
			
			case specialValue_OffsetBt: {
				// Raw unit offset with no division.
				numValue = new NumValue(unitOffset); break;
			}  
			case specialValue_OffsetAbsB: {
				// Returns 0 regardless of unitOffset.
				numValue = new NumValue(0); 
				break;
			}
			case specialValue_OffsetB: {
				// An exact multiple of 8 gives an integer value and anything else gives a
				// fraction, e.g. unitOffset 24 gives 3 while 20 gives 2.5.
				if (unitOffset % 8 == 0) {
					numValue = new NumValue(unitOffset / 8 );
				}
				else {
					numValue = new NumValue(unitOffset / 8.0 );
				}
				break;
			}
			
			case specialValue_LittleEndian: {
				numValue = new NumValue(endian_Little); 
				break; 
			}
			case specialValue_BigEndian: {
				numValue = new NumValue(endian_Big); 
				break; 
			}
			case specialValue_Endian: {
				numValue = new NumValue(bigEndian ? endian_Big : endian_Little); 
				break; 
			}
			
			case specialValue_FreeMem: { 
				// With DEBUG_MEM set, garbage is collected and finalized first, so the free-memory
				// figure leaves out objects that are no longer reachable.
				if (AppGE.DEBUG_MEM) { System.gc(); System.runFinalization(); }
				numValue = new NumValue(Runtime.getRuntime().freeMemory()); 
				break; 
			}
			
			case specialValue_Literals: {
				numValue = new NumValue(literals);
				break; 
			}
			case specialValue_MacRoman: {
				numValue = new NumValue(0);
				break; 
			}
			case specialValue_WinLatin1: { 
				numValue = new NumValue(1);
				break; 
			}
			case specialValue_Unicode: {
				numValue = new NumValue(2);
				break; 
			}
			
			case specialValue_Global0: numValue = flags.getGlobal(0); break;
			case specialValue_Global1: numValue = flags.getGlobal(1); break;
			case specialValue_Global2: numValue = flags.getGlobal(2); break;
			case specialValue_Global3: numValue = flags.getGlobal(3); break;
			case specialValue_Global4: numValue = flags.getGlobal(4); break;
			case specialValue_Global5: numValue = flags.getGlobal(5); break;
			case specialValue_Global6: numValue = flags.getGlobal(6); break;
			case specialValue_Global7: numValue = flags.getGlobal(7); break;
			case specialValue_Global8: numValue = flags.getGlobal(8); break;
			case specialValue_Global9: numValue = flags.getGlobal(9); break;
			// Entry count is taken from the flags rather than worked out here.
			case specialValue_EntryCount: numValue = flags.getEntryCount(); break;
			
			// Reached by specialValue_None and by every selection, cursor, edit-column, data-size
			// and byte-order code. All of that window state is gathered before the inner switch
			// picks one value.
			default: {
		 		///////////////////////////////////////////////////////////
		 		// FrameGE related
		 		///////////////////////////////////////////////////////////
		 		AFrameGE frameGE = AFrameGE.getFrontFrameGE();

		 		///////////////////////////////////////////////////////////
				// Selection related
		 		///////////////////////////////////////////////////////////
				long selStartRow = -1;
				// -1 marks "no selection"; these values are what the selection codes return when
				// nothing is selected.
				int selStartCol  = -1;
				long selStartOffset = -1;
				long selEndRow = -1;
				int selEndCol = -1;
				long selEndOffset = -1;
				Raster selRaster = (frameGE!=null ? frameGE.getSelectedRaster() : null);
				ModelTextSelection selMTS = (selRaster!=null ? selRaster.getModelTextSelection() : null);
				// A selection counts only if a front frame exists, it has a selected raster, and
				// that raster's selection is not clear.
				boolean haveSelection = (selMTS!=null && !selMTS.isSelectionClear());
				if (haveSelection) {
					selStartRow = selMTS.getStartSelectedRow();
					selStartCol = selMTS.getStartSelectedCol();
					// Offsets are converted from row/column through the selected raster, the same
					// way the cursor offset is found below.
					selStartOffset = selRaster.getOffset(selStartRow, selStartCol);
					selEndRow = selMTS.getEndSelectedRow();
					selEndCol = selMTS.getEndSelectedCol();
					selEndOffset = selRaster.getOffset(selEndRow, selEndCol);
				}
				// With no selected raster the answer defaults to big-endian (1).
				boolean selIsBigEndian = (selRaster!=null ? selRaster.getFlags().endian.big() : true);
				/////////////////////////////////////////////////////////////
				// Cursor related
		 		/////////////////////////////////////////////////////////////
				ADataStringPane dataStringPane = ADataStringPane.getMouseMovedPane();
				// The row/column under the mouse is looked up for the moused-over pane before the
				// check below decides whether it counts.
				RowCol mouseMovedRowCol = ADataStringPane.getMouseMovedRowCol(dataStringPane);
				ModelTextSelection curMTS = null;
				Raster curRaster = null;
				if (dataStringPane != null) {
					curMTS = dataStringPane.getModelTextSelection();
					curRaster = dataStringPane.getRaster();
				}
				// cursor values only count for a pane of type 1 showing the selected raster
				if (dataStringPane==null || curRaster!=selRaster || dataStringPane.getType()!=1) {
					// frameGE is cleared here too, so $editColumn gives -1 whenever the cursor
					// test fails, even if a frame is showing. curRaster and curMTS are not
					// cleared.
					frameGE = null;
					dataStringPane = null;
					mouseMovedRowCol = null;
				}
				// curOffset stays -1 unless a cursor position survived the check and a raster is
				// present.
				boolean haveCursor = (mouseMovedRowCol!=null);
				long curOffset = -1;
				if (curRaster!=null && haveCursor) 
					curOffset = curRaster.getOffset(mouseMovedRowCol.row, mouseMovedRowCol.col);
				boolean haveCursorByte = (curOffset >= 0);
				// Uses curRaster even when the pane was rejected above; with no pane it defaults
				// to big-endian.
				boolean curIsBigEndian = (curRaster!=null ? curRaster.getFlags().endian.big() : true);
		 		///////////////////////////////////////////////////////////
				// Selection/Cursor switch
		 		///////////////////////////////////////////////////////////
				switch (specialNum) {
					// Horizontal means the column and vertical means the row, for the selection
					// and cursor codes alike.
					case specialValue_SelStartH: numValue = new NumValue(selStartCol); flags.reparseOnSelection.setValue(true); break;
					case specialValue_SelStartV: numValue = new NumValue(selStartRow); flags.reparseOnSelection.setValue(true); break;
					case specialValue_SelStartB: 
						// With no selection the offset is -1; in Java -1 % 8 is -1, so this takes
						// the fractional path and returns -0.125.
						if (selStartOffset % 8 == 0) {
							numValue = new NumValue(selStartOffset / 8 );
						}
						else {
							numValue = new NumValue(selStartOffset / 8.0 );
						}
						// Reading a selection offset marks the result as selection-dependent, so a
						// selection change triggers a reparse; the row and column cases set this
						// flag too.
						flags.reparseOnSelection.setValue(true);
						break;
					case specialValue_SelStartBt: 
						numValue = new NumValue(selStartOffset); 
						flags.reparseOnSelection.setValue(true);
						break;
					case specialValue_SelEndH: numValue = new NumValue(selEndCol); flags.reparseOnSelection.setValue(true); break;
					case specialValue_SelEndV: numValue = new NumValue(selEndRow); flags.reparseOnSelection.setValue(true); break;
					case specialValue_SelEndB: 
						if (selEndOffset % 8 == 0) {
							numValue = new NumValue(selEndOffset / 8 );
						}
						else {
							numValue = new NumValue(selEndOffset / 8.0 );
						}
						flags.reparseOnSelection.setValue(true);
						break;
					case specialValue_SelEndBt: 
						numValue = new NumValue(selEndOffset); 
						flags.reparseOnSelection.setValue(true);
						break;
					// Only the row/column codes give no value (null) when there is no cursor; the
					// cursor offset codes still return a number.
					case specialValue_CursorH: numValue = (haveCursor ? new NumValue(mouseMovedRowCol.col) : null); break;
					case specialValue_CursorV: numValue = (haveCursor ? new NumValue(mouseMovedRowCol.row) : null); break;
					case specialValue_CursorB: 
						// Same divide-by-8 rule as the selection offset; no cursor byte means
						// curOffset -1, which gives -0.125. Cursor codes do not set
						// reparseOnSelection.
						if (curOffset % 8 == 0) {
							numValue = new  NumValue(curOffset / 8 );
						}
						else {
							numValue = new NumValue(curOffset / 8.0 );
						}
						break;
					case specialValue_CursorBt: numValue = new NumValue(curOffset); break;
					// Flags are returned as 1 or 0 so scripts can test them as numbers.
					case specialValue_HaveCursor: numValue = new NumValue(haveCursor ? 1 : 0); break;
					case specialValue_HaveCursorByte: numValue = new NumValue(haveCursorByte ? 1 : 0); break;
					case specialValue_HaveSelection: numValue = new NumValue(haveSelection ? 1 : 0); break;
					// Column selected in the front frame's model, or -1 once frameGE has been
					// cleared by the cursor check.
					case specialValue_EditColumn: numValue = new NumValue(frameGE==null ? -1 : frameGE.getModel().getSelectedColumn()); break;
					case specialValue_DataSize: 
						// Unlike $size, this reads the raster of the accepted mouse pane and is 0
						// when no such pane is left.
						numValue = 
							new NumValue(
								dataStringPane==null ? 0 : dataStringPane.getRaster().getData().byteSize()); 
						break;
					case specialValue_SelIsBigEndian: numValue = new NumValue(selIsBigEndian ? 1 : 0); break;
					case specialValue_CurIsBigEndian: numValue = new NumValue(curIsBigEndian ? 1 : 0); break;
				}
					
			}
		} // switch
		// Stays null for specialValue_None and for $cursorH/$cursorV without a cursor; callers get
		// no value in those cases.
		return numValue;
	}

}
