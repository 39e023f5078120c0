package com.briremex.ge;

class UnitArray extends UnitCompound {
    protected boolean fillToEnd;
    protected Unit element;
    protected int numElements = 0;
    protected UnitExpr argExpression;
    protected boolean zeroBasedLabel = false;

    static final int NONE  = 0;
    static final int COUNT = 1;
    static final int WHILE = 2;
    static final int UNTIL = 3;

    protected int expressionType = NONE;

    public UnitArray() {
        defaultTriangleState = 2;
    }

    public UnitArray(Unit el, boolean fillToEnd) {
        element = el;
        if (element != null) {
            setWidthDependent(element.isWidthDependent());
            setFixedSize(element.isFixedSize());
            setFixedRows(element.isFixedRows());
            setMonotonic(element.isMonotonic());
            tableColumnCount = element.getTableColumnCount();
            if (element.getEvaluateWhenClosed())
                setEvaluateWhenClosed(true);
            element.setParent(this);
        }
        this.fillToEnd = fillToEnd;
        if (fillToEnd) {
            // Fill-to-end length depends on the data, so it overrides the sizing flags copied from
            // the element.
            setFixedSize(false);
            setFixedRows(false);
        }

        defaultTriangleState = 2;
    }

    @Override public boolean isZeroBasedLabel() {
        return zeroBasedLabel;
    }

    protected void clearDidAllUnitTask() {
        if (didAllUnitTask) {
            super.clearDidAllUnitTask();
            if (element != null)
                element.clearDidAllUnitTask();
        }
    }

    protected void doAllUnitTask(AllUnitTask t) {
        if (!didAllUnitTask) {
            didAllUnitTask = true;
            t.run(this);
            // The task may stop the walk early; the element is visited only if it is not yet done.
            if (element != null && !t.done())
                element.doAllUnitTask(t);
        }
    }

    public String getAbbrev() {
        return "Arry";
    }

    public Object clone() {
        Object u = super.clone();
        return u;
    }

    public void appendStructureInfo(StringBuffer buf,
                                    RangeReferenceList unitMap,
                                    int indent, String arrayInfo,
                                    boolean withLabels) {
        String entStr = null;

        if (fillToEnd) {
            entStr = "[";
        } else if (argExpression == null || expressionType == NONE) {
            entStr = "["+numElements;
        } else {
            StringBuffer esb = new StringBuffer();
            argExpression.appendExprInfo(esb);

            switch (expressionType) {
            case COUNT: entStr = "[{" + esb.toString() + "}"; break;
            case WHILE: entStr = "[while {" + esb.toString() + "}"; break;
            case UNTIL: entStr = "[until {" + esb.toString() + "}"; break;
            }
        }

        // The separator appears only if at least one flag or a label format follows.
        if (zeroBasedLabel || skipHeaderRow || initialTriangleClosed || labelFormat != null) {
            entStr += ";";
        }
        // include a z if the index labels are 0-based
        if (zeroBasedLabel)      entStr += "z";
        // include an h if we're skipping a header row
        if (skipHeaderRow)      entStr += "h";
        // include a c if we're closing up the first table
        if (initialTriangleClosed) entStr += "c";
        // include a label format if any
        if (labelFormat != null) entStr += "\"" + labelFormat + "\"";

        entStr += "]";

        // The array's bracket text is handed to the element, which prints it as a prefix of its
        // own structure.
        element.appendStructureInfo(buf, unitMap,
                                    indent, entStr, withLabels);
    }

    public boolean setArgFlag(char ch) {
        boolean valueOK = true;

        switch (ch) {
        case 'c': // closed triangles for array
            // 'c' and 'h' exclude each other: a skipped header row has no triangle to close.
            if (skipHeaderRow)  { valueOK = false; break; }
            initialTriangleClosed = true;
            // A header-skipped state (0) is left as is; otherwise the triangle starts closed.
            if (defaultTriangleState != 0)
                defaultTriangleState = 1;
            break;
            
        case 'h': // skip header row of array
            if (initialTriangleClosed) { valueOK = false; break; }
            skipHeaderRow = true;
            defaultTriangleState = 0;
            break;
            
        case 'u':
            expressionType = UNTIL;
            break;

        case 'w':
            expressionType = WHILE;
            break;

        case 'z':
            zeroBasedLabel = true;
            break;

        default:
            valueOK = false;
            break;
        }

        return valueOK;
    }

    public boolean isDataTriangleUp(int triangleState) {
        return (!skipHeaderRow && super.isDataTriangleUp(triangleState));
    }

    public void setExpanded(boolean expanded, boolean propagate) {
        clearTriangleCounts();
        structTriangleState = (expanded ? 2 : 1);

        if (propagate) {
            setChanged(1);
            notifyObservers();
        }
    }

