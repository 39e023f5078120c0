package com.briremex.ge;

import java.util.Observer;

/**
 this Unit is the base class for compound structures - the collection of units in a 
 structure or union, the collection of units reachable from the proxyOf pointer in a 
 List array or table Unit, and the collection of units that can comprise the Header
 of a table. The structure boolean flags like fixedSize, fixedRows, etc apply
 only to the units within the compound structure, not for the structure itself.
 
 When proxyOf is set, size, row and layout queries are answered by the proxy unit.
*/
public abstract class UnitCompound extends Unit
{

// header row and initial closed state flags for tables; only one of them can be in effect
protected boolean skipHeaderRow = false;
protected boolean initialTriangleClosed = false;
protected int defaultTriangleState = 0;

// The next fields apply to a compound unit, which may be within another compound unit.
// They are used to compute fixedSize and other functions related to the tree of units
// that are children
private long bits = 0;
private boolean fixedSize = true;
private boolean fixedRows = true;
private boolean monotonic = true;
private boolean widthDependent = false;

protected int tableColumnCount = 0;

public boolean isMonotonic() {
	return proxyOf!=null ? proxyOf.isMonotonic() : monotonic; 
}
public void setMonotonic(boolean monotonic) { this.monotonic = monotonic; }
public boolean getEvaluateWhenClosed() { 
  return proxyOf!=null ? proxyOf.getEvaluateWhenClosed() : super.getEvaluateWhenClosed();
  }
public boolean isWidthDependent() { 
  return proxyOf!=null ? proxyOf.isWidthDependent() : widthDependent; 
  }
public void setWidthDependent(boolean dependent) { this.widthDependent = dependent; }
public UnitCompound() {}
public boolean isFixedSize() {
	return proxyOf!=null ? proxyOf.isFixedSize() : fixedSize; 
}
public void setFixedSize(boolean fixedSize) { this.fixedSize = fixedSize; }
public long getNumBits() {
	return proxyOf!=null ? proxyOf.getNumBits() : bits; 
}
public long getNumRows() {
	return proxyOf!=null ? proxyOf.getNumRows() : super.getNumRows(); 
}

public void setBits(long bits) {this.bits=bits;}
public boolean isFixedRows() {
	return proxyOf!=null ? proxyOf.isFixedRows() : fixedRows; 
}
public void setFixedRows(boolean fixedRows) { this.fixedRows = fixedRows; }
public String getAbbrev() {return "Comp";}
public Object clone()
  { Object newObject = super.clone();  // for clearing; not currently needed
    return newObject;
  }

protected String typedefName = null; // when non null, name is added to referred-to typedef name table

public void setTypedefName(String s) {typedefName=s;}
public boolean getSkipHeaderRow() { return skipHeaderRow; }

// for table, the number of columns is the max of the columns in the actual table and in the proxy
public int getTableColumnCount() { 
  int curMax = tableColumnCount;
  if (proxyOf != null)
    curMax = Math.max(tableColumnCount, proxyOf.getTableColumnCount());
  return curMax;
  }

public String getTypedefName() {return typedefName;}

protected boolean defineOnly = false; // set to true if the table name is not to be added to symbol table
protected int structTriangleState = -1; // -1 for not set, 1 for up, 2 for down
public boolean isExpanded() { return structTriangleState != 1; }
// triangle states: -1 default, 1 up, 2 down, 3 up in a new tree
public boolean isDataTriangleUp(int flags) {
  boolean val = false;
  switch (flags)
   {
   case -1: if (this.structTriangleState==1) val = true;
            else if (this.structTriangleState==2) val = false;
            else val = (defaultTriangleState==1);
            break;
   case 1: 
   case 3: 
            val = true; break;
   default:
            val = false; break;
   }
  return val;
  }
protected void addObserverIfCompound(Observer child) 
  {
  addObserver(child);
  }

public void setAllExpanded(boolean isExpanded) 
  {
  structTriangleState = isExpanded ? 2 : 1;
  clearTriangleCounts();
  }
public int getTriangleUpCount() { return triangleUpCount; }
public int getTriangleDownCount() { return triangleDownCount; }
protected void clearTriangleCounts() { triangleUpCount = triangleDownCount = 0; }
protected void incrementTriangleCount(int flags) 
  {
  if (flags==1)
    triangleUpCount++;
  else if (flags==2)
    triangleDownCount++;
  else if (this.structTriangleState==1)
    triangleUpCount++;
  else if (this.structTriangleState==2)
    triangleDownCount++;
  else if (this.defaultTriangleState==1)
    triangleUpCount++;
  else if (this.defaultTriangleState==2)
    triangleDownCount++;
  }
protected int triangleUpCount=0, triangleDownCount=0;

public void changeTriangleCounts(int upCount, int downCount)
  {
  triangleUpCount += upCount;
  triangleDownCount += downCount;
  setChanged(2);
  notifyObservers();
  }

public void setDefineOnly(boolean d) { this.defineOnly = d; }

public void overwriteFlagsFrom(UnitCompound u) {
  if (u.readOnly) setArgFlag('r');
  if (u.skipHeaderRow) {
    initialTriangleClosed = false; // can't have both, so give priority to skipHeader
    setArgFlag('h');
  }
  if (u.initialTriangleClosed) {
    skipHeaderRow = false; // can't have both, so give priority to closed
    setArgFlag('c');
    }
  }
public boolean isDefineOnly() { return defineOnly; }
public int getDefaultTriangle() { return defaultTriangleState; }
public boolean isSelectable() { return false; }

// set the proxyOf for this, and the parent of the proxy to this object
protected Unit proxyOf= null;
public void setProxyOf(Unit u) { 
  this.proxyOf = u; u.setParent(this);  
  }

@Override 
public void setEntrySelectionAnchor(int anchorRow, Raster raster, 
    ModelTextSelection selection, Entry activeEntry, 
    long anchorAbsRow, long activeAbsRow, int anchorCol, int activeCol, boolean extending)
  {
  selection.clearSelection(extending);
  }

public static final boolean DEBUG_ADD_ENTRIES = false; // set to true for debug output when adding entries

} // end of class UnitCompound
