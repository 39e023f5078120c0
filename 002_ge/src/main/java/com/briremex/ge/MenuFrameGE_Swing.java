/*
 * Builds a Swing frame whose menu bar is filled from the actions of an AMenuFrameGE, and passes
 * the frame's window events back to that object. The constructor calls makeActionItems and then
 * makeMenuBar, which put each ActionItem's menu item into the menus and register it in menuItems.
 * Each ActionItem forwards clicks to its action and copies the action's enabled and selected state
 * onto its widgets. Opening a menu or activating the frame calls the owner's updateMenus, while
 * updateMenuItemsImpl refreshes every registered item and rebuilds the frame list in the Window
 * menu. Static counters shared by all frames track opened and iconified windows and the time of
 * the latest deactivation.
 */
package com.briremex.ge;

import java.awt.Frame;
import java.awt.Point;
import java.awt.Toolkit;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.InputEvent;
import java.awt.event.WindowEvent;
import java.awt.event.WindowListener;
import java.util.Date;
import java.util.Vector;

import javax.swing.AbstractButton;
import javax.swing.JButton;
import javax.swing.JCheckBox;
import javax.swing.JCheckBoxMenuItem;
import javax.swing.JFrame;
import javax.swing.JMenu;
import javax.swing.JMenuBar;
import javax.swing.JMenuItem;
import javax.swing.KeyStroke;
import javax.swing.event.MenuEvent;
import javax.swing.event.MenuListener;

/**
 * A frame with the application menu bar, built from the actions of its AMenuFrameGE.
 * makeActionItems() makes one ActionItem per action field (subclasses may replace some),
 * then makeMenuBar() puts them into the menus.
 */
public class MenuFrameGE_Swing extends JFrame implements MenuFrameGE_Impl, WindowListener
{
	/**
	 * Shared by every frame of this class and changed only by the window listener methods below;
	 * iconifiedCount rises on iconify, and falls on deiconify and when an iconified frame closes.
	 */
	private static int iconifiedCount = 0, openedCount = 0;
	/**
	 * Milliseconds since the epoch of the most recent deactivation of any frame, or 0 before any
	 * deactivation and after resetDeactivateTime.
	 */
	private static long latestDeactivateTime = 0;

	protected AMenuFrameGE aMenuFrameGE;
	/**
	 * Returned by isHidden; updateWindowMenu leaves a frame out of every Window menu while this is
	 * true.
	 */
	protected boolean hidden = false;

	// One item per action field of AMenuFrameGE (same names with Item for Action).
	protected ActionItem newItem, openItem, openPathItem, importItem, closeItem,
		saveItem, saveAsItem, saveACopyItem, revertItem, exportReportItem,
		importStructureItem, saveStructureAsItem, saveStructureAsDefaultItem,
		dataForkItem, resourceForkItem, pageSetupItem, printItem, quitItem,
		readOnlyItem, immediateEditItem, largeBufferItem, showHiddenFilesItem, ignoreStationeryItem,
		undoItem, cutItem, copyItem, pasteItem, clearItem, selectAllItem,
		cutDataItem, copyDataItem, pasteDataItem, clearDataItem, selectAllDataItem,
		preferencesItem, setTextOptionsItem, showClipboardItem,
		findItem, findNextItem, findSelectionItem, replaceItem,
		replaceNextItem, replaceAndFindItem, replaceSelectionItem,
		lockStructureItem, lockDataItem,
		autoColumnWidthsItem, rotateColumnsItem, rotateColumnsBackItem,
		addColumnItem, removeColumnItem, addFineTuningItem, removeFineTuningItem,
		reformatStructureItem, expandAllItem, collapseAllItem,
		zoomItem, iconifyItem, utilityWindowItem,
		profileResetItem, sleepItem, testErrorItem, dumpThreadsItem,
		timingTestItem, useHashItem, readFileDelayItem, fasterTestItem, debugThreadTimingItem;
	/**
	 * The lengths set how many entries of the owner's dataFormatActions and labelFormatActions
	 * makeActionItems reads, so those arrays need at least 6 and 3 elements.
	 */
	protected ActionItem[] dataFormatItems = new ActionItem[6];
	protected ActionItem[] labelFormatItems = new ActionItem[3];

