package com.briremex.ge;

// syntax x;

class UnitVar extends UnitExpr
{ 
   protected Unit variableUnit = null;
   private boolean local = false; // expires at end of closest bracket
   
   public UnitVar()
   {
   }

   public String getAbbrev()
      { return "Vari"; }
                  

   public Object clone()
   {
      UnitVar symbolUnit = (UnitVar)super.clone();
  
      return symbolUnit;
   }

   public boolean setArgFlag( char ch )
   {
      boolean ok = true;
   
      switch ( ch )
      {	                    
         case 'L': 
            local = true;
            break;
            
         default:
            ok = false;
            break;
      }
   
      return ok;
   }

   public void appendStructureInfo( StringBuffer buf,
                                    RangeReferenceList unitRangeList,
                                    int charsPerIndent, 
                                    String suffixInfo,
                                    boolean doneSoAddSemi )
   {
      int startMap = buf.length();
   
      appendIndent( buf, charsPerIndent );
      
      buf.append( ( local ?  "var(L) " : "var " )
                  + symbolName );
         
      if ( doneSoAddSemi )
         buf.append( ";\n" );
   
      int lengthMap = buf.length() - startMap;
      unitRangeList.add( new RangeReference( startMap, lengthMap, this ) );
   }

   public void appendExprInfo( StringBuffer buf )
   {
      buf.append( symbolName );
   }

   /**
    * Zero rows makes a variable a leaf, so the next expression is placed at the same level.
    */
   public long getNumRows()
      { return 0; } // so we can find parent and put next expr at same level (leaf)
   
   // only do at top level
   public static boolean USE_HASH = true;
      
   public NumValue getNumValue( Entry entry, Data data, long descendantOffset,
                                Flags flags, boolean getParams )
   {
      NumValue numValue = null;
      Entry varEntry  = null;
   
      // try the table first to speed it up
      Entry thisEntry = entry; // will walk back through previous entries if not successful
   
      boolean foundInTable = false;
      // The var-entry table is used only for a non-local variable evaluated at the last entry of
      // the tree, where the earlier entries no longer change.
      boolean lastAndNonLocal = !local && (entry != null)
                                       && (entry == Entry.getRoot( entry ).finalChild());
      if ( USE_HASH && lastAndNonLocal && variableUnit != null )
      {
         Unit unitEndChain = variableUnit.getVariableUnit();
         if (unitEndChain instanceof UnitVar) 
         {
            varEntry = flags.getVarEntry( variableUnit );
            foundInTable = varEntry != null;
         }
      }

     // loop back to find the entry of the variable's unit
      if ( variableUnit != null )
      {
         // Walks back through earlier entries to the closest instance of the same variable. A
         // local variable limits the walk according to previousEntry(true).
         while ( varEntry == null && thisEntry != null )
         {
            if ( thisEntry.unit.getVariableUnit() == variableUnit )
               varEntry = thisEntry;
            else // continue loop
               thisEntry = thisEntry.previousEntry( local );
         }
      }
   
      // remember the entry found by searching
      if ( !foundInTable && lastAndNonLocal && variableUnit != null
           && varEntry != null && USE_HASH )
      {
         flags.putVarEntry( variableUnit, varEntry );
      }
       
      // Without a variable unit the value is the entry's parameter, and entry must not be null.
      if ( variableUnit == null ) // is param
      {
         numValue = entry.getParam();
      }
      else if ( varEntry != null ) // found symbol instance
      {
         if ( varEntry.isUnique() )
         {
            // return value for the variable's position in file
            numValue = variableUnit.getNumValue( varEntry, data,
                                                 varEntry.offset, 
                                                 flags, false );
         }
         else // non-unique - use cur offset
         {
            // For a repeated entry, the offset of this expression inside its entry is applied to
            // the variable's entry. Example: descendant 120, entry 100, variable at 500 reads at
            // 520.
            long modelOffsetToEntry = entry.offset;
            long modelOffsetToVar = descendantOffset - modelOffsetToEntry;
            numValue = variableUnit.getNumValue( varEntry, data,
                                                 varEntry.offset + modelOffsetToVar, 
                                                 flags, false );
         }      
      }
      
      return numValue;
   }

   public boolean getLocal()
      { return local; }
      
   /**
    * Only non-local variables are evaluated while their union is closed.
    */
   public boolean getEvaluateWhenClosed()
      { return !local; }

   /**
    * Falls back to this unit until setVariableUnit runs.
    */
   public Unit getVariableUnit()
      { return variableUnit != null ? variableUnit : this; } // field may not be set yet

   public void setVariableUnit( Unit unit )
   {
      // A variable linked to another variable takes on that variable's local flag.
      if ( unit instanceof UnitVar)
         local = ((UnitVar)unit).getLocal();
      variableUnit = unit;
   }
}
