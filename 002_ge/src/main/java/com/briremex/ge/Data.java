/*
 * Keeps a bit-addressed buffer on top of a RawData byte store (a RawDataArray by default). It
 * tracks a logical length in bits that can be shorter than eight times the byte count. Every read
 * and write takes a bit offset plus a bigEndian flag, which sets whether bits in a byte count from
 * the most significant end (true) or the least significant end (false). byteAt and setByteAt do
 * the work for single bytes that straddle two stored bytes, and the bulk, integer-field, insert
 * and remove operations build on them. Mutators bump a change count kept in the store unless
 * counting is suspended. Observers are mirrored locally so they survive a store swap, and two
 * searches scan byte-aligned ranges for literal bytes or a regular expression, with progress
 * reporting and cancellation.
 */
package com.briremex.ge;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.util.Observer;
import java.util.Vector;

import org.apache.regexp.CharacterIterator;
import org.apache.regexp.RE;
import org.apache.regexp.RESyntaxException;

public class Data {
	
	/**
	 * Label only; stays null until setName is called.
	 */
	private String name = null;
	/**
	 * Byte store that holds every bit; its byte count is normally byteSize(), so any padding bits
	 * past size sit in its last byte.
	 */
	private RawData rawData;
	/**
	 * Logical length in bits. It may be below 8 * rawData.size(), for example 13 after
	 * replaceAllDataFrom or bitsAt with 13 bits.
	 */
	private long size = 0;
	/**
	 * Observers registered through addObserver, kept so that setRawData can attach them to a
	 * replacement store.
	 */
	private Vector observers = new Vector();
	/**
	 * When false, incrementChangeCount and decrementChangeCount do nothing, so edits leave the
	 * store's count untouched.
	 */
	private boolean countChanges = true;
	

	public Data() {
		rawData = new RawDataArray();
	}

	public Data(String text) {
		rawData = new RawDataArray();
		// setText also notifies the store's observers. Unlike the byte-array constructor, this one
		// does not clear the change count afterwards.
		setText(text);
	}

	public Data(byte[] bb) {
		rawData = new RawDataArray();
		// replaceAllData counts one change; clearing it straight after lets a new object start
		// with a count of zero.
		replaceAllData(bb);
		clearChangeCount();
	}

	public void close() {
	    rawData.close();
	}

	public String getName() {
	    return name;
	}

	public void setName(String name) {
	    this.name = name;
	}

	public boolean isEmpty() {
		return size == 0;
	}

	public long byteSize() {
		// Rounds up to whole bytes, e.g. size 13 bits gives (13 + 7) / 8 = 2.
		return (size + 7) / 8;
	}

	public long bitSize() {
		return size;
	}

	public boolean validBits(long bitOffset, long bitLength) {
		// Checks against the store's full byte capacity rather than size, e.g. with 2 stored
		// bytes, offset 10 and length 6 pass because 16 <= 16.
		return (bitOffset >= 0 && bitOffset + (long)bitLength <= 8 * rawData.size());
	}

	public void setRawData(RawData newRawData, boolean closePrevious) {
		// Detaches every observer from the old store before it may be closed; the locally kept
		// list is then attached to the new one.
		rawData.deleteObservers();
		if (closePrevious) {
			rawData.close();
		}
		for (int k = 0; k < observers.size(); k++) {
			newRawData.addObserver((Observer)observers.elementAt(k));
		}
		this.rawData = newRawData;
		// size is reset to whole bytes of the new store, which drops any partial-byte length held
		// before. The change count now comes from the new store.
		size = 8*rawData.size();
	}

	public void replaceAllData(byte[] data) {
	    // The store is resized first so setBytesAt copies into exactly data.length bytes. size
	    // becomes a whole number of bytes and one change is counted.
	    rawData.setSize(data.length);
	    rawData.setBytesAt(0, data);
	    size = 8L*data.length;
	    incrementChangeCount();
	}

	public void replaceAllDataFrom(Data fromData, long bitOffset, long bitLength, boolean bigEndian) {
		// bytesAt only accepts whole bytes, so the length is rounded up, e.g. 13 bits reads 16
		// bits from fromData. size is then cut back to 13, which leaves 3 padding bits in the last
		// byte.
		long roundedLength = 8 * ((bitLength + 7) / 8);
		byte[] bb = fromData.bytesAt(bitOffset, roundedLength, bigEndian);
		replaceAllData(bb);
		size = bitLength;
	}

	public void replaceFrom(Data fromData, long fromBitOffset, long fromBitLength, long toBitOffset, long toBitLength, boolean bigEndian) {
		// Resizes the destination range to fromBitLength before copying. If it is longer, its tail
		// is removed, e.g. a 20-bit range for 12 source bits loses 8 bits at toBitOffset + 12. If
		// it is shorter, bits are inserted at its end.
		if (toBitLength > fromBitLength) {
			long removeBits = toBitLength - fromBitLength;
			removeBitsAt(toBitOffset + toBitLength - removeBits, removeBits, bigEndian);
		}
		else if (toBitLength < fromBitLength) {
			long insertBits = fromBitLength - toBitLength;
			insertBitsAt(toBitOffset + toBitLength, insertBits, bigEndian);
		}
		else {
			// Insert and remove count a change themselves. This keeps the count moving when no
			// resize happened, because an aligned setBytesAt does not count one.
			incrementChangeCount();
		}
		setBitsAt(toBitOffset, fromData, fromBitOffset, fromBitLength, bigEndian);
	}

	public void setSizeBytes(int numBytes) {
	    rawData.setSize(numBytes);
	    // Sets size to whole bytes and does not count a change; clear() adds the count.
	    size = 8L*numBytes;
	}

	public byte[] getBytes() {
	    // Returns the whole store, including padding bits past size; a store too large for one
	    // Java array raises OutOfMemoryError.
	    if (rawData.size() > Integer.MAX_VALUE)
	        throw new OutOfMemoryError();
	    return rawData.bytesAt(0L, (int)rawData.size());
	}

