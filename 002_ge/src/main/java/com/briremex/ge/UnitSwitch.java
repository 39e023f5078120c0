package com.briremex.ge;

import java.util.Vector;

class UnitSwitch extends UnitCompound
{
	protected UnitExpr argExpression = null;
	protected int numCases = 0;
	protected java.util.Vector keys = new Vector();
	protected java.util.Vector keyUnits = new Vector();
	protected java.util.Vector caseUnits = new Vector();
	protected Unit defaultUnit = null;
	
	public UnitSwitch()
	{
	}
	public String getAbbrev()
	{
		return "Swch";
	}
	protected void clearDidAllUnitTask()
	{
		if (didAllUnitTask)
		{
			super.clearDidAllUnitTask();

			if (defaultUnit != null)
				defaultUnit.clearDidAllUnitTask();
			for (int i = 0; i < caseUnits.size(); i++)
				((Unit)(caseUnits.elementAt(i))).clearDidAllUnitTask();
		}
	}
	protected void doAllUnitTask(AllUnitTask task)
	{
		if (!didAllUnitTask)
		{
			didAllUnitTask = true;

			task.run(this);
			if (defaultUnit != null)
			{
				if (!task.done())
					defaultUnit.doAllUnitTask(task);
			}
			for (int i = 0; i < caseUnits.size(); i++)
			{
				if (task.done())
					break;
				((Unit)(caseUnits.elementAt(i))).doAllUnitTask(task);
			}
		}
	}
	public Object clone()
	{
		Object result = super.clone();
		return result;
	}
	public void appendStructureInfo(StringBuffer sb, RangeReferenceList rrl, int indent,
									  String arrayString, boolean addComma)
	{
		int startOffset = sb.length();
		appendIndent(sb, indent);
		sb.append("switch (");
		if (argExpression != null)
			argExpression.appendExprInfo(sb);
		if (useKRBrackets)
			sb.append(") {\n");
		else
		{
			sb.append(")\n");
			appendIndent(sb, indent);
			sb.append("{\n");
		}
			
		// Only the switch header line is registered as this unit's range; the case bodies add
		// their own ranges.
		int endOffset = sb.length() - startOffset;
		rrl.add(new RangeReference(startOffset, endOffset, this));

		for (int i = 0; i < numCases; i++)
		{
			NumValue v = (NumValue)(keys.elementAt(i));
			UnitConst uc = (UnitConst)(keyUnits.elementAt(i));
			Unit caseUnit = (Unit)(caseUnits.elementAt(i));
			appendIndent(sb, indent + 1);
			sb.append("case ");
			if (uc != null)
				uc.appendExprInfo(sb);
			else
				sb.append(v.toString());
			sb.append(":\n");
			if (caseUnit != null)
				caseUnit.appendStructureInfo(sb, rrl, indent + 2, null, true);
			else
			{
				appendIndent(sb, indent + 2);
				sb.append(";\n");
			}
		}
		if (defaultUnit != null)
		{
			appendIndent(sb, indent + 1);
			sb.append("default:\n");
			defaultUnit.appendStructureInfo(sb, rrl, indent + 2, null, true);
		}
		appendIndent(sb, indent);
		sb.append("}");

		if (addComma)
			sb.append(";\n");
	}
	public Entry addEntries(Entry sibling, Entry predecessor,
								  int indent, Data data, long offset, int lineWidth,
								  Flags flags, long dataRow,
								  int parentTriangleState, long numCopies,
								  int tabStop)
		throws CancelException
	{
		CancelableThread.checkCancel();
		
		boolean swap = flags.endian.big();
		int numFormat = flags.literals.getLiteralsType();

		NumValue swValue = null;
		if (argExpression != null)
		{
			// The switch expression is evaluated against the entries built so far: the last child
			// of the predecessor, or the sibling when there is no predecessor.
			Entry argParent = (predecessor == null ? sibling : predecessor.finalChild());
			swValue = argExpression.getNumValue(argParent, data, offset, flags,
												argExpression.getAssignsValue());
		}
		int caseIndex = -1;
		if (swValue != null)
		{
			// The first key equal to the value wins. Each key is converted to the current literal
			// format and byte order before the compare, and the key object is changed in place.
			for (int i = 0; (i < numCases) && (caseIndex < 0); i++)
			{
				NumValue testValue = (NumValue)(keys.elementAt(i));
				NumValue.convertLiteral(numFormat, swap, testValue);
				if (swValue.equals(testValue))
					caseIndex = i;
			}
		}

		Entry entry = null;
		// An expression that cannot be evaluated gives error entry 3; low memory gives error entry
		// 4 before any case is built.
		if (swValue == null)
			entry = UnitErrorComment.addErrorEntry(3, sibling, predecessor, indent,
								 offset, dataRow, tabStop);
		else if (AppGE.isVeryLowMem())
			entry = UnitErrorComment.addErrorEntry(4, sibling, predecessor, indent,
								 offset, dataRow, tabStop);
		else if (caseIndex >= 0)
		{
			Unit caseUnit = (Unit)(caseUnits.elementAt(caseIndex));
			entry = caseUnit.addEntries(sibling, predecessor, indent, data,
												   offset, lineWidth, flags, dataRow,
												   parentTriangleState, numCopies, tabStop);
		}
		else if (defaultUnit != null)
		{
			entry = defaultUnit.addEntries(sibling, predecessor, indent, data,
												 offset, lineWidth, flags, dataRow,
												 parentTriangleState, numCopies, tabStop);
		}
		else
		{
			// When no case matches and there is no default, the switch produces a zero-size skip
			// entry.
			entry = UNITSKIP_ZERO.addEntries(sibling, predecessor, indent, data,
											 offset, lineWidth, flags, dataRow,
											 parentTriangleState, numCopies, tabStop);
		}
		return entry;
	}
	public boolean addCase(NumValue v, UnitConst constUnit, Unit caseUnit)
	{
		boolean result = true;

		// Check for repeats.
		for (int i = 0; (i < numCases) && result; i++)
		{
			NumValue value = (NumValue)(keys.elementAt(i));
			if (v.equals(value))
				result = false;
		}

		if (result)
		{
			keys.addElement(v);
			keyUnits.addElement(constUnit);
			caseUnits.addElement(caseUnit);
			numCases++;
			// caseUnit must not be null here, even though appendStructureInfo allows a null case
			// unit.
			caseUnit.setParent(this);
			
			if (!caseUnit.isMonotonic())
				setMonotonic(false);
			if (caseUnit.getEvaluateWhenClosed())
				setEvaluateWhenClosed(true);
			if (!caseUnit.isFixedRows())
				setFixedRows(false);
			if (!caseUnit.isFixedSize())
				setFixedSize(false);
			else
			{
				// The switch has a fixed size only when every branch has the same bit count; the
				// first fixed branch sets that count.
				if ((numCases == 1) && (defaultUnit == null))
					// First case and no default yet: record its number of bits.
					setBits(caseUnit.getNumBits());
				else if (getNumBits() != caseUnit.getNumBits())
					// If the number of bits differs from the units already
					// added, setFixedSize to false.
					setFixedSize(false);
			}
			if (numCases > 1)
			{
				// Rows are fixed only while each new branch has as many rows as the first case.
				Unit prevUnit = (Unit)(caseUnits.elementAt(0));
				if (isFixedRows())					// if isn't fixedRows, skip test
					setFixedRows(caseUnit.getNumRows() == prevUnit.getNumRows());
			}

			tableColumnCount = Math.max(tableColumnCount, caseUnit.getTableColumnCount());
		}
		return result;
	}
	public boolean setArgExpr(UnitExpr expr)
	{
		boolean result = (argExpression == null);
		if (result)
			argExpression = expr;
		return result;
	}
	public boolean addDefault(Unit defUnit)
	{
		boolean result = true;
		// Only one default is accepted; a second call returns false and changes nothing.
		if (defaultUnit == null)
		{
			defaultUnit = defUnit;
			defUnit.setParent(this);

			if (!defUnit.isMonotonic())
				setMonotonic(false);
			if (defUnit.getEvaluateWhenClosed())
				setEvaluateWhenClosed(true);
			if (!defUnit.isFixedRows())
				setFixedRows(false);
			if (!defUnit.isFixedSize())
				setFixedSize(false);
			else
			{
				// With no cases yet, the default sets the bit count that later cases must match.
				if (numCases == 0)
					setBits(defUnit.getNumBits());
				else if (getNumBits() != defUnit.getNumBits())
					setFixedSize(false);
			}
			if (numCases > 0)
			{
				Unit prevUnit = (Unit)(caseUnits.elementAt(0));
				if (isFixedRows())					// if isn't fixedRows, skip test
					setFixedRows(defUnit.getNumRows() == prevUnit.getNumRows());
				if (isFixedSize())			// if isn't fixedSize, skip test
					setFixedSize(defUnit.getNumBits() == prevUnit.getNumBits());
			}
			tableColumnCount = Math.max(tableColumnCount, defUnit.getTableColumnCount());
		}
		else
			result = false;
		return result;
	}
}
