/*
 * Routes the commands and pane events of one document window between the model and the frame:
 * import, save and revert, report export, structure files, clipboard edits, text options, and find
 * and replace. Saving an existing file writes to a temporary sibling and swaps it in, and falls
 * back to overwriting in place. Structure files are UTF-8 text split by NUL characters, and
 * writeStructureToFile and readStructureFromFile2 must stay in step. Find and replace work on bit
 * offsets and report progress and cancel through the current CancelableThread when run on a
 * worker. handleAction is the mediator entry for every colleague: it dispatches by message, then
 * runs follow-up updates, and suspend and resume silence it.
 */
package com.briremex.ge;

import java.awt.Frame;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.util.Random;

/**
 * Mediator for one document window: it holds the model, the frame and the app, plus find,
 * text-option and suspend state that persists across commands.
 */
public class ControllerGE implements IMediator{
	private static final boolean		DEBUG_HANDLE_EVENT = false;
	private static final boolean		PAGE_SCROLL_ENTER_TEXT = false;
	private static final boolean		WHEEL_SCROLL_ENTER_TEXT = false;
	/**
	 * Type codes compared with IColleague.getType() in handleAction to tell which pane an event
	 * came from; the constructor also passes the data and metadata codes to setMediator.
	 */
	public static final int				DATA_TEXT_COLLEAGUE = 1;
	public static final int				STRUCT_TEXT_COLLEAGUE = 2;
	public static final int				ENTER_TEXT_COLLEAGUE = 3;
	public static final int				DATA_COLLEAGUE = 4;
	public static final int				STRUCT_COLLEAGUE = 5;
	public static final int				UNDO_COLLEAGUE = 6;
	public static final int				META_TEXT_COLLEAGUE = 7;
	public static final int				META_DATA_COLLEAGUE = 8;
	/**
	 * Shared by all instances; it only supplies fallback temp-file name suffixes in tempFileFor.
	 */
	private static Random				random = new Random();
	protected AppGE						appGE;
	protected ModelGE					modelGE;
	protected AFrameGE					frameGE;
	/**
	 * Null until the first find or replace command creates it; later commands reuse and edit the
	 * same object, so search settings carry over between dialogs and worker threads.
	 */
	protected FindReplaceOptions		findReplaceOptions = null;
	/**
	 * Kept between calls so the text-options dialog opens with the last choices made.
	 */
	protected TextOptions				textOptions = new TextOptions();
	/**
	 * Nesting counter for suspend and resume; handleAction ignores every message while it is above
	 * zero.
	 */
	protected int						suspendCount = 0;
	
	public ControllerGE(ModelGE modelGE, AFrameGE frameGE){
		this.modelGE = modelGE;
		this.frameGE = frameGE;
		this.appGE = AppGE.getApp();
		// One data colleague per fork, tagged with the fork index, which handleAction reads back
		// through colleague.getIndex() to clear the right fork's selections.
		for(int fi=0; fi<modelGE.getForkCount(); fi++){
			DataColleague dc = new DataColleague("FileData", modelGE.getData(fi));
			dc.setMediator( this, DATA_COLLEAGUE, fi );
		}
		// Metadata gets its own colleague type with index 0, so its change notices are told apart
		// from fork data.
		DataColleague dcMeta = new DataColleague("MetaData", modelGE.getDataMeta());
		dcMeta.setMediator( this, META_DATA_COLLEAGUE, 0 );
	}

	public void doImport(boolean shiftDown) throws Exception{
		AskFile.FileOptions options = new AskFile.FileOptions();
		options.saving = false;
		options.directoriesOnly = false;
		options.displayBundleContents = true;
		options.showHidden = AppGE.getOpenShowHiddenFiles();
		options.title = "Hexwork Mini: Import";
		options.approveButtonText = "Import";
		options.currentDirectory = new File( AppGE.importDir );
		options.selectedFile = null;
		// Runs only when the user approves a file; the directory is remembered in canonical form
		// for the next import.
		if (AppGE.getApp().askFile( (Frame)frameGE.getGraphicsObject(), options, shiftDown )){
			AppGE.importDir = options.currentDirectory.getCanonicalPath();
			// Confirmation is asked only when the document has unsaved changes.
			if (modelGE.getChangeCount()!=0){
				String msg = "Are you sure you want to replace the\n"
						+"contents of the document \u201c"+modelGE.getTitle()+"\u201d with\n"
						+"the contents of the file \u201c"+options.selectedFile.getName()+"\u201d?\n";
				AppGE.getApp().warnCancelAlert(msg);
			}
			boolean THREADED = true;
			// The import runs as a progress action built by the frame, so the file may still be
			// loading when this method returns.
			AAction action = frameGE.makeImportAction(options.selectedFile);
			action.launchProgressAction(frameGE, "Importing\u2026");
		}
	}

	public void doSave() throws Exception{
		// A document that was never saved has no file and goes through Save As instead.
		File file = modelGE.getFile();
		if (file!=null){
			saveFile(file, true);
			// The change count is cleared only after saveFile returned without throwing, so a
			// failed save leaves the document marked as changed.
			modelGE.clearChangeCount();
			modelGE.notifyObservers(frameGE); // as the frame's own notice, it keeps the data selections
		}else
			doSaveAs(false);
	}
	
	/**
	 * Creates an empty file and fails if the path already exists, which lets tempFileFor use it to
	 * claim an unused name.
	 */
	public static void createFile(File file) throws ExceptionGE{
		if (file.exists())
			throw new ExceptionGE(2);//couldn't create file
		else{
			try{
				FileOutputStream fis = new FileOutputStream(file);
				fis.close();
			}catch (Exception e2){
				throw new ExceptionGE(2);//error creating file
			}
		}
	}
	/**
	 * Writes fork 0's data, plus fork 1 as a resource fork when there are two forks, then exports
	 * metadata. An existing file is written to a temporary sibling first and swapped in; if no
	 * temp file can be made or that write fails, the user is warned and the file is overwritten in
	 * place.
	 */
	public void saveFile(File file, boolean setFileInModel) throws Exception{
		if (file==null)
			throw new ProgramError( "Null file" );
		// Records whether this call made the file, so a failure deletes only a file created here
		// and never an existing document.
		boolean createdFile = false;
		if (!file.exists()){
			createFile( file );
			createdFile = true;
		}
		try{
			if (!file.canWrite())
				throw new ExceptionGE( 1 );
			else{
				boolean savedViaTemp = false;
				File tempFile = null;
				// A freshly created empty file has no old contents to keep, so it is written
				// directly without a temp file.
				if (!createdFile){
					tempFile = tempFileFor( file );
					if (tempFile==null){
						String msg = "Unable to save the document to a temporary file first.\n"
								+"Overwrite existing copy of \u201c"+file.getName()+"\u201d immediately?\n";
						AppGE.getApp().warnCancelAlert(msg);
					}
				}
				// Temp path: everything is written to the temp file, then Platform swaps or
				// renames it onto the target.
				if (tempFile!=null){
					try{
						FileOutputStream fos = new FileOutputStream( tempFile );
						modelGE.getData(0).writeData( fos );
						fos.close();
						if (modelGE.getForkCount()>1){
							byte[] rsrcBytes = modelGE.getData(1).getBytes();
							Platform.writeResourceFork(tempFile, rsrcBytes);
						}
						Platform.swapOrRenameTo(tempFile, file);
						savedViaTemp = true;
					}catch (Exception e){
						if (AppGE.DEBUG) System.out.println(e.toString());
						// Any failure in the temp path deletes the partial temp file and nulls it,
						// then falls through to the direct write below once the user agrees.
						if (tempFile!=null){
							tempFile.delete();
							tempFile = null;
						}
						String msg = "There is not enough disk space to save the document\n"
								+"unless the existing copy is deleted first. Delete\n"
								+"existing copy of \u201c"+file.getName()+"\u201d?\n";
						AppGE.getApp().warnCancelAlert(msg);
					}
				}
				// The temp path is still non-null here only after a successful swap, and it is
				// deleted in that case as well.
				if (tempFile!=null){
					tempFile.delete();
					tempFile = null;
				}
				// Direct overwrite, used for new files, when no temp file was available, or after
				// the temp write failed.
				if (!savedViaTemp){
					FileOutputStream fos = new FileOutputStream( file );
					modelGE.getData(0).writeData( fos );
					fos.close();
					if (modelGE.getForkCount()>1){
						byte[] rsrcBytes = modelGE.getData(1).getBytes();
						Platform.writeResourceFork(file, rsrcBytes);
					}
				}
			}
		}catch (Exception e){
			if (AppGE.DEBUG) System.out.println(e.toString());
			// Removes only a file this call created, ignores errors from that, and rethrows the
			// original failure.
			try{
				if (createdFile)
					file.delete();
			}catch (Exception e2){}
			throw e;
		}
		// Metadata rule: file-specific metadata is exported only when it changed, and the model's
		// metadata is exported instead for a newly created file; without file-specific metadata,
		// the model's metadata is always exported.
		DataMetaFileOSX dmFile = modelGE.getDataMetaFileOSX();
		if (dmFile!=null){
			if (dmFile.getChangeCount() != 0)//export meta data only when it changed
				dmFile.exportData( file );
			else if (createdFile)
				modelGE.getDataMeta().exportData( file );
		}else
			modelGE.getDataMeta().exportData( file );
		// The model's file is switched only after every write succeeded.
		if (setFileInModel)
			modelGE.setFile( file );
		// On platforms with resource forks the model is set to two forks after each save.
		if (Platform.hasResourceForks())
			modelGE.setForkCount(2);
	}
	/**
	 * Makes a new empty file in the target's directory, first named with a .tmp suffix and then
	 * with a random number, e.g. data.bin.tmp or QGE_Temp-12345. It returns null when neither name
	 * can be created.
	 */
	protected File tempFileFor(File file){
		String parent = file.getParent();
		String tempFileName = file.getName()+".tmp";
		File tempFile = new File(parent, tempFileName);
		try{
			createFile(tempFile);
		}catch (Exception e){
			tempFile = null;
		}
		if (tempFile==null){
			tempFile = new File(parent, "QGE_Temp"+Integer.toString(random.nextInt()));
			try{
				createFile(tempFile);
			}catch (Exception e2){
				tempFile = null;
			}
		}
		return tempFile;
	}

