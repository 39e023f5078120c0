package com.briremex.ge;

import java.util.Vector;

/**
 * A window that carries the application menu bar. makeActions() builds one action per menu item
 * and keeps it in a field; the platform peer (MenuFrameGE_Swing) turns the fields into menu items.
 * Items that need a document get placeholders here; AFrameGE overrides makeActions() and puts its
 * own actions into the same fields.
 *
 * Slot (AFrameGE$N) -> field -> menu item:
 *   6 newAction                 File / New
 *   7 openAction                File / Open...
 *   8 openPathAction            File / Open Path...
 *   9 importAction              File / Import...
 *  10 closeAction               File / Close
 *  11 saveAction                File / Save
 *  12 saveAsAction              File / Save As...
 *  13 saveACopyAction           File / Save a Copy...
 *  14 revertAction              File / Revert
 *  15 exportReportAction        File / Export Report...
 *  16 importStructureAction     File / Import Structure...
 *  17 saveStructureAsAction     File / Save Structure As...
 *  18 saveStructureAsDefaultAction  File / Save Structure As Default...
 *  19 dataForkAction            View / Data Fork (toggle)
 *  20 resourceForkAction        View / Resource Fork (toggle)
 *  21 pageSetupAction           File / Page Setup...
 *  22 printAction               File / Print...
 *  23 quitAction                File / Quit or Exit (Platform.getQuitName(); none on OS X)
 *  24 undoAction                Edit / Undo
 *  25 cutAction                 Edit / Cut
 *  26 copyAction                Edit / Copy
 *  27 pasteAction               Edit / Paste
 *  28 clearAction               Edit / Clear
 *  29 selectAllAction           Edit / Select All
 *  30 cutDataAction             Edit / Cut Data
 *  31 copyDataAction            Edit / Copy Data
 *  32 pasteDataAction           Edit / Paste Data
 *  33 clearDataAction           Edit / Clear Data
 *  34 selectAllDataAction       Edit / Select All Data
 *  35 preferencesAction         Edit / Preferences... (only if Platform.isPrefsInEditMenu())
 *  36 setTextOptionsAction      Edit / Set Text Options...
 *  37 showClipboardAction       Edit / Show Clipboard
 *  38 findAction                Find / Find...
 *  39 findNextAction            Find / Find Next
 *  40 findSelectionAction       Find / Find Selection
 *  41 replaceAction             Find / Replace...
 *  42 replaceNextAction         Find / Replace
 *  43 replaceAndFindAction      Find / Replace and Find Next
 *  44 replaceSelectionAction    Find / Replace Selection...
 *  45 lockStructureAction       Structure / Lock Structure (toggle in AFrameGE)
 *  46 lockDataAction            Structure / Lock Data (toggle in AFrameGE)
 *  47..52 dataFormatActions[0..5]   Format / Hex, Mac Text, Windows Text, UTF-16, Int16, Int32
 *  53..55 labelFormatActions[0..2]  Format / No Labels, Hex Labels, Decimal Labels
 *  56 autoColumnWidthsAction    Columns / Auto Column Widths (toggle in AFrameGE)
 *  57 rotateColumnsAction       Columns / Rotate Columns Right
 *  58 rotateColumnsBackAction   Columns / Rotate Columns Left
 *  59 addColumnAction           Columns / Add Column
 *  60 removeColumnAction        Columns / Remove Column
 *  61 addFineTuningAction       Columns / Add Fine-tuning Control
 *  62 removeFineTuningAction    Columns / Remove Fine-tuning Control
 *  63 reformatStructureAction   Structure / Reformat Structure
 *  64 expandAllAction           Structure / Expand All
 *  65 collapseAllAction         Structure / Collapse All
 * Shared items, never replaced: frontFrameAction (Window / this frame's title), zoomAction,
 * iconifyAction, utilityWindowAction, the open options readOnlyAction, immediateEditAction,
 * largeBufferAction, showHiddenFilesAction, ignoreStationeryAction, and the Debug items.
 */
public class AMenuFrameGE extends AView
{
	/** Debug: AFrameGE.readFile() waits when this is set. */
	static boolean readFileDelay = false;

	/** All menu frames, the most recently activated first. */
	protected static Vector frameList = new Vector();

	protected String title;
	/**
	 * This is read by getListedFrames(); unlisted frames still take part in the front-frame order.
	 */
	protected boolean listed;
	protected int auxSelector = 0;

