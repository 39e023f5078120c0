/*
 * End-to-end tests of editing and saving in the running application: the entry pane, typing with
 * the mouse and keyboard, the Edit menu, cut and paste with undo, Save, Save a Copy, Revert, Save
 * As, close prompts, Import, Export Report, Read Only, Lock Data, Immediate Edit and Large Buffer.
 * Each test opens its own temporary file with open, which returns only once the hex column shows
 * hex digits. Plain actions run on the UI thread through run or Gui.onUI. Actions that open a
 * dialog are queued with Gui.later, so the test thread can answer with Gui.click, choose or
 * findPane.
 */
package com.briremex.ge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.awt.Component;
import java.awt.Container;
import java.awt.Point;
import java.awt.Robot;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.io.File;
import java.nio.file.Files;

import javax.swing.JFileChooser;
import javax.swing.JOptionPane;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.Test;

/** Typing, entry pane, Edit menu with Undo, Save / Save As / Save a Copy / Revert Cancel / Close, Import, Export Report, Read Only, Large Buffer. */
public class EditSaveIT {
	@BeforeClass
	public static void start() throws Exception {
		Gui.start();
		AskFile.dialogType = 0; // the Swing file chooser, which a test can answer
	}

	static AFrameGE open(byte[] bytes) throws Exception {
		File file = Gui.file(bytes);
		Gui.onUI(() -> { AppGE.appGE.openFile(file); return null; });
		// The row must be made of hex digits only, which shows the bytes have been laid out and
		// not merely that the window exists.
		Gui.waitFor(() -> DocumentWindowIT.frameOn(file) != null && !DocumentWindowIT.frameOn(file).isBusy()
				&& !DocumentWindowIT.frameOn(file).isRasterBusy() && hex(DocumentWindowIT.frameOn(file)).matches("[0-9A-F]+"));
		return DocumentWindowIT.frameOn(file);
	}

	static String hex(AFrameGE frame) {
		// This is row 0 of the hex column, trimmed; for short files it holds all the bytes, so
		// "ABCD" reads 41424344.
		return DocumentWindowIT.row(frame.getModel().getDataRaster(0), 0).trim();
	}

	static void run(AAction action) throws Exception {
		Gui.onUI(() -> { action.action(); return null; });
	}

	/** Selects bytes [start, end) of the hex column. */
	static void select(AFrameGE frame, int start, int end) throws Exception {
		Gui.waitFor(() -> !frame.isRasterBusy() && !frame.getDataTextPane(0).getDataStringPane().isWaiting());
		// Offsets are in bits, so bytes 1 to 3 become bits 8 to 24.
		Gui.onUI(() -> { frame.selectColumn(0); frame.selectDataOffsets(start * 8L, end * 8L); return null; });
		// Waiting for this end offset keeps a selection from an earlier layout from being taken
		// for this one.
		Gui.waitFor(() -> frame.getSelectedRaster().getEndSelectionOffset() == end * 8L
				&& !frame.getDataTextPane(0).getDataStringPane().isSelectionEmpty());
	}

	/** Types the text into the entry pane and presses Enter. */
	static void enter(AFrameGE frame, String text) throws Exception {
		Gui.onUI(() -> {
			frame.getEnterTextPane().setText(text);
			// The change is reported as a keystroke would report it, before Enter is handled, so
			// the entry is checked as typed text.
			frame.enterTextChanged();
			frame.enterPaneEnterKey(Boolean.FALSE);
			return null;
		});
	}

	/** Clicks the hex column through the pane's own mouse methods, chars after its first data column. */
	static void click(AFrameGE frame, long row, int chars) throws Exception {
		ADataStringPane pane = frame.getDataTextPane(0).getDataStringPane();
		Gui.waitFor(() -> !frame.isRasterBusy() && !pane.isWaiting());
		Gui.onUI(() -> {
			// Counting from the first data column with two digits per byte, chars 2 falls at the
			// start of the row's second byte and chars 3 between that byte's digits.
			RowCol at = new RowCol(row, frame.getModel().getDataRaster(0).getFirstDataColumn() + chars);
			pane.mousePressed(at, 1, false);
			pane.mouseReleased(at);
			return null;
		});
	}