	/**
	 * Saves under a name the user picks. With keepOpen false the document takes the new file and
	 * title and its change count is cleared; with keepOpen true, as used by Save a Copy, the model
	 * keeps its file and change state. Cancelling the dialog throws CancelException.
	 */
	public void doSaveAs(boolean keepOpen) throws Exception{
		AskFile.FileOptions options = new AskFile.FileOptions();
		options.saving = true;
		options.directoriesOnly = false;
		options.displayBundleContents = true;
		options.showHidden = AppGE.getOpenShowHiddenFiles();
		options.title = null;
		options.approveButtonText = "Save";
		options.currentDirectory = new File( AppGE.saveDir );
		options.selectedFile = null;
		if (AppGE.getApp().askFile( (Frame)frameGE.getGraphicsObject(), options, false )){
			AppGE.saveDir = options.currentDirectory.getAbsolutePath();
			File file = options.selectedFile;
			// An existing target is deleted before writing, so saveFile treats it as new and
			// writes it directly; a failed delete throws ExceptionGE(1).
			if (file.exists()){
				if (AppGE.getApp().needToAskReplaceFile(false)){
					AppGE.getApp().warnCancelAlert(
							"Replace existing file \u201c"+file.getName()+"\u201d?\n");
				}
				if (!file.delete())
					throw new ExceptionGE(1);
			}
			// Remembers the current file so a failed save can put it back on the model.
			File oldFile = modelGE.getFile();
			try{
				saveFile(file, !keepOpen);
				if (!keepOpen){
					modelGE.clearChangeCount();
					modelGE.setTitle(file.getName());
					modelGE.notifyObservers();
				}
			}catch (Exception e){
				if (!keepOpen)
					modelGE.setFile(oldFile);
				throw e;
			}
		}else
			throw new CancelException();
	}

	public void doSaveACopy() throws Exception{
		doSaveAs(true);
	}

	/**
	 * Requires a saved file. After confirmation it rereads that file into the model, resets the
	 * file reference and notifies observers.
	 */
	public void doRevert() throws Exception{
		File file = modelGE.getFile();
		if (file==null)
			throw new ProgramError( "Null file" );
		String msg = "Revert to the last saved version of\n\u201c"+file.getName()+"\u201d?\n";
		AppGE.getApp().warnCancelAlert(msg);
		modelGE.readData(file);
		modelGE.setFile(file);
		modelGE.notifyObservers();
	}

	/**
	 * Writes the shown data columns side by side as fixed-width plain text, one line per row, to a
	 * .txt file the user picks.
	 */
	public void doExportReport() throws Exception{
		AskFile.FileOptions options = new AskFile.FileOptions();
		options.saving = true;
		options.directoriesOnly = false;
		options.displayBundleContents = true;
		options.showHidden = false;
		options.title = "Export Report";
		options.approveButtonText = "Export";
		options.currentDirectory = new File( AppGE.exportReportDir );
		options.selectedFile = modelGE.getExportReportFile();
		options.filterTitle = "Text File (*.txt)";
		options.filterExtensions = new String[1];
		options.filterExtensions[0] = "txt";
		options.filterFileTypes = new String[1];
		options.filterFileTypes[0] = "TEXT";
		// With no earlier report file, the dialog suggests Report.txt.
		if (options.selectedFile==null)//use default
			options.selectedFile = new File("Report.txt");
		if (AppGE.getApp().askFile( (Frame)frameGE.getGraphicsObject(), options, false )){
			AppGE.exportReportDir = options.currentDirectory.getAbsolutePath();
			File file = options.selectedFile;
			// Appends .txt when it is missing, with a case-sensitive test: notes becomes notes.txt
			// and report.txt stays as it is.
			if (!file.getName().endsWith(".txt"))
				file = new File(file.getAbsolutePath()+".txt");
			modelGE.setExportReportFile(file);
			boolean createdFile = false;
			// An existing file is overwritten after the optional confirmation. A new file is
			// created and given its creator and file type first, so a failure below deletes only
			// that new file.
			if (file.exists()){
				if (AppGE.getApp().needToAskReplaceFile(false)){
					AppGE.getApp().warnCancelAlert(
							"Replace existing file \u201c"+file.getName()+"\u201d?\n");
				}
			} else{
				createFile( file );
				AppGE.setCreatorFileType(file, "Qdv1", "TEXT");
				createdFile = true;
			}
			try{
				if (!file.canWrite())
					throw new ExceptionGE( 1 );
				// FileWriter writes in the platform's default character encoding.
				FileWriter fw = new FileWriter( file );
				Raster[] rasters = modelGE.getDataRasters();
				int columnsShown = modelGE.getColumnsShown();
				String blankRow[] = new String[columnsShown];
				long colNumRows[] = new long[columnsShown];
				StringBuffer blank = new StringBuffer();
				long numRows = 0;
				// For each shown column the pad string holds the visible width plus one spaces,
				// and the report has as many lines as the longest column has rows.
				for (int ci=0; ci<columnsShown; ci++){
					int numChars = rasters[ci].getModelTabStops().getVisibleWidth()+1;
					blank.setLength( 0 );
					for (int n=0; n<numChars; n++){
						blank.append(' ');
					}
					blankRow[ci] = blank.toString();
					colNumRows[ci] = rasters[ci].getNumRows();
					if (numRows<colNumRows[ci])
						numRows = colNumRows[ci];
				}
				// Each line takes the same row from every column. With a visible width of 9 the
				// slot is 10 characters: a 4-character row is written and padded with 6 spaces,
				// and a 14-character row becomes its first 9 characters plus an ellipsis.
				for (int ri=0; ri<numRows; ri++){
					for (int ci=0; ci<columnsShown; ci++){
						int blankLength = blankRow[ci].length();
						if (ri<colNumRows[ci]){
							String str = rasters[ci].getRow(ri,false).getString();
							if (str.length()>blankLength)
								str = str.substring(0, blankLength-1)+'\u2026';
							int strLength = str.length();
							fw.write(str, 0, strLength);
							// The last column is not padded after text, so lines get no trailing
							// spaces from it; a column whose rows have run out gets a full blank
							// slot, the last column included.
							if ((ci<columnsShown-1) && (strLength<blankLength))
								fw.write(blankRow[ci], strLength, blankLength-strLength );
						} else
							fw.write(blankRow[ci], 0, blankRow[ci].length() );
					}
					fw.write("\n", 0, 1);
				}
				fw.close();
			} catch (Exception e){
				if (AppGE.DEBUG) System.out.println(e.toString());
				try{
					if (createdFile)
						file.delete();
				}catch (Exception e2){}
				throw e;
			}
		}
	}

	/**
	 * Loads a structure file the user picks through a frame progress action, first warning if any
	 * of the five structure definitions changed since the last save.
	 */
	public void doImportStructure() throws Exception{
		AskFile.FileOptions options = new AskFile.FileOptions();
		options.saving = false;
		options.directoriesOnly = false;
		options.displayBundleContents = true;
		options.showHidden = false;
		options.title = "Hexwork: Import Structure";
		options.approveButtonText = "Import";
		options.currentDirectory = new File( AppGE.importStructDir );
		options.selectedFile = modelGE.getImportStructFile();
		options.filterTitle = "QGE Structure File (*.qge)";
		options.filterExtensions = new String[1];
		options.filterExtensions[0] = "qge";
		options.filterFileTypes = new String[1];
		options.filterFileTypes[0] = "Qdv1";
		if (AppGE.getApp().askFile( (Frame)frameGE.getGraphicsObject(), options, false )){
			AppGE.importStructDir = options.currentDirectory.getAbsolutePath();
			File file = options.selectedFile;
			modelGE.setImportStructFile(file);
			boolean changed = false;
			// Scans structure slots 0 to 4 and stops at the first one with unsaved changes.
			for (int ci=0; ci<5 && !changed; ci++){
				StructData sData = modelGE.getStructData(ci);
				if (sData.getChangeCountSinceSave() > 0)
					changed = true;
			}
			if (changed){
				String msg = "The changes to the structure definition\n"
						+"for the document \u201c"+modelGE.getTitle()+"\u201d have not yet\n"
						+"been saved. Are you sure you want to\n"
						+"replace the definition with the one in \u201c"+file.getName()+"\u201d?\n";
				AppGE.getApp().warnCancelAlert(msg);
			}
			// Every raster is marked as not parsed and shows a pending text before the background
			// import starts.
			frameGE.setAllRastersNotParsed();
			frameGE.setAllRastersPending( "<not parsed>" );
			boolean THREADED = true;
			AAction action = frameGE.makeImportStructAction(file);
			action.launchProgressAction( frameGE, "Importing Structure\u2026");
		}
	}
	
	/**
	 * Writes the current structure to a .qge file. The dialog suggests the last exported file,
	 * else the last imported one in the import directory, else Structure.qge. The five change
	 * counts are cleared only after the write succeeds, and cancelling throws CancelException.
	 */
	public void doSaveStructureAs() throws Exception{
		AskFile.FileOptions options = new AskFile.FileOptions();
		options.saving = true;
		options.directoriesOnly = false;
		options.displayBundleContents = false;
		options.showHidden = false;
		options.title = "Save Structure As";
		options.approveButtonText = "Save";
		options.currentDirectory = new File( AppGE.saveStructDir );
		options.selectedFile = modelGE.getExportStructFile();
		options.filterTitle = "QGE Structure File (*.qge)";
		options.filterExtensions = new String[1];
		options.filterExtensions[0] = "qge";
		options.filterFileTypes = new String[1];
		options.filterFileTypes[0] = "Qdv1";
		if (options.selectedFile==null){
			options.selectedFile = modelGE.getImportStructFile();
			if (options.selectedFile != null)
				options.currentDirectory = new File( AppGE.importStructDir );
			else
				options.selectedFile = new File("Structure.qge");
		}
		if (AppGE.getApp().askFile( (Frame)frameGE.getGraphicsObject(), options, false )){
			AppGE.saveStructDir = options.currentDirectory.getAbsolutePath();
			File file = options.selectedFile;
			// Case-insensitive extension check: a.QGE is kept, and a becomes a.qge.
			if (!file.getName().toLowerCase().endsWith(".qge"))
				file = new File(file.getAbsolutePath()+".qge");
			modelGE.setExportStructFile(file);
			if (file.exists()){
				if (AppGE.getApp().needToAskReplaceFile(false)){
					AppGE.getApp().warnCancelAlert(
							"Replace existing file \u201c"+file.getName()+"\u201d?\n");
				}
			}
			writeStructureToFile(file);
			for (int ci=0; ci<5; ci++){
				StructData sData = modelGE.getStructData(ci);
				sData.clearChangeCountSinceSave();
			}
		} else
			throw new CancelException();
	}