	public byte[] getStreamedBits() {
	    if (rawData.size() > Integer.MAX_VALUE)
	        throw new OutOfMemoryError();
	    byte[] bb = rawData.bytesAt(0L, (int)rawData.size());
	    // Layout is a 4-byte big-endian bit count followed by the stored bytes, e.g. 13 bits in 2
	    // bytes gives 00 00 00 0D then the two bytes. Only the low 32 bits of size are kept.
	    byte[] bbs = new byte[bb.length+4];
	    System.arraycopy(bb, 0, bbs, 4, bb.length);
	    bbs[0] = (byte)((size >> 24) & 0xFF);
	    bbs[1] = (byte)((size >> 16) & 0xFF);
	    bbs[2] = (byte)((size >> 8) & 0xFF);
	    bbs[3] = (byte)((size) & 0xFF);
	    return bbs;
	}

	public void putStreamedBits(byte[] bbs) {
		size = 0L;
		// The header is read only when the array is longer than 4; an array of 4 or fewer bytes
		// leaves size at 0.
		if (bbs.length > 4) {
			size += ((long)(bbs[0] & 0xFF)) << 24;
			size += ((long)(bbs[1] & 0xFF)) << 16;
			size += ((long)(bbs[2] & 0xFF)) << 8;
			size += ((long)(bbs[3] & 0xFF));
		}
		if (byteSize() > Integer.MAX_VALUE)
			throw new OutOfMemoryError();
		int byteCount = (int)byteSize();
		// The array must be exactly header plus byteSize() bytes, e.g. header 13 needs 2 + 4 = 6.
		// Any other length empties the data. Neither path counts a change or notifies observers.
		if (bbs.length == byteCount + 4) {
			rawData.setSize(byteCount);
			byte[] bb = new byte[byteCount];
			System.arraycopy(bbs, 4, bb, 0, byteCount);
			rawData.setBytesAt(0L, bb);
		}
		else {
			size = 0L;
			rawData.setSize(0L);
		}
	}

	public RawData getRawData() {
		return rawData;
	}

	public void readFile(File file) throws IOException {
		rawData.readFile(file);
		// size follows the byte length of the loaded file, and the change count is cleared so a
		// freshly read file counts as unchanged.
		size = 8*rawData.size();
		clearChangeCount();
	}

	public void readFileCancelable(File file) throws IOException, CancelException {
		rawData.readFileCancelable(file);
		size = 8*rawData.size();
		clearChangeCount();
	}

	public void writeData(OutputStream stream) throws IOException {
		// Writes getBytes(), so padding bits in the last byte are written too.
		stream.write(getBytes());
	}

	public void writeFile(File file) throws IOException {
		FileOutputStream stream = new FileOutputStream(file);
		writeData(stream);
		stream.close();
	}

	public void setText(String str) {
		byte[] bb = Platform.stringToUTF16(str);
		replaceAllData(bb);
		// replaceAllData only counts the change; the explicit notify tells observers the content
		// was replaced.
		rawData.notifyObservers();
	}

	public void appendText(String str) {
		appendBytes(Platform.stringToUTF16(str));
	}

	public void appendBytes(byte[] bb) {
		// With start and end both at bitSize() the selection is empty, so replaceBytes only
		// inserts bb.length * 8 bits at the end and then fills them.
		replaceBytes(bitSize(), bitSize(), bb, true);
		rawData.notifyObservers();
	}

	public String getText() {
		String str = null;
		str = Platform.utf16ToString(getBytes());
		return str;
	}

	public char charAt(long bitOffset) {
		String str = null;
		// Reads 16 bits from any bit offset and decodes them through Platform.utf16ToString,
		// returning the first char.
		str = Platform.utf16ToString(bytesAt(bitOffset, 8*2, true));
		return str.charAt(0);
	}

	public long getLong(long offset, boolean bigEndian) {
	    long value = 0;
	    if (bigEndian) {
	        // Big-endian takes up to eight bytes from offset, the first one most significant,
	        // stopping at bitSize(). For example, bytes 12 34 at offset 0 in 2-byte data give
	        // 0x1234 (little-endian gives 0x3412). With fewer than eight bytes the value is not
	        // padded.
	        for (long k = offset; k < offset+64 && k < bitSize(); k += 8) {
	        	long next = 0xFF & byteAt(k, bigEndian);
	        	value = ((value << 8) | next);
	        }
	    }
	    else {
	        // Little-endian walks from the highest byte down, so the byte at offset ends up least
	        // significant. The bitSize() test also skips bytes past the end.
	        for (long k = offset + 56; k >= offset; k -= 8) {
	        	if (k >= bitSize())
	        		continue;
	        	long next = 0xFF & byteAt(k, bigEndian);
		        value = ((value << 8) | next);
	        }
	    }
	    return value;
	}

	public String getAsciiText() {
		StringBuffer buffer = new StringBuffer();
		// One char per stored byte up to byteSize(), each mapped through Platform.fromNative.
		for (int k = 0; k < byteSize(); k++) {
			int c = rawData.byteAt(k) & 0xFF;
			buffer.append(Platform.fromNative(c));
		}
		return buffer.toString();
	}

	public void replaceBytes(long startBitOffset, long endBitOffset, byte[] bb, boolean bigEndian) {
		if (startBitOffset < 0 || endBitOffset < 0)
			throw new ProgramError("Data.replaceBytes: bad param");
		long selSize = endBitOffset - startBitOffset;
		// Makes the selection exactly bb.length * 8 bits long before writing. For example, a
		// 16-bit selection with 3 bytes inserts 8 bits at endBitOffset, and with 1 byte it removes
		// 8 bits at startBitOffset + 8. Each byte is then written through setByteAt, which also
		// counts a change.
		if (bb.length * 8 > selSize) {
			insertBitsAt(endBitOffset, bb.length * 8 - selSize, bigEndian);
		}
		else if (bb.length * 8 < selSize) {
			removeBitsAt(startBitOffset + bb.length * 8, selSize - bb.length * 8, bigEndian);
		}
		for (int k = 0; k < bb.length; k++) {
			setByteAt(startBitOffset + k * 8, bb[k], bigEndian);
		}
	}

