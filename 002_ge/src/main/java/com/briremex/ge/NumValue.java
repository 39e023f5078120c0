package com.briremex.ge;

import java.math.BigInteger;

/*
	we have four kinds of number,
	integer (i32)
	long (i64)
	float (f)
	literal (s)
	
	for each kind we have a constructor, valid(), lessThan(),
	add(), toString(), and equals().  We also have a constructor that takes a 
	string, kind, and base.  
	
	The add() method is used for enumeration.  It temporarily turns
	a literal into an int, adds, then turns it back into a literal of the same 
	encoding and byte order.  A literal shorter than four characters, such as "A",
	is converted using only the characters it has.
*/

public class NumValue {

	/**
	 * The accepted 32-bit range runs from -0x80000000 up to 0xFFFFFFFF, so both signed and
	 * unsigned text parse. For example, "FFFFFFFF" in base 16 is in range and `intValue()` later
	 * keeps its low 32 bits, giving -1.
	 */
	public static final BigInteger MIN_INT_VALUE = new BigInteger("-80000000", 16);
	public static final BigInteger MAX_INT_VALUE = new BigInteger("FFFFFFFF", 16);
	/**
	 * Same dual signed/unsigned range for 64 bits: "FFFFFFFFFFFFFFFF" is accepted and becomes -1
	 * through `longValue()`.
	 */
	public static final BigInteger MIN_LONG_VALUE = new BigInteger("-8000000000000000", 16);
	public static final BigInteger MAX_LONG_VALUE = new BigInteger("FFFFFFFFFFFFFFFF", 16);
	
	/**
	 * Output formats used by `toString` and `getPrefix`; these are separate from the `kind` codes
	 * below, and a number's format follows its `base`.
	 */
	public static final int numberType_Decimal = 1;
	public static final int numberType_Hex = 2;
	public static final int numberType_Binary = 3;
	public static final int numberType_Octal = 4;
	public static final int numberType_Literal = 5;
	public static final int numberType_Float = 6;

	/**
	 * Kinds 4 to 9 pair a text encoding with the byte order used when a literal is packed into an
	 * `int`. Kind 10 holds literal text whose slash escapes are still raw.
	 */
	public static final int numberKind_None = 0;
	public static final int numberKind_Integer32 = 1;
	public static final int numberKind_Integer64 = 2;
	public static final int numberKind_Float = 3;
	public static final int numberKind_LiteralMacRomanLE = 4;
	public static final int numberKind_LiteralWinLatin1LE = 5;
	public static final int numberKind_LiteralUTF16LE = 6;
	public static final int numberKind_LiteralMacRomanBE = 7;
	public static final int numberKind_LiteralWinLatin1BE = 8;
	public static final int numberKind_LiteralUTF16BE = 9;
	public static final int numberKind_LiteralUnconvertedSlash = 10;
	
	public static final int prefixType_Standard = 0;
	public static final int prefixType_None = 1;
	public static final int prefixType_0x = 2;
	public static final int prefixType_Dollar = 3;

	/**
	 * Values for the `unsigned` field; `toString()` also passes `is_Signed` (false) as its
	 * `noLeadingZeroPad` argument.
	 */
	public static final boolean is_Unsigned = true;
	public static final boolean is_Signed = false;

	public int kind;

	public int i32;   //should probably switch to all longs here
	public long i64;
	public double f;	
	public StringBuffer s;
	
	/**
	 * `unsigned` only changes how negative integers print. `base` is the parse radix and picks the
	 * format used by `toString()`.
	 */
	public boolean unsigned;
	public int base;
	
	/**
	 * Copies every field, but `s` is assigned, not copied, so both objects share one
	 * `StringBuffer`. A later `convertLiteral` on either one therefore rewrites the text of both.
	 */
	public NumValue(NumValue ref) {
		i32 = ref.i32;
		i64 = ref.i64;
		f = ref.f;
		s = ref.s;
		unsigned = ref.unsigned;
		base = ref.base;
		kind = ref.kind;
	}

	// use this if the slash character will be converted later.
	public NumValue(String value, int literalsType, boolean intIsBigEndian) {
		// A null value gives kind `None` and leaves `s` null, so the result fails `valid()`.
		if (value == null) {
			kind = numberKind_None;
		}
		else {
			s = new StringBuffer(value);
			// A `literalsType` of -1, 0, 1 or 2 maps to unconverted slash, MacRoman, WinLatin1 or
			// UTF16, in the BE or LE variant. Any other value leaves `kind` at `None` even though
			// `s` is set.
			if (intIsBigEndian) {
				switch (literalsType) {
				case -1:
					kind = numberKind_LiteralUnconvertedSlash;
					break;
				case 0:
					kind = numberKind_LiteralMacRomanBE;
					break;
				case 1:
					kind = numberKind_LiteralWinLatin1BE;
					break;
				case 2:
					kind = numberKind_LiteralUTF16BE;
					break;					
				}
			}
			else {  // intIsLittleEndian
				switch (literalsType) {
				case -1:
					kind = numberKind_LiteralUnconvertedSlash;
					break;				
				case 0:
					kind = numberKind_LiteralMacRomanLE;
					break;
				case 1:
					kind = numberKind_LiteralWinLatin1LE;
					break;
				case 2:
					kind = numberKind_LiteralUTF16LE;
					break;					
				}
			}
		}
		unsigned = is_Signed;
		base = 10;
	}

	// constructors for valid values
	public NumValue(int v) {
		i32 = v;
		unsigned = is_Signed;
		base = 10;
		kind = numberKind_Integer32;
	}

	/**
	 * `b` is kept as given; `toString()` prints in binary, octal or hex only when `b` is 2, 8 or
	 * 16.
	 */
	public NumValue(int v, boolean u, int b) {
		i32 = v;
		unsigned = u;
		base = b;
		kind = numberKind_Integer32;
	}

	public NumValue(long v) {
		i64 = v;
		unsigned = is_Signed;
		base = 10;
		kind = numberKind_Integer64;
	}

	public NumValue(long v, boolean u, int b) {
		i64 = v;
		unsigned = u;
		base = b;
		kind = numberKind_Integer64;
	}

