package com.briremex.ge;

import java.io.File;
import java.io.IOException;

/// <summary>Synthesizes large read-only data sets.</summary>

public class RawDataBig
  extends RawData {
  /// <summary>8K.</summary>
  
  public static final long SIZE_8K = 8L * 1024;
  
  
  /// <summary>2 * 65536.</summary>
  
  public static final long SIZE_65536x2 = 2L * 65536;
  
  
  /// <summary>4 * 1024 * 1024 * 1024: a 32-bit limit.</summary>
  
  public static final long SIZE_4G = 4L * 1024 * 1024 * 1024;
  
  
  /// <summary>2 to the power of 59.</summary>
  
  public static final long SIZE_03LY = 576460752303423488L;
  
    
  /// <summary>Size of the buffer.</summary>
  
  private long dataSize = 0;
  
  
  /// <summary>True to use big long numbers.</summary>
  
  private boolean useLong;
  
  
  /// <summary>Constructs an instance of RawDataBig.</summary>

  public RawDataBig(
      long dataSize) {
    this.dataSize = dataSize;
    // Above 4 GiB each offset takes 8 bytes, so the numbers stay distinct; below, 4 bytes or 2
    // bytes are used.
    useLong = dataSize > SIZE_4G;
  }
  

  /// <summary>Returns the size of the data.</summary>
  /// <returns>Size.</returns>

  public long size() {
    return dataSize;
  }
  
  
  /// <summary>Closes the raw data object.</summary>
  
  public void close() {
    /* Nothing to do */
  }
  
  
  /// <summary>Sets the size of the data.  Unimplemented.</summary>
  /// <param name="size">Size.</param>
  
  public void setSize(
      long size) {
    /* Nothing happens */
  }
  
  
  /// <summary>Returns a byte at a given offset.</summary>
  /// <param name="offset">The offset from which to obtain the byte.</param>
  /// <returns>The byte.</returns>

  public byte byteAt(
      long offset) {
    long value = 0;
    if (useLong) {
      long n = offset / 8;
      switch ((int) (offset % 8)) {
      // Byte k of each 8-byte group is big-endian byte k of the group index. Example: offset 15
      // gives low byte of 1, which is 1.
      case 0:  value = ((n & 0xff00000000000000L)) >> 56;  break;
      case 1:  value = ((n & 0x00ff000000000000L)) >> 48;  break;
      case 2:  value = ((n & 0x0000ff0000000000L)) >> 40;  break;
      case 3:  value = ((n & 0x000000ff00000000L)) >> 32;  break;
      case 4:  value = ((n & 0x00000000ff000000L)) >> 24;  break;
      case 5:  value = ((n & 0x0000000000ff0000L)) >> 16;  break;
      case 6:  value = ((n & 0x000000000000ff00L)) >> 8;   break;
      case 7:  value = ((n & 0x00000000000000ffL));        break;
      }
    } else {
      // This exact size holds every 16-bit value 0..65535 once, each as two big-endian bytes.
      if (dataSize == SIZE_65536x2) {
        int c = (int) offset / 2;
        if (offset % 2 == 0) {
          value = (c >> 8) & 0xff;
        } else {
          value = (c) & 0xff;
        }
      } else {
        long n = offset / 4;
        switch ((int) (offset % 4)) {
        // Only bits 24..31 survive the cast to byte; higher bits of n are dropped.
        case 0:  value = ((n & ~0xffffffL)) >> 24;   break;
        case 1:  value = ((n & 0x00ff0000L)) >> 16;  break;
        case 2:  value = ((n & 0x0000ff00L)) >> 8;   break;
        case 3:  value = ((n & 0x000000ffL));        break;
        }
      }
    }
    // The cast keeps only the low 8 bits.
    return (byte) value;
  }
  
  
  /// <summary>Sets a byte at a given offset.  This is a no-op.</summary>
  /// <param name="offset">The offset at which the byte is to be set.</param>
  /// <param name="value">The value to which the byte is to be set.</param>

  public void setByteAt(
      long offset,
      byte value) {
  }
  
  
  /// <summary>Copies bytes from the buffer.</summary>
  /// <param name="offset">The foreign offset at which the data is to start.</param>
  /// <param name="length">The length of the byte array.</param>
  /// <param name="destination">The byte array.</param>
  
  public void getBytesAt(
      long offset,
      int length,
      byte[] destination) {
    for (int i = 0; i < length; ++i) {
      // Built byte by byte, so each call costs one byteAt per byte.
      destination[i] = byteAt(offset++);
    }
  }
  
  
  /// <summary>Sets a byte array at a given offset.  This is a no-op.</summary>
  /// <param name="offset">The offset at which the byte is to be set.</param>
  /// <param name="values">The byte array.</param>
  
  public void setBytesAt(
      long offset,
      byte[] values) {
  }
  
  
  /// <summary>Inserts bytes at a specified position.  This is a no-op.</summary>
  /// <param name="offset">Offset at which the data is to be inserted.</param>
  /// <param name="count">Number in the inserted data.</param>
  
  public void insertBytesAt(
      long offset,
      long count) {
  }
  
  
  /// <summary>Removes bytes at a specified position.  This is a no-op.</summary>
  /// <param name="offset">Offset at which the data is to be removed.</param>
  /// <param name="count">Number in the removed data.</param>
  
  public void removeBytesAt(
      long offset,
      long count) {
  }
 
  
  /// <summary>Reads a file into the raw data buffer.  This is not implemented.</summary>
  /// <param name="file">File.</param>
  
  public void readFile(
      File file)
    throws IOException {
    // Data here is synthesized from offsets, so it cannot be loaded from a file.
    throw new ProgramError("Not implemented");
  }
  
    
  /// <summary>Reads a file into the raw data buffer and allows canceling
  /// of the operation.  This is not implemented.</summary>
  /// <param name="file">File.</param>
  
  public void readFileCancelable(
      File file)
    throws IOException, CancelException {
    throw new ProgramError("Not implemented");
  }
}