	/** Answers the Swing file chooser with this file. */
	static void choose(File file) throws Exception {
		JFileChooser[] found = new JFileChooser[1];
		Gui.waitFor(() -> {
			// Every showing window is searched, because the chooser appears in a dialog of its
			// own.
			for (Window w : Window.getWindows())
				if (w.isShowing() && (found[0] = find(w)) != null)
					return true;
			return false;
		});
		// The choice is made on the Swing thread, and invokeAndWait returns only after the chooser
		// has accepted it.
		SwingUtilities.invokeAndWait(() -> { found[0].setSelectedFile(file); found[0].approveSelection(); });
	}

	static JFileChooser find(Container c) {
		for (Component k : c.getComponents()) {
			if (k instanceof JFileChooser)
				return (JFileChooser) k;
			// A match found in a nested container is returned by repeating the search on that
			// container.
			if (k instanceof Container && find((Container) k) != null)
				return find((Container) k);
		}
		return null;
	}

	@Test
	public void entryPaneEntersHexAndRefusesInvalidText() throws Exception {
		AFrameGE frame = open("ABCD".getBytes());
		Gui.onUI(() -> { frame.selectAllDataAction.action(); return null; });
		enter(frame, "7A7B");
		Gui.waitFor(() -> hex(frame).equals("7A7B"));
		Thread.sleep(1500); // a pending auto-enter must not enter the text again at the next value
		assertEquals("7A7B", hex(frame));
		assertEquals("Undo Enter", frame.getUndoCommand().getUndoString());

		Gui.onUI(() -> { frame.selectAllDataAction.action(); return null; });
		// "ZZ" is not hex, so the entry is invalid and the following Enter must leave the bytes
		// unchanged.
		assertFalse(Gui.onUI(() -> { frame.getEnterTextPane().setText("ZZ"); frame.enterTextChanged(); return frame.enterTextValid(); }));
		Gui.onUI(() -> { frame.enterPaneEnterKey(Boolean.FALSE); return null; });
		assertEquals("7A7B", hex(frame));

		// a click in a later row: between the two digits of a byte an entry is refused, at a byte it goes there
		AFrameGE wide = open("ABCDEFGHIJKLMNOPQRSTUVWXYZ".getBytes());
		// Two digits per byte make perRow the number of bytes in one row, so row 2 at chars 2 is
		// data byte 2*perRow+1.
		int perRow = hex(wide).length() / 2;
		click(wide, 2, 3);
		enter(wide, "41");
		// The size is still 26 because the click between digits made the pane refuse the entry.
		assertEquals(26, wide.getModel().getData(0).byteSize());
		click(wide, 2, 2);
		enter(wide, "41");
		// An entry at a byte with no selection inserts it, so 26 bytes become 27.
		Gui.waitFor(() -> wide.getModel().getData(0).byteSize() == 27);
		assertEquals(0x41, wide.getModel().getData(0).getBytes()[2 * perRow + 1]);
	}

	@Test
	public void typingInTheTextColumnChangesTheDataAndTheHexColumnFollows() throws Exception {
		AFrameGE frame = open("Hello, world!".getBytes());
		Thread.sleep(1000); // an idle window, as a user finds it
		Component text = Gui.onUI(() -> (Component) frame.getDataTextPane(1).getDataStringPane().getGraphicsObject());
		Point at = Gui.onUI(() -> text.getLocationOnScreen());
		Robot robot = new Robot();
		robot.setAutoDelay(40);
		// The drag runs along the first text row, from 60 to 100 pixels in, to select a few
		// characters.
		robot.mouseMove(at.x + 60, at.y + 6);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseMove(at.x + 100, at.y + 6);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
		Gui.waitFor(() -> !frame.getDataTextPane(1).getDataStringPane().isSelectionEmpty());
		// at a typing pace each key comes while the key before is laid out, and must follow it
		for (int key : new int[] { KeyEvent.VK_Q, KeyEvent.VK_A, KeyEvent.VK_B, KeyEvent.VK_C, KeyEvent.VK_D }) {
			robot.keyPress(key);
			robot.keyRelease(key);
		}
		// The Robot presses keys without Shift, so the letters arrive in lower case as "qabcd".
		Gui.waitFor(() -> new String(frame.getModel().getData(0).getBytes()).contains("qabcd"));
		run(frame.saveAction); // the caret stays, and typing goes on after the Save
		robot.keyPress(KeyEvent.VK_X);
		robot.keyRelease(KeyEvent.VK_X);
		Gui.waitFor(() -> new String(frame.getModel().getData(0).getBytes()).contains("qabcdx"));
		StringBuilder bytes = new StringBuilder();
		for (byte b : frame.getModel().getData(0).getBytes())
			bytes.append(String.format("%02X", b));
		// The hex row must be a prefix of the new bytes, which shows the hex column was laid out
		// again after the typing.
		Gui.waitFor(() -> bytes.toString().startsWith(hex(frame)));
		assertEquals("Undo Typing", frame.getUndoCommand().getUndoString());
		run(frame.undoAction); // the odd-length file comes back byte for byte
		Gui.waitFor(() -> new String(frame.getModel().getData(0).getBytes()).equals("Hello, world!"));
	}