	/**
	 * Reads a structure stored in the file's resources through Platform: two column counts, a
	 * display state for the frame size, and ten strings, the first five for fork 0 and the next
	 * five for fork 1. A missing string aborts with ExceptionGE(3) before the model is changed.
	 */
	public void readStructureFromFile1(File file, boolean parseAndNotify) throws ExceptionGE{
		String fileStr = file.getAbsolutePath();
		int columnsShown = Platform.getInt32Resource(fileStr, "QdvN", 1);
		int rasterColumnsShown = Platform.getInt32Resource(fileStr, "QdvN", 2);
		Platform.DisplayState displayState = Platform.getDisplayStateResource(
				fileStr, "QdvW", 128);
		String struct[] = new String[10];
		for (int ci=0; ci<10; ci++){
			struct[ci] = Platform.getStringResource(
					fileStr, "QdvE", ci+1);
			if (struct[ci]==null){
				if (AppGE.DEBUG) System.out.println("readStructureFromFile1 null rsrc");
				throw new ExceptionGE(3);
			}
		}
		// The frame size is the width and height of the stored display rectangle.
		modelGE.setFrameSize(
				new ADimension(displayState.right-displayState.left, displayState.bottom-displayState.top) );
		modelGE.setColumnsShown(columnsShown, 0);
		// Only the first columnsShown strings are used for fork 0; each is loaded with its change
		// count cleared so it does not count as unsaved.
		for (int ci=0; ci<columnsShown; ci++){
			modelGE.getStructData(ci,0).setText(struct[ci]);
			Struct parsable = modelGE.getStruct(ci,0);
			if (parseAndNotify && parsable.isAutoparsing()){}
			modelGE.getStructData(ci,0).clearChangeCountSinceSave();
		}
		// Fork 1 is set up only when its stored column count is positive, and its strings start at
		// index 5.
		if (rasterColumnsShown>0){
			modelGE.setColumnsShown(rasterColumnsShown, 1);
			for (int ci=0; ci<rasterColumnsShown; ci++){
				modelGE.getStructData(ci,1).setText(struct[5+ci]);
				Struct parsable = modelGE.getStruct(ci,1);
				if (parseAndNotify && parsable.isAutoparsing()){}
				modelGE.getStructData(ci,1).clearChangeCountSinceSave();
			}
		}
		// With parseAndNotify, observers are told on the UI thread and the frame parses and
		// reformats at once.
		if (parseAndNotify){
			modelGE.notifyObserversOnUIThread();
			frameGE.parseAndReformatNow();
		}
	}

	/**
	 * Reads the UTF-8 structure format that writeStructureToFile writes. The text is split at NUL
	 * characters into a header of tagged lines and a platform header. For each column there is
	 * then a segment with Width and the raster's struct header, followed by a segment with the
	 * structure text. Any exception, a missing NUL included, ends as ExceptionGE(3).
	 */
	public void readStructureFromFile2(File file, boolean reformatNow) throws ExceptionGE{
		try{
			FileInputStream fis = new FileInputStream(file);
			InputStreamReader isr = new InputStreamReader(fis,"UTF8");
			StringBuffer strBuf = new StringBuffer();
			char[] buffer = new char[4096];
			int len = -1;
			// Reads the whole file into memory in 4096-character chunks until the reader returns
			// no more characters.
			do{
				len = isr.read(buffer);
				if (len>0)
					strBuf.append(buffer, 0, len);
			}while (len>0);
			isr.close();
			String str = strBuf.toString();
			int startOfs = 0;
			// The header runs up to the first NUL. A file with no NUL makes indexOf return -1, and
			// the substring call then throws.
			int endOfs = str.indexOf(0);
			String fileHeader = str.substring(startOfs, endOfs);
			TextReader tr = new TextReader(fileHeader);
			int version = -1;
			// The first tag must be QGE followed by a positive version; e.g. QGE 2 1 5 means
			// version 2, one fork, five columns shown.
			if (tr.testTag("QGE"))
				version = tr.readInt();
			if (version<=0)
				throw new ExceptionGE(3);
			int forkCount = tr.readInt();
			for (int ci=0; ci<forkCount; ci++){
				int columnsShown = tr.readInt();
				modelGE.setColumnsShown(columnsShown, ci);
			}
			// Each later tagged line is optional; toEndOfLine moves to the next line before its
			// tag is tested.
			tr.toEndOfLine();
			if (tr.testTag("size")){
				int width = tr.readInt(), height = tr.readInt();
				modelGE.setFrameSize(new ADimension(width, height));
			}
			tr.toEndOfLine();
			if (tr.testTag("splits")){
				// Three split divider positions, numbered 1 to 3.
				for (int which=1; which<=3; which++){
					int splitDivider = tr.readInt();
					modelGE.setSplitPaneDividerLocation( which, splitDivider );
				}
			}
			//data typing preferences:
			if (version>1){
				tr.toEndOfLine();
				if (tr.testTag("AE"))
					modelGE.setAutoEnter(tr.readInt()!=0);
				tr.toEndOfLine();
				if (tr.testTag("ACW"))
					modelGE.setAutoColumnWidths(tr.readInt()!=0);
				tr.toEndOfLine();
				if (tr.testTag("DL"))
					modelGE.setDataLocked(tr.readInt()!=0);
				tr.toEndOfLine();
				if (tr.testTag("SL"))
					modelGE.setStructureLocked(tr.readInt()!=0);
			}
			// The second segment is the platform header. When it matches this platform it is
			// dropped; otherwise it is put in front of every structure text read below.
			startOfs = endOfs+1;
			endOfs = str.indexOf(0,startOfs);
			String structPlatform = str.substring(startOfs, endOfs);
			startOfs = endOfs+1;
			if (structPlatform.equals(Platform.getPlatformHeader()))
				structPlatform = "";
			// Columns fill slots 0 to 4 of fork 0, then of fork 1. Reading stops at the end of the
			// text or once the model's fork count is reached.
			int forkIndex = 0, columnIndex = 0;
			while (startOfs<str.length() && forkIndex<modelGE.getForkCount()){
				endOfs = str.indexOf(0,startOfs);
				// The last segment has no NUL after it, so it runs to the end of the text.
				if (endOfs<0)
					endOfs = str.length();
				String subStr = str.substring(startOfs, endOfs);
				tr = new TextReader( subStr );
				if (tr.testTag("Width")){
					int prefWidth = tr.readInt();
					tr.toEndOfLine();
					// A stored width of 0 or less keeps the current width. A positive width goes
					// straight to the pane when reformatting now, or is kept in the model for
					// later.
					if (prefWidth>0){
						if (reformatNow){
							ABigScrollTextPane abstp = frameGE.getDataTextPane(forkIndex,columnIndex);
							abstp.setPreferredWidth( prefWidth );
						}else
							modelGE.setPreferredDataWidth( columnIndex, forkIndex, prefWidth );
					}
				}
				Raster dataRaster = modelGE.getDataRaster(columnIndex,forkIndex);
				// The rest of the segment after the Width line is handed to the column's data
				// raster.
				dataRaster.putStructHeader( tr, reformatNow );
				startOfs = endOfs+1;
				endOfs = str.indexOf(0,startOfs);
				if (endOfs<0)
					endOfs = str.length();
				subStr = str.substring(startOfs, endOfs);
				// The text is loaded with its change count cleared, so a freshly read structure
				// does not count as unsaved.
				modelGE.getStructData(columnIndex,forkIndex).setText(structPlatform+subStr);
				startOfs = endOfs+1;
				modelGE.getStructData(columnIndex,forkIndex).clearChangeCountSinceSave();
				columnIndex++;
				if (columnIndex==5){
					columnIndex = 0;
					forkIndex++;
				}
			}
			if (reformatNow){
				modelGE.notifyObserversOnUIThread();
				frameGE.parseAndReformatNow();
			}
		}catch (Exception e){
			if (AppGE.DEBUG)
				System.out.println("readStructureFromFile2: "+e.toString());
			throw new ExceptionGE(3);//didn't recognize file format
		}
	}

	/**
	 * Writes the structure format that readStructureFromFile2 reads, always as version 2. All five
	 * columns of every fork are written whether shown or not, so one fork gives a header, a
	 * platform segment and 10 column segments, separated by 11 NULs. On failure only a file
	 * created here is deleted.
	 */
	public void writeStructureToFile(File file) throws Exception{
		boolean createdFile = false;
		if (!file.exists()){
			createFile( file );
			createdFile = true;
		}
		try{
			if (!file.canWrite())
				throw new ExceptionGE( 1 );
			else{
				FileOutputStream fis = new FileOutputStream( file );
				OutputStreamWriter osw = new OutputStreamWriter(fis,"UTF8");
				String writeStr = "QGE 2 "+modelGE.getForkCount();
				for (int ci=0; ci<modelGE.getForkCount(); ci++){
					writeStr += " "+modelGE.getColumnsShown(ci);
				}
				osw.write(writeStr, 0, writeStr.length());
				// Size and split positions come from the live frame, not from the model.
				writeStr = "\nsize "+frameGE.getSize().width+" "+frameGE.getSize().height;
				osw.write(writeStr, 0, writeStr.length());
				writeStr = "\nsplits "+frameGE.impFge.getSplitPaneLocation(1)+" "
										+frameGE.impFge.getSplitPaneLocation(2)+" "
										+frameGE.impFge.getSplitPaneLocation(3);
				osw.write(writeStr, 0, writeStr.length());
				writeStr = "\nAE "+(modelGE.getAutoEnter()?"1":"0")
						+"\nACW "+(modelGE.getAutoColumnWidths()?"1":"0")
						+"\nDL "+(modelGE.getDataLocked()?"1":"0")
						+"\nSL "+(modelGE.getStructureLocked()?"1":"0");
				osw.write(writeStr, 0, writeStr.length());
				// This NUL ends the header. Each column segment below is also preceded by a NUL,
				// and the last structure text has none after it.
				osw.write(0);
				String platformHeader = Platform.getPlatformHeader();
				osw.write(platformHeader, 0, platformHeader.length());
				for (int fi=0; fi<modelGE.getForkCount(); fi++){
					for (int ci=0; ci<5; ci++){
						osw.write(0);
						writeStr = "Width "+frameGE.getDataTextPane(fi,ci).getWidth()
								+"\n"+modelGE.getDataRaster(ci,fi).getStructHeader();
						osw.write(writeStr, 0, writeStr.length());
						osw.write(0);
						Struct parsable = modelGE.getStruct(ci,fi);
						// A parsable structure is saved as its parsed text, any other as the raw
						// text of its structure data.
						if (parsable.isParsable())
							writeStr = parsable.getParsedText();
						else
							writeStr = modelGE.getStructData(ci,fi).getText();
						osw.write( writeStr, 0, writeStr.length() );
					}
				}
				osw.close();
			}
		}catch (Exception e){
			try{
				if (createdFile)
					file.delete();
			}catch (Exception e2){}
			throw e;
		}
	}

