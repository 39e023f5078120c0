/*
 * Adds a mapped Unit to the parameter entry and returns it through the getMappedUnit override.
 * When it is non-null, Entry.getTriangleState derives the triangle from that unit's expanded flag
 * and triangle counts, and expand and collapse call its setExpanded rather than rebuilding child
 * entries.
 */
package com.briremex.ge;

class EntryParamMapped extends EntryParam
   //======================================
{
   /**
    * Null until setMappedUnit is called, so a new entry behaves like an EntryParam.
    */
   protected       Unit mappedUnit = null;
   
   public EntryParamMapped(final Entry parent, final Entry previousPeer, final int depth, final Unit unit, final long offset, final long row, final long bits, final long numRows, final long containedRows, final int triangleState, final long copies, final int indent, NumValue param)
   //----------------------------------------------------------------------------------------------------------------------------------------------------------------
   {
      super(parent, previousPeer, depth, unit, offset, row, bits, numRows, containedRows, triangleState, copies, indent, param);
   } // end EntryParamMapped constructor

   public Unit getMappedUnit()
      //-----------------------------------
   {
      return mappedUnit;
   }
      
   public void setMappedUnit(Unit mappedUnit)
      //----------------------------------------
   {
      this.mappedUnit = mappedUnit;
   }
      
} // end EntryParamMapped