	public void setBitsAt(long toBitOffset, Data fromData, long fromBitOffset, long fromBitLength, boolean bigEndian) {
		// Copies whole bytes first, then the leftover fromBitLength % 8 bits; e.g. 12 bits copies
		// one byte, then 4 more bits.
		int extraBits = (int)(fromBitLength % 8);
		if (fromBitLength > extraBits) {
			byte[] bb = fromData.bytesAt(fromBitOffset, fromBitLength - extraBits, bigEndian);
			setBytesAt(toBitOffset, bb, bigEndian);
		}
		if (fromBitLength % 8 != 0) {
			if (!bigEndian) {
				throw new ProgramError("setBitsAt - NIY");
			}
			else {
				// For 4 extra bits the mask is 0xF0. The high bits of the destination byte come
				// from the source and its low bits are kept, which fits the big-endian order of
				// bits counted from the most significant end.
				byte mask = (byte)0xFF;
				mask = (byte)((mask >>> (8 - extraBits)) << (8 - extraBits));
				byte bFrom = fromData.byteAt(fromBitOffset + fromBitLength - extraBits, bigEndian);
				byte bTo = byteAt(toBitOffset + fromBitLength - extraBits, bigEndian);
				bTo = (byte)((bFrom & mask) | (bTo & ~mask));
				setByteAt(toBitOffset + fromBitLength - extraBits, bTo, bigEndian);
			}
		}
	}
	
	public void setBytesAt(long bitOffset, byte[] b, boolean bigEndian) {
	    // Unaligned writes go byte by byte through setByteAt. Aligned writes copy straight into
	    // the store and do not count a change.
	    if (bitOffset % 8 != 0) {
	        for (int k = 0; k < b.length; k++)
	            setByteAt(bitOffset + k * 8, b[k], bigEndian);
	    }
	    else {
            long offset = bitOffset / 8;
	        rawData.setBytesAt(offset, b);
	    }
	}

	public void setByteAt(long bitOffset, byte b, boolean bigEndian) {
	    long offset = bitOffset / 8;
	    // shift is the bit position inside byte offset. A nonzero shift spreads the byte over
	    // offset and offset + 1.
	    int shift = (byte)(bitOffset % 8);
	    if (shift != 0) {
	        int bb = (0xFF & b);
	        int b0 = (0xFF & rawData.byteAt(offset));
	        int b1 = (offset+1 < rawData.size() ? (0xFF & rawData.byteAt(offset+1)) : 0);
            if (bigEndian) {
            	// For shift 3: m0 = 0x1F, so the low 5 bits of b0 take the high 5 bits of b; m1 =
            	// 0xE0, so the high 3 bits of b1 take the low 3 bits of b.
            	int m0 = 0xFF >>> shift;
            	int m1 = (0xFF >>> (8-shift)) << (8-shift); 
                b0 &= ~m0;
                b0 |= (bb >>> shift);
                b1 &= ~m1;
                b1 |= (0xFF & (bb << (8-shift)));
	        }
	        else {
            	// For shift 3: m0 = 0xF8, so the high 5 bits of b0 take the low 5 bits of b; m1 =
            	// 0x07, so the low 3 bits of b1 take the high 3 bits of b. The cast at the store
            	// drops bits that b << shift pushes past 8.
            	int m0 = (0xFF >>> shift) << shift;
            	int m1 = (0xFF & (0xFF << (8-shift))) >>> (8-shift); 
                b0 &= ~m0;
                b0 |= (b << shift);
                b1 &= ~m1;
                b1 |= (bb >>> (8-shift));
            }
	        rawData.setByteAt(offset, (byte)b0);
	        // When offset is the last stored byte, the part meant for the next byte is dropped
	        // rather than growing the store.
	        if (offset+1 < rawData.size())
	            rawData.setByteAt(offset+1, (byte)b1);
	    }
	    else {
	    	rawData.setByteAt(offset, b);
	    }
	    incrementChangeCount();
	}

	public long getChangeCount() {
	    // The count lives in the store, so it follows the store through setRawData.
	    return rawData.getChangeCount();
	}

	public void clearChangeCount() {
	    rawData.clearChangeCount();
	}

	protected void incrementChangeCount() {
	    if (countChanges)
	        rawData.incrementChangeCount();
	}

	protected void decrementChangeCount() {
	    if (countChanges)
	        rawData.decrementChangeCount();
	}

	public void suspendChangeCount() {
	    countChanges = false;
	}

	public void resumeChangeCount() {
	    countChanges = true;
	}

	public void addObserver(Observer observer) {
	    // Recorded locally as well as on the store, so setRawData can carry it over to a
	    // replacement store.
	    observers.addElement(observer);
		rawData.addObserver(observer);
	}

	public void deleteObserver(Observer observer) {
	    observers.removeElement(observer);
		rawData.deleteObserver(observer);
	}

	public void notifyObservers() {
		rawData.notifyObservers();
	}

	public void notifyObservers(Object arg) {
		rawData.notifyObservers(arg);
	}

	public void doSetChanged() {
		rawData.doSetChanged();
	}

	public byte byteAt(long bitOffset, boolean bigEndian) {
	    byte b;
	    long offset = bitOffset / 8;
	    int shift = (int)(bitOffset % 8);
	    // Reads the 8 bits starting at bitOffset; past the end the second byte reads as zero.
	    // Big-endian example, shift 3, b0 0xAB, b1 0xCD: the low 5 bits 01011 followed by the high
	    // 3 bits 110 give 0x5E.
	    if (bitOffset % 8 != 0) {
	        int b0 = (0xFF & rawData.byteAt(offset));
	        int b1 = (offset+1 < rawData.size() ? (0xFF & rawData.byteAt(offset+1)) : 0);
            if (bigEndian) {
	        	b = (byte)((b0 << shift) | (b1 >>> (8-shift)));
            }
	        else {
	        	b = (byte)((b0 >>> shift) | (0xFF & (b1 << (8-shift))));
	        }
	    }
	    else {
	        b = rawData.byteAt(offset);
	    }
	    return b;
	}

