/*
 * Adds padding: the unit stores an alignment in bits, writes it in bytes to the structure text,
 * and creates an entry whose bit length moves the current offset up to the next multiple of that
 * alignment.
 */
package com.briremex.ge;

class UnitAlign extends Unit {
  protected long alignBits;

  public UnitAlign (int alignBits) {
    this.alignBits = alignBits;
  }

  public String getAbbrev() {return "Algn";}

  public Object clone() {
    Object newObject = super.clone();
    return newObject;
  }

  public void appendStructureInfo (StringBuffer buffer, RangeReferenceList unitMap, int indent, String tagName, boolean endWithSemicolonNewline) {
     int  startMap = buffer.length();
     appendIndent(buffer, indent);
     // The alignment is printed in bytes, so 32 bits gives "align4".
     buffer.append("align" + (alignBits / Unit.BYTES));
     appendTags(buffer, tagName);
     if (endWithSemicolonNewline) buffer.append(";\n");
     // The RangeReference spans the indent, text and optional ";\n" that this call appended, and
     // ties that span to this unit.
     int lengthMap = buffer.length() - startMap;
     unitMap.add(new RangeReference(startMap, lengthMap, this));
  }

  /**
   * The padding depends on the offset where the unit is placed, not on a fixed size.
   */
  public boolean isFixedSize() {return false;}

  public Entry addEntries (Entry parent, Entry sibling, int depth, Data context, long subOffset, int lengthMode, Flags gflags,
       long firstCopyRow, int triangleState, long numCopies, int label) throws CancelException {
    // alignBits must be nonzero for the remainder to work; at offset 40 with 32-bit alignment the
    // remainder is 8, giving 24 padding bits, while an offset already on a boundary gets 0 bits.
    long mod  = subOffset % alignBits;
    long bits = (mod == 0 ? 0 : alignBits - mod);
    Entry entry = new Entry (parent, sibling, depth, this, subOffset, firstCopyRow, bits, 0, 0, 0, numCopies, label); // padding up to the next alignment boundary
    return entry;
  }
}
