package com.briremex.ge;

import java.io.File;
import java.io.IOException;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

/**
 * The document window. It builds the data (both forks), the metadata, five structures per fork
 * with their tab stops, selections and rasters, the model and the controller, and the data,
 * structure, entry and metadata panes; every pane and Struct is a colleague of the controller.
 *
 * The peer (FrameGE_Swing) lays out, for the current fork, the first columnsShown of
 * dataTextPane[fork][] and structTextPane[fork][] (their graphics objects), enterTextPane with the
 * controls enterAction, revertEnterAction, autoEnterAction, metaTextPane, and the structure
 * controls revertStructAction, parseAction, autoParseAction; updateMenuItemsImpl() also brings
 * those controls up to date. The structure panes have no scroll bar of their own: their
 * horizontal models (getHorizontalScrollModel()) are for scroll bars held by the peer.
 * The peer calls checkFileModified() when the window is activated.
 */
public class AFrameGE extends AMenuFrameGE implements IBusy, Observer{
	public static final int				MAX_FORKS = ModelGE.MAX_FORKS;
	/** All open document frames. */
	public static Vector				listFrameGE = new Vector();
	private static final long			AUTO_STRUCT_DELAY = 1000;
	private static final long			SYNTAX_CHECK_DELAY = 1000;
	private static final long			AUTO_PARSE_DELAY = 500;
	private static final long			AUTO_ENTER_DELAY = 1000;
	private static final long			MENU_UPDATE_DELAY = 200;

	protected AppGE						appGE;
	protected ModelGE					modelGE;
	protected ControllerGE				controllerGE;
	protected FrameGE_Impl				impFge;
	protected boolean					dataWaiting;
	protected Undo						undoCommand;
	protected ABigScrollTextPane[][]	dataTextPane;
	protected ABigScrollTextPane[][]	structTextPane;
	protected ABigScrollTextPane		enterTextPane;
	protected ABigScrollTextPane		metaTextPane;
	protected ModelTabStops[][]			modelTabStops;
	protected ModelTextSelection[][]	modelTextSelection;
	protected ModelTabStops				metaTabStops;
	protected ModelTextSelection		metaTextSelection;
	protected ObservableObject			latestResizedObject;

	// controls of the entry strip and the structure panes (made in makeActions)
	protected AActionGE					enterAction, revertEnterAction, revertStructAction,
										parseAction, autoEnterAction, autoParseAction;
	// document-only items: web site; the others only with AppGE.DEBUG_MENU
	protected AActionGE					webSiteAction, bigDataAction, graphiteAction,
										dumpTreeAction, dumpTreeAllAction, reindexTreeAction;

	protected File						file;
	protected File						structFile;
	protected boolean					dataShared;
	protected int						copyNumber;
	protected boolean					rastersStarted;
	protected boolean					disposed;
	protected boolean					busy;
	protected Hashtable					globals = new Hashtable();
	protected Hashtable					globalSources = new Hashtable();

	protected AutoStructThread			autoStructThread;
	protected AutoParseThread			autoParseThread;
	protected SyntaxCheckThread			syntaxCheckThread;
	protected ResetTimerThread			menuTimerThread;
	protected ResetTimerThread			autoEnterThread;

	/**
	 * Builds a document window. data and dataMeta are given for a further window on a file that is
	 * already open (they are shared); otherwise new ones are made and finishReading() reads the
	 * file. asUntitled opens the file's contents as a new untitled document.
	 */
	public AFrameGE(AppGE app, String name, int copyNumber, File file, File structFile,
			Data[] data, DataMeta dataMeta, boolean asUntitled, boolean readOnly,
			boolean immediateEdit, boolean useLargeBuffer, Object reserved){
		super(name, true, true);
		this.appGE = app;
		this.copyNumber = copyNumber;
		this.file = file;
		this.structFile = structFile;
		// Given data belongs to another window on the same file: it is not read again, and its
		// metadata structure is parsed below.
		this.dataShared = (data!=null);
		if (data==null){
			data = new Data[MAX_FORKS];
			for (int fi=0; fi<MAX_FORKS; fi++){
				data[fi] = new Data();
				data[fi].setName("Data fork "+fi);
			}
			// Immediate edit works on the file itself; the large buffer lies outside the Java heap.
			if (file!=null && immediateEdit)
				data[0].setRawData(new RawDataBuffered(new RawDataFile()), true);
			else if (file!=null && useLargeBuffer)
				data[0].setRawData(new RawDataMalloc(), true);
		}
		if (dataMeta==null)
			dataMeta = new DataMetaFileOSX();
		// Each fork has STRUCT_COUNT columns, each with its own structure, tab stops, selection
		// and raster over the fork's data.
		Struct[][] struct = new Struct[MAX_FORKS][ModelGE.STRUCT_COUNT];
		Raster[][] dataRaster = new Raster[MAX_FORKS][ModelGE.STRUCT_COUNT];
		modelTabStops = new ModelTabStops[MAX_FORKS][ModelGE.STRUCT_COUNT];
		modelTextSelection = new ModelTextSelection[MAX_FORKS][ModelGE.STRUCT_COUNT];
		for (int fi=0; fi<MAX_FORKS; fi++){
			for (int ci=0; ci<ModelGE.STRUCT_COUNT; ci++){
				struct[fi][ci] = new Struct();
				modelTabStops[fi][ci] = new ModelTabStops();
				modelTabStops[fi][ci].setTabStop(0, Raster.DEFAULT_COLUMN_WIDTH);	// label column
				modelTextSelection[fi][ci] = new ModelTextSelection();
				// Numbered fork by fork, as the panes below are: with five columns, fork 1 column
				// 2 is "Data 7".
				modelTextSelection[fi][ci].setName("Data "+(fi*5+ci));
				dataRaster[fi][ci] = new Raster(data[fi], struct[fi][ci], modelTabStops[fi][ci],
											modelTextSelection[fi][ci], this);
			}
		}
		Struct metaStruct = new Struct();
		metaTabStops = new ModelTabStops();
		// The metadata label column is twice the width of a data label column.
		metaTabStops.setTabStop(0, 2*Raster.DEFAULT_COLUMN_WIDTH);
		metaTextSelection = new ModelTextSelection();
		metaTextSelection.setName("Meta");
		Raster metaRaster = new Raster(dataMeta, metaStruct, metaTabStops, metaTextSelection, this);
		// With asUntitled the model gets no file, so the document is untitled though its contents
		// come from the file.
		modelGE = new ModelGE(name, asUntitled? null : file, data, struct, dataRaster,
								dataMeta, metaStruct, metaRaster);
		modelGE.setReadOnly(readOnly);
		modelGE.setImmediateEdit(immediateEdit);
		modelGE.setUseLargeBuffer(useLargeBuffer);
		// Only a file on a platform with resource forks uses more than the model's default fork
		// count.
		if (file!=null && Platform.hasResourceForks()){
			modelGE.setForkCount(MAX_FORKS);
			modelGE.setMultipleForkData(dataShared);
		}
		// readFile, which otherwise parses the metadata structure, never runs for shared data.
		if (dataShared)
			metaStruct.parseText(new StructData(dataMeta.getDefaultStructText()));
		// every column starts with a generated structure: hex, then text, then hex again
		int textMode = Platform.isMacPlatform()? ModelGE.MAC_ASCII_DATA : ModelGE.WIN_ASCII_DATA;
		for (int fi=0; fi<MAX_FORKS; fi++){
			for (int ci=0; ci<ModelGE.STRUCT_COUNT; ci++){
				int dataMode = (ci==1)? textMode : ModelGE.HEX_DATA;
				modelGE.setLiteStructData(ci, fi, dataMode);
				modelGE.setLiteStructLabel(ci, fi, ModelGE.NO_LABEL);
				StructData sData = modelGE.getStructData(ci, fi);
				sData.setText(makeLiteStructText(dataMode, ModelGE.NO_LABEL));
				// parseText returns null when the text parses; only then is the structure
				// parsable.
				struct[fi][ci].setParsable(struct[fi][ci].parseText(sData)==null);
				// The generated text is not an unsaved change.
				sData.clearChangeCountSinceSave();
			}
		}
		// The controller must exist before the panes and structures below register with it as
		// colleagues.
		controllerGE = new ControllerGE(modelGE, this);
		latestResizedObject = new ObservableObject();
		dataTextPane = new ABigScrollTextPane[MAX_FORKS][ModelGE.STRUCT_COUNT];
		structTextPane = new ABigScrollTextPane[MAX_FORKS][ModelGE.STRUCT_COUNT];
		for (int fi=0; fi<MAX_FORKS; fi++){
			for (int ci=0; ci<ModelGE.STRUCT_COUNT; ci++){
				// One index across forks: fork fi, column ci gives fi*STRUCT_COUNT+ci; it is also
				// the colleague index.
				int index = fi*ModelGE.STRUCT_COUNT+ci;
				struct[fi][ci].setMediator(controllerGE, ControllerGE.STRUCT_COLLEAGUE, index);
				dataTextPane[fi][ci] = new ABigScrollTextPane("Data "+index, dataRaster[fi][ci],
						modelTabStops[fi][ci], modelTextSelection[fi][ci], true, true, this,
						true, false, latestResizedObject);
				dataTextPane[fi][ci].setEditable(ADataStringPane.EDIT_IN_PLACE_ONLY);
				dataTextPane[fi][ci].getDataStringPane().setMediator(controllerGE,
						ControllerGE.DATA_TEXT_COLLEAGUE, index);
				structTextPane[fi][ci] = new ABigScrollTextPane("Struct "+index,
						modelGE.getStructData(ci, fi), this, new ABoundedRangeModel(),
						new ScrollBarPropertyModel());
				structTextPane[fi][ci].getDataStringPane().setMediator(controllerGE,
						ControllerGE.STRUCT_TEXT_COLLEAGUE, index);
				// the structure text was set before the pane's raster existed
				structTextPane[fi][ci].getRaster().updateEntryTree(false, false);
			}
		}
		enterTextPane = new ABigScrollTextPane("Enter", new Data(), this, false);
		// Tab in the entry pane is handled as an action (enterPaneTabKey), like Return.
		enterTextPane.getDataStringPane().setProcessTabAsAction(true);
		enterTextPane.getDataStringPane().setMediator(controllerGE, ControllerGE.ENTER_TEXT_COLLEAGUE, 0);
		metaTextPane = new ABigScrollTextPane("Meta", metaRaster, metaTabStops, metaTextSelection,
				false, false, this, false, false, null);
		metaTextPane.setEditable(ADataStringPane.EDIT_IN_PLACE_ONLY);
		metaTextPane.getDataStringPane().setMediator(controllerGE, ControllerGE.META_TEXT_COLLEAGUE, 0);
		// The panes take the model's lock state before the peer shows them.
		updateLocks();
		// impFge is still null here, so updateTitle would not reach a peer; the title is set
		// before the peer is made.
		this.title = makeTitle();
		impFge = AGraphics.makeFrameGE(this);
		setGraphicsObject(impFge);
		listFrameGE.addElement(this);
		// Observers are added only after every pane exists, since update() works on the panes.
		modelGE.addObserver(this);
		for (int fi=0; fi<MAX_FORKS; fi++)
			for (int ci=0; ci<ModelGE.STRUCT_COUNT; ci++)
				dataRaster[fi][ci].addObserver(this);
		autoStructThread = new AutoStructThread(this);
		autoStructThread.start();
		autoParseThread = new AutoParseThread(this);
		autoParseThread.start();
		// Menu updates asked for without immediate are gathered by this timer and run after
		// MENU_UPDATE_DELAY.
		menuTimerThread = new AFrameGE$85(this, "MenuTimer "+name, MENU_UPDATE_DELAY, new AFrameGE$84(this));
		menuTimerThread.start();
		highlightColumn(modelGE.getForkIndex(), modelGE.getSelectedColumn(), true);
		// A new document has nothing to read; an opened one is read by finishReading.
		if (file==null)
			finishLoading(null);
		updateMenusAndControls();
	}