	public Data bitsAt(long bitOffset, long bitLength, boolean bigEndian) {
		// The copy holds rounded-up bytes, and its size is trimmed to bitLength, e.g. 13 bits
		// gives 2 bytes and size 13. The new object's change count starts cleared.
		long roundedBitLength = 8 * ((bitLength + 7) / 8);
		Data data = new Data(bytesAt(bitOffset, roundedBitLength, bigEndian));
		data.size = bitLength;
		return data;
	}

	public byte[] bytesAt(long bitOffset, long bitLength, boolean bigEndian) {
	    if (bitLength % 8 != 0) {
	        throw new ProgramError("bytesAt() requires integral number of bytes");
	    }
	    else if (bitLength / 8 > Integer.MAX_VALUE) {
	        throw new OutOfMemoryError();
	    }
	    int length = (int)(bitLength / 8);
	    byte[] bytes = new byte[length];
	    // Unaligned reads assemble each byte through byteAt. Aligned reads index the store
	    // directly, with no bounds clamp.
	    if (bitOffset % 8 != 0) {
	        for (int k = 0; k < length; k++)
	            bytes[k] = byteAt(bitOffset + k * 8, bigEndian);
	    }
	    else {
	        long offset = bitOffset / 8;
	        for (int k = 0; k < length; k++)
	            bytes[k] = rawData.byteAt(offset+k);
	    }
	    return bytes;
	}
	
	public int bits32At(long bitOffset, long bitLength, boolean bigEndian) {
	    
	    if (bitLength < 0 || bitLength > 32) {
	        throw new ProgramError("invalid bitLength for bitsAt()");
	    }
	    
	    int value = 0;

		// Reads enough whole bytes to cover the field, e.g. 12 bits reads 2 bytes.
		int length = (int)((bitLength + 7) / 8);
		byte[] b = bytesAt(bitOffset, length << 3, bigEndian);

		if (bigEndian) {
		    // First byte most significant, then the trailing bits past the field are shifted out.
		    // For example, bytes AB CD with 12 bits give 0xABCD >>> 4 = 0xABC, and bit 11 set
		    // sign-extends it to 0xFFFFFABC.
		    for (int k = 0; k < length; k++) {
		        value <<= 8;
		        value |= (b[k] & 0xFF);
		    }
		    if (bitLength % 8 != 0)
		        value >>>= (8 - (bitLength % 8));
		}
		else {
		    // Last byte most significant, with no shift; the mask below keeps the low bits. For
		    // example, AB CD with 12 bits gives 0xCDAB & 0xFFF = 0xDAB.
		    for (int k = length - 1; k >= 0; k--) {
		        value <<= 8;
		        value |= (b[k] & 0xFF);
		    }
		}
		
		if (bitLength % 8 != 0) {
			// Whole-byte lengths are already exact after assembly, so only partial lengths are
			// masked.
			int mask = 0xFFFFFFFF >>> (32 - (int)bitLength); 
			value &= mask;
		}
		
		// sign-extend when the top bit of the field is set
		if (bitLength < 32 && (value & (1 << (int)(bitLength - 1))) != 0) {
			int extend = 0xFFFFFFFF << (int)bitLength;
			value |= extend;
		}

		return value;

	}

	public long bits64At(long bitOffset, long bitLength, boolean bigEndian) {
	    
	    if (bitLength < 0 || bitLength > 64) {
	        throw new ProgramError("invalid bitLength for longBitsAt()");
	    }
	    
	    long value = 0;

		// Same steps as bits32At, on a long, for up to 8 bytes.
		int length = (int)((bitLength + 7) / 8);
		byte[] b = bytesAt(bitOffset, length << 3, bigEndian);

		if (bigEndian) {
		    for (int k = 0; k < length; k++) {
		        value <<= 8;
		        value |= (b[k] & 0x00000000000000FFL);
		    }
		    if (bitLength % 8 != 0)
		        value >>>= (8 - (bitLength % 8));
		}
		else {
		    for (int k = length - 1; k >= 0; k--) {
		        value <<= 8;
		        value |= (b[k] & 0x00000000000000FFL);
		    }
		}
		
		if (bitLength % 8 != 0) {
			long mask = 0xFFFFFFFFFFFFFFFFL >>> (64 - (int)bitLength); 
			value &= mask;
		}
		
		// sign-extend when the top bit of the field is set
		if (bitLength < 64 && (value & (1L << (int)(bitLength - 1))) != 0) {
			long extend = 0xFFFFFFFFFFFFFFFFL << (int)bitLength;
			value |= extend;
		}

		return value;

	}
	
