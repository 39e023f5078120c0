package com.briremex.ge;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.zip.CRC32;

/// <summary>Raw data array uses a byte array to store the data.</summary>

public class RawDataArray
  extends RawData {
  /// <summary>Initial capacity.</summary>
  
  final static int INITIAL_CAPACITY = 1024;

  /// <summary>Data array.</summary>
  
  private byte[] data = new byte[INITIAL_CAPACITY];
 
  
  /// <summary>Capacity of the data buffer.</summary>
  
  private int capacity = INITIAL_CAPACITY;
  
  
  /// <summary>Size of the data.</summary>
  
  private int dataSize = 0;
  
  
  /// <summary>Returns the size of the data.</summary>
  /// <returns>Size.</returns>

  public long size() {
    return dataSize;
  }
  
  
  /// <summary>Closes the raw data object.</summary>
  
  public void close() {
    /* Nothing to do */
  }
  
  
  /// <summary>Sets the size of the data.</summary>
  /// <param name="size">Size.</param>
  
  public void setSize(
      long size) {
    final long BIG_INCREMENT = 0x100000;
    
    long newCapacity;
    
    newCapacity = capacity;
    // Small buffers grow fourfold per step up to 1 MiB. Example: 1024 becomes 4096, 16384, and so
    // on.
    while (newCapacity < size && newCapacity < BIG_INCREMENT) {
      newCapacity <<= 2;
    }
    // Past 1 MiB, capacity is rounded up to a whole number of MiB. Example: 2.5 MiB becomes 3 MiB.
    if (newCapacity < size) {
      newCapacity = BIG_INCREMENT * 
          ((size + BIG_INCREMENT - 1) / BIG_INCREMENT);
    }
    
    // The buffer only grows; shrinking the size keeps the capacity.
    if ((int) newCapacity > capacity) {
      byte[] newData = new byte[(int) newCapacity];
      // Only the first dataSize bytes are live, so only those are copied.
      System.arraycopy(data, 0, newData, 0, dataSize);
      data = newData;
      capacity = (int) newCapacity;
    }
    
    // The size is compared before it is overwritten so observers are flagged only on a real
    // change.
    if (size != dataSize) {
      setChanged();
    }
    dataSize = (int) size;
  }
  
  
  /// <summary>Returns a byte from the buffer at a given offset.</summary>
  /// <param name="offset">The offset from which to obtain the byte.</param>
  /// <returns>The byte.</returns>

  public byte byteAt(
      long offset) {
    return data[(int) offset];
  }

  
  /// <summary>Sets a byte in the buffer at a given offset.</summary>
  /// <param name="offset">The offset at which the byte is to be set.</param>
  /// <param name="value">The value to which the byte is to be set.</param>

  public void setByteAt(
      long offset,
      byte value) {
    data[(int) offset] = value;
    setChanged();
  }
  
  
  /// <summary>Copies bytes from the buffer.</summary>
  /// <param name="offset">The foreign offset at which the data is to start.</param>
  /// <param name="length">The length of the byte array.</param>
  /// <param name="destination">The byte array.</param>

  public void getBytesAt(
      long offset,
      int length,
      byte[] destination) {
    System.arraycopy(data, (int) offset, destination, 0, length);
  }


  /// <summary>Copies bytes into the buffer.</summary>
  /// <param name="offset">The offset at which the data is to start.</param>
  /// <param name="source">The byte array.</param>

  public void setBytesAt(
      long offset,
      byte[] source) {
    System.arraycopy(source, 0, data, (int) offset, source.length);
    setChanged();
  }


  /// <summary>Inserts bytes at a specified position.</summary>
  /// <param name="offset">Offset at which the data is to be inserted.</param>
  /// <param name="count">Number in the inserted data.</param>
  
  public void insertBytesAt(
      long offset,
      long count) {
    // The buffer grows first, so the shifted tail fits within the new size.
    setSize(dataSize + count);
    
    // dataSize already includes count here. Example: size 10, insert 3 at 4 gives 13 - 7 = 6 bytes
    // moved to 7..12.
    int moveCount = (int) (dataSize - (offset + count));
    if (moveCount > 0) {
      // arraycopy handles overlapping ranges, so an in-place shift is correct.
      System.arraycopy(data, (int) offset,
          data, (int) offset + (int) count, moveCount);
    }
    setChanged();
  }
  
  
  /// <summary>Removes bytes at a specified position.</summary>
  /// <param name="offset">Offset at which the data is to be removed.</param>
  /// <param name="count">Number in the removed data.</param>
  
  public void removeBytesAt(
      long offset,
      long count) {
    // Computed before the size changes. Example: size 10, remove 3 at 4 moves 10 - 7 = 3 bytes
    // down to 4.
    int moveCount = (int) (dataSize - (offset + count));
    if (moveCount > 0) {
      System.arraycopy(data, (int) offset + (int) count,
          data, (int) offset, moveCount);
    }
    
    // Shrinking happens after the move so the tail is still present while it is copied.
    setSize(dataSize - count);
    setChanged();
  }
  
  
  /// <summary>Reads a file into the raw data buffer.</summary>
  /// <param name="file">File.</param>
  
  public void readFile(
      File file)
    throws IOException {
    RandomAccessFile raf = new RandomAccessFile(file, "r");
    // The data lives in a single byte array indexed by int.
    if (raf.length() > Integer.MAX_VALUE) {
      throw new IOException("File too big");
    }
    // Sizes the buffer before reading fully into it.
    setSize(raf.length());
    raf.readFully(data, 0, (int) raf.length());
    raf.close();
  }
  
    
  /// <summary>Reads a file into the raw data buffer in chunks, reporting
  /// progress, and allows canceling of the operation.</summary>
  /// <param name="file">File.</param>
  
  public void readFileCancelable(
      File file)
    throws IOException, CancelException {
    final int CHUNK_SIZE = 1024 * 1024;
    
    CancelableThread thread = null;
    if (Thread.currentThread() instanceof CancelableThread) {
      thread = (CancelableThread) Thread.currentThread();
    }
    RandomAccessFile raf = new RandomAccessFile(file, "r");
    try {
    long fileLen = raf.length();
    if (fileLen > Integer.MAX_VALUE) {
      throw new IOException("File too big");
    }
    if (thread != null) {
      thread.setProgressIndeterminate(true);
      thread.setProgressLabel("Allocating memory…");
    }
    setSize(fileLen);
    if (thread != null) {
      thread.setProgressIndeterminate(false);
      thread.setProgressRange(0, fileLen);
      thread.setProgressValue(0);
      thread.setProgressLabel("Reading file…");
    }
    
    int clump = CHUNK_SIZE;
    // Smaller files get smaller chunks, at least 4096 bytes, so progress updates at least about 8
    // times.
    while (8 * clump > fileLen && clump > 4096) {
      clump >>>= 1;
    }
    
    int offset = 0;
    while (offset < fileLen) {
      int amount = (int) fileLen - offset;
      if (amount > clump) {
        amount = clump;
      }
      if (thread != null) {
        // Progress is reported before each chunk is read, so cancellation is checked between
        // chunks.
        thread.setProgressValue(offset + amount);
        // Yields so that the UI and the cancel request get a chance to run.
        Thread.yield();
        if (thread.isCancelled()) {
          throw new CancelException();
        }
      }
      raf.readFully(data, offset, amount);
      // Moving by clump is safe because only the last chunk is short, and the loop then ends.
      offset += clump;
    }
    } finally {
      raf.close();
    }
  }
  
  
  /// <summary>Computes a 32 bit check sum for the data.</summary>
  /// <returns>Check sum.</returns>
  
  public long checksum() {
    CRC32 check = new CRC32();
    check.reset();
    // Only the live bytes are checksummed, not spare capacity.
    check.update(data, 0, dataSize);
    return check.getValue();
  }
  
  
}
