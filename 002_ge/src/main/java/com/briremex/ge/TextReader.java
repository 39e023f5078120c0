package com.briremex.ge;

import java.io.Reader;

/**
 * Parse a string just like a file.
 */

public class TextReader extends Reader {
	
/**
 * The string being read.
 */

private String s;

/**
 * The offset of the next character to be read in the string.
 */

private int nextOffset = 0;

/**
 * The offset restored by reset.
 */

private int markOffset = 0;

public TextReader(final String s) {
	super(s);
	this.s = s;
}

/**
 * Test given tag, and advance past it if it matches.
 */

public boolean testTag(final String tag) {
	// A tag matches only when followed by a space, a newline or the end of the string; the
	// separator is consumed too.
	boolean match = s.regionMatches(nextOffset, tag, 0, tag.length());
	if (match) {
		if (nextOffset + tag.length() == s.length()) {
			nextOffset = s.length();
		} else {
			char ch = s.charAt(nextOffset + tag.length());
			if (ch != ' ' && ch != '\n') {
				match = false;
			} else {
				nextOffset += tag.length() + 1;
			}
		}
	}
	return match;
}

public boolean isDigit(final char ch) {
	return (ch >= '0' && ch <= '9');
}

/**
 * Read an integer in the string.
 */

public int readInt() {
	// Skips leading spaces and returns 0 when no digits follow; signs are not read.
	int value = 0;
	String s1 = "";
	while (nextOffset < s.length() && s.charAt(nextOffset) == ' ') nextOffset++;
	while (nextOffset < s.length() && isDigit(s.charAt(nextOffset))) {
		s1 = s1 + s.charAt(nextOffset++);
	}
	if (s1.length() > 0) value = Integer.parseInt(s1);
	return value;
}

/**
 * Advance to end of line.
 */

public void toEndOfLine() {
	boolean eLine = false;
	// Stops just past the newline, or at the end of the string.
	while (nextOffset < s.length() && !eLine) {
		eLine = (s.charAt(nextOffset) == '\n');
		nextOffset++;
	}
}

public void mark() {
	mark(0);
}

public int read(final char[] cbuf, final int off, final int len) {
	int count = -1;
	// Reads from nextOffset into cbuf at off and advances past what was read;
	// returns -1 at the end of the string.
	if (nextOffset < s.length()) {
		count = Math.min(len, s.length() - nextOffset);
		s.getChars(nextOffset, nextOffset + count, cbuf, off);
		nextOffset += count;
	}
	return count;
}
public void close() {
}

public boolean markSupported() {
	return true;
}
public void mark(final int readAheadLimit) {
	markOffset = nextOffset;
}
public void reset() {
	nextOffset = markOffset;
}
public boolean ready() {
	return true;
}

}
