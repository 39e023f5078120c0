/*
 * Keeps a list of text selections, each an anchor and a final row/column pair stored at the same
 * position in four parallel arrays, plus the index of the main selection. Getters taking
 * MAIN_SELECTION read the main entry and answer -1 past the end, while the start and end forms
 * order the two ends by row, then column. Setters replace or append entries and mark
 * SELECTION_CHANGED on the inherited observable. notifyObservers is called only from addSelection,
 * clearSelection(true) and setIsAdjusting, so the other setters only mark the change.
 * sortSelections reorders entries by start position, follows the main entry and drops entries that
 * share a start.
 */
package com.briremex.ge;

import java.util.Arrays;
import java.util.Comparator;

public class ModelTextSelection extends ChangedObservable {
	public static final int MAIN_SELECTION=-1;
	public static final int SELECTION_CHANGED=1;
	public static final int IS_ADJUSTING_CHANGED=2;

	/**
	 * The four arrays are parallel: entry i of each describes selection i, so every add, set,
	 * remove and clear touches all four together to keep their lengths equal.
	 */
	private LongArray anchorSelectedRow=new LongArray();
	private LongArray finalSelectedRow=new LongArray();
	private IntArray anchorSelectedCol=new IntArray();
	private IntArray finalSelectedCol=new IntArray();
	private boolean adjusting=false;
	/**
	 * Position of the main selection; reset to 0 by clearSelection and remapped by sortSelections.
	 */
	private int mainIndex=0;
	String name="";
	/**
	 * Seeds one selection whose ends are all -1, so a new model has a count of 1 and
	 * isSelectionClear stays false until clearSelection runs.
	 */
	public ModelTextSelection() {
		anchorSelectedRow.add(-1L);
		finalSelectedRow.add(-1L);
		anchorSelectedCol.add(-1);
		finalSelectedCol.add(-1);
	}
	public void setName(String name) {
		this.name=name;
	}
	public int getSelectionCount() {
		return anchorSelectedRow.size();
	}
	public int getMainSelection() {
		return mainIndex;
	}
	/**
	 * Clamps into 0..count-1: with 3 selections an index of 5 becomes 2; with none, count-1 is -1
	 * and the second test lifts it to 0. Marks the change without notifying.
	 */
	synchronized public void setMainSelection(int index) {
		int count=getSelectionCount();
		if(index>=count) {
			index=count-1;
		}
		if(index<0) {
			index=0;
		}
		mainIndex=index;
		setChanged(SELECTION_CHANGED);
	}
	public long getAnchorSelectedRow() {
		return getAnchorSelectedRow(-1);
	}
	/**
	 * MAIN_SELECTION (-1) reads the main entry, and any index at or past the count gives -1
	 * instead of reading the array, including mainIndex 0 after a clear; the other three indexed
	 * getters below follow the same rule.
	 */
	synchronized public long getAnchorSelectedRow(int index) {
		long row;
		if(index==MAIN_SELECTION) {
			row=mainIndex>=getSelectionCount() ? -1 : anchorSelectedRow.get(mainIndex);
		} else {
			row=index>=getSelectionCount() ? -1 : anchorSelectedRow.get(index);
		}
		return row;
	}
	public int getAnchorSelectedCol() {
		return getAnchorSelectedCol(-1);
	}
	synchronized public int getAnchorSelectedCol(int index) {
		int col;
		if(index==MAIN_SELECTION) {
			col=mainIndex>=getSelectionCount() ? -1 : anchorSelectedCol.get(mainIndex);
		} else {
			col=index>=getSelectionCount() ? -1 : anchorSelectedCol.get(index);
		}
		return col;
	}
	public RowCol getAnchorSelectedRowCol() {
		return new RowCol(getAnchorSelectedRow(),getAnchorSelectedCol());
	}
	public RowCol getFinalSelectedRowCol() {
		return new RowCol(getFinalSelectedRow(),getFinalSelectedCol());
	}
	public long getFinalSelectedRow() {
		return getFinalSelectedRow(-1);
	}
	synchronized public long getFinalSelectedRow(int index) {
		long row;
		if(index==MAIN_SELECTION) {
			row=mainIndex>=getSelectionCount() ? -1 : finalSelectedRow.get(mainIndex);
		} else {
			row=index>=getSelectionCount() ? -1 : finalSelectedRow.get(index);
		}
		return row;
	}
	public int getFinalSelectedCol() {
		return getFinalSelectedCol(-1);
	}
	synchronized public int getFinalSelectedCol(int index) {
		int col;
		if(index==MAIN_SELECTION) {
			col=mainIndex>=getSelectionCount() ? -1 : finalSelectedCol.get(mainIndex);
		} else {
			col=index>=getSelectionCount() ? -1 : finalSelectedCol.get(index);
		}
		return col;
	}
	public long getStartSelectedRow() {
		return Math.min(getAnchorSelectedRow(),getFinalSelectedRow());
	}
	/**
	 * Reads the arrays directly, without the MAIN_SELECTION or range handling of the getters
	 * above, so index must be an existing position; compareSelections relies on these forms.
	 */
	public long getStartSelectedRow(int index) {
		return Math.min(anchorSelectedRow.get(index),finalSelectedRow.get(index));
	}
	public long getEndSelectedRow() {
		return Math.max(getAnchorSelectedRow(),getFinalSelectedRow());
	}
	public long getEndSelectedRow(int index) {
		return Math.max(anchorSelectedRow.get(index),finalSelectedRow.get(index));
	}
	/**
	 * The end on the earlier row supplies the start column: anchor (5,10) and final (3,2) give 2
	 * from the final end, and on a single row the smaller column wins.
	 */
	public int getStartSelectedCol() {
		int startSelectedCol;
		if(getAnchorSelectedRow()<getFinalSelectedRow()) {
			startSelectedCol=getAnchorSelectedCol();
		} else if(getAnchorSelectedRow()>getFinalSelectedRow()) {
			startSelectedCol=getFinalSelectedCol();
		} else {
			startSelectedCol=Math.min(getAnchorSelectedCol(),getFinalSelectedCol());
		}
		return startSelectedCol;
	}
	public int getStartSelectedCol(int index) {
		int startSelectedCol;
		if(anchorSelectedRow.get(index)<finalSelectedRow.get(index)) {
			startSelectedCol=anchorSelectedCol.get(index);
		} else if(anchorSelectedRow.get(index)>finalSelectedRow.get(index)) {
			startSelectedCol=finalSelectedCol.get(index);
		} else {
			startSelectedCol=Math.min(anchorSelectedCol.get(index),finalSelectedCol.get(index));
		}
		return startSelectedCol;
	}
	/**
	 * Mirror of getStartSelectedCol: with anchor (5,10) and final (3,2) the later row belongs to
	 * the anchor, so the end column is 10.
	 */
	public int getEndSelectedCol() {
		int endSelectedCol;
		if(getAnchorSelectedRow()<getFinalSelectedRow()) {
			endSelectedCol=getFinalSelectedCol();
		} else if(getAnchorSelectedRow()>getFinalSelectedRow()) {
			endSelectedCol=getAnchorSelectedCol();
		} else {
			endSelectedCol=Math.max(getAnchorSelectedCol(),getFinalSelectedCol());
		}
		return endSelectedCol;
	}
	public int getEndSelectedCol(int index) {
		int endSelectedCol;
		if(anchorSelectedRow.get(index)<finalSelectedRow.get(index)) {
			endSelectedCol=finalSelectedCol.get(index);
		} else if(anchorSelectedRow.get(index)>finalSelectedRow.get(index)) {
			endSelectedCol=anchorSelectedCol.get(index);
		} else {
			endSelectedCol=Math.max(anchorSelectedCol.get(index),finalSelectedCol.get(index));
		}
		return endSelectedCol;
	}
	/**
	 * Clears without notifying, then addSelection appends and notifies once, leaving a single
	 * selection at index 0 that is also the main one.
	 */
	public void setSelection(long startRow,int startCol,long endRow,int endCol) {
		clearSelection(false);
		addSelection(startRow,startCol,endRow,endCol);
	}
	synchronized public void setSelection(int index,long startRow,int startCol,long endRow,int endCol) {
		// MAIN_SELECTION empties the list and mainIndex is 0 again, so the new range is appended
		// as the only selection.
		if(index==MAIN_SELECTION) {
			clearSelection(false);
			index=mainIndex;
		}
		// An index past the end appends at the next free slot, not at that index: with 2
		// selections, index 5 fills slot 2. Start goes to the anchor and end to the final
		// position, with no ordering between them.
		if(index>=anchorSelectedRow.size()) {
			anchorSelectedRow.add(startRow);
			finalSelectedRow.add(endRow);
			anchorSelectedCol.add(startCol);
			finalSelectedCol.add(endCol);
		} else {
			anchorSelectedRow.set(index,startRow);
			finalSelectedRow.set(index,endRow);
			anchorSelectedCol.set(index,startCol);
			finalSelectedCol.set(index,endCol);
		}
		setChanged(SELECTION_CHANGED);
	}
	/**
	 * Unlike the indexed setters this notifies observers at once, outside the lock.
	 */
	public void addSelection(long startRow,int startCol,long endRow,int endCol) {
		synchronized(this) {
			anchorSelectedRow.add(startRow);
			finalSelectedRow.add(endRow);
			anchorSelectedCol.add(startCol);
			finalSelectedCol.add(endCol);
			setChanged(SELECTION_CHANGED);
		}
		notifyObservers();
	}
	/**
	 * Collapses the chosen selection to an empty range whose final end equals the anchor; with
	 * MAIN_SELECTION the list is first cleared, as in setSelection.
	 */
	synchronized public void setSelectionAnchor(int index,long anchorRow,int anchorCol) {
		if(index==MAIN_SELECTION) {
			clearSelection(false);
			index=mainIndex;
		}
		if(index>=anchorSelectedRow.size()) {
			anchorSelectedRow.add(anchorRow);
			finalSelectedRow.add(anchorRow);
			anchorSelectedCol.add(anchorCol);
			finalSelectedCol.add(anchorCol);
		} else {
			anchorSelectedRow.set(index,anchorRow);
			finalSelectedRow.set(index,anchorRow);
			anchorSelectedCol.set(index,anchorCol);
			finalSelectedCol.set(index,anchorCol);
		}
		setChanged(SELECTION_CHANGED);
	}
	synchronized public void setSelectionFinal(int index,long finalRow,int finalCol) {
		// Unlike the anchor setter, MAIN_SELECTION does not clear here, so the main selection
		// keeps its anchor and only its final end moves.
		if(index==MAIN_SELECTION) {
			index=mainIndex;
		}
		if(index>=anchorSelectedRow.size()) {
			//no such selection yet: start an empty one at the final position
			anchorSelectedRow.add(finalRow);
			anchorSelectedCol.add(finalCol);
			finalSelectedRow.add(finalRow);
			finalSelectedCol.add(finalCol);
		} else {
			finalSelectedRow.set(index,finalRow);
			finalSelectedCol.set(index,finalCol);
		}
		setChanged(SELECTION_CHANGED);
	}
	/**
	 * True only when there are no entries, as after clearSelection; a zero-length selection still
	 * counts as present.
	 */
	public boolean isSelectionClear() {
		return anchorSelectedRow.isEmpty();
	}
	/**
	 * True when there are no entries or when the main selection's two ends coincide, for example
	 * anchor and final both at (4,7).
	 */
	public boolean isSelectionEmpty() {
		return anchorSelectedRow.isEmpty() ||
				((getAnchorSelectedCol()==getFinalSelectedCol()) &&
						(getAnchorSelectedRow()==getFinalSelectedRow()));
	}
	/**
	 * Afterwards the count is 0 and every getter for the main selection returns -1. Observers are
	 * notified after the lock is released, and only when notify is true.
	 */
	public void clearSelection(boolean notify) {
		synchronized(this) {
			anchorSelectedRow.clear();
			finalSelectedRow.clear();
			anchorSelectedCol.clear();
			finalSelectedCol.clear();
			mainIndex=0;
			setChanged(SELECTION_CHANGED);
		}
		if(notify) notifyObservers();
	}
	public void clearSelection() { clearSelection(true); }
	/**
	 * Not synchronized; marks IS_ADJUSTING_CHANGED and notifies at once.
	 */
	public void setIsAdjusting(boolean adjusting) {
		this.adjusting=adjusting;
		setChanged(IS_ADJUSTING_CHANGED);
		notifyObservers();
	}
	public boolean isAdjusting() { return adjusting; }

