package com.briremex.ge;

import java.util.Vector;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * Recursive descent parser of the structure language. It builds the unit tree through the units'
 * constructors and setArg... methods, so the language is the one the units print back in
 * appendStructureInfo. The statements of the text go into a root struct with flags h and \0 (no
 * header row, no printout of its own). A syntax error adds the range of the offending token to
 * the invalid list and parsing goes on after the next ";" or before the next "}"; so does a
 * setter that refuses its argument or an unknown name, each with the range of its token.
 */
public class Parser {
	private String text;
	private boolean debug;
	private Yylex lexer;
	private Vector invalidList = new Vector();
	private SymbolRefList symbolRefList = new SymbolRefList();
	private Unit rootUnit = null;

	// the current token is scanned lazily from pos, in the mode the parser asks for
	private int pos = 0;
	/**
	 * -1 means no token has been scanned at pos yet.
	 */
	private int kind = -1;
	/**
	 * Mode of the cached token. Asking in another mode rescans the same position.
	 */
	private int kindMode = 0;
	private TokenValue tv;
	/**
	 * An empty range at 0, so an error at the end of an empty text points to offset 0.
	 */
	private TokenValue last = new TokenValue(0, 0);	// last consumed token

	// results of the last tags()
	private String tagName;
	private boolean tagOnlyName;

	/**
	 * These words are never taken as names by isIdent.
	 */
	private static final String[] RESERVED = {"struct", "union", "typedef", "const", "var", "if", "else",
		"ifselect", "switch", "case", "default", "offset", "eval"};
	/**
	 * Index i maps to op_Assign + i, so this order must follow the operator codes.
	 */
	private static final String[] ASSIGN = {"=", "+=", "-=", "*=", "/=", "%=", "&=", "|=", "^=", "<<=", ">>="};
	/**
	 * One row per precedence level, lowest first. BINARY_OPS must have the same shape.
	 */
	private static final String[][] BINARY = {{"||"}, {"&&"}, {"|"}, {"^"}, {"&"}, {"==", "!="},
		{"<", "<=", ">", ">="}, {"<<", ">>"}, {"+", "-"}, {"*", "/", "%"}};
	private static final int[][] BINARY_OPS = {{UnitExpr.op_LogicalOr}, {UnitExpr.op_LogicalAnd},
		{UnitExpr.op_BitOr}, {UnitExpr.op_BitXOR}, {UnitExpr.op_BitAnd},
		{UnitExpr.op_Equal, UnitExpr.op_NotEqual},
		{UnitExpr.op_Less, UnitExpr.op_LessEqual, UnitExpr.op_Greater, UnitExpr.op_GreaterEqual},
		{UnitExpr.op_ShiftLeft, UnitExpr.op_ShiftRight}, {UnitExpr.op_Add, UnitExpr.op_Subtract},
		{UnitExpr.op_Multiply, UnitExpr.op_Divide, UnitExpr.op_Modulo}};
	private static final String[] PREFIX = {"!", "~", "+", "-", "++", "--"};
	/**
	 * Parallel to PREFIX.
	 */
	private static final int[] PREFIX_OPS = {UnitExpr.op_Not, UnitExpr.op_Complement, UnitExpr.op_Plus,
		UnitExpr.op_Minus, UnitExpr.op_PlusPlusL, UnitExpr.op_MinusMinusL};

	/**
	 * "Int" is 32 bits and "UInt16" is unsigned 16. basicType rejects widths outside 1 to 64.
	 */
	private static final Pattern NUMBER_TYPE = Pattern.compile("(U?)Int([0-9]{0,3})");
	/**
	 * A digit count is in bytes, e.g. "hex4" is 32 bits. A trailing ellipsis fills, and "hexN"
	 * takes its byte count from an argument.
	 */
	private static final Pattern HEX_TYPE = Pattern.compile("hex([0-9]{0,6}|N)(\u2026|\\.\\.\\.)?");
	private static final Pattern FLOAT_TYPE = Pattern.compile("float(32|64|80|96)");
	private static final Pattern TEXT_TYPE = Pattern.compile("text(\u2026|\\.\\.\\.)");
	private static final Pattern PSTRING_TYPE = Pattern.compile("pstring([0-9]{0,6})");
	private static final Pattern TIME_TYPE = Pattern.compile("(dateTime|tickTime)(C|64)?");
	private static final Pattern ALIGN_TYPE = Pattern.compile("align([0-9]{1,6})");
	private static final Pattern FLOAT_PLACES = Pattern.compile("([0-9]{1,6})\\.([0-9]{1,6})");

