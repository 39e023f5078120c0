package com.briremex.ge;

/**
 * Text utilities.
 */

public class StringUtil {
	
	/**
	 * Return value of given hex digit, or -1 if invalid digit.
	 */

	public static int hexDigit(char ch) {
		int value = -1;
		// Digits and both letter cases map by offset from their first character, e.g. 'c' gives 10
		// + 2 = 12.
		if (ch >= '0' && ch <= '9') value = ch - '0';
		else if (ch >= 'a' && ch <= 'f') value = 10 + (ch - 'a');
		else if (ch >= 'A' && ch <= 'F') value = 10 + (ch - 'A');
		return value;
	}

	/**
	 * Return value of given octal digit, or -1 if invalid digit.
	 */

	public static int octalDigit(char ch) {
		int value = -1;
		if (ch >= '0' && ch <= '7') value = ch - '0';
		return value;
	}

	/**
	 * Convert special characters in a string to C escape sequences.
	 * literalsType 0 encodes non-ASCII characters as Mac, 1 as Windows, anything else as unicode.
	 */

	public static String charToSlashChar(String str, int literalsType) {
		StringBuffer sb = new StringBuffer();
		for (int i = 0; i < str.length(); i++) {
			char ch = str.charAt(i);
			switch (ch) {
			case 7: sb.append("\\a"); break;
			case 8: sb.append("\\b"); break;
			case 9: sb.append("\\t"); break;
			case 10:sb.append("\\n"); break;
			case 11:sb.append("\\v"); break;
			case 12:sb.append("\\f"); break;
			case 13:sb.append("\\r"); break;

			case 34:sb.append("\\\""); break;
			case 39:sb.append("\\\'"); break;
			case 92:sb.append("\\\\"); break;

			default:
				int ich = ch;
				// Only 32..127 pass through unchanged; everything else becomes a hex escape.
				if (ich < 32 || ich > 127) {	// if not printable ascii...
					ich = -1;
					boolean unicode = false;
					if (literalsType == 0) ich = TextEncoding.toMac(ch);
					else if (literalsType == 1) ich = TextEncoding.toWin(ch);
					else {
						ich = ch;
						unicode = true;
					}
					// A negative result from the platform table means no single-byte code exists,
					// so the character falls back to a unicode escape.
					if (ich < 0) {
						ich = ch;
						unicode = true;
					}
					if (unicode) {
						sb.append("\\u");
						// Each byte is written as two zero-padded hex digits, so a unicode escape
						// has four digits and a hex escape two.
						sb.append(String.format("%02x", (ich >> 8) & 0xff));
					} else {
						sb.append("\\x");
					}
					sb.append(String.format("%02x", ich & 0xff));
				} else {
					sb.append(ch);
				}
			}
		}
		return sb.toString();
	}

	/**
	 * Convert special characters in a string to internal representation.
	 * Return null if error converting a special character.
	 */

	public static String slashCharToChar(String str, int literalsType) {
		boolean valid = true;
		StringBuffer sb = new StringBuffer();
		for (int i = 0; valid && i < str.length(); i++) {
			char ch = str.charAt(i);
			if (ch == '\\') {
				i++;
				// A lone trailing backslash makes the whole string invalid.
				if (i == str.length()) {
					valid = false;
				} else {
					ch = str.charAt(i);
					switch (ch) {
					case 'a': ch = 7; break;
					case 'b': ch = 8; break;
					case 't': ch = 9; break;
					case 'n': ch = 10; break;
					case 'v': ch = 11; break;
					case 'f': ch = 12; break;
					case 'r': ch = 13; break;
					case 'x':
						final int HEX_LOOP = 2;
						{
							int value = 0;
							int j = 1;
							// Exactly two hex digits are consumed after \x; fewer, or a non-hex
							// digit, invalidates the string.
							for (; j <= HEX_LOOP && valid; j++) {
								i++;
								if (i >= str.length()) {
									valid = false;
								} else {
									ch = str.charAt(i);
									final int d = StringUtil.hexDigit(ch);
									if (d < 0) valid = false;
									else value = (value << 4) | d;
								}
							}
							if (literalsType == 0) ch = TextEncoding.fromMac(value);
							else if (literalsType == 1) ch = TextEncoding.fromWin(value);
							else ch = (char) value;
						}
						break;
					case 'u':
						final int UNICODE_LOOP = 4;
						{
							int value = 0;
							int j = 1;
							for (; j <= UNICODE_LOOP && valid; j++) {
								i++;
								if (i >= str.length()) {
									valid = false;
								} else {
									ch = str.charAt(i);
									final int d = StringUtil.hexDigit(ch);
									if (d < 0) valid = false;
									else value = (value << 4) | d;
								}
							}
							ch = (char) value;
						}
						break;

					case '\"':ch = 34; break;
					case '\'':ch = 39; break;
					case '\\':ch = 92; break;
					default:
						// Any other escaped character starts an octal number of exactly three
						// digits, beginning at the current character, e.g. "\101" gives 65.
						final int OCTAL_LOOP = 3;
						int value = 0;
						int j = 1;
						for (; j <= OCTAL_LOOP && valid; j++) {
							if (i >= str.length()) {
								valid = false;
							} else {
								ch = str.charAt(i);
								int d = StringUtil.octalDigit(ch);
								if (d < 0) valid = false;
								else value = (value << 3) | d;
							}
							// The index is advanced only between digits, because the outer loop
							// moves past the last one.
							if (j < OCTAL_LOOP) {
								i++;
							}
						}
						if (literalsType == 0) ch = TextEncoding.fromMac(value);
						else if (literalsType == 1) ch = TextEncoding.fromWin(value);
						else ch = (char) value;
					}
				}
			}
			if (valid) {
				sb.append(ch);
			}
		}
		// Any escape error discards all output and returns null rather than a partial string.
		return valid ? sb.toString() : null;
	}

}
