/*
 * Drives the structure features of a document window opened on a 45-byte file: typing and parsing
 * structures, entering values, reformat and collapse, label and data formats, columns, fine tuning
 * and forks, structure files, per-extension defaults and file metadata. The tests run in name
 * order and share frame, model and file, so later tests see earlier changes. For example, t1
 * writes 1 and 2 into bytes 0 and 1, and t3 works out its expected values from that. typeStructure
 * feeds text to the pane one key at a time, and waits poll the rasters until their layout is done.
 * Forks, extension defaults and metadata are tried on further windows opened with openAndWait,
 * with file attributes set through the user-defined attribute view.
 */
package com.briremex.ge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Window;
import java.io.File;
import java.nio.file.Files;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JDialog;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** The structure jobs: write and parse, reformat, Format menu, columns and forks, structure files, metadata. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class StructuresIT {
	static AFrameGE frame;
	static ModelGE model;
	static File file;

	@BeforeClass
	public static void open() throws Exception {
		Gui.start();
		// Byte i holds i, from 0 to 44, so every expected value below can be worked out from
		// offsets.
		byte[] bytes = new byte[45];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) i;
		file = Gui.file(bytes);
		frame = openAndWait(file);
		model = frame.getModel();
	}

	/**
	 * Waits first for the window on this file to exist and not be busy, then for its raster layout
	 * to finish.
	 */
	static AFrameGE openAndWait(File f) throws Exception {
		Gui.onUI(() -> { AppGE.appGE.openFile(f); return null; });
		Gui.waitFor(() -> DocumentWindowIT.frameOn(f) != null && !DocumentWindowIT.frameOn(f).isBusy());
		AFrameGE opened = DocumentWindowIT.frameOn(f);
		Gui.waitFor(() -> !opened.isRasterBusy());
		return opened;
	}

	/** Clicks the default button (OK) of the showing dialog that has this button; the start notice has an OK too. */
	static void clickDefaultButtonBeside(String text) throws Exception {
		// Looks for the dialog by a button it has, such as Cancel, because the start notice's OK
		// would match too; if several dialogs match, the last one listed wins.
		JButton[] ok = new JButton[1];
		Gui.waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && w instanceof JDialog && has((JDialog) w, text))
					ok[0] = ((JDialog) w).getRootPane().getDefaultButton();
			return ok[0] != null;
		});
		Gui.onUI(() -> { ok[0].doClick(); return null; });
	}

	/**
	 * Searches the whole component tree, nested containers included.
	 */
	static boolean has(Container c, String text) {
		for (Component k : c.getComponents())
			if (k instanceof AbstractButton && text.equals(((AbstractButton) k).getText())
					|| k instanceof Container && has((Container) k, text))
				return true;
		return false;
	}

	static String row(int column, long row) {
		return DocumentWindowIT.row(model.getDataRaster(column), row);
	}

	/** Types over the whole text of column 0's structure pane, one key at a time as the pane does. */
	static void typeStructure(String text) throws Exception {
		ABigScrollTextPane pane = frame.getStructTextPane(0);
		Gui.onUI(() -> {
			// Selecting all first makes the first key replace the old structure text.
			pane.selectAll();
			for (int i = 0; i < text.length(); i++) {
				// The controller is suspended around each edit and resumed in finally, so an edit
				// that throws does not leave it suspended; the typed-key action is sent only after
				// resuming.
				frame.controllerGE.suspend();
				try {
					pane.getRaster().setSelectedDataText(text.substring(i, i + 1), false, false, false);
				} finally {
					frame.controllerGE.resume();
				}
				pane.getDataStringPane().sendAction(ADataStringPane.CHAR_TYPED_ACTION, null);
			}
			return null;
		});
	}

	@Test
	public void t1TypeParseAndEnterAValue() throws Exception {
		// a line longer than the pane is wide: every key lands after the one before
		String text = "UInt16 count; Int32(e) val; struct { UInt8 a; UInt8 b; } pair[2]; hex\u2026 rest;";
		typeStructure(text);
		assertEquals(text, frame.getStructTextPane(0).getText());
		// count is bytes 0 and 1 read high byte first: 0x0001 = 1.
		Gui.waitFor(() -> row(0, 0).startsWith("count") && row(0, 0).trim().endsWith("1"));
		// val is bytes 2 to 5 read low byte first: 0x05040302 = 84148994.
		assertTrue(row(0, 1).startsWith("val") && row(0, 1).trim().endsWith("84148994"));

		// a mistake keeps the last layout, also when Parse is pressed
		typeStructure("UInt8 (q) bad;");
		// (q) makes the text unparsable, and the rows must still show the old layout afterwards.
		Gui.waitFor(() -> !model.getStruct(0).isParsable());
		Gui.onUI(() -> { frame.doParseButton(); return null; });
		assertTrue(row(0, 0).startsWith("count"));

		typeStructure("UInt16 count; hex\u2026 rest;");
		Gui.waitFor(() -> row(0, 1).startsWith("rest"));
		Raster raster = model.getDataRaster(0);
		// Selects bits 0 to 16, the two bytes of count.
		Gui.onUI(() -> { raster.setOffsetSelection(0, false, 16, true, true, true); return null; });
		Gui.waitFor(() -> !raster.getModelTextSelection().isSelectionClear());
		Gui.onUI(() -> {
			// 258 = 0x0102, so entering it writes 1 to byte 0 and 2 to byte 1; t3 reads these
			// values later.
			frame.updateEnter(true);
			frame.getEnterTextPane().setText("258");
			frame.enterValue();
			return null;
		});
		assertEquals(1, model.getData(0).getBytes()[0]);
		assertEquals(2, model.getData(0).getBytes()[1]);
	}

	@Test
	public void t2ReformatCollapseExpandAndLock() throws Exception {
		typeStructure("UInt8 n; struct { UInt8 a; UInt8 b; } s; hex\u2026 rest;");
		Gui.waitFor(() -> row(0, 1).startsWith("s"));
		Gui.onUI(() -> { frame.reformatStructureAction.action(); return null; });
		// Reformat puts the struct's members on lines of their own.
		assertTrue(frame.getStructTextPane(0).getText().contains("struct {\n"));
		long rows = model.getDataRaster(0).getNumRows();
		Gui.onUI(() -> { frame.collapseAllAction.action(); return null; });
		// Collapsing removes two rows, as many as s has members, and expanding brings them back.
		Gui.waitFor(() -> model.getDataRaster(0).getNumRows() == rows - 2);
		Gui.onUI(() -> { frame.expandAllAction.action(); return null; });
		Gui.waitFor(() -> model.getDataRaster(0).getNumRows() == rows);
		// The lock action toggles, so running it twice leaves the pane unlocked.
		Gui.onUI(() -> { frame.lockStructureAction.action(); return null; });
		assertTrue(frame.getStructTextPane(0).getDataStringPane().isLocked());
		Gui.onUI(() -> { frame.lockStructureAction.action(); return null; });
		assertFalse(frame.getStructTextPane(0).getDataStringPane().isLocked());
	}

	@Test
	public void t3FormatMenuShowsDataAndOffsetLabels() throws Exception {
		// Selects column 1 and applies label format 1; in hex, the labels B and E are offsets 11
		// and 14.
		Gui.onUI(() -> { frame.selectColumn(1); frame.labelFormatActions[1].action(); return null; });
		// Mac text, hex labels: each row is labelled with its offset
		Gui.waitFor(() -> row(1, 0).startsWith("0 ") && row(1, 1).startsWith("B ") && row(1, 2).startsWith("E "));
		Gui.onUI(() -> { frame.dataFormatActions[0].action(); return null; });
		Gui.waitFor(() -> !frame.isRasterBusy());
		Gui.onUI(() -> { frame.labelFormatActions[2].action(); return null; });
		// With decimal labels, row 1 starts with digits.
		Gui.waitFor(() -> row(1, 1).matches("\\d+ .*"));
		Gui.waitFor(() -> { // the last row is labelled with its offset once the layout is done
			long n = model.getDataRaster(1).getNumRows() - 1;
			// The row width is taken as half the length of row 0 after its first 10 characters,
			// two characters a byte, so the last row's label must be n times that.
			return !frame.isRasterBusy() && row(1, n).split(" ")[0].equals(String.valueOf(n * (row(1, 0).substring(10).length() / 2)));
		});
		long last = model.getDataRaster(1).getNumRows() - 1;
		// a partial last row of a fill-to-end unit is not flagged
		DataString lastRow = model.getDataRaster(1).getRow(last, false);
		// No run of the last row may be INVALID, even though that row is shorter than the others.
		for (int k = 0; k < lastRow.getNumRuns(); k++)
			assertNotEquals(DataString.INVALID, lastRow.getRunType(k));
		Gui.onUI(() -> { frame.dataFormatActions[5].action(); return null; });
		byte[] b = model.getData(0).getBytes();
		// After t1, bytes 0 to 3 are 1, 2, 2 and 3, so first is 0x01020203 = 16908803; every byte
		// is below 0x80, so the sign extension of the shifts has no effect.
		int first = (b[0] << 24) | (b[1] << 16) | (b[2] << 8) | b[3];
		Gui.waitFor(() -> row(1, 1).trim().startsWith("0 ") && row(1, 1).trim().endsWith(" " + first));
		Gui.onUI(() -> { frame.dataFormatActions[3].action(); return null; });
		Gui.waitFor(() -> !frame.isRasterBusy());
		Gui.onUI(() -> { frame.labelFormatActions[0].action(); return null; });
		// The row starts with the byte pairs 1,2 and 2,3 read as 16-bit characters.
		Gui.waitFor(() -> row(1, 0).trim().startsWith("\u0102\u0203"));
	}

	@Test
	public void t4ColumnsFineTuningAndForks() throws Exception {
		int shown = model.getColumnsShown();
		String first = frame.getStructTextPane(0).getText();
		Gui.onUI(() -> { frame.addColumnAction.action(); return null; });
		assertEquals(shown + 1, model.getColumnsShown());
		Gui.onUI(() -> { frame.rotateColumnsAction.action(); return null; });
		// Rotating moves column 0's structure text into column 1, and rotating back returns it.
		assertEquals(first, frame.getStructTextPane(1).getText());
		Gui.onUI(() -> { frame.rotateColumnsBackAction.action(); return null; });
		assertEquals(first, frame.getStructTextPane(0).getText());
		Gui.onUI(() -> { frame.removeColumnAction.action(); return null; });
		assertEquals(shown, model.getColumnsShown());
		boolean auto = model.getAutoColumnWidths();
		Gui.onUI(() -> { frame.autoColumnWidthsAction.action(); return null; });
		assertEquals(!auto, model.getAutoColumnWidths());
		// Menus are refreshed after column 0 is selected, so the enabled state reflects that
		// column before it is checked.
		Gui.onUI(() -> { frame.selectColumn(0); frame.updateMenusAndControls(); return null; });
		assertTrue(frame.addFineTuningAction.isEnabled());
		Gui.onUI(() -> { frame.addFineTuningAction.action(); return null; });
		assertTrue(frame.getDataTextPane(0).canRemoveFineTuning());

		File forked = Gui.file("DATA".getBytes());
		// The user: attribute view needs a file system that supports user-defined attributes;
		// without one, setAttribute throws.
		Files.setAttribute(forked.toPath(), "user:com.apple.ResourceFork", "RSRC".getBytes());
		AFrameGE other = openAndWait(forked);
		Gui.onUI(() -> { other.resourceForkAction.action(); return null; });
		// The row shows the hex of the resource fork bytes written above, and after dataForkAction
		// it shows the data bytes.
		Gui.waitFor(() -> DocumentWindowIT.row(other.getModel().getDataRaster(0), 0).contains("52535243"));
		Gui.onUI(() -> { other.dataForkAction.action(); return null; });
		Gui.waitFor(() -> DocumentWindowIT.row(other.getModel().getDataRaster(0), 0).contains("44415441"));
	}

	@Test
	public void t5StructureFilesDefaultAndRevert() throws Exception {
		typeStructure("UInt8 saved; hex\u2026 rest;");
		Gui.waitFor(() -> row(0, 0).startsWith("saved"));
		File qge = File.createTempFile("struct", ".qge");
		qge.deleteOnExit();
		Gui.onUI(() -> { frame.controllerGE.writeStructureToFile(qge); return null; });
		typeStructure("UInt8 other; hex\u2026 rest;");
		Gui.waitFor(() -> row(0, 0).startsWith("other"));
		// Importing the written file brings back the saved layout.
		Gui.onUI(() -> { frame.makeImportStructAction(qge).action(); return null; });
		Gui.waitFor(() -> row(0, 0).startsWith("saved"));

		// a mistake in the pane is put back to the last parsed text by Revert
		typeStructure("UInt8 saved; junk");
		// junk makes the text unparsable, and that enables Revert.
		Gui.waitFor(() -> frame.revertStructAction.isEnabled());
		Gui.onUI(() -> { frame.revertStructAction.action(); return null; });
		// Revert gives back the last parsed text in its reformatted shape, one statement a line
		// with a final newline.
		assertEquals("UInt8 saved;\nhex\u2026 rest;\n", frame.getStructTextPane(0).getText());

		// the default for an extension is used by the next file opened with it
		File typed = File.createTempFile("data", ".gsx");
		typed.deleteOnExit();
		// The default for the .gsx extension is read from this file in the default structure
		// folder.
		File dflt = new File(AppGE.getPrefs().getStringProperty("defaultStructFolder"), "gsx.qge");
		AFrameGE other = openAndWait(typed);
		Gui.onUI(() -> { other.getStructTextPane(0).setText("UInt8 byExt;"); other.doParseButton(); return null; });
		// Cancel in the dialog saves nothing; OK saves for the file's extension
		Gui.later(other.saveStructureAsDefaultAction);
		Gui.click("Cancel");
		// Flushes the UI queue so that Cancel has been handled before the file is checked.
		Gui.onUI(() -> null);
		assertFalse(dflt.exists());
		Gui.later(other.saveStructureAsDefaultAction);
		Thread.sleep(1000); // the dialog fills in the extension once it is open
		// The dialog is found by its Cancel button, and its default button, OK, is pressed.
		clickDefaultButtonBeside("Cancel");
		Gui.waitFor(() -> dflt.exists());
		try {
			File next = File.createTempFile("next", ".gsx");
			next.deleteOnExit();
			Files.write(next.toPath(), new byte[] { 7 });
			AFrameGE third = openAndWait(next);
			Gui.waitFor(() -> DocumentWindowIT.row(third.getModel().getDataRaster(0), 0).startsWith("byExt "));
		} finally {
			// Deleted in finally so the default does not carry over to later opens of .gsx files.
			dflt.delete();
		}
	}

	@Test
	public void t6MetadataTypeAndCreatorKept() throws Exception {
		File f = Gui.file(new byte[] { 1 });
		// Eight bytes of FinderInfo: the first four should come back as the type, and the next
		// four show in metadata row 2 as the creator.
		Files.setAttribute(f.toPath(), "user:com.apple.FinderInfo", "TEXTttxt".getBytes());
		AFrameGE meta = openAndWait(f);
		Raster raster = meta.getModel().getMetaDataRaster();
		Gui.waitFor(() -> DocumentWindowIT.row(raster, 2).contains("74747874"));
		Gui.onUI(() -> {
			meta.selectMeta();
			// Bytes 78 to 82 of the metadata raster hold the four creator bytes.
			raster.setOffsetSelection(78 * 8, false, 82 * 8, true, true, true);
			return null;
		});
		Gui.waitFor(() -> !raster.getModelTextSelection().isSelectionClear());
		Gui.onUI(() -> {
			meta.updateEnter(true);
			// The four entered hex bytes replace the creator, and saving writes them back to the
			// attribute.
			meta.getEnterTextPane().setText("41424344");
			meta.enterValue();
			meta.saveAction.action();
			return null;
		});
		Gui.waitFor(() -> !meta.isBusy());
		byte[] info = (byte[]) Files.getAttribute(f.toPath(), "user:com.apple.FinderInfo");
		// Only the creator changed; the type bytes stay as written.
		assertEquals("TEXTABCD", new String(info, 0, 8));
	}
}