	// File
	protected AActionGE newAction, openAction, openPathAction, importAction, closeAction,
		saveAction, saveAsAction, saveACopyAction, revertAction, exportReportAction,
		importStructureAction, saveStructureAsAction, saveStructureAsDefaultAction,
		dataForkAction, resourceForkAction, pageSetupAction, printAction, quitAction;
	// Open options
	protected AActionGE readOnlyAction, immediateEditAction, largeBufferAction,
		showHiddenFilesAction, ignoreStationeryAction;
	// Edit
	protected AActionGE undoAction, cutAction, copyAction, pasteAction, clearAction, selectAllAction,
		cutDataAction, copyDataAction, pasteDataAction, clearDataAction, selectAllDataAction,
		preferencesAction, setTextOptionsAction, showClipboardAction;
	// Find
	protected AActionGE findAction, findNextAction, findSelectionAction, replaceAction,
		replaceNextAction, replaceAndFindAction, replaceSelectionAction;
	// Structure, Format, Columns
	protected AActionGE lockStructureAction, lockDataAction;
	/**
	 * The sizes must match the indices filled in makeActions() and listed in getActions(): 0..5
	 * here and 0..2 below.
	 */
	protected AActionGE[] dataFormatActions = new AActionGE[6];
	protected AActionGE[] labelFormatActions = new AActionGE[3];
	protected AActionGE autoColumnWidthsAction, rotateColumnsAction, rotateColumnsBackAction,
		addColumnAction, removeColumnAction, addFineTuningAction, removeFineTuningAction,
		reformatStructureAction, expandAllAction, collapseAllAction;
	// Window
	protected AActionGE frontFrameAction, zoomAction, iconifyAction, utilityWindowAction;
	// Debug (only when AppGE.DEBUG_MENU; null otherwise)
	protected AActionGE profileResetAction, sleepAction, testErrorAction, dumpThreadsAction,
		timingTestAction, useHashAction, readFileDelayAction, fasterTestAction,
		debugThreadTimingAction;

	/**
	 * Builds the actions; the peer is made and set by the caller or subclass afterwards.
	 * listed: the frame gets an entry in the Window menu; document: true for AFrameGE (not used here).
	 */
	public AMenuFrameGE(String title, boolean listed, boolean document)
	{
		this.title = title;
		this.listed = listed;
		// This is called from the constructor, so an override in AFrameGE runs before that
		// subclass's own field initializers. Any field declared in AFrameGE that the override
		// assigns must have no initializer in its declaration, or that initializer runs afterwards
		// and overwrites the action.
		makeActions();
		// The frame is appended at the back. It becomes the front frame only when the peer reports
		// activation through setFrontFrame(), or when it is the only frame.
		frameList.addElement(this);
	}