	////////////////////////////////////////////////////////////////////////
	// ACTIONS
	////////////////////////////////////////////////////////////////////////

	/**
	 * Puts the document actions into the menu slots; the rest stay as AMenuFrameGE made them.
	 * Runs from the AMenuFrameGE constructor, before the fields of this class are set.
	 */
	protected void makeActions(){
		// The document actions below replace the ones made by super.makeActions.
		super.makeActions();
		try{
			newAction = new AFrameGE$6(this, "New", true);
			openAction = new AFrameGE$7(this, "Open...", true);
			openPathAction = new AFrameGE$8(this, "Open Path...", true);
			importAction = new AFrameGE$9(this, "Import...", true);
			closeAction = new AFrameGE$10(this, "Close", true);
			saveAction = new AFrameGE$11(this, "Save", true);
			saveAsAction = new AFrameGE$12(this, "Save As...", true);
			saveACopyAction = new AFrameGE$13(this, "Save a Copy...", true);
			revertAction = new AFrameGE$14(this, "Revert", true);
			exportReportAction = new AFrameGE$15(this, "Export Report...", true);
			importStructureAction = new AFrameGE$16(this, "Import Structure...", true);
			saveStructureAsAction = new AFrameGE$17(this, "Save Structure As...", true);
			saveStructureAsDefaultAction = new AFrameGE$18(this, "Save Structure As Default...", true);
			dataForkAction = new AFrameGE$19(this, "Data Fork", true);
			resourceForkAction = new AFrameGE$20(this, "Resource Fork", true);
			pageSetupAction = new AFrameGE$21(this, "Page Setup...", true);
			printAction = new AFrameGE$22(this, "Print...", true);
			quitAction = new AFrameGE$23(this, Platform.getQuitName()==null? "Quit" : Platform.getQuitName(), true);
			undoAction = new AFrameGE$24(this, "Undo", true);
			cutAction = new AFrameGE$25(this, "Cut", true);
			copyAction = new AFrameGE$26(this, "Copy", true);
			pasteAction = new AFrameGE$27(this, "Paste", true);
			clearAction = new AFrameGE$28(this, "Clear", true);
			selectAllAction = new AFrameGE$29(this, "Select All", true);
			cutDataAction = new AFrameGE$30(this, "Cut Data", true);
			copyDataAction = new AFrameGE$31(this, "Copy Data", true);
			pasteDataAction = new AFrameGE$32(this, "Paste Data", true);
			clearDataAction = new AFrameGE$33(this, "Clear Data", true);
			selectAllDataAction = new AFrameGE$34(this, "Select All Data", true);
			preferencesAction = new AFrameGE$35(this, "Preferences...", true);
			setTextOptionsAction = new AFrameGE$36(this, "Set Text Options...", true);
			showClipboardAction = new AFrameGE$37(this, "Show Clipboard", true);
			findAction = new AFrameGE$38(this, "Find...", true);
			findNextAction = new AFrameGE$39(this, "Find Next", true);
			findSelectionAction = new AFrameGE$40(this, "Find Selection", true);
			replaceAction = new AFrameGE$41(this, "Replace...", true);
			replaceNextAction = new AFrameGE$42(this, "Replace", true);
			replaceAndFindAction = new AFrameGE$43(this, "Replace and Find Next", true);
			replaceSelectionAction = new AFrameGE$44(this, "Replace Selection...", true);
			lockStructureAction = new AFrameGE$45(this, "Lock Structure", true);
			lockDataAction = new AFrameGE$46(this, "Lock Data", true);
			dataFormatActions[0] = new AFrameGE$47(this, "Hex", true);
			dataFormatActions[1] = new AFrameGE$48(this, "Mac Text", true);
			dataFormatActions[2] = new AFrameGE$49(this, "Windows Text", true);
			dataFormatActions[3] = new AFrameGE$50(this, "UTF-16 Text", true);
			dataFormatActions[4] = new AFrameGE$51(this, "Int16", true);
			dataFormatActions[5] = new AFrameGE$52(this, "Int32", true);
			labelFormatActions[0] = new AFrameGE$53(this, "No Labels", true);
			labelFormatActions[1] = new AFrameGE$54(this, "Hex Labels", true);
			labelFormatActions[2] = new AFrameGE$55(this, "Decimal Labels", true);
			autoColumnWidthsAction = new AFrameGE$56(this, "Auto Column Widths", true);
			rotateColumnsAction = new AFrameGE$57(this, "Rotate Columns Right", true);
			rotateColumnsBackAction = new AFrameGE$58(this, "Rotate Columns Left", true);
			addColumnAction = new AFrameGE$59(this, "Add Column", true);
			removeColumnAction = new AFrameGE$60(this, "Remove Column", true);
			addFineTuningAction = new AFrameGE$61(this, "Add Fine-tuning Control", true);
			removeFineTuningAction = new AFrameGE$62(this, "Remove Fine-tuning Control", true);
			reformatStructureAction = new AFrameGE$63(this, "Reformat Structure", true);
			expandAllAction = new AFrameGE$64(this, "Expand All", true);
			collapseAllAction = new AFrameGE$65(this, "Collapse All", true);

			// These fields have no initializers on purpose: an initializer runs after the
			// superclass constructor returns and would overwrite what is set here.
			enterAction = new AFrameGE$68(this, "Enter", true);
			revertEnterAction = new AFrameGE$69(this, "Revert", true);
			revertStructAction = new AFrameGE$70(this, "Revert", true);
			parseAction = new AFrameGE$71(this, "Parse", true);
			autoEnterAction = new AFrameGE$72(this, "Auto-enter", true);
			autoParseAction = new AFrameGE$73(this, "Auto-parse", true);

			webSiteAction = new AFrameGE$77(this, "Visit Web Site", true, false, false);
			// Without DEBUG_MENU the debug actions stay null.
			if (AppGE.DEBUG_MENU){
				bigDataAction = new AFrameGE$76(this, "4 GB Test Data", true, false, true);
				graphiteAction = new AFrameGE$78(this, "Graphite Appearance", true, false, true);
				dumpTreeAction = new AFrameGE$79(this, "Dump Entry Tree", true, false, false);
				dumpTreeAllAction = new AFrameGE$80(this, "Dump Entry Tree (Short)", true, false, false);
				reindexTreeAction = new AFrameGE$81(this, "Reindex Entry Tree", true, false, true);
			}
		}catch (Exception e){
			// Checked exceptions from making the actions are rethrown unchecked.
			throw new ProgramError("AFrameGE.makeActions: "+e);
		}
	}