	public NumValue(double v) {
		f = v;
		unsigned = is_Signed;
		base = 10;
		kind = numberKind_Float;
	}

	/**
	 * A finite float is widened through its shortest decimal text, so 0.1f is stored as 0.1 rather
	 * than the 0.10000000149011612 that a direct cast would give. NaN and the infinities are
	 * mapped directly.
	 */
	public NumValue(float v) {
		if (Float.isNaN(v)) {
			f = Double.NaN;
		} else if (Float.isInfinite(v)) {
			f = (v > 0) ? Double.POSITIVE_INFINITY : Double.NEGATIVE_INFINITY;
		} else {
			String floatString = Float.toString(v);
			f = Double.valueOf(floatString).doubleValue();
		}
		unsigned = is_Signed;
		base = 10;
		kind = numberKind_Float;
	}

	// will throw a NumberFormatException
	public NumValue(String strval, boolean u, int k, int b) throws NumberFormatException {
		// One trailing 'L' is dropped after trimming, so "FFL" with kind `Integer32` and base 16
		// yields 255. A bad digit, or a value outside the range constants, throws
		// `NumberFormatException`.
		strval = strval.trim();
		int strlen = strval.length();
		if (strlen > 0 && strval.charAt(strlen - 1) == 'L') {
			strval = strval.substring(0, strlen - 1);
		}
		switch (k) {
		case numberKind_Integer32:
			i32 = stringToInt(strval, b);
			break;
		case numberKind_Integer64:
			i64 = stringToLong(strval, b);
			break;
		// The `Float` kind ignores `b` and parses decimal float text.
		case numberKind_Float:
			f = new Double(strval).doubleValue();
			break;
		case numberKind_LiteralMacRomanLE:
		case numberKind_LiteralWinLatin1LE:
		case numberKind_LiteralUTF16LE:
		case numberKind_LiteralMacRomanBE:
		case numberKind_LiteralWinLatin1BE:
		case numberKind_LiteralUTF16BE:
		case numberKind_LiteralUnconvertedSlash:
			s = new StringBuffer(strval);
			break;
		}
		// An unrecognised `k` is still stored as the kind, with all value fields left at their
		// defaults.
		unsigned = u;
		base = b;
		kind = k;
	}

	/**
	 * Only acts on unconverted-slash literals; every other kind is left untouched. The escapes are
	 * decoded for the chosen `literalsType`, and the kind is then set to the matching encoding and
	 * byte order. A -1 type throws `ProgramError`. A type other than -1 to 2 rewrites the text but
	 * leaves the kind unconverted.
	 */
	public static void convertLiteral(int literalsType, boolean intIsBigEndian, NumValue num) { 
		if (num.kind == numberKind_LiteralUnconvertedSlash) {
			if (literalsType == -1) {
				throw new ProgramError("NumValue.convertLiteral unconverted type");				
			}
			String newString = StringUtil.slashCharToChar(num.s.toString(), literalsType);
			// Replaces the contents in place rather than assigning a new buffer, so every
			// `NumValue` sharing this buffer sees the decoded text.
			num.s.replace(0, num.s.length(), newString);
			if (intIsBigEndian) {
				switch (literalsType) {
				case 0:
					num.kind = numberKind_LiteralMacRomanBE;
					break;
				case 1:
					num.kind = numberKind_LiteralWinLatin1BE;
					break;
				case 2:
					num.kind = numberKind_LiteralUTF16BE;
					break;
				}
			}
			else {  // intIsLittleEndian
				switch (literalsType) {
				case 0:
					num.kind = numberKind_LiteralMacRomanLE;
					break;
				case 1:
					num.kind = numberKind_LiteralWinLatin1LE;
					break;
				case 2:
					num.kind = numberKind_LiteralUTF16LE;
					break;
				}		
			}
		}
	}
	
	/**
	 * Accepts -2^31 through 2^32-1 and keeps the low 32 bits. "100000000" in hex exceeds the
	 * maximum and throws, while "FFFFFFFF" passes and returns -1.
	 */
	protected int stringToInt(String token, int radix) throws NumberFormatException {
		BigInteger bi = new BigInteger(token, radix);
		if (bi.compareTo(MIN_INT_VALUE) < 0 || bi.compareTo(MAX_INT_VALUE) > 0) {
			throw new NumberFormatException("outside of range");
		}
		else {
			return bi.intValue();
		}
	}
	
	/**
	 * 64-bit counterpart of `stringToInt`, accepting -2^63 through 2^64-1 and keeping the low 64
	 * bits.
	 */
	protected long stringToLong(String token, int radix) throws NumberFormatException {
		BigInteger bi = new BigInteger(token, radix);
		if (bi.compareTo(MIN_LONG_VALUE) < 0 || bi.compareTo(MAX_LONG_VALUE) > 0) {
			throw new NumberFormatException("outside of range");
		}
		else {
			return bi.longValue();
		}	
	}

	// ignores any parse exceptions, leaving the number at zero
	public NumValue(String strval, int k, int b) {
		// Unlike the throwing constructor, this one strips no trailing 'L', and it parses the
		// `Float` kind as an integer in radix `b`. So "1.5" throws here and `f` stays 0.0. A null
		// `strval` for a numeric kind raises `NullPointerException`, which this catch does not
		// take.
		try {
			switch (k) {
			case numberKind_Integer32:
				i32 = stringToInt(strval.trim(), b);
				break;
			case numberKind_Integer64:
				i64 = stringToLong(strval.trim(), b);
				break;
			case numberKind_Float:
				f = (double) (new BigInteger(strval.trim(), b)).doubleValue();
				break;
			case numberKind_LiteralMacRomanLE:
			case numberKind_LiteralWinLatin1LE:
			case numberKind_LiteralUTF16LE:
			case numberKind_LiteralMacRomanBE:
			case numberKind_LiteralWinLatin1BE:
			case numberKind_LiteralUTF16BE:
			case numberKind_LiteralUnconvertedSlash:
				// Literal text is stored untrimmed here.
				s = new StringBuffer(strval);
				break;
			}
		}
		catch (NumberFormatException e) {
			// the number keeps its default value
		}
		unsigned = is_Signed;
		base = b;
		kind = k;
	}