	/** Thrown on a syntax error at a token; caught by the enclosing statement list. */
	private static class SyntaxError extends RuntimeException {
		TokenValue at;
		SyntaxError(TokenValue at) {
			this.at = at;
		}
	}

	public Parser(String text, boolean debug) {
		this.text = text;
		this.debug = debug;
		lexer = new Yylex(text);
	}

	/** Parses the whole text; 0 when valid. Throws Yylex.ScanError for a bad character. */
	public int yyparse() {
		// Parallel vectors: ranges[i] is the text range of units[i], used to mark a unit the
		// parent refuses.
		Vector units = new Vector();
		Vector ranges = new Vector();
		statementList(units, ranges, false);
		// Only a stray "}" stops the statement list before the end.
		while (peek() != Yylex.EOF) {
			addInvalid(next());		// a "}" with no open body
			statementList(units, ranges, false);
		}
		// With no statements rootUnit stays null.
		if (units.size() > 0)
			rootUnit = group(units, ranges);
		return isValid() ? 0 : 1;
	}

	public boolean isValid() {
		return invalidList.isEmpty();
	}

	public Vector getInvalidList() {
		return invalidList;
	}

	public Unit getRootUnit() {
		return rootUnit;
	}

	public SymbolRefList getSymbolRefList() {
		return symbolRefList;
	}

	// ------------------------------------------------------------------------------------------
	// Tokens

	private int peek() {
		return scan(0);
	}

	private int scan(int mode) {
		// A cached token is reused only if it was scanned in the same mode.
		if (kind < 0 || kindMode != mode) {
			kind = lexer.yylex(pos, mode);
			kindMode = mode;
			tv = lexer.yylval;
		}
		return kind;
	}

	private TokenValue next() {
		TokenValue t = tv;
		last = t;
		// The next scan starts right after this token. A token must have been scanned first.
		pos = t.offset + t.length;
		kind = -1;
		return t;
	}

	private String str(TokenValue t) {
		return text.substring(t.offset, t.offset + t.length);
	}

	/** Text between the quotes of a string token, as written. */
	private String raw(TokenValue t) {
		// Drops the two quote characters only. Nothing inside is unescaped.
		return text.substring(t.offset + 1, t.offset + t.length - 1);
	}

	private boolean isOp(String op) {
		return peek() == Yylex.OPER && str(tv).equals(op);
	}

	private boolean isWord(String word) {
		return peek() == Yylex.IDENT && str(tv).equals(word);
	}

	private boolean isIdent() {
		return peek() == Yylex.IDENT && indexOf(RESERVED, str(tv)) < 0;
	}

	private static int indexOf(String[] list, String s) {
		for (int i = 0; i < list.length; i++)
			if (list[i].equals(s))
				return i;
		return -1;
	}

	private TokenValue expect(String op) {
		if (!isOp(op))
			throw error();
		return next();
	}

	private TokenValue expectIdent() {
		if (!isIdent())
			throw error();
		return next();
	}

	private SyntaxError error() {
		// The end of the text has no token text of its own, so the last consumed token is marked
		// instead.
		return new SyntaxError(kind == Yylex.EOF ? last : tv);
	}

	private void addInvalid(TokenValue t) {
		addInvalid(new Range(t.offset, t.length));
	}

	private void addInvalid(Range r) {
		if (debug)
			System.out.println("Parser: invalid at " + r.offset + " length " + r.length + ": "
				+ text.substring(r.offset, Math.min(text.length(), r.offset + r.length)));
		invalidList.addElement(r);
	}

	/** Skips to after the next ";" or to the next "}" of the same depth. */
	private void recover(SyntaxError e) {
		addInvalid(e.at);
		int depth = 0;
		// For "x { a; } ; y", the braces are skipped as one unit and the ";" after them is
		// consumed.
		while (peek() != Yylex.EOF) {
			if (kind == Yylex.OPER) {
				String s = str(tv);
				if (s.equals("{"))
					depth++;
				else if (s.equals("}") && depth-- == 0)
					return;
				else if (s.equals(";") && depth == 0) {
					next();
					return;
				}
			}
			next();
		}
	}

	// ------------------------------------------------------------------------------------------
	// Symbols: one flat list, the latest declaration of a name wins