	public AAction makeImportAction(File file) throws Exception{
		return new AFrameGE$74(this, "Import", true, false, true, file);
	}

	public AAction makeImportStructAction(File file) throws ExceptionGE{
		return new AFrameGE$75(this, "Import Structure", true, false, true, file);
	}

	public AAction makeFindAction(long startOption, int wrapOption, FindReplaceOptions options, byte[] bytes){
		return new FindAction(startOption, wrapOption, options, bytes);
	}

	public AAction makeReplaceAction(boolean replaceAll, boolean findNext){
		return new ReplaceAction(replaceAll, findNext);
	}

	/**
	 * Worker action of Find, Find Next and Find Selection: selects what it finds.
	 */
	class FindAction extends AActionGE{
		protected long startOption;
		protected int wrapOption;
		protected FindReplaceOptions options;
		protected byte[] bytes;

		FindAction(long startOption, int wrapOption, FindReplaceOptions options, byte[] bytes){
			super("Find", true, false, true);
			this.startOption = startOption;
			this.wrapOption = wrapOption;
			this.options = options;
			this.bytes = bytes;
		}

		public void action() throws Exception{
			LongRange found = controllerGE.findData(startOption, wrapOption, options, bytes, "Finding\u2026");
			// The selection is made through invokeOnUIThread, not directly from action(); no match
			// only beeps.
			if (found!=null)
				appGE.invokeOnUIThread(new AFrameGE$83(AFrameGE.this, found.offset, found.offset+found.length));
			else
				Platform.beep();
		}
	}

	/**
	 * Worker action of the Replace commands: redraws the changed data and selects the next find.
	 */
	class ReplaceAction extends AActionGE{
		protected boolean replaceAll;
		protected boolean findNext;

		ReplaceAction(boolean replaceAll, boolean findNext){
			super("Replace", true, false, true);
			this.replaceAll = replaceAll;
			this.findNext = findNext;
		}

		public void action() throws Exception{
			ControllerGE.ReplaceResult result;
			try{
				result = controllerGE.replaceData(replaceAll, findNext);
			}catch (CancelException ce){
				// a stopped Replace All keeps the replacements made so far: show them
				appGE.invokeOnUIThread(new AFrameGE$1(AFrameGE.this,
						modelGE.getData(modelGE.getForkIndex()), null), true);
				updateAllRasters();
				throw ce;
			}
			if (result.changedData){
				appGE.invokeOnUIThread(new AFrameGE$1(AFrameGE.this,
						modelGE.getData(modelGE.getForkIndex()), null), true);
				updateAllRasters();
			}
			// Success without a range leaves nothing to select and does not beep.
			if (result.success && result.range!=null)
				appGE.invokeOnUIThread(new AFrameGE$83(AFrameGE.this, result.range.offset,
						result.range.offset+result.range.length));
			else if (!result.success)
				Platform.beep();
		}
	}

	////////////////////////////////////////////////////////////////////////
	// FRAME LIST, TITLE, CLOSE
	////////////////////////////////////////////////////////////////////////

	public static int frameCount(){
		return listFrameGE.size();
	}

	/** The document frame most recently activated, or null. */
	public static AFrameGE getFrontFrameGE(){
		// frameList may hold other kinds of frame; the first document frame in it is returned.
		synchronized (frameList){
			for (int k=0; k<frameList.size(); k++){
				if (frameList.elementAt(k) instanceof AFrameGE)
					return (AFrameGE)frameList.elementAt(k);
			}
		}
		return null;
	}

	/**
	 * Rotates the first count elements by one place: direction 1 moves each element one place on
	 * and the last one to the front; -1 moves them back and the first one to the end.
	 */
	public static void rotateArray(Object[] array, int count, int direction){
		// Fewer than two elements: nothing moves.
		if (count<2)
			return;
		// Example, count 3 of [A,B,C,D]: direction 1 gives [C,A,B,D]; -1 gives [B,A... no: -1
		// gives [B,C,A,D]. The fourth element is never touched.
		if (direction>0){
			Object last = array[count-1];
			// arraycopy within one array copies as if through a temporary array, so the overlap
			// does not corrupt the elements.
			System.arraycopy(array, 0, array, 1, count-1);
			array[0] = last;
		}else{
			Object first = array[0];
			System.arraycopy(array, 1, array, 0, count-1);
			array[count-1] = first;
		}
	}

	public ModelGE getModel(){
		return modelGE;
	}

	public ControllerGE getController(){
		return controllerGE;
	}

	public int getCopyNumber(){
		return copyNumber;
	}

	/** Several windows on one file are numbered 1..n in their titles; 0 = the only one. */
	public void setCopyNumber(int copyNumber){
		this.copyNumber = copyNumber;
		updateTitle();
	}

	protected String makeTitle(){
		// Example: the second window on a file titled "Data" is "Data:2".
		return copyNumber>0? modelGE.getTitle()+":"+copyNumber : modelGE.getTitle();
	}

	protected void updateTitle(){
		title = makeTitle();
		// During construction there is no peer yet.
		if (impFge!=null)
			impFge.setTitle(title);
	}

