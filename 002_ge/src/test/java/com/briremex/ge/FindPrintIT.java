/*
 * Checks searching, replacing and printing in a document window by driving the program inside the
 * same JVM through the Gui helpers. The @BeforeClass method opens one shared window on TEXT
 * followed by ten more bytes. find calls the controller's findData on that window directly and
 * turns its bit range into byte offsets. The replace checks and the find-selection check open
 * windows of their own, so their edits and selections stay apart from the shared data. Dialogs are
 * opened with Gui.later, because their actions block, and are answered with Gui.click, while waits
 * poll until the window and its rasters are no longer busy.
 */
package com.briremex.ge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.image.BufferedImage;
import java.io.File;
import java.nio.charset.StandardCharsets;

import org.junit.BeforeClass;
import org.junit.Test;

/** Find, Replace (with Stop) and printing a page, through the document window's own actions. */
public class FindPrintIT {
	/**
	 * TEXT is 45 ASCII bytes: the first line ends at byte 23, "foo" sits at 24, "bar" at 28,
	 * "foo_bar" at 32 and the last "foo" at 40, so the extra bytes added in start begin at 45.
	 */
	static final String TEXT = "Hello World hello world\nfoo bar foo_bar foo.\n";
	static AFrameGE frame;

	@BeforeClass
	public static void start() throws Exception {
		// Gui.start starts the program only once per JVM, so this class shares it with the other
		// ITs.
		Gui.start();
		// then 0xE9 (Windows é), 0x8E (Mac é), "hi" in UTF-16 LE, "ok" in UTF-16 BE
		frame = open(concat(TEXT.getBytes(StandardCharsets.US_ASCII),
				new byte[] { (byte) 0xE9, (byte) 0x8E, 'h', 0, 'i', 0, 0, 'o', 0, 'k' }));
	}

	/**
	 * The shared file is the 45 text bytes followed by the 10 extra ones, 55 in all.
	 */
	static byte[] concat(byte[] a, byte[] b) {
		byte[] c = new byte[a.length + b.length];
		System.arraycopy(a, 0, c, 0, a.length);
		System.arraycopy(b, 0, c, a.length, b.length);
		return c;
	}

	/**
	 * Waits in two steps: first for a window on this file to exist and stop being busy, then for
	 * its data to arrive and for column 1's first row to be laid out, so that callers can read
	 * rows and selections at once.
	 */
	static AFrameGE open(byte[] bytes) throws Exception {
		File file = Gui.file(bytes);
		Gui.onUI(() -> { AppGE.appGE.openFile(file); return null; });
		Gui.waitFor(() -> DocumentWindowIT.frameOn(file) != null && !DocumentWindowIT.frameOn(file).isBusy());
		AFrameGE f = DocumentWindowIT.frameOn(file);
		Gui.waitFor(() -> !f.dataWaiting && !f.isRasterBusy() && row(f, 1, 0).length() > 0);
		return f;
	}

	static String row(AFrameGE f, int column, long row) {
		return DocumentWindowIT.row(f.getModel().getDataRaster(column), row);
	}

	/** Flags: h hex, m Mac 8-bit, w Windows 8-bit, B/L UTF-16 BE/LE, i ignore case, e entire word,
	 * b backwards, r regular expression, t start at top. */
	static FindReplaceOptions options(String find, String replace, String flags) {
		// Each flag is checked with contains, so letter order does not matter and other letters
		// are ignored; an empty flag string leaves every option off.
		FindReplaceOptions o = new FindReplaceOptions();
		o.findText = find;
		o.replaceText = replace;
		o.hex = flags.contains("h");
		o.mac8Bit = flags.contains("m");
		o.win8Bit = flags.contains("w");
		o.unicodeBE = flags.contains("B");
		o.unicodeLE = flags.contains("L");
		o.ignoreCase = flags.contains("i");
		o.entireWord = flags.contains("e");
		o.searchBackwards = flags.contains("b");
		o.regularExpression = flags.contains("r");
		o.startAtTop = flags.contains("t");
		return o;
	}

