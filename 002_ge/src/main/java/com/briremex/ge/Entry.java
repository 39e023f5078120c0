package com.briremex.ge;

import java.util.Vector;

/**
 * Node of a display tree over a data stream. Each entry covers a unit's bit span and raster rows,
 * and may stand for several identical consecutive copies of its subtree via copies.
 */
public class Entry implements Cloneable
   //============
{
   public static boolean DEBUG_ENTRY = false;
   
   public static final int         MAX_DEPTH                  = 50;
   
   public static final int         COLUMN_ALL                 = -1;        // For tableColumn

   /**
    * Shared across all trees and never reset here, so index values grow without bound until
    * reindexTree renumbers one tree.
    */
   private static int   count               = 0;         // Counter for assigning entry index numbers.

   public        int               depth;                                  // Nesting depth in tree.
   public        Unit              unit;                                   // Unit associated with this entry.
   public        long              offset;                                 // Offset of first bit of data.
   public        long              row;                                    // Raster row number of first row to contain unit.
   public        int               tableColumn   = COLUMN_ALL;             // Column number of UnitTable whose span contains this entry.
   public        long              bits;                                   // Number of bits spanned by unit.
   public        long              numRows;                                // Number of raster rows spanned by unit.
   /**
    * Rows of one copy are numRows + containedRows, so a subtree with copies = 3, numRows = 1 and
    * containedRows = 4 spans 15 rows.
    */
   public        long              containedRows;                          // Number of raster rows contained by child trees.
   public        int               triangleState;                          // Triangle state in display.
   /**
    * Each copy occupies bits bits and numRows + containedRows rows, so copy k starts at offset +
    * k*bits and row + k*rowsPerCopy.
    */
   public        long              copies;                                 // Number of copies of subtree beginning at this item as root.
   public        int               indent;                                 // Drawing indent
   public        Entry             parent;                                 // Links provide tree structure
   public        Entry             firstChild;
   public        Entry             lastChild;
   public        Entry             previousPeer;
   public        Entry             nextPeer;

   private       int               index;                                  // Sequential tree index number

   /**
    * Incremented by each constructor and clone and decremented in finalize, so it only reflects
    * entries the collector has finalized.
    */
   public static     int           instanceCount = 0;                      // Number of live Entry instances

   public Entry(final Entry parent, final Entry previousPeer, final int depth, final Unit unit, final long offset, final long row, final long bits, final long numRows, final long containedRows, final int triangleState, final int indent)
   //-----------------------------------------------------------------------------------------------------------------------------------------------------------------
   {
      // Linking happens before the fields are set, so the new entry becomes the parent's lastChild
      // and the peer's nextPeer at once. Entries must therefore be built in display order.
      setLinks(parent, previousPeer);
      this.depth        = depth;
      this.unit         = unit;
      this.offset       = offset; 
      this.row          = row;
      this.bits         = bits;
      this.numRows      = numRows;
      this.containedRows = containedRows;
      this.triangleState = triangleState;
      // A single copy unless the copies constructor is used.
      this.copies        = 1;
      this.indent        = indent;
      this.index        = count++;
      instanceCount++;

      AppGE.checkMemoryN();
      
      if (DEBUG_ENTRY)
         {
         System.out.println("Entry " + depth + " " + unit.getAbbrev());
         if (depth == 5)
            System.out.println("depth = " + depth);
         }
   } // end Entry constructor

   /**
    * Same as the first constructor, but with an explicit repeat count for the subtree.
    */
   public Entry(final Entry parent, final Entry previousPeer, final int depth, final Unit unit, final long offset, final long row, final long bits, final long numRows, final long containedRows, final int triangleState, final long copies, final int indent)
   //---------------------------------------------------------------------------------------------------------------------------------------------------------------------------
   {
      setLinks(parent, previousPeer);
      this.depth         = depth;
      this.unit          = unit;
      this.offset        = offset;
      this.row           = row;
      this.bits          = bits;
      this.numRows       = numRows;
      this.containedRows = containedRows;
      this.triangleState = triangleState;
      this.copies        = copies;
      this.indent        = indent;
      this.index         = count++;
      instanceCount++;

      AppGE.checkMemoryN();
      
      if (DEBUG_ENTRY)
         {
         System.out.println("Entry " + depth + " " + unit.getAbbrev());
         if (depth == 5)
            System.out.println("depth = " + depth);
         }
   } // end Entry (copies) constructor
   
   protected void finalize() throws Throwable
      //---------------------------------------
   {
      instanceCount--;
      super.finalize();
   }
      
   public NumValue getParam()
      //------------------------
   {
      return null;
   }
      

   public Unit getMappedUnit()
      //-----------------------------------
   {
      return null;
   }
      

   public void setMappedUnit(Unit mappedUnit)
      //----------------------------------------
   {
   }
      

   /**
    * The clone is shallow: it shares parent, peers and child links with the original. Callers must
    * relink it, and shiftEntryAndCloneChildren must give it its own children before either tree is
    * changed.
    */
   public Object clone()
   // Override defaults to increment count variable for each new Entry.
   //------------------------------------------------------------------
   {
      Entry newObject = null;
      
      try
         {
         newObject        = (Entry) super.clone();
         newObject.index  = count++;
         instanceCount++;
         
         AppGE.checkMemoryN();
         }
      catch (CloneNotSupportedException ex)
         {
         // Can only happen if this doesn't implement Cloneable, so ignore.
         }

      return newObject;
   } // end clone

   /**
    * Only forward links are set. nextPeer of this entry and firstChild of a following peer are
    * left to later constructions.
    */
   private void setLinks(final Entry parent, final Entry previousPeer)
   //-------------------------------------------------------------------
   {
      this.parent = parent;
      this.previousPeer = previousPeer;

      if (parent != null)
         {
         if (parent.firstChild == null)
            {
            parent.firstChild = this;
            }
         parent.lastChild = this;
         }
      if (previousPeer != null)
         {
         previousPeer.nextPeer = this;
         }
   } // end setLinks

   /**
    * Maps DEFAULT_TRIANGLE to a concrete state. A mapped unit's shared expansion flag takes
    * precedence over the unit's own data test. The COND variants mark states that differ from
    * counts kept on the mapped unit.
    */
   public int getTriangleState()
   // Compute final triangle state, accounting for defaults and triangleOptions settings.
   //------------------------------------------------------------------------------------
   {
      int result = triangleState;
      Unit mappedUnit = getMappedUnit();

      // Handle default
      if (result == Unit.DEFAULT_TRIANGLE)
         {
         if (mappedUnit != null)
            {
            if (mappedUnit.getDefaultTriangle() != Unit.TRIANGLE_NONE)
               {
               result = (mappedUnit.isExpanded())?
                   Unit.TRIANGLE_DOWN:
                   Unit.TRIANGLE_UP;
               }
            else
               {
               result = Unit.TRIANGLE_NONE;
               }
            }
         else
            {
            if (unit.getDefaultTriangle() != Unit.TRIANGLE_NONE)
               {
               result = (unit.isDataTriangleUp(-1))? 
                              Unit.TRIANGLE_UP:
                              Unit.TRIANGLE_DOWN;
               }
            else
               {
               result = Unit.TRIANGLE_NONE;
               }
            }
         }

      // Account for extra triangles
      if (mappedUnit != null && result != Unit.TRIANGLE_NONE)
         {
         int explicitUp  = mappedUnit.getTriangleUpCount();
         int explicitDown= mappedUnit.getTriangleDownCount();
         int mappedDefaultTriangle = mappedUnit.getDefaultTriangle();

         // Up while some explicit downs exist, or down while some explicit ups exist, is reported
         // as conditional.
         if (result == Unit.TRIANGLE_UP && explicitDown > 0)
            {
            result = Unit.TRIANGLE_UP_COND;   // Distinguish added triangles from default.
            }
         else
         if (result == Unit.TRIANGLE_DOWN && explicitUp > 0)
            {
            result = Unit.TRIANGLE_DOWN_COND; // Distinguish added triangles from default.
            }
         else
         if (result == Unit.TRIANGLE_DOWN && mappedDefaultTriangle == Unit.TRIANGLE_UP)
            {
            if (explicitDown == 0)
               result = Unit.TRIANGLE_DOWN_COND; // Show triangle which has been explictly removed.
            }
         }

      return result;
   } // end getTriangleState
   
   /**
    * Shifts this entry, then replaces its children with deep clones shifted by the same amounts.
    * This detaches a cloned subtree from the one it was copied from.
    */
   private void shiftEntryAndCloneChildren(final long rowShift, final long bitShift)
   //-------------------------------------------------------------------------------
   {
      row    += rowShift;
      offset += bitShift;
      
      Entry previousChild = null;
      
      for (Entry child = this.firstChild; child != null; child = child.nextPeer)
         {
         Entry clonedChild = (Entry) child.clone();
         clonedChild.parent = this;
         clonedChild.previousPeer = previousChild;
         clonedChild.shiftEntryAndCloneChildren(rowShift, bitShift);
         
         if (previousChild == null)
            {
            this.firstChild = clonedChild;
            this.lastChild  = clonedChild;
            }
         else
            {
            previousChild.nextPeer = clonedChild;
            this.lastChild = clonedChild;
            }
            
         previousChild = clonedChild;   
         }      
            
   } // end shiftEntryAndCloneChildren

   private void shiftEntryAndShiftChildren(final long rowShift, final long bitShift)
   //--------------------------------------------------------------------------------
   {
      row    += rowShift;
      offset += bitShift;
      
      // Children are cloned as well as shifted, so this entry ends up with a fresh child list and
      // the old children are left unlinked.
      for (Entry child = this.firstChild; child != null; child = child.nextPeer)
         {
         child.shiftEntryAndCloneChildren(rowShift, bitShift);  
         }      
            
   } // end shiftEntryAndShiftChildren

   
   /**
    * The whole ancestor chain must have copies == 1. Otherwise this entry stands for several
    * displayed rows.
    */
   public boolean isUnique()
   // Return true if the supplied entry represents a unique unit (i.e., neither it
   // nor any of its ancestors has copies).
   //------------------------------------------------------------------------
   {
      boolean unique = copies == 1;
      Entry entry = this;
      
      while (unique && entry.parent != null)
         {
         entry     = entry.parent;
         unique = entry.copies == 1;
         }

      return unique;
   } // end isUnique

   public boolean isContainerOf(Entry child)
   //---------------------------------------
   {
      boolean contains = false;
      Entry entry = child;
      
      // The child must not be null. An entry is not its own container.
      while (!contains && entry.parent != null)
         {
         contains  = entry.parent == this;
         entry     = entry.parent;
         }

      return contains;
   } // end isContainerOf

   /**
    * numRows == 0 on this entry, or containedRows == 0 on any ancestor, counts as hidden.
    */
   public boolean isVisible()
   // Return true if the supplied entry represents a unit which is currently visible 
   // (i.e., all parent and grandparent entries are expanded).
   //----------------------------------------------------------------------------
   {
      boolean visible = numRows > 0;
      Entry entry = this;
      
      while (visible && entry.parent != null)
         {
         entry   = entry.parent;
         visible = entry.containedRows > 0;
         }

      return visible;
   } // end isVisible

   /**
    * Descends from the root to the entry displayed at row. Any copies > 1 entry on the path is
    * split so the chosen copy has copies == 1, with clones before and/or after it. Returns null if
    * no entry covers row.
    */
   public static Entry makeUnique(final long row, final Raster raster)
   //------------------------------------------------------------------------------
   {
      Entry unique = null;
      Entry container = raster.getRootEntry();

      while (container != null && unique == null)
         {
         long rowsPerCopy = container.numRows+container.containedRows;
         long rowOffset = 0;
         long copyNumber = 0;
     
         if (rowsPerCopy > 0)
            {
            // For example, container.row = 10, rowsPerCopy = 5 and row = 22 give rowOffset 2 and
            // copyNumber 2.
            rowOffset   = (row - container.row) % rowsPerCopy;
            copyNumber = (row - container.row - rowOffset)/rowsPerCopy;
            }

         // A negative copyNumber means row lies before this container, so no later peer can
         // contain it either.
         if (copyNumber < 0)
            {
            container = null;
            }
         else
         if (rowsPerCopy == 0 || copyNumber >= container.copies)
            {
            container = container.nextPeer;
            }
         else // selected row belongs to container
            {
            if (container.copies > 1)
               {
               // The selected entry has multiple copies.  It needs to be
               // split into unique entry(s).  There are three different cases:
               // 1.  The new entry goes at the beginning of the list.
               // 2.  The new entry goes at the end of the list.
               // 3.  The new entry splits the original into two separate entries.

               if (copyNumber == 0)
                  {
                  // The new entry goes at the beginning of the list.  The original
                  // keeps copies = 1, and a clone following it holds the remaining
                  // original copies - 1.

                  Entry afterCopies = (Entry) container.clone();

                  container.copies = 1;
                  afterCopies.copies -= 1;

                  // The trailing clone starts one copy later: one rowsPerCopy lower and one bits
                  // further on.
                  afterCopies.shiftEntryAndCloneChildren(rowsPerCopy, container.bits);

                  // Link the split off element after the existing element.  The existing
                  // element becomes coincident with the first  of the two elements.

                  container.nextPeer = afterCopies;
                  afterCopies.previousPeer = container;
                  if (afterCopies.nextPeer != null)
                     afterCopies.nextPeer.previousPeer = afterCopies;

                  // The clone becomes the last child if the container was.
                  if ((container.parent != null) && (container.parent.lastChild == container))
                     container.parent.lastChild = afterCopies;
                  }
               else
               if (copyNumber == container.copies - 1)
                  {
                  // The new entry goes at the end of the list.  The original keeps
                  // copies = 1, and a clone preceding it gets one less.  The original
                  // has copyNumber added to rows & bits, but a clone doesn't.

                  Entry beforeCopies = (Entry) container.clone();

                  beforeCopies.copies -= 1;
                  container.copies = 1;

                  // A zero shift still clones the children, so the clone and the original no
                  // longer share subtrees.
                  beforeCopies.shiftEntryAndCloneChildren(0, 0);

                  // The original moves to the last copy's position, because it keeps the selected
                  // copy.
                  container.shiftEntryAndShiftChildren(copyNumber * rowsPerCopy, copyNumber * container.bits);

                  // Link the split off element before the existing element.  The existing
                  // element becomes coincident with the second of the two elements.

                  beforeCopies.nextPeer = container;
                  container.previousPeer = beforeCopies;

                  if ((beforeCopies.parent != null) && (beforeCopies.parent.firstChild == container))
                     beforeCopies.parent.firstChild = beforeCopies;

                  if (beforeCopies.previousPeer != null)
                     beforeCopies.previousPeer.nextPeer = beforeCopies;
                  }
               else
                  {
                  // There are two clones after this operation.  The original has
                  // copyNumber added to rows & bits, but the two clones don't.

                  Entry beforeCopies = (Entry) container.clone();
                  Entry afterCopies = (Entry) container.clone();

                  beforeCopies.copies = copyNumber;
                  container.copies = 1;
                  // The copies before, the selected one and the copies after add up to the old
                  // count: copyNumber + 1 + the remainder.
                  afterCopies.copies -= copyNumber+1;

                  beforeCopies.shiftEntryAndCloneChildren(0, 0);
                  afterCopies.shiftEntryAndCloneChildren((copyNumber+1)*rowsPerCopy, (copyNumber+1)*container.bits);

                  container.shiftEntryAndShiftChildren(copyNumber * rowsPerCopy, copyNumber * container.bits);

                  // Link the split off elements around the existing element.  The existing
                  // element becomes coincident with the middle of the three elements.

                  beforeCopies.nextPeer = container;
                  container.previousPeer = beforeCopies;
                  container.nextPeer = afterCopies;
                  afterCopies.previousPeer = container;
                  if (afterCopies.nextPeer != null)
                     afterCopies.nextPeer.previousPeer = afterCopies;

                  if ((beforeCopies.parent != null) && (beforeCopies.parent.firstChild == container))
                     beforeCopies.parent.firstChild = beforeCopies;

                  if (beforeCopies.previousPeer != null)
                     beforeCopies.previousPeer.nextPeer = beforeCopies;

                  if ((container.parent != null) && (container.parent.lastChild == container))
                     container.parent.lastChild = afterCopies;
                  }
               }

            // Past this entry's own rows the row lies among its children, so the search continues
            // at the first child with the same absolute row.
            if (rowOffset >= container.numRows)
               {
               container = container.firstChild;
               }
            else
               {
               unique = container;
               }
            }
         }
      return unique;
   } // end makeUnique

   /**
    * Splits out the copy at entryRow, then rebuilds its subtree via Unit.addEntries and splices
    * the result in where the old entry was. Returns the entry now at that row.
    */
   public static Entry expand(final long entryRow, final Raster raster)
   // Expand the specified line.
   //------------------------------------------------------------------
   throws CancelException
   {                     
      Entry entry = makeUnique(entryRow, raster);
      Entry newEntry = entry;
      // Mapped entries only toggle the shared expansion flag. Nothing is rebuilt here.
      if (entry.getMappedUnit() != null)
         {
         // Use shared expansion structure
         entry.getMappedUnit().setExpanded(true, true);
         }
      else 
      if (entry.getTriangleState() == Unit.TRIANGLE_UP)
         {
         int   previousTriangleState = entry.triangleState;
      
         // This is set before addEntries, which receives the new state.
         entry.triangleState = Unit.TRIANGLE_DOWN;
      
         newEntry = entry.unit.addEntries(entry.parent, entry.previousPeer, entry.depth, raster.getData(), entry.offset, 
                                          raster.getVisibleWidth(), raster.getFlags(), entry.row, entry.triangleState, entry.copies, entry.indent);

         // If this entry is the parent's first or last child, the parent's link
         // needs to be replaced with the new entry.
         if (entry.parent != null)
            {
            if (entry.parent.firstChild == entry)
               {
               entry.parent.firstChild = newEntry;
               }
            if (entry.parent.lastChild == entry)
               {
               entry.parent.lastChild = newEntry;
               }
            }

         // Link last child of new entries to entries following original entry
         newEntry.nextPeer = entry.nextPeer;
         if (newEntry.nextPeer != null)
            newEntry.nextPeer.previousPeer = newEntry;

         if (entry.parent == null)
            raster.setRootEntry(newEntry);

         // The delta is the rows gained beyond the single collapsed row.
         adjustContainedRows(newEntry, newEntry.containedRows + newEntry.numRows - 1);
      
         // The counts are adjusted by comparing states. The second argument is 1 only if
         // addEntries returned the same entry.
         entry.unit.changeTriangleCounts
            (
            (previousTriangleState == Unit.TRIANGLE_UP)?-1:0, 
            (newEntry == entry)?1:0
            );
         }
      return newEntry;
   } // end expand

   public static Entry collapse(final long entryRow, final Raster raster)
   // Collapse the specified line.
   //--------------------------------------------------------------------
   throws CancelException
   {
      Entry entry = makeUnique(entryRow, raster);
      Entry newEntry = entry;
   
      if (entry.getMappedUnit() != null)
         {
         // Use shared expansion structure
         entry.getMappedUnit().setExpanded(false, true);
         }
      else 
      if (entry.getTriangleState() == Unit.TRIANGLE_DOWN)
         {
         int previousTriangleState = entry.triangleState;
         // Rows that disappear when only the header row remains.
         long collapsedRowCount = entry.containedRows + entry.numRows - 1;
         
         // Units evaluated when closed are rebuilt in the up state. Other units are pruned in
         // place to a single row.
         if (entry.unit.getEvaluateWhenClosed())
            {
            newEntry = entry.unit.addEntries(entry.parent, entry.previousPeer, entry.depth, raster.getData(), entry.offset, 
                                             raster.getVisibleWidth(), raster.getFlags(), entry.row, Unit.TRIANGLE_UP, entry.copies, entry.indent);

            // If this entry is the parent's first or last child, the parent's link
            // needs to be replaced with the new entry.
            if (entry.parent != null)
               {
               if (entry.parent.firstChild == entry)
                  {
                  entry.parent.firstChild = newEntry;
                  }
               if (entry.parent.lastChild == entry)
                  {
                  entry.parent.lastChild = newEntry;
                  }
               }

            // Link last child of new entries to entries following original entry.
            newEntry.nextPeer = entry.nextPeer;
            if (newEntry.nextPeer != null)
               newEntry.nextPeer.previousPeer = newEntry;

            if (entry.parent == null)
               raster.setRootEntry(newEntry);
            }
         else
            {            
            entry.triangleState = Unit.TRIANGLE_UP;
            entry.firstChild = null;
            entry.lastChild = null;
            entry.numRows = 1;
            entry.containedRows = 0;
            }
         // The adjustment uses entry's parent and peers. In the rebuilt branch these are the same
         // links newEntry took over.
         adjustContainedRows(entry, -collapsedRowCount);
      
         entry.unit.changeTriangleCounts
            (
            (newEntry == entry)?1:0, 
            (previousTriangleState == Unit.TRIANGLE_DOWN)?-1:0
            );
         }
      return newEntry;
   } // end collapse
   
   public int getIndex()
   // Get sequential tree index
   //--------------------------
   {
      return index;
   } // end getIndex
      
   protected static Entry getRoot(Entry entry)
   // Return the root entry for the supplied entry 
   //--------------------------------------------
   {  
      Entry root = entry;
      
      if (root != null)
         while (root.parent != null)
            root = root.parent;
      
      return root;
   }

   /**
    * Adds changedRowCount rows per copy of changedEntry to its ancestors' containedRows and shifts
    * the rows of every later entry. Each ancestor level multiplies the delta by that ancestor's
    * copies.
    */
   protected static void adjustContainedRows(final Entry changedEntry, final long changedRowCount)
   // Update containedRows in all ancestors and row in all following entries.
   //--------------------------------------------------------------
   {
      long deltaRows = changedRowCount * changedEntry.copies;
      Entry container = changedEntry.parent;
      Entry nextPeer = changedEntry.nextPeer;
      
      while (container != null || nextPeer != null)
         {
         if (nextPeer != null)
            {
            nextPeer.row += deltaRows;
            // Descendants of a following peer are shifted by walking in preorder until the depth
            // returns to the peer's level.
            Entry descendant = nextPeer.nextEntry();
            int peerDepth = nextPeer.depth;
            nextPeer = nextPeer.nextPeer;
            while (descendant != null && descendant.depth > peerDepth)
               {
               descendant.row += deltaRows;
               descendant = descendant.nextEntry();
               }
            }
         else
            {
            container.containedRows += deltaRows;
            // One more row per copy of the child appears once in each copy of this container.
            deltaRows = container.copies * deltaRows;
            nextPeer = container.nextPeer;
            container = container.parent;
            }
         }      
   } // end  adjustContainedRows
   
   /**
    * Preorder successor: the first child, else the next peer, else the nearest ancestor's next
    * peer. Null at the end of the tree.
    */
   public Entry nextEntry()
   // Return the tree item that follows the supplied tree entry.
   //-----------------------------------------------------------
   {
      Entry next = null;
   
      if (firstChild != null)
         {
         next = firstChild;
         }
      else
      if (nextPeer != null)
         {
         next = nextPeer;
         }
      else
         {
         Entry after = parent;
         while (after != null && next == null)
            {
            next  = after.nextPeer;
            after = after.parent;
            }
         }
   
      return next;
   } // end nextEntry

   /**
    * With local set, the walk descends into the previous peer only when that peer's unit is a
    * UnitExpr. Otherwise it descends to the deepest last descendant, the reverse of nextEntry.
    */
   public Entry previousEntry(boolean local)
   // Return the tree item that precedes the supplied tree entry.
   //------------------------------------------------------------
   {
      Entry previous = previousPeer;
      
      if (previous != null)
         {
         if (local)
            {
            previous = previousPeer;
            if ((previous.unit instanceof UnitExpr))
               previous = previous.finalChild();
            }
         else
            {
            previous = previous.finalChild();
            }
         }
      else
         {
         previous = parent;
         }
   
      return previous;
   } // end previousEntry
   
   public Entry finalChild()
   // Return the "lowest" child of any child of the supplied Entry.
   //--------------------------------------------------------------
   {
      Entry entry = this;
      
      while (entry.lastChild != null)
         {
         entry = entry.lastChild;  
         }

      return entry;
   } // end finalChild
   
   /**
    * Renumbers from 0 in preorder. Only entries reachable from root change. The shared counter is
    * not reset.
    */
   public static void reindexTree(Entry root)
   //----------------------------------------------
   {
     int index = 0;
     
     for (Entry next = root; next != null; next = next.nextEntry())
        {
        next.index = index++;
        }
   }
   
   /**
    * Counts this entry and every entry after it in preorder, not just this subtree.
    */
   public int getTreeCount()
   //-----------------------
   {
     int count = 0;
     
     for (Entry next = this; next != null; next = next.nextEntry())
        {
        count++;
        }
      return count;
   }

   /**
    * Debug listing of links, shown by index, and of the layout fields.
    */
   public void dumpTree(boolean forward)
   //-----------------------------------
   {
      Entry entry = this;
      
      if (!forward)
         {
         System.out.println("Reverse");
         entry = entry.finalChild();
         }
      
      System.out.println("   #   P   <   >  1C  LC  D Unit T R# C# nR cR   @ cp bts value");
      
      for ( ; entry != null; entry = (forward)?entry.nextEntry():entry.previousEntry(false))
         {
         print(entry.index, 4);
         if (entry.parent != null)
            print(entry.parent.index, 4);
         else
            System.out.print("   -");
         if (entry.previousPeer != null)
            print(entry.previousPeer.index, 4);
         else
            System.out.print("   -");
         if (entry.nextPeer != null)
            print(entry.nextPeer.index, 4);
         else
            System.out.print("   -");
         if (entry.firstChild != null)
            print(entry.firstChild.index, 4);
         else
            System.out.print("   -");
         if (entry.lastChild != null)
            print(entry.lastChild.index, 4);
         else
            System.out.print("   -");
         print(entry.depth, 3);
         System.out.print(" " + entry.unit.getAbbrev());
         switch (entry.triangleState)
            {
            case Unit.DEFAULT_TRIANGLE:
                     switch (entry.unit.getDefaultTriangle())
                        {
                        case Unit.TRIANGLE_DOWN      : System.out.print(" d"); break;
                        case Unit.TRIANGLE_UP        : System.out.print(" u"); break;
                        case Unit.TRIANGLE_NONE      : System.out.print("  "); break;
                        case Unit.TRIANGLE_UNDEFINED : System.out.print(" ?"); break;
                        }
                     break;
            case Unit.TRIANGLE_DOWN:      
                     System.out.print(" D"); 
                     break;
            case Unit.TRIANGLE_DOWN_COND: 
                     System.out.print(" D"); 
                     break;
            case Unit.TRIANGLE_UP:        
                     System.out.print(" U"); 
                     break;
            case Unit.TRIANGLE_UP_COND:   
                     System.out.print(" U"); 
                     break;
            case Unit.TRIANGLE_NONE: 
                     System.out.print(" -"); 
                     break;
            }
         print(entry.row,          3);
         print(entry.tableColumn,  3);
         print(entry.numRows,      3);
         print(entry.containedRows,3);
         print(entry.offset,       4);
         print(entry.copies,       3);
         print(entry.bits,         4);
         if (entry.getParam() != null)
            System.out.print(" " + entry.getParam().toString());
         System.out.print("\n");
         }
      System.out.print("\n");
   } // end dumpTree
      
   public static void print(int num, int spaces)
   //-------------------------------------------
   {  
      String str = Integer.toString(num);
      while (str.length() < spaces)
         str = " " + str;
      System.out.print(str);
   }
   
   public static void print(long num, int spaces)
   //--------------------------------------------
   {  
   
      String str = Long.toString(num);
      while (str.length() < spaces)
         str = " " + str;
      System.out.print(str);
   }

   /**
    * Like makeUnique but read-only. Copies are not split; instead the copy number and the row and
    * bit offsets of the chosen copy are accumulated. Entry is null if no entry covers row.
    */
   public static EntryWithOffsets getEntryWithOffsetsByRow(Entry rootEntry, long row)
   //--------------------------------------------------------------------------------
   {
      // This approach makes use of features of rows and containedRows
      // to speed up search for entry containing specified row. 

      long bitOffset    = 0;
      long rowOffset    = 0;
      long copyNumber   = 0;
      long peerNumber   = 0;
      long parentCopyNumber = 0;
      long parentPeerNumber = 0;
      Entry entry          = null;
      Entry container      = rootEntry;

      while (container != null && entry == null)
         {
         long rowsPerCopy = container.numRows+container.containedRows;
         long rowOffsetInCopy = 0;

         if (rowsPerCopy > 0)
            {
            // rowOffset moves the target row into the coordinates of the first copy of the current
            // container.
            rowOffsetInCopy = (row - rowOffset - container.row) % rowsPerCopy;
            copyNumber       = (row - rowOffset - container.row - rowOffsetInCopy)/rowsPerCopy;
            }

         if (copyNumber < 0)                 // This container doesn't contain the desired entry, move on
            {
            container = null;
            }
         else
         if (rowsPerCopy == 0 || copyNumber >= container.copies)
            {
            // peerNumber counts copies, not entries, among earlier siblings.
            peerNumber += container.copies;
            container = container.nextPeer;
            }
         else
            {
            if (rowOffsetInCopy < container.numRows)
               {
               entry = container;
               rowOffset += copyNumber * rowsPerCopy;
               bitOffset += copyNumber * container.bits; 
               }
            else
               {
               rowOffset += copyNumber * rowsPerCopy;
               bitOffset += copyNumber * container.bits; 
               parentCopyNumber = copyNumber;
               parentPeerNumber = peerNumber;
               peerNumber = 0;
               container = container.firstChild;
               }
            }
         }

         return new EntryWithOffsets(entry, bitOffset, rowOffset, copyNumber, peerNumber, parentCopyNumber, parentPeerNumber);
      } // end getEntryWithOffsetsByRow   

   /**
    * Collects every entry whose span holds the bit offset. A non-monotonic container has its
    * children searched independently, so the result can hold several entries. Returns null if no
    * entry matches.
    */
   public static Vector getEntryWithOffsetsByOffset(Entry rootEntry, final long offset, final boolean endOfUnitOK, final Entry lastEntry)
   //---------------------------------------------------------------------------------------------------------------------------------
   throws CancelException
   {
      // This approach makes use of features of bits and children's offset values
      // to speed up the search for entry containing specified bit.

      long bitOffset    = 0;
      long rowOffset    = 0;
      long copyNumber   = 0;
      long peerNumber   = 0;
      long parentCopyNumber = 0;
      long parentPeerNumber = 0;
      Entry container      = rootEntry;
      Vector ewoList       = null;
      boolean done         = false;
      int loopCount        = 0;

      while (container != null && !done)
         {
         // Check for cancellation every 1024 iterations
         if ((++loopCount & 0x3ff) == 0)
            CancelableThread.checkCancel();

         if (!container.unit.isMonotonic())
            {
            for (Entry child = container.firstChild; child != null; child = child.nextPeer)
               {
               Vector childEWO = getEntryWithOffsetsByOffset(child, offset, endOfUnitOK, lastEntry);

               if (childEWO != null)
                  {
                  for (int i=0; i<childEWO.size(); i++)
                     {
                     EntryWithOffsets nextEWO = (EntryWithOffsets) childEWO.elementAt(i);
                     // Only entries directly under the non-monotonic container get that
                     // container's peer count. Deeper results keep their own count.
                     if (child == nextEWO.entry)
                        nextEWO.peerNumber = peerNumber;
                     if (ewoList == null)
                        {
                        ewoList = new Vector();
                        }
                     ewoList.addElement(nextEWO);
                     }
                  }
               peerNumber += child.copies;
               }
            done = true;
            }
         else
            {
            long rowsPerCopy      = container.numRows+container.containedRows;
            long bitsPerCopy      = container.bits;
            long offsetInCopy     = 0;
            boolean inThisContainer = false;
                  
            if (bitsPerCopy > 0)
               {
               // Zero length entries must be attributed to the preceding entry.
   
               offsetInCopy  = (offset - bitOffset - container.offset) % bitsPerCopy;
               copyNumber    = (offset - bitOffset - container.offset - offsetInCopy)/bitsPerCopy;
               }
            else
            if (rootEntry == lastEntry && offset == 0 && rootEntry.unit.isSelectable())
               {
               // Deal with weirdness of positioning before first tab.
               offsetInCopy = 0;
               copyNumber = 0;
               }
            else
               {
               copyNumber = -1;
               }
   
            // copyNumber == copies means the offset is at or past the end of the last copy.
            // Whether that end boundary is accepted depends on endOfUnitOK and lastEntry.
            if (copyNumber > container.copies || copyNumber < 0)
               {
               // Copy number not in range
               }
            else
            if (copyNumber == container.copies && offsetInCopy > 0)
               {
               // Try next peer
               }
            else
            if (copyNumber == container.copies &&   
                (  
                endOfUnitOK ||                       // Also accept entry at end of this entry
                container == lastEntry ||            // Unless this is the final one
                container.isContainerOf(lastEntry)   // Or its child
                )
               )
               {
               // Accept this entry.
               inThisContainer = true;
               // The end boundary of copy n-1 is treated as offset bitsPerCopy into that copy.
               copyNumber -= 1; // Backup selection just like an unit
               offsetInCopy += bitsPerCopy;
               }
            else
            if (copyNumber == container.copies)
               {
               // Try next peer
               }
            else
               {
               inThisContainer = true;
               if (endOfUnitOK && offsetInCopy == 0 && copyNumber > 0)
                  {
                  // This is acceptable, but backup to end of previous unit.  This selects
                  // the entry at the end of a unit rather than the beginning of the next entry.
                  copyNumber -= 1;
                  offsetInCopy += bitsPerCopy;
                  }
               }
   
            if (inThisContainer)
               {
               if (container.firstChild == null)
                  {
                  rowOffset += copyNumber * rowsPerCopy;
                  bitOffset += copyNumber * container.bits; 
                  if (ewoList == null)
                     ewoList = new Vector();
                  ewoList.addElement(new EntryWithOffsets(container, bitOffset, rowOffset, copyNumber, peerNumber, parentCopyNumber, parentPeerNumber));
                  done = true;
                  }
               else
                  {
                  rowOffset += copyNumber * rowsPerCopy;
                  bitOffset += copyNumber * container.bits; 
                  parentCopyNumber = copyNumber;
                  parentPeerNumber = peerNumber;
                  peerNumber = 0;
                  container = container.firstChild;
                  }
               }
            else // Move on to next element of this generation
               {
               peerNumber += container.copies;
               container = container.nextPeer;
               }
            }
         }
      return ewoList;
   } // end getEntryWithOffsetsByOffset
   
   public String toString()
   //----------------------
   {
      return Integer.toString(index);
   } // end toString

}// end Entry