	public void setBits32At(int num, long bitOffset, long bitLength, boolean bigEndian) {
	    
	    if (bitLength <= 0 || bitLength > 32) {
	        throw new ProgramError("invalid bitLength for setBitsAt()");
	    }
	    
	    // shift is computed but not used; the offset goes straight to byteAt and setByteAt.
	    int shift = (int)(bitOffset % 8);
	    int length = (int)((bitLength + 7) / 8);
	    
	    if (bigEndian) {
	    	// mask selects the field's top 8 bits within num, e.g. 12 bits gives 0xFF000000 >>> 20
	    	// = 0xFF0, so the first byte written is (num & 0xFF0) >>> 4.
	    	int mask = 0xFF000000 >>> (32 - bitLength);
			for (int j = (int)bitLength, k = 0; k < length; k++) {
				if (j >= 8) {
					setByteAt(bitOffset + 8 * k, (byte)((num & mask) >>> (j-8)), bigEndian);
				}
				else {
					// The last partial byte, e.g. j = 4 with mask 0xF, puts num's low 4 bits into
					// the byte's high 4 bits (mask2 0xF0) and keeps its low 4 bits.
					int toValue = (num & mask) << (8-j);
					int mask2 = mask << (8 - j);
					int b = byteAt(bitOffset + 8 * k, bigEndian);
					b &= ~mask2;
					b |= toValue;
					setByteAt(bitOffset + 8 * k, (byte)b, bigEndian);
				}
				j -= 8;
				mask >>>= 8;
			}

		}   	    
	    
		else {
			// Byte k takes bits 8k to 8k+7 of num, least significant byte first.
			int mask = 0x000000FF;
			for (int j = (int)bitLength, k = 0; k < length; k++) {
				if (j >= 8) {
					setByteAt(bitOffset + 8 * k, (byte)((num & mask) >>> (8*k)), bigEndian);
				}
				else {
					int toValue = (num & mask) >>> (8*k);
					// The final partial byte keeps its high bits and takes only the low j bits.
					// For example, 12 bits of 0xABC write 0xBC, then 0xA into the low 4 bits of
					// the next byte (m2 0x0F).
					int m2 = 0xFF >>> (8 - j);
					int b = byteAt(bitOffset + 8 * k, bigEndian);
					b &= ~m2;
					b |= (toValue & m2);
					setByteAt(bitOffset + 8 * k, (byte)b, bigEndian);
				}
				j -= 8;
				mask <<= 8;
			}

		}
		// Counts one more change on top of the ones from each setByteAt call.
		incrementChangeCount();

	}

	public void setBits64At(long num, long bitOffset, long bitLength, boolean bigEndian) {
	    
	    if (bitLength <= 0 || bitLength > 64) {
	        throw new ProgramError("invalid bitLength for setLongBitsAt()");
	    }
	    
	    int shift = (int)(bitOffset % 8);
	    int length = (int)((bitLength + 7) / 8);
	    
	    if (bigEndian) {
	    	// Same layout as setBits32At, using a 64-bit mask, e.g. 12 bits gives
	    	// 0xFF00000000000000 >>> 52 = 0xFF0.
	    	long mask = 0xFF00000000000000L >>> (64 - bitLength);
			for (int j = (int)bitLength, k = 0; k < length; k++) {
				if (j >= 8) {
					setByteAt(bitOffset + 8 * k, (byte)((num & mask) >>> (j-8)), bigEndian);
				}
				else {
					long toValue = (num & mask) << (8-j);
					long mask2 = mask << (8 - j);
					long b = byteAt(bitOffset + 8 * k, bigEndian);
					b &= ~mask2;
					b |= toValue;
					setByteAt(bitOffset + 8 * k, (byte)b, bigEndian);
				}
				j -= 8;
				mask >>>= 8;
			}

		}   	    
	    
		else {
			// Little-endian 64-bit form: byte k takes bits 8k to 8k+7, and the last partial byte
			// takes the low j bits.
			long mask = 0x00000000000000FFL;
			for (int j = (int)bitLength, k = 0; k < length; k++) {
				if (j >= 8) {
					setByteAt(bitOffset + 8 * k, (byte)((num & mask) >>> (8*k)), bigEndian);
				}
				else {
					long toValue = (num & mask) >>> (8*k);
					long m2 = 0xFF >>> (8 - j);
					long b = byteAt(bitOffset + 8 * k, bigEndian);
					b &= ~m2;
					b |= (toValue & m2);
					setByteAt(bitOffset + 8 * k, (byte)b, bigEndian);
				}
				j -= 8;
				mask <<= 8;
			}

		}
		incrementChangeCount();

	}

	public void clear() {
		setSizeBytes(0);
		incrementChangeCount();
	}

