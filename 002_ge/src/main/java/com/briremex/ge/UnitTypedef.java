/*
 * A typedef unit wraps one inner unit, attached once through setUnit, and works in one of two
 * modes chosen by setProxy. In proxy mode it stands in for the inner unit. Entries, selectability,
 * editing, data positions, selection, text and numeric values are all forwarded to that unit, and
 * entries built for it are relabelled with the typedef as their unit. Otherwise it lays out
 * through UNITSKIP_ZERO, and its structure text is "typedef", then the inner unit's structure,
 * then the name. Call setUnit before setProxy, because setProxy copies whatever inner unit is set
 * at that moment into proxyOf.
 */
package com.briremex.ge;

class UnitTypedef extends UnitCompound 
{
   /**
    * The single inner unit, set by the first successful setUnit call; its parent is pointed back
    * at this typedef.
    */
   protected Unit typedefUnit = null;
   protected boolean proxy = false; // use the eval/text of kid
   
   public UnitTypedef()
   {
   }
 
   public String getAbbrev()
      { return "TDef"; }
                  
   /**
    * Clears the inner unit only if this unit was marked, so a reset walk stops at units already
    * cleared, mirroring the visit-once walk in doAllUnitTask.
    */
   protected void clearDidAllUnitTask()
   {
      if ( didAllUnitTask )
      {
         super.clearDidAllUnitTask();
         if ( typedefUnit != null )
            typedefUnit.clearDidAllUnitTask();
      }
   }

   protected void doAllUnitTask( AllUnitTask allUnitTask )
   {
     // only update if not done before
     if ( !didAllUnitTask )
     {
        // Marking first means that if the task or the walk reaches this typedef again through the
        // inner unit, it returns at once instead of recursing without end.
        didAllUnitTask = true; // must do before call
 
        allUnitTask.run( this );

        // The inner unit is visited after this one and is skipped once the task reports done.
        if ( typedefUnit != null && ! allUnitTask.done() )
           typedefUnit.doAllUnitTask( allUnitTask );
     }
   }

   public Object clone()
   {
      UnitTypedef unit = (UnitTypedef)super.clone();
      // Points the inner unit's parent at the new copy, so upward walks from it reach the clone
      // rather than the unit it was cloned from.
      unit.typedefUnit.setParent( unit );
      return unit;
   }

   /**
    * Takes the string argument as the typedef name and counts it in numArgString; it never rejects
    * a string.
    */
   public boolean setArgString( String str )
   {
      typedefName = str;
      numArgString++;
    
      return true;
   }

   public Entry addEntries( Entry parent, Entry previousSibling, 
                            int indentCount, Data data,
                            long modelOffset, int spacingToNest,
                            Flags flags, 
                            long row, int triangleState, long copies, 
                            int charsPerIndent )
                       throws CancelException
   {
      CancelableThread.checkCancel();
      
      Entry entry = null;
      
      // Under very low memory, a type-4 error entry takes the place of the real layout, whatever
      // the mode.
      if ( AppGE.isVeryLowMem() )
      {
         entry = UnitErrorComment.addErrorEntry( 4, parent, previousSibling,
                                                 indentCount, modelOffset, row, charsPerIndent );
      }
            
      else if ( proxy )
      {
         entry = typedefUnit.addEntries( parent, previousSibling, 
                                         indentCount, data, 
                                         modelOffset, spacingToNest, flags, 
                                         row, triangleState, copies, charsPerIndent );
                                         
         // The entry came from the inner unit, so this relabels it with the typedef; later calls
         // made through the entry's unit then pass through this class's proxy forwarding.
         entry.unit = this;
                                   
      }
      else // name in text pane
         entry = UNITSKIP_ZERO.addEntries( parent, previousSibling, 
                                           indentCount, data, 
                                           modelOffset, spacingToNest, flags, 
                                           row, triangleState, copies, charsPerIndent );
      
      return entry;
   }
   
   public void appendStructureInfo( StringBuffer buf,
                                    RangeReferenceList unitRangeList, 
                                    int charsPerIndent, 
                                    String suffixInfo,
                                    boolean doneSoAddSemi )
   { 
      // In proxy mode only the name and tags are written at the current indent, as a use of the
      // type; otherwise the full definition is written.
      if ( proxy )
      {
         appendIndent( buf, charsPerIndent);

         buf.append( typedefName );
         appendTags( buf, suffixInfo );

         if ( doneSoAddSemi )
            buf.append( ";\n" );
      }
      else
      {
         buf.append( "typedef " );
         // The inner unit writes with indent 0, no suffix and no semicolon, so its text runs on
         // inline after "typedef ". For the name Point this gives "typedef <inner text> Point;\n"
         // when doneSoAddSemi is set. This branch adds no range reference of its own.
         typedefUnit.appendStructureInfo( buf, unitRangeList, 0, null, false );
         buf.append( " "+typedefName );
 
         if ( doneSoAddSemi )
            buf.append( ";\n" );
      }
   }

   /**
    * This and the overrides below share one rule: in proxy mode the call goes unchanged to the
    * inner unit, otherwise to the inherited behaviour.
    */
   public boolean isSelectable()
   {
      if ( proxy )
         return typedefUnit.isSelectable();
      else
         return super.isSelectable();
   }

