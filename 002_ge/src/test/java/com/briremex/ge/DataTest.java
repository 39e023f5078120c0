package com.briremex.ge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import org.junit.Test;

public class DataTest {
	// Bit fields are edited by removing and inserting bits at any offset; bytes with the high bit
	// set must move like any other, in both byte orders.
	@Test
	public void removingAndInsertingBitsKeepsTheOtherBits() {
		// Every byte has its high bit set, so sign extension would show up as wrong bits.
		byte[] bytes = { (byte) 0xB5, (byte) 0x9C, (byte) 0xE7 };
		for (boolean big : new boolean[] { true, false })
			for (int offset = 0; offset < 12; offset++)
				for (int length : new int[] { 3, 5, 8 }) {
					String was = bits(bytes, 24, big), at = big + " " + offset + "+" + length;
					Data data = new Data(bytes.clone());
					data.removeBitsAt(offset, length, big);
					// The expected bits are the old ones minus the range [offset, offset +
					// length).
					assertEquals(at, was.substring(0, offset) + was.substring(offset + length),
							bits(data.getBytes(), 24 - length, big));
					if (length == 8)
						continue;
					data.insertBitsAt(offset, length, big);
					String now = bits(data.getBytes(), 24, big);
					assertEquals(at, was.substring(0, offset) + was.substring(offset + length),
							now.substring(0, offset) + now.substring(offset + length));
				}
	}

	// A little-endian byte written at a bit offset keeps its high bit out of the next byte's other
	// bits; a little-endian long read near the end takes the bytes that are there.
	@Test
	public void littleEndianByteAtABitOffsetAndLongNearTheEnd() {
		Data data = new Data(new byte[3]);
		data.setByteAt(4, (byte) 0x80, false);
		// In little-endian order bit offset 4 starts inside byte 0. The value's top bit, bit 7,
		// lands at bit 11, which is bit 3 of byte 1, giving 0x08.
		assertArrayEquals(new byte[] { 0, 0x08, 0 }, data.getBytes());
		// Only three bytes exist, so the long is 0x000800.
		assertEquals(0x0800, data.getLong(0, false));
	}

	/** The first size bits, big-endian from each byte's top bit, little-endian from its bottom bit. */
	private static String bits(byte[] b, int size, boolean big) {
		StringBuilder s = new StringBuilder();
		for (int i = 0; i < size; i++)
			s.append(b[i / 8] >> (big ? 7 - i % 8 : i % 8) & 1);
		return s.toString();
	}
}
