package com.briremex.ge;

/// <summary>A range of byte positions.</summary>

public class Range {
  /**
   * Start byte position of the range.
   */
  public int offset;
  /**
   * Number of bytes; the end position is offset + length.
   */
  public int length;

  public Range(
      int offset,
      int length) {
    this.offset = offset;
    this.length = length;
  }
}
