package com.briremex.ge;

/// <summary>A range of byte positions and an object reference.</summary>

public class RangeReference {
  public Range range;
  public Object reference;

  public RangeReference(
      int offset,
      int length,
      Object reference) {
    // Wraps the position in a new Range held by this object.
    range = new Range(offset, length);
    this.reference = reference;
  }
}