	/**
	 * One action per menu item. The document items are placeholders, disabled except Close.
	 */
	protected void makeActions()
	{
		newAction = new NewAction(this, "New", true);
		openAction = new OpenAction(this, "Open...", true);
		openPathAction = new OpenAboutBoxAction(this, "Open Path...", true);
		importAction = new PlaceholderAction9(this, "Import...", false);
		closeAction = new PlaceholderAction10(this, "Close", true);
		saveAction = new PlaceholderAction11(this, "Save", false);
		saveAsAction = new PlaceholderAction12(this, "Save As...", false);
		saveACopyAction = new PlaceholderAction13(this, "Save a Copy...", false);
		revertAction = new PlaceholderAction14(this, "Revert", false);
		exportReportAction = new PlaceholderAction15(this, "Export Report...", false);
		importStructureAction = new PlaceholderAction16(this, "Import Structure...", false);
		saveStructureAsAction = new PlaceholderAction17(this, "Save Structure As...", false);
		saveStructureAsDefaultAction = new PlaceholderAction18(this, "Save Structure As Default...", false);
		dataForkAction = new PlaceholderToggle19(this, "Data Fork", true, false);
		resourceForkAction = new PlaceholderToggle20(this, "Resource Fork", false);
		pageSetupAction = new PlaceholderAction21(this, "Page Setup...", false);
		printAction = new PlaceholderAction22(this, "Print...", false);
		// A null name from Platform.getQuitName() falls back to "Quit".
		quitAction = new PlaceholderAction23(this, Platform.getQuitName() == null ? "Quit" : Platform.getQuitName(), false);

		readOnlyAction = new ReadOnlyToggle(this, "Read Only", true);
		immediateEditAction = new ImmediateEditToggle(this, "Immediate Edit", true);
		largeBufferAction = new LargeBufferToggle(this, "Use Large Buffer", true);
		showHiddenFilesAction = new ShowHiddenFilesToggle(this, "Show Hidden Files", true);
		ignoreStationeryAction = new IgnoreStationeryToggle(this, "Ignore Stationery", true);

		undoAction = new PlaceholderAction24(this, "Undo", false);
		cutAction = new PlaceholderAction25(this, "Cut", false);
		copyAction = new PlaceholderAction26(this, "Copy", false);
		pasteAction = new PlaceholderAction27(this, "Paste", false);
		clearAction = new PlaceholderAction28(this, "Clear", false);
		selectAllAction = new PlaceholderAction29(this, "Select All", false);
		cutDataAction = new PlaceholderAction30(this, "Cut Data", false);
		copyDataAction = new PlaceholderAction31(this, "Copy Data", false);
		pasteDataAction = new PlaceholderAction32(this, "Paste Data", false);
		clearDataAction = new PlaceholderAction33(this, "Clear Data", false);
		selectAllDataAction = new PlaceholderAction34(this, "Select All Data", false);
		preferencesAction = new PreferencesAction(this, "Preferences...", true);
		setTextOptionsAction = new PlaceholderAction36(this, "Set Text Options...", false);
		showClipboardAction = new ShowClipboardAction(this, "Show Clipboard", true);

		findAction = new PlaceholderAction38(this, "Find...", false);
		findNextAction = new PlaceholderAction39(this, "Find Next", false);
		findSelectionAction = new PlaceholderAction40(this, "Find Selection", false);
		replaceAction = new PlaceholderAction41(this, "Replace...", false);
		replaceNextAction = new PlaceholderAction42(this, "Replace", false);
		replaceAndFindAction = new PlaceholderAction43(this, "Replace and Find Next", false);
		replaceSelectionAction = new PlaceholderAction44(this, "Replace Selection...", false);

		lockStructureAction = new PlaceholderAction45(this, "Lock Structure", false, true);
		lockDataAction = new PlaceholderAction46(this, "Lock Data", false, true);
		dataFormatActions[0] = new PlaceholderAction47(this, "Hex", false, true);
		dataFormatActions[1] = new PlaceholderAction48(this, "Mac Text", false, true);
		dataFormatActions[2] = new PlaceholderAction49(this, "Windows Text", false, true);
		dataFormatActions[3] = new PlaceholderAction50(this, "UTF-16 Text", false, true);
		dataFormatActions[4] = new PlaceholderAction51(this, "Int16", false, true);
		dataFormatActions[5] = new PlaceholderAction52(this, "Int32", false, true);
		labelFormatActions[0] = new PlaceholderAction53(this, "No Labels", false, true);
		labelFormatActions[1] = new PlaceholderAction54(this, "Hex Labels", false, true);
		labelFormatActions[2] = new PlaceholderAction55(this, "Decimal Labels", false, true);
		autoColumnWidthsAction = new PlaceholderAction56(this, "Auto Column Widths", false);
		rotateColumnsAction = new PlaceholderAction57(this, "Rotate Columns Right", false);
		rotateColumnsBackAction = new PlaceholderAction58(this, "Rotate Columns Left", false);
		addColumnAction = new PlaceholderAction59(this, "Add Column", false);
		removeColumnAction = new PlaceholderAction60(this, "Remove Column", false, true);
		addFineTuningAction = new PlaceholderAction61(this, "Add Fine-tuning Control", false);
		removeFineTuningAction = new PlaceholderAction62(this, "Remove Fine-tuning Control", false);
		reformatStructureAction = new PlaceholderAction63(this, "Reformat Structure", false);
		expandAllAction = new PlaceholderAction64(this, "Expand All", false);
		collapseAllAction = new PlaceholderAction65(this, "Collapse All", false);

		// The Window menu item takes the title as its command once, here, so assigning title later
		// does not rename it.
		frontFrameAction = new FrontFrameAction(this, title, true);
		zoomAction = new ZoomToggle(this, "Zoom", true);
		iconifyAction = new IconifyToggle(this, "Minimize", true);
		utilityWindowAction = new UtilityWindowAction(this, "Utility Window", true);

		// Without the debug menu these fields stay null; getActions() still lists them and
		// updateMenus() skips them.
		if (AppGE.DEBUG_MENU) {
			profileResetAction = new ProfileResetAction(this, "Reset Profile", true, false, true);
			sleepAction = new SleepAction(this, "Sleep", true, false, true);
			testErrorAction = new TestErrorAction(this, "Test Error", true, false, true);
			dumpThreadsAction = new DumpThreadsAction(this, "Dump Threads", true, false, true);
			timingTestAction = new TimingTestAction(this, "Timing Test", true, false, true);
			useHashAction = new UseHashToggle(this, "Use Hash", true, false, true);
			readFileDelayAction = new ReadFileDelayToggle(this, "Read File Delay", true, false, true);
			fasterTestAction = new FasterTestToggle(this, "Faster Test", true, false, true);
			debugThreadTimingAction = new DebugThreadTimingToggle(this, "Debug Thread Timing", true, false, true);
		}
	}

