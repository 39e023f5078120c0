/*
 * Integration test that drives the running Swing application through its menus and windows, with
 * tests run in name order so that t1 to t6 see one another's effects. Setup starts the app as a
 * first run, dismisses its banner, opens an eight-byte file and keeps both frames in static fields
 * that every test shares. Small helpers turn raster rows into strings, find menu items by their
 * text and search component trees. The last test quits the app, so it has to stay last in name
 * order.
 */
package com.briremex.ge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;

import java.awt.Component;
import java.awt.Container;
import java.awt.Frame;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.datatransfer.StringSelection;
import java.io.File;
import java.nio.file.Files;
import java.util.function.Predicate;

import javax.swing.JComboBox;
import javax.swing.JMenu;
import javax.swing.JMenuItem;
import javax.swing.SwingUtilities;

import org.junit.BeforeClass;
import org.junit.FixMethodOrder;
import org.junit.Test;
import org.junit.runners.MethodSorters;

/**
 * About box and Lite banner, Clipboard, Utility window, Window menu, Text Options and Preferences from the menus.
 * Bringing a window to the front, Zoom and Minimize need a window manager, so they are tried by hand.
 */
@FixMethodOrder(MethodSorters.NAME_ASCENDING)
public class WindowsIT {
	/**
	 * first is the frame from startup and opened is the frame showing the eight-byte file, read as
	 * ABCDEFGH in t2.
	 */
	static AFrameGE first, opened;

	@BeforeClass
	public static void start() throws Exception {
		Gui.trapExit();
		// Deleting the prefs file makes startup behave as a first run, which is why a banner has
		// to be dismissed next.
		new File(System.getenv("XDG_CONFIG_HOME"), "Acme Byte Studio Lite Prefs").delete(); // a first run
		first = Gui.start();
		Gui.click("OK"); // the Lite banner of a first run
		File file = Gui.file(new byte[] { 0x41, 0x42, 0x43, 0x44, 0x45, 0x46, 0x47, 0x48 });
		Gui.onUI(() -> { AppGE.appGE.openFile(file); return null; });
		// Opening is only done once a different frame is in front and no longer busy; otherwise
		// opened could capture the startup frame.
		Gui.waitFor(() -> Gui.frontFrame() != first && !Gui.frontFrame().isBusy());
		opened = Gui.frontFrame();
	}

	/**
	 * An absent row reads as an empty string, so contains() checks simply stay false while
	 * waiting.
	 */
	static String row(Raster raster, long row) {
		DataString s = raster.getRow(row, false);
		return s == null ? "" : s.getString();
	}

	/**
	 * Only direct items of each top-level menu are searched, not submenus; null means no item has
	 * exactly this text.
	 */
	static JMenuItem menuItem(AMenuFrameGE frame, String text) {
		for (Component menu : ((MenuFrameGE_Swing) frame.getGraphicsObject()).getJMenuBar().getComponents())
			for (Component item : ((JMenu) menu).getMenuComponents())
				if (item instanceof JMenuItem && text.equals(((JMenuItem) item).getText()))
					return (JMenuItem) item;
		return null;
	}

	static Component find(Container container, Predicate<Component> test) {
		for (Component c : container.getComponents()) {
			// Depth-first search: a matching container is returned without looking inside it, and
			// the first match in component order wins.
			Component found = test.test(c) ? c : c instanceof Container ? find((Container) c, test) : null;
			if (found != null)
				return found;
		}
		return null;
	}

	static boolean bannerShowing() {
		for (Window w : Window.getWindows())
			if (w instanceof LiteBanner_Swing && w.isShowing())
				return true;
		return false;
	}

	@Test
	public void t1AboutFromHelpMenuShowsTextAndClosesToTheBanner() throws Exception {
		Gui.onUI(() -> { menuItem(opened, "About General Edit Lite").doClick(); return null; });
		Gui.waitFor(() -> AboutBox_Swing.aboutBox != null && AboutBox_Swing.aboutBox.isShowing());
		AboutBox_Swing box = AboutBox_Swing.aboutBox;
		// More than three components in the content pane is taken as the sign that the box shows
		// its text.
		assertTrue(box.getContentPane().getComponentCount() > 3);
		Gui.onUI(() -> { box.close(); return null; });
		assertFalse(box.isShowing());
		// Closing the About box is expected to bring back the Lite banner, which must then be
		// dismissed so later tests start without it.
		assertTrue(bannerShowing());
		Gui.click("OK");
		Gui.waitFor(() -> !bannerShowing());
	}

