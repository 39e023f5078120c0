package com.briremex.ge;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

public class UnitFloatTest {
	// -1234.5 as an 80-bit extended: sign and exponent 0xC009, mantissa 0x9A50000000000000
	// (explicit integer bit). Little-endian is the same 10 bytes reversed.
	private static final byte[] X80_BE = bytes(0xC0, 0x09, 0x9A, 0x50, 0, 0, 0, 0, 0, 0);

	// A float80 column reads and writes its value through FloatEncoding in the parse's byte order.
	@Test
	public void float80ReadsAndWritesExtendedInBothByteOrders() throws Exception {
		// A float80 unit spans ten bytes; the same unit serves both byte orders, so only the flags
		// change per pass.
		UnitFloat unit = new UnitFloat(80);
		for (boolean big : new boolean[] {true, false}) {
			Flags flags = new Flags(big, Literals.MAC_ROMAN, false, null);
			// A little-endian parse expects the big-endian bytes in reverse order.
			byte[] stored = big ? X80_BE : reversed(X80_BE);

			assertEquals(-1234.5, value(unit, stored, flags), 0);

			Data data = new Data(new byte[10]);
			// Parsing the text "-1234.5" must produce exactly the bytes that were just read as
			// that value.
			assertTrue(unit.setOrTestDataText(null, true, data, 0, 0, 0, 0, 0, "-1234.5", flags, 80,
					null, null, null).valid);
			// Reading all 80 bits back in the same byte order must give the stored layout.
			assertArrayEquals(stored, data.bytesAt(0, 80, big));

			// A 64-bit mantissa of all ones just below 2 rounds to nearest: 2.0.
			byte[] allOnes = bytes(0x3F, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF, 0xFF);
			assertEquals(2.0, value(unit, big ? allOnes : reversed(allOnes), flags), 0);
			// exponent 0x7FFF with a zero fraction is an infinity
			byte[] inf = bytes(0xFF, 0xFF, 0x80, 0, 0, 0, 0, 0, 0, 0);
			assertEquals(Double.NEGATIVE_INFINITY, value(unit, big ? inf : reversed(inf), flags), 0);
		}
	}

	private static double value(UnitFloat unit, byte[] stored, Flags flags) {
		// Any offset other than 0 would read past the ten bytes.
		return unit.getNumValue(null, new Data(stored), 0, flags, false).toDouble();
	}

	private static byte[] bytes(int... v) {
		byte[] b = new byte[v.length];
		for (int i = 0; i < v.length; i++)
			b[i] = (byte) v[i];
		return b;
	}

	private static byte[] reversed(byte[] b) {
		byte[] r = new byte[b.length];
		for (int i = 0; i < b.length; i++)
			r[i] = b[b.length - 1 - i];
		return r;
	}
}