	/**
	 * Every action of this frame that is set, in menu order (for updating).
	 */
	protected AActionGE[] getActions()
	{
		// Null entries are expected here: the debug actions when AppGE.DEBUG_MENU is off, and any
		// field a subclass leaves unset. An action field left out of this array is never updated
		// by updateMenus().
		AActionGE[] a = {
			newAction, openAction, openPathAction, importAction, closeAction,
			saveAction, saveAsAction, saveACopyAction, revertAction, exportReportAction,
			importStructureAction, saveStructureAsAction, saveStructureAsDefaultAction,
			dataForkAction, resourceForkAction, pageSetupAction, printAction, quitAction,
			readOnlyAction, immediateEditAction, largeBufferAction, showHiddenFilesAction, ignoreStationeryAction,
			undoAction, cutAction, copyAction, pasteAction, clearAction, selectAllAction,
			cutDataAction, copyDataAction, pasteDataAction, clearDataAction, selectAllDataAction,
			preferencesAction, setTextOptionsAction, showClipboardAction,
			findAction, findNextAction, findSelectionAction, replaceAction,
			replaceNextAction, replaceAndFindAction, replaceSelectionAction,
			lockStructureAction, lockDataAction,
			dataFormatActions[0], dataFormatActions[1], dataFormatActions[2],
			dataFormatActions[3], dataFormatActions[4], dataFormatActions[5],
			labelFormatActions[0], labelFormatActions[1], labelFormatActions[2],
			autoColumnWidthsAction, rotateColumnsAction, rotateColumnsBackAction,
			addColumnAction, removeColumnAction, addFineTuningAction, removeFineTuningAction,
			reformatStructureAction, expandAllAction, collapseAllAction,
			frontFrameAction, zoomAction, iconifyAction, utilityWindowAction,
			profileResetAction, sleepAction, testErrorAction, dumpThreadsAction,
			timingTestAction, useHashAction, readFileDelayAction, fasterTestAction,
			debugThreadTimingAction };
		return a;
	}

	/**
	 * Calls update() on every action, then lets the peer sync its menu items.
	 * AFrameGE's updateMenusAndControls does the same plus its controls.
	 */
	public void updateMenus()
	{
		// Every action is updated before the peer syncs, so the peer sees the result of each
		// update().
		AActionGE[] a = getActions();
		for (int k = 0; k < a.length; k++)
			if (a[k] != null)
				a[k].update();
		// This is null until the peer is set after construction; then only the actions are
		// updated.
		MenuFrameGE_Impl mfi = getMenuFrameImpl();
		if (mfi != null)
			mfi.updateMenuItemsImpl();
	}

	// -------------------------------------------------------------------------

	// Frame list

	/** The frames listed in the Window menu, front first. */
	public static Vector getListedFrames()
	{
		// The copy is built under the lock, so callers can walk it while frames are added or
		// removed. It keeps the front-first order.
		Vector v = new Vector();
		synchronized (frameList) {
			for (int k = 0; k < frameList.size(); k++) {
				AMenuFrameGE f = (AMenuFrameGE) frameList.elementAt(k);
				if (f.listed)
					v.addElement(f);
			}
		}
		return v;
	}

	public static AMenuFrameGE getFrontFrame()
	{
		synchronized (frameList) {
			// This is null when no frame exists. Before any activation it is the frame constructed
			// first, since new frames are appended.
			return frameList.isEmpty() ? null : (AMenuFrameGE) frameList.firstElement();
		}
	}

	/** Called by the peer when the window is activated: the frame moves to the front of the list. */
	public static void setFrontFrame(AMenuFrameGE frame)
	{
		synchronized (frameList) {
			// Only a frame still in the list is moved, so an activation that arrives after
			// dispose() does not put a closed frame back. The remove and the insert happen under
			// one lock, so no reader sees the frame missing.
			if (frameList.removeElement(frame))
				frameList.insertElementAt(frame, 0);
		}
	}

