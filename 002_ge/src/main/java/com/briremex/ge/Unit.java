/*
 * Describes one node in a tree of layout units. It holds the global bracket and number-alignment
 * flags, a symbol name and label format, and parent links through which setEvaluateWhenClosed
 * pushes a flag upward. It also supplies default behaviour that subclasses override for size,
 * rows, triangles, text, popups and entry creation. Tree-wide work goes through doForAllUnits,
 * which clears a visited flag and then calls doAllUnitTask, so a task runs on a unit at most once
 * per pass; the static helpers build tasks this way and then notify the root's observers. The
 * selection helpers clamp a row and column to the entry's data columns before updating a
 * ModelTextSelection.
 */
package com.briremex.ge;

import java.util.Observer;
import java.util.Vector;

/* Base class for the unit classes that describe types (UnitStruct, UnitArray, UnitAlign, etc.).
The class also holds the global formatting flags for all Units. */
class Unit extends ChangedObservable implements Cloneable {
  // ------------------------------------------------------------------------------------------------------------------
  // Constants
  public static final int BYTES = 8;
  public static final int COUNT_PACKED = -1;
  public static final int SPACES_PER_INDENT = 2;
  public static final UnitSkip UNITSKIP_ZERO = new UnitSkip(0);
  public static final int DEFAULT_TRIANGLE = -1;
  public static final int TRIANGLE_NONE = 0;
  public static final int TRIANGLE_UP = 1;
  public static final int TRIANGLE_DOWN = 2;
  public static final int TRIANGLE_UP_COND = 3;
  public static final int TRIANGLE_DOWN_COND = 4;
  public static final int TRIANGLE_UNDEFINED = 5;

  // ------------------------------------------------------------------------------------------------------------------
  // Data Members
  protected static boolean useKRBrackets = true;               // global flag specifying format
  protected static boolean leftJustNumbers = true;             // global flag indicating left-align (true) or right-align for numbers

  // ------------------------------------------------------------------------------------------------------------------
  // Accessors

  public static void setUseKRBrackets(boolean flag) {useKRBrackets = flag;}
  public static boolean getUseKRBrackets() {return useKRBrackets;}

  public static void setLeftJustNumbers(boolean flag) {leftJustNumbers = flag;}

  public Unit () {}

  // ------------------------------------------------------------------------------------------------------------------
  // Flags

  public static final int  MIN_FOR_OLD_DAT_PREFLIGHT = 0; 
  public static final int  COLLAPSE_EXPAND = 1;
  public static final int  EXPLICIT_TRIANGLE_COUNTS = 2;

  // ------------------------------------------------------------------------------------------------------------------
  // Overrides
  public String getAbbrev() {return "Unit"; }

  /**
   * Unit implements Cloneable, so super.clone makes a shallow field copy; newObject stays null
   * only if that call throws and the exception is caught.
   */
  public Object clone() {
    Unit newObject = null;
    try {
      newObject = (Unit)super.clone();
      setParent(newObject);
    } catch (CloneNotSupportedException ex) { }
    return newObject;
  }

  /**
   * Grows the buffer by indent * SPACES_PER_INDENT characters and overwrites the new slots with
   * spaces, so indent 3 appends 6 spaces; the loop is needed because setLength pads with NUL
   * characters.
   */
  protected static void appendIndent (StringBuffer buff, int indent) {
    int len = buff.length();
    buff.setLength(len + (indent * SPACES_PER_INDENT));
    for (int i = len; i < len + (indent * SPACES_PER_INDENT); i++)
      buff.setCharAt(i, ' ');
  }

  /**
   * The caller threads the returned needSemi into its next call, so only the first true flag gets
   * a leading ';'; flags 'a' and 'b' both true with needSemi true produce ";ab".
   */
  protected static boolean appendFlag(StringBuffer buff, boolean flag, char code, boolean needSemi) {
    if (flag) {
      if (needSemi) {buff.append(';'); needSemi = false;}
      buff.append(code);
    }
    return needSemi;
  }

  /**
   * Appends " name", then the array tag (with its own leading space only when there is no name,
   * giving " x[4]" or " [4]"), then the label format in double quotes.
   */
  protected void appendTags(StringBuffer buff, String arrayTag) {
    if (symbolName != null) {buff.append(' '); buff.append(symbolName);}
    if (arrayTag != null) {
      if (symbolName == null) buff.append(' ');
      buff.append(arrayTag);
    }
    if (labelFormat != null) {buff.append(" \""); buff.append(labelFormat); buff.append("\"");}
  }

