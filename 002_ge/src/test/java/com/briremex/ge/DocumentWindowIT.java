package com.briremex.ge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Frame;
import java.io.File;

import org.junit.AfterClass;
import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/** Start to a window, New, Open, Close and Quit, in the program started as Start starts it. */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class DocumentWindowIT {
	static AFrameGE first;

	@BeforeClass
	public static void start() throws Exception {
		first = Gui.start();
	}

	@AfterClass
	public static void allowExit() {
		// Removes the security manager after all tests, since t5 called Gui.trapExit.
		System.setSecurityManager(null);
	}

	static AFrameGE frameOn(File file) {
		// The loop runs over an array copy of the frame list, so frames that are added or removed
		// meanwhile do not disturb it.
		for (Object o : AFrameGE.listFrameGE.toArray()) {
			AFrameGE f = (AFrameGE) o;
			// Only a frame with copy number 0 matches, so other frames on the same file are
			// skipped.
			if (file.equals(f.getModel().getFile()) && f.getCopyNumber() == 0)
				return f;
		}
		return null;
	}

	static String row(Raster raster, long row) {
		// A row that is not laid out yet reads as empty, so a waitFor check using contains stays
		// false until the row appears.
		DataString s = raster.getRow(row, false);
		return s == null ? "" : s.getString();
	}

	/** Select All Data, then Clear Data, as from the Edit menu. */
	static void clearAllData(AFrameGE frame) throws Exception {
		Gui.onUI(() -> { frame.selectAllDataAction.action(); return null; });
		Gui.waitFor(() -> !frame.getDataTextPane(frame.getModel().getSelectedColumn())
				.getDataStringPane().isSelectionEmpty());
		Gui.onUI(() -> { frame.clearDataAction.action(); return null; });
		// A change count above zero makes the later Close or Quit ask whether to save.
		Gui.waitFor(() -> frame.getModel().getChangeCount() > 0);
	}

	@Test
	public void t1StartOpensUntitledWindow() throws Exception {
		assertEquals("untitled", first.getTitle());
		assertTrue(((Frame) first.getGraphicsObject()).isShowing());
	}

	@Test
	public void t2NewOpensUntitled1() throws Exception {
		int before = AFrameGE.frameCount();
		Gui.onUI(() -> { AppGE.appGE.doNew(); return null; });
		assertEquals(before + 1, AFrameGE.frameCount());
		assertEquals("untitled 1", ((AFrameGE) AFrameGE.listFrameGE.lastElement()).getTitle());
	}

	@Test
	public void t3OpenShowsBytesAndMetadataAndNumbersASecondWindow() throws Exception {
		byte[] bytes = new byte[200];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) ('A' + i % 26);
		File file = Gui.file(bytes);
		Gui.onUI(() -> { AppGE.appGE.openFile(file); return null; });
		Gui.waitFor(() -> frameOn(file) != null && !frameOn(file).isBusy());
		AFrameGE frame = frameOn(file);
		ModelGE model = frame.getModel();
		assertEquals(file.getName(), frame.getTitle());
		Gui.waitFor(() -> !frame.isRasterBusy());
		// Column 0 shows the bytes as hex and column 1 as text: 'A', 'B', 'C' are 41 42 43.
		Gui.waitFor(() -> row(model.getDataRaster(0), 0).contains("414243")
				&& row(model.getDataRaster(1), 0).contains("ABC"));
		Gui.waitFor(() -> model.getMetaDataRaster().getNumRows() > 1);

		Gui.onUI(() -> { AppGE.appGE.openFile(file); return null; });
		// A second window on the same file is titled ":2", and the first window is renamed ":1".
		Gui.waitFor(() -> ((AFrameGE) AFrameGE.listFrameGE.lastElement()).getTitle().equals(file.getName() + ":2"));
		assertEquals(file.getName() + ":1", frame.getTitle());
	}

	@Test
	public void t4CloseAsksToSaveOnlyAfterAChange() throws Exception {
		// This is the unchanged ":2" window from t3, so Close removes it at once and shows no
		// dialog.
		AFrameGE unchanged = (AFrameGE) AFrameGE.listFrameGE.lastElement();
		int count = AFrameGE.frameCount();
		Gui.onUI(() -> { unchanged.closeAction.action(); return null; });
		assertEquals(count - 1, AFrameGE.frameCount());

		AFrameGE changed = (AFrameGE) AFrameGE.listFrameGE.lastElement();
		clearAllData(changed);
		// Gui.later queues the action, so this thread stays free to click the save dialog it
		// opens.
		Gui.later(changed.closeAction);
		Gui.click("Don\u2019t Save");
		Gui.waitFor(() -> !AFrameGE.listFrameGE.contains(changed));
	}

	@Test
	public void t5QuitAsksToSaveAndSavesThePreferences() throws Exception {
		Gui.trapExit();
		File prefs = Platform.getPrefsFile();
		// The preferences file is deleted first, so if it exists afterward, the quit must have
		// written it.
		prefs.delete();
		File file = Gui.file(new byte[] { 1, 2, 3 });
		Gui.onUI(() -> { AppGE.appGE.openFile(file); return null; });
		Gui.waitFor(() -> frameOn(file) != null
				&& row(frameOn(file).getModel().getDataRaster(0), 0).contains("010203"));
		AFrameGE changed = frameOn(file);
		clearAllData(changed);
		Gui.later(changed.quitAction);
		Gui.click("Don’t Save");
		Gui.waitFor(() -> prefs.exists());
		assertFalse(prefs.length() == 0);
	}
}
