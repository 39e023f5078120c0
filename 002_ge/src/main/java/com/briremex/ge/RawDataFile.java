/*
 * Stores an editable byte sequence in a file on disk and implements the RawData operations by
 * seeking, reading and writing through a RandomAccessFile. readFile opens the file read-only and
 * records its length in size. The first call that changes data goes through enableWrite, which
 * reopens the same file in read-write mode. After that, writing stays true until the next
 * readFile. Insertions and removals shift the bytes after the edit point in place, in chunks of at
 * most BUFFER_SIZE, and adjust the file length with setSize; size is the length that every range
 * check uses.
 */
package com.briremex.ge;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.io.RandomAccessFile;

public class RawDataFile extends RawData {

    /**
     * Largest chunk moved in one read/write pair when shifting tail bytes; a tail no longer than
     * this is moved with a single buffer.
     */
    private static final int BUFFER_SIZE = 4096;
    protected File file = null;
    protected RandomAccessFile raf = null;
    /**
     * True once raf has been reopened in "rw" mode; readFile resets it, so a newly read file
     * starts read-only.
     */
    protected boolean writing = false;
    /**
     * Cached file length, changed only by readFile and setSize, so every length change made
     * through raf must go through setSize.
     */
    protected long size = 0;
    
    public void incrementChangeCount() {
    }
    
    public long size() {
        return size;
    }
    
    public void close() {
        try {
            if (raf != null) {
                raf.close();
                raf = null;
            }
        } catch(IOException e) {
            throw new UnexpectedIOError(e);
        }
    }

    /**
     * RandomAccessFile.setLength truncates or extends the file; size is updated only after that
     * call succeeds, so on failure it keeps the old length.
     */
    public void setSize(long size) {
        if (raf == null)
            throw new FileMappedMemoryError(new NullPointerException("no file"));
        enableWrite();
        try {
            raf.setLength(size);
            this.size = size;
        } catch (IOException e) {
            throw new FileMappedMemoryError(e);
        }
    }

    /**
     * Swaps the read-only handle for a read-write one on the first write; later calls return at
     * once because writing is true.
     */
    private void enableWrite() {
        if (raf == null)
            throw new ProgramError("RawDataFile closed");
        if (!writing) {
            // This is checked before the old handle is closed, so a read-only file keeps its open
            // handle and stays readable after this error.
            if (!file.canWrite())
                throw new FileMappedMemoryError(new IOException("cannot write"));
            try {
                raf.close();
                raf = null;
            } catch(IOException e) {
                throw new FileMappedMemoryError(e);
            }
            try {
                raf = new RandomAccessFile(file, "rw");
            } catch(FileNotFoundException e) {
                throw new FileMappedMemoryError(e);
            }
            writing = true;
        }
        
    }
    
    public byte byteAt(long offset) {
        if (!(offset >= 0 && offset < size))
            throw new ProgramError("RawDataFile.byteAt: bad param");
        if (raf == null)
            throw new FileMappedMemoryError(new NullPointerException("no file"));
        try {
            raf.seek(offset);
            // readUnsignedByte yields 0..255 and the cast folds it back into a signed byte, so 255
            // comes back as -1.
            byte b = (byte) raf.readUnsignedByte();
            return b;
        } catch (IOException e) {
            throw new FileMappedMemoryError(e);
        }
    }
    
    public void setByteAt(long offset, byte value) {
        if (!(offset >= 0 && offset < size))
            throw new ProgramError("RawDataFile.setByteAt: bad param");
        if (raf == null)
            throw new FileMappedMemoryError(new NullPointerException("no file"));
        enableWrite();
        try {
            raf.seek(offset);
            raf.write(value);
        } catch (IOException e) {
            throw new FileMappedMemoryError(e);
        }
    }
    
    /**
     * Fills values[0..count) from the file; values must hold at least count bytes, and readFully
     * throws if fewer can be read.
     */
    public void getBytesAt(long offset, int count, byte[] values) {
        if (!(offset >= 0 && count >= 0 && offset + count <= size))
            throw new ProgramError("RawDataFile.bytesAt: bad param");
        if (raf == null)
            throw new FileMappedMemoryError(new NullPointerException("no file"));
        try {
            raf.seek(offset);
            raf.readFully(values, 0, count);
        } catch (IOException e) {
            throw new FileMappedMemoryError(e);
        }
    }
    