	private SymbolRef lookup(String name) {
		// Searched from the end, so a later declaration shadows an earlier one for the rest of the
		// text. There are no scopes.
		for (int i = symbolRefList.size() - 1; i >= 0; i--) {
			SymbolRef sr = (SymbolRef)symbolRefList.elementAt(i);
			if (name.equals(sr.getName()))
				return sr;
		}
		return null;
	}

	private void declare(String name, Unit unit, int type) {
		symbolRefList.insertSymbolRef(new SymbolRef(name, unit, type));
	}

	// ------------------------------------------------------------------------------------------
	// Statements

	/** Statements up to "}" or the end, and in a switch up to "case" or "default". */
	private void statementList(Vector units, Vector ranges, boolean inSwitch) {
		// The closing "}" is not consumed here.
		while (peek() != Yylex.EOF && !isOp("}") && !(inSwitch && (isWord("case") || isWord("default")))) {
			int start = tv.offset;
			try {
				Unit u = statement();
				if (u != null) {
					units.addElement(u);
					// Spans from the first token to the end of the last consumed one.
					ranges.addElement(new Range(start, last.offset + last.length - start));
				}
			} catch (SyntaxError e) {
				recover(e);
			}
		}
	}

	/** A struct with no header row and no printout of its own holding the units. */
	private UnitStruct group(Vector units, Vector ranges) {
		UnitStruct s = new UnitStruct();
		s.setArgFlag('h');
		// The flags h and \0: no header row and no printout of its own.
		s.setArgFlag((char)0);
		addSubUnits(s, units, ranges);
		return s;
	}

	private void addSubUnits(UnitCompound c, Vector units, Vector ranges) {
		for (int i = 0; i < units.size(); i++) {
			Unit u = (Unit)units.elementAt(i);
			boolean ok = (c instanceof UnitUnion) ? ((UnitUnion)c).addSubUnit(u) : ((UnitStruct)c).addSubUnit(u);
			if (!ok)
				addInvalid((Range)ranges.elementAt(i));
		}
	}

	/** One statement; null for an empty one. */
	private Unit statement() {
		Unit u = null;
		if (peek() == Yylex.COMMENT) {
			TokenValue t = next();
			u = new UnitProgramComment();
			// Skips the two-character comment leader.
			u.setProgramComment(text.substring(t.offset + 2, t.offset + t.length));
		} else if (isOp(";"))
			next();
		else if (isWord("if") || isWord("ifselect"))
			u = ifStatement();
		else {
			u = simple();
			expect(";");
		}
		return u;
	}

	private Unit simple() {
		if (isWord("typedef"))
			return typedef();
		if (isWord("const"))
			return constant();
		if (isWord("var"))
			return variable();
		if (isWord("switch"))
			return switchStatement();
		if (isWord("eval"))
			next();
		else {
			Unit u = typeSpec();
			if (u != null) {
				Unit t = tags(u);
				// Declared after tags has set the name.
				if (tagName != null)
					declare(tagName, u, SymbolRef.symbol_DataVariable);
				return t;
			}
		}
		// An expression statement is the expression's own node, so that "$endian = $big" works;
		// only a lone name, constant or special value gets a node around it to print as itself.
		UnitExpr e = expression();
		if (e.getClass() != UnitExpr.class)
			e = node(UnitExpr.op_None, e, null, null);
		return e;
	}

	private Unit ifStatement() {
		UnitCompound u;
		if (str(next()).equals("if")) {
			u = new UnitIf();
			expect("(");
			u.setArgExpr(expression());
			expect(")");
		} else {
			u = new UnitIfSelect();
			// The argument list of ifselect is optional.
			if (isOp("("))
				arguments(u, 1);
		}
		// An empty clause ";" gives null and leaves the clause unset.
		Unit clause = statement();
		if (clause != null) {
			if (u instanceof UnitIf)
				((UnitIf)u).setIfClause(clause);
			else
				((UnitIfSelect)u).setIfClause(clause);
		}
		// An inner if has already taken its own else, so else binds to the nearest if.
		if (isWord("else")) {
			next();
			clause = statement();
			if (clause != null) {
				if (u instanceof UnitIf)
					((UnitIf)u).setElseClause(clause);
				else
					((UnitIfSelect)u).setElseClause(clause);
			}
		}
		return u;
	}

