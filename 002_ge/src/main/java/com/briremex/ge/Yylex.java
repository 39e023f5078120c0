package com.briremex.ge;

import java.math.BigInteger;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Scanner of the structure language. yylex returns the kind of the token starting at or after a
 * given char offset and sets yylval: offset and length in the text, num = kind, plus numValue for
 * numbers and char literals and c for flags.
 *
 * Mode 0 scans statements and expressions. Modes 1 "(...)" and 2 "[...]" scan argument lists,
 * where each letter, '$' or '-' is a flag of its own, "-digits" is a negative number, and in mode
 * 2 "while" and "until" are words.
 */
public class Yylex {
	public static final int EOF = 0;
	public static final int IDENT = 1;		// word: name, keyword or type such as Int32, hex… or text...
	public static final int NUMBER = 2;
	public static final int CHARLIT = 3;	// 'abcd', kept raw
	public static final int STRING = 4;		// "text", kept raw
	public static final int SPECIAL = 5;	// $name, with an optional • after it
	public static final int COMMENT = 6;	// "//" up to the end of the line
	public static final int OPER = 7;		// operator or punctuation
	public static final int FLAG = 8;		// argument lists only

	/** Thrown for a character that starts no token, and for an unterminated literal. */
	public static class ScanError extends RuntimeException {
		public ScanError(String message) {
			super(message);
		}
	}

	private static final String[] OPERATORS = {"<<=", ">>=", "++", "--", "<<", ">>", "<=", ">=", "==", "!=",
		"&&", "||", "+=", "-=", "*=", "/=", "%=", "&=", "|=", "^="};
	private static final String SINGLE = "!~+-*/%<>&^|?:=,(){}[];.@";

	private static final Pattern NUMBER_PATTERN = Pattern.compile(
		"0[xX][0-9A-Fa-f]+(\\.[0-9A-Fa-f]+)?|0[oO][0-7]+|0[bB][01]+|[0-9]+(\\.[0-9]+)?([eE][+-]?[0-9]+)?");

	private String text;
	public TokenValue yylval;

	public Yylex(String text) {
		this.text = text;
	}

	public int yylex(int pos, int mode) {
		int n = text.length();
		// Whitespace may separate any two tokens. A form feed also counts as whitespace.
		while (pos < n && " \t\r\n\f".indexOf(text.charAt(pos)) >= 0)
			pos++;
		int start = pos;
		if (pos >= n)
			return token(EOF, start, pos);
		char ch = text.charAt(pos);

		if (mode != 0) {
			// Decided before the flag rule, so "-5" is a negative number while a lone '-' is a
			// flag.
			boolean negative = ch == '-' && pos + 1 < n && isDigit(text.charAt(pos + 1));
			// Checked before letters become flags, so in mode 2 these words come back as one
			// five-character IDENT.
			if (mode == 2 && (text.startsWith("while", pos) || text.startsWith("until", pos)))
				return token(IDENT, start, pos + 5);
			if (negative)
				return number(start, pos + 1, false);
			if ((ch >= 'A' && ch <= 'Z') || (ch >= 'a' && ch <= 'z') || ch == '$' || ch == '-') {
				token(FLAG, start, pos + 1);
				yylval.c = ch;
				return FLAG;
			}
		}

		// Tested before the operators, so "//" is never two '/' tokens.
		if (ch == '/' && text.startsWith("//", pos)) {
			int end = text.indexOf('\n', pos);
			return token(COMMENT, start, end < 0 ? n : end);
		}
		if (Character.isLetter(ch) || ch == '_') {
			while (pos < n && (Character.isLetterOrDigit(text.charAt(pos)) || text.charAt(pos) == '_'))
				pos++;
			// the fill-to-end suffix belongs to the type word: text… text... hex…
			if (text.startsWith("\u2026", pos))
				pos++;
			else if (text.startsWith("...", pos))
				pos += 3;
			return token(IDENT, start, pos);
		}
		if (isDigit(ch))
			return number(start, pos, mode == 0);
		if (ch == '$') {
			pos++;
			while (pos < n && Character.isLetterOrDigit(text.charAt(pos)))
				pos++;
			if (pos < n && text.charAt(pos) == '\u2022')	// $literals•
				pos++;
			return token(SPECIAL, start, pos);
		}
		if (ch == '\'' || ch == '"') {
			pos++;
			while (pos < n && text.charAt(pos) != ch && text.charAt(pos) != '\n')
				pos += (text.charAt(pos) == '\\' && pos + 1 < n && text.charAt(pos + 1) != '\n') ? 2 : 1;
			if (pos >= n || text.charAt(pos) != ch)
				throw new ScanError("unterminated literal at " + start);
			if (ch == '"')
				return token(STRING, start, pos + 1);
			token(CHARLIT, start, pos + 1);
			// the escapes are converted later, at layout time
			yylval.numValue = new NumValue(text.substring(start + 1, pos), -1, true);
			return CHARLIT;
		}
		// Multi-character operators are tried before SINGLE, and "<<=" comes before "<<" and "<=",
		// so the longest match wins.
		for (int i = 0; i < OPERATORS.length; i++)
			if (text.startsWith(OPERATORS[i], pos))
				return token(OPER, start, pos + OPERATORS[i].length());
		if (SINGLE.indexOf(ch) >= 0)
			return token(OPER, start, pos + 1);
		throw new ScanError("bad character at " + start);
	}