	public boolean valid() {
		// Checks only the kind, so a number whose parse failed in the non-throwing constructor
		// still counts as valid with value zero.
		return kind != numberKind_None;
	}

	/**
	 * `int` and `long` sums wrap on overflow. A literal is packed, incremented and unpacked, so
	 * the result always has four chars (two for UTF-16). For example, a one-char big-endian
	 * literal packs to its byte value b alone; adding 1 gives b+1, which unpacks as three chars
	 * for byte 0 followed by the char for b+1. A `None` kind is left unchanged.
	 */
	public void add(int amount) {
		switch (kind) {
		case numberKind_Integer32:
			i32 = i32 + amount;
			break;
		case numberKind_Integer64:
			i64 = i64 + amount;
			break;
		case numberKind_Float:
			f = f + amount;
			break;
		case numberKind_LiteralMacRomanLE:
			s = osTypeToStrMac(strToOSTypeMac(s, false) + amount, false);
			break;
		case numberKind_LiteralWinLatin1LE:
			s = osTypeToStrWin(strToOSTypeWin(s, false) + amount, false);
			break;
		case numberKind_LiteralUTF16LE:
			s = osTypeToStrUnicode(strToOSTypeUnicode(s, false) + amount, false);
			break;
		case numberKind_LiteralMacRomanBE:
			s = osTypeToStrMac(strToOSTypeMac(s, true) + amount, true);
			break;
		case numberKind_LiteralWinLatin1BE:
			s = osTypeToStrWin(strToOSTypeWin(s, true) + amount, true);
			break;
		case numberKind_LiteralUTF16BE:
			s = osTypeToStrUnicode(strToOSTypeUnicode(s, true) + amount, true);
			break;
		case numberKind_LiteralUnconvertedSlash:
			throw new ProgramError("NumValue.add: unconverted type");			
		}
	}

	/**
	 * Unpacks four bytes through the Mac table. Big-endian fills indexes 3 down to 0 from the low
	 * byte up, so the most significant byte lands first. Little-endian fills from index 0, so
	 * 0x41424344 gives bytes 44, 43, 42, 41 in order. The unsigned shift `>>>` keeps all four
	 * bytes for negative values.
	 */
	public static StringBuffer osTypeToStrMac(int x, boolean isBigEndian) {
		StringBuffer str = new StringBuffer("????");
		if (isBigEndian) {
			for (int i = 3; i >= 0; i--) {
				str.setCharAt(i, TextEncoding.fromMac(x & 0xFF));
				x = x >>> 8;
			}
		}
		else {
			for (int i = 0; i <= 3; i++) {
				str.setCharAt(i, TextEncoding.fromMac(x & 0xFF));
				x = x >>> 8;
			}	
		}
		return str;
	}

	/**
	 * Packs at most the first four chars. Big-endian reads left to right, shifting earlier chars
	 * upward, so two chars give c0<<8 | c1. Little-endian reads from index min(3, len-1) down to
	 * 0, so char 0 ends in the lowest byte. An empty buffer gives 0. Because `&` binds tighter
	 * than `|`, each converted char is masked to 8 bits before it is merged.
	 */
	public static int strToOSTypeMac(StringBuffer str, boolean isBigEndian) {
		int x = 0;
		if (isBigEndian) {
			for (int i = 0; (i < 4) && (i < str.length()); i++) {
				x = x << 8;
				x = x | (int) TextEncoding.toMac(str.charAt(i)) & 0xFF;
			}
		}
		else {
			for (int i = Math.min(3, str.length() - 1); i >= 0; i--) {
				x = x << 8;
				x = x | (int) TextEncoding.toMac(str.charAt(i)) & 0xFF;
			}
		}
		return x;
	}

	/**
	 * Same packing as the `StringBuffer` overload, for a `String`.
	 */
	public static int strToOSTypeMac(String str, boolean isBigEndian) {
		int x = 0;
		if (isBigEndian) {
			for (int i = 0; (i < 4) && (i < str.length()); i++) {
				x = x << 8;
				x = x | (int) TextEncoding.toMac(str.charAt(i)) & 0xFF;
			}
		}
		else {
			for (int i = Math.min(3, str.length() - 1); i >= 0; i--) {
				x = x << 8;
				x = x | (int) TextEncoding.toMac(str.charAt(i)) & 0xFF;
			}
		}
		return x;
	}

	/**
	 * Same byte layout as `osTypeToStrMac`, decoding each byte through the Windows table.
	 */
	public static StringBuffer osTypeToStrWin(int x, boolean isBigEndian) {
		StringBuffer str = new StringBuffer("????");
		if (isBigEndian) {
			for (int i = 3; i >= 0; i--) {
				str.setCharAt(i, TextEncoding.fromWin(x & 0xFF));
				x = x >>> 8;
			}
		}
		else {
			for (int i = 0; i <= 3; i++) {
				str.setCharAt(i, TextEncoding.fromWin(x & 0xFF));
				x = x >>> 8;
			}	
		}
		return str;
	}

	/**
	 * Same packing as `strToOSTypeMac`, encoding each char through the Windows table.
	 */
	public static int strToOSTypeWin(StringBuffer str, boolean isBigEndian) {
		int x = 0;
		if (isBigEndian) {
			for (int i = 0; (i < 4) && (i < str.length()); i++) {
				x = x << 8;
				x = x | (int) TextEncoding.toWin(str.charAt(i)) & 0xFF;
			}
		}
		else {
			for (int i = Math.min(3, str.length() - 1); i >= 0; i--) {
				x = x << 8;
				x = x | (int) TextEncoding.toWin(str.charAt(i)) & 0xFF;
			}
		}
		return x;
	}

