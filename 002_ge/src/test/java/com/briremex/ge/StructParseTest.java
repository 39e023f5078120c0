/*
 * Tests the structure-text parser and the label formatter. parseText returns null when a text is
 * valid, and otherwise a Vector of Range spans marking the bad parts. The tests check that a
 * parsed tree prints back as text that parses to the same tree, that each error is reported as
 * exactly one range over the offending token, and that Printf formats numbers the way C does.
 */
package com.briremex.ge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;

import java.util.Locale;
import java.util.Vector;

import org.junit.Test;

/**
 * Structure texts through Struct.parseText, the way the program parses them.
 */
public class StructParseTest {

	/** Every unit kind, in the form the units print themselves. */
	private static final String ALL_UNITS =
		"$endian = $little;\n"
		+ "const kMagic = 'GIF8';\n"
		+ "const mask = 0xFFFFFFFF;\n"
		+ "const big = 5L;\n"
		+ "// file header\n"
		+ "struct(c) Header {\n"
		+ "  UInt32(h) magic;\n"
		+ "  UInt16(e) count;\n"
		+ "  Int32 offsets[{count};z] \"ofs %d\";\n"
		+ "  float64(12.4s) scale;\n"
		+ "  pstring(2r) name;\n"
		+ "  hex\u2026;\n"
		+ "} hdr;\n"
		+ "var n;\n"
		+ "var(L) i;\n"
		+ "UInt8 kind;\n"
		+ "n = (kind & 15) * 2 + (kMagic == 'GIF8' ? -1 : ~mask), i++;\n"
		+ "if (n > 0)\n"
		+ "  hexN({n}) payload;\n"
		+ "else\n"
		+ "  blank;\n"
		+ "switch (kind) {\n"
		+ "  case 1:\n"
		+ "    UInt16 len;\n"
		+ "  case 'TEXT':\n"
		+ "    text\u2026(wuE);\n"
		+ "  case 0x10:\n"
		+ "    dateTime(-3600;U);\n"
		+ "  case kMagic:\n"
		+ "    UInt8 a;\n"
		+ "    tickTime64 t;\n"
		+ "  default:\n"
		+ "    align4;\n"
		+ "};\n"
		+ "typedef UInt16(h) Word;\n"
		+ "Word w[3];\n"
		+ "typedef UInt8 [32] Str32;\n"
		+ "typedef struct Pt {\n"
		+ "  Int16 x;\n"
		+ "};\n"
		+ "struct(c) Pt origin;\n"
		+ "union(o) {\n"
		+ "  UInt32;\n"
		+ "  float32;\n"
		+ "} u;\n"
		+ "offset(0x100.8;h) {\n"
		+ "  Str32 s;\n"
		+ "} tail;\n"
		+ "ifselect(\"More\"B)\n"
		+ "  hex4(2);\n"
		+ "struct(0x2.8;a) {\n"
		+ "  Int8;\n"
		+ "};\n"
		+ "offset(3.5);\n"
		+ "Int(12;$);\n"
		+ "blank( 3);\n"
		+ "UInt8 rows[while {. < 10};h\"R%d\"] \"elem %d\";\n";

	private static Struct parse(String text) {
		Struct struct = new Struct();
		// The text is the assertion message, so a failure shows which input was rejected.
		assertNull(text, struct.parseText(new StructData(text)));
		return struct;
	}

	private static Range onlyRange(String text) {
		Vector invalid = new Struct().parseText(new StructData(text));
		assertNotNull(text, invalid);
		assertEquals(text, 1, invalid.size());
		return (Range)invalid.elementAt(0);
	}

	private static void assertRange(String text, String at) {
		Range r = onlyRange(text);
		// lastIndexOf means the token must be the last place it appears. In the switch case that
		// is the second "case 1", the duplicate.
		assertEquals(text, text.lastIndexOf(at), r.offset);
		assertEquals(text, at.length(), r.length);
	}

	@Test
	public void programTextsAreValid() {
		String header = Platform.getPlatformHeader();
		// The header prints without "eval " and bullet characters, and "..." prints as the single
		// ellipsis character.
		assertEquals(header.replace("eval ", "").replace("\u2022", "") + "text\u2026(wuE);\n",
			parse(header + "text...(wuE);").getFormattedText());
		parse("const creatorOffset = 77;\nconst fileTypeOffset = 73;\nconst hFileInfo = 109;\nconst fsCatalogInfo = 1;\n"
			+ "offset({creatorOffset}) {\n  UInt32 creator;\n};\n");
	}

	@Test
	public void printedTextParsesToTheSameTree() {
		// ALL_UNITS is already in printed form, so it must come back unchanged.
		assertEquals(ALL_UNITS, parse(ALL_UNITS).getFormattedText());
		// other spellings give the same tree, and what that tree prints parses back to it
		String printed = parse("eval $literals\u2022 = $UTF16 ; hex... ; Int32(12;$);\nstruct(2.5;a)\n{\n UInt8; } ;").getFormattedText();
		// Spacing is normalised and Int32(12;$) prints as Int(12;$). The offset 2.5 prints in hex
		// as 0x2.8, because half of 0x10 is 0x8.
		assertEquals("$literals = $UTF16;\nhex\u2026;\nInt(12;$);\nstruct(0x2.8;a) {\n  UInt8;\n};\n", printed);
		assertEquals(printed, parse(printed).getFormattedText());
	}

	@Test
	public void errorsGiveRanges() {
		assertRange("UInt8 a;\nUInt8 b c;\nUInt8 d;\n", "c");		// syntax error, parsing goes on
		assertRange("struct {\n  Int16 x\n  Int8 y;\n};\n", "Int8");
		assertRange("UInt8 a;\nhexN({q});\n", "q");					// unknown name
		assertRange("Int32(LR) a;\n", "R");							// flag refused by the unit
		assertRange("switch (1) {\n  case 1:\n    UInt8;\n  case 1:\n    UInt8;\n};\n", "1");
		String bad = "UInt8 a;\nUInt8 # b;\n";						// bad character: scan error
		// A scan error covers the whole text, from offset 0 to its full length.
		Range r = onlyRange(bad);
		assertEquals(0, r.offset);
		assertEquals(bad.length(), r.length);
	}

	/** Label formats (Printf): '*' takes width then value, zeros go after '-', '.' in any locale. */
	@Test
	public void labelFormatsPrintAsInC() {
		// Argument order matters: '*' takes width 4, then value 7, giving "   7". Then -42 gives
		// "-0042", -5L gives "-005" and -1.5 gives "-0001.50".
		Printf p = new Printf("%*d|%05d|%.3d|%08.2f");
		p.nextArg(4);
		p.nextArg(7);
		p.nextArg(-42);
		p.nextArg(-5L);
		Locale locale = Locale.getDefault();
		// The German locale uses a decimal comma, so this checks the output still uses '.'. The
		// finally block restores the default locale for later tests.
		Locale.setDefault(Locale.GERMANY);
		try {
			p.nextArg(-1.5);
		} finally {
			Locale.setDefault(locale);
		}
		assertEquals("   7|-0042|-005|-0001.50", p.getOutput());
	}
}
