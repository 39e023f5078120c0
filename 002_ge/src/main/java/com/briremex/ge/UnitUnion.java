/*
 * Models a union: an ordered list of sub units that all lay out from the same offset, with a size
 * equal to that of its largest member. Single-character flags parsed by setArgFlag control the
 * header row: 'a' shows the address, 'c' starts the union closed, 'h' hides the header row, and
 * 'o' lays the members side by side in table columns. addSubUnit builds up size, row, width and
 * column traits from each member as it is added. addEntries turns the members into display
 * entries, and appendStructureInfo writes C-like text, recording range references that map spans
 * of that text back to this union. A didAllUnitTask flag makes task walks visit each unit once.
 */
package com.briremex.ge;

import java.util.Vector;

class UnitUnion extends UnitCompound 
{
   public static String abbrev = "Unio";
   
   /**
    * Holds Unit elements in the order added; getSubUnit casts each one back to Unit.
    */
   protected Vector subUnits = new Vector();
   
   protected boolean showAddressInHeader = false; // param a
   protected boolean onOneLine = false; // param o

   public UnitUnion()
   {
      // A union starts in state 2, so its members show in one column.
      defaultTriangleState = 2; // overides super - unions show in 1 column
         
      setMonotonic( false );
   }

   public UnitUnion( UnitUnion unitOffset )
   {
      defaultTriangleState = 2; // overides super - unions show in 1 column
      
      setMonotonic( false );
   }

   public String getAbbrev()
      { return "Unio"; }
                  

   /**
    * True only when both the 'h' and 'o' flags are set.
    */
   public boolean isOneLineNoHeader()
   {
      return skipHeaderRow && onOneLine;
   }

   protected void clearDidAllUnitTask()
   {
      if ( didAllUnitTask )
      {
         super.clearDidAllUnitTask();
         for ( int i = 0; i < subUnits.size(); i++ )
            getSubUnit( i ).clearDidAllUnitTask();
      }
   }

   protected void doAllUnitTask( AllUnitTask allUnitTask )
   {
     // only update if not done before
     if ( !didAllUnitTask )
     {
        // Marking first means a unit reached again during the walk returns at once.
        didAllUnitTask = true; // must do before call
 
        allUnitTask.run( this );
    
        // stop visiting sub units once the task reports done
        for ( int i = 0; i < subUnits.size() && !allUnitTask.done(); i++ )
           getSubUnit( i ).doAllUnitTask( allUnitTask );
     }
   }

   public void setExpanded( boolean truth, boolean andRedraw )
   {
      // Expanded maps to state 2 and collapsed to 1; appendStructureInfo treats 1 and 3 as
      // collapsed.
      structTriangleState = truth ? 2 : 1;
    
      // Cached triangle counts are dropped because the state just changed; observers are notified
      // only when a redraw is asked for.
      clearTriangleCounts();
   
      if ( andRedraw )
      {
         setChanged( 1 );
         notifyObservers();
      }
   }