	/**
	 * Saves the structure into the default structures folder, named after the creator, the file
	 * type or the document's extension. Type 4 is picked when there is neither an extension nor a
	 * known file type, type 3 when only the extension is usable, and type 2 otherwise; the dialog
	 * may change the choice. A failure or cancel ends in CancelException.
	 */
	public void doSaveStructureAsDefault() throws Exception{
		boolean ok = false;
		AskSaveDefaultStruct.Options saveOptions = new AskSaveDefaultStruct.Options();
		saveOptions.creator = modelGE.getDataMeta().getSaveAsCreator();
		saveOptions.fileType = modelGE.getDataMeta().getSaveAsFileType();
		saveOptions.ext = null;
		File file = modelGE.getFile();
		if (file!=null){
			// The extension is the text after the last dot, e.g. data.bin gives bin; with no dot
			// it stays null.
			int dotOfs = file.getName().lastIndexOf('.');
			if (dotOfs>=0)
				saveOptions.ext = file.getName().substring(dotOfs+1);
		}
		// A file type of 0 or of four question marks counts as unknown.
		int questionMarks = NumValue.strToOSTypeMac("????", true);
		File defaultsFolder = new File(AppGE.getPrefs().getStringProperty("defaultStructFolder"));
		if (!defaultsFolder.exists())
			AppGE.getApp().stopAlert("Cannot complete your request because there is no folder available for default structures.");
		else {
			if (saveOptions.ext==null && (saveOptions.fileType==0 || saveOptions.fileType==questionMarks))
				saveOptions.type = 4;
			else if (saveOptions.fileType==0 || saveOptions.fileType==questionMarks){
				saveOptions.type = 3;
				// An extension longer than 7 characters is cut before the dialog, e.g.
				// longextension becomes longext.
				if (saveOptions.ext.length()>7)
					saveOptions.ext = saveOptions.ext.substring(0,7);
			}else
				saveOptions.type = 2;
			ok = AppGE.getApp().askSaveDefaultStruct(frameGE, saveOptions);
			// The extension checks apply only to type 3 and run in order: at most 7 characters,
			// not blank, only letters or digits. The first failure shows an alert and stops the
			// save.
			if (ok && saveOptions.type==3 && saveOptions.ext!=null && saveOptions.ext.length()>7){
				ok = false;
				AppGE.getApp().stopAlert("Cannot complete your request because the\nfile name extension is too long.");
			}
			if (ok && saveOptions.type==3 && (saveOptions.ext==null || saveOptions.ext.length()==0)){
				ok = false;
				AppGE.getApp().stopAlert("Cannot complete your request because the\nfile name extension is blank.");
			}
			if (ok && saveOptions.type==3 && saveOptions.ext!=null && saveOptions.ext.length()>0){
				for (int ci=0; ok && ci<saveOptions.ext.length(); ci++){
					char ch = saveOptions.ext.charAt(ci);
					if (!Character.isLetterOrDigit(ch)){
						ok = false;
						AppGE.getApp().stopAlert("Cannot complete your request because the file name\nextension must consist of letters or digits.");
					}
				}
			}
			if (ok){
				String name = null;
				// File names: type 1 is creator plus file type, type 2 is question marks plus file
				// type, type 3 is the extension, and type 4 is eight question marks, each followed
				// by .qge.
				switch (saveOptions.type){
					case 1: name = AppGE.toEscapedOSType(saveOptions.creator)
								+AppGE.toEscapedOSType(saveOptions.fileType)+".qge";
							break;
					case 2: name = "????"+AppGE.toEscapedOSType(saveOptions.fileType)+".qge";
							break;
					case 3: name = saveOptions.ext+".qge";
							break;
					case 4: name = "????????.qge";
							break;
				}
				writeStructureToFile( new File(defaultsFolder, name) );
			}
		}
		if (!ok)
			throw new CancelException();
	}
	
	/**
	 * Page setup and printing are handled by the frame's implementation object.
	 */
	public void doPageSetup(){
		frameGE.impFge.pageSetup();
	}
	
	public void doPrint() throws Exception{
		frameGE.impFge.print();
	}
	
	/**
	 * The clipboard commands act only when a data string pane has focus. The undo command is built
	 * before the edit so it records the prior state, and one that cannot undo is replaced by null
	 * before it is installed.
	 */
	public void doCut() throws Exception{
		if (frameGE.getFocusOwner() instanceof DataStringPane_Impl){
			ADataStringPane dsp = ((DataStringPane_Impl)frameGE.getFocusOwner()).getADataStringPane();
			UndoTextEdit undoCommand = new UndoTextEdit(dsp, "Undo Cut", "Redo Cut", true, true);
			if (!undoCommand.canUndo())
				undoCommand = null;
			dsp.copy();
			dsp.clear();
			frameGE.setUndoCommand( undoCommand );
		}
	}
	
	/**
	 * Same pattern as doCut, but the selection is not cleared.
	 */
	public void doCopy() throws Exception{
		if (frameGE.getFocusOwner() instanceof DataStringPane_Impl){
			ADataStringPane dsp = ((DataStringPane_Impl)frameGE.getFocusOwner()).getADataStringPane();
			UndoCopy undoCommand = new UndoCopy(frameGE, "Undo Copy", "Redo Copy");
			if (!undoCommand.canUndo())
				undoCommand = null;
			dsp.copy();
			frameGE.setUndoCommand( undoCommand );
		}
	}
	
	/**
	 * Pastes into the focused pane, with an undo command built from the state before the paste.
	 */
	public void doPaste() throws Exception{
		if (frameGE.getFocusOwner() instanceof DataStringPane_Impl){
			ADataStringPane dsp = ((DataStringPane_Impl)frameGE.getFocusOwner()).getADataStringPane();
			UndoTextEdit undoCommand = new UndoTextEdit(dsp, "Undo Paste", "Redo Paste", false, true);
			if (!undoCommand.canUndo())
				undoCommand = null;
			dsp.paste();
			frameGE.setUndoCommand( undoCommand );
		}
	}
	
	/**
	 * Clears the focused pane's selection, with an undo command built before the change.
	 */
	public void doClear() throws Exception{
		if (frameGE.getFocusOwner() instanceof DataStringPane_Impl){
			ADataStringPane dsp = ((DataStringPane_Impl)frameGE.getFocusOwner()).getADataStringPane();
			UndoTextEdit undoCommand = new UndoTextEdit(dsp, "Undo Clear", "Redo Clear", false, true);
			if (!undoCommand.canUndo())
				undoCommand = null;
			dsp.clear();
			frameGE.setUndoCommand( undoCommand );
		}
	}
	
	/**
	 * Resets the pane's typing state, then selects all data of that pane's raster.
	 */
	public void doSelectAll(){
		if (frameGE.getFocusOwner() instanceof DataStringPane_Impl){
			ADataStringPane dsp = ((DataStringPane_Impl)frameGE.getFocusOwner()).getADataStringPane();
			dsp.resetBeginTyping();
			dsp.getRaster().selectAllData();
		}
	}
	
	/**
	 * Selects all data in the selected column of the current fork and spreads that selection to
	 * the other panes.
	 */
	public void doSelectAllData(){
		int forkIndex = modelGE.getForkIndex();
		int columnIndex = modelGE.getSelectedColumn();
		Raster raster = modelGE.getDataRaster(columnIndex,forkIndex);
		raster.selectAllData();
		frameGE.updateOtherSelections( raster.getModelTextSelection() );
	}
	
	/**
	 * Copies first and never clears if the copy fails. With an undo command, the clear happens
	 * through its doCommand; without one, the pane clears directly and no undo is added. Failure
	 * beeps and leaves the undo command as it was.
	 */
	public void doCutData() throws Exception{
		ADataStringPane dsp = frameGE.getDataTextPane(modelGE.getSelectedColumn()).getDataStringPane();
		UndoDataEdit undoCommand = new UndoDataEdit(frameGE, "Undo Cut Data", "Redo Cut Data", true, new Data());
		if (!undoCommand.canUndo())
			undoCommand = null;
		boolean ok = dsp.copyData();
		if (ok){
			if (undoCommand==null)
				ok = dsp.clearData();
			else
				ok = undoCommand.doCommand(false);
		}
		if (!ok)
			Platform.beep();
		else if (undoCommand!=null)
			frameGE.setUndoCommand( undoCommand );
	}
	
	/**
	 * On success it installs the undo command, which is null when it cannot undo; on failure it
	 * beeps.
	 */
	public void doCopyData() throws Exception{
		ADataStringPane dsp = frameGE.getDataTextPane(modelGE.getSelectedColumn()).getDataStringPane();
		UndoCopy undoCommand = new UndoCopy(frameGE, "Undo Copy Data", "Redo Copy Data");
		if (!undoCommand.canUndo())
			undoCommand = null;
		if (!dsp.copyData())
			Platform.beep();
		else
			frameGE.setUndoCommand( undoCommand );
	}
	
	/**
	 * Pastes clipboard data into the selected column. If undo is not possible the pane pastes
	 * directly and no undo command is set; otherwise the undo command performs the paste and is
	 * installed on success. Failure beeps.
	 */
	public void doPasteData() throws Exception{
		Data newData = AClipboardFrame.getClipboardData(true);
		UndoDataEdit undoCommand = new UndoDataEdit(frameGE, "Undo Paste Data", "Redo Paste Data", false, newData);
		if (!undoCommand.canUndo()){
			ADataStringPane dsp = frameGE.getDataTextPane(modelGE.getSelectedColumn()).getDataStringPane();
			if (!dsp.pasteData())
				Platform.beep();
		}else if (!undoCommand.doCommand(true) )
			Platform.beep();
		else
			frameGE.setUndoCommand( undoCommand );
	}
	
	/**
	 * Works like doPasteData with empty data: either the pane clears directly, or the undo command
	 * clears and is installed on success.
	 */
	public void doClearData() throws Exception{
		UndoDataEdit undoCommand = new UndoDataEdit(frameGE, "Undo Clear Data", "Redo Clear Data", false, new Data());
		if (!undoCommand.canUndo()){
			ADataStringPane dsp = frameGE.getDataTextPane(modelGE.getSelectedColumn()).getDataStringPane();
			if (!dsp.clearData())
				Platform.beep();
		}else if (!undoCommand.doCommand(false))
			Platform.beep();
		else
			frameGE.setUndoCommand( undoCommand );
	}

	/**
	 * The style is a bit set: bold adds 1 and italic adds 2, so bold italic gives 3.
	 */
	public void doSetTextOptions(){
		if (frameGE.impFge.askTextOptions( textOptions, false )){
			int style = 0;
			if (textOptions.bold)
				style |= 1;
			if (textOptions.italic)
				style |= 2;
			AFont newFont = new AFont(textOptions.fontName, style, textOptions.fontSize,
										textOptions.antiAliased, textOptions.letterspaced);
			// Scope of the font change: the whole window sets the enter, meta and all five
			// structure and data panes; the data scope sets the meta pane and the five data panes;
			// otherwise only the selected meta or data pane changes.
			if (textOptions.forWindow){
				frameGE.getEnterTextPane().setFont( newFont );
				frameGE.getMetaTextPane().setFont( newFont );
				for (int ci=0; ci<5; ci++){
					frameGE.getStructTextPane(ci).setFont( newFont );
					frameGE.getDataTextPane(ci).setFont( newFont );
				}
			}else if (textOptions.forDataPane){
				frameGE.getMetaTextPane().setFont( newFont );
				for (int ci=0; ci<5; ci++){
					frameGE.getDataTextPane(ci).setFont( newFont );
				}
			}else if (modelGE.getSelectedMeta())
				frameGE.getMetaTextPane().setFont( newFont );
			else
				frameGE.getDataTextPane(modelGE.getSelectedColumn()).setFont( newFont );
		}
	}