	/**
	 * `String` overload of the Windows packing, with identical ordering and length rules.
	 */
	public static int strToOSTypeWin(String str, boolean isBigEndian) {
		int x = 0;
		if (isBigEndian) {
			for (int i = 0; (i < 4) && (i < str.length()); i++) {
				x = x << 8;
				x = x | (int) TextEncoding.toWin(str.charAt(i)) & 0xFF;
			}
		}
		else {
			for (int i = Math.min(3, str.length() - 1); i >= 0; i--) {
				x = x << 8;
				x = x | (int) TextEncoding.toWin(str.charAt(i)) & 0xFF;
			}
		}
		return x;
	}


	/**
	 * Splits the `int` into two raw 16-bit chars with no table. 0x00410042 gives chars 0x0041,
	 * 0x0042 for big-endian and the reverse for little-endian.
	 */
	public static StringBuffer osTypeToStrUnicode(int x, boolean isBigEndian) {
		StringBuffer str = new StringBuffer("??");
		if (isBigEndian) {
			for (int i = 1; i >= 0; i--) {
				str.setCharAt(i, (char) (x & 0xFFFF));
				x = x >>> 16;
			}
		}
		else {
			for (int i = 0; i <= 1; i++) {
				str.setCharAt(i, (char) (x & 0xFFFF));
				x = x >>> 16;
			}
		}
		return str;
	}

	/**
	 * Packs at most two chars of 16 bits each, the first char high for big-endian and low for
	 * little-endian. One char packs to just its code, and an empty buffer gives 0.
	 */
	public static int strToOSTypeUnicode(StringBuffer str, boolean isBigEndian) {
		int x = 0;
		if (isBigEndian) {
			for (int i = 0; (i < 2) && (i < str.length()); i++) {
			    x = x << 16;
				 x = x | (int) ((char) str.charAt(i)) & 0xFFFF;
			}
		}
		else {
			for (int i = Math.min(1, str.length() - 1); i >= 0; i--) {
			    x = x << 16;
				 x = x | (int) ((char) str.charAt(i)) & 0xFFFF;
			}
		}
		return x;
	}

	/**
	 * `String` overload of the UTF-16 packing.
	 */
	public static int strToOSTypeUnicode(String str, boolean isBigEndian) {
		int x = 0;
		if (isBigEndian) {
			for (int i = 0; (i < 2) && (i < str.length()); i++) {
			    x = x << 16;
				 x = x | (int) ((char) str.charAt(i)) & 0xFFFF;
			}
		}
		else {        // intIsLittleEndian
			for (int i = Math.min(1, str.length() - 1); i >= 0; i--) {
			    x = x << 16;
				 x = x | (int) ((char) str.charAt(i)) & 0xFFFF;
			}
		}
		return x;
	}


	/**
	 * A `long` is cut to its low 32 bits, and a `double` is truncated toward zero by the Java
	 * cast. A literal returns its packed value in its own byte order, and a `None` kind returns 0.
	 */
	public int toInteger() {
		int m = 0;
		switch (kind) {
		case numberKind_Integer32:
			m = i32;
			break;
		case numberKind_Integer64:
			m = (int) i64;
			break;
		case numberKind_Float:
			m = (int) f;
			break;
		case numberKind_LiteralMacRomanLE:
			m = strToOSTypeMac(s, false);
			break;			
		case numberKind_LiteralWinLatin1LE:
			m = strToOSTypeWin(s, false);
			break;
		case numberKind_LiteralUTF16LE:
			m = strToOSTypeUnicode(s, false);
			break;					
		case numberKind_LiteralMacRomanBE:
			m = strToOSTypeMac(s, true);
			break;
		case numberKind_LiteralWinLatin1BE:
			m = strToOSTypeWin(s, true);
			break;
		case numberKind_LiteralUTF16BE:
			m = strToOSTypeUnicode(s, true);
			break;					
		case numberKind_LiteralUnconvertedSlash:
			throw new ProgramError("NumValue.toInteger: unconverted type");			
		}
		return m;		
	}

	/**
	 * A packed literal is masked to its unsigned value, so 0xFFFFFFFF gives 4294967295 rather than
	 * -1. An `i32` is sign-extended instead.
	 */
	public long toLong() {
		long m = 0;
		switch (kind) {
		case numberKind_Integer32:
			m = i32;
			break;
		case numberKind_Integer64:
			m = i64;
			break;
		case numberKind_Float:
			m = (long) f;
			break;
		case numberKind_LiteralMacRomanLE:
			m = ((long) strToOSTypeMac(s, false)) & 0xFFFFFFFFL;
			break;
		case numberKind_LiteralWinLatin1LE:
			m = ((long) strToOSTypeWin(s, false)) & 0xFFFFFFFFL;
			break;
		case numberKind_LiteralUTF16LE:
			m = ((long) strToOSTypeUnicode(s, false)) & 0xFFFFFFFFL;
			break;					
		case numberKind_LiteralMacRomanBE:
			m = ((long) strToOSTypeMac(s, true)) & 0xFFFFFFFFL;
			break;			
		case numberKind_LiteralWinLatin1BE:
			m = ((long) strToOSTypeWin(s, true)) & 0xFFFFFFFFL;
			break;
		case numberKind_LiteralUTF16BE:
			m = ((long) strToOSTypeUnicode(s, true)) & 0xFFFFFFFFL;
			break;					
		case numberKind_LiteralUnconvertedSlash:
			throw new ProgramError("NumValue.toLong: unconverted type");			
		}
		return m;		
	}

	/**
	 * Here a packed literal is widened as a signed `int`, so a first byte of 0x80 or above in a
	 * big-endian literal yields a negative double.
	 */
	public double toDouble() {
		double m = 0;
		switch (kind) {
		case numberKind_Integer32:
			m = i32;
			break;
		case numberKind_Integer64:
			m = i64;
			break;
		case numberKind_Float:
			m = f;
			break;
		case numberKind_LiteralMacRomanLE:
			m = strToOSTypeMac(s, false);
			break;
		case numberKind_LiteralWinLatin1LE:
			m = strToOSTypeWin(s, false);
			break;
		case numberKind_LiteralUTF16LE:
			m = strToOSTypeUnicode(s, false);
			break;					
		case numberKind_LiteralMacRomanBE:
			m = strToOSTypeMac(s, true);
			break;			
		case numberKind_LiteralWinLatin1BE:
			m = strToOSTypeWin(s, true);
			break;
		case numberKind_LiteralUTF16BE:
			m = strToOSTypeUnicode(s, true);
			break;					
		case numberKind_LiteralUnconvertedSlash:
			throw new ProgramError("NumValue.toDouble: unconverted type");			
		}
		return m;		
	}