	/** The found range as "byte offset+byte length", or null. */
	static String find(long startBit, String text, String flags) throws Exception {
		// findData works in bits; with WRAP_OPTION a search that runs past the end goes on from
		// the top, as the Hello case below shows.
		LongRange r = frame.controllerGE.findData(startBit, ControllerGE.WRAP_OPTION,
				options(text, "", flags), null, null);
		// Divides by 8, so a hit at bit 320 that is 24 bits long reads "40+3".
		return r == null ? null : r.offset / 8 + "+" + r.length / 8;
	}

	@Test
	public void findsEachEncodingAndOption() throws Exception {
		long top = ControllerGE.FROM_TOP;
		assertEquals("24+4", find(top, "666F6F20", "h"));
		// Without i the search is case-sensitive, so "hello" skips "Hello" at 0 and lands at 12.
		assertEquals("12+5", find(top, "hello", "m"));
		assertEquals("6+5", find(top, "WORLD", "mi"));
		// Starting at byte 25 passes the foo at 24, and with e the foo of foo_bar at 32 is no
		// whole word, which leaves 40.
		assertEquals("40+3", find(25 * 8, "foo", "me"));
		// Searching backwards from the top wraps to the last copy, at 40.
		assertEquals("40+3", find(top, "foo", "mb"));
		// The first b is at 28, and [a-z]+ stops at the space after bar, which gives 3 bytes.
		assertEquals("28+3", find(top, "b[a-z]+", "mr"));
		assertEquals("45+1", find(top, "\u00e9", "w"));
		assertEquals("46+1", find(top, "\u00e9", "m"));
		// UTF-16 uses two bytes a character, so "hi" and "ok" each match 4 bytes.
		assertEquals("47+4", find(top, "hi", "L"));
		assertEquals("51+4", find(top, "ok", "B"));
		// No case-sensitive Hello lies after byte 30, so the search wraps round to 0.
		assertEquals("0+5", find(30 * 8, "Hello", "m"));
		assertNull(find(top, "zzz", "m"));
		// A pattern that does not compile finds nothing, just as absent text does.
		assertNull(find(top, "([a", "mr"));
	}

	@Test
	public void findDialogSelectsTheFoundRangeInEveryColumnAndCancelKeepsIt() throws Exception {
		// t makes the dialog's search begin at the top, so the first bar, bytes 28 to 31, gets
		// selected.
		frame.controllerGE.findReplaceOptions = options("bar", "", "mt");
		Gui.later(frame.findAction);
		Gui.click("Find");
		// Offsets are in bits: 28 * 8 = 224 is the start of bar and 31 * 8 its end, and both
		// columns must show the range.
		Gui.waitFor(() -> frame.getModel().getDataRaster(0).getStartSelectionOffset() == 28 * 8
				&& frame.getModel().getDataRaster(1).getStartSelectionOffset() == 28 * 8
				&& frame.getModel().getDataRaster(1).getEndSelectionOffset() == 31 * 8);
		Gui.later(frame.findAction);
		Gui.click("Cancel");
		// An empty call on the UI thread lets the events queued by Cancel finish before the
		// selection is read.
		Gui.onUI(() -> null);
		assertEquals(28 * 8, frame.getModel().getDataRaster(0).getStartSelectionOffset());
	}

	@Test
	public void findSelectionBeforeAnyFindFindsTheNextCopy() throws Exception {
		AFrameGE f = open("abc xyz abc".getBytes(StandardCharsets.US_ASCII));
		// Selects bytes 0 to 3, the first abc, in column 0 and waits so that the action sees that
		// selection.
		Gui.onUI(() -> { f.selectColumn(0); f.selectDataOffsets(0, 3 * 8); return null; });
		Gui.waitFor(() -> f.getSelectedRaster().getEndSelectionOffset() == 3 * 8 && !f.isRasterBusy());
		Gui.onUI(() -> { f.findSelectionAction.action(); return null; });
		// The next abc starts at byte 8.
		Gui.waitFor(() -> f.getModel().getDataRaster(0).getStartSelectionOffset() == 8 * 8);
	}