  /**
   * No-op default, so a unit without an override adds no text and no RangeReference to unitMap.
   */
  public void appendStructureInfo (StringBuffer buffer, RangeReferenceList unitMap, int indent, String tagName, boolean endWithSemicolonNewline) {}

  public Unit unitClone() { return (Unit)clone(); }

  public boolean setArgFlag(char uflag) {return false;}

  protected String   programComment = null; public void setProgramComment (String str) {programComment = str;}

  /** Abbreviation of the unit type */
  public String abbrev = getAbbrev();

  /** Program String attached to the unit */
  protected String   symbolName = null;

  /** Format string for labels */
  protected String   labelFormat = null;  

  protected int numArgString = 0;

  protected int numArgNumber = 0;

  /**
   * Read by getEvaluateWhenClosed and set by setEvaluateWhenClosed, which copies a new true value
   * into every parent.
   */
  protected boolean evaluateWhenClosed = false;

  /** First parent unit */
  private Unit parent = null;

  /** Additional parent units beyond the first */
  private Vector moreParents = null;

  public boolean setArgString(String str) {return false;}

  public boolean isOneLineNoHeader() {return false;}

  protected boolean readOnly = false;

  /**
   * Starts from this unit's own readOnly value, then walks up the entry.parent chain and checks
   * each parent entry's unit, stopping at the first read-only one or at the root; the unit of the
   * starting entry itself is not checked, this unit is used in its place, and every parent entry's
   * unit must be a Unit for the cast to succeed.
   */
  public boolean isReadOnlyEntry (Entry entry) {
    boolean isReadOnly = readOnly;
    Entry  parentEntry = entry;
    while (!isReadOnly && parentEntry.parent != null) {
      parentEntry = parentEntry.parent;
      isReadOnly = ((Unit)parentEntry.unit).readOnly;
    }
    return isReadOnly;
  }

  public boolean setArgNumber(int num) {return false;}

  /**
   * Only a value whose kind field is 1 is passed on, using its i32 field; any other kind returns
   * false without calling the int overload.
   */
  public boolean setArgNumber(NumValue numVal) {
    boolean ok = false;
    if (numVal.kind == 1) ok = setArgNumber(numVal.i32);
    return ok;
  }

  public boolean setArgExpr(UnitExpr uexpr) {return false;}

  public void setSymbolName(String newName) {symbolName = newName;}

  public void setLabelFormat(String newFormat) {labelFormat = newFormat;}

  // ------------------------------------------------------------------------------------------------------------------
  /** Returns true if the unit has bits that can be selected. */
  public boolean isSelectable() {
    // The base getNumBits returns 0, so base units are never selectable and the selection methods
    // below do nothing for them.
    return (getNumBits() > 0);
  }

  // ------------------------------------------------------------------------------------------------------------------
  /** Sets the selection anchor in the entry, clamped to the entry's data columns. */
  public void setEntrySelectionAnchor (int selectionId, Raster raster, ModelTextSelection selection, Entry entry, long subOffset, long anchorRow, int anchorCol, int dataStart, boolean notify) {
    // The column is clamped to the data columns of the anchor row; with dataStart 5 and last
    // column 20, column 2 becomes 5 and column 30 becomes 20. Observers are notified only when
    // notify is true.
    if (isSelectable()) {
      int lastColInRow = raster.getLastDataColumn(entry, anchorRow);
      if      (anchorCol < dataStart)   anchorCol = dataStart;
      else if (anchorCol > lastColInRow) anchorCol = lastColInRow;
      selection.setSelectionAnchor(selectionId, anchorRow, anchorCol);
      if (notify) selection.notifyObservers();
    }
  }

