package com.briremex.ge;

import java.io.File;
import java.io.IOException;

/// <summary>Reflects a data buffer back to front.</summary>

public class RawDataBackwards
  extends RawData {
  private RawData source;
  
  
  /// <summary>Constructs a RawDataBackwards object on an existing
  /// RawData object.  The change counter is delegated to the source.</summary>
  /// <param name="source">Source data buffer.</param>
  
  public RawDataBackwards(
      RawData source) {
    // Holds no data of its own; every call maps onto the source.
    this.source = source;
  }
  
  
  /// <summary>Closes the raw data object and the file.</summary>
  
  public void close() {
    source.close();
  }
  
  
  /// <summary>Returns the size of the data.</summary>
  /// <returns>Size.</returns>

  public long size() {
    return source.size();
  }
  
  
  /// <summary>Sets the size of the data.</summary>
  /// <param name="size">Size.</param>
  
  public void setSize(
      long size) {
    long sourceSize = source.size();
    // Growing or shrinking at the reversed end changes the source's front, so existing reversed
    // offsets keep their bytes.
    if (size > sourceSize) {
      insertBytesAt(sourceSize, size - sourceSize);
    } else if (size < sourceSize) {
      removeBytesAt(size, sourceSize - size);
    }
  }
  
  
  /// <summary>Returns a byte from at a given offset.</summary>
  /// <param name="offset">The offset from which to obtain the byte.</param>
  /// <returns>The byte.</returns>
  
  public byte byteAt(
      long offset) {
    // Offset k maps to source index size-1-k. Example: size 10, offset 0 reads source byte 9.
    return source.byteAt(source.size() - offset - 1);
  }

  
  /// <summary>Sets a byte at a given offset.</summary>
  /// <param name="offset">The offset at which the byte is to be set.</param>
  /// <param name="value">The value to which the byte is to be set.</param>

  public void setByteAt(
      long offset,
      byte value) {
    source.setByteAt(source.size() - offset - 1, value);
  }
  

  /// <summary>Returns a byte array at a given offset.</summary>
  /// <param name="offset">The offset from which to obtain the byte array.</param>
  /// <param name="length">The length of the array.</param>
  /// <returns>The byte array.</returns>
  
  public byte[] bytesAt(
      long offset,
      int length) {
    // A reversed run [offset, offset+length) is the source run ending at size-offset. Example:
    // size 10, offset 2, length 3 reads source 5..7 and reverses it.
    return reflect(source.bytesAt(source.size() - offset - length, length));
  }
  
  
  /// <summary>Copies bytes at a given offset into an array, reversing
  /// them in place.</summary>
  /// <param name="offset">The offset at which the data is to start.</param>
  /// <param name="length">The number of bytes to copy.</param>
  /// <param name="values">The destination array.</param>
  
  public void getBytesAt(
      long offset,
      int length,
      byte[] values) {
    source.getBytesAt(source.size() - offset - length, length, values);
    
    // Swaps pairs from both ends; a middle byte of an odd length stays put.
    int halfLen = length / 2;
    for (int k = 0; k < halfLen; ++k) {
      byte temp = values[k];
      int mirrorK = length - k - 1;
      values[k] = values[mirrorK];
      values[mirrorK] = temp;
    }
  }
  
  
  /// <summary>Reflects a byte array.</summary>

  public static byte[] reflect(
      byte[] value) {
    int valueLen = value.length;
    byte[] reflected = new byte[valueLen];
    int i = 0;
    for (int k = valueLen - 1; k >= 0; --k) {
      reflected[i++] = value[k];
    }
    return reflected;
  }
  
  
  /// <summary>Sets a byte array at a given offset.</summary>
  /// <param name="offset">The offset at which the byte is to be set.</param>
  /// <param name="value">The byte array.</param>
  
  public void setBytesAt(
      long offset,
      byte[] value) {
    // The block is reversed and placed where the reversed run maps in the source.
    source.setBytesAt(source.size() - offset - value.length, reflect(value));
  }
  
  
  /// <summary>Inserts bytes at a specified position.</summary>
  /// <param name="offset">Offset at which the data is to be inserted.</param>
  /// <param name="count">Number in the inserted data.</param>
  
  public void insertBytesAt(
      long offset,
      long count) {
    // Inserting before reversed offset k means inserting after source index size-1-k, which is
    // source position size-k.
    source.insertBytesAt(source.size() - offset, count);
  }
  
  
  /// <summary>Removes bytes at a specified position.</summary>
  /// <param name="offset">Offset at which the data is to be removed.</param>
  /// <param name="count">Number in the removed data.</param>
  
  public void removeBytesAt(
      long offset,
      long count) {
    // The reversed bytes offset..offset+count-1 are source bytes size-offset-count through
    // size-offset-1.
    source.removeBytesAt(source.size() - offset - count, count);
  }
  

  /// <summary>Returns the change counter.</summary>
  /// <returns>Change counter.</returns>
  
  public long getChangeCount() {
    // The change counter lives in the source, so all views of the same data agree.
    return source.getChangeCount();
  }
  
  
  /// <summary>Sets the change counter to zero.</summary>
  
  public void clearChangeCount() {
    source.clearChangeCount();
  }
  
  
  /// <summary>Increments the change counter.</summary>

  public void incrementChangeCount() {
    source.incrementChangeCount();
  }


  /// <summary>Decrements the change counter.</summary>

  public void decrementChangeCount() {
    source.decrementChangeCount();
  }


  /// <summary>Reads a file into the raw data buffer.</summary>
  /// <param name="file">File.</param>
  
  public void readFile(
      File file)
    throws IOException {
    source.readFile(file);
  }
  
    
  /// <summary>Reads a file into the raw data buffer and allows canceling
  /// of the operation.</summary>
  /// <param name="file">File.</param>
  
  public void readFileCancelable(
      File file)
    throws IOException, CancelException {
    source.readFileCancelable(file);
  }
}
