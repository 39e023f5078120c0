/*
 * A growable byte buffer in which `array` is the storage and `count` marks how many of its leading
 * bytes are real content. Readers fill it from a stream or file, editors insert, overwrite or cut
 * bytes, and ensureCapacity and trimToSize grow and shrink the storage underneath. The same
 * content can be read back as big-endian longs, as two-byte characters, as a CRC32 value or a
 * "SHA" digest. It can also be XOR-masked in place with a cycling key.
 */
package com.briremex.ge;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.zip.CRC32;

public class ByteArray {
	/**
	 * Invariant: count never exceeds array.length, and bytes at or past count are spare capacity,
	 * not content.
	 */
	protected int	count = 0;
	protected byte	array[] = new byte[0];
	public static final int	READ_BUFFER_SIZE = 0x1000;

	public ByteArray() {
	}

	public ByteArray(String str) {
		setText(str);
	}

	/**
	 * Wraps the caller's array without copying, so in-place edits such as xor or set also change
	 * that array.
	 */
	public ByteArray(byte b[]) {
		array = b;
		count = b.length;
	}

	public ByteArray(File file) throws IOException {
		read(file);
	}

	public ByteArray(InputStream in) throws IOException {
		read(in);
	}

	public ByteArray(int capacity) {
		ensureCapacity(capacity);
	}

	/**
	 * Trims first so the returned array's length equals size(); it is the internal array itself,
	 * not a copy.
	 */
	public byte[] getArray() {
		trimToSize();
		return array;
	}

	/**
	 * Appends everything up to end of stream to the current content. Storage grows by
	 * READ_BUFFER_SIZE on the first pass and whenever it fills. A read of 0 bytes just loops
	 * again, and only -1 ends the loop.
	 */
	public void read(InputStream in) throws IOException {
		int		len;
		boolean	first = true;

		do {
			if (first || array.length == count) {
				ensureCapacity(count + READ_BUFFER_SIZE);
				first = false;
			}
			len = in.read(array, count, array.length - count);
			if (len > 0)
				count += len;
		} while (len >= 0);

		// Drops the unused tail left by the last READ_BUFFER_SIZE growth.
		trimToSize();
	}

	public void read(File file) throws IOException {
		FileInputStream	in;

		// Pre-sizing to the file length lets the stream read land in place for files above
		// READ_BUFFER_SIZE bytes.
		ensureCapacity((int) file.length());
		in = new FileInputStream(file);
		try {
			read(in);
		} finally {
			in.close();
		}
	}

	/**
	 * Creates any missing parent directories and writes only the first count bytes, not spare
	 * capacity.
	 */
	public void write(File file) throws IOException {
		File			parent;

		parent = file.getParentFile();
		if (parent != null && !parent.exists())
			parent.mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(array, 0, count);
		out.close();
	}

	public int size() {
		return count;
	}

	/**
	 * Grows to exactly minCapacity with no headroom, so every add past the current length
	 * reallocates and copies.
	 */
	public void ensureCapacity(int minCapacity) {
		byte	newArray[];
		int		i;

		if (array.length < minCapacity) {
			newArray = new byte[minCapacity];
			System.arraycopy(array, 0, newArray, 0, array.length);
			for (i = array.length; i < minCapacity; i++)
				newArray[i] = (byte) 0;
			array = newArray;
		}
	}

	public void trimToSize() {
		byte[]	newArray;

		if (array.length > count) {
			newArray = new byte[count];
			System.arraycopy(array, 0, newArray, 0, count);
			array = newArray;
		}
	}

	public byte get(int index) {
		if (index < 0 || index >= count)
			throw new IndexOutOfBoundsException();

		return array[index];
	}

	/**
	 * Returns a fresh copy of bytes [index, index + length); the range must lie within the
	 * content.
	 */
	public byte[] get(int index, int length) {
		if (index < 0 || index + length > count)
			throw new IndexOutOfBoundsException();
		byte[] bb = new byte[length];
		System.arraycopy(array, index, bb, 0, length);
		return bb;
	}

	/**
	 * Reads 8 bytes as a big-endian long and needs index + 8 <= count. For example, bytes 00 00 00
	 * 00 00 00 01 2C give 300.
	 */
	public long getLong(int index) {
		if (index < 0 || index + 7 >= count)
			throw new IndexOutOfBoundsException();

		return ((long) array[index] & 0xff) << 56
				| ((long) array[index + 1] & 0xff) << 48
				| ((long) array[index + 2] & 0xff) << 40
				| ((long) array[index + 3] & 0xff) << 32
				| ((long) array[index + 4] & 0xff) << 24
				| ((long) array[index + 5] & 0xff) << 16
				| ((long) array[index + 6] & 0xff) << 8
				| (long) array[index + 7] & 0xff;
	}

	public void add(byte b) {
		ensureCapacity(count + 1);
		array[count++] = b;
	}