	/** Clicks the middle of the component with the mouse. */
	static void clickOn(Robot robot, Component c) throws Exception {
		Point at = Gui.onUI(() -> c.getLocationOnScreen());
		robot.mouseMove(at.x + c.getWidth() / 2, at.y + c.getHeight() / 2);
		robot.mousePress(InputEvent.BUTTON1_DOWN_MASK);
		robot.mouseRelease(InputEvent.BUTTON1_DOWN_MASK);
	}

	/** Chooses the Edit menu item with the mouse, as a user does (the open menu holds the focus for a moment). */
	static void editMenu(Robot robot, Component in, String item) throws Exception {
		// Menu 1 of the menu bar is the Edit menu of the window that holds the component.
		javax.swing.JMenu edit = ((javax.swing.JFrame) SwingUtilities.getWindowAncestor(in)).getJMenuBar().getMenu(1);
		clickOn(robot, edit);
		javax.swing.JMenuItem[] found = new javax.swing.JMenuItem[1];
		Gui.waitFor(() -> {
			for (int i = 0; i < edit.getItemCount(); i++)
				if (edit.getItem(i) != null && item.equals(edit.getItem(i).getText()) && edit.getItem(i).isShowing())
					found[0] = edit.getItem(i);
			return found[0] != null;
		});
		clickOn(robot, found[0]);
	}

	@Test
	public void editMenuOnTheEntryPane() throws Exception {
		AFrameGE frame = open("ABCD".getBytes());
		Gui.onUI(() -> { frame.getEnterTextPane().setText("41424344"); return null; });
		ADataStringPane entry = frame.getEnterTextPane().getDataStringPane();
		Component pane = Gui.onUI(() -> (Component) entry.getGraphicsObject());
		Robot robot = new Robot();
		robot.setAutoDelay(40);
		clickOn(robot, pane);
		// The click leaves a caret and no selection, so the effect of Select All can be seen.
		Gui.waitFor(() -> entry.isSelectionEmpty());
		editMenu(robot, pane, "Select All");
		Gui.waitFor(() -> !entry.isSelectionEmpty());
		editMenu(robot, pane, "Cut");
		Gui.waitFor(() -> frame.getEnterTextPane().getText().isEmpty());
		editMenu(robot, pane, "Paste");
		Gui.waitFor(() -> frame.getEnterTextPane().getText().equals("41424344"));
		assertEquals("Undo Paste", frame.getUndoCommand().getUndoString());
	}

	@Test
	public void cutAndPasteDataAreUndoneAndRedone() throws Exception {
		AFrameGE frame = open("ABCD".getBytes());
		select(frame, 1, 3);
		run(frame.cutDataAction);
		// Cutting bytes 1 to 3 of 41 42 43 44 leaves 41 44.
		Gui.waitFor(() -> hex(frame).equals("4144"));
		Gui.waitFor(() -> DocumentWindowIT.row(frame.getModel().getDataRaster(1), 0).trim().equals("AD")); // the text column follows
		assertEquals("Undo Cut Data", frame.getUndoCommand().getUndoString());
		run(frame.undoAction);
		Gui.waitFor(() -> hex(frame).equals("41424344"));
		// The second Undo redoes the cut, moving back and forth between the two states.
		run(frame.undoAction);
		Gui.waitFor(() -> hex(frame).equals("4144"));
		select(frame, 0, 1);
		// The cut put two bytes, 42 43, on the clipboard; waiting for that size keeps an older
		// clipboard from being pasted.
		Gui.waitFor(() -> AClipboardFrame.getClipboardDataSize() == 2);
		run(frame.pasteDataAction);
		// Pasting 42 43 over the selected byte 41 gives 42 43 44.
		Gui.waitFor(() -> hex(frame).equals("424344"));
		assertEquals("Undo Paste Data", frame.getUndoCommand().getUndoString());
	}