	public void insertBitsAt(long bitOffset, long bitLength, boolean bigEndian) {
		long oldByteCount, newByteCount, insertCount, startByte, i, j;
		byte oldByte, newByte;
		byte offsetMask;
		int offsetShift, lengthShift;
		// Fully aligned inserts need only whole bytes added to the store; the shifting branches
		// below are skipped.
		if (bitOffset % 8 == 0 && bitLength % 8 == 0) {
			rawData.insertBytesAt(bitOffset/8, bitLength/8);
		}
		else if (bitLength % 8 == 0) {
			oldByteCount = rawData.size();
			// With a whole-byte length and an unaligned offset, insertCount is usually bitLength /
			// 8.
			newByteCount = (size + bitLength + 7) / 8;
			insertCount = newByteCount - oldByteCount;
			startByte = bitOffset / 8;
			// New bytes go in after the byte holding the offset, and that byte is copied past the
			// gap. Its bits after the offset then keep their place ahead of the tail, while the
			// copy's leading bits and the original byte's remaining bits fall inside the inserted
			// range.
			rawData.insertBytesAt(startByte+1, insertCount);
			oldByte = rawData.byteAt(startByte);
			rawData.setByteAt(startByte+insertCount, oldByte);
		}
		else {
			oldByteCount = rawData.size();
			newByteCount = (size + bitLength + 7) / 8;
			insertCount = newByteCount - oldByteCount;
			startByte = bitOffset / 8;

			// General case: the store grows at its end, then bytes are rewritten from the end back
			// to startByte, shifted by lengthShift = bitLength % 8 with bits carried between
			// neighbours. The branch test asks whether the last byte's valid bits plus the shift
			// still fit in one byte, which decides whether the loop starts from a preloaded last
			// byte or an empty carry.
			if (bigEndian) {
				if ((size % 8) + (bitLength % 8) <= 8) {
					rawData.insertBytesAt(oldByteCount, insertCount);
					offsetShift = (int)(bitOffset % 8);
					offsetMask = (byte)0xFF;
					// offsetMask keeps the bits before the offset, counted from the most
					// significant end, e.g. offsetShift 3 gives 0xE0.
					offsetMask = (byte)((offsetMask >>> (8 - offsetShift)) << (8 - offsetShift));
					lengthShift = (int)(bitLength % 8);
					j = newByteCount - 1;
					oldByte = rawData.byteAt(oldByteCount-1);
					newByte = (byte)((oldByte & 0xFF) >>> lengthShift);
					for (i = oldByteCount - 2; i >= startByte; i--) {
						oldByte = rawData.byteAt(i);
						newByte |= (oldByte << (8 - lengthShift));
						rawData.setByteAt(j, newByte);
						j--;
						newByte = (byte)((oldByte & 0xFF) >>> lengthShift);
					}
					// For short inserts, startByte is rebuilt from its last read value: the head
					// bits stay and the rest move right with zeros in the gap. For example, 0xAB
					// with offsetShift 3 and lengthShift 2 gives 0xA0 | (0x0B >>> 2) = 0xA2.
					if (bitLength < 8) {
						newByte = (byte)(oldByte & offsetMask);
						newByte |= (oldByte & ~offsetMask & 0xFF) >>> lengthShift;
						rawData.setByteAt(startByte, newByte);
					}
				}
				else {
					rawData.insertBytesAt(oldByteCount, insertCount);
					offsetShift = (int)(bitOffset % 8);
					offsetMask = (byte)0xFF;
					offsetMask = (byte)((offsetMask >>> (8 - offsetShift)) << (8 - offsetShift));
					lengthShift = (int)(bitLength % 8);
					j = newByteCount - 1;
					newByte = (byte)0;
					oldByte = (byte)0;
					for (i = oldByteCount - 1; i >= startByte; i--) {
						oldByte = rawData.byteAt(i);
						newByte |= (oldByte << (8 - lengthShift));
						rawData.setByteAt(j, newByte);
						j--;
						newByte = (byte)((oldByte & 0xFF) >>> lengthShift);
					}
					if (bitLength < 8) {
						newByte = (byte)(oldByte & offsetMask);
						newByte |= (oldByte & ~offsetMask & 0xFF) >>> lengthShift;
						rawData.setByteAt(startByte, newByte);
					}
				}
			}
			else {
				// Little-endian mirror of the branch above: bytes shift toward higher bit numbers
				// with <<, and the carry comes from each lower byte's top bits.
				if ((size % 8) + (bitLength % 8) <= 8) {
					rawData.insertBytesAt(oldByteCount, insertCount);
					offsetShift = (int)(bitOffset % 8);
					offsetMask = (byte)0xFF;
					// Head bits are the low ones here, e.g. offsetShift 3 gives 0x07.
					offsetMask = (byte)((offsetMask & 0xFF) >>> (8 - offsetShift));
					lengthShift = (int)(bitLength % 8);
					j = newByteCount - 1;
					oldByte = rawData.byteAt(oldByteCount-1);
					newByte = (byte)(oldByte << lengthShift);
					for (i = oldByteCount - 2; i >= startByte; i--) {
						oldByte = rawData.byteAt(i);
						newByte |= ((oldByte & 0xFF) >>> (8 - lengthShift));
						rawData.setByteAt(j, newByte);
						j--;
						newByte = (byte)(oldByte << lengthShift);
					}
					if (bitLength < 8) {
						newByte = (byte)(oldByte & offsetMask);
						newByte |= (oldByte & ~offsetMask) << lengthShift;
						rawData.setByteAt(startByte, newByte);
					}
				}
				else {
					rawData.insertBytesAt(oldByteCount, insertCount);
					offsetShift = (int)(bitOffset % 8);
					offsetMask = (byte)0xFF;
					offsetMask = (byte)((offsetMask & 0xFF) >>> (8 - offsetShift));
					lengthShift = (int)(bitLength % 8);
					j = newByteCount - 1;
					newByte = (byte)0;
					oldByte = (byte)0;
					for (i = oldByteCount - 1; i >= startByte; i--) {
						oldByte = rawData.byteAt(i);
						newByte |= ((oldByte & 0xFF) >>> (8 - lengthShift));
						rawData.setByteAt(j, newByte);
						j--;
						newByte = (byte)(oldByte << lengthShift);
					}
					if (bitLength < 8) {
						newByte = (byte)(oldByte & offsetMask);
						newByte |= (oldByte & ~offsetMask) << lengthShift;
						rawData.setByteAt(startByte, newByte);
					}
				}
			}
		}
		// Every branch grows size by bitLength and counts one change.
		size += bitLength;
		incrementChangeCount();	
	}