	@Test
	public void replaceAllThenReplaceAndFindNext() throws Exception {
		AFrameGE f = open("foo bar foo_bar foo.\n".getBytes(StandardCharsets.US_ASCII));
		f.controllerGE.findReplaceOptions = options("foo", "qux", "mt");
		Gui.later(f.replaceAction);
		Gui.click("Replace All");
		// The three foo become qux of the same length, so the last replacement ends at byte 19.
		Gui.waitFor(() -> row(f, 1, 0).contains("qux bar qux_bar") // the caret follows the last replacement
				&& f.getModel().getDataRaster(0).getStartSelectionOffset() == 19 * 8 && !f.isRasterBusy());
		f.controllerGE.findReplaceOptions = options("qux", "foo", "mt");
		// The first qux turns back into foo, and then the next copy, at byte 8, is selected.
		Gui.onUI(() -> { f.replaceAndFindAction.action(); return null; });
		Gui.waitFor(() -> row(f, 1, 0).contains("foo bar qux_bar")
				&& f.getModel().getDataRaster(0).getStartSelectionOffset() == 8 * 8);
	}

	@Test
	public void stopEndsReplaceAllAndShowsWhatWasReplaced() throws Exception {
		// 800000 bytes make 100000 lines of abcdefg and a newline, so Replace All is still running
		// when Stop is clicked.
		byte[] bytes = new byte[8 * 100000];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) "abcdefg\n".charAt(i % 8);
		AFrameGE f = open(bytes);
		long rows = f.getModel().getDataRaster(0).getNumRows();
		// Each replacement makes its line one byte shorter, cde becoming XY.
		f.controllerGE.findReplaceOptions = options("cde", "XY", "mt");
		Gui.later(f.replaceAction);
		Gui.click("Replace All");
		Gui.click("Stop");
		Gui.click("OK");	// "The Replace All command was partially completed."
		String data = new String(f.getModel().getData(0).getBytes(), StandardCharsets.US_ASCII);
		// The start was replaced and the end was not, so the run stopped part way.
		assertTrue(data.startsWith("abXYfg\n") && data.endsWith("abcdefg\n"));
		// the hex column is laid out again for the shorter data
		Gui.waitFor(() -> f.getModel().getDataRaster(0).getNumRows() < rows && row(f, 0, 0).contains("61625859666"));
	}

	@Test
	public void printCancelsAndRendersAPageOfTheDataColumn() throws Exception {
		// The print dialog is cancelled, and the page is then drawn directly through the pane's
		// print method.
		Gui.later(frame.printAction);
		Gui.click("Cancel");
		// A page as the print job's Printable draws it: the first rows from the top of the page.
		ADataStringPane dsp = frame.getDataTextPane(1).getDataStringPane();
		// The image is filled with white so that any pixel the pane draws shows as ink.
		BufferedImage page = new BufferedImage(400, 300, BufferedImage.TYPE_INT_RGB);
		Graphics g = page.getGraphics();
		g.setColor(Color.WHITE);
		g.fillRect(0, 0, 400, 300);
		g.setColor(Color.BLACK);
		int rowHeight = dsp.getRowHeight();
		Gui.onUI(() -> { dsp.print(new Graphics_Swing(g), 10, 10, 0, 2, rowHeight, dsp.getFont(), false); return null; });
		// The text must put ink in each of the two row bands below y 10 and none further down.
		assertTrue(inked(page, 10, 10 + rowHeight));
		assertTrue(inked(page, 10 + rowHeight, 10 + 2 * rowHeight));
		assertFalse(inked(page, 10 + 2 * rowHeight, 300));
	}

	/**
	 * Tells whether any pixel in rows fromY to toY - 1 is not white; the mask drops the alpha byte
	 * that getRGB returns.
	 */
	static boolean inked(BufferedImage image, int fromY, int toY) {
		for (int y = fromY; y < toY; y++)
			for (int x = 0; x < image.getWidth(); x++)
				if ((image.getRGB(x, y) & 0xFFFFFF) != 0xFFFFFF)
					return true;
		return false;
	}
}