	// intIsBigEndian is only used if the kind is an integer kind.
	public String toLiteral(int literalsType, boolean intIsBigEndian) {
		String str = "";
		switch (kind) {
		case numberKind_Integer32:
			switch (literalsType) {		
			case 0:
				str = osTypeToStrMac(i32, intIsBigEndian).toString();
				break;
			case 1:
				str = osTypeToStrWin(i32, intIsBigEndian).toString();
				break;
			case 2:
				str = osTypeToStrUnicode(i32, intIsBigEndian).toString();
				break;		
			case -1:
				throw new ProgramError("NumValue.toLiteral: unconverted type");			
			}
			break;
		case numberKind_Integer64:
			switch (literalsType) {
			case 0:
				str = osTypeToStrMac((int)i64, intIsBigEndian).toString();
				break;
			case 1:
				str = osTypeToStrWin((int)i64, intIsBigEndian).toString();
				break;
			case 2:
				str = osTypeToStrUnicode((int)i64, intIsBigEndian).toString();
				break;
			case -1:
				throw new ProgramError("NumValue.toLiteral: unconverted type");
			}
			break;			
		case numberKind_Float:
			str = "";
			break;
		case numberKind_LiteralMacRomanLE:
		case numberKind_LiteralWinLatin1LE:
		case numberKind_LiteralUTF16LE:
		case numberKind_LiteralMacRomanBE:
		case numberKind_LiteralWinLatin1BE:
		case numberKind_LiteralUTF16BE:
		case numberKind_LiteralUnconvertedSlash:
			str = s.toString();
			break;								
		}
		return str;
	}
	
	/**
	 * `leadingZeroes` is 0, so no padding is added. Any base other than 2, 8 or 16 prints in
	 * decimal.
	 */
	public String toString() {
		String returnString;
		switch (base) {
			case 2:
				returnString = toString(prefixType_Standard, numberType_Binary, 0, is_Signed);
				break;
			case 8:
				returnString = toString(prefixType_Standard, numberType_Octal, 0, is_Signed);
				break;
			case 16:
				returnString = toString(prefixType_Standard, numberType_Hex, 0, is_Signed);
				break;
			default:
				returnString = toString(prefixType_Standard, numberType_Decimal, 0, is_Signed);
				break;
		}
		return returnString;
	}

	public String toString(int prefixFormat, int numberFormat)
	{
		return toString(prefixFormat, numberFormat, 0, is_Signed);
	}

	/**
	 * Passes false as `noLeadingZeroPad`, so unsigned non-decimal integers get zero-padded to
	 * `leadingZeroes` digits.
	 */
	public String toString(int prefixFormat, int numberFormat, int leadingZeroes)
	{
		return toString(prefixFormat, numberFormat, leadingZeroes, is_Signed);	
	}
	
	/**
	 * The standard style leaves decimal bare, while the 0x style marks decimal with "0d". The
	 * dollar style prefixes "$" to every format, decimal included. The none style, and the float
	 * or literal formats under the other styles, give "".
	 */
	public String getPrefix(int prefixFormat, int numberFormat) {
		String prefix = "";
		switch (prefixFormat) {
			case prefixType_Standard:
				switch (numberFormat) {
					case numberType_Hex:
						prefix = "0x";
						break;
					case numberType_Octal:
						prefix = "0o";
						break;
					case numberType_Binary:
						prefix = "0b";
						break;
				}
				break;
			case prefixType_0x:
				switch (numberFormat) {
					case numberType_Decimal:
						prefix = "0d";
						break;
					case numberType_Hex:
						prefix = "0x";
						break;
					case numberType_Octal:
						prefix = "0o";
						break;
					case numberType_Binary:
						prefix = "0b";
						break;
				}
				break;
			case prefixType_Dollar: 
				prefix = "$";
				break;
		} 
		return prefix;
	}
	
	public String toString(int prefixFormat, int numberFormat, int leadingZeroes, boolean noLeadingZeroPad)
	{
		// Fixes `floatPlaces` at 0, so a float printed with `leadingZeroes > 0` is rounded to no
		// decimal places.
		return toString(prefixFormat, numberFormat, leadingZeroes, false, 0, false, noLeadingZeroPad);
	}

