package com.briremex.ge;

class UnitIf extends UnitCompound
	{
	UnitExpr argExpression = null;
	
	Unit ifClause = null;
	
	Unit elseClause = null;
	
	
	/** constructor
	*/
	public UnitIf()
		{
		}
	
	public String getAbbrev()
		{
		return "Ifxx";
		}
		
	protected void clearDidAllUnitTask()
		{
		// Recursion happens only while the flag is still set, so branches already cleared or
		// reached by another path are not walked again.
		if (didAllUnitTask)
			{
			super.clearDidAllUnitTask();
			
			if (ifClause != null)
				ifClause.clearDidAllUnitTask();
			if (elseClause != null)
				elseClause.clearDidAllUnitTask();
			}
		}
	
		
	protected void doAllUnitTask( AllUnitTask task)
		{
		if (!didAllUnitTask)
			{
			// The flag is set before the task runs, so each unit is visited at most once. Descent
			// stops as soon as the task reports done.
			didAllUnitTask = true;
			
			task.run(this);
			
			if (ifClause != null && !task.done() )
				ifClause.doAllUnitTask(task);
			
			if (elseClause != null && !task.done() )
				elseClause.doAllUnitTask(task);
			}
		}
		
		
	public Object clone()
		{
		Object newObject = super.clone();
		return newObject;
		}
	
	
	public Entry addEntries(Entry parent, Entry previous, int depth, Data data, long offset,
								int visibleWidth, Flags flags, long row, int triangleState, long copies, int indent)
			throws CancelException
		{
		CancelableThread.checkCancel();
		
		flags.endian.big();
		flags.literals.getLiteralsType();
		
		boolean nullValue = true;
		boolean doIf = false;
		if (argExpression != null)
			{
			// The condition is evaluated against the last entry built so far, or the parent when
			// this is the first child, so it can refer to earlier fields.
			Entry finalChild = (previous == null) ? parent : previous.finalChild();
			NumValue value = argExpression.getNumValue(finalChild, data, offset, flags, argExpression.getAssignsValue());
			if (value != null)
				{
				nullValue = false;
				// Any nonzero value selects the if-clause. A null value produces an error entry
				// instead of either branch.
				doIf = (value.toLong() != 0);
				}
			}
	
		Entry entry = null;
		if (nullValue)
			{
			entry = UnitErrorComment.addErrorEntry(3, parent, previous, depth, offset, row, indent);
			}
		else if (AppGE.isVeryLowMem())
			{
			entry = UnitErrorComment.addErrorEntry(4, parent, previous, depth, offset, row, indent);
			}
		else if (doIf && ifClause != null)
			entry = ifClause.addEntries(parent, previous, depth, data, offset, visibleWidth, flags, row, triangleState, copies, indent);
		else if (!doIf && elseClause != null)
			entry = elseClause.addEntries(parent, previous, depth, data, offset, visibleWidth, flags, row, triangleState, copies, indent);
		else
			entry = UNITSKIP_ZERO.addEntries(parent, previous, depth, data, offset, visibleWidth, flags, row, triangleState, copies, indent);
		
		return entry;
		}
		
		
	public void appendStructureInfo(StringBuffer buffer, RangeReferenceList unitMap, int indent, String arrayTag,
		boolean termLine)
		{
		int startMap = buffer.length();
		appendIndent(buffer, indent);
		buffer.append("if (");
		
		if (argExpression != null)
			argExpression.appendExprInfo(buffer);
		
		buffer.append(")\n");
		
		// Only the "if (...)" header is mapped to this unit. Each clause maps its own text.
		int lengthMap = buffer.length() - startMap;
		unitMap.add(new RangeReference(startMap, lengthMap, this));
		
		if (ifClause != null)
			ifClause.appendStructureInfo(buffer, unitMap, indent+1, null, false);
		else
			appendIndent(buffer, indent+1);
		if (elseClause != null)
			{
			// The clauses are written without a terminator, so the if-clause needs its own
			// semicolon before "else".
			buffer.append(";\n");  // separate semicolon after if-clause
			appendIndent(buffer, indent);
			buffer.append("else\n");
			
			elseClause.appendStructureInfo(buffer, unitMap, indent+1, null, false);
			}
		
		if (termLine)
			buffer.append(";\n");
		}
	
	
	/** set the expression argument within parens
	*/
	public boolean setArgExpr(UnitExpr expr)
		{
		// Only the first expression is kept; later ones are refused.
		boolean valid = (argExpression == null);
		if (valid)
			argExpression = expr;
		return valid;
		}
		
	
	public void setIfClause(Unit unit)
		{
		ifClause = unit;
		
		// The fixed-rows, fixed-size and monotonic flags are only ever cleared here, and
		// evaluateWhenClosed is only ever set.
		unit.setParent(this);
		
		if (!unit.isFixedRows())
			setFixedRows(false);
		if (!unit.isFixedSize())
			setFixedSize(false);
		else if (elseClause == null)
			setBits(unit.getNumBits());
		else
			{
			if (getNumBits() != unit.getNumBits())
				setFixedSize(false);
			}
		
		if (!unit.isMonotonic())  setMonotonic(false);
		
		if (unit.getEvaluateWhenClosed())  setEvaluateWhenClosed(true);
		
		// Rows and size stay fixed only if both branches agree.
		if (elseClause != null && isFixedRows())
			setFixedRows(ifClause.getNumRows() == elseClause.getNumRows());
		if (elseClause != null && isFixedSize())
			setFixedSize(ifClause.getNumBits() == elseClause.getNumBits());
			
		// The unit needs as many table columns as its widest branch.
		tableColumnCount = Math.max(tableColumnCount, ifClause.getTableColumnCount());
		}
	
	
	public void setElseClause(Unit unit)
		{
		elseClause = unit;
		
		unit.setParent(this);
		
		if (!unit.isFixedRows())
			setFixedRows(false);
		if (!unit.isFixedSize())
			setFixedSize(false);
		else if (ifClause == null)
			setBits(unit.getNumBits());
		else
			{
			if (getNumBits() != unit.getNumBits())
				setFixedSize(false);
			}
		
		if (!unit.isMonotonic())  setMonotonic(false);
		
		if (unit.getEvaluateWhenClosed())  setEvaluateWhenClosed(true);
		
		if (ifClause != null && isFixedRows())
			setFixedRows(ifClause.getNumRows() == elseClause.getNumRows());
		if (ifClause != null && isFixedSize())
			setFixedSize(ifClause.getNumBits() == elseClause.getNumBits());
		
		tableColumnCount = Math.max(tableColumnCount, elseClause.getTableColumnCount());
		}
	
	
	}