	public void doShowClipboard(){
		AClipboardFrame.showClipboard();
	}
	
	/**
	 * Find Again needs saved options with non-empty search text.
	 */
	public boolean canFindAgain(){
		return this.findReplaceOptions!=null && this.findReplaceOptions.findText.length()>0;
	}
	
	public boolean findOnly(){
		return this.findReplaceOptions!=null && this.findReplaceOptions.findOnly;
	}
	
	/**
	 * These start options are negative so they cannot be taken for bit offsets, which findData
	 * reads from any value of 0 or more.
	 */
	protected static final long	FROM_TOP = -1;
	protected static final long FROM_SELECTION_START = -2;
	protected static final long FROM_SELECTION_END = -3;
	/**
	 * Wrap options for findData; wrapping also needs the user's wrapSearch setting.
	 */
	protected static final int	NO_WRAP = 0;
	protected static final int	WRAP_OPTION = 1;

	/**
	 * Asks for find options, then runs the search on a worker thread from the frame's find action,
	 * with a progress window bound to that thread. The search starts at the top or after the
	 * selection and may wrap.
	 */
	public void doFindData() throws CancelException{
		if (this.findReplaceOptions==null)
			this.findReplaceOptions = new FindReplaceOptions();
		if (frameGE.impFge.askFind( this.findReplaceOptions )){
			long startOption = this.findReplaceOptions.startAtTop? FROM_TOP : FROM_SELECTION_END;
			String labelText = "Finding\u2026";
			ThreadProgress_Swing tps = new ThreadProgress_Swing(frameGE, labelText);
			AAction action = frameGE.makeFindAction(startOption, WRAP_OPTION, this.findReplaceOptions, null);
			CancelableThread findThread = action.makeWorkerThread();
			findThread.setProgressLabel(labelText);
			action.startWorkerThread();
			tps.setThread( findThread );
		}
	}
	
	/**
	 * Variant that works out its own progress range from the size of the search.
	 */
	public LongRange findData(long startOption, int wrapOption, FindReplaceOptions options,
							byte[] bytes, String progressLabel)
		throws CancelException{
		return findData(startOption, wrapOption, options, bytes, progressLabel, true, 0, 0 );
	}
	
	/**
	 * Variant for callers that own the progress range, such as replaceData, which passes its
	 * running step counts.
	 */
	public LongRange findData(long startOption, int wrapOption, FindReplaceOptions options,
							byte[] bytes, String progressLabel, long progressFirstStep, long progressLastStep)
		throws CancelException{
		return findData(startOption, wrapOption, options, bytes, progressLabel,
					false, progressFirstStep, progressLastStep );
	}

	/**
	 * Searches the current fork's data and returns the match as a bit offset and bit length, or
	 * null. Backward searches run on a reflected view, so each start position is turned into a
	 * distance from the end of the data.
	 */
	public LongRange findData(long startOption, int wrapOption, FindReplaceOptions options,
							byte[] bytes, String progressLabel, boolean calcSteps,
							long progressFirstStep, long progressLastStep)
		throws CancelException{
		int forkIndex = modelGE.getForkIndex();
		Data data = modelGE.getData(forkIndex);
		LongRange result = null;
		long searchStart;
		// A non-negative option is an explicit bit offset. Backwards, offset 160 in 800 bits of
		// data becomes start 640 in the reflected view.
		if (startOption>=0)
			searchStart = options.searchBackwards? data.bitSize()-startOption : startOption;
		else if (startOption==FROM_TOP)
			searchStart = 0;
		else{
			Raster raster = modelGE.getDataRaster( modelGE.getSelectedColumn() );
			// Selection offsets are rounded down to whole bytes and clamped at 0, e.g. bit 21
			// becomes 16.
			long selStart = 8*(raster.getStartSelectionOffset()/8);
			long selEnd = 8*(raster.getEndSelectionOffset()/8);
			if (selStart<0) selStart = 0;
			if (selEnd<0) selEnd = 0;
			// From the selection start, a forward search begins at its start and a backward one at
			// its end; from the selection end it is the other way round, so the selection itself
			// is skipped.
			if (startOption==FROM_SELECTION_START)
				searchStart = options.searchBackwards? data.bitSize()-selEnd : selStart;
			else
				searchStart = options.searchBackwards? data.bitSize()-selStart : selEnd;
		}
		byte[] find = null;
		String regExpr = null;
		// The pattern source in priority order: explicit bytes, hex text, a regular expression, a
		// regular expression built for ignore case or whole word, then the text encoded as Mac
		// 8-bit, Windows 8-bit or Unicode.
		if (bytes!=null)
			find = bytes;
		else if (options.hex)
			find = TextEncoding.hexStringToBytes(options.findText);
		else if (options.regularExpression)
			regExpr = options.findText;
		else if (options.ignoreCase || options.entireWord){
			StringBuffer buffer = new StringBuffer();
			if (options.entireWord)
				buffer.append( ControllerGE.ENTIRE_WORD_START );
			for (int ci=0; ci<options.findText.length(); ci++)
				addCharExpr(buffer, options.findText.charAt(ci), options.ignoreCase);
			if (options.entireWord)
				buffer.append( ControllerGE.ENTIRE_WORD_END );
			regExpr = buffer.toString();
		}
		else if (options.mac8Bit)
			find = TextEncoding.mac8BitStringToBytes(options.findText);
		else if (options.win8Bit)
			find = TextEncoding.win8BitStringToBytes(options.findText);
		else
			find = TextEncoding.unicodeStringToBytes(options.findText, options.unicodeBE);
		CancelableThread thread = null;
		// Progress and cancel are reported only when running on a CancelableThread.
		if (Thread.currentThread() instanceof CancelableThread)
			thread = (CancelableThread)Thread.currentThread();
		long searchExtent = data.bitSize()-searchStart;
		if (calcSteps)
			progressFirstStep = 0;
		if (progressLabel==null)
			progressLabel = "Finding\u2026";
		if (thread!=null){
			thread.setProgressIndeterminate(false);
			thread.setProgressValue(progressFirstStep);
			thread.setProgressLabel(progressLabel);
		}
		// Wrapping happens only when the search did not start at 0, since a search from 0 already
		// covers all the data.
		boolean doSearchWrap =
				searchStart>0 && wrapOption==ControllerGE.WRAP_OPTION && options.wrapSearch;
		if (regExpr!=null){
			if (calcSteps){
				progressLastStep = searchExtent/8;
				if (doSearchWrap)
					progressLastStep += data.bitSize();
				if (thread!=null)
					thread.setProgressRange( progressFirstStep, progressLastStep );
			}
			// The first pass runs from the start to the end; a wrapped second pass covers all the
			// data from 0.
			result = data.findRegExp(searchStart, searchExtent,
					options.unicodeBE||options.unicodeLE, options.unicodeBE, options.mac8Bit,
					regExpr, thread, progressFirstStep, progressLastStep);
			if (result==null && doSearchWrap)
				result = data.findRegExp(0, data.bitSize(),
					options.unicodeBE||options.unicodeLE, options.unicodeBE, options.mac8Bit,
					regExpr, thread, progressFirstStep+searchExtent/8, progressLastStep);
			// Each end byte of the match is read as a character and tested for letter, digit or
			// underscore. Example: a whole-word search for cat in "a cat." matches the 5 bytes "
			// cat."; the trailing dot takes 8 bits off the length and the leading space moves the
			// offset on by 8, leaving the 3 bytes of cat.
			if (result!=null && options.entireWord){
				//drop the non-word characters matched at either end
				final long BITS_PER_BYTE = 8;
				char firstChar = (char)data.byteAt(result.offset, Platform.getBigEndian());
				char lastChar = (char)data.byteAt(result.offset+result.length-8, Platform.getBigEndian());
				if (!( (lastChar>='A' && lastChar<='Z') || (lastChar>='a' && lastChar<='z')
						|| (lastChar>='0' && lastChar<='9') || lastChar=='_' ))
					result.length -= 8;
				if (!( (firstChar>='A' && firstChar<='Z') || (firstChar>='a' && firstChar<='z')
						|| (firstChar>='0' && firstChar<='9') || firstChar=='_' )){
					result.offset += 8;
					result.length -= 8;
				}
			}
		} else if (find!=null){
			// Progress counts bytes: the whole data when wrapping, otherwise only the bytes after
			// the start.
			if (calcSteps){
				progressLastStep = doSearchWrap? data.bitSize()/8 : searchExtent/8;
				if (thread!=null)
					thread.setProgressRange( progressFirstStep, progressLastStep );
			}
			long foundOfs = -1;
			RawData saveRawData = data.getRawData();
			// A backward byte search swaps in a reversed view of the raw data and reverses the
			// pattern, so a forward search finds the nearest earlier match.
			if (options.searchBackwards){
				data.setRawData(new RawDataBackwards(saveRawData), false);
				find = RawDataBackwards.reflect( find );
			}
			try{
				foundOfs = data.findBytes(searchStart, searchExtent, find, thread,
											progressFirstStep, progressLastStep);
				if (foundOfs<0 && doSearchWrap){
					// The wrapped pass searches from 0 up to the old start plus all but one byte
					// of the pattern, so a match that straddles the start is found; this is
					// clamped to the data size. E.g. a start of 400 bits and a 4-byte pattern give
					// an extent of 424.
					long secondStartStep = progressFirstStep+=searchExtent/8;
					searchExtent = searchStart+8*(find.length-1);
					if (searchExtent>data.bitSize())
						searchExtent = data.bitSize();
					foundOfs = data.findBytes(0, searchExtent, find, thread,
												secondStartStep, progressLastStep );
				}
			}finally{
				// The original raw data is restored even on cancel, and a reflected offset is
				// mapped back: in 800 bits of data, a 4-byte match at reflected bit 80 gives
				// 800-80-32 = 688, which is byte 86.
				if (options.searchBackwards){
					data.setRawData(saveRawData, false);
					if (foundOfs>=0)
						foundOfs = data.bitSize()-foundOfs-8*find.length;
				}
			}
			if (foundOfs>=0)
				result = new LongRange(foundOfs, 8*find.length);
		}
		return result;
	}
	/**
	 * Appends one literal character to a regular expression. When ignoring case a letter becomes a
	 * two-case class, e.g. a gives [Aa]; regex metacharacters and NUL get a backslash in front,
	 * e.g. a dot becomes backslash dot.
	 */
	private void addCharExpr(StringBuffer buffer, char ch, boolean ignoreCase){
		if (ch>='a' && ch<='z'){
			if (ignoreCase){
				buffer.append('[');
				buffer.append( (char)(ch+'A'-'a') );
				buffer.append(ch);
				buffer.append(']');
			}else
				buffer.append( ch );
		}else if (ch>='A' && ch<='Z'){
			if (ignoreCase){
				buffer.append('[');
				buffer.append(ch);
				buffer.append( (char)(ch+'a'-'A') );
				buffer.append(']');
			}else
				buffer.append( ch );
		} else if ( ch=='.' || ch=='(' || ch==')' || ch=='[' || ch==']' || ch=='^' || ch=='$'
				|| ch=='?' || ch=='+' || ch=='*' || ch==':' || ch=='\\' || ch==0 || ch=='|'
				|| ch=='{' || ch=='}'){
			buffer.append('\\');
			buffer.append( ch );
		} else
			buffer.append( ch );
	}
	