	// if scientific is true, or the exponent is beyond +/-MAX_NONSCI_EXP, use "x.ye[-+]zz"
	// if threeDigitExp is true, the exponent is padded to three digits instead of two
	// if leadingZeroes > 0, floats are rounded to floatPlaces places after the decimal point
	// the result is padded with spaces to leadingZeroes characters
	public String toString(int prefixFormat, int numberFormat, int leadingZeroes, boolean scientific, int floatPlaces, boolean threeDigitExp, boolean noLeadingZeroPad)
	{
		// A kind matched by no branch, such as `None`, keeps "number" and receives only the prefix
		// and space padding of the integer branch.
		String output = "number";
		boolean isLiteral = (kind == numberKind_LiteralMacRomanBE || kind == numberKind_LiteralWinLatin1BE || kind == numberKind_LiteralUTF16BE 
					|| kind == numberKind_LiteralMacRomanLE|| kind == numberKind_LiteralWinLatin1LE || kind == numberKind_LiteralUTF16LE || kind == numberKind_LiteralUnconvertedSlash); 
		if (isLiteral)
		{
			// Literal text, unconverted ones included, is quoted without escaping or padding.
			output = "'" + s + "'";
		}
		else if (kind == numberKind_Float)
		{
			if (Double.isInfinite(f)) 
			{
				output = (f < 0) ? "-Inf" : "Inf";
			}
			else if (Double.isNaN(f)) 
			{
				output = "NaN";
			}
			else {
				final int MAX_NONSCI_EXP = 24;
									 
				String expContents, manContents;
				
				// Lets extract exponent
				output = Double.toString(f);
				int outputLen = output.length();
				int saveManSigns = 0;
				int manLen = 0;
				int afterDecLen = 0;
				int expSignCount = 0;
				boolean expNeg = false;
				int expLen = 0;
				
				int i = 0;
				if (i < outputLen && output.charAt(i) == '-')	{
					saveManSigns++;
					i++; 
				}
				while (i < outputLen && Character.isDigit(output.charAt(i))) {
					manLen++;
					i++; 
				}
				i++; // skip .
				while (i < outputLen && Character.isDigit(output.charAt(i))) {
					afterDecLen++;
					i++; 
				}
				
				if (i < outputLen && (output.charAt(i) == 'E' || output.charAt(i) == 'e')) {
					i++;
					if (i < outputLen && output.charAt(i) == '-') {
						expNeg = true;
						expSignCount++;
						i++;
					}
					if (i < outputLen && output.charAt(i) == '+') {
						expNeg = false;
						expSignCount++;
						i++;
					}
					while (i < outputLen && Character.isDigit(output.charAt(i))) {
						expLen++;
						i++;
					}
				}
					// Strip leading zeroes
			
				manContents = output.substring(saveManSigns, saveManSigns + manLen) + output.substring(saveManSigns + manLen + 1, saveManSigns + manLen + 1 + afterDecLen);
				// Zero prints as "0.0", whose digits "00" are all zeros. Stripping them would run
				// `charAt` past the end and throw, so they are kept.
				if (!manContents.equals("00")) {
					// special case zero exception - 0.0 digits are length 2, but 0 should be length 1
					int prefixZero = 0;
					while (manContents.charAt(prefixZero) == '0') {
						prefixZero++;					
					}
					manContents = manContents.substring(prefixZero);
				}
					
				// Index of the first char after 'E'; it is used only when an exponent was found.
				int start = saveManSigns + manLen + 1 + afterDecLen + 1; // the +1 element at the end is skipping over the char 'E' or 'e'
					
				// The power of ten of the first significant digit. "12345" with 2 fraction digits
				// gives 5-2-1 = 2, that is 1.2345e+02. "5" from 0.05 gives 1-2-1 = -2. "1.5E30"
				// gives 0 + 30.
				int exponent = manContents.length() - afterDecLen - 1;
					
				if (expLen > 0) {
					expContents = output.substring(start + expSignCount, start + expSignCount + expLen);
					exponent += (expNeg ? -1 : 1) * Integer.parseInt(expContents);
				}
					
				boolean zeroValue = true; // A bit tedious, but will work
				for ( i = 0; i < manContents.length() && zeroValue; i++) {
					char c = manContents.charAt(i);
					if (c >= '1' && c <= '9') {
						zeroValue = false;
					}
				}

				// Scientific form is used beyond ±24 or on request; zero never switches on its
				// own.
				boolean useSci = !zeroValue && (exponent > MAX_NONSCI_EXP || exponent < -MAX_NONSCI_EXP);
				useSci = useSci || scientific;
				if (useSci) {
					// Rounds to 1 + `floatPlaces` significant digits. With "12345" and 2 places,
					// 12345/100 rounds to 123, giving 1.23e+02. With "99951", the result rounds to
					// 1000, which has one digit too many, so it is cut to "100" and the exponent
					// rises by 1.
					if (leadingZeroes > 0) {
						while (manContents.length() < floatPlaces + 1) {
							manContents = manContents.concat("0");
						}
						int adjust = manContents.length() - (floatPlaces + 1);
						
						if (adjust > 0) { // Rounded decimals
							double divisor = Math.pow(10, adjust);
							long mantissaLong = Long.parseLong(manContents);
							mantissaLong = Math.round(mantissaLong / divisor);
							manContents = Long.toString(mantissaLong);
							if (manContents.length() > floatPlaces + 1) // test for >>>.x, shift the decimal to the left.
							{
								manContents = manContents.substring(0, manContents.length() - 1);
								exponent ++;
							}
						}	
					}
					
					output = saveManSigns > 0 ? "-" : "";
					output += manContents.charAt(0); // Can this be 0s?
					if (manContents.length() > 1) {
						output += "." + manContents.substring(1);									
					}
					// The exponent gets at least two digits (three with `threeDigitExp`), so 5
					// prints as "e+05" or "e+005".
					output += "e";
					output += (exponent < 0 ? "-" : "+");
					String exponentStr = Integer.toString(Math.abs(exponent));
					switch (exponentStr.length()) {
						case 1:  if (threeDigitExp) {
								output += "00";
							}
							else {
								output += "0";
							}
							break;
						case 2:  if (threeDigitExp) {
								output += "0";
							}
					
					}
					output += exponentStr;
						
					// Despite the parameter's name, the result is padded with spaces, on the left.
					while (output.length() < leadingZeroes) {
						output = " " + output;
					}
				} else {
					
					// `decPoint` counts the digits before the point. For a negative exponent,
					// zeros are prepended and `decPoint` is 1: "5" at -2 becomes "005", printed as
					// 0.05. Otherwise `decPoint` is `exponent + 1`, so "12345" at 2 splits as
					// 123.45.
					int decPoint; // Assume 0.xxxx...
					if (exponent < 0) {
						// Kinda hacky way to stuff in enough zeros.
						for (i = exponent; i < 0; i++) {
							manContents = "0" + manContents;
						}	
						decPoint = 1;// Yes 1, simple trick to add zeros to the front.
					} else {
						decPoint = exponent + 1;
					}
					int afterDec = manContents.length() - decPoint;
					// Rounds to `floatPlaces` fraction digits, then recomputes `decPoint` from the
					// new length so that a carry shifts it. 9.96 at one place is "996": 99.6
					// rounds to 100, and `decPoint` becomes 3-1 = 2, giving "10.0".
					if (leadingZeroes > 0) {								
						while (afterDec < floatPlaces) {
							manContents += "0";
							afterDec++;
						}
						
						int adjust = afterDec - floatPlaces;
						if (adjust > 0) { // Rounded decimals
							double divisor = Math.pow(10, adjust);
							long mantissaLong = Long.parseLong(manContents);
							mantissaLong = Math.round(mantissaLong / divisor);
							manContents = Long.toString(mantissaLong);
							afterDec -= adjust;									
							decPoint = manContents.length() - afterDec;
						}	
					}
						
					output = saveManSigns > 0 ? "-" : "";
								
					// Rounding can swallow every digit. 0.004 at one place becomes "0004", which
					// rounds to "0" with `decPoint` 0; this loop restores "00" so the output is
					// "0.0".
					while (decPoint < 1) { // Pad out to 0
						manContents = "0" + manContents;
						decPoint ++;
					}
					
					// A large exponent needs trailing zeros: 1.5e20 gives "15" with `decPoint` 21,
					// and `afterDec` is then negative.
					while (decPoint > manContents.length()) {
						manContents += "0";
					}
					output += manContents.substring(0, decPoint);
					// Every float keeps a decimal point. 123.45 rounded to 0 places prints
					// "123.0", and 1.5e20 ends in ".0".
					if (afterDec > 0) {
						output += "." + manContents.substring(decPoint);
					} else {
						output += ".0";
					}			
					while (output.length() < leadingZeroes) {
						output = " " + output;
					}
				}
			}				
		}
		else
		{
			boolean isNegative = false;
			// The radix comes from `numberFormat`, not the `base` field it shadows; decimal, float
			// and literal formats all print in base 10.
			int base = 10;
			
			switch (numberFormat) {
				case numberType_Hex:
					base = 16;
					break;
				case numberType_Binary:
					base = 2;
					break;
				case numberType_Octal:
					base = 8;
					break;
			}
				
			switch (kind) {
				case numberKind_Integer32:
					// Unsigned negatives print their 32-bit unsigned value, so -1 in hex is
					// "FFFFFFFF".
					if (unsigned && i32 < 0) {
						long ival = i32 & 0xFFFFFFFFL;
						output = Long.toString(ival, base).toUpperCase();
					}
					else if (i32 == Integer.MIN_VALUE) {
						// the negative equivalent doesn't exist in 32 bits
						isNegative = true;
						// Negating `MIN_VALUE` overflows, so its magnitude 2^31 is formatted as a
						// `long`, giving "-0x80000000" in hex.
						output = Long.toString(((long)Integer.MAX_VALUE) + 1,base).toUpperCase();
					}
					else {
						// Only the magnitude is formatted; the sign is added later so the prefix
						// sits between them, as in "-0xFF".
						isNegative = i32 < 0;
						output = Integer.toString(isNegative ? -i32 : i32, base).toUpperCase();
					}
					break;

				case numberKind_Integer64:
					if (unsigned && i64 < 0) {
						// Adding 2^64 turns a negative `long` into its unsigned value, so -1
						// prints as 16 Fs in hex.
						BigInteger bi = new BigInteger(Long.toString(i64));
						bi = bi.add(new BigInteger("10000000000000000", 16));
						output = bi.toString(base).toUpperCase();
					}
					else if (i64 == Long.MIN_VALUE) {
						// the negative equivalent doesn't exist in 64 bits
						isNegative = true;
						// `Long.toString` already handles `MIN_VALUE`; the leading '-' is dropped
						// because the sign is added later.
						output = Long.toString(i64, base).toUpperCase();
						output = output.substring(1);
					}
					else {
						isNegative = i64 < 0;
						output = Long.toString(isNegative ? -i64 : i64, base).toUpperCase();
					}
					break;
			}
			// Zeros go before the digits and under the prefix: unsigned 255 in hex with width 4
			// gives "0x00FF".
			if (base != 10 && unsigned && !noLeadingZeroPad) {
				int addZeroes = leadingZeroes-output.length();
				for (int i=0; i<addZeroes; i++) {
					output = "0" + output;
				}
			}
			// The width counts the digits and the minus sign but not the prefix. -5 at width 4
			// gives "  -5", while 255 in hex at width 4 gives "  0xFF", six chars in all.
			int addSpaces = leadingZeroes-output.length();
			if (isNegative) {
				output = "-" + getPrefix(prefixFormat, numberFormat) + output; 
				addSpaces--;
			}
			else {
				output = getPrefix(prefixFormat, numberFormat) + output; 
			}
			for (int i=0; i<addSpaces;i++) {
				output = " " + output;
			}
			
		}
		return output;
	}