	@Test
	public void saveSaveACopyRevertAndCloseAnswers() throws Exception {
		AFrameGE frame = open(new byte[] { 1, 2, 3 });
		File file = frame.getModel().getFile();
		select(frame, 0, 1);
		run(frame.clearDataAction);
		Gui.waitFor(() -> hex(frame).equals("0203"));
		run(frame.saveAction);
		// Clear Data removed the first byte, so 01 02 03 is saved as 02 03 and the change count
		// goes back to zero.
		assertEquals("[2, 3]", java.util.Arrays.toString(Files.readAllBytes(file.toPath())));
		assertEquals(0, frame.getModel().getChangeCount());

		File copy = new File(file.getPath() + ".copy");
		copy.deleteOnExit();
		select(frame, 0, 2); // all, once the raster has laid it out
		enter(frame, "05");
		Gui.later(frame.saveACopyAction);
		choose(copy);
		// Save a Copy writes the single byte 05 to the copy, and the window stays on its original
		// file.
		Gui.waitFor(() -> copy.length() == 1 && hex(frame).equals("05") && !frame.isRasterBusy());
		assertEquals(file, frame.getModel().getFile());

		Gui.later(frame.revertAction);
		// Cancel keeps the unsaved 05 and its change count.
		Gui.click("Cancel");
		assertEquals("05", hex(frame));
		assertTrue(frame.getModel().getChangeCount() != 0);
		Gui.later(frame.revertAction);
		Gui.waitFor(() -> findPane() != null);
		// Setting the dialog's value to OK confirms the revert, and the data goes back to the
		// saved 02 03.
		SwingUtilities.invokeAndWait(() -> findPane().setValue("OK"));
		Gui.waitFor(() -> hex(frame).equals("0203"));

		// a change by another program is noticed when the window is activated
		Files.write(file.toPath(), new byte[] { 9 });
		// The modified time is moved two seconds ahead, so the file counts as newer than what the
		// window read.
		file.setLastModified(file.lastModified() + 2000);
		SwingUtilities.invokeLater(() -> frame.checkFileModified());
		// Answering Import reads the changed file into the window, which then shows 09.
		Gui.click("Import");
		Gui.waitFor(() -> hex(frame).equals("09"));

		File other = new File(file.getPath() + ".as");
		other.deleteOnExit();
		Gui.later(frame.saveAsAction);
		choose(other);
		// After Save As the window's file is the new one, written with the single byte 09.
		Gui.waitFor(() -> other.equals(frame.getModel().getFile()) && other.length() == 1);

		select(frame, 0, 1);
		enter(frame, "05");
		Gui.later(frame.closeAction);
		Gui.waitFor(() -> findPane() != null);
		// Calling the dialog's close action works like Escape: the dialog goes away and the window
		// stays open.
		SwingUtilities.invokeAndWait(() -> findPane().getActionMap().get("close")
				.actionPerformed(new ActionEvent(findPane(), 0, "close"))); // Escape
		Thread.sleep(500);
		assertTrue(AFrameGE.listFrameGE.contains(frame));
		Gui.later(frame.closeAction);
		Gui.click("Save");
		Gui.waitFor(() -> !AFrameGE.listFrameGE.contains(frame));
		// The Save at close wrote 05 to the Save As file, and the original keeps the 09 written to
		// it earlier.
		assertEquals("[5]", java.util.Arrays.toString(Files.readAllBytes(other.toPath())));
		assertEquals("[9]", java.util.Arrays.toString(Files.readAllBytes(file.toPath())));

		// The action runs before and after the open, so Large Buffer applies to that one open.
		run(Gui.frontFrame().largeBufferAction);
		AFrameGE large = open("ABCD".getBytes());
		run(Gui.frontFrame().largeBufferAction);
		select(large, 1, 2);
		enter(large, "00");
		// Entering 00 over selected byte 1 replaces it: 41 42 43 44 becomes 41 00 43 44, which
		// Save writes as four bytes.
		Gui.waitFor(() -> hex(large).equals("41004344"));
		run(large.saveAction);
		assertEquals("[65, 0, 67, 68]", java.util.Arrays.toString(Files.readAllBytes(large.getModel().getFile().toPath())));
		run(large.closeAction);
	}

