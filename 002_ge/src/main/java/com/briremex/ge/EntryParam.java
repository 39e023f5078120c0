/*
 * Extends the tree entry with an optional NumValue parameter. Overriding getParam lets Entry code
 * that asks for a parameter, such as dumpTree, which appends it to each printed line, see this
 * value instead of the base class's null.
 */
package com.briremex.ge;

class EntryParam extends Entry
   //=======================
{
   /**
    * Stays null unless passed to the third constructor or set later with setParam; while null,
    * this entry reports no parameter, just as a plain Entry does.
    */
   protected       NumValue param = null;

   /**
    * Uses the base constructor that sets copies to 1; param starts null.
    */
   public EntryParam(final Entry parent, final Entry previousPeer, final int depth, final Unit unit, final long offset, final long row, final long bits, final long numRows, final long containedRows, final int triangleState, final int indent)
   //----------------------------------------------------------------------------------------------------------------------------------------------------------------
   {
      super(parent, previousPeer, depth, unit, offset, row, bits, numRows, containedRows, triangleState, indent);
   } // end EntryParam constructor

   /**
    * Takes an explicit copies count for a run of repeated subtrees, but param still starts null.
    */
   public EntryParam(final Entry parent, final Entry previousPeer, final int depth, final Unit unit, final long offset, final long row, final long bits, final long numRows, final long containedRows, final int triangleState, final long copies, final int indent)
   //-------------------------------------------------------------------------------------------------------------------------------------------------------------
   {
      super(parent, previousPeer, depth, unit, offset, row, bits, numRows, containedRows, triangleState, copies, indent);
   } // end EntryParam (copies) constructor

   public EntryParam(final Entry parent, final Entry previousPeer, final int depth, final Unit unit, final long offset, final long row, final long bits, final long numRows, final long containedRows, final int triangleState, final long copies, final int indent, NumValue param)
   //-------------------------------------------------------------------------------------------------------------------------------------------------------------------
   {
      super(parent, previousPeer, depth, unit, offset, row, bits, numRows, containedRows, triangleState, copies, indent);
      this.param = param;
   } // end EntryParam (param) constructor

   public NumValue getParam()
      //------------------------
   {
      return param;
   }
   
   public void setParam(NumValue param)
      //----------------------------------
   {
      this.param = param;
   }
      
} // end EntryParam