   public void appendStructureInfo( StringBuffer buf, 
                                    RangeReferenceList unitRangeList,
                                    int charsPerIndent,
                                    String suffixInfo, 
                                    boolean doneSoAddSemi )
   {
      // Range references use offsets into buf, so the start of this union's text is recorded
      // before anything is appended.
      int startMap = buf.length();
   
      boolean expanded = ( structTriangleState != 1
                           && structTriangleState != 3 );
   
      appendIndent( buf, charsPerIndent );

      buf.append( defineOnly ? "typedef union" : "union" );
   
      // When proxyOf is set, only the 'c' and 'h' flags and the name are written, with no member
      // list and no braces.
      if ( proxyOf != null )
      {
         if ( initialTriangleClosed || skipHeaderRow  )
         {
            buf.append( "(" );

            appendFlag( buf, initialTriangleClosed, 'c', false );
            appendFlag( buf, skipHeaderRow, 'h', false );
         
            buf.append( ")" );
         }
   
         if ( typedefName != null )
            buf.append( " "+typedefName );
      }
      else
      {
         if ( initialTriangleClosed || skipHeaderRow 
               || showAddressInHeader || onOneLine )
         {
            buf.append( "(" );
         
            appendFlag( buf, initialTriangleClosed, 'c', false );
            appendFlag( buf, skipHeaderRow, 'h', false );
            appendFlag( buf, showAddressInHeader, 'a', false );
            appendFlag( buf, onOneLine, 'o', false );
         
            buf.append( ")" );
         }
      
         if ( typedefName != null )
            buf.append( " "+typedefName );
   
         // useKRBrackets puts the opening brace at the end of the header line; otherwise the brace
         // goes on its own line at the same indent.
         if ( expanded )
         {
            if ( useKRBrackets )
               buf.append( " {\n" );
            else
            {
               buf.append( "\n" );
               appendIndent( buf, charsPerIndent );
               buf.append( "{\n" );
            }
   
            // When expanded, this range covers only the header up to the opening brace, and it is
            // added before the members so that the list stays in text order.
            int lengthMap = buf.length() - startMap;
            unitRangeList.add( new RangeReference( startMap, lengthMap, this ) );
      
            charsPerIndent++;

            // Members are written one level deeper, each ending with ";\n". The closing brace goes
            // back to the union's own indent.
            for ( int i = 0; i < subUnits.size(); i++ )
               getSubUnit( i ).appendStructureInfo( buf, unitRangeList,
                                                    charsPerIndent, 
                                                    null, true );
         
            appendIndent( buf, charsPerIndent - 1 );
            buf.append( "}" );
         }
         else
            buf.append( "{\u2026}" );
      }
   
      appendTags( buf, suffixInfo );
   
      if ( doneSoAddSemi )
         buf.append( ";\n" );
   
      // When collapsed, no range was added above, so one range covers the whole text, including
      // tags and the semicolon.
      if ( ! expanded ) 
      {
         int lengthMap = buf.length() - startMap;
         unitRangeList.add( new RangeReference( startMap, lengthMap, this ) ); // note, none will have been put in list
      }
   }

   public boolean setArgFlag( char ch )
   {
      boolean ok = true;
   
      switch ( ch )
      {
         case 'a':
            showAddressInHeader = true;
            break;

         // 'c' and 'h' exclude each other: the first one set wins, and the second returns false.
         // 'c' sets the default triangle state to 1 unless it is 0, while 'h' forces 2.
         case 'c':
            if ( skipHeaderRow ) // mutex
               ok = false;
            else
            {
               initialTriangleClosed = true;
               if ( defaultTriangleState != 0 )
                  defaultTriangleState = 1;
            }
            break;

         case 'h':
            if ( initialTriangleClosed ) // mutex
               ok = false;
            else
            {
               skipHeaderRow = true;
               defaultTriangleState = 2;
            }
            break;
            
         // Any other character is rejected with false.
         case 'o': // note doesn't check width of entire union
            onOneLine = true;
            break;

         default:
            ok = false;
            break;
      }
   
      return ok;
   }

   public boolean addSubUnit( Unit unit ) 
   {
      // Null is rejected, and so is any member with table columns once 'o' is set. The 'o' flag
      // must therefore be parsed before members are added, for both this check and column counting
      // to apply.
      boolean ok = unit != null && !( onOneLine && unit.getTableColumnCount() != 0 );
      if ( ok )
      {
         subUnits.addElement( unit );
    
         unit.setParent( this );
         
         if ( unit != null )
         {
            // Width dependence and evaluate-when-closed become true if any member has them; fixed
            // rows and fixed size become false if any member lacks them.
            setWidthDependent( isWidthDependent() || unit.isWidthDependent() );
            if ( !unit.isFixedRows() )
               setFixedRows( false );
            if ( unit.getEvaluateWhenClosed() )
               setEvaluateWhenClosed( true );
   
            if ( !unit.isFixedSize() )
               setFixedSize( false );
            else
            {
               // union is as large as its largest sub unit
               long sub = unit.getNumBits();
               // Members of 8, 32 and 16 bits leave the union at 32. Fixed members still grow the
               // size after an earlier member has cleared fixed size.
               if ( getNumBits() < sub )
                  setBits( sub );
            }
   
            // On one line each member adds a column, so three members give 3; otherwise the count
            // is the widest member's.
            if ( onOneLine )
               tableColumnCount++;
            else
               tableColumnCount = Math.max( tableColumnCount, unit.getTableColumnCount() );
         }
      }
      return ok;
   }

   public Unit getSubUnit( int i )
   {
      if ( i < 0 || i > subUnits.size() )
         throw new ProgramError("bad subunit index");
      else
         return (Unit)subUnits.elementAt( i );
   }