	protected JMenu fileMenu, openOptionsMenu, editMenu, findMenu, viewMenu, structureMenu,
		formatMenu, windowMenu, debugMenu;

	/** The items placed in the menus (the Window menu's frame entries excepted). */
	protected Vector menuItems = new Vector();
	/**
	 * Number of components in the Window menu before the per-frame entries; updateWindowMenu
	 * deletes everything from this index on.
	 */
	private int windowMenuFixedCount;

	public MenuFrameGE_Swing(AMenuFrameGE aMenuFrameGE)
	{
		super(aMenuFrameGE.getTitle());
		this.aMenuFrameGE = aMenuFrameGE;
		// Must come before makeMenuBar, which reads the item fields; an override in a subclass
		// runs before that subclass's own field initializers.
		makeActionItems();
		setJMenuBar(makeMenuBar());
		// The close box then goes only through windowClosing, so the close action decides whether
		// the window really goes away.
		setDefaultCloseOperation(JFrame.DO_NOTHING_ON_CLOSE);
		addWindowListener(this);
	}

	protected ActionItem makeItem(AAction action, String accel)
	{
		// Only a menu item is made here (no label, no tooltip), and a null accel means no keyboard
		// shortcut.
		return action == null ? null : new ActionItem(action.getName(), null, null, accel, action);
	}

	protected void makeActionItems()
	{
		AMenuFrameGE f = aMenuFrameGE;
		newItem = makeItem(f.newAction, "N");
		openItem = makeItem(f.openAction, "O");
		openPathItem = makeItem(f.openPathAction, null);
		importItem = makeItem(f.importAction, null);
		closeItem = makeItem(f.closeAction, "W");
		saveItem = makeItem(f.saveAction, "S");
		saveAsItem = makeItem(f.saveAsAction, "shift S");
		saveACopyItem = makeItem(f.saveACopyAction, null);
		revertItem = makeItem(f.revertAction, null);
		exportReportItem = makeItem(f.exportReportAction, null);
		importStructureItem = makeItem(f.importStructureAction, null);
		saveStructureAsItem = makeItem(f.saveStructureAsAction, null);
		saveStructureAsDefaultItem = makeItem(f.saveStructureAsDefaultAction, null);
		dataForkItem = makeItem(f.dataForkAction, null);
		resourceForkItem = makeItem(f.resourceForkAction, null);
		pageSetupItem = makeItem(f.pageSetupAction, "shift P");
		printItem = makeItem(f.printAction, "P");
		quitItem = makeItem(f.quitAction, null);
		readOnlyItem = makeItem(f.readOnlyAction, null);
		immediateEditItem = makeItem(f.immediateEditAction, null);
		largeBufferItem = makeItem(f.largeBufferAction, null);
		showHiddenFilesItem = makeItem(f.showHiddenFilesAction, null);
		ignoreStationeryItem = makeItem(f.ignoreStationeryAction, null);

		undoItem = makeItem(f.undoAction, "Z");
		cutItem = makeItem(f.cutAction, "X");
		copyItem = makeItem(f.copyAction, "C");
		pasteItem = makeItem(f.pasteAction, "V");
		clearItem = makeItem(f.clearAction, null);
		selectAllItem = makeItem(f.selectAllAction, "A");
		cutDataItem = makeItem(f.cutDataAction, null);
		copyDataItem = makeItem(f.copyDataAction, null);
		pasteDataItem = makeItem(f.pasteDataAction, null);
		clearDataItem = makeItem(f.clearDataAction, null);
		selectAllDataItem = makeItem(f.selectAllDataAction, null);
		preferencesItem = makeItem(f.preferencesAction, null);
		setTextOptionsItem = makeItem(f.setTextOptionsAction, null);
		showClipboardItem = makeItem(f.showClipboardAction, null);

		findItem = makeItem(f.findAction, "F");
		findNextItem = makeItem(f.findNextAction, "G");
		findSelectionItem = makeItem(f.findSelectionAction, "E");
		replaceItem = makeItem(f.replaceAction, "R");
		replaceNextItem = makeItem(f.replaceNextAction, null);
		replaceAndFindItem = makeItem(f.replaceAndFindAction, null);
		replaceSelectionItem = makeItem(f.replaceSelectionAction, null);

		lockStructureItem = makeItem(f.lockStructureAction, null);
		lockDataItem = makeItem(f.lockDataAction, null);
		for (int k = 0; k < dataFormatItems.length; k++)
			dataFormatItems[k] = makeItem(f.dataFormatActions[k], null);
		for (int k = 0; k < labelFormatItems.length; k++)
			labelFormatItems[k] = makeItem(f.labelFormatActions[k], null);
		autoColumnWidthsItem = makeItem(f.autoColumnWidthsAction, null);
		rotateColumnsItem = makeItem(f.rotateColumnsAction, null);
		rotateColumnsBackItem = makeItem(f.rotateColumnsBackAction, null);
		addColumnItem = makeItem(f.addColumnAction, null);
		removeColumnItem = makeItem(f.removeColumnAction, null);
		addFineTuningItem = makeItem(f.addFineTuningAction, null);
		removeFineTuningItem = makeItem(f.removeFineTuningAction, null);
		reformatStructureItem = makeItem(f.reformatStructureAction, null);
		expandAllItem = makeItem(f.expandAllAction, null);
		collapseAllItem = makeItem(f.collapseAllAction, null);

		zoomItem = makeItem(f.zoomAction, null);
		iconifyItem = makeItem(f.iconifyAction, "M");
		utilityWindowItem = makeItem(f.utilityWindowAction, null);

		profileResetItem = makeItem(f.profileResetAction, null);
		sleepItem = makeItem(f.sleepAction, null);
		testErrorItem = makeItem(f.testErrorAction, null);
		dumpThreadsItem = makeItem(f.dumpThreadsAction, null);
		timingTestItem = makeItem(f.timingTestAction, null);
		useHashItem = makeItem(f.useHashAction, null);
		readFileDelayItem = makeItem(f.readFileDelayAction, null);
		fasterTestItem = makeItem(f.fasterTestAction, null);
		debugThreadTimingItem = makeItem(f.debugThreadTimingAction, null);
	}