	/** Closes the window after attemptClose has asked about saving (it throws CancelException on Cancel). */
	protected void doClose() throws Exception{
		appGE.attemptClose(this);
		super.doClose();
	}

	/** Close for window events: a cancel is not an error. */
	public void safeClose(){
		try{
			doClose();
		}catch (CancelException e){
		}catch (Throwable t){
			AAction.handleError(t, AAction.GENERIC_COLON_ERROR, null, false);
		}
	}

	public void dispose(){
		// A second call returns here; the panes are disposed and the data closed only once.
		if (disposed)
			return;
		disposed = true;
		// Removed first, so the check below sees only the other windows.
		listFrameGE.removeElement(this);
		// messages from the data shared with other windows no longer reach this frame
		controllerGE.suspend();
		modelGE.deleteObserver(this);
		// The threads are stopped so none acts on the disposed panes; the entry and syntax threads
		// may never have been made.
		cancelThread(autoStructThread);
		cancelThread(autoParseThread);
		cancelThread(syntaxCheckThread);
		cancelThread(menuTimerThread);
		cancelThread(autoEnterThread);
		boolean shared = false;
		for (int k=0; k<listFrameGE.size(); k++){
			// Data is shared when another window's model holds the same array (identity, not equal
			// contents); only the last window closes it.
			if (((AFrameGE)listFrameGE.elementAt(k)).getModel().getAllData()==modelGE.getAllData())
				shared = true;
		}
		super.dispose();
		for (int fi=0; fi<MAX_FORKS; fi++){
			for (int ci=0; ci<ModelGE.STRUCT_COUNT; ci++){
				dataTextPane[fi][ci].dispose();
				structTextPane[fi][ci].dispose();
			}
		}
		enterTextPane.dispose();
		metaTextPane.dispose();
		if (!shared){
			Data[] data = modelGE.getAllData();
			for (int fi=0; fi<data.length; fi++)
				data[fi].close();
		}
	}

	private static void cancelThread(CancelableThread thread){
		if (thread!=null)
			thread.cancel();
	}

	////////////////////////////////////////////////////////////////////////
	// READING
	////////////////////////////////////////////////////////////////////////

	/**
	 * Called after show(): reads the file on a worker thread (the panes wait meanwhile), or, for a
	 * further window on data already read, loads the structure.
	 */
	public void finishReading() throws Exception{
		if (file!=null && !dataShared){
			// Set before the read starts; readFile's finally clears it even when reading fails.
			dataWaiting = true;
			// run() is called here directly, on the calling thread.
			new AFrameGE$3(this).run();
			updateMenusAndControls();
			AAction action = new AFrameGE$66(this, "Open", true, false, true);
			action.doActionOnWorkerThread();
		}else if (file!=null)
			finishLoading(file);
	}

	/**
	 * Reads the file into both forks and its metadata, then the structure. On failure the window
	 * closes and the error is reported.
	 */
	public void readFile() throws Exception{
		try{
			if (readFileDelay)
				Thread.sleep(5000);
			modelGE.readData(file);
			// Requires the model's metadata to be a DataMetaFileOSX, as the constructor makes when
			// none is given.
			DataMetaFileOSX dataMeta = (DataMetaFileOSX)modelGE.getDataMeta();
			dataMeta.importData(file);
			modelGE.getMetaStruct().parseText(new StructData(dataMeta.getDefaultStructText()));
			// reading is not an edit
			modelGE.clearChangeCount();
			Data[] data = modelGE.getAllData();
			// The second fork is passed only when the model has one.
			appGE.invokeOnUIThread(new AFrameGE$1(this, data[0], data.length>1? data[1] : null), true);
			finishLoading(file);
		}catch (Exception e){
			appGE.invokeOnUIThread(new AFrameGE$2(this));
			throw e;
		}catch (OutOfMemoryError e){
			appGE.invokeOnUIThread(new AFrameGE$2(this));
			throw e;
		}finally{
			dataWaiting = false;
			appGE.invokeOnUIThread(new AFrameGE$4(this));
			updateMenusAndControlsOnUIThread(true);
		}
	}

	/**
	 * Loads the structure file, or else the default structure for the file from the preferences'
	 * folder, then lays out every raster and starts the raster threads.
	 */
	protected void finishLoading(File source){
		// An explicit structure file wins over the default ones.
		File sFile = structFile;
		if (sFile==null)
			sFile = findDefaultStructFile(source);
		if (sFile!=null){
			try{
				makeImportStructAction(sFile).doAction();
			}catch (ExceptionGE e){
				AAction.handleError(e, AAction.GENERIC_BECAUSE_ERROR, null, false);
			}
		}
		// Rasters are laid out and started even without a structure file.
		updateAllRasters();
		startRasters();
	}

	/**
	 * The default structure names, as Save Structure As Default writes them: creator and type,
	 * any creator and the type, the name extension, and the catch-all.
	 */
	protected File findDefaultStructFile(File source){
		String folderName = AppGE.getPrefs().getStringProperty("defaultStructFolder");
		if (folderName==null)
			return null;
		File folder = new File(folderName);
		Vector names = new Vector();
		if (source!=null){
			try{
				String type = AppGE.getFileTypeString(source);
				// Example for "a.bin" with creator ABCD and type TEXT: ABCDTEXT.qge, ????TEXT.qge,
				// bin.qge, then ????????.qge; the first that exists wins.
				names.addElement(AppGE.getCreatorString(source)+type+".qge");
				names.addElement("????"+type+".qge");
			}catch (IOException e){}
			int dotOfs = source.getName().lastIndexOf('.');
			// A name without a dot adds no extension name; a name ending in a dot adds ".qge".
			if (dotOfs>=0)
				names.addElement(source.getName().substring(dotOfs+1)+".qge");
		}
		names.addElement("????????.qge");
		for (int k=0; k<names.size(); k++){
			File sFile = new File(folder, (String)names.elementAt(k));
			if (sFile.isFile())
				return sFile;
		}
		return null;
	}

	protected void startRasters(){
		// Each raster loop starts only once, even if loading runs again.
		if (!rastersStarted){
			rastersStarted = true;
			for (int fi=0; fi<MAX_FORKS; fi++)
				for (int ci=0; ci<ModelGE.STRUCT_COUNT; ci++)
					modelGE.getDataRaster(ci, fi).startLoop();
			modelGE.getMetaDataRaster().startLoop();
		}
	}

	/** Runs when the window is activated: offers to reload a file changed by another program. */
	public void checkFileModified(){
		// Skipped while reading, after dispose, and for a document with no file; errors of the
		// check are ignored.
		if (!dataWaiting && !disposed && modelGE.getFile()!=null && modelGE.getDataMetaFileOSX()!=null){
			try{
				new AFrameGE$67(this, "Check Modified", true, false, true).doAction();
			}catch (Exception e){}
		}
	}

	////////////////////////////////////////////////////////////////////////
	// IBusy
	////////////////////////////////////////////////////////////////////////

	public synchronized boolean isBusy(){
		return busy;
	}

	public synchronized void setBusy(){
		busy = true;
	}

	public synchronized void clearBusy(){
		busy = false;
	}

	public NumValue getGlobal(int index){
		return (NumValue)globals.get(new Integer(index));
	}

	public void setGlobal(int index, NumValue value, Raster source){
		// A null value is ignored and leaves any earlier value. The source is kept so
		// clearGlobals(source) can drop just its values.
		if (value!=null){
			globals.put(new Integer(index), value);
			if (source!=null)
				globalSources.put(new Integer(index), source);
		}
	}

	/** A null source resets every global; otherwise the globals the source set. */
	public synchronized void clearGlobals(Raster source){
		if (source==null){
			globals.clear();
			globalSources.clear();
		}else{
			// The keys are copied first so entries can be removed during the loop. A global set
			// without a source is cleared only by clearGlobals(null).
			Vector keys = new Vector(globalSources.keySet());
			for (int k=0; k<keys.size(); k++){
				if (globalSources.get(keys.elementAt(k))==source){
					globalSources.remove(keys.elementAt(k));
					globals.remove(keys.elementAt(k));
				}
			}
		}
	}