   public boolean isProxy()
   {
      return proxy;
   }

   public boolean isEditableInPlace()
   {
      if ( proxy )
         return typedefUnit.isEditableInPlace();
      else
         return super.isEditableInPlace();
   }

   public boolean canEditParts()
   {
      if ( proxy )
         return typedefUnit.canEditParts();
      else
         return super.canEditParts();
   }

   public RowCol getDataRowCol(  Entry entry, 
                                 long rowOffset, long unitOffset,
                                 int colOffset,
                                 boolean atEnd )
   {
      return proxy
                ? typedefUnit.getDataRowCol( entry, rowOffset, unitOffset, colOffset, atEnd )
                : super.getDataRowCol( entry, rowOffset, unitOffset, colOffset, atEnd );
   }
 
   public void setEntrySelectionAnchor( int rasterIndex,
                                        Raster raster, 
                                        ModelTextSelection modelTextSelection,
                                        Entry entry, 
                                        long pageOffset,
                                        long windowRow, 
                                        int windowCol, 
                                        int firstData,
                                        boolean paramsOK )
   {
      if ( proxy )
         typedefUnit.setEntrySelectionAnchor( rasterIndex, raster, modelTextSelection, entry,
                                              pageOffset, windowRow, windowCol, firstData, paramsOK );
      else
         super.setEntrySelectionAnchor( rasterIndex, raster, modelTextSelection, entry,
                                        pageOffset, windowRow, windowCol, firstData, paramsOK );
   }

   public void setEntrySelectionFinal( int rasterIndex,
                                       Raster raster,
                                       ModelTextSelection modelTextSelection,
                                       Entry entry, 
                                       long pageOffset,
                                       long windowRow, int windowCol,
                                       int firstData )
   {
      if ( proxy )
         typedefUnit.setEntrySelectionFinal( rasterIndex, raster, modelTextSelection, entry, 
                                             pageOffset, windowRow, windowCol, firstData );
      else
         super.setEntrySelectionFinal( rasterIndex, raster, modelTextSelection, entry, 
                                       pageOffset, windowRow, windowCol, firstData );      
   }

   public Entry getAnchorEntry( Entry entry )
   {
      return proxy
                ? typedefUnit.getAnchorEntry( entry )
                : super.getAnchorEntry( entry );
   }

   public long getDataOffset( Data data,
      										 Entry entry, long dataOffset, 
                             long dataRow, int dataCol,
                             Flags flags,
                             int charsPerIndent )
   {
      return proxy
                ? typedefUnit.getDataOffset( data, entry, dataOffset, dataRow, dataCol, 
                                             flags, charsPerIndent )
                : super.getDataOffset( data, entry, dataOffset, dataRow, dataCol,
                                       flags, charsPerIndent );
   }

   /**
    * Both editing and the dry-run test of an edit, as chosen by setData, follow the same proxy
    * rule, so edits land in the inner unit's data layout.
    */
   public SetDataTextResults setOrTestDataText( Entry entry, boolean setData,
                                                Data data,
                                                long dataOffset,
                                                long startRow, long endRow, int startCol, int endCol,
                                                String testString,
                                                Flags flags,
                                                int charsPerIndent,
                                                LongRange insertRange, LongRange deleteRange,
                                                Data editModifiedData )       
                  						                            throws CancelException
   {
      return proxy
                ? typedefUnit.setOrTestDataText( entry, setData, data, dataOffset,
                                                 startRow, endRow, startCol, endCol,
                                                 testString, flags, charsPerIndent,
                                                 insertRange, deleteRange, editModifiedData )
                : super.setOrTestDataText( entry, setData, data, dataOffset,
                                           startRow, endRow, startCol, endCol,
                                           testString, flags, charsPerIndent,
                                           insertRange, deleteRange, editModifiedData );
   }

   public DataString getDataText( Data data,
                                  long dataOffset,
                                  long startRow, long endRow, int startCol, int endCol,
                                  Entry entry,
                                  Flags flags,
                                  int charsPerIndent,
                                  boolean forEditing )
   {
      return proxy 
                ? typedefUnit.getDataText( data, 
                                           dataOffset, startRow, endRow, startCol, endCol,
                                           entry, 
                                           flags, charsPerIndent, forEditing )
                : super.getDataText( data, dataOffset, startRow, endRow, 
                                     startCol, endCol, 
                                     entry, flags, charsPerIndent, forEditing );
   }

   public NumValue getNumValue( Entry entry, Data data,
                                long offset,
                                Flags flags,
                                boolean paramsOK )
   {
      return proxy
                ? typedefUnit.getNumValue( entry, data, offset, flags, paramsOK )
                : super.getNumValue( entry, data, offset, flags, paramsOK );
   }


   /**
    * proxyOf is set from typedefUnit as it stands now; if setUnit has not yet run, it stays null.
    */
   public void setProxy( boolean truth )
   {
      proxy = truth;
      proxyOf = typedefUnit;
   }

   /**
    * Only the first call attaches a unit and returns true; later calls return false and keep the
    * unit already attached.
    */
   public boolean setUnit( Unit unit )
   {
      boolean ok = typedefUnit == null;
      if ( ok )
      {
         typedefUnit = unit;
         unit.setParent( this );
      }
      return ok;
   }
}