    // index and handle an integer argument
    public boolean setArgNumber(int value) {
        boolean valueOK = false;

        // first number
        if (numArgNumber == 0 && numArgString == 0) {
            // A negative first number selects fill-to-end; only the first numeric argument is
            // used, later ones are counted and rejected.
            fillToEnd = (value < 0);
            numElements = value;
            // Assumes the element is set; a negative count makes the bit size negative along with
            // fill-to-end.
            setBits(numElements * element.getNumBits());
            valueOK = true;
        }

        // increase counter and return
        numArgNumber++;
        return valueOK;
    }

    // handle an expression argument -- it gives the element count or the loop condition
    public boolean setArgExpr(UnitExpr value) {
        // Only one expression is accepted; a second one is rejected.
        boolean valueOK = (argExpression == null);
        if (valueOK) {
            argExpression = value;
            // An earlier 'u' or 'w' flag keeps the expression as a loop condition; otherwise it is
            // an element count.
            if (expressionType == NONE)
                expressionType = COUNT;
            setFixedSize(false);
            setFixedRows(false);
        }
        return valueOK;
    }

    public Unit getElement() { return element; }

    public DataString getDataText(Data data,
                                  long unitOffset,
                                  long unitRowStart,
                                  long unitRowEnd,
                                  int unitColStart, int unitColEnd,
                                  Entry entry,
                                  Flags flags,
                                  int width, boolean showValue) {
        // The parameter is the element count, or -(count + 1) when invalid; -1 decodes to 0 items
        // and -4 to 3 items.
        long n = entry.getParam().toLong();
        boolean valid = true;
        if (n < 0) {
            // a negative parameter encodes an invalid count
            valid = false;
            // Undoes the encoding: n = -(1 + n), so a stored -3 shows as 2 items.
            n = -(1+n);
        }
        String items = (n == 1 ? "1 item" :
                        String.valueOf(n) + " items");
        // Style 1 flags an entry that reaches past the data or has an invalid count; 6 is used
        // otherwise.
        boolean bad = (entry.offset + entry.bits > data.bitSize());

        return new DataString(items,
                              (bad || !valid) ? 1 : 6, false);
    }