	/** Busy when any data raster of the current fork is calculating. */
	public boolean isRasterBusy(){
		for (int ci=0; ci<ModelGE.STRUCT_COUNT; ci++){
			// getDataRaster without a fork means the current fork.
			if (Raster.isBusyState(modelGE.getDataRaster(ci).getRasterState()))
				return true;
		}
		return Raster.isBusyState(modelGE.getMetaDataRaster().getRasterState());
	}

	public boolean currentRasterBusy(){
		return Raster.isBusyState(getSelectedRaster().getRasterState());
	}

	////////////////////////////////////////////////////////////////////////
	// PANES, COLUMNS, SELECTIONS
	////////////////////////////////////////////////////////////////////////

	public ABigScrollTextPane getDataTextPane(int column){
		return dataTextPane[modelGE.getForkIndex()][column];
	}

	public ABigScrollTextPane getDataTextPane(int fork, int column){
		return dataTextPane[fork][column];
	}

	public ABigScrollTextPane getStructTextPane(int column){
		return structTextPane[modelGE.getForkIndex()][column];
	}

	public ABigScrollTextPane getEnterTextPane(){
		return enterTextPane;
	}

	public ABigScrollTextPane getMetaTextPane(){
		return metaTextPane;
	}

	public ModelTextSelection getModelTextSelection(int column){
		return modelTextSelection[modelGE.getForkIndex()][column];
	}

	public ADataStringPane getFocussedADataStringPane(){
		Object focusOwner = getFocusOwner();
		// Null when the focus is not in one of this program's text panes.
		if (focusOwner instanceof DataStringPane_Impl)
			return ((DataStringPane_Impl)focusOwner).getADataStringPane();
		return null;
	}

	/** The metadata raster when the metadata is selected, else the selected column's raster. */
	public Raster getSelectedRaster(){
		if (modelGE.getSelectedMeta())
			return modelGE.getMetaDataRaster();
		return modelGE.getDataRaster(modelGE.getSelectedColumn());
	}

	protected void highlightColumn(int fork, int column, boolean highlight){
		dataTextPane[fork][column].setBarHighlight(highlight);
		dataTextPane[fork][column].getDataStringPane().setDimBoxColor(
				highlight? ADataStringPane.SELECTED_DIM_BOX : ADataStringPane.DEFAULT_DIM_BOX);
	}

	public void selectColumn(int column){
		selectColumn(modelGE.getSelectedColumn(), column);
	}

	public void selectColumn(int oldColumn, int newColumn){
		int fork = modelGE.getForkIndex();
		boolean wasMeta = modelGE.getSelectedMeta();
		// Leaving the metadata re-highlights the column even when it is the same one.
		if (wasMeta){
			modelGE.setSelectedMeta(false);
			metaTextPane.getDataStringPane().setDimBoxColor(ADataStringPane.DEFAULT_DIM_BOX);
		}
		if (oldColumn!=newColumn || wasMeta){
			highlightColumn(fork, oldColumn, false);
			modelGE.setSelectedColumn(newColumn);
			highlightColumn(fork, newColumn, true);
			clearEnterText();
			updateEnter(false);
			updateStructSelection();
			updateMenusAndControls();
		}
	}

	/**
	 * After a fork switch: the new fork keeps the old fork's column if it is shown, else takes
	 * fallbackColumn.
	 */
	public void selectColumn(int oldFork, int oldColumn, int newFork, int fallbackColumn){
		highlightColumn(oldFork, oldColumn, false);
		// Example: column 3 selected and the new fork shows only 2 columns: fallbackColumn is
		// taken.
		int column = oldColumn<modelGE.getColumnsShown(newFork)? oldColumn : fallbackColumn;
		modelGE.setSelectedColumn(column);
		// With the metadata selected, the column is chosen but not highlighted.
		if (!modelGE.getSelectedMeta())
			highlightColumn(newFork, column, true);
		clearEnterText();
		updateEnter(false);
		updateStructSelection();
	}

	public void selectMeta(){
		if (!modelGE.getSelectedMeta()){
			highlightColumn(modelGE.getForkIndex(), modelGE.getSelectedColumn(), false);
			modelGE.setSelectedMeta(true);
			metaTextPane.getDataStringPane().setDimBoxColor(ADataStringPane.SELECTED_DIM_BOX);
			clearEnterText();
			updateEnter(false);
			updateMenusAndControls();
		}
	}

	public void metaSelectionChanged(boolean selectMeta, boolean selectAllEnter){
		if (selectMeta)
			selectMeta();
		clearEnterText();
		updateEnter(selectAllEnter);
	}

	public void clearDataSelections(){
		clearDataSelections(modelGE.getForkIndex());
	}

	public void clearDataSelections(int fork){
		for (int ci=0; ci<ModelGE.STRUCT_COUNT; ci++)
			modelTextSelection[fork][ci].clearSelection();
	}

	public void clearMetaSelections(){
		metaTextSelection.clearSelection();
	}

	public void clearMetaOrDataSelections(){
		if (modelGE.getSelectedMeta())
			clearMetaSelections();
		else
			clearDataSelections();
	}

	/** Gives the other shown columns of the fork the same data range as the given selection. */
	public void updateOtherSelections(ModelTextSelection selection){
		int fork = modelGE.getForkIndex();
		int shown = modelGE.getColumnsShown();
		Raster source = null;
		// Only shown columns of the current fork count; a selection from any other pane changes
		// nothing.
		for (int ci=0; ci<shown; ci++){
			if (dataTextPane[fork][ci].getModelTextSelection()==selection)
				source = dataTextPane[fork][ci].getRaster();
		}
		if (source!=null){
			Raster.RasterSelectionRange rsr = source.getRasterSelectionRange();
			if (rsr!=null){
				for (int ci=0; ci<shown; ci++){
					Raster raster = dataTextPane[fork][ci].getRaster();
					if (raster!=source)
						raster.setOffsetSelection(rsr, true);
				}
			}
		}
	}

	/** Selects a found data range in the selected column (and the columns beside it). */
	public void selectDataOffsets(long start, long end){
		// Found data is shown in the data columns, so the metadata selection is left first.
		if (modelGE.getSelectedMeta())
			selectColumn(modelGE.getSelectedColumn());
		Raster raster = modelGE.getDataRaster(modelGE.getSelectedColumn());
		raster.setOffsetSelection(start, false, end, false, true, true);
		updateOtherSelections(raster.getModelTextSelection());
		impFge.revealSelectedColumn();
		updateMenusAndControls();
	}

	/** Selects, in the structure pane, the unit of the selected data. */
	public void updateStructSelection(){
		if (!modelGE.getSelectedMeta()){
			int column = modelGE.getSelectedColumn();
			Raster raster = modelGE.getDataRaster(column);
			// A pending or unparsed raster has no units to map.
			Unit unit = (raster.isPending() || raster.isNotParsed())? null : raster.getSelectedUnit();
			if (unit!=null)
				getStructTextPane(column).selectMappedUnit(unit);
			else
				getStructTextPane(column).clearSelection();
		}
	}

	public void redrawAll(){
		for (int fi=0; fi<MAX_FORKS; fi++){
			for (int ci=0; ci<ModelGE.STRUCT_COUNT; ci++){
				redrawPane(dataTextPane[fi][ci]);
				redrawPane(structTextPane[fi][ci]);
			}
		}
		redrawPane(enterTextPane);
		redrawPane(metaTextPane);
	}

	/** After Preferences: every pane takes the default font again, as a new window gets it. */
	public void setDefaultFont(){
		for (int fi=0; fi<MAX_FORKS; fi++){
			for (int ci=0; ci<ModelGE.STRUCT_COUNT; ci++){
				setDefaultFont(dataTextPane[fi][ci]);
				setDefaultFont(structTextPane[fi][ci]);
			}
		}
		setDefaultFont(enterTextPane);
		setDefaultFont(metaTextPane);
	}