	private Unit switchStatement() {
		next();
		UnitSwitch sw = new UnitSwitch();
		expect("(");
		sw.setArgExpr(expression());
		expect(")");
		expect("{");
		while (!isOp("}")) {
			TokenValue label;
			NumValue v = null;
			UnitConst uc = null;
			boolean isCase = isWord("case");
			if (isCase) {
				next();
				// A label is a named constant or a signed number. Any other name leaves v null and
				// marks the label.
				if (isIdent()) {
					label = next();
					SymbolRef sr = lookup(str(label));
					if (sr != null && sr.getType() == SymbolRef.symbol_Constant) {
						uc = (UnitConst)sr.getUnit();
						v = uc.getNumValue();
					}
				} else {
					label = signedNumber();
					v = label.numValue;
				}
			} else if (isWord("default"))
				label = next();
			else
				throw error();
			expect(":");
			Vector units = new Vector();
			Vector ranges = new Vector();
			statementList(units, ranges, true);
			// A lone unit is the body itself. Several units are wrapped in a hidden struct.
			Unit body = (units.size() == 1) ? (Unit)units.elementAt(0) : group(units, ranges);
			// The label is marked for an empty body, an unknown value, or a case or default the
			// switch refuses.
			if (units.size() == 0 || (isCase ? (v == null || !sw.addCase(v, uc, body)) : !sw.addDefault(body)))
				addInvalid(label);
		}
		next();
		return sw;
	}

	private Unit typedef() {
		next();
		Unit u = typeSpec();
		if (u == null)
			throw error();
		Unit t = tags(u);
		String name;
		if (isOp(";") && tagOnlyName) {
			// "typedef Int32 Handle;": the one name is the typedef's
			name = tagName;
			// The one name belongs to the typedef, not to the unit.
			u.setSymbolName(null);
		} else if (isOp(";") && tagName == null && t == u && (u instanceof UnitStruct || u instanceof UnitUnion)
				&& ((UnitCompound)u).proxyOf == null && ((UnitCompound)u).getTypedefName() != null) {
			// "typedef struct Tag {...};" only defines the tag
			((UnitCompound)u).setDefineOnly(true);
			return u;
		} else
			name = str(expectIdent());
		UnitTypedef td = new UnitTypedef();
		td.setUnit(t);
		td.setArgString(name);
		declare(name, td, SymbolRef.symbol_Typedef);
		return td;
	}

	private Unit constant() {
		next();
		UnitConst c = new UnitConst(true);
		String name = null;
		if (isIdent()) {
			name = str(next());
			expect("=");
			c.setSymbolName(name);
		}
		TokenValue v = signedNumber();
		// A refused number is marked, but the constant is still returned and declared.
		if (v.numValue == null || !c.setArgNumber(v.numValue))
			addInvalid(v);
		if (name != null)
			declare(name, c, SymbolRef.symbol_Constant);
		return c;
	}

	/** A number or char literal, with a leading "-" folded into the value. */
	private TokenValue signedNumber() {
		TokenValue minus = isOp("-") ? next() : null;
		// A minus is allowed only before a number. A char literal is accepted unsigned only.
		if (peek() != Yylex.NUMBER && (kind != Yylex.CHARLIT || minus != null))
			throw error();
		TokenValue t = next();
		if (minus != null) {
			// The number is rebuilt as negative, with a range from the "-" through the number.
			TokenValue n = new TokenValue(0, 0, lexer.makeNumber(str(t), true));
			n.copyRange(minus, t);
			t = n;
		}
		return t;
	}

	private Unit variable() {
		next();
		UnitVar v = new UnitVar();
		if (isOp("("))
			arguments(v, 1);
		String name = str(expectIdent());
		v.setSymbolName(name);
		declare(name, v, SymbolRef.symbol_TempVariable);
		return v;
	}

	// ------------------------------------------------------------------------------------------
	// Types, arguments and tags

	/** The unit of a type with its arguments and body, or null if no type starts here. */
	private Unit typeSpec() {
		if (peek() != Yylex.IDENT)
			return null;
		String w = str(tv);
		if (w.equals("struct") || w.equals("union"))
			return compound();
		if (w.equals("offset"))
			return offset();
		SymbolRef sr = lookup(w);
		if (sr != null && sr.getType() == SymbolRef.symbol_Typedef && sr.getUnit() instanceof UnitTypedef) {
			next();
			UnitTypedef p = new UnitTypedef();
			p.setUnit(((UnitTypedef)sr.getUnit()).typedefUnit);
			p.setArgString(w);
			// A use of a typedef is a proxy sharing the typedef's unit.
			p.setProxy(true);
			return p;
		}
		Unit u = basicType(w);
		if (u != null) {
			next();
			if (isOp("("))
				arguments(u, 1);
		}
		return u;
	}