	static JOptionPane findPane() {
		for (Window w : Window.getWindows())
			if (w.isShowing() && w instanceof javax.swing.JDialog
					&& ((javax.swing.JDialog) w).getContentPane().getComponent(0) instanceof JOptionPane)
				return (JOptionPane) ((javax.swing.JDialog) w).getContentPane().getComponent(0);
		return null;
	}

	@Test
	public void importReplacesDataAndExportReportWritesTheColumns() throws Exception {
		AFrameGE frame = open("ABCD".getBytes());
		File other = Gui.file("xyz".getBytes());
		Gui.later(frame.importAction);
		choose(other);
		Gui.waitFor(() -> hex(frame).equals("78797A")
				&& DocumentWindowIT.row(frame.getModel().getDataRaster(1), 0).contains("xyz"));

		File report = new File(other.getPath() + ".txt");
		report.deleteOnExit();
		Gui.later(frame.exportReportAction);
		choose(report);
		Gui.waitFor(() -> report.length() > 0);
		String text = new String(Files.readAllBytes(report.toPath()));
		assertTrue(text, text.matches("(?s)\\s*78797A\\s+xyz\\s*"));
	}

	/** Clear Data is offered and an entry is taken only when the data may be changed. */
	static boolean editable(AFrameGE frame) throws Exception {
		select(frame, 0, 1);
		boolean[] enabled = new boolean[1];
		Gui.waitFor(() -> { // read once the pane is idle with its selection (a redraw may still be pending)
			try {
				return Gui.onUI(() -> {
					ADataStringPane pane = frame.getDataTextPane(0).getDataStringPane();
					if (pane.isWaiting() || pane.isSelectionEmpty())
						return false;
					// Menus and controls are updated first, so the enabled state read here matches
					// the current selection.
					frame.updateMenusAndControls();
					enabled[0] = frame.clearDataAction.isEnabled();
					return true;
				});
			} catch (Exception e) {
				throw new RuntimeException(e);
			}
		});
		return enabled[0];
	}

	@Test
	public void openOptionsAndLockData() throws Exception {
		AFrameGE first = Gui.frontFrame();
		// Read Only is switched on just around this open, so only this window opens read-only.
		run(first.readOnlyAction);
		AFrameGE readOnly = open("ABCD".getBytes());
		run(first.readOnlyAction);
		assertFalse(editable(readOnly));
		enter(readOnly, "00");
		// The entry was refused, so the bytes and the change count are unchanged.
		assertEquals("41424344", hex(readOnly));
		assertEquals(0, readOnly.getModel().getChangeCount());

		AFrameGE frame = open("ABCD".getBytes());
		assertTrue(editable(frame));
		// Lock Data is switched on and off, and editability follows each time.
		run(frame.lockDataAction);
		assertFalse(editable(frame));
		run(frame.lockDataAction);
		assertTrue(editable(frame));

		// Immediate Edit reads the file in place, turns Read Only on, and reloads a change on disk without asking
		run(first.immediateEditAction);
		Gui.waitFor(() -> findPane() != null);
		// Closes the dialog that switching Immediate Edit on opens.
		SwingUtilities.invokeAndWait(() -> findPane().setValue(JOptionPane.CLOSED_OPTION));
		AFrameGE immediate = open("ABCD".getBytes());
		run(first.immediateEditAction);
		// Running Read Only here switches off the Read Only that Immediate Edit turned on, as
		// getOpenReadOnly confirms.
		run(first.readOnlyAction);
		assertFalse(AppGE.getOpenReadOnly());
		assertFalse(editable(immediate));
		File file = immediate.getModel().getFile();
		Files.write(file.toPath(), "xyz".getBytes());
		file.setLastModified(file.lastModified() + 2000);
		Gui.onUI(() -> { immediate.checkFileModified(); return null; });
		// No dialog is answered here, so the hex column reading 78797A shows the file was reloaded
		// without asking.
		Gui.waitFor(() -> hex(immediate).equals("78797A"));
	}
}