	/**
	 * Orders by start row, then start column, reducing the difference to -1, 0 or 1. The row
	 * difference stays a long, so it is not cut to int before the sign test. Both indices must
	 * exist.
	 */
	protected int compareSelections(int i,int j) {
		long startIRow=getStartSelectedRow(i);
		long startJRow=getStartSelectedRow(j);
		long result=startIRow-startJRow;
		if(result==0) {
			int startICol=getStartSelectedCol(i);
			int startJCol=getStartSelectedCol(j);
			result=startICol-startJCol;
		}
		return result<0 ?-1 : result>0 ? 1 : 0;
	}
	synchronized public void sortSelections() {
		int count=anchorSelectedRow.size();
		// With fewer than two entries there is nothing to order or merge.
		if(count>1) {
			//original indices, sorted into selection order
			Integer []indexList=new Integer[count];
			for(int i=0;i<count;i++) indexList[i]=new Integer(i);
			// Sorting positions rather than values lets each old index k be mapped to its new slot
			// i, so the main selection can be followed.
			Arrays.sort(indexList,new Comparator() {
				public int compare(Object o1,Object o2) {
					int i=(Integer)o1;
					int j=(Integer)o2;
					return compareSelections(i,j);
				}
			});
			LongArray anchorSelectedRowNew=new LongArray(count);
			LongArray finalSelectedRowNew=new LongArray(count);
			IntArray anchorSelectedColNew=new IntArray(count);
			IntArray finalSelectedColNew=new IntArray(count);
			
			int mainIndexNew=0;
			for(int i=0;i<count;i++) {
				int k=indexList[i];
				anchorSelectedRowNew.set(i,anchorSelectedRow.get(k));
				finalSelectedRowNew.set(i,finalSelectedRow.get(k));
				anchorSelectedColNew.set(i,anchorSelectedCol.get(k));
				finalSelectedColNew.set(i,finalSelectedCol.get(k));
				// Records where the main selection lands, so it still points at the same range
				// after the swap.
				if(k==mainIndex) mainIndexNew=i;
			}
			//swap in the new ones
			anchorSelectedRow=anchorSelectedRowNew;
			finalSelectedRow=finalSelectedRowNew;
			anchorSelectedCol=anchorSelectedColNew;
			finalSelectedCol=finalSelectedColNew;
			mainIndex=mainIndexNew;
			//eliminate duplicates
			for(int k=count-1;k>0;k--) {
				if(compareSelections(k,k-1)==0) {
					anchorSelectedRow.remove(k);
					finalSelectedRow.remove(k);
					anchorSelectedCol.remove(k);
					finalSelectedCol.remove(k);
					// Keeps mainIndex on the same range when an earlier entry goes. If the main
					// entry itself is removed, the index moves to the kept entry before it, which
					// has the same start.
					if(mainIndex>=k) mainIndex--;
				}
			}
		}
	}
}