	private static void setDefaultFont(ABigScrollTextPane pane){
		pane.getDataStringPane().setFont();
		pane.setFont(null);
	}

	private static void redrawPane(ABigScrollTextPane pane){
		// The raster's buffer is cleared first, so the repaint draws anew rather than from the
		// buffer.
		pane.getRaster().clearBuffer();
		pane.repaint();
	}

	public void repaintDataPanes(){
		int fork = modelGE.getForkIndex();
		for (int ci=0; ci<modelGE.getColumnsShown(); ci++)
			redrawPane(dataTextPane[fork][ci]);
		redrawPane(metaTextPane);
	}

	////////////////////////////////////////////////////////////////////////
	// RASTERS
	////////////////////////////////////////////////////////////////////////

	public void setAllRastersPending(String comment){
		for (int fi=0; fi<MAX_FORKS; fi++)
			for (int ci=0; ci<ModelGE.STRUCT_COUNT; ci++)
				modelGE.getDataRaster(ci, fi).setPending(comment);
	}

	public void setAllRastersNotParsed(){
		for (int fi=0; fi<MAX_FORKS; fi++)
			for (int ci=0; ci<ModelGE.STRUCT_COUNT; ci++)
				modelGE.getDataRaster(ci, fi).setNotParsed();
	}

	/** The rasters of the current fork other than the given one wait for a data change. */
	public void setOtherRastersPending(Raster raster){
		for (int ci=0; ci<ModelGE.STRUCT_COUNT; ci++){
			Raster other = modelGE.getDataRaster(ci);
			if (other!=raster)
				other.setPending("<pending...>");
		}
	}

	public void updateAllRasters(){
		for (int fi=0; fi<MAX_FORKS; fi++)
			for (int ci=0; ci<ModelGE.STRUCT_COUNT; ci++)
				modelGE.getDataRaster(ci, fi).updateEntryTree(true, false);
		modelGE.getMetaDataRaster().updateEntryTree(true, false);
	}

	////////////////////////////////////////////////////////////////////////
	// MENUS AND CONTROLS
	////////////////////////////////////////////////////////////////////////

	public void updateMenusAndControls(){
		updateMenus();
	}

	/** The controls of the window are brought up to date together with the menus. */
	public void updateMenus(){
		// Timers may still fire after dispose.
		if (disposed)
			return;
		AActionGE[] controls = { enterAction, revertEnterAction, revertStructAction,
								parseAction, autoEnterAction, autoParseAction };
		for (int k=0; k<controls.length; k++)
			controls[k].update();
		super.updateMenus();
	}

	/** immediate: as soon as the UI thread can; otherwise after a short quiet time. */
	public void updateMenusAndControlsOnUIThread(boolean immediate){
		if (immediate)
			appGE.invokeOnUIThread(new AFrameGE$84(this));
		else if (menuTimerThread!=null)
			menuTimerThread.resetTimer();
	}

	public Undo getUndoCommand(){
		return undoCommand;
	}

	public void setUndoCommand(Undo undoCommand){
		this.undoCommand = undoCommand;
		updateMenusAndControlsOnUIThread(true);
	}

	/** Low memory: auto-enter and auto-parsing are turned off. */
	public void turnOffAutoFunctions(){
		modelGE.setAutoEnter(false);
		for (int fi=0; fi<MAX_FORKS; fi++)
			for (int ci=0; ci<ModelGE.STRUCT_COUNT; ci++)
				modelGE.getStruct(ci, fi).setAutoparsing(false);
		updateMenusAndControlsOnUIThread(true);
	}

	/** Model changes: title and locks. Raster changes: busy state and the entry text. */
	public void update(Observable o, Object arg){
		// Notifications from shared data may still come after dispose.
		if (disposed)
			return;
		if (o==modelGE){
			if (modelGE.isChanged(ModelGE.TITLE_CHANGED))
				updateTitle();
			if (modelGE.isChanged(ModelGE.STRUCT_LOCKED_CHANGED|ModelGE.DATA_LOCKED_CHANGED|ModelGE.READ_ONLY_CHANGED))
				updateLocks();
			updateMenusAndControlsOnUIThread(false);
		}else if (o instanceof Raster){
			Raster raster = (Raster)o;
			if (raster.isChanged(Raster.SET_BUSY|Raster.CLEAR_BUSY))
				updateMenusAndControlsOnUIThread(false);
			// data typed into one column: the other columns of the fork are laid out again
			if (raster.isChanged(Raster.ENTRY_TREE) && raster.isChanged(Raster.BY_ONE_RASTER) && raster==getSelectedRaster()
					&& raster!=modelGE.getMetaDataRaster())
				for (int ci=0; ci<ModelGE.STRUCT_COUNT; ci++)
					if (modelGE.getDataRaster(ci)!=raster)
						modelGE.getDataRaster(ci).updateEntryTree(true, false);
			// Only the selected raster's own selection change is copied to the other columns.
			if (raster.isChanged(Raster.SELECTION_DONE) && raster.isChanged(Raster.BY_ONE_RASTER) && raster==getSelectedRaster())
				updateOtherSelections(raster.getModelTextSelection());
			if (raster.isChanged(Raster.UPDATE_ENTER) && raster==getSelectedRaster()){
				clearEnterText();
				updateEnter(true);
			}
		}
	}

	protected void updateLocks(){
		boolean dataLocked = modelGE.getDataLocked();
		boolean structLocked = modelGE.getStructureLocked();
		for (int fi=0; fi<MAX_FORKS; fi++){
			for (int ci=0; ci<ModelGE.STRUCT_COUNT; ci++){
				dataTextPane[fi][ci].getDataStringPane().setLocked(dataLocked);
				structTextPane[fi][ci].getDataStringPane().setLocked(
						structLocked || !modelGE.getStruct(ci, fi).isAllExpanded());
			}
		}
		metaTextPane.getDataStringPane().setLocked(dataLocked);
		enterTextPane.getDataStringPane().setLocked(dataLocked);
	}

	////////////////////////////////////////////////////////////////////////
	// ENTRY PANE
	////////////////////////////////////////////////////////////////////////

	public void clearEnterText(){
		enterTextPane.setText("");
		// With a zero count enterTextValid is false until the user types.
		modelGE.setEnterEditCount(0);
	}

	/** Shows the selected value in the entry pane; selectAll selects it there for typing over. */
	public void updateEnter(boolean selectAll){
		Raster raster = getSelectedRaster();
		DataString text = null;
		// No value is shown for a pending or unparsed raster or an empty selection; the entry pane
		// is then not editable.
		if (!raster.isPending() && !raster.isNotParsed() && !raster.getModelTextSelection().isSelectionClear())
			text = raster.getSelectedDataText();
		modelGE.setEnterEditable(text!=null);
		if (text!=null){
			enterTextPane.setText(text.getString());
			if (selectAll)
				enterTextPane.selectAll();
		}
		// The shown value counts as no edit, so it is not entered back.
		modelGE.setEnterEditCount(0);
	}

	public void enterTextChanged(){
		modelGE.setEnterEditCount(modelGE.getEnterEditCount()+1);
		if (modelGE.getAutoEnter() && !modelGE.getDataLocked()){
			// Made on the first edit; later edits restart the pause, so auto-enter runs
			// AUTO_ENTER_DELAY after the last keystroke.
			if (autoEnterThread==null){
				autoEnterThread = new AFrameGE$85(this, "AutoEnter", AUTO_ENTER_DELAY, new AFrameGE$82(this));
				autoEnterThread.start();
			}else
				autoEnterThread.resetTimer();
		}
		updateMenusAndControlsOnUIThread(false);
	}