	/**
	 * A word boundary is one non-word character or the start or end of the input; findData trims
	 * the extra character from the result.
	 */
	public final static String ENTIRE_WORD_START = "(^|[^A-Za-z0-9_])";
	public final static String ENTIRE_WORD_END = "($|[^A-Za-z0-9_])";

	/**
	 * Repeats the last search from the selection end, with wrapping. It needs options from an
	 * earlier find, otherwise it throws ProgramError.
	 */
	public void doFindNext() throws CancelException{
		if (this.findReplaceOptions==null)
			throw new ProgramError("ControllerGE.doFindNext: bad call");
		String labelText = "Finding\u2026";
		ThreadProgress_Swing tps = new ThreadProgress_Swing(frameGE, labelText);
		AAction action = frameGE.makeFindAction(FROM_SELECTION_END,
										WRAP_OPTION, this.findReplaceOptions, null);
		CancelableThread findThread = action.makeWorkerThread();
		findThread.setProgressLabel(labelText);
		action.startWorkerThread();
		tps.setThread( findThread );
	}
	
	/**
	 * Searches for the bytes selected in the selected column. They are passed as explicit bytes,
	 * so the text settings in the options do not shape the pattern.
	 */
	public void doFindSelection() throws Exception{
		if (this.findReplaceOptions==null)
			this.findReplaceOptions = new FindReplaceOptions();
		ADataStringPane dsp = frameGE.getDataTextPane(modelGE.getSelectedColumn()).getDataStringPane();
		byte[] find = dsp.getSelectedData().getBytes();
		String labelText = "Finding\u2026";
		ThreadProgress_Swing tps = new ThreadProgress_Swing(frameGE, labelText);
		AAction action = frameGE.makeFindAction(FROM_SELECTION_END,
				ControllerGE.WRAP_OPTION, this.findReplaceOptions, find);
		CancelableThread findThread = action.makeWorkerThread();
		findThread.setProgressLabel(labelText);
		action.startWorkerThread();
		tps.setThread( findThread );
	}
	
	/**
	 * Shows the replace dialog and runs the chosen find or replace on a worker thread. Before a
	 * replacing run, the frame's undo command is set to null.
	 */
	public void doReplaceData() throws Exception{
		if (this.findReplaceOptions==null)
			this.findReplaceOptions = new FindReplaceOptions();
		if (frameGE.impFge.askReplace( this.findReplaceOptions, true )){
			if (!this.findReplaceOptions.findOnly)
				frameGE.setUndoCommand( null );
			String labelText = this.findReplaceOptions.findOnly? "Finding\u2026" : "Replacing\u2026";
			ThreadProgress_Swing tps = new ThreadProgress_Swing(frameGE, labelText);
			AAction action = frameGE.makeReplaceAction(this.findReplaceOptions.replaceAll, false);
			CancelableThread replaceThread = action.makeWorkerThread();
			replaceThread.setProgressLabel(labelText);
			action.startWorkerThread();
			tps.setThread( replaceThread );
		}
	}
	
	/**
	 * Outcome of replaceData: the last range found or moved to, whether any data changed, and
	 * whether the final search succeeded.
	 */
	public class ReplaceResult{
		public LongRange range;
		public boolean changedData;
		public boolean success;
		public ReplaceResult( LongRange range, boolean wasReplaced, boolean success ){
			this.range = range;
			this.changedData = wasReplaced;
			this.success = success;
		}
	}
	
	/**
	 * Finds and replaces in the current fork on the calling thread, with progress counted in
	 * bytes. Replace All loops from match to match without wrapping and groups its edits under one
	 * Undo Replace All. Otherwise one match is replaced, and with findNext the next match is then
	 * searched for.
	 */
	protected ReplaceResult replaceData(boolean replaceAll, boolean findNext) throws Exception{
		LongRange result = null;
		boolean changedData = false;
		int forkIndex = modelGE.getForkIndex();
		Data data = modelGE.getData(forkIndex);
		CancelableThread thread = null;
		if (Thread.currentThread() instanceof CancelableThread)
			thread = (CancelableThread)Thread.currentThread();
		boolean doSearchWrap;
		long searchStart;
		// Starts at the top (0, or the end when backwards) when the user asked for that, or for
		// Replace All with wrap, so one pass without wrapping covers all the data. Otherwise it
		// starts at the selection start going forwards or at its end going backwards, so a match
		// at the selection is found first.
		if (this.findReplaceOptions.startAtTop || replaceAll && this.findReplaceOptions.wrapSearch){
			searchStart = this.findReplaceOptions.searchBackwards? data.bitSize() : 0;
		}else{
			Raster raster = modelGE.getDataRaster( modelGE.getSelectedColumn() );
			searchStart = this.findReplaceOptions.searchBackwards? raster.getEndSelectionOffset() : raster.getStartSelectionOffset();
		}
		int wrapOption = replaceAll? NO_WRAP : WRAP_OPTION;
		String progressLabel = this.findReplaceOptions.findOnly? "Finding\u2026" : "Replacing\u2026";
		long nextProgressStep = 0;
		long lastProgressStep;
		// The progress total is the distance to the end in the search direction, plus the whole
		// data size when a wrap may happen: forward from byte 30 of 100 it is 70, or 170 with
		// wrap.
		if (this.findReplaceOptions.searchBackwards){
			doSearchWrap = searchStart<data.bitSize() && wrapOption==WRAP_OPTION && this.findReplaceOptions.wrapSearch;
			lastProgressStep = searchStart/8;
			if (doSearchWrap)
				lastProgressStep += data.byteSize();
		} else{
			doSearchWrap = searchStart>0 && wrapOption==WRAP_OPTION && this.findReplaceOptions.wrapSearch;
			lastProgressStep = data.byteSize()-searchStart/8;
			if (doSearchWrap)
				lastProgressStep += data.byteSize();
		}
		if (thread!=null)
			thread.setProgressRange( 0, lastProgressStep );
		result = findData( searchStart, wrapOption, this.findReplaceOptions, null, progressLabel,
						nextProgressStep, lastProgressStep);
		boolean success = result!=null;
		if (success && !this.findReplaceOptions.findOnly){
			byte[] bytes;
			// Replacement bytes use the same encoding choice as the find text, without any regex
			// handling: hex, Mac 8-bit, Windows 8-bit, else Unicode.
			if (this.findReplaceOptions.hex)
				bytes = TextEncoding.hexStringToBytes(this.findReplaceOptions.replaceText);
			else if (this.findReplaceOptions.mac8Bit)
				bytes = TextEncoding.mac8BitStringToBytes(this.findReplaceOptions.replaceText);
			else if (this.findReplaceOptions.win8Bit)
				bytes = TextEncoding.win8BitStringToBytes(this.findReplaceOptions.replaceText);
			else
				bytes = TextEncoding.unicodeStringToBytes(
						this.findReplaceOptions.replaceText, this.findReplaceOptions.unicodeBE);
			frameGE.getDataTextPane(modelGE.getSelectedColumn()).getDataStringPane();
			// Without replaceAll the loop body runs once.
			boolean done = !replaceAll;
			boolean foundNext = false;
			Undo undoCommand = null;
			UndoMultiple undoMultiple = null;
			if (replaceAll){
				undoMultiple = new UndoMultiple("Undo Replace All", "Redo Replace All");
				undoCommand = undoMultiple;
			}
			try{
				do{
					long selStartOfs = result.offset;
					long selEndOfs = result.offset+result.length;
					// Each undo edit is built before the data changes so it records the old bytes;
					// if one cannot undo, the whole group is dropped.
					UndoDataEdit undoDataEdit = new UndoDataEdit(frameGE,
								"Undo Replace", "Redo Replace", false, selStartOfs, selEndOfs,
								new Data(bytes) );
					if (!undoDataEdit.canUndo()){
						undoDataEdit = null;
						undoMultiple = null;
					}
					// Replaces the matched bit range with all of the replacement bytes, so the
					// data may grow or shrink.
					data.replaceFrom( new Data(bytes), 0, 8*bytes.length, selStartOfs,
										selEndOfs-selStartOfs, Platform.getBigEndian());
					if (AppGE.DEBUG) System.out.println("replace at "+(selStartOfs/8)+"-"+(selEndOfs/8));
					changedData = true;
					// Backwards, the next search starts at the start of the replaced range.
					// Progress moves on by the distance covered, or by the distance around the end
					// when the search wrapped.
					if (this.findReplaceOptions.searchBackwards){
						result.length = 0;
						if (undoDataEdit!=null)
							undoDataEdit.setNewSelection(selStartOfs, selStartOfs);
						if (selStartOfs<searchStart)
							nextProgressStep += (searchStart-selStartOfs)/8;
						else
							nextProgressStep += (data.bitSize()-selStartOfs+searchStart)/8;
						searchStart = selStartOfs;
					}else{
						// Forwards, the next search starts after the inserted bytes so replacement
						// text is never searched again; replacing a with aa would otherwise match
						// its own output. Wrapped progress example: with 800-bit data, an old
						// start of 720 and a new start of 80, it adds (800-720+80)/8 = 20 bytes.
						selStartOfs += 8*bytes.length;
						result.offset = selStartOfs;
						result.length = 0;
						if (undoDataEdit!=null)
							undoDataEdit.setNewSelection(selStartOfs,selStartOfs);
						if (selStartOfs>searchStart)
							nextProgressStep += (selStartOfs-searchStart)/8;
						else
							nextProgressStep += (data.bitSize()-searchStart+selStartOfs)/8;
						searchStart = selStartOfs;
					}
					// Replace All adds each edit to the group, while a single replace keeps just
					// this edit.
					if (replaceAll && undoMultiple!=null)
						undoMultiple.addUndoCommand( undoDataEdit );
					else
						undoCommand = undoDataEdit;
					// Cancel is checked between replacements, so a cancelled Replace All keeps the
					// replacements already made.
					CancelableThread.checkCancel();
					if (replaceAll || findNext){
						LongRange nextResult = findData( searchStart, wrapOption,
									this.findReplaceOptions, null, progressLabel,
									nextProgressStep, lastProgressStep);
						// Replace All ends when no further match exists; find-next reports failure
						// but keeps the replacement it made.
						if (nextResult!=null){
							result = nextResult;
							if (AppGE.DEBUG) System.out.println("findNext at "+(nextResult.offset/8));
						}else if (replaceAll)
							done = true;
						else
							success = false;
					}
				}while (!done);
				frameGE.setUndoCommand( undoCommand );
			}catch (CancelException ce){
				// On cancel, the edits made so far still get their undo command. A note tells the
				// user the run was partial when a group exists, and the cancel is passed on.
				frameGE.setUndoCommand( undoCommand );
				if (undoMultiple!=null){
					final String msg = "The Replace All command was partially completed.\n"
										+"To undo the changes, choose Undo Replace All from the Edit menu.";
					AppGE.noteAlertOnUIThread(msg);
				}
				throw ce;
			}
		}
		return new ReplaceResult(result, changedData, success);
	}