    /**
     * Builds the entry for this array together with the entries
     * of its elements. The resulting parameter holds the element
     * count, or -(count + 1) if the count is not valid.
     **/
    public Entry addEntries(Entry parent, Entry prev,
                            int entryDepth,
                            Data data,
                            long offset, int width,
                            Flags flags, long entryRow,
                            int triangleState,
                            long numRepetitions,
                            int indentCount) throws CancelException {
        CancelableThread.checkCancel();

        flags.endian.big();
        flags.literals.getLiteralsType();

        Entry e = null;

        boolean isOpen = isDataTriangleUp(triangleState);
        if (isOpen)
            triangleState = 1;

        // abort if nested too deeply
        if (entryDepth >= 50) {
            e = UnitErrorComment.addErrorEntry(1, parent, prev, entryDepth, offset, entryRow, indentCount);
        } else if (getEvaluateWhenClosed() ||
                   !element.isFixedSize() ||
                   !element.isFixedRows() ||
                   (argExpression != null &&
                    expressionType != COUNT)) {
            // can't make optimizations yet -- may just not be able to ever...

            long firstElementRow   = skipHeaderRow ? 0 : 1;
            long childRows         = 0;
            long bits = 0;

            e = new EntryParam(parent, prev, entryDepth, this,
                               offset, entryRow, bits, firstElementRow, childRows,
                               triangleState, numRepetitions,
                               indentCount, new NumValue(0));
            long contentOffset = offset;
            long contentRow = entryRow + firstElementRow;

            Entry nextToLast = null;

            if (!isOpen && firstElementRow > 0)
                indentCount++;

            // now loop over the elements
            boolean atEnd = (!fillToEnd && numElements == 0 && argExpression == null);
            boolean validExpansion = true;
            long numElementsExpanded = 0;

            // With a COUNT expression the count is read once, before any element; null or negative
            // marks the expansion invalid, zero is a valid empty array.
            if (argExpression != null &&
                expressionType == COUNT) {
                NumValue countValue = argExpression.getNumValue(e, data, contentOffset,
                                                                flags,
                                                                argExpression.getAssignsValue());
                if (countValue == null) {
                    atEnd = true;
                    validExpansion = false;
                } else if (countValue.toLong() <= 0) {
                    atEnd = true;
                    if (countValue.toLong() != 0)
                        validExpansion = false;
                }
            }

            long dataSize = data.bitSize();

            while (!atEnd) {
                int contentUpState = (isOpen ? 1 : -1);
                // Under very low memory a single error entry replaces the remaining elements and
                // ends the loop.
                if (AppGE.isVeryLowMem()) {
                    // don't create any more sub entries
                    nextToLast = UnitErrorComment.addErrorEntry
                        (4, e, nextToLast,
                         entryDepth+1, contentOffset,
                         contentRow, indentCount);
                    atEnd = true;
                } else {
                    nextToLast = element.addEntries(e, nextToLast,
                                                            entryDepth+1,
                                                            data, contentOffset,
                                                            width, flags,
                                                            contentRow, contentUpState,
                                                            1, indentCount);
                }

                // When open the array's own row stands in for its elements, so element rows are
                // not counted.
                if (isOpen) {
                    // no containedRows any more!
                    nextToLast.numRows = 0;
                } else {
                    e.containedRows += nextToLast.numRows + nextToLast.containedRows;
                    contentRow      += nextToLast.numRows + nextToLast.containedRows;
                }

                contentOffset += nextToLast.bits;
                bits += nextToLast.bits;
                numElementsExpanded++;

                if (fillToEnd) {
                    // go until we get to the end of the data
                    atEnd = ((contentOffset >= dataSize) || nextToLast.bits <= 0);
                } else if (argExpression != null) {
                    NumValue argValue = argExpression.getNumValue(nextToLast.finalChild(), data, contentOffset,
                                                                  flags,
                                                                  argExpression.getAssignsValue());
                    if (argValue == null) {
                        atEnd = true;
                        validExpansion = false;
                    } else {
                        switch (expressionType) {
                        case NONE: atEnd = true; validExpansion = false; break;
                        case COUNT:
                            // COUNT is re-evaluated after each element, so a count that reads
                            // later data can change; the expansion is valid only when it stops
                            // exactly at the count.
                            atEnd = (numElementsExpanded >= argValue.toLong());
                            validExpansion = (numElementsExpanded == argValue.toLong());
                            break;
                        case WHILE: atEnd = (argValue.toLong() == 0); break;
                        case UNTIL: atEnd = (argValue.toLong() != 0); break;
                        default: break;
                        }
                    }

                    if (atEnd) {
                        // Stopping exactly at the data end is allowed; only running past it or a
                        // zero-bit element invalidates the array.
                        if (contentOffset > dataSize || nextToLast.bits <= 0) {
                            // make sure not to keep any more count items as valid if we run off the data
                            validExpansion = false;
                        }
                    } else {
                        // Data ended or no progress before the condition stopped the loop: end
                        // here and mark the expansion invalid.
                        if (contentOffset >= dataSize || nextToLast.bits <= 0) {
                            // if we are at the end of the data we should end the array
                            atEnd = true;
                            validExpansion = false;
                        }
                    }
                } else {
                    atEnd = (numElementsExpanded >= numElements);
                }
            }

            // update the bit count in any case
            e.bits = bits;
            ((EntryParam)e).setParam(new NumValue((validExpansion ? numElementsExpanded : -numElementsExpanded-1)));

        } else {
            // fixed-size elements: compute the count directly and expand
            // the element once with a repetition count

            long firstChildRow     = skipHeaderRow ? 0 : 1;
            long childRows         = 0;
            long elementBits       = element.getNumBits();
            long count;

            if (fillToEnd && elementBits > 0) {
                // as many elements as the remaining data holds, rounding up
                count = (data.bitSize() - offset + elementBits - 1) / elementBits;
                // An offset already past the data end makes the numerator negative; clamp to an
                // empty array.
                if (count < 0)
                    count = 0;
            } else {
                count = numElements;
            }
            long bits = count * elementBits;

            e = new EntryParam(parent, prev, entryDepth, this,
                               offset, entryRow, bits, firstChildRow, childRows,
                               triangleState, numRepetitions,
                               indentCount, new NumValue(count));

            // The expression overrides the count fixed above, so bits and the parameter are
            // recomputed from it.
            if (argExpression != null &&
                expressionType == COUNT) {
                NumValue countValue = argExpression.getNumValue(e, data, offset,
                                                                flags,
                                                                argExpression.getAssignsValue());
                if (countValue == null) {
                    count = 0;
                    bits = 0;
                    ((EntryParam)e).setParam(new NumValue(-1));
                } else {
                    long argValue = countValue.toLong();
                    // A negative count expands nothing but keeps its raw value as the parameter,
                    // so it is shown as invalid by the same encoding.
                    if (argValue < 0) {
                        count = 0;
                        bits = 0;
                    } else {
                        count = argValue;
                        bits = count * elementBits;
                    }
                    e.bits = bits;
                    ((EntryParam)e).setParam(new NumValue(argValue));
                }
            }

            incrementTriangleCount(triangleState);

            Entry child = null;

            if (!isOpen && firstChildRow > 0)
                indentCount++;

            // A closed array still expands its element when values must be evaluated while closed.
            if (!isOpen || getEvaluateWhenClosed()) {
                if (AppGE.isVeryLowMem()) {
                    // don't create any sub entries
                    child = UnitErrorComment.addErrorEntry
                        (4, e, null,
                         entryDepth+1, offset,
                         entryRow + firstChildRow, indentCount);
                } else {
                    child = element.addEntries(e, null,
                                               entryDepth+1,
                                               data, offset,
                                               width, flags,
                                               entryRow + firstChildRow, -1,
                                               count, indentCount);
                }
            }

            if (child != null && !isOpen) {
                // Elements are fixed-size and fixed-row, so one expanded child with a repetition
                // count gives the rows of all: count times its rows.
                childRows = count * (child.numRows + child.containedRows);
                e.containedRows = childRows;
            }
        }

        return e;
    }
}