	private Unit basicType(String w) {
		Matcher m;
		if ((m = NUMBER_TYPE.matcher(w)).matches()) {
			int bits = (m.group(2).length() == 0) ? 32 : Integer.parseInt(m.group(2));
			return (bits < 1 || bits > 64) ? null : new UnitNumber(m.group(1).length() > 0, bits, 1);
		}
		if ((m = HEX_TYPE.matcher(w)).matches()) {
			boolean fill = m.group(2) != null;
			if (m.group(1).equals("N")) {
				UnitHexN h = new UnitHexN(0, fill);
				h.setNumBytesInArg();
				return h;
			}
			// "hex" is 1 byte (8 bits) and "hex…" is 0 bytes. "hex0" is rejected.
			int bytes = (m.group(1).length() == 0) ? (fill ? 0 : 1) : Integer.parseInt(m.group(1));
			return (bytes < 1 && !fill) ? null : new UnitHexN(8 * bytes, fill);
		}
		if ((m = FLOAT_TYPE.matcher(w)).matches())
			return new UnitFloat(Integer.parseInt(m.group(1)));
		if (TEXT_TYPE.matcher(w).matches())
			return new UnitText();
		if ((m = PSTRING_TYPE.matcher(w)).matches()) {
			// "pstring" gives -1, and "pstring2" gives 16 bits. "pstring0" is rejected.
			int bytes = (m.group(1).length() == 0) ? -1 : Integer.parseInt(m.group(1));
			return (bytes == 0) ? null : new UnitPString(bytes < 0 ? -1 : 8 * bytes);
		}
		if ((m = TIME_TYPE.matcher(w)).matches()) {
			// No suffix gives 32, "C" gives 0 and "64" gives 64.
			int bits = (m.group(2) == null) ? 32 : (m.group(2).equals("C") ? 0 : 64);
			return m.group(1).equals("dateTime") ? (Unit)new UnitDateTime(bits) : new UnitTickTime(bits);
		}
		if ((m = ALIGN_TYPE.matcher(w)).matches())
			return (Integer.parseInt(m.group(1)) < 1) ? null : new UnitAlign(8 * Integer.parseInt(m.group(1)));
		if (w.equals("blank"))
			return new UnitSkip(1);
		return null;
	}

	/** struct or union: [args] [tag] [body]; without a body the tag names the definition. */
	private Unit compound() {
		boolean isUnion = str(next()).equals("union");
		UnitCompound c = isUnion ? (UnitCompound)new UnitUnion() : new UnitStruct();
		if (isOp("("))
			arguments(c, 1);
		TokenValue tag = isIdent() ? next() : null;
		if (tag != null)
			c.setTypedefName(str(tag));
		if (isOp("{")) {
			next();
			body(c);
			// Declared only after the body, so members cannot find this tag's definition.
			if (tag != null)
				declare(str(tag), c, SymbolRef.symbol_Typedef);
		} else {
			// Without a body a tag is required.
			if (tag == null)
				throw error();
			SymbolRef sr = lookup(str(tag));
			if (sr == null || sr.getType() != SymbolRef.symbol_Typedef
					|| !(isUnion ? sr.getUnit() instanceof UnitUnion : sr.getUnit() instanceof UnitStruct))
				addInvalid(tag);
			else {
				c.setProxyOf(sr.getUnit());
				// A proxy takes its flags from the definition it refers to.
				c.overwriteFlagsFrom((UnitCompound)sr.getUnit());
			}
		}
		return c;
	}

	/** offset(address or {expr} [;h]) [body] */
	private Unit offset() {
		next();
		expect("(");
		UnitOffset uo;
		// a fraction of a byte can only be given through the constructor, address in bits
		if (scan(1) == Yylex.NUMBER && tv.numValue != null && tv.numValue.kind == NumValue.numberKind_Float) {
			TokenValue t = next();
			boolean hex = str(t).indexOf('x') >= 0 || str(t).indexOf('X') >= 0;
			uo = new UnitOffset(Math.round(t.numValue.f * 8), hex ? NumValue.numberType_Hex : NumValue.numberType_Decimal);
		} else
			uo = new UnitOffset(0, NumValue.numberType_Decimal);
		applyArguments(uo, argumentItems(")", 1));
		if (!isOp("{"))
			return uo;
		next();
		UnitStruct s = new UnitStruct(uo);
		body(s);
		return s;
	}