	public void removeBitsAt(long bitOffset, long bitLength, boolean bigEndian) {
		long oldByteCount, newByteCount, removeCount, startFromByte, startToByte, i, j;
		byte oldByte, newByte;
		byte offsetMask;
		int offsetShift, lengthShift;
		if (bitOffset % 8 == 0 && bitLength % 8 == 0) {
			// Fully aligned removals drop whole bytes and skip all bit shifting.
			rawData.removeBytesAt(bitOffset/8, bitLength/8);
		}
		else {
			oldByteCount = rawData.size();
			// startToByte holds the first removed bit and startFromByte holds the first kept bit
			// after the range. removeCount bytes are trimmed once the tail has been shifted down.
			newByteCount = (size - bitLength + 7) / 8;
			removeCount = oldByteCount - newByteCount;
			startToByte = bitOffset / 8;
			startFromByte = (bitOffset+bitLength) / 8;
			if (bigEndian) {
				// For a whole-byte length at an unaligned offset, the head byte is saved and whole
				// bytes are removed. Its bits before the offset (offsetMask) are then merged with
				// the remaining bits of the byte that moved into its place.
				if (bitLength % 8 == 0) {
					newByte = rawData.byteAt(startToByte);
					rawData.removeBytesAt(startToByte, removeCount);
					offsetShift = (int)(bitOffset % 8);
					offsetMask = (byte)0xFF;
					offsetMask = (byte)((offsetMask >>> (8 - offsetShift)) << (8 - offsetShift));
					oldByte = rawData.byteAt(startToByte);
					newByte = (byte)((newByte & offsetMask) | (oldByte & ~offsetMask));
					rawData.setByteAt(startToByte, newByte);
				}
				else if ((bitOffset % 8) + (bitLength % 8) >= 8) {
					offsetShift = (int)(bitOffset % 8);
					offsetMask = (byte)0xFF;
					offsetMask = (byte)((offsetMask >>> (8 - offsetShift)) << (8 - offsetShift));
					lengthShift = (int)(bitLength % 8);
					oldByte = rawData.byteAt(startFromByte);
					newByte = rawData.byteAt(startToByte);
					newByte = (byte)((newByte & offsetMask) | ((oldByte >>> (8 - lengthShift) & ~offsetMask)));
					rawData.setByteAt(startToByte, newByte);
					j = startFromByte + 1;
					for (i = startToByte + 1; i <= newByteCount - 1; i++) {
						newByte = (byte)(oldByte << lengthShift);
						if (j < oldByteCount) {
							j++;
							oldByte = rawData.byteAt(j-1);
							newByte |= ((oldByte & 0xFF) >>> (8 - lengthShift));
						}
						rawData.setByteAt(i, newByte);
					}
					rawData.removeBytesAt(oldByteCount-removeCount, removeCount);
				}
				else {
					offsetShift = (int)(bitOffset % 8);
					offsetMask = (byte)0xFF;
					offsetMask = (byte)((offsetMask >>> (8 - offsetShift)) << (8 - offsetShift));
					lengthShift = (int)(bitLength % 8);
					oldByte = rawData.byteAt(startFromByte);
					newByte = rawData.byteAt(startToByte);
					newByte = (byte)((newByte & offsetMask) | ((oldByte << lengthShift) & ~offsetMask));
					j = startFromByte + 1;
					for (i = startToByte; i <= newByteCount - 1; i++) {
						if (j < oldByteCount) {
							j++;
							oldByte = rawData.byteAt(j-1);
							newByte |= (byte)((oldByte & 0xFF) >>> (8 - lengthShift));
						}
						rawData.setByteAt(i, newByte);
						newByte = (byte)(oldByte << lengthShift);
					}
					rawData.removeBytesAt(oldByteCount-removeCount, removeCount);
				}
			}
			else {
				// Little-endian mirror of the removals above, using low-bit head masks and >>> to
				// move later bits down.
				if (bitLength % 8 == 0) {
					newByte = rawData.byteAt(startToByte);
					rawData.removeBytesAt(startToByte, removeCount);
					offsetShift = (int)(bitOffset % 8);
					offsetMask = (byte)0xFF;
					offsetMask = (byte)((offsetMask & 0xFF) >>> (8 - offsetShift));
					oldByte = rawData.byteAt(startToByte);
					newByte = (byte)((newByte & offsetMask) | (oldByte & ~offsetMask));
					rawData.setByteAt(startToByte, newByte);
				}
				else if ((bitOffset % 8) + (bitLength % 8) >= 8) {
					offsetShift = (int)(bitOffset % 8);
					offsetMask = (byte)0xFF;
					offsetMask = (byte)((offsetMask & 0xFF) >>> (8 - offsetShift));
					lengthShift = (int)(bitLength % 8);
					oldByte = rawData.byteAt(startFromByte);
					newByte = rawData.byteAt(startToByte);
					newByte = (byte)((newByte & offsetMask) | (oldByte << (8 - lengthShift) & ~offsetMask));
					rawData.setByteAt(startToByte, newByte);
					j = startFromByte + 1;
					for (i = startToByte + 1; i <= newByteCount - 1; i++) {
						newByte = (byte)((oldByte & 0xFF) >>> lengthShift);
						if (j < oldByteCount) {
							j++;
							oldByte = rawData.byteAt(j-1);
							newByte |= (oldByte << (8 - lengthShift));
						}
						rawData.setByteAt(i, newByte);
					}
					rawData.removeBytesAt(oldByteCount-removeCount, removeCount);
				}
				else {
					offsetShift = (int)(bitOffset % 8);
					offsetMask = (byte)0xFF;
					offsetMask = (byte)((offsetMask & 0xFF) >>> (8 - offsetShift));
					lengthShift = (int)(bitLength % 8);
					oldByte = rawData.byteAt(startFromByte);
					newByte = rawData.byteAt(startToByte);
					newByte = (byte)(((newByte) & offsetMask) | ((oldByte & 0xFF) >>> lengthShift & ~offsetMask));
					j = startFromByte + 1;
					for (i = startToByte; i <= newByteCount - 1; i++) {
						if (j < oldByteCount) {
							j++;
							oldByte = rawData.byteAt(j-1);
							newByte |= (byte)(oldByte << (8 - lengthShift));
						}
						rawData.setByteAt(i, newByte);
						newByte = (byte)((oldByte & 0xFF) >>> lengthShift);
					}
					rawData.removeBytesAt(oldByteCount-removeCount, removeCount);
				}
			}
		
		}
		// Every branch shrinks size by bitLength and counts one change.
		size -= bitLength;
		incrementChangeCount();


		}

