package com.briremex.ge;

import java.util.Enumeration;
import java.util.Hashtable;

/// <summary>A list of RangeReference's.</summary>

public class RangeReferenceList
  extends Hashtable {
  
  /// <summary>Adds a RangeReference to the list.</summary>
  /// <param name="rangeReference">RangeReference.</param>

  public void add(
      RangeReference rangeReference) {
    // Keyed by start offset only, so a second reference at the same offset replaces the first.
    put(new Integer(rangeReference.range.offset), rangeReference);
  }
  
  
  /// <summary>Looks for a reference at an offset position.</summary>
  /// <param name="offset">Offset to be searched for.</param>
  /// <returns>The object reference, if not null, for the found
  /// range, else null.</returns>
  
  public Object getReferenceAtOffset(
      int offset) {
    // Matches only an exact start offset, not any position inside a range.
    RangeReference rangeReference = (RangeReference) get(new Integer(offset));
    return rangeReference != null ? rangeReference.reference : null;
  }
  
  
  /// <summary>Dumps the collection to stdout.</summary>
  
  public void dump() {
    RangeReference rr;
    Unit u;
    Enumeration enumb = elements();
    while (enumb.hasMoreElements()) {
      rr = (RangeReference) enumb.nextElement();
      // Every reference is taken to be a Unit here; any other type throws ClassCastException.
      u = (Unit) rr.reference;
      // Prints start-end, where end is one past the last byte, then the unit abbreviation.
      System.out.println(
          "" + rr.range.offset + "-" + (rr.range.offset + rr.range.length) + " " + u.getAbbrev());
    }
  }
}