	/** Members up to and including the closing "}". */
	private void body(UnitCompound c) {
		Vector units = new Vector();
		Vector ranges = new Vector();
		statementList(units, ranges, false);
		expect("}");
		addSubUnits(c, units, ranges);
	}

	/** "(" arguments ")" for unit u. */
	private void arguments(Unit u, int mode) {
		next();
		applyArguments(u, argumentItems(")", mode));
	}

	/**
	 * The items of an argument list up to its closing char: numbers, strings, flags, and
	 * {expression} (an item with the UnitExpr in unit); ";" only separates.
	 */
	private Vector argumentItems(String close, int mode) {
		Vector items = new Vector();
		while (true) {
			int k = scan(mode);
			TokenValue t = tv;
			if (k == Yylex.OPER && str(t).equals(close)) {
				next();
				return items;
			}
			if (k == Yylex.OPER && str(t).equals(";"))
				next();
			else if (k == Yylex.OPER && str(t).equals("{")) {
				next();
				UnitExpr e = expression();
				TokenValue end = expect("}");
				TokenValue item = new TokenValue(0, 0, e);
				item.copyRange(t, end);
				items.addElement(item);
			} else if (k == Yylex.NUMBER || k == Yylex.STRING || k == Yylex.FLAG)
				items.addElement(next());
			else if (k == Yylex.IDENT && mode == 2) {	// while, until
				items.addElement(next());
				t.num = Yylex.FLAG;
				t.c = str(t).charAt(0);
			} else
				throw error();
		}
	}

	private void applyArguments(Unit u, Vector items) {
		for (int i = 0; i < items.size(); i++) {
			TokenValue a = (TokenValue)items.elementAt(i);
			boolean ok;
			if (a.unit != null)
				ok = u.setArgExpr((UnitExpr)a.unit);
			else if (a.num == Yylex.NUMBER)
				ok = a.numValue != null && setNumber(u, a);
			else if (a.num == Yylex.STRING) {
				// an array's own label format is written inside its brackets
				ok = (u instanceof UnitArray) || u.setArgString(raw(a));
				if (u instanceof UnitArray)
					u.setLabelFormat(raw(a));
			} else
				ok = u.setArgFlag(a.c);
			if (!ok)
				addInvalid(a);
		}
	}

	private boolean setNumber(Unit u, TokenValue a) {
		Matcher m = FLOAT_PLACES.matcher(str(a));
		if (u instanceof UnitFloat && m.matches())		// total.decimal places, printed as 12.4
			return u.setArgNumber(Integer.parseInt(m.group(1))) & u.setArgNumber(Integer.parseInt(m.group(2)));
		return u.setArgNumber(a.numValue);
	}

	/** [name] [array] ["label"] after unit u; returns u or the array made of it. */
	private Unit tags(Unit u) {
		Unit result = u;
		boolean label = false;
		tagName = isIdent() ? str(next()) : null;
		if (tagName != null)
			u.setSymbolName(tagName);
		if (isOp("[")) {
			next();
			Vector items = argumentItems("]", 2);
			// An array fills to the end only when its brackets hold no number or expression, as in
			// "[]".
			boolean fillToEnd = true;
			for (int i = 0; i < items.size(); i++) {
				TokenValue a = (TokenValue)items.elementAt(i);
				if (a.unit != null || a.num == Yylex.NUMBER)
					fillToEnd = false;
			}
			result = new UnitArray(u, fillToEnd);
			// The array gets the name too, and the element keeps it.
			result.setSymbolName(tagName);
			applyArguments(result, items);
		}
		if (peek() == Yylex.STRING) {
			// The label format goes on the element even when an array was made.
			u.setLabelFormat(raw(next()));
			label = true;
		}
		// True only for a bare name with no array and no label, as "typedef Int32 Handle;" needs.
		tagOnlyName = tagName != null && result == u && !label;
		return result;
	}

	// ------------------------------------------------------------------------------------------
	// Expressions, with the C operators and precedence

	private UnitExpr node(int op, UnitExpr a, UnitExpr b, UnitExpr c) {
		UnitExpr e = new UnitExpr();
		e.setArgExpr(a);
		if (b != null)
			e.setArgExpr(b);
		if (c != null)
			e.setArgExpr(c);
		// The operator is set after the operands.
		e.setArgOp(op);
		return e;
	}

