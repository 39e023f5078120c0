package com.briremex.ge;

/**
Value and value token class for expression parsing.
A token value is a token (character offset and length in command string) plus a value,
held in one of the value fields.

Numeric tokens are translated into a NumValue.
*/
public class TokenValue {

/**
 * Only the value field matching the constructor used is set; the others keep their Java defaults
 * (null, '\0', 0).
 */
int offset;
int length;

NumValue numValue;
char c;
Unit unit;
int num;

public TokenValue(int offset, int length) {
	this.offset = offset; this.length = length;
}

public TokenValue(int offset, int length, NumValue numValue) {
	this.offset = offset; this.length = length;
	this.numValue = numValue;
}

public TokenValue(int offset, int length, char c) {
	this.offset = offset; this.length = length;
	this.c = c;
}

public TokenValue(int offset, int length, Unit unit) {
	this.offset = offset; this.length = length;
	this.unit = unit;
}

public TokenValue(int offset, int length, int num) {
	this.offset = offset; this.length = length;
	this.num = num;
}


/** Copy one token value to this */
public void copy(TokenValue t1)
{
	offset = t1.offset;
	length = t1.length;
	num = t1.num;
	numValue = t1.numValue;
	c = t1.c;
	unit = t1.unit;
}

/** copy token value range t1 to t2 to this */
public void copy(TokenValue t1, TokenValue t2)
{
	offset = t1.offset;
	// Length spans from the start of t1 to the end of t2, e.g. t1 at 4 and t2 at 10 with length 3
	// gives length 9; t2 must not start before t1.
	length = (t2.offset + t2.length) - offset;
	// values are taken from the first token
	num = t1.num;
	numValue = t1.numValue;
	c = t1.c;
	unit = t1.unit;
}

/** copy range of one token value to this */
public void copyRange(TokenValue t1)
{
	// Only the range is copied; the value fields of this are left unchanged.
	offset = t1.offset;
	length = t1.length;
}

/** copy range from token value t1 to t2 to this */
public void copyRange(TokenValue t1, TokenValue t2) {
	offset = t1.offset;
	length = (t2.offset + t2.length) - offset;
}


}
