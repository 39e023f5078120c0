package com.briremex.ge;

import java.util.Vector;

class UnitStruct extends UnitCompound
{
	protected boolean showAddressInHeader = false;
	protected boolean onOneLine = false;
	protected boolean noPrintout = false;
	protected boolean useBits = false;
	protected int numType;
	protected UnitOffset unitOffset = null;
	protected Vector subUnits = new Vector();
	
	public UnitStruct()
	{
		defaultTriangleState = 2;
	}
	public boolean isOneLineNoHeader()
	{
		return (skipHeaderRow && onOneLine);
	}
	public UnitStruct(UnitOffset uo)
	{
		defaultTriangleState = 2;
		unitOffset = uo;
		
		setMonotonic(false);
		setFixedSize(false);
		skipHeaderRow = true;
	}
	protected void clearDidAllUnitTask()
	{
		if (didAllUnitTask)
		{
			super.clearDidAllUnitTask();
			for (int i = 0; i < subUnits.size(); i++)
				getSubUnit(i).clearDidAllUnitTask();
		}
	}
	protected void doAllUnitTask(AllUnitTask task)
	{
		if (!didAllUnitTask)
		{
			didAllUnitTask = true;

			task.run(this);
			for (int i = 0; (i < subUnits.size()) && !task.done(); i++)
				getSubUnit(i).doAllUnitTask(task);
		}
	}
	public void setExpanded(boolean flag, boolean doEvents)
	{
		clearTriangleCounts();
		structTriangleState = (flag ? 2 : 1);
		if (doEvents)
		{
			setChanged(1);
			notifyObservers();
		}
	}
	public void appendStructureInfo(StringBuffer sb, RangeReferenceList rrl,
									  int indent, String arrayString, boolean addComma)
	{
		// startOffset marks where this struct's text begins, so each RangeReference below covers
		// only what this call appended.
		int startOffset = sb.length();
		// The struct prints expanded unless its state is 1 or 3; with noPrintout it always counts
		// as expanded so that its fields still print.
		boolean triangleDown = (noPrintout ||
								((structTriangleState != 1) &&
								 (structTriangleState != 3)));
		// A struct built around an offset prints the offset's text as its header in place of the
		// struct keyword.
		if (unitOffset != null)
		{
			unitOffset.appendStructureInfo(sb, rrl, indent, null, false);
			if (!triangleDown)
				sb.append(" {…}");
			else if (useKRBrackets)
				sb.append(" {\n");
			else
			{
				sb.append("\n");
				appendIndent(sb, indent);
				sb.append("{\n");
			}
		}
		else if (noPrintout)
		{
		}
		else
		{
			appendIndent(sb, indent);
			sb.append(defineOnly ? "typedef struct" : "struct");
		
			if (proxyOf == null)
			{
				// The parenthesised argument list is written only when some argument differs from
				// the default, so a plain struct prints as "struct".
				if (initialTriangleClosed || skipHeaderRow || showAddressInHeader || onOneLine
					|| useBits)
				{
					sb.append("(");
					boolean needsComma = false;

					if (useBits)
					{
						String t;
						// numType 1 prints the size as decimal bytes and any other type as hex
						// bytes, with the leftover bits as a fraction: 19 bits is 2.375 in decimal
						// and 0x2.6 in hex.
						if (numType == 1)
						{
							t = Long.toString(getNumBits() >>> 3, 10);
							switch ((int)(getNumBits() & 7))
							{
							default:
								break;
							case 1:
								t += ".125";
								break;
							case 2:
								t += ".25";
								break;
							case 3:
								t += ".375";
								break;
							case 4:
								t += ".5";
								break;
							case 5:
								t += ".625";
								break;
							case 6:
								t += ".75";
								break;
							case 7:
								t += ".875";
								break;
							}
						}
						else
						{
							t = "0x" + Long.toString(getNumBits() >>> 3, 16);
							switch ((int)(getNumBits() & 7))
							{
							default:
								break;
							case 1:
								t += ".2";
								break;
							case 2:
								t += ".4";
								break;
							case 3:
								t += ".6";
								break;
							case 4:
								t += ".8";
								break;
							case 5:
								t += ".A";
								break;
							case 6:
								t += ".C";
								break;
							case 7:
								t += ".E";
								break;
							}
						}
						sb.append(t);
						needsComma = true;
					}

					needsComma = appendFlag(sb, initialTriangleClosed, 'c', needsComma);
					needsComma = appendFlag(sb, skipHeaderRow, 'h', needsComma);
					needsComma = appendFlag(sb, showAddressInHeader, 'a', needsComma);
					needsComma = appendFlag(sb, onOneLine, 'o', needsComma);
					sb.append(")");
				}

				if (typedefName != null)
					sb.append(" " + typedefName);
		
				if (triangleDown)
				{
					if (useKRBrackets)
						sb.append(" {\n");
					else
					{
						sb.append("\n");
						appendIndent(sb, indent);
						sb.append("{\n");
					}
					// When expanded, the range covers only the header line, so a click on the
					// header maps to this struct and the fields keep their own ranges.
					int endOffset = sb.length() - startOffset;
					rrl.add(new RangeReference(startOffset, endOffset, this));
				}
				else
				{
					// When collapsed, no fields are written, and the range for the whole struct is
					// added after the closing tags below.
					sb.append(" {…}");
				}
			}
			else
			{
				// A proxy prints only its c and h flags and its name, never a body.
				if (initialTriangleClosed || skipHeaderRow)
				{
					sb.append("(");
					appendFlag(sb, initialTriangleClosed, 'c', false);
					appendFlag(sb, skipHeaderRow, 'h', false);
					sb.append(")");
				}
				if (typedefName != null)
					sb.append(" " + typedefName);
			}
		}
		
		if (proxyOf == null)
		{
			if (triangleDown)
			{
				// With noPrintout there is no header or brace, so the fields stay at the struct's
				// own indent.
				int indentForSubs = (noPrintout ? indent : indent + 1);
				for (int i = 0; i < subUnits.size(); i++)
					getSubUnit(i).appendStructureInfo(sb, rrl, indentForSubs, null, true);
			}
		}
		
		if (!noPrintout)
		{
			if (proxyOf == null)
			{
				if (triangleDown)
				{
					appendIndent(sb, indent);
					sb.append("}");
				}
			}
		
			appendTags(sb, arrayString);
				
			if (addComma)
				sb.append(";\n");
			
			// If not expanded, add a range for the entire struct.
			if (!triangleDown)
			{
				int endOffset = sb.length() - startOffset;
				rrl.add(new RangeReference(startOffset, endOffset, this));
			}
		}
	}
	public boolean addSubUnit(Unit unit)
	{
		// A one-line struct rejects any field that has table columns of its own, since each field
		// must fit into a single column.
		boolean result = ((unit != null) &&
						  !(onOneLine && unit.getTableColumnCount() != 0));

		if (result)
		{
			subUnits.addElement(unit);
			unit.setParent(this);

			if (unit != null)
			{
				setWidthDependent(isWidthDependent() || unit.isWidthDependent());

				if (!unit.isMonotonic())
					setMonotonic(false);
				if (unit.getEvaluateWhenClosed())
					setEvaluateWhenClosed(true);
				if (!unit.isFixedRows())
					setFixedRows(false);
				// When an explicit size was set with useBits, the fields no longer add to the
				// size; otherwise a fixed size is the sum of the field sizes.
				if (!useBits)
				{
					if (!unit.isFixedSize())
						setFixedSize(false);
					else
						setBits(getNumBits() + unit.getNumBits());
				}
				// On one line each field takes one column; otherwise the struct is as wide as its
				// widest field.
				if (onOneLine)
				{
					tableColumnCount += 1;
				}
				else
					tableColumnCount = Math.max(tableColumnCount, unit.getTableColumnCount());
			}
		}
		return result;
	}
	public Unit getSubUnit(int i)
	{
		if ((i < 0) || (i >= subUnits.size()))
			throw new ProgramError("bad subunit index");
		return (Unit)subUnits.elementAt(i);
	}
	public DataString getDataText(Data data, long dataOffset, long rowStart, long rowEnd,
									 int colStart, int colEnd, Entry entry, Flags flags,
									 int visibleWidth, boolean editing)
	{
		String t;

		if (showAddressInHeader)
			t = UnitOffset.getAddressString(dataOffset, 2);
		else if (typedefName != null)
			t = typedefName;
		else
			t = "struct";
		
		return new DataString(t, 6, false);
	}
	public boolean setArgNumber(NumValue v)
	{
		boolean result = false;

		if ((numArgNumber == 0) && (numArgString == 0))
		{
			// The number gives a size in bytes, stored as bits: 2.5 becomes 20 bits. Only the
			// first numeric argument is used, and only when no string argument came before it,
			// though each call still counts.
			setBits((long)(8.0 * v.toDouble()));
			numType = v.getNumType();
			useBits = true;
			result = true;
		}
		numArgNumber++;

		return result;
	}
	public boolean setArgFlag(char c)
	{
		boolean result = true;
		
		switch (c)
		{
		case 'c':
			// Flags c and h exclude each other, so whichever one comes second is rejected.
			if (skipHeaderRow)
				result = false;
			else
			{
				initialTriangleClosed = true;
				if (defaultTriangleState != 0)
					defaultTriangleState = 1;
			}
			break;
		case 'h':
			if (initialTriangleClosed)
				result = false;
			else
			{
				skipHeaderRow = true;
				defaultTriangleState = 2;
			}
			break;
		case 'a':
			showAddressInHeader = true;
			break;
		case 'o':
			onOneLine = true;
			break;
		// A zero char sets noPrintout, which hides the struct's own header and braces in the
		// structure text.
		case 0:
			noPrintout = true;
			break;
		default:
			result = false;
			break;
		}
		return result;
	}
	public boolean isDataTriangleUp(int parentTriangleState)
	{
		return (!skipHeaderRow &&
				super.isDataTriangleUp(parentTriangleState));
	}
	public Entry addEntries(Entry sibling, Entry predecessor,
							 int indent, Data data,
							 long offset, int lineWidth, Flags flags,
							 long dataRow, int parentTriangleState,
							 long numCopies, int tabStop)
		throws CancelException
	{
		CancelableThread.checkCancel();

		Entry entry = null;

		// Ignore typedef'd unit.
		if (defineOnly)
		{
			entry = UNITSKIP_ZERO.addEntries(sibling, predecessor, indent, data, offset,
											 lineWidth, flags, dataRow, parentTriangleState,
											 numCopies, tabStop);
		}
		else if (indent >= 50)
			entry = UnitErrorComment.addErrorEntry(1, sibling, predecessor, indent,
								 offset, dataRow, tabStop);
		else
		{
			long containedRows, fieldRow;
			Entry fieldEntry;

			long totalBits = (useBits ? getNumBits() : 0);
			long containerRows = 0;
			// Without a header row the struct takes no row of its own, so its first field starts
			// on dataRow.
			long selfContainedRows = (skipHeaderRow ? 0 : 1);
			boolean expanded = isDataTriangleUp(parentTriangleState);
			int newParentTriangleState = parentTriangleState;
			if (expanded)
				newParentTriangleState = 1;

			entry = new Entry(sibling, predecessor, indent, this, offset, dataRow,
							  totalBits, selfContainedRows, containerRows,
							  newParentTriangleState, numCopies, tabStop);
			incrementTriangleCount(newParentTriangleState);

			fieldEntry = null;
			fieldRow = dataRow + selfContainedRows;
			long fieldOffset = offset;
			containedRows = selfContainedRows;

			// Fields are attached under the entry when it is collapsed or must still be evaluated;
			// when expanded they have no parent.
			Entry parent = (!expanded || getEvaluateWhenClosed()) ? entry : null;

			if (unitOffset != null)
			{
				fieldEntry = unitOffset.addEntries(parent, fieldEntry, indent + 1,
												   data, fieldOffset, lineWidth, flags, fieldRow,
												   -1, 1, tabStop);
				if (!expanded)
				{
					// When collapsed, the rows the fields would take are added to this entry's
					// containedRows, so the height stays correct while they are hidden.
					long count = fieldEntry.copies * (fieldEntry.numRows + fieldEntry.containedRows);
					entry.containedRows += count;
					fieldRow += count;
					containedRows += count;
				}
				fieldOffset += fieldEntry.bits;
			}
			if (containedRows > 0)
				tabStop += 1;
			int nextColumn = 0;
			for (int i = 0; i < subUnits.size(); i++)
			{
				Unit unit = getSubUnit(i);

				if (AppGE.isVeryLowMem())
					fieldEntry = UnitErrorComment.addErrorEntry(4, parent, fieldEntry,
											   indent + 1, fieldOffset, fieldRow, tabStop);
				else
					fieldEntry = unit.addEntries(parent, fieldEntry,
												 indent + 1, data, fieldOffset, lineWidth,
												 flags, fieldRow, -1, 1, tabStop);
				if (!expanded && (nextColumn == 0))
				{
					long count = fieldEntry.copies * (fieldEntry.numRows + fieldEntry.containedRows);
					// On one line, all the visible fields share a single row, so a field adds at
					// most one row and fieldRow does not move.
					if (onOneLine && (count > 0))
						count = 1;
					entry.containedRows += count;
					if (!onOneLine)
					{
						fieldRow += count;
					}
				}
				if (onOneLine)
				{
					fieldEntry.tableColumn = nextColumn;
					// Only increment by size of subEntry if a row from it is showing.
					// This prevents blank columns if several fields don't show.
					if ((fieldEntry.numRows + fieldEntry.containedRows) > 0)
						nextColumn++;
				}

				long count = fieldEntry.copies * fieldEntry.bits;
				// Field offsets always move forward by the field size, but the struct's own size
				// grows only when no explicit size was given.
				if (!useBits)
					entry.bits += count;
				fieldOffset += count;
			}
			// With an offset unit, the struct takes up no bits at the parent's position.
			if (unitOffset != null)
				entry.bits = 0;
		}

		return entry;
	}
	public String getAbbrev()
	{
		return "Strc";
	}
	public Object clone()
	{
		Object result = super.clone();
		return result;
	}
}