	/**
	 * Replaces the current match once. It needs findReplaceOptions from an earlier find or
	 * replace, and it clears replaceAll and findOnly, so the label is always Replacing.
	 */
	public void doReplaceNext() throws Exception{
		this.findReplaceOptions.replaceAll = false;
		this.findReplaceOptions.findOnly = false;
		String labelText = this.findReplaceOptions.findOnly? "Finding\u2026" : "Replacing\u2026";
		ThreadProgress_Swing tps = new ThreadProgress_Swing(frameGE, labelText);
		AAction action = frameGE.makeReplaceAction(false, false);
		CancelableThread replaceThread = action.makeWorkerThread();
		replaceThread.setProgressLabel(labelText);
		action.startWorkerThread();
		tps.setThread( replaceThread );
	}

	/**
	 * Same as doReplaceNext, but asks the replace action to find the next match afterwards.
	 */
	public void doReplaceAndFind() throws Exception{
		this.findReplaceOptions.replaceAll = false;
		this.findReplaceOptions.findOnly = false;
		String labelText = this.findReplaceOptions.findOnly ? "Finding\u2026" : "Replacing\u2026";
		ThreadProgress_Swing tps = new ThreadProgress_Swing(frameGE, labelText);
		AAction action = frameGE.makeReplaceAction(false, true);
		CancelableThread replaceThread = action.makeWorkerThread();
		replaceThread.setProgressLabel(labelText);
		action.startWorkerThread();
		tps.setThread( replaceThread );
	}

	/**
	 * Fills the find text from the selected bytes, converted to a hex string and then to ASCII
	 * characters. It switches the options to this platform's 8-bit encoding (Mac 8-bit on Mac,
	 * Windows 8-bit elsewhere) with hex and Unicode off, so findData encodes the text with that
	 * encoding.
	 */
	public void doReplaceSelection() throws Exception{
		if (this.findReplaceOptions==null)
			this.findReplaceOptions = new FindReplaceOptions();
		ADataStringPane dsp = frameGE.getDataTextPane(modelGE.getSelectedColumn()).getDataStringPane();
		byte[] find = dsp.getSelectedData().getBytes();
		this.findReplaceOptions.findText = TextEncoding.hexStrToAscii(TextEncoding.bytesToHexString( find ));
		this.findReplaceOptions.hex = false;
		if (Platform.isMacPlatform()){
			this.findReplaceOptions.mac8Bit = true;
			this.findReplaceOptions.win8Bit = false;
		} else{
			this.findReplaceOptions.mac8Bit = false;
			this.findReplaceOptions.win8Bit = true;
		}
		this.findReplaceOptions.unicodeBE = false;
		this.findReplaceOptions.unicodeLE = false;
		if (frameGE.impFge.askReplace( this.findReplaceOptions, false )){
			String labelText = this.findReplaceOptions.findOnly ? "Finding\u2026" : "Replacing\u2026";
			ThreadProgress_Swing tps = new ThreadProgress_Swing(frameGE, labelText);
			AAction action = frameGE.makeReplaceAction(this.findReplaceOptions.replaceAll, false);
			CancelableThread replaceThread = action.makeWorkerThread();
			replaceThread.setProgressLabel(labelText);
			action.startWorkerThread();
			tps.setThread( replaceThread );
		}
	}

	/**
	 * The lock and layout toggles update the model and notify its observers.
	 */
	public void doLockStructure(boolean lock){
		modelGE.setStructureLocked( lock );
		modelGE.notifyObservers();
	}

	public void doLockData(boolean lock){
		modelGE.setDataLocked( lock );
		modelGE.notifyObservers();
	}

	public void doAutoColumnWidths(boolean autoSize){
		modelGE.setAutoColumnWidths( autoSize );
		modelGE.notifyObservers();
	}

	/**
	 * Expanding or collapsing every node feeds into handleAction's lock rule, where any collapsed
	 * node keeps that structure pane locked.
	 */
	public void doExpandAll(Struct struct){
		struct.setAllExpanded( true );
	}

	public void doCollapseAll(Struct struct){
		struct.setAllExpanded( false );
	}

	public void doShowUtilityWindow(){
	}
	