  // ------------------------------------------------------------------------------------------------------------------
  /** Updates the final point of the selection in the entry. */
  public void setEntrySelectionFinal (int selectionId, Raster raster, ModelTextSelection selection, Entry entry, long subOffset, long finalRow, int finalCol, int dataStart) {
    // After clamping, the drag end is compared with the stored anchor so that a selection within
    // the row's data always snaps to one end of the data or covers the whole data span.
    if (isSelectable()) {
      int lastColInRow = raster.getLastDataColumn(entry, finalRow);

      // clamp to the data columns
      if      (finalCol < dataStart)    finalCol = dataStart;
      else if (finalCol > lastColInRow) finalCol = lastColInRow;

      // build selection
      long anchorRow = selection.getAnchorSelectedRow(selectionId);
      int  anchorCol = selection.getAnchorSelectedCol(selectionId);
      boolean isPoint      = (anchorRow == finalRow && anchorCol == finalCol);
      boolean isInOrder    = (anchorRow < finalRow || (anchorRow == finalRow && anchorCol < finalCol));
      // True when the anchor is on the same row as the final point and inside that row's data
      // columns.
      boolean edgeSelected = (anchorRow == finalRow && anchorCol >= dataStart && anchorCol <= lastColInRow);

      // A click at dataStart or at the last column only moves the final point; a click inside the
      // row selects the whole span, so with anchor (3,10), dataStart 5 and last 20 the selection
      // becomes (3,5)-(3,20). A forward drag ending at dataStart, or a backward drag ending at the
      // last column, keeps its end as it is.
      if (isPoint && (finalCol == dataStart || finalCol == lastColInRow))
        selection.setSelectionFinal(selectionId, finalRow, finalCol);
      else if (isPoint)
        selection.setSelection(selectionId, finalRow, dataStart, finalRow, lastColInRow);
      else if (isInOrder && finalCol == dataStart)
        selection.setSelectionFinal(selectionId, finalRow, finalCol);
      else if (!isInOrder && finalCol == lastColInRow)
        selection.setSelectionFinal(selectionId, finalRow, finalCol);
      else if (isInOrder) {
        // A forward drag snaps to the last column, or reselects the whole row when the anchor lies
        // in the same row's data.
        if (edgeSelected) selection.setSelection(selectionId,     finalRow, dataStart,    finalRow, lastColInRow);
        else              selection.setSelectionFinal(selectionId, finalRow, lastColInRow);
      } else {
        // A backward drag runs from lastColInRow to dataStart, so the anchor stays at the right
        // end of the row.
        if (edgeSelected) selection.setSelection(selectionId,     finalRow, lastColInRow, finalRow, dataStart);
        else              selection.setSelectionFinal(selectionId, finalRow, dataStart);
      }
      // Unlike setEntrySelectionAnchor, this always notifies once a selectable unit has updated
      // the selection.
      selection.notifyObservers();
    }
  }

  public NumValue getNumValue(Entry entry, Data data, long subOffset, Flags gflags, boolean doAssignment) {return null;}

  public String getSymbolName() {return symbolName;}

  public Unit getVariableUnit() {return this;}


  public int getNumArgString() {return numArgString;}

  public long getNumRows() {return 1;}

  public long getNumBits() { return 0;}

  public boolean hasPopup (Entry entry) {return false;}

  public boolean isEditableInPlace() {return false;}

  public boolean isMonotonic() {return true;}
  /**
   * These defaults describe a leaf of fixed size; subclasses whose size depends on values or
   * offsets return false.
   */
  public boolean isFixedSize() {return true;} // is size (num rows and bits) the same no matter what values are assigned
  public boolean isFixedRows() {return true;} // num rows is fixed even if bits not
  public boolean isWidthDependent() {return false;}
  public boolean canEditParts() {return false;}

  public Entry getAnchorEntry (Entry entry) {return entry;}

  // ------------------------------------------------------------------------------------------------------------------
  // Triangle Services

  public int getDefaultTriangle() {return 0;}
  public int getTriangleUpCount() {return 0;}
  public int getTriangleDownCount() {return 0;}
  public boolean isDataTriangleUp (int triState) {return false;}

  public boolean isExpanded() {return true;}           // overridden by expandable units
  public void setExpanded(boolean expanded, boolean notify) {}  // overridden by expandable units
  public static boolean TEST_FASTER = true;
  public int getTableColumnCount() {return 0;}
  /**
   * While TEST_FASTER is true, only the explicit flag counts; when it is false, any unit with a
   * symbol name also counts as evaluated when closed.
   */
  public boolean getEvaluateWhenClosed() {return evaluateWhenClosed || (!TEST_FASTER && symbolName != null);}
  public void setEvaluateWhenClosed (boolean flag) {
    boolean oldFlag = evaluateWhenClosed;
    evaluateWhenClosed = flag;
    // Propagation happens only on a false-to-true change, so a parent that is already true returns
    // at once and shared ancestors are not visited again.
    if (flag && !oldFlag) { // if flag set to true and was previously false, propagate to the parents
      if (parent != null) parent.setEvaluateWhenClosed(true);
      if (moreParents != null)
        for (int k = 0; k < moreParents.size(); k++) {
          Unit parent = (Unit)moreParents.elementAt(k);
          parent.setEvaluateWhenClosed(true);
        }
    }
  }