	// -------------------------------------------------------------------------

	// Frame

	public String getTitle()
	{
		return title;
	}

	public MenuFrameGE_Impl getMenuFrameImpl()
	{
		// This is null before the peer is set and after the peer's dispose has cleared it, and
		// show() and getLocation() need it non-null.
		return (MenuFrameGE_Impl) graphicsObject;
	}

	public void show()
	{
		getMenuFrameImpl().show();
	}

	public APoint getLocation()
	{
		return getMenuFrameImpl().getALocation();
	}

	public Object getFocusOwner()
	{
		return AGraphics.getFocusOwner(graphicsObject);
	}

	public void setAuxSelector(int auxSelector)
	{
		this.auxSelector = auxSelector;
	}

	/**
	 * Closes the window: the peer's dispose also disposes this frame.
	 */
	protected void doClose() throws Exception
	{
		// With a peer, the close goes through the peer so the window goes away, and the peer then
		// disposes this frame. Without a peer, only this object is disposed.
		MenuFrameGE_Impl mfi = getMenuFrameImpl();
		if (mfi != null)
			mfi.dispose();
		else
			dispose();
	}

	/**
	 * Takes the frame off the list and disposes the peer, unless the peer's dispose is what called
	 * this (it clears the graphics object first).
	 */
	public void dispose()
	{
		// The frame is removed first so getFrontFrame() and getListedFrames() stop returning it.
		// Removing a frame that is not in the list does nothing, so a repeated dispose leaves the
		// list unchanged.
		frameList.removeElement(this);
		// This is read before super.dispose(). When the peer's own dispose led here,
		// graphicsObject is already cleared, so mfi is null and the peer is not disposed a second
		// time.
		MenuFrameGE_Impl mfi = getMenuFrameImpl();
		super.dispose();
		if (mfi != null)
			mfi.dispose();
	}

	public static void dumpThreads()
	{
		// Thread.activeCount() is only an estimate, and threads may start before enumerate() runs.
		// The 10 extra slots make it less likely that enumerate() silently drops threads. Only the
		// current thread's group and its subgroups are listed.
		Thread[] threads = new Thread[Thread.activeCount() + 10];
		int n = Thread.enumerate(threads);
		for (int k = 0; k < n; k++)
			System.out.println(threads[k].getName() + "  priority " + threads[k].getPriority()
				+ (threads[k].isDaemon() ? "  daemon" : "") + (threads[k].isAlive() ? "" : "  dead"));
	}

	// -------------------------------------------------------------------------

	// Actions

	/**
	 * A menu action of this frame. c = command, e = enabled, s = selected,
	 * u = update the menus after the action has run.
	 */
	public abstract class AActionGE extends AAction
	{
		/**
		 * This defaults to true; only the constructors with u and setNeedsUpdateAfter() turn off
		 * the refresh in actionDone().
		 */
		protected boolean needsUpdateAfter = true;

		public AActionGE(String c, boolean e)
		{
			super(c, e);
		}

		public AActionGE(String c, boolean e, boolean u)
		{
			super(c, e);
			needsUpdateAfter = u;
		}

		public AActionGE(String c, boolean e, boolean s, boolean u)
		{
			super(c, e, s);
			needsUpdateAfter = u;
		}

		public void setNeedsUpdateAfter(boolean u)
		{
			needsUpdateAfter = u;
		}

		public void actionDone()
		{
			if (needsUpdateAfter) {
				// The refresh runs later on the UI thread, and graphicsObject is checked when the
				// task runs, not when it is queued. A frame that lost its peer in the meantime,
				// for example one the action closed, is skipped.
				AppGE.getApp().invokeOnUIThread(new Runnable() {
					public void run() {
						if (graphicsObject != null)
							updateMenus();
					}
				}, false);
			}
		}
	}

	/**
	 * A menu action shown with a check mark. c = command, o = on (selected), e = enabled.
	 */
	public abstract class AActionGEToggle extends AActionGE
	{
		public AActionGEToggle(String c, boolean e)
		{
			super(c, e);
		}

		/**
		 * The argument order here is command, on, enabled, but they are passed on as enabled,
		 * selected. The four-argument form below takes enabled before selected. A toggle built
		 * this way always refreshes the menus after it runs.
		 */
		public AActionGEToggle(String c, boolean o, boolean e)
		{
			super(c, e, o, true);
		}

		public AActionGEToggle(String c, boolean e, boolean s, boolean u)
		{
			super(c, e, s, u);
		}
	}
}