	@Test
	public void t2ClipboardShowsSystemTextAndCopyAndOnlyHides() throws Exception {
		Toolkit.getDefaultToolkit().getSystemClipboard().setContents(new StringSelection("from elsewhere"), null);
		Gui.onUI(() -> { opened.showClipboardAction.action(); return null; });
		AClipboardFrame clip = AClipboardFrame.clipboardFrame;
		Raster view = clip.bstp.getRaster();
		Gui.waitFor(() -> row(view, 0).contains("from elsewhere"));

		Raster text = opened.getModel().getDataRaster(1);
		Gui.onUI(() -> {
			text.getModelTextSelection().setSelection(0, 0, 0, 40);
			opened.getDataTextPane(1).getDataStringPane().copy();
			return null;
		});
		Gui.waitFor(() -> row(view, 0).contains("ABCDEFGH"));

		Gui.onUI(() -> { clip.closeAction.action(); return null; });
		assertFalse(((Frame) clip.getGraphicsObject()).isVisible());
		// Close only hides the frame; the same instance stays registered as the clipboard frame.
		assertSame(clip, AClipboardFrame.clipboardFrame);
	}

	@Test
	public void t3UtilityShowsSyntaxThenCursorViewAtTheSelection() throws Exception {
		Gui.onUI(() -> { opened.utilityWindowAction.action(); return null; });
		AUtilityWindow utility = AUtilityWindow.getUtilityWindow();
		Raster view = utility.getTextPane().getRaster();
		assertTrue(row(view, 0).contains("STRUCTURE SYNTAX"));

		Raster hex = opened.getModel().getDataRaster(0);
		int col = 0;
		// Scans columns of row 0 until the raster reports offset 16, so the caret lands at the
		// byte under test.
		while (hex.getOffset(0, col) != 16) // the third byte
			col++;
		final int at = col;
		Gui.onUI(() -> {
			AMenuFrameGE.setFrontFrame(opened);
			hex.getModelTextSelection().setSelection(0, at, 0, at);
			return null;
		});
		assertTrue(row(view, 0).contains("STRUCTURE SYNTAX")); // the Syntax view stays
		Gui.onUI(() -> {
			((JComboBox<?>) find(((Frame) utility.getGraphicsObject()), c -> c instanceof JComboBox)).setSelectedIndex(1);
			return null;
		});
		// Index 1 switches the combo from Syntax to the cursor view; the row then shows bytes 0x43
		// to 0x46 from the file.
		Gui.waitFor(() -> row(view, 1).contains("43444546"));
		// 0x43 read as int8 gives 67.
		assertTrue(row(view, 2).trim().matches("int8\\s+67"));
	}

	@Test
	public void t4WindowMenuListsTitlesAndChecksTheFrontOne() throws Exception {
		Gui.onUI(() -> { AMenuFrameGE.setFrontFrame(opened); opened.updateMenus(); return null; });
		assertTrue(menuItem(opened, opened.getTitle()).isSelected());
		assertFalse(menuItem(opened, first.getTitle()).isSelected());
	}

	@Test
	public void t5TextOptionsChangeTheSelectedColumn() throws Exception {
		AFont before = opened.getDataTextPane(opened.getModel().getSelectedColumn()).getDataStringPane().getFont();
		Gui.later(opened.setTextOptionsAction);
		Gui.click("Selected data column");
		Gui.click("Bold");
		Gui.click("OK");
		// Polls for a new font object rather than a changed field, because the dialog applies the
		// change asynchronously.
		Gui.waitFor(() -> opened.getDataTextPane(opened.getModel().getSelectedColumn()).getDataStringPane().getFont() != before);
		assertEquals(AFont.BOLD, opened.getDataTextPane(opened.getModel().getSelectedColumn()).getDataStringPane().getFont().style);
	}

	@Test
	public void t6PreferencesFromEditMenuStandAfterQuit() throws Exception {
		JMenuItem item = menuItem(first, "Preferences...");
		// Queued without waiting, so this thread can go on to poll for the Preferences window.
		SwingUtilities.invokeLater(item::doClick);
		// A one-element array lets the lambda store what it found.
		Component[] size = new Component[1];
		Gui.waitFor(() -> {
			for (Window w : Window.getWindows())
				if (w.isShowing() && size[0] == null)
					size[0] = find(w, c -> c instanceof JComboBox && "48".equals(((JComboBox<?>) c).getItemAt(13)));
			return size[0] != null;
		});
		Gui.onUI(() -> { ((JComboBox<?>) size[0]).setSelectedItem("14"); return null; });
		Gui.click("OK");
		Gui.waitFor(() -> AppGE.getPrefs().getIntProperty("fontSize") == 14);
		Gui.waitFor(() -> first.getDataTextPane(0).getDataStringPane().getFont().size == 14); // open windows too
		try {
			// Quitting is expected to end in a trapped System.exit, which surfaces here as
			// SecurityException; a normal return fails the test.
			Gui.onUI(() -> { AppGE.appGE.doQuit(); return null; });
			fail("Quit returned");
		} catch (SecurityException exit) {
			// System.exit, trapped
		}
		System.setSecurityManager(null); // lets the test JVM exit
		// ISO-8859-1 maps each byte to one char, so any content decodes.
		String saved = new String(Files.readAllBytes(Platform.getPrefsFile().toPath()), "ISO-8859-1");
		Platform.getPrefsFile().delete(); // the other tests' windows keep the default font
		assertTrue(saved.contains("fontSize=14"));
	}
}
