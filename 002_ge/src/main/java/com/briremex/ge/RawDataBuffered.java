package com.briremex.ge;

import java.io.File;
import java.io.IOException;

/// <summary>Buffers pages of RawData to speed up read access. Every set
/// operation invalidates the buffer.</summary>

public class RawDataBuffered
  extends RawData {
  /// <summary>Size of a page in bytes: 4k.</summary>
  
  private static final int PAGE_SIZE = 4096;
  
  
  /// <summary>Mask off page offset.</summary>
  
  private static final long PAGE_MASK = ~0L << 12;
  
  
  /// <summary>Buffer size in bytes: two pages.</summary>
  
  private static final int BUFFER_SIZE = 2 * PAGE_SIZE;
  
  
  /// <summary>Buffer.</summary>
  
  private byte[] buffer = new byte[BUFFER_SIZE];
  
  
  /// <summary>Buffer data start position, or -1 if not valid.</summary>
  
  private long bufferFirst = -1;
  
  
  /// <summary>Buffer data end position, or -1 if not valid.</summary>
  
  private long bufferLast = -1;
  
  
  /// <summary>Source data buffer.</summary>
  
  private RawData source;
  
  
  /// <summary>Constructs a RawDataBuffered object on an existing
  /// RawData object.  The change counter is delegated to the source.</summary>
  /// <param name="source">Source data buffer.</param>
  
  public RawDataBuffered(
      RawData source) {
    this.source = source;
  }
  
  
  /// <summary>Returns the size of the data.</summary>
  /// <returns>Size.</returns>

  public long size() {
    return source.size();
  }
  
  
  /// <summary>Close operation for RawData.</summary>
  
  public void close() {
    source.close();
  }
  
  
  /// <summary>Sets the size of the data.</summary>
  /// <param name="size">Size.</param>

  public void setSize(
      long size) {
    // The comparison uses the current size, so it must come before source.setSize.
    if (size != size()) {
      setChanged();
    }
    // The buffer is cleared, so no bytes from before the resize stay cached.
    source.setSize(size);
    clearBuffer();
  }
  
  
  /// <summary>Returns a byte from at a given offset.</summary>
  /// <param name="offset">The offset from which to obtain the byte.</param>
  /// <returns>The byte.</returns>
  
  public byte byteAt(
      long offset) {
    fillBuffer(offset);
    // fillBuffer guarantees offset lies in bufferFirst..bufferLast.
    return buffer[(int) (offset - bufferFirst)];
  }
  
  
  /// <summary>Sets a byte at a given offset.</summary>
  /// <param name="offset">The offset at which the byte is to be set.</param>
  /// <param name="value">The value to which the byte is to be set.</param>
  
  public void setByteAt(
      long offset,
      byte value) {
    source.setByteAt(offset, value);
    setChanged();
    // Any write clears the buffer, so later reads never see stale bytes.
    clearBuffer();
  }
  
  
  /// <summary>Copies bytes from the buffer.</summary>
  /// <param name="offset">The foreign offset at which the data is to start.</param>
  /// <param name="length">The length of the byte array.</param>
  /// <param name="destination">The byte array.</param>
  
  public void getBytesAt(
      long offset,
      int length,
      byte[] destination) {
    fillBuffer(offset);
    // bufferLast is inclusive, so a run reaching the last buffered byte still falls to the source;
    // reads that do not fit go straight there.
    if (offset + length <= bufferLast) {
      System.arraycopy(buffer, (int) (offset - bufferFirst),
          destination, 0, length);
    } else {
      source.getBytesAt(offset, length, destination);
    }
  }
  
  
  /// <summary>Sets a byte array at a given offset.  Set operations set
  /// the changed bit. This subclass passes through set operations.</summary>
  /// <param name="offset">The offset at which the byte is to be set.</param>
  /// <param name="value">The byte array.</param>

  public void setBytesAt(
      long offset,
      byte[] value) {
    source.setBytesAt(offset, value);
    setChanged();
    clearBuffer();
  }
  
  
  /// <summary>Inserts bytes at a specified position.  This operation sets
  /// the change bit. Delegate this operation to the source buffer.</summary>
  /// <param name="offset">Offset at which the data is to be inserted.</param>
  /// <param name="count">Number in the inserted data.</param>
  
  public void insertBytesAt(
      long offset,
      long count) {
    source.insertBytesAt(offset, count);
    setChanged();
    clearBuffer();
  }
  
  
  /// <summary>Removes bytes at a specified position. Delegate this
  /// operation to the source buffer.</summary>
  /// <param name="offset">Offset at which the data is to be removed.</param>
  /// <param name="count">Number in the removed data.</param>
  
  public void removeBytesAt(
      long offset,
      long count) {
    source.removeBytesAt(offset, count);
    setChanged();
    clearBuffer();
  }
  
  
  /// <summary>Returns the change counter.</summary>
  /// <returns>Change counter.</returns>
  
  public long getChangeCount() {
    return source.getChangeCount();
  }
  
  
  /// <summary>Clears the change counter. Delegate this to the source buffer.</summary>
  
  public void clearChangeCount() {
    source.clearChangeCount();
  }
  
  
  /// <summary>Increments the change counter. Delegate this to the source buffer.</summary>
  
  public void incrementChangeCount() {
    source.incrementChangeCount();
  }
  
  
  /// <summary>Reads a file into the raw data buffer. Delegate this to the
  /// source buffer.</summary>
  /// <param name="file">File.</param>
  
  public void readFile(
      File file)
    throws IOException {
    source.readFile(file);
    clearBuffer();
  }
  
  
  /// <summary>Reads a file into the raw data buffer.  Delegate this to the
  /// source buffer.</summary>
  /// <param name="file">File.</param>
  
  public void readFileCancelable(
      File file)
    throws IOException, CancelException {
    source.readFileCancelable(file);
    clearBuffer();
  }
  
  
  /// <summary>Invalidates the read buffer.</summary>
  
  private void clearBuffer() {
    bufferFirst = -1;
    bufferLast = -1;
  }
  
  
  /// <summary>Refills the read buffer, if needed, so that it covers a
  /// given offset.</summary>
  /// <param name="offset">Readable offset to fill the buffer.</param>
  
  private void fillBuffer(
      long offset) {
    // A forward miss loads the page before as well as the page of offset, so short backward steps
    // still hit. Example: offset 10000 gives pages 4096..12287.
    if (bufferFirst < 0 || offset > bufferLast) {
      bufferFirst = (offset & PAGE_MASK) - PAGE_SIZE;
      // Near the start there is no previous page, so the window starts at 0.
      if (bufferFirst < 0) {
        bufferFirst = 0;
      }
      bufferLast = bufferFirst + BUFFER_SIZE - 1;
      // Near the end the window is cut at the last byte; if the data is empty, the requested
      // length works out to 0.
      if (bufferLast >= size()) {
        bufferLast = size() - 1;
      }
      source.getBytesAt(bufferFirst, (int) (bufferLast - bufferFirst + 1),
          buffer);
    } else if (offset < bufferFirst) {
      bufferFirst = offset & PAGE_MASK;
      bufferLast = bufferFirst + BUFFER_SIZE - 1;
      if (bufferLast >= size()) {
        bufferLast = size() - 1;
      }
      source.getBytesAt(bufferFirst, (int) (bufferLast - bufferFirst + 1),
          buffer);
    }
  }
}