    public void setBytesAt(long offset, byte[] value) {
        int count = value.length;
        if (!(offset >= 0 && offset + count <= size))
            throw new ProgramError("RawDataFile.setBytesAt: bad param");
        if (raf == null)
            throw new FileMappedMemoryError(new NullPointerException("no file"));
        enableWrite();
        try {
            raf.seek(offset);
            raf.write(value);
        } catch (IOException e) {
            throw new FileMappedMemoryError(e);
        }
    }
    
    /**
     * Opens a gap of count bytes at offset, where offset may equal size to append. The file is
     * grown first so there is room, then the old tail [offset, oldSize) is copied count bytes
     * further on. The gap itself is not cleared.
     */
    public void insertBytesAt(long offset, long count) {
        if (!(offset >= 0 && offset <= size))
            throw new ProgramError("RawDataFile.insertBytesAt: bad param");
        if (raf == null)
            throw new FileMappedMemoryError(new NullPointerException("no file"));
        enableWrite();
        long oldSize = size;
        setSize(size + count);
        if (oldSize - offset <= BUFFER_SIZE) {
            byte[] buffer = new byte[(int) (oldSize - offset)];
            try {
                raf.seek(offset);
                raf.readFully(buffer, 0, (int) (oldSize - offset));
                raf.seek(offset + count);
                raf.write(buffer);
            } catch (IOException e) {
                throw new FileMappedMemoryError(e);
            }
        } else {
            // move the tail back to front, one buffer at a time
            byte[] buffer = new byte[BUFFER_SIZE];
            try {
                // Each chunk is read before any write can reach it, because destinations lie count
                // bytes later and higher chunks go first. For offset 0, oldSize 10000 and count
                // 100, it moves [5904,10000), then [1808,5904), then the short chunk [0,1808).
                long nextEnd = oldSize;
                while (nextEnd > offset) {
                    int nextCount = BUFFER_SIZE;
                    if (nextEnd - BUFFER_SIZE < offset)
                        nextCount = (int) (nextEnd - offset);
                    raf.seek(nextEnd - nextCount);
                    raf.readFully(buffer, 0, nextCount);
                    raf.seek(nextEnd - nextCount + count);
                    raf.write(buffer, 0, nextCount);
                    nextEnd -= BUFFER_SIZE;
                }
            } catch (IOException e) {
                throw new FileMappedMemoryError(e);
            }
        }
    }
    
    /**
     * Copies the tail [offset+count, size) down to offset and then truncates. The copy must come
     * before setSize, which would otherwise cut off the bytes still to be moved.
     */
    public void removeBytesAt(long offset, long count) {
        if (!(offset >= 0 && offset + count <= size))
            throw new ProgramError("RawDataFile.removeBytesAt: bad param");
        if (raf == null)
            throw new FileMappedMemoryError(new NullPointerException("no file"));
        enableWrite();
        if (size - (offset + count) <= BUFFER_SIZE) {
            byte[] buffer = new byte[(int) (size - (offset + count))];
            try {
                raf.seek(offset + count);
                raf.readFully(buffer, 0, (int) (size - (offset + count)));
                raf.seek(offset);
                raf.write(buffer);
            } catch (IOException e) {
                throw new FileMappedMemoryError(e);
            }
        } else {
            // move the tail front to back, one buffer at a time
            byte[] buffer = new byte[BUFFER_SIZE];
            try {
                // Destinations lie count bytes earlier, so going upward reads each chunk before
                // any write reaches it.
                long nextStart = offset + count;
                while (nextStart < size) {
                    int nextCount = BUFFER_SIZE;
                    if (nextStart + BUFFER_SIZE > size)
                        nextCount = (int) (size - nextStart);
                    raf.seek(nextStart);
                    raf.readFully(buffer, 0, nextCount);
                    raf.seek(nextStart - count);
                    raf.write(buffer);
                    nextStart += BUFFER_SIZE;
                }
            } catch (IOException e) {
                throw new FileMappedMemoryError(e);
            }
        }
        setSize(size - count);
    }
    
    /**
     * Any open handle is closed and the new file is opened read-only, with size taken from its
     * length; edits already written stay in the previous file.
     */
    public void readFile(File file) throws IOException {
        if (raf != null) {
            raf.close();
            raf = null;
        }
        this.file = file;
        raf = new RandomAccessFile(file, "r");
        writing = false;
        size = file.length();
    }

    /**
     * Opens the file exactly as readFile does, with no progress reporting or cancel check.
     */
    public void readFileCancelable(File file) throws IOException, CancelException {
        readFile(file);
    }
    
    /**
     * Releases the file handle if the object is collected without close.
     */
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }
}