	/**
	 * A base other than 2, 8, 10 or 16, or a `None` kind, gives decimal.
	 */
	public int getNumType() {
		int newNumType = numberType_Decimal;
		switch (kind) {
		case numberKind_Integer32:
		case numberKind_Integer64:
			switch (base) {
			case 8:
				newNumType = numberType_Octal;
				break;
			case 2:
				newNumType = numberType_Binary;
				break;
			case 10:
				newNumType = numberType_Decimal;
				break;
			case 16:
				newNumType = numberType_Hex;
				break;
			}
			break;
		case numberKind_Float:
			newNumType = numberType_Float;
			break;
		case numberKind_LiteralMacRomanLE:
		case numberKind_LiteralWinLatin1LE:
		case numberKind_LiteralUTF16LE:
		case numberKind_LiteralMacRomanBE:
		case numberKind_LiteralWinLatin1BE:
		case numberKind_LiteralUTF16BE:
		case numberKind_LiteralUnconvertedSlash:
			newNumType = numberType_Literal;
			break;				
		}
		return newNumType;
	}


	/**
	 * Returns the most chars a `size`-bit value can take in this format, prefix excluded. A
	 * literal takes its byte count plus two quotes, so 32 bits gives 6. Signed widths include the
	 * minus sign of the most negative value: 8 bits in decimal gives "-128", so 4. Unsigned widths
	 * use 2^size-1, so 8 bits in hex gives "FF", so 2. 64 bits is handled apart because 1L << 64
	 * does not fit.
	 */
	static int maxIntWidth(int numberType, int size, boolean unsigned, int prefixFormat) {
		int base = 10;
		switch (numberType) {
		case numberType_Hex:
			base = 16;
			break;
		case numberType_Octal:
			base = 8;
			break;
		case numberType_Binary:
			base = 2;
			break;
		}
		int intWidth;
		if (numberType == numberType_Literal) {
			intWidth = (size + 7) / 8 + 2;			
		}
		else {
			if (size == 64) { 
				if (unsigned) { 
					BigInteger bi = new BigInteger("FFFFFFFFFFFFFFFF", 16);
					intWidth = bi.toString(base).length();
				}
				else {
					long numberLimit = Long.MIN_VALUE;
					intWidth = Long.toString(numberLimit, base).length();
				}
			}
			else { // size is smaller than 64 bits
				long numberLimit;
				if (unsigned) {
					numberLimit = (long) ((1L << size)-1L);
	 			}
				else {
					numberLimit = (long) (-(1L << (size-1L)) );				
				}
				intWidth = Long.toString(numberLimit, base).length();
			}
		}
		return intWidth;
	}
	