	public long findBytes(long searchStart, long searchExtent, byte[] findBytes, 
			CancelableThread thread, long progressFirstStep, long progressLastStep) throws CancelException {
	    
	    long foundOffset = -1;
	    // Search bounds must be whole bytes and inside bitSize().
	    if (searchStart + searchExtent > bitSize() || searchStart % 8 != 0 || searchExtent % 8 != 0) {
	        throw new ProgramError("Data.findBytes: bad param");
	    }
	    long fromByte = searchStart / 8;
	    // toByte is the last start byte where the whole pattern fits, e.g. 16 bytes from byte 0
	    // with a 3-byte pattern try starts 0 to 13. An empty pattern returns -1.
	    long toByte = fromByte + searchExtent / 8 - findBytes.length;
	    if (findBytes.length > 0) {
		    for (long k = fromByte; k <= toByte && foundOffset < 0; k++) {
		        if (rawData.byteAt(k) == findBytes[0]) {
		            // The result is a bit offset, or -1 when nothing matches.
		            foundOffset = k * 8;
		            for (int j = 1; j < findBytes.length && foundOffset >= 0; j++) {
		                if (rawData.byteAt(k+j) != findBytes[j]) {
		                    foundOffset = -1;
		                }
		            }
		        }
	            // Every 1024 bytes of absolute position, progress is reported as bytes scanned
	            // past progressFirstStep and cancellation is checked, ending the search with
	            // CancelException.
	            if ((k & 0x03FF) == 0 && thread != null) {
					thread.setProgressValue(progressFirstStep + k - fromByte);
					if (thread.isCancelled()) {
						throw new CancelException();
					}
				}
		    }
	    }
	    return foundOffset;
	    
	}

	/**
	 * Presents a byte range as characters for the org.apache.regexp matcher. Unicode mode reads
	 * two bytes per char, with bigEndian choosing which byte is high. Otherwise each byte maps
	 * through the Mac or Windows table in TextEncoding. Positions are char indexes relative to
	 * startByte.
	 */
	protected class DataCharIterator implements CharacterIterator {
	    
	    private long startByte;
	    private long extentBytes;
		private boolean unicode;
		private boolean bigEndian;
		private boolean macEncoding;
		private CancelableThread thread;
		private long progressFirstStep;
	    /**
	     * Counts charAt calls so progress and cancellation are checked once every 1024 reads.
	     */
	    private int cycle = 0;

		public DataCharIterator(long startByte, long extentBytes, boolean unicode, boolean bigEndian, boolean macEncoding, 
				CancelableThread thread, long progressFirstStep) {
	        this.startByte = startByte;
	        this.extentBytes = extentBytes;
	        this.unicode = unicode;
	        this.bigEndian = bigEndian;
	        this.macEncoding = macEncoding;
			this.thread = thread;
			this.progressFirstStep = progressFirstStep;
	    }
	    
	    public char charAt(int pos) {
	        
	        char c;
	        
	        if (unicode) {
	            int b1 = Data.this.rawData.byteAt(startByte + pos*2) & 0xFF;
	            int b2 = Data.this.rawData.byteAt(startByte + pos*2 + 1) & 0xFF;
				c = bigEndian ? (char)((b1 << 8) + b2) : (char)((b2 << 8) + b1);
	        }
	        else {
	            c = macEncoding ? TextEncoding.fromMac(Data.this.rawData.byteAt(startByte + pos) & 0xFF)
					: TextEncoding.fromWin(Data.this.rawData.byteAt(startByte + pos) & 0xFF);
	        }
			if (thread != null && (++cycle & 0x03FF) == 0) {
				thread.setProgressValue(progressFirstStep + pos);
				if (thread.isCancelled()) {
					// unchecked, since charAt cannot declare a checked exception
					throw new CancelRuntimeException();
				}
			}

	        return c;
	        
	    }
	    
	    public boolean isEnd(int pos) {
	        // Compares char positions against the byte extent, e.g. a 10-byte unicode range allows
	        // positions 0 to 4.
	        return unicode ? (pos * 2 >= extentBytes) : pos >= extentBytes;
	    }
	    
	    public String substring(int offset) {
	        throw new ProgramError("DataCharIterator.substring");
	    }

	    public String substring(int offset, int length) {
	        
	        StringBuffer buffer = new StringBuffer();
	        // Built from charAt, so these reads also count toward progress and can cancel.
	        for (int i = offset; i < offset + length; i++) {
	            buffer.append(charAt(i));
	        }
	        return buffer.toString();
	        
	    }
	    
	}
	
	public LongRange findRegExp(long searchStart, long searchExtent, boolean unicode, boolean bigEndian, boolean macEncoding, 
			String expr, CancelableThread thread, long progressFirstStep, long progressLastStep) throws CancelException {
	    
	    // Same byte-alignment and bounds checks as findBytes.
	    if (searchStart + searchExtent > bitSize() || searchStart % 8 != 0 || searchExtent % 8 != 0) {
	        throw new ProgramError("Data.findBytes: bad param");
	    }
	        
	    long fromByte = searchStart / 8;
	    long extentBytes = searchExtent / 8;
	    
	    RE r = null;
		LongRange found = null;
		
		try {
	        // A syntax error leaves r null, so the method returns null as if nothing matched, and
	        // prints the error only in debug builds.
	        r = new RE(expr);
	    }
	    catch (RESyntaxException e) {
			if (AppGE.DEBUG) {
				System.out.println(e.toString()); 
			}
	    }
	    
	    if (r != null) {
	        DataCharIterator dci = new DataCharIterator(fromByte, extentBytes, unicode, bigEndian, macEncoding, thread, progressFirstStep);
	        boolean success;
			try {
				// match scans for the first match from position 0 of the iterator.
				success = r.match(dci, 0);
				if (success) {
					long offset;
					long length;
					if (unicode) {
						// Char positions convert to bits through bytes. For example, fromByte 100
						// in unicode with a match at 3 of length 2 gives offset (100 + 6) * 8 =
						// 848 and length 32.
						offset = (fromByte + 2 * r.getParenStart(0)) * 8;
						length = r.getParenLength(0) * 2 * 8;
					}
					else {
						offset = (fromByte + r.getParenStart(0)) * 8;
						length = r.getParenLength(0) * 8;
					}
					found = new LongRange(offset, length);
				}
			}
			catch (CancelRuntimeException e) {
				// Cancellation raised inside charAt is turned back into the checked
				// CancelException that callers declare.
				throw new CancelException();
			}
	    }
		return found;
	}

}