	/** Adds the item's menu item to the menu; a null item is a separator. */
	protected void add(JMenu menu, ActionItem item)
	{
		if (item == null)
			menu.addSeparator();
		else if (item.menuItem != null) {
			// Only items that have a menu item are registered, and only registered items are
			// refreshed by updateMenuItemsImpl.
			menu.add(item.menuItem);
			menuItems.addElement(item);
		}
	}

	protected JMenu makeMenu(String name, ActionItem[] items)
	{
		JMenu menu = new JMenu(name);
		for (int k = 0; k < items.length; k++)
			add(menu, items[k]);
		// Each time the menu opens, the owner's updateMenus runs first, so the enabled and check
		// states it shows are current.
		menu.addMenuListener(new MenuListener() {
			public void menuSelected(MenuEvent e) {
				if (aMenuFrameGE != null)
					aMenuFrameGE.updateMenus();
			}
			public void menuDeselected(MenuEvent e) {}
			public void menuCanceled(MenuEvent e) {}
		});
		return menu;
	}

	protected JMenuBar makeMenuBar()
	{
		JMenuBar menuBar = new JMenuBar();

		openOptionsMenu = makeMenu("Open Options", new ActionItem[] {
			readOnlyItem, immediateEditItem, largeBufferItem, showHiddenFilesItem, ignoreStationeryItem });
		fileMenu = makeMenu("File", new ActionItem[] {
			newItem, openItem, openPathItem });
		// The submenu is added directly rather than through add, so it is not in menuItems; its
		// own items were registered by makeMenu.
		fileMenu.add(openOptionsMenu);
		add(fileMenu, null);
		add(fileMenu, importItem);
		add(fileMenu, null);
		add(fileMenu, closeItem);
		add(fileMenu, saveItem);
		add(fileMenu, saveAsItem);
		add(fileMenu, saveACopyItem);
		add(fileMenu, revertItem);
		add(fileMenu, null);
		add(fileMenu, exportReportItem);
		add(fileMenu, null);
		add(fileMenu, importStructureItem);
		add(fileMenu, saveStructureAsItem);
		add(fileMenu, saveStructureAsDefaultItem);
		add(fileMenu, null);
		add(fileMenu, pageSetupItem);
		add(fileMenu, printItem);
		String quitName = Platform.getQuitName();
		// Quit appears only when the platform supplies a quit name and the owner has a quit
		// action; the first character of the platform's quit accelerator becomes the item's
		// mnemonic, not an accelerator.
		if (quitName != null && quitItem != null) {
			add(fileMenu, null);
			add(fileMenu, quitItem);
			quitItem.menuItem.setMnemonic(Platform.getQuitAccelerator().charAt(0));
		}
		menuBar.add(fileMenu);

		editMenu = makeMenu("Edit", new ActionItem[] {
			undoItem, null, cutItem, copyItem, pasteItem, clearItem, selectAllItem, null,
			cutDataItem, copyDataItem, pasteDataItem, clearDataItem, selectAllDataItem, null,
			setTextOptionsItem, showClipboardItem });
		// Preferences go at the end of Edit when the platform asks for that, and on every platform
		// other than Mac OS X.
		if (Platform.isPrefsInEditMenu() || !Platform.isMacOSXPlatform()) { // no application menu off Mac OS X
			add(editMenu, null);
			add(editMenu, preferencesItem);
		}
		menuBar.add(editMenu);

		findMenu = makeMenu("Find", new ActionItem[] {
			findItem, findNextItem, findSelectionItem, null,
			replaceItem, replaceNextItem, replaceAndFindItem, replaceSelectionItem });
		menuBar.add(findMenu);

		viewMenu = makeMenu("Columns", new ActionItem[] {
			dataForkItem, resourceForkItem, null,
			autoColumnWidthsItem, rotateColumnsItem, rotateColumnsBackItem, null,
			addColumnItem, removeColumnItem, null,
			addFineTuningItem, removeFineTuningItem });
		menuBar.add(viewMenu);

		structureMenu = makeMenu("Structure", new ActionItem[] {
			lockStructureItem, lockDataItem, null,
			reformatStructureItem, expandAllItem, collapseAllItem });
		menuBar.add(structureMenu);

		// The six data format items, then a separator, then the three label format items.
		formatMenu = makeMenu("Format", dataFormatItems);
		add(formatMenu, null);
		for (int k = 0; k < labelFormatItems.length; k++)
			add(formatMenu, labelFormatItems[k]);
		menuBar.add(formatMenu);

		windowMenu = makeMenu("Window", new ActionItem[] {
			zoomItem, iconifyItem, null, utilityWindowItem, null });
		// Taken after the trailing separator, so with every fixed item present the count is 5 and
		// frame entries start at index 5.
		windowMenuFixedCount = windowMenu.getMenuComponentCount();
		menuBar.add(windowMenu);

		if (!Platform.isMacOSXPlatform()) { // About is in the application menu on Mac OS X only
			JMenu helpMenu = new JMenu("Help");
			// A plain menu item rather than an ActionItem, so it is never registered, refreshed or
			// disabled.
			helpMenu.add(new JMenuItem("About General Edit Lite")).addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					AboutBox_Swing.setFollowWithBanner();
					AboutBox_Swing.showAbout(false);
				}
			});
			menuBar.add(helpMenu);
		}
		// The Debug menu is built only when AppGE.DEBUG_MENU is set.
		if (AppGE.DEBUG_MENU) {
			debugMenu = makeMenu("Debug", new ActionItem[] {
				profileResetItem, sleepItem, testErrorItem, dumpThreadsItem, null,
				timingTestItem, useHashItem, readFileDelayItem, fasterTestItem, debugThreadTimingItem });
			menuBar.add(debugMenu);
		}
		// Fills the frame entries once now that windowMenu and windowMenuFixedCount are set.
		updateWindowMenu();
		return menuBar;
	}

	/** Lists the frames that are listed, visible and not hidden, front first, after the fixed items. */
	protected void updateWindowMenu()
	{
		// Returns when the menu bar has not been built yet.
		if (windowMenu == null)
			return;
		// Removes the entries of the previous rebuild; with a fixed count of 5 and three old
		// entries (8 components), index 5 is removed three times.
		while (windowMenu.getMenuComponentCount() > windowMenuFixedCount)
			windowMenu.remove(windowMenuFixedCount);
		Vector frames = AMenuFrameGE.getListedFrames();
		for (int k = 0; k < frames.size(); k++) {
			AMenuFrameGE f = (AMenuFrameGE) frames.elementAt(k);
			MenuFrameGE_Impl mfi = f.getMenuFrameImpl();
			// A frame is skipped if it has no implementation, is not visible, is hidden, or has no
			// front-frame action.
			if (mfi != null && AGraphics.isVisible(mfi) && !mfi.isHidden() && f.frontFrameAction != null) {
				// Refreshing the action first gives the entry a current name and check mark.
				f.frontFrameAction.update();
				// A fresh item on every rebuild, never put in menuItems; a FrontFrameAction makes
				// it a check-box item.
				ActionItem item = new ActionItem(f.frontFrameAction.getName(), null, null, null, f.frontFrameAction);
				windowMenu.add(item.menuItem);
			}
		}
	}

	// -------------------------------------------------------------------------

	// MenuFrameGE_Impl

	public APoint getALocation()
	{
		Point p = getLocation();
		// Same screen coordinates, in the application's own point type.
		return new APoint(p.x, p.y);
	}

	public void toFront()
	{
		if (!isVisible())
			setVisible(true);
		// Clears only the ICONIFIED bit, so a maximized state survives the restore.
		if ((getExtendedState() & Frame.ICONIFIED) != 0)
			setExtendedState(getExtendedState() & ~Frame.ICONIFIED);
		super.toFront();
	}

	/**
	 * Also disposes the AMenuFrameGE, unless its dispose is what called this (it clears its
	 * graphics object first).
	 */
	public void dispose()
	{
		AMenuFrameGE f = aMenuFrameGE;
		// Clearing the link before f.dispose() means that if f.dispose() calls back into this
		// method, the test fails and it goes straight to super.dispose().
		if (f != null && f.getGraphicsObject() == this) {
			f.setGraphicsObject(null);
			f.dispose();
		}
		super.dispose();
	}

	public boolean isHidden()
	{
		return hidden;
	}

	public void toggleIconified()
	{
		// XOR flips only the ICONIFIED bit: NORMAL (0) becomes 1 and back, and MAXIMIZED_BOTH (6)
		// becomes 7 and back to 6.
		setExtendedState(getExtendedState() ^ Frame.ICONIFIED);
	}

	public void toggleZoomed()
	{
		// Does nothing where zooming a window is not available.
		if (Java14.canZoomWindow())
			Java14.toggleZoomed(this);
	}

	public void updateMenuItemsImpl()
	{
		// Refreshes every registered item, then rebuilds the Window menu, whose frame entries are
		// not registered.
		for (int k = 0; k < menuItems.size(); k++)
			((ActionItem) menuItems.elementAt(k)).update();
		updateWindowMenu();
	}

	public boolean askTextOptions(TextOptions textOptions, boolean toTokenize)
	{
		// Shows the dialog with this frame as parent and returns the dialog's result.
		return AskTextOptions_Swing.askTextOptions(this, textOptions, toTokenize);
	}

	// -------------------------------------------------------------------------

	// Window counters

	public static int getIconifiedCount()
	{
		return iconifiedCount;
	}

	public static int getOpenedCount()
	{
		return openedCount;
	}

	public static long getLatestDeactivateTime()
	{
		return latestDeactivateTime;
	}

	public static void resetDeactivateTime()
	{
		latestDeactivateTime = 0;
	}

	// -------------------------------------------------------------------------

	// WindowListener

	public void windowOpened(WindowEvent e)
	{
		// Paired with the decrement in windowClosed.
		openedCount++;
	}

	/** Runs the frame's Close item, so a refused close leaves the window open. */
	public void windowClosing(WindowEvent e)
	{
		if (aMenuFrameGE != null && aMenuFrameGE.closeAction != null)
			aMenuFrameGE.closeAction.doAction();
	}

	/**
	 * On the Mac, when no window is left, a blink frame is shown for a moment so the
	 * application gets the focus (and its menu bar) back.
	 */
	public void windowClosed(WindowEvent e)
	{
		openedCount--;
		// Keeps iconifiedCount in step when a frame closes while still iconified.
		if ((getExtendedState() & Frame.ICONIFIED) != 0)
			iconifiedCount--;
		// No front frame left means no application window remains to hold the focus.
		if (Platform.isMacOSXPlatform() && AMenuFrameGE.getFrontFrame() == null) {
			BlinkFrame blinkFrame = new BlinkFrame();
			blinkFrame.addWindowListener(new BlinkFrameWindowListener(blinkFrame, this));
			blinkFrame.setVisible(true);
		}
	}

	public void windowIconified(WindowEvent e)
	{
		iconifiedCount++;
	}

	public void windowDeiconified(WindowEvent e)
	{
		iconifiedCount--;
	}

	public void windowActivated(WindowEvent e)
	{
		if (aMenuFrameGE != null) {
			// Activation makes this frame's owner the front frame before its menus are refreshed,
			// then the clipboard frame is updated.
			AMenuFrameGE.setFrontFrame(aMenuFrameGE);
			aMenuFrameGE.updateMenus();
		}
		AClipboardFrame.updateClipboard();
	}

	public void windowDeactivated(WindowEvent e)
	{
		// Wall-clock time, read back through getLatestDeactivateTime.
		latestDeactivateTime = (new Date()).getTime();
	}

	// -------------------------------------------------------------------------

	/**
	 * An off-screen frame without decorations, disposed as soon as it is activated.
	 */
	public static class BlinkFrame extends Frame
	{
		public BlinkFrame()
		{
			setUndecorated(true);
			// A 1 by 1 pixel frame placed at -100, -100 so it never shows on screen.
			setBounds(-100, -100, 1, 1);
		}
	}

	/**
	 * Wraps one action as a menu item (name), and as a button (label) when a label is given.
	 * accel is a key, optionally preceded by "shift ": used with the menu shortcut key.
	 */
	public class ActionItem implements ActionListener
	{
		protected AAction action;
		protected JMenuItem menuItem;
		protected AbstractButton button;
		protected boolean toggle;

		public ActionItem(String name, String label, String tooltip, String accel, AAction action)
		{
			this.action = action;
			// A Window-menu entry shows a check mark for the front frame.
			toggle = action instanceof AMenuFrameGE.AActionGEToggle || action instanceof FrontFrameAction;
			if (name != null) {
				// Toggles get check-box widgets so their check mark can follow
				// action.isSelected().
				menuItem = toggle ? new JCheckBoxMenuItem(name) : new JMenuItem(name);
				if (accel != null)
					menuItem.setAccelerator(makeKeyStroke(accel));
				menuItem.addActionListener(this);
			}
			if (label != null) {
				button = toggle ? (AbstractButton) new JCheckBox(label) : new JButton(label);
				// Tooltips are set only when AppGE.TOOLTIPS is on.
				if (tooltip != null && AppGE.TOOLTIPS)
					button.setToolTipText(tooltip);
				button.addActionListener(this);
			}
			sync();
		}

		/** A toggle takes the clicked state first, so the action can read it with isSelected(). */
		public void actionPerformed(ActionEvent e)
		{
			if (toggle)
				action.setSelected(((AbstractButton) e.getSource()).isSelected());
			// After the action runs, both the action and this item are refreshed, so the new state
			// shows at once rather than on the next menu opening.
			action.doAction();
			action.update();
			update();
		}

		public void update()
		{
			sync();
		}

		/** Not update(): a subclass's update() may need fields that are set after construction. */
		private void sync()
		{
			// The menu item and the button always get the same enabled and selected state from the
			// action.
			boolean enabled = action.isEnabled();
			if (menuItem != null) {
				menuItem.setEnabled(enabled);
				if (toggle)
					menuItem.setSelected(action.isSelected());
			}
			if (button != null) {
				button.setEnabled(enabled);
				if (toggle)
					button.setSelected(action.isSelected());
			}
		}
	}

	static KeyStroke makeKeyStroke(String accel)
	{
		// The platform's menu shortcut modifier, such as Command on Mac OS and Control elsewhere.
		int mask = Toolkit.getDefaultToolkit().getMenuShortcutKeyMask();
		if (accel.startsWith("shift ")) {
			mask |= InputEvent.SHIFT_MASK;
			// Strips the six characters of "shift ", so "shift S" adds the shift modifier and
			// leaves "S".
			accel = accel.substring(6);
		}
		// Only the first character is used, upper-cased as the key code; letter key codes equal
		// the upper-case letters, so "s" or "S" both give 83.
		return KeyStroke.getKeyStroke((int) Character.toUpperCase(accel.charAt(0)), mask);
	}
}