	private int operator(String[] list) {
		return (peek() == Yylex.OPER) ? indexOf(list, str(tv)) : -1;
	}

	private UnitExpr expression() {
		UnitExpr e = assignment();
		while (isOp(",")) {
			next();
			e = node(UnitExpr.op_Comma, e, assignment(), null);
		}
		return e;
	}

	private UnitExpr assignment() {
		UnitExpr e = conditional();
		int i = operator(ASSIGN);
		if (i >= 0) {
			next();
			// Right-associative: a = b = c is a = (b = c).
			e = node(UnitExpr.op_Assign + i, e, assignment(), null);
		}
		return e;
	}

	private UnitExpr conditional() {
		UnitExpr e = binary(0);
		if (isOp("?")) {
			next();
			// The middle is a full expression. The last part recurses, so a ? b : c ? d : e nests
			// to the right.
			UnitExpr a = expression();
			expect(":");
			e = node(UnitExpr.op_Conditional, e, a, conditional());
		}
		return e;
	}

	private UnitExpr binary(int level) {
		if (level == BINARY.length)
			return unary();
		UnitExpr e = binary(level + 1);
		for (int i; (i = operator(BINARY[level])) >= 0; ) {
			next();
			// Left-associative: a - b - c is (a - b) - c.
			e = node(BINARY_OPS[level][i], e, binary(level + 1), null);
		}
		return e;
	}

	private UnitExpr unary() {
		int i = operator(PREFIX);
		if (i >= 0) {
			next();
			// Right-recursive, so "- -x" nests.
			return node(PREFIX_OPS[i], unary(), null, null);
		}
		UnitExpr e = primary();
		while (isOp("++") || isOp("--"))
			e = node(str(next()).equals("++") ? UnitExpr.op_PlusPlusR : UnitExpr.op_MinusMinusR, e, null, null);
		return e;
	}

	private UnitExpr primary() {
		int k = peek();
		TokenValue t = tv;
		String s = str(t);
		if (k == Yylex.OPER && s.equals("(")) {
			next();
			UnitExpr e = expression();
			expect(")");
			// The paren node is kept so the printout shows the parentheses.
			return node(UnitExpr.op_Paren, e, null, null);
		}
		if (k == Yylex.NUMBER || k == Yylex.CHARLIT) {
			next();
			UnitConst c = new UnitConst(false);
			if (t.numValue == null || !c.setArgNumber(t.numValue))
				addInvalid(t);
			return c;
		}
		// "." and "@" come as operator tokens but are special values.
		if (k == Yylex.SPECIAL || (k == Yylex.OPER && (s.equals(".") || s.equals("@")))) {
			next();
			UnitSpecial u = new UnitSpecial();
			if (!u.setArgNumber(specialCode(s)))
				addInvalid(t);
			return u;
		}
		if (k != Yylex.IDENT || !isIdent())
			throw error();
		next();
		SymbolRef sr = lookup(s);
		// A named constant is replaced by its shared UnitConst.
		if (sr != null && sr.getType() == SymbolRef.symbol_Constant)
			return (UnitConst)sr.getUnit();
		// a new reference each time: a UnitVar without variable unit would read its own parameter
		UnitVar v = new UnitVar();
		v.setSymbolName(s);
		if (sr != null && (sr.getType() == SymbolRef.symbol_DataVariable || sr.getType() == SymbolRef.symbol_TempVariable)) {
			v.setVariableUnit(sr.getUnit());
			// a referenced unit must be laid out even inside a closed struct
			sr.getUnit().setEvaluateWhenClosed(true);
		} else
			addInvalid(t);
		return v;
	}

	/** Code of a special value, found by the name UnitSpecial prints for it; 0 if none. */
	private static int specialCode(String name) {
		if (name.endsWith("\u2022"))	// $literals•, as in the platform header
			name = name.substring(0, name.length() - 1);
		// Tries each code until UnitSpecial prints the same name.
		for (int code = UnitSpecial.specialValue_OffsetB; code < UnitSpecial.specialValue_EndOfList; code++) {
			UnitSpecial u = new UnitSpecial();
			u.setArgNumber(code);
			StringBuffer sb = new StringBuffer();
			u.appendExprInfo(sb);
			if (sb.toString().equals(name))
				return code;
		}
		return 0;
	}
}