   public DataString getDataText( Data data,
                                  long dataOffset,
                                  long startRow, long endRow,
                                  int startCol, int endCol,
                                  Entry entry,
                                  Flags flags,
                                  int charsPerIndent,
                                  boolean forEditing )
   {
      String str;
      // The header shows the address if 'a' is set, else the typedef name, else "union".
      if ( showAddressInHeader )
         str = UnitOffset.getAddressString( dataOffset, 2 );
      else if ( typedefName != null )
         str = typedefName;
      else
         str = "union";
   
      return new DataString( str, 6, false );
   }

   public boolean isDataTriangleUp( int triangleState )
   {
      // With no header row there is no triangle to show.
      return !skipHeaderRow
             && super.isDataTriangleUp( triangleState );
   }

   public Entry addEntries( Entry parent, Entry previousSibling,
                            int indentCount,
                            Data data,
                            long windowOffset,
                            int windowPosition,
                            Flags flags,
                            long windowRow, int triangleState, long copies,
                            int charsPerIndent )
                            throws CancelException
   {
      CancelableThread.checkCancel();
      
      Entry entry = null;
      
      // A union that only defines a type takes its entry from UNITSKIP_ZERO.
      if ( defineOnly )
         entry = UNITSKIP_ZERO.addEntries( parent, previousSibling,
                                           indentCount,
                                           data,
                                           windowOffset,
                                           windowPosition,
                                           flags,
                                           windowRow, triangleState, copies,
                                           charsPerIndent );

      else if ( indentCount >= 50 )
         entry = UnitErrorComment.addErrorEntry( 1, parent, previousSibling,
                                                 indentCount, windowOffset, windowRow, charsPerIndent );
                                                         
      else
      {
         long row = windowRow;
   
         long bits = 0; // enclosing will add all sub bits
         // The header uses one row unless 'h' is set. Children are indented one more level only
         // when that row exists.
         long numRows = skipHeaderRow ? 0 : 1;
         long childRows = 0; // added below
      
         boolean triangleDown = isDataTriangleUp( triangleState );
         // When the triangle is down, children are still built but are left without a parent
         // entry, unless the union evaluates when closed.
         if ( triangleDown )
            triangleState = 1;
      
         entry = new Entry( parent, previousSibling, indentCount, this,
                            windowOffset, windowRow, bits, numRows, childRows,
                            triangleState, copies, charsPerIndent );
                                         
         incrementTriangleCount( triangleState );
   
         row += numRows; // add here since went into following entries
         
         if ( numRows > 0 )
            charsPerIndent++;
            
         Entry prevEntry = null;
         int tableColumnNumber = 0;
         Entry childEntryParent = triangleDown && ! getEvaluateWhenClosed() ? null : entry;
         
         for ( int i = 0; i < subUnits.size(); i++ )
         {
            Unit unit = getSubUnit( i );
         
            Entry childEntry
                     = AppGE.isVeryLowMem()
                       ? UnitErrorComment.addErrorEntry( 4, childEntryParent, prevEntry,
                                           indentCount + 1, windowOffset, row, charsPerIndent )
                       : unit.addEntries( childEntryParent, prevEntry, indentCount + 1,
                                              data,
                                              windowOffset,
                                              windowPosition,
                                              flags,
                                              row, -1, 1L, charsPerIndent );
      
            prevEntry = childEntry;
      
            // Rows are counted only from children placed in column 0. With copies 1 and children
            // of 2 and 3 rows, containedRows is 5 and the second child starts 2 rows lower. On one
            // line, the first child that has rows counts as 1 row and row never advances, so all
            // members share one row.
            if ( !triangleDown && tableColumnNumber == 0 )
            {
               long childRowsSizeOfChild = childEntry.copies * ( childEntry.numRows + childEntry.containedRows );
               
               if ( onOneLine && childRowsSizeOfChild > 0 )
                  childRowsSizeOfChild = 1;
                  
               entry.containedRows += childRowsSizeOfChild;
   
               // put tables on separate rows
               if ( ! onOneLine )
                  row += childRowsSizeOfChild;
            }
            
            if ( onOneLine )
            {
               childEntry.tableColumn = tableColumnNumber;

               if ( childEntry.numRows + childEntry.containedRows > 0 )
                  tableColumnNumber++;
            }
   
            // The entry's size is the largest child's copies times bits: 4 copies of 16 bits,
            // which is 64, beats a single 32.
            long sizeOfChild = childEntry.copies * childEntry.bits;
               
            entry.bits = Math.max( entry.bits, sizeOfChild );
         }
      }
      return entry;
   }
}