	private int token(int kind, int start, int end) {
		yylval = new TokenValue(start, end - start, kind);
		return kind;
	}

	private static boolean isDigit(char ch) {
		return ch >= '0' && ch <= '9';
	}

	/** Number starting at pos, after a '-' when start < pos; the L suffix only when allowed. */
	private int number(int start, int pos, boolean allowLong) {
		Matcher m = NUMBER_PATTERN.matcher(text);
		m.region(pos, text.length());
		// Always succeeds, because every caller positions the matcher on a digit. end() depends on
		// that.
		m.lookingAt();
		int end = m.end();
		if (allowLong && end < text.length() && text.charAt(end) == 'L')
			end++;
		token(NUMBER, start, end);
		yylval.numValue = makeNumber(text.substring(pos, end), start < pos);
		return NUMBER;
	}

	/**
	 * Value of a number lexeme, negated if asked: 0x 0o 0b prefixes, hex fractions in sixteenths
	 * (0x2.8 is 2.5), decimal floats, and an L suffix for 64 bits. Hex, octal and binary are
	 * unsigned; decimals above the signed int range become 64 bit. Null when out of range.
	 */
	public NumValue makeNumber(String s, boolean negative) {
		boolean isLong = s.endsWith("L");
		if (isLong)
			s = s.substring(0, s.length() - 1);
		int base = 10;
		// The index of the prefix letter picks the base: 0-1 gives 16, 2-3 gives 8, 4-5 gives 2. A
		// bare "0x" does not count as a prefix.
		int prefix = (s.length() > 2 && s.charAt(0) == '0') ? "xXoObB".indexOf(s.charAt(1)) : -1;
		if (prefix >= 0) {
			base = (prefix < 2) ? 16 : ((prefix < 4) ? 8 : 2);
			s = s.substring(2);
		}
		int dot = s.indexOf('.');
		if (base == 16 && dot >= 0) {
			String fraction = s.substring(dot + 1);
			// Example: for 0x2.8 the whole part is 2 and the fraction is 8 / 16^1, giving 2.5.
			double v = new BigInteger(s.substring(0, dot), 16).doubleValue()
				+ new BigInteger(fraction, 16).doubleValue() / Math.pow(16, fraction.length());
			return new NumValue(negative ? -v : v);
		}
		// 'e' and 'E' mark an exponent only in base 10, because they are digits in hex.
		if (base == 10 && (dot >= 0 || s.indexOf('e') >= 0 || s.indexOf('E') >= 0)) {
			double v = Double.parseDouble(s);
			return new NumValue(negative ? -v : v);
		}
		BigInteger bi = new BigInteger(s, base);
		if (negative)
			bi = bi.negate();
		// A negative literal is always signed, even in hex.
		boolean unsigned = base != 10 && !negative;
		// Decimal literals stay 32-bit only up to Integer.MAX_VALUE, so 3000000000 becomes a
		// 64-bit value.
		if (!isLong && bi.compareTo(NumValue.MIN_INT_VALUE) >= 0
				&& bi.compareTo(base == 10 ? BigInteger.valueOf(Integer.MAX_VALUE) : NumValue.MAX_INT_VALUE) <= 0)
			return new NumValue(bi.intValue(), unsigned, base);
		if (bi.compareTo(NumValue.MIN_LONG_VALUE) >= 0
				&& bi.compareTo(base == 10 ? BigInteger.valueOf(Long.MAX_VALUE) : NumValue.MAX_LONG_VALUE) <= 0)
			return new NumValue(bi.longValue(), unsigned, base);
		// Beyond the 64-bit range no value is produced.
		return null;
	}
}