  /**
   * The first call fills parent and later calls append to moreParents, so a unit can have several
   * parents; a repeated parent is stored again.
   */
  public void setParent (Unit newParent) {
    if (!TEST_FASTER) {}
    if (parent == null) parent = newParent;
    else {
      if (moreParents == null) moreParents = new Vector();
      moreParents.addElement(newParent);
    }
  }

  public void changeTriangleCounts(int upDelta, int downDelta) {}

  // ------------------------------------------------------------------------------------------------------------------
  // Iteration over the unit tree: doForAllUnits runs an AllUnitTask once for each unit.

  private boolean doingForAllUnits = false;  // guards against re-entrant calls of doForAllUnits
  /**
   * Throws ProgramError if a task calls doForAllUnits again on the same unit, which synchronized
   * alone would allow because its lock is reentrant. The finally block resets the guard even when
   * a task throws.
   */
  public synchronized void doForAllUnits(AllUnitTask doSomething) {
    if (doingForAllUnits) throw new ProgramError("collision in doForAllUnits");
    try {
      doingForAllUnits = true;
      clearDidAllUnitTask();
      doAllUnitTask(doSomething);
    } finally {
      doingForAllUnits = false;
    }
  }

  // ------------------------------------------------------------------------------------------------------------------

  protected boolean didAllUnitTask = false;
  public static final boolean FOR_EDITING = true;
  public static final boolean FOR_DISPLAY = false;

  /**
   * taskDone lets a task report a result back to its caller, as isAllExpanded does; in this class
   * it does not stop the walk.
   */
  public static abstract class AllUnitTask {
    private boolean taskDone = false;
    abstract public void run(Unit unit);
    public boolean done() {return taskDone;}
    public void setDone() {taskDone = true;}
  }

  protected void clearDidAllUnitTask() {didAllUnitTask = false;}
  /**
   * The visited flag is set before run, so a unit reached twice in one pass, for example through
   * several parents, runs the task only once.
   */
  protected void doAllUnitTask(AllUnitTask doSomething) {
    if (!didAllUnitTask) {
      didAllUnitTask = true;
      doSomething.run(this);
    }
  }

  // ------------------------------------------------------------------------------------------------------------------
  // Some common iterators to do some logic on all units starting at the root
  public static void addObserverIfCompound(Unit rootUnit, final Observer o) {
    rootUnit.doForAllUnits (new AllUnitTask() {
      public void run(Unit unit) {unit.addObserverIfCompound(o);}
    });
  }

  /**
   * After the walk, the root is marked changed with COLLAPSE_EXPAND and its observers receive
   * source.
   */
  public static void clearAllTriangleCounts(Unit rootUnit, Object source) {
    rootUnit.doForAllUnits (new AllUnitTask() {
      public void run(Unit unit) {unit.clearTriangleCounts();}
    });
    rootUnit.setChanged(COLLAPSE_EXPAND);
    rootUnit.notifyObservers(source);
  }

  /**
   * Each unit is changed without its own notification and a single COLLAPSE_EXPAND notification
   * follows at the end; a root UnitStruct whose header row is skipped keeps its current expansion
   * state.
   */
  public static void setAllExpanded(Unit rootUnit, final boolean expand) {
    rootUnit.doForAllUnits (new AllUnitTask() {
      public void run(Unit unit) {
        UnitStruct skipCheck = null;
        if (unit == rootUnit && unit instanceof UnitStruct) {
          skipCheck = (UnitStruct) unit;
        }
        if (skipCheck == null || !skipCheck.getSkipHeaderRow()) {
          unit.setExpanded(expand, false);
        }
      }
    });
    rootUnit.setChanged(COLLAPSE_EXPAND);
    rootUnit.notifyObservers();
  }

  /**
   * Any collapsed unit marks the task done, so the result is true only if no unit reported
   * isExpanded as false.
   */
  public static boolean isAllExpanded(Unit rootUnit) {
    AllUnitTask doit = new AllUnitTask() {
      public void run(Unit unit) {if (!unit.isExpanded()) setDone();}
    };
    rootUnit.doForAllUnits(doit);
    return !doit.done();
  }

