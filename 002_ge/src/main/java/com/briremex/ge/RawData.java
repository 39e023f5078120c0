package com.briremex.ge;

import java.io.File;
import java.io.IOException;
import java.util.Observable;

/// <summary>Raw data base class.</summary>

public abstract class RawData
  extends Observable {
  /// <summary>Change counter for data buffer.</summary>
  
  protected long changeCount = 0;
  
  
  /// <summary>Closes the raw data object, the file, and releases all resources.</summary>
  
  public abstract void close();
  
  
  /// <summary>Returns the size of the data.</summary>
  /// <returns>Size.</returns>

  public abstract long size();
  
  
  /// <summary>Sets the size of the data.</summary>
  /// <param name="size">Size.</param>
  
  public abstract void setSize(
      long size);
  
  
  /// <summary>Returns a byte from at a given offset.</summary>
  /// <param name="offset">The offset from which to obtain the byte.</param>
  /// <returns>The byte.</returns>

  public abstract byte byteAt(
      long offset);
  
  
  /// <summary>Sets a byte at a given offset.</summary>
  /// <param name="offset">The offset at which the byte is to be set.</param>
  /// <param name="value">The value to which the byte is to be set.</param>
  
  public abstract void setByteAt(
      long offset,
      byte value);
  

  /// <summary>Returns a byte array at a given offset.</summary>
  /// <param name="offset">The offset from which to obtain the byte array.</param>
  /// <param name="length">The length of the array.</param>
  /// <returns>The byte array.</returns>
  
  public byte[] bytesAt(
      long offset,
      int length) {
    // A zero length yields an empty array; the copy itself is left to the subclass.
    byte[] values = new byte[length];
    getBytesAt(offset, length, values);
    return values;
  }
  
  
  /// <summary>Sets a byte array at a given offset.</summary>
  /// <param name="offset">The offset at which the byte is to be set.</param>
  /// <param name="values">The byte array.</param>
  
  public abstract void setBytesAt(
      long offset,
      byte[] values);
  
  
  /// <summary>Copies bytes at a given offset into an array.</summary>
  /// <param name="offset">The offset at which the data is to start.</param>
  /// <param name="length">The number of bytes to copy.</param>
  /// <param name="values">The destination array.</param>
  
  public abstract void getBytesAt(
      long offset,
      int length,
      byte[] values);
  
  
  /// <summary>Inserts bytes at a specified position.</summary>
  /// <param name="offset">Offset at which the data is to be inserted.</param>
  /// <param name="count">Number in the inserted data.</param>
  
  public abstract void insertBytesAt(
      long offset,
      long count);
  
  
  /// <summary>Removes bytes at a specified position.</summary>
  /// <param name="offset">Offset at which the data is to be removed.</param>
  /// <param name="count">Number in the removed data.</param>
  
  public abstract void removeBytesAt(
      long offset,
      long count);
  
  
  /// <summary>Reads a file into the raw data buffer.</summary>
  /// <param name="file">File.</param>
  
  public abstract void readFile(
      File file)
    throws IOException;
  
  
  /// <summary>Reads a file into the raw data buffer and allows cancelation
  /// of the operation.</summary>
  /// <param name="file">File.</param>
  
  public abstract void readFileCancelable(
      File file)
    throws IOException, CancelException;
  
  
  /// <summary>Returns the change counter.</summary>
  /// <returns>Change counter.</returns>

  public long getChangeCount() {
    return changeCount;
  }
  
  
  /// <summary>Clears the change counter.</summary>
  
  public void clearChangeCount() {
    // Observers are flagged only when the counter actually goes from nonzero to zero.
    if (changeCount != 0) {
      changeCount = 0;
      // setChanged only marks the object; observers hear of it only when notifyObservers is
      // called.
      setChanged();
    }
  }

  
  /// <summary>Increments the change counter.</summary>
  
  public void incrementChangeCount() {
    // The counter may go up and down, so undoing an edit can bring it back to zero.
    ++changeCount;
    setChanged();
  }
  
  
  /// <summary>Decrements the change counter.</summary>
  
  public void decrementChangeCount() {
    // There is no lower bound, so the counter can go negative.
    --changeCount;
    setChanged();
  }
  

  /// <summary>Sets that things have changed.</summary>
  
  public void doSetChanged() {
    // Gives outside code access to the protected Observable.setChanged.
    setChanged();
  }
  
}