	public boolean enterTextValid(){
		// Nothing typed since the value was shown, or the file still being read.
		if (dataWaiting || modelGE.getEnterEditCount()==0)
			return false;
		Raster raster = getSelectedRaster();
		if (raster.isPending() || raster.isNotParsed())
			return false;
		// Tests the text without setting it.
		return raster.testSelectedDataText(enterTextPane.getText(), false, false);
	}

	public void doEnterValue() throws CancelException{
		enterValue();
		updateMenusAndControls();
	}

	public void enterValue() throws CancelException{
		enterValue(false, false);
	}

	/**
	 * Puts the entry text (or, with delete / fwdDelete, nothing) in place of the selected value;
	 * the edit can be undone. The other columns are laid out again.
	 */
	public void enterValue(boolean delete, boolean fwdDelete) throws CancelException{
		// Locked or still reading: nothing happens, not even a beep.
		if (modelGE.getDataLocked() || dataWaiting)
			return;
		// a pending auto-enter would enter the same text again over the next selection
		cancelThread(autoEnterThread);
		// Cleared so the next edit makes a new auto-enter thread.
		autoEnterThread = null;
		Raster raster = getSelectedRaster();
		// Taken before the edit, for the undo.
		long selStart = raster.getStartSelectionOffset();
		long selEnd = raster.getEndSelectionOffset();
		String text = (delete || fwdDelete)? "" : enterTextPane.getText();
		Raster.SetDataResults results;
		// The change messages the edit causes are not passed on by the controller; resume runs
		// even when the edit throws.
		controllerGE.suspend();
		try{
			results = raster.setSelectedDataText(text, delete, fwdDelete, true);
		}finally{
			controllerGE.resume();
		}
		// An invalid value leaves the edit count, so the text can be corrected and entered again.
		if (!results.valid){
			Platform.beep();
			return;
		}
		modelGE.setEnterEditCount(0);
		Data data = raster.getData();
		// The new bytes are read back for the undo; an empty range, as after a delete, gives empty
		// Data.
		Data newData = (results.newDataRange.length>0)?
				data.bitsAt(results.newDataRange.offset, results.newDataRange.length, Platform.getBigEndian())
				: new Data();
		// Without old data no undo is recorded.
		if (results.oldData!=null){
			UndoDataEdit undo = new UndoDataEdit(this, "Undo Enter", "Redo Enter", false,
					results.oldDataRange.offset, results.oldDataRange.offset+results.oldDataRange.length,
					selStart, selEnd, results.oldData, newData);
			undo.setNewSelection(results.newDataRange.offset,
					results.newDataRange.offset+results.newDataRange.length);
			setUndoCommand(undo);
		}
		// the selected column has laid itself out; the others follow
		if (raster!=modelGE.getMetaDataRaster()){
			for (int ci=0; ci<ModelGE.STRUCT_COUNT; ci++){
				Raster other = modelGE.getDataRaster(ci);
				if (other!=raster)
					other.updateEntryTree(true, false);
			}
		}
		// Observers hear of the change only after every column is laid out again.
		data.notifyObservers(this);
		modelGE.notifyObservers(this);
	}

	public void revertEnter(){
		clearEnterText();
		updateEnter(true);
	}

	/** Return in the entry pane enters the value and selects the next (shift: previous) entry. */
	public void enterPaneEnterKey(Boolean shiftDown){
		doEnterKeyAction("Enter", false, false);
		Raster raster = getSelectedRaster();
		// A null shiftDown counts as not shifted.
		if (shiftDown!=null && shiftDown.booleanValue())
			raster.selectPreviousEntry();
		else
			raster.selectNextEntry();
	}

	public void enterPaneTabKey(Boolean shiftDown){
		enterPaneEnterKey(shiftDown);
	}

	public void enterPaneEmptyDeleteKey(){
		doEnterKeyAction("Delete", true, false);
	}

	public void enterPaneEmptyFwdDeleteKey(){
		doEnterKeyAction("Forward Delete", false, true);
	}

	protected void doEnterKeyAction(String name, boolean delete, boolean fwdDelete){
		try{
			new AFrameGE$5(this, name, true, false, true, delete, fwdDelete).doAction();
		}catch (CancelException e){}
	}

	public void doAutoEnterCheckBox(boolean autoEnter){
		modelGE.setAutoEnter(autoEnter);
		modelGE.notifyObservers();
		updateMenusAndControls();
	}

	////////////////////////////////////////////////////////////////////////
	// STRUCTURES
	////////////////////////////////////////////////////////////////////////

	/**
	 * The generated structure of the Format menu: a data mode (ModelGE.HEX_DATA..INT32_DATA) and a
	 * label mode (ModelGE.NO_LABEL..DECIMAL_LABEL). A fill-to-end unit labels each row with its byte
	 * offset (UnitFixedN.getLabelText); numbers are labelled with their 0-based index.
	 */
	protected static String makeLiteStructText(int dataMode, int labelMode){
		String label = "";
		if (labelMode==ModelGE.HEX_LABEL)
			label = " \"%X\"";
		else if (labelMode==ModelGE.DECIMAL_LABEL)
			label = " \"%d\"";
		// Example: INT16_DATA with HEX_LABEL gives Int16 [;z] "%X"; and HEX_DATA with NO_LABEL
		// gives hex...;
		switch (dataMode){
			case ModelGE.MAC_ASCII_DATA:	return "text...(wM)"+label+";";
			case ModelGE.WIN_ASCII_DATA:	return "text...(wW)"+label+";";
			case ModelGE.UTF16_DATA:		return "text...(wu)"+label+";";
			case ModelGE.INT16_DATA:		return "Int16 [;z]"+label+";";
			case ModelGE.INT32_DATA:		return "Int32 [;z]"+label+";";
			// HEX_DATA and any unknown mode give hex.
			default:						return "hex..."+label+";";
		}
	}

	/** -1 (ModelGE.SAME_DATA / SAME_LABEL) keeps that part of the selected column's structure. */
	public void setLiteStruct(int dataMode, int labelMode){
		int column = modelGE.getSelectedColumn();
		if (dataMode==ModelGE.SAME_DATA)
			dataMode = modelGE.getLiteStructData();
		if (labelMode==ModelGE.SAME_LABEL)
			labelMode = modelGE.getLiteStructLabel();
		modelGE.setLiteStructData(dataMode);
		modelGE.setLiteStructLabel(labelMode);
		Struct struct = modelGE.getStruct(column);
		ABigScrollTextPane pane = getStructTextPane(column);
		clearDataSelections();
		// Setting the text is not passed on by the controller as a change; resume runs even if it
		// throws.
		controllerGE.suspend();
		try{
			pane.setText(makeLiteStructText(dataMode, labelMode));
		}finally{
			controllerGE.resume();
		}
		struct.setParsable(struct.parseText()==null);
		pane.clearTextStyles();
		doReformatStructure(struct, pane);
		updateMenusAndControls();
	}

	public void doReformatStructure(){
		int column = modelGE.getSelectedColumn();
		doReformatStructure(modelGE.getStruct(column), getStructTextPane(column));
	}

	/**
	 * Puts the formatted text of a parsed structure into its pane, mapped to its units. Edits not
	 * yet parsed are parsed first when they parse.
	 */
	public void doReformatStructure(Struct struct, ABigScrollTextPane pane){
		StructData structData = struct.getStructData();
		// Unparsed edits are parsed first, but only when they parse; otherwise the text stays as
		// typed.
		if (structData.getChangeCountSinceParse()!=0 && struct.isParsable()){
			clearDataSelections();
			struct.parseText();
		}
		// Only a valid structure with no unparsed edits is reformatted.
		if (struct.isValid() && structData.getChangeCountSinceParse()==0){
			String text = struct.getFormattedText();
			if (text!=null){
				// Reformatting is not an unsaved change: a structure saved before stays saved.
				boolean saved = structData.getChangeCountSinceSave()==0;
				controllerGE.suspend();
				try{
					pane.setText(text, struct.getUnitMap(), struct.getRootUnit());
				}finally{
					controllerGE.resume();
				}
				structData.clearChangeCountSinceParse();
				if (saved)
					structData.clearChangeCountSinceSave();
			}
		}
		// The pane is redrawn even when nothing was reformatted.
		pane.getRaster().clearBuffer();
		pane.repaint();
	}