  // ------------------------------------------------------------------------------------------------------------------
  // Overridden by compound units.
  protected void    addObserverIfCompound(Observer o) {}
  protected void    clearTriangleCounts() {}

  // ------------------------------------------------------------------------------------------------------------------
  // Editing Services

  // Label services (eg. array index)

  public int getNumArgNumber() {return numArgNumber;}

  public boolean isZeroBasedLabel() {return false;}

  /**
   * Without a label format, only row 0 or earlier of a named unit shows the symbol name and other
   * rows are empty. With a format, the index is passed to Printf one-based unless the parent
   * entry's unit is a zero-based UnitArray, so index 0 is given as 1 by default; this path needs a
   * non-null entry.
   */
  public DataString getLabelText (Data data, long subOffset, long index, long row, int prefColWdith, Entry entry) {
    String rawText = "";
    if (labelFormat == null) {
      if (row <= 0 && symbolName != null) rawText = symbolName;
    } else {
      Printf printf = new Printf(labelFormat);
      boolean zeroIndexed = false;
      Unit parentUnit = null;
      if (entry.parent != null) parentUnit = entry.parent.unit;
      if (parentUnit != null && parentUnit instanceof UnitArray) zeroIndexed = ((UnitArray)parentUnit).isZeroBasedLabel();
      long displayIndex = zeroIndexed ? index : index + 1;
      printf.nextArg(displayIndex);
      rawText = printf.getOutput();
    }
    return new DataString(rawText, 4, false);
  }

  // Navigation services

  public RowCol getDataRowCol(Entry entry, long subOffset, long bitOffset, int prefColWdith, boolean finalLineEndSelection) {
    // An offset at the entry's start maps to (0,0), an offset after the start and up to its end
    // maps to column 1024 of row 0, and any other offset gives null.
    RowCol rc = null;
    if (subOffset == bitOffset)   rc = new RowCol(0, 0);
    else if (bitOffset > subOffset && bitOffset <= subOffset + entry.bits)
                             rc = new RowCol(0, 1024);
    return rc;
  }

  /**
   * Row 0, column 0 maps to subOffset; any other position maps to the end of the entry, subOffset
   * + entry.bits.
   */
  public long getDataOffset (Data data, Entry entry, long subOffset, long row, int col, Flags gflags, int prefColWidth) {
    long     bitOffset = subOffset;
    if (row != 0 || col != 0) bitOffset += entry.bits;
    return bitOffset;
  }

  // Data text services

  public DataString getDataText(Data data, long subOffset, long firstRow, long lastRow, int firstCol, int lastCol, Entry entry, Flags gflags, int prefColWdith, boolean forEditing) {
    String className = this.getClass().toString();
    return new DataString(className, 1, false);   // base units show their class name
  }

  public static class SetDataTextResults {
    public boolean valid = false;
    public boolean savedOld = false;
    public SetDataTextResults() {}
    public SetDataTextResults(boolean valid) {this.valid = valid;}
    public SetDataTextResults(boolean valid, boolean savedOld) {this.valid = valid; this.savedOld = savedOld;}
  }

  /**
   * The default result has valid false, so a unit without an override rejects every text edit.
   */
  public SetDataTextResults setOrTestDataText(Entry entry, boolean doSet, Data data, long subOffset, long firstRow, long lastRow, int firstRowColInBits,
      int lastRowColInBits, String expr, Flags gflags, int prefColWdith, LongRange oldBitRange, LongRange newBitRange, Data olddat) throws CancelException {
    return new SetDataTextResults();
  }

  public APopupSelector getPopupMenu (Entry entry, Data data, long subOffset, Flags gflags, AFont font) {return null;}
  public boolean        setPopupChoice (int choice, Entry entry, Data data, long subOffset, Flags gflags) {return false;}

  // Rep

  public Entry addEntries (Entry parent, Entry sibling, int depth, Data context, long subOffset, int lengthMode, Flags gflags,
                              long firstCopyRow, int triangleSate, long numCopies, int label) throws CancelException {
    // A plain unit becomes a single entry whose bit length and row count come from getNumBits and
    // getNumRows.
    Entry entry = new Entry (parent, sibling, depth, this, subOffset, firstCopyRow, getNumBits(), getNumRows(), 0, 0, numCopies, label); // simple unit is a single entry
    return entry;
  }
}