	/**
	 * Does nothing while suspended. The switch either handles a message at once or sets flags.
	 * Afterwards the selected column and the colleague's mapped window index are read again,
	 * because the switch may have moved the selection. The flagged follow-ups then run in order:
	 * selection sync, structure reformat, structure pane locks, structure refresh, menu update.
	 */
	public void handleAction(IColleague colleague, int message, Object value){
		if (suspendCount<=0){
			int columnsShown = modelGE.getColumnsShown();
			int selectedColumn = modelGE.getSelectedColumn();
			int colleagueIndex = colleague.getIndex();
			int windowIndex = modelGE.getMappedIndex(colleagueIndex);
			boolean change = false;
			boolean doShiftArrow = false;
			boolean changeLocks = false;
			boolean doStructChanged = false;
			boolean doUpdateMenus = true;
			boolean refreshStruct = false;
			switch (message){
				// Messages 1 to 4 pass key presses from the enter pane to the frame, and message 1
				// also passes them from a structure pane; the Boolean value is passed through.
				case 1:
					if (colleague.getType()==ENTER_TEXT_COLLEAGUE)
						frameGE.enterPaneEnterKey((Boolean)value);
					else if (colleague.getType()==STRUCT_TEXT_COLLEAGUE)
						frameGE.structPaneEnterKey((Boolean)value);
					break;
				case 2:
					if (colleague.getType()==ENTER_TEXT_COLLEAGUE)
						frameGE.enterPaneTabKey((Boolean)value);
					break;
				case 3:
					if (colleague.getType()==ENTER_TEXT_COLLEAGUE)
						frameGE.enterPaneEmptyDeleteKey();
					break;
				case 4:
					if (colleague.getType()==ENTER_TEXT_COLLEAGUE)
						frameGE.enterPaneEmptyFwdDeleteKey();
					break;

				/* arrow keys in an empty enter pane move the data selection
				 * when auto-enter is on:
				 */
				case 7:
					if (colleague.getType()==ENTER_TEXT_COLLEAGUE && modelGE.getAutoEnter()
							&& frameGE.getEnterTextPane().getRaster().getData().isEmpty()){
						Raster raster = modelGE.getDataRaster(selectedColumn);
						ModelTextSelection selection = raster.getModelTextSelection();
						long rowStart = selection.getStartSelectedRow();
						long rowEnd = selection.getEndSelectedRow();
						int colStart = selection.getStartSelectedCol();
						int colEnd = selection.getEndSelectedCol();
						// Single cell: steps back one column, or at the first data column wraps to
						// column 1024 of the previous row; on row 0 at the first column nothing
						// moves. A range collapses to its start.
						if (rowStart==rowEnd && colStart==colEnd){
							if (colStart>raster.getFirstDataColumn())
								raster.setEntrySelectionNoShift(rowStart, colStart-1);
							else if (rowStart>0)
								raster.setEntrySelectionNoShift(rowStart-1, 1024);
						}else
							raster.setEntrySelectionNoShift(rowStart, colStart);
						doShiftArrow = true;
					}
					break;
				case 8:
					if (colleague.getType()==ENTER_TEXT_COLLEAGUE && modelGE.getAutoEnter()
							&& frameGE.getEnterTextPane().getRaster().getData().isEmpty()){
						Raster raster = modelGE.getDataRaster(selectedColumn);
						ModelTextSelection selection = raster.getModelTextSelection();
						long rowStart = selection.getStartSelectedRow();
						long rowEnd = selection.getEndSelectedRow();
						int colStart = selection.getStartSelectedCol();
						int colEnd = selection.getEndSelectedCol();
						// Single cell: steps forward one column, or moves to column 0 of the next
						// row with the shifting setter; on the last cell nothing moves. A range
						// collapses to its end.
						if (rowStart==rowEnd && colStart==colEnd){
							if (colEnd<raster.getLastDataColumn(null, rowEnd))
								raster.setEntrySelectionNoShift(rowEnd, colEnd+1);
							else if (rowEnd<raster.getNumRows()-1)
								raster.setEntrySelectionShift(rowEnd+1, 0);
						}else
							raster.setEntrySelectionNoShift(rowEnd, colEnd);
						doShiftArrow = true;
					}
					break;
				case 9:
					if (colleague.getType()==ENTER_TEXT_COLLEAGUE && modelGE.getAutoEnter()
							&& frameGE.getEnterTextPane().getRaster().getData().isEmpty()){
						Raster raster = modelGE.getDataRaster(selectedColumn);
						ModelTextSelection selection = raster.getModelTextSelection();
						long rowStart = selection.getStartSelectedRow();
						long rowEnd = selection.getEndSelectedRow();
						int colStart = selection.getStartSelectedCol();
						int colEnd = selection.getEndSelectedCol();
						// Single cell: moves up one row in the same column, or to column 0 on the
						// first row. A range collapses to its start.
						if (rowStart==rowEnd && colStart==colEnd){
							if (rowStart>0)
								raster.setEntrySelectionNoShift(rowStart-1, colStart);
							else
								raster.setEntrySelectionNoShift(rowStart, 0);
						}else
							raster.setEntrySelectionNoShift(rowStart, colStart);
						doShiftArrow = true;
					}
					break;
				case 10:
					if (colleague.getType()==ENTER_TEXT_COLLEAGUE && modelGE.getAutoEnter()
							&& frameGE.getEnterTextPane().getRaster().getData().isEmpty()){
						Raster raster = modelGE.getDataRaster(selectedColumn);
						ModelTextSelection selection = raster.getModelTextSelection();
						long rowStart = selection.getStartSelectedRow();
						long rowEnd = selection.getEndSelectedRow();
						int colStart = selection.getStartSelectedCol();
						int colEnd = selection.getEndSelectedCol();
						// Single cell: moves down one row, or to column 1024 on the last row. A
						// range collapses to its end.
						if (rowStart==rowEnd && colStart==colEnd){
							if (rowEnd<raster.getNumRows()-1)
								raster.setEntrySelectionNoShift(rowEnd+1, colEnd);
							else
								raster.setEntrySelectionNoShift(rowEnd, 1024);
						}else
							raster.setEntrySelectionNoShift(rowEnd, colEnd);
						doShiftArrow = true;
					}
					break;

				// Messages 11, 12, 13 and 24 have the same effect: a structure pane's text change
				// goes to structTextChanged for its column, and an enter pane's goes to
				// enterTextChanged.
				case 11:
					if (colleague.getType()==STRUCT_TEXT_COLLEAGUE)
						frameGE.structTextChanged( modelGE.getStruct(windowIndex),
													frameGE.getStructTextPane(windowIndex));
					else if (colleague.getType()==ENTER_TEXT_COLLEAGUE)
						frameGE.enterTextChanged();
					break;
				case 12:
					if (colleague.getType()==STRUCT_TEXT_COLLEAGUE)
						frameGE.structTextChanged( modelGE.getStruct(windowIndex),
													frameGE.getStructTextPane(windowIndex));
					else if (colleague.getType()==ENTER_TEXT_COLLEAGUE)
						frameGE.enterTextChanged();
					break;
				case 13:
					if (colleague.getType()==STRUCT_TEXT_COLLEAGUE)
						frameGE.structTextChanged( modelGE.getStruct(windowIndex),
													frameGE.getStructTextPane(windowIndex));
					else if (colleague.getType()==ENTER_TEXT_COLLEAGUE)
						frameGE.enterTextChanged();
					break;
				// Messages 14, 15 and 18 only set change, which is handled after the switch
				// according to the colleague type.
				case 14:
					change = true;
					break;
				case 15:
					change = true;
					break;
				// Messages 16 and 17 resync the enter and structure panes after a data selection
				// change, or update the meta selection, and skip the menu update.
				case 16:
					if (colleague.getType()==DATA_TEXT_COLLEAGUE){
						frameGE.clearEnterText();
						frameGE.updateEnter(false);
						frameGE.updateStructSelection();
					}else if (colleague.getType()==META_TEXT_COLLEAGUE)
						frameGE.metaSelectionChanged(true, false);
					doUpdateMenus = false;
					break;
				case 17:
					if (colleague.getType()==DATA_TEXT_COLLEAGUE){
						frameGE.clearEnterText();
						frameGE.updateEnter(false);
						frameGE.updateStructSelection();
					}else if (colleague.getType()==META_TEXT_COLLEAGUE)
						frameGE.metaSelectionChanged(true, false);
					doUpdateMenus = false;
					break;
				case 18:
					change = true;
					break;
				// Messages 19 and 20 reformat the structure and reapply locks when they come from
				// a structure pane; from any other pane they refresh the selected column's
				// structure pane.
				case 19:
					if (colleague.getType()==STRUCT_TEXT_COLLEAGUE){
						doStructChanged = true;
						changeLocks = true;
					}else
						refreshStruct = true;
					break;
				case 20:
					if (colleague.getType()==STRUCT_TEXT_COLLEAGUE){
						doStructChanged = true;
						changeLocks = true;
					}else
						refreshStruct = true;
					break;
				// Message 22 selects the data pane's column, or the meta pane, and skips the menu
				// update.
				case 22:
					if (colleague.getType()==DATA_TEXT_COLLEAGUE)
						frameGE.selectColumn( windowIndex );
					else if (colleague.getType()==META_TEXT_COLLEAGUE)
						frameGE.selectMeta();
					doUpdateMenus = false;
					break;
				case 23:
					// The message is printed only for a structure pane with a collapsed node,
					// while the beep always sounds.
					if (colleague.getType()==STRUCT_TEXT_COLLEAGUE && !modelGE.getStruct(selectedColumn).isAllExpanded())
						System.out.print( "The structure cannot be edited if one or more triangles are closed" );
					Platform.beep();
					break;
				case 24:
					if (colleague.getType()==STRUCT_TEXT_COLLEAGUE)
						frameGE.structTextChanged( modelGE.getStruct(windowIndex),
													frameGE.getStructTextPane(windowIndex));
					else if (colleague.getType()==ENTER_TEXT_COLLEAGUE)
						frameGE.enterTextChanged();
					break;
				// From a structure pane, clears its selection and rechecks its text; otherwise
				// clears the data selections and rebuilds the entry trees of every shown column.
				case 25:
					if (colleague.getType()==STRUCT_TEXT_COLLEAGUE){
						frameGE.getStructTextPane(selectedColumn).clearSelection();
						frameGE.structTextChanged( modelGE.getStruct(windowIndex),
													frameGE.getStructTextPane(windowIndex));
					}else{
						frameGE.clearDataSelections();
						for (int ci=0; ci<columnsShown; ci++)
							modelGE.getDataRaster(ci).updateEntryTree( true, true );
					}
					break;
				case 26:{
					// Starts an undo record for typing; if UndoTextEdit throws CancelException,
					// the undo command is set to null. The cast requires the colleague to be an
					// ADataStringPane.
					ADataStringPane dsp = (ADataStringPane)colleague;
					UndoTextEdit undoCommand = null;
					try{
						undoCommand = new UndoTextEdit(dsp, "Undo Typing","Redo Typing", false, false);
					}catch (CancelException ignore){}
					frameGE.setUndoCommand(undoCommand);
					doUpdateMenus = false;
					break;
				}
				// Page scrolling from the enter pane scrolls the pane it edits: the meta pane when
				// it is selected, else the selected data column.
				case 27:
					if (colleague.getType()==STRUCT_TEXT_COLLEAGUE)
						frameGE.getStructTextPane(windowIndex).scrollPageUp();
					else if (colleague.getType()==ENTER_TEXT_COLLEAGUE){
						ABigScrollTextPane abstp;
						if (modelGE.getSelectedMeta())
							abstp = frameGE.getMetaTextPane();
						else
							abstp = frameGE.getDataTextPane(modelGE.getSelectedColumn());
						abstp.scrollPageUp();
					}
					break;
				case 28:
					if (colleague.getType()==STRUCT_TEXT_COLLEAGUE)
						frameGE.getStructTextPane(windowIndex).scrollPageDown();
					else if (colleague.getType()==ENTER_TEXT_COLLEAGUE){
						ABigScrollTextPane abstp;
						if (modelGE.getSelectedMeta())
							abstp = frameGE.getMetaTextPane();
						else
							abstp = frameGE.getDataTextPane(modelGE.getSelectedColumn());
						abstp.scrollPageDown();
					}
					break;
				case 29:{//mouse wheel
					// The value is the wheel click count, and only data string panes that sit in a
					// big scroll pane scroll.
					int wheelClicks = (Integer)value;
					if (colleague instanceof ADataStringPane){
						ADataStringPane adsp = (ADataStringPane)colleague;
						ABigScrollTextPane abstp = adsp.getBigScrollTextPane();
						if (abstp!=null)
							abstp.scrollLines(wheelClicks);
					}
					break;
				}
				case 100:
					// For metadata this clears the meta selections and rebuilds the meta entry
					// tree. For fork data the colleague index is the fork index, and that fork's
					// selections are cleared and its entry tree rebuilt, unless the value is the
					// frame itself, the notice doSave sends so selections stay.
					if (colleague.getType()==META_DATA_COLLEAGUE){
						frameGE.clearMetaSelections();
						modelGE.getMetaDataRaster().updateEntryTree( true, true );
					} else if (value!=frameGE){
						int forkIndex = colleague.getIndex();
						frameGE.clearDataSelections( forkIndex );
						modelGE.getDataRaster(selectedColumn, forkIndex).updateEntryTree( true, true );
					}
					break;
				// Messages 200 and 201 reformat the selected column's structure and reapply locks.
				case 200:
					doStructChanged = true;
					changeLocks = true;
					break;
				case 201:
					doStructChanged = true;
					changeLocks = true;
					break;
				default:
					break;
			}
			selectedColumn = modelGE.getSelectedColumn();
			windowIndex = modelGE.getMappedIndex(colleagueIndex);
			if (change){
				// A data pane change spreads its selection to the enter, structure and other panes
				// and scrolls the selected column into view; an undo colleague resyncs only the
				// enter and structure panes.
				if (colleague.getType()==DATA_TEXT_COLLEAGUE){
					ModelTextSelection selection = frameGE.getModelTextSelection(windowIndex);
					frameGE.clearEnterText();
					frameGE.updateEnter(true);
					frameGE.updateStructSelection();
					frameGE.updateOtherSelections( selection );
					frameGE.impFge.revealSelectedColumn();
				}else if (colleague.getType()==META_TEXT_COLLEAGUE){
					frameGE.metaSelectionChanged(true, true);
				}else if (colleague.getType()==UNDO_COLLEAGUE){
					frameGE.clearEnterText();
					frameGE.updateEnter(false);
					frameGE.updateStructSelection();
				}
			}
			if (doShiftArrow){
				ModelTextSelection selection = frameGE.getModelTextSelection(windowIndex);
				frameGE.updateOtherSelections( selection );
			}
			if (doStructChanged){
				frameGE.doReformatStructure(modelGE.getStruct(selectedColumn),
						frameGE.getStructTextPane(selectedColumn));
			}
			// Each structure pane stays locked when the structure is locked or any node in its
			// structure is collapsed.
			if (changeLocks){
				boolean structLocked = modelGE.getStructureLocked();
				for (int ci=0; ci<5; ci++){
					frameGE.getStructTextPane( ci ).getDataStringPane().setLocked(
							structLocked || !modelGE.getStruct(ci).isAllExpanded() );
				}
			}
			if (refreshStruct)
				frameGE.getStructTextPane(selectedColumn).getDataStringPane().refresh();
			if (doUpdateMenus)
				frameGE.updateMenusAndControlsOnUIThread(true);
		}
	}

	/**
	 * Calls nest: two suspends need two resumes before messages are handled again. Handling runs
	 * whenever the count is 0 or less, so an unmatched resume leaves it negative and the next
	 * suspend does not silence handleAction.
	 */
	public void suspend(){
		suspendCount++;
	}
	public void resume(){
		suspendCount--;
	}
}