	/** After a structure was loaded: checks, parses and reformats every structure now. */
	public void parseAndReformatNow(){
		for (int fi=0; fi<MAX_FORKS; fi++){
			for (int ci=0; ci<ModelGE.STRUCT_COUNT; ci++)
				autoStructThread.addStruct(modelGE.getStruct(ci, fi), structTextPane[fi][ci],
											modelGE.getDataRaster(ci, fi));
		}
		autoStructThread.reformat = true;
		autoStructThread.dontWait();
	}

	/**
	 * Structure text was edited: an auto-parsing structure is checked and parsed after a pause,
	 * any other only checked.
	 */
	public void structTextChanged(Struct struct, ABigScrollTextPane pane){
		if (syntaxCheckThread!=null){
			// Also flags the old check, so one already past its pause does not mark the older
			// text.
			syntaxCheckThread.cancelled = true;
			syntaxCheckThread.cancel();
			syntaxCheckThread = null;
		}
		if (struct.isAutoparsing()){
			// Without a pane there is no raster either.
			autoStructThread.addStruct(struct, pane, pane==null? null : dataRasterFor(struct));
			// Each edit restarts the pause, so parsing waits for a quiet time.
			autoStructThread.resetTimer();
		}else{
			syntaxCheckThread = new SyntaxCheckThread(this, struct, pane);
			syntaxCheckThread.start();
		}
		updateMenusAndControlsOnUIThread(false);
	}

	protected Raster dataRasterFor(Struct struct){
		for (int fi=0; fi<MAX_FORKS; fi++)
			for (int ci=0; ci<ModelGE.STRUCT_COUNT; ci++)
				if (modelGE.getStruct(ci, fi)==struct)
					return modelGE.getDataRaster(ci, fi);
		// A structure of none of the columns gets the selected column's raster of the current
		// fork.
		return modelGE.getDataRaster(modelGE.getSelectedColumn());
	}

	/** Return in a structure pane starts a new line indented like the current one. */
	public void structPaneEnterKey(Boolean shiftDown){
		ABigScrollTextPane pane = getStructTextPane(modelGE.getSelectedColumn());
		ADataStringPane dsp = pane.getDataStringPane();
		if (dsp.isLocked()){
			Platform.beep();
			return;
		}
		Raster raster = pane.getRaster();
		// Example: on a line indented by four spaces, Return inserts a newline and four spaces.
		String text = "\n"+raster.getIndentSpaces();
		controllerGE.suspend();
		try{
			raster.setSelectedDataText(text, false, false, false);
		}catch (CancelException e){
			// A cancelled insert sends no action.
			return;
		}finally{
			controllerGE.resume();
		}
		// The insert is reported as a typed character, as the key itself would be.
		dsp.sendAction(ADataStringPane.CHAR_TYPED_ACTION, null);
	}

	/** Puts back the structure text of the last parse. */
	public void revertStruct(){
		int column = modelGE.getSelectedColumn();
		Struct struct = modelGE.getStruct(column);
		ABigScrollTextPane pane = getStructTextPane(column);
		controllerGE.suspend();
		try{
			pane.setText(struct.getParsedText());
		}finally{
			controllerGE.resume();
		}
		struct.getStructData().clearChangeCountSinceParse();
		// Parsable only when the last parse was valid.
		struct.setParsable(struct.isValid());
		pane.clearTextStyles();
		doReformatStructure(struct, pane);
		updateMenusAndControls();
	}

	/** Parse button: parses the selected column's structure (auto-parse being off). */
	public void doParseButton(){
		int column = modelGE.getSelectedColumn();
		Struct struct = modelGE.getStruct(column);
		clearDataSelections();
		struct.setParsable(struct.parseText()==null);
		doReformatStructure(struct, getStructTextPane(column));
		updateMenusAndControls();
	}

	public void doAutoParseCheckBox(boolean autoParse){
		Struct struct = modelGE.getStruct(modelGE.getSelectedColumn());
		struct.setAutoparsing(autoParse, true);
		if (autoParse){
			// Turning auto-parse on also schedules a parse of the current structure.
			autoParseThread.addStruct(struct);
			autoParseThread.resetTimer();
		}
		updateMenusAndControls();
	}

	////////////////////////////////////////////////////////////////////////
	// THREADS
	////////////////////////////////////////////////////////////////////////

	/**
	 * After a pause, parses the listed auto-parsing structures that changed (AFrameGE$AutoParseThread$1).
	 */
	static class AutoParseThread extends ResetTimerThread{
		AFrameGE frame;
		Vector structList = new Vector();

		AutoParseThread(AFrameGE frame){
			super("AutoParseThread", AUTO_PARSE_DELAY);
			this.frame = frame;
		}

		void addStruct(Struct struct){
			// A structure is listed once, however often it changes.
			if (!structList.contains(struct))
				structList.addElement(struct);
		}

		public void doStartAction(){
		}

		public void doFinalAction(){
			if (!structList.isEmpty()){
				AppGE.getApp().invokeOnUIThread(new AFrameGE$AutoParseThread$1(this), true);
				// The list is emptied once the work has been handed to the UI thread.
				structList.removeAllElements();
			}
		}
	}

	/**
	 * After a pause, checks the listed structures, marks their errors and parses those that are
	 * valid and auto-parsing (AFrameGE$AutoStructThread$1); with reformat, reformats them too.
	 */
	static class AutoStructThread extends ResetTimerThread{
		AFrameGE frame;
		Vector structList = new Vector();
		Vector structTextPaneList = new Vector();
		Vector dataRasterList = new Vector();
		boolean reformat = false;

		AutoStructThread(AFrameGE frame){
			super("AutoStructThread", AUTO_STRUCT_DELAY);
			this.frame = frame;
		}

		/**
		 * Synchronized: structures are added on the UI thread while the timer thread empties the
		 * lists. The three lists stay parallel, one index per structure; a repeat keeps the first
		 * pane and raster.
		 */
		synchronized void addStruct(Struct struct, ABigScrollTextPane pane, Raster raster){
			if (!structList.contains(struct)){
				structList.addElement(struct);
				structTextPaneList.addElement(pane);
				dataRasterList.addElement(raster);
			}
		}

		public void doStartAction(){
		}

		public void doFinalAction(){
			if (!structList.isEmpty()){
				AppGE.getApp().invokeOnUIThread(new AFrameGE$AutoStructThread$1(this), true);
				synchronized (this){
					structList.removeAllElements();
					structTextPaneList.removeAllElements();
					dataRasterList.removeAllElements();
				}
			}
		}
	}

	/**
	 * One check of one structure after a pause (AFrameGE$SyntaxCheckThread$1): marks its errors and
	 * whether it parses, without parsing it. A newer edit cancels it.
	 */
	static class SyntaxCheckThread extends ResetTimerThread{
		AFrameGE frame;
		Struct theStruct;
		ABigScrollTextPane theStructTextPane;
		volatile boolean cancelled = false;

		SyntaxCheckThread(AFrameGE frame, Struct struct, ABigScrollTextPane pane){
			super("SyntaxCheckThread", SYNTAX_CHECK_DELAY);
			this.frame = frame;
			this.theStruct = struct;
			this.theStructTextPane = pane;
		}

		public void doStartAction(){
		}

		public void doFinalAction(){
			// A cancelled check does nothing; either way the thread ends after one check.
			if (!cancelled)
				AppGE.getApp().invokeOnUIThread(new AFrameGE$SyntaxCheckThread$1(this), true);
			cancel();
		}
	}
}
