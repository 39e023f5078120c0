/*
 * Keeps the byte sequence in a native memory block obtained through MallocJNI. The block is
 * addressed by the int pointer ptr and resized with realloc. Each operation first rejects a closed
 * object (ptr 0), then range-checks against size before peeking, poking or copying at ptr plus the
 * offset. setSize refuses lengths above Integer.MAX_VALUE, which keeps the int casts of offsets
 * and counts elsewhere in range. readFileCancelable loads a file in chunks, so a caller on a
 * CancelableThread can show progress and stop between chunks.
 */
package com.briremex.ge;

import java.io.File;
import java.io.IOException;

public class RawDataMalloc extends RawData {
    
    protected long size = 0;
    /**
     * Native address of the block; 0 means closed.
     */
    protected int ptr = 0;
    
    /**
     * Allocates a block of the initial size 0; a zero address is treated as out of memory.
     */
    public RawDataMalloc()
    {
        ptr = MallocJNI.malloc((int)size);
        if(ptr == 0) throw new OutOfMemoryError("malloc");
    }
    
    public long size() {
        return size;
    }
    
    public void close() {
        if(ptr != 0) {
            MallocJNI.free(ptr);
            ptr = 0;
        }
    }

    /**
     * realloc may return a different address, so ptr is replaced. On a zero result, ptr and size
     * are left as they were.
     */
    public void setSize(long size) {
        if (ptr == 0)
            throw new ProgramError("RawDataMalloc closed");
        if (size > Integer.MAX_VALUE)
            throw new OutOfMemoryError("realloc >= 2GB");
        int newPtr = MallocJNI.realloc(ptr, (int) size);
        if (newPtr == 0)
            throw new OutOfMemoryError("realloc");
        ptr = newPtr;
        this.size = size;
    }

    public byte byteAt(long offset) {
        if (ptr == 0)
            throw new ProgramError("RawDataMalloc closed");
        if (!(offset >= 0 && offset < size))
            throw new ProgramError("RawDataMalloc.byteAt: bad param");
        return MallocJNI.peek(ptr + (int) offset);
    }
    
    public void setByteAt(long offset, byte value) {
        if (ptr == 0)
            throw new ProgramError("RawDataMalloc closed");
        if (!(offset >= 0 && offset < size))
            throw new ProgramError("RawDataMalloc.setByteAt: bad param");
        MallocJNI.poke(value, ptr + (int) offset);
    }
    
    public void getBytesAt(long offset, int count, byte[] values) {
        if (ptr == 0)
            throw new ProgramError("RawDataMalloc closed");
        if (!(offset >= 0 && count >= 0 && offset + count <= size))
            throw new ProgramError("RawDataMalloc.bytesAt: bad param");
        MallocJNI.get(values, 0, ptr + (int) offset, count);
    }
    
    public void setBytesAt(long offset, byte[] value) {
        if (ptr == 0)
            throw new ProgramError("RawDataMalloc closed");
        int count = value.length;
        if (!(offset >= 0 && offset + count <= size))
            throw new ProgramError("RawDataMalloc.setBytesAt: bad param");
        MallocJNI.put(value, 0, ptr + (int) offset, count);
    }

    /**
     * Grows the block first, then memmove shifts the old tail count bytes further on; memmove
     * copes with the overlapping ranges. Appending at offset == size skips the move.
     */
    public void insertBytesAt(long offset, long count) {
        if (ptr == 0)
            throw new ProgramError("RawDataMalloc closed");
        if (!(offset >= 0 && offset <= size))
            throw new ProgramError("RawDataMalloc.insertBytesAt: bad param");
        long oldSize = size;
        setSize(size + count);
        if (oldSize > offset) {
            MallocJNI.memmove(ptr + (int)offset + (int)count, ptr + (int)offset, (int)oldSize - (int)offset);
        }
    }
    
    /**
     * Shifts the tail down before shrinking, since shrinking first would discard it; when the
     * removed range ends at size, nothing moves.
     */
    public void removeBytesAt(long offset, long count) {
        if (ptr == 0)
            throw new ProgramError("RawDataMalloc closed");
        if (!(offset >= 0 && offset + count <= size))
            throw new ProgramError("RawDataMalloc.removeBytesAt: bad param");
        if (size > offset + count) {
            MallocJNI.memmove(ptr + (int) offset, ptr + (int) offset + (int) count, (int) size - (int) offset
                    - (int) count);
        }
        setSize(size - count);
    }
    
    /**
     * Resizes the block to the file length and has native code read the whole file into it; a
     * nonzero result becomes an IOException.
     */
    public void readFile(File file) throws IOException {
        if (ptr == 0)
            throw new ProgramError("RawDataMalloc closed");
        long fSize = file.length();
        setSize(fSize);
        int result = MallocJNI.readFile(ptr, file.getAbsolutePath(), 0, (int) fSize);
        if(result != 0)
            throw new IOException("readFile");
    }

    public void readFileCancelable(File file) throws IOException, CancelException {
        if (ptr == 0)
            throw new ProgramError("RawDataMalloc closed");
        CancelableThread thread = null;
        // Progress and cancellation apply only when the caller runs on a CancelableThread;
        // otherwise the file is read with neither.
        if (Thread.currentThread() instanceof CancelableThread)
            thread = (CancelableThread) Thread.currentThread();
        if (thread != null) {
            thread.setProgressIndeterminate(true);
            thread.setProgressLabel("Allocating memory\u2026");
        }
        long fSize = file.length();
        setSize(fSize);
        if (thread != null) {
            thread.setProgressIndeterminate(false);
            thread.setProgressRange(0, fSize);
            thread.setProgressValue(0);
            thread.setProgressLabel("Reading file\u2026");
        }
        // The chunk size starts at 1048576 and halves while the file would take fewer than eight
        // chunks, stopping at 4096. A 1,000,000-byte file ends at 65536, which gives 16 chunks.
        int MAX_READ_SIZE = 1024 * 1024;
        while (8 * MAX_READ_SIZE > fSize && MAX_READ_SIZE > 4096)
            MAX_READ_SIZE >>>= 1; // shrink so progress moves in several steps
        for (int i = 0; i < fSize; i += MAX_READ_SIZE) {
            int len = (int) fSize - i;
            if (len > MAX_READ_SIZE)
                len = MAX_READ_SIZE;
            if (thread != null) {
                // Progress is set to the end of the chunk before it is read, and cancelling here
                // leaves the block resized but only partly filled.
                thread.setProgressValue(i + len);
                Thread.yield();
                if (thread.isCancelled())
                    throw new CancelException();
            }
            // Reads len bytes at file offset i into the block at the same offset.
            int result = MallocJNI.readFile(ptr + i, file.getAbsolutePath(), i, len);
            if(result != 0)
                throw new IOException("readFile");
        }
    }

    /**
     * Frees the native block if the object is collected without close.
     */
    protected void finalize() throws Throwable {
        close();
        super.finalize();
    }
    
}