	/**
	 * Inverse of getLong: writes the most significant byte first, so add(300L) appends 00 00 00 00
	 * 00 00 01 2C.
	 */
	public void add(long l) {
		ensureCapacity(count + 8);
		array[count++] = (byte) (0xff & (l >> 56));
		array[count++] = (byte) (0xff & (l >> 48));
		array[count++] = (byte) (0xff & (l >> 40));
		array[count++] = (byte) (0xff & (l >> 32));
		array[count++] = (byte) (0xff & (l >> 24));
		array[count++] = (byte) (0xff & (l >> 16));
		array[count++] = (byte) (0xff & (l >> 8));
		array[count++] = (byte) (0xff & l);
	}

	/**
	 * Copies only b's first size() bytes, not its spare capacity.
	 */
	public void add(ByteArray b) {
		int		size = b.size();

		ensureCapacity(count + size);
		System.arraycopy(b.array, 0, array, count, size);
		count += size;
	}

	/**
	 * Out-of-range positions are clamped to [0, count] rather than rejected, so -5 inserts at the
	 * front.
	 */
	public void add(int index, byte b) {
		if (index < 0)
			index = 0;
		if (index > count)
			index = count;
		ensureCapacity(count + 1);
		System.arraycopy(array, index, array, index + 1, count - index);
		array[index] = b;
		count++;
	}

	/**
	 * Writing at or past count extends the content to index + 1. Bytes in the gap are zeros when
	 * storage was freshly grown, and otherwise whatever the storage already held.
	 */
	public void set(int index, byte b) {
		if (index < 0)
			throw new IndexOutOfBoundsException();
		else if (index >= count) {
			ensureCapacity(index + 1);
			count = index + 1;
		}
		array[index] = b;
	}

	public void remove(int index) {
		if (index < 0 || index >= count)
			throw new IndexOutOfBoundsException();

		System.arraycopy(array, index + 1, array, index, count - index - 1);
		count--;
	}

	/**
	 * Shifts the tail left over the removed range; capacity is kept.
	 */
	public void remove(int index, int length) {
		if (index < 0 || index + length > count)
			throw new IndexOutOfBoundsException();

		System.arraycopy(array, index + length, array, index, count - index - length);
		count -= length;
	}

	public boolean isEmpty() {
		return count == 0;
	}

	/**
	 * Only resets count; storage and its old bytes stay allocated.
	 */
	public void clear() {
		count = 0;
	}

	// toggles the data with a repeating mask built from pairs of key characters
	public void shift() {
		// The key has 20 characters, an even count, so byte i always combines characters 2i mod 20
		// and 2i+1 mod 20. The mask pattern therefore repeats every 10 bytes.
		String key = new String("Briremex " +
				"GeneralEdit");
		int keyLen = key.length();
		int index = 0;
		byte mask;
		for (int i = 0; i < count; i++) {
			// The cast keeps the low 8 bits of the shifted character. Because XOR undoes itself,
			// calling shift twice restores the data.
			mask = (byte)(key.charAt(index++ % keyLen) << 3);
			mask ^= (byte)key.charAt(index++ % keyLen);
			array[i] ^= mask;
		}
	}

	/**
	 * Replaces the content with each character as two bytes, high byte first, so "A" becomes 00
	 * 41.
	 */
	public void setText(String str) {
		int		c, i;

		clear();
		ensureCapacity(str.length() * 2);
		for (i = 0; i < str.length(); i++) {
			c = str.charAt(i);
			c &= 0xffff;
			add((byte) (c >>> 8));
			add((byte) (c & 0xff));
		}
	}

	/**
	 * CRC32 over the content bytes only; the result fits in the low 32 bits of the long.
	 */
	public long checksum() {
		CRC32	check;

		check = new CRC32();
		check.reset();
		check.update(array, 0, count);
		return check.getValue();
	}

	/**
	 * Key bytes repeat cyclically from key[0]. An empty key throws on the first byte if there is
	 * any content.
	 */
	public void xor(byte key[]) {
		int		i, k = 0;
		int		cycle = key.length;

		for (i = 0; i < count; i++) {
			array[i] = (byte) (key[k++] ^ array[i]);
			if (k == cycle)
				k = 0;
		}
	}

	/**
	 * The result's length matches digestLength().
	 */
	public byte[] digest() throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("SHA");
		md.update(array, 0, count);
		return md.digest();
	}

	/**
	 * Lets callers size fixed-width digest fields before any digest is computed.
	 */
	public static int digestLength() throws NoSuchAlgorithmException {
		MessageDigest md = MessageDigest.getInstance("SHA");
		return md.getDigestLength();
	}

	/**
	 * Inverse of setText: pairs bytes high-first into characters, and a trailing odd byte is
	 * ignored.
	 */
	public String getText() {
		StringBuffer	buffer;

		int		c, i, k;
		buffer = new StringBuffer();

		k = 0;
		for (i = 0; i < count / 2; i++) {
			c = (int) array[k++];
			c &= 0xff;
			c <<= 8;
			c |= (int) array[k++] & 0xff;
			buffer.append((char) c);
		}
		return buffer.toString();
	}

}