	/**
	 * Compares in the shared kind, so `Integer32` 5 equals `Float` 5.0. Two literals compare by
	 * exact text whatever their encodings. A literal paired with a number compares its packed
	 * value. An unconverted literal gives kind `None`, so the result is false, and anything that
	 * is not a `NumValue` is never equal.
	 */
	public boolean equals(Object o) {
			boolean isEqual = false;
		if (o instanceof NumValue) {
			NumValue num2 = (NumValue) o;
			switch (smallestCommonKind(this, num2)) {
			case numberKind_Integer32:
				isEqual = toInteger() == num2.toInteger();
				break;
			case numberKind_Integer64:
				isEqual = toLong() == num2.toLong();
				break;
			case numberKind_Float:
				isEqual = toDouble() == num2.toDouble();
				break;
			case numberKind_LiteralMacRomanLE:
			case numberKind_LiteralWinLatin1LE:
			case numberKind_LiteralUTF16LE:
			case numberKind_LiteralMacRomanBE:
			case numberKind_LiteralWinLatin1BE:
			case numberKind_LiteralUTF16BE:
			case numberKind_LiteralUnconvertedSlash:
				isEqual = s.toString().compareTo( num2.s.toString()) == 0;
				break;			
			}
		}
		return isEqual;
	}
	
	
	/**
	 * Uses the same dispatch as `equals`. Literals order by `String.compareTo`, that is by UTF-16
	 * code units. A null argument or an unconverted literal yields false.
	 */
	public boolean lessThan(NumValue num2) {
		boolean isLessThan = false;
		switch (smallestCommonKind(this, num2)) {
		case numberKind_Integer32:
			isLessThan = toInteger() < num2.toInteger();
			break;
		case numberKind_Integer64: 
			isLessThan = toLong() < num2.toLong(); 
			break;
		case numberKind_Float:
			isLessThan = toDouble() < num2.toDouble();
			break;
		case numberKind_LiteralMacRomanLE:
		case numberKind_LiteralWinLatin1LE:
		case numberKind_LiteralUTF16LE:
		case numberKind_LiteralMacRomanBE:
		case numberKind_LiteralWinLatin1BE:
		case numberKind_LiteralUTF16BE:
		case numberKind_LiteralUnconvertedSlash:
			isLessThan = s.toString().compareTo(num2.s.toString()) < 0;
			break;			
		}
		return isLessThan;
	}
	
	// assumes both types are valid
	public static int smallestCommonKind(NumValue y, NumValue num2) {
		// The checks run in order: a null argument or an unconverted literal gives `None`, and two
		// literals take `y`'s kind. Otherwise any float wins, then any `Integer64`, and everything
		// else falls to `Integer32`. That last case covers a literal paired with an `int` and a
		// `None` kind, both then read through `toInteger`.
		int outKind;
		boolean isLiteral1 = false;
		if (y != null) {
			isLiteral1 
				= (y.kind == NumValue.numberKind_LiteralMacRomanBE
				|| y.kind == NumValue.numberKind_LiteralWinLatin1BE
				|| y.kind == NumValue.numberKind_LiteralUTF16BE 
				|| y.kind == NumValue.numberKind_LiteralMacRomanLE
				|| y.kind == NumValue.numberKind_LiteralWinLatin1LE
				|| y.kind == NumValue.numberKind_LiteralUTF16LE);
		}		
		boolean isLiteral2 = false;
		if (num2 != null) {
			isLiteral2 
				= (num2.kind == NumValue.numberKind_LiteralMacRomanBE
				|| num2.kind == NumValue.numberKind_LiteralWinLatin1BE
				|| num2.kind == NumValue.numberKind_LiteralUTF16BE 
				|| num2.kind == NumValue.numberKind_LiteralMacRomanLE 
				|| num2.kind == NumValue.numberKind_LiteralWinLatin1LE 
				|| num2.kind == NumValue.numberKind_LiteralUTF16LE);
		}		
		if (y == null || num2 == null) {
			outKind = NumValue.numberKind_None;
		}
		else if (y.kind == NumValue.numberKind_LiteralUnconvertedSlash
			|| num2.kind == NumValue.numberKind_LiteralUnconvertedSlash) {
				 outKind = NumValue.numberKind_None;
		}
		else if (isLiteral1 && isLiteral2) {
			outKind = y.kind;
		}				
		else if (y.kind == NumValue.numberKind_Float || num2.kind == NumValue.numberKind_Float) {
			outKind = NumValue.numberKind_Float;
		}
		else if (y.kind == NumValue.numberKind_Integer64 || num2.kind == NumValue.numberKind_Integer64) {
			outKind = NumValue.numberKind_Integer64;
		}
		else {
			outKind = NumValue.numberKind_Integer32;
		}
		return outKind;
	}

	/**
	 * Compares kind codes exactly, so the big- and little-endian variants of one encoding differ;
	 * a null argument gives false.
	 */
	public static boolean sameKind(NumValue y, NumValue num2) {
		boolean same;
		if (y != null && num2  != null) {
			 same = (y.kind == num2.kind);
		}
		else {
			same = false;
		}
		return same;
	}	
	
}
