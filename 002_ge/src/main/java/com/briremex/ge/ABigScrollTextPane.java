/*
 * Shows a Raster's text in an ADataStringPane and keeps two scroll models in step with the pane's
 * top row, left column and visible size: a long-valued vertical one and an optional int-valued
 * horizontal one. Every constructor ends in init, which builds the pane and models, subscribes to
 * the raster, tab stops and selection, and then creates the platform object impBstp. Scrollbar
 * moves reach scrollStateChanged on the UI thread, which moves the pane and calls rasterChanged.
 * That path and the scroll helpers end in adjustScrollBars, which recomputes both ranges from row
 * and column counts and the pane bounds. Observer notifications are likewise replayed on the UI
 * thread in update.
 */
package com.briremex.ge;

import java.util.Observable;
import java.util.Observer;

// Scrollable text view combining an ADataStringPane with vertical and
// horizontal scroll models


public class ABigScrollTextPane extends AView implements Observer, IWaiting
{
	private static final boolean SHOW_TAB_BAR = true;
	private static final boolean SHOW_RESIZE_BAR = true;
	private static final boolean SHOW_FINE_TUNING = true;
	private static final boolean SHOW_H_SCROLLBAR = true;
	private static final boolean INSET_FOR_GROW_BOX = true;
	public static final int BAR_HEIGHT = 10;
	public static final int FINE_TUNE_BUTTON_HEIGHT = 15; // fine tuning

	protected String name;
	protected Raster raster;
	protected ModelTabStops modelTabStops;
	protected ModelTextSelection modelTextSelection;
	protected ADataStringPane dataStringPane;


	/**
	 * The vertical model holds row numbers as longs; the horizontal model may stay null when no
	 * horizontal scrollbar is shown and none is passed in, so every horizontal use checks for null
	 * first.
	 */
	protected ALongBoundedRangeModel verticalScrollModel;
	protected ScrollBarPropertyModel verticalScrollProperties;
	protected ABoundedRangeModel horizontalScrollModel = null;
	protected ScrollBarPropertyModel horizontalScrollProperties = null;

	// used to prevent update processing from triggering recursive updates
	protected boolean programUpdate = false;

	protected ObservableFlag highlightFlag = new ObservableFlag();

	protected ObservableObject latestResizedObject = null;

	/**
	 * Last visible-row count computed by the scroll helpers, never below 1 once computed.
	 */
	protected long visibleRows = 0;
	/**
	 * Non-null only while a delayed scrollbar adjustment is pending; update creates it and
	 * doFinalAction clears it.
	 */
	protected AdjustScrollThread adjustScrollThread = null;

	/**
	 * These defaults hold only until init runs, which every constructor calls and which overwrites
	 * all five flags.
	 */
	protected boolean showHScrollbar = SHOW_H_SCROLLBAR, 
		showFineTuning = !SHOW_FINE_TUNING, showTabBar = false, 
		showResizeBar = false;
	protected boolean insetForGrowBox = false; 

	protected AView awindow;
	protected BigScrollTextPane_Impl impBstp = null;
	/**
	 * Used only while impBstp is null; once init has created impBstp, waiting state lives there.
	 */
	protected boolean waiting = false;


	static final int MAX_THUMBWHEELS = 20;
	/**
	 * init sets this to 1; getMinimumSize reserves one thumbwheel width per component.
	 */
	protected int scrollComponentCount = 0;

	/**
	 * Builds a fresh Struct, tab stops, selection and Raster, then calls init with tab bar, resize
	 * bar, fine tuning and horizontal scrollbar off. setEditable must follow init, because it goes
	 * to dataStringPane, which init creates.
	 */
	public ABigScrollTextPane (String name, Data data, AView awindow, 
			 boolean insetForGrowBox)
	{
		Struct struct = new Struct();
		StructData sd = new StructData ("text...(wuE);");
		sd.setName ("StructData for " + name);
		struct.parseText (sd);
		ModelTabStops modelTabStops = new ModelTabStops();
		ModelTextSelection modelTextSelection = new ModelTextSelection();
		modelTextSelection.setName(name);


		Raster raster = new Raster (data, struct, modelTabStops,
				modelTextSelection, null);

		init (name, raster, modelTabStops, modelTextSelection, false,
			false, awindow, false, false, 
			insetForGrowBox);
		
		this.setEditable (1);
	}


	/**
	 * The caller's horizontal model and properties are stored before init, so init's
	 * showHScrollbar=false path keeps them and still attaches its observer to that model.
	 */
	public ABigScrollTextPane (String name, Data data, AView awindow,
			ABoundedRangeModel horizontalScrollModel,
			ScrollBarPropertyModel horizontalScrollProperties)
	{

		this.horizontalScrollModel = horizontalScrollModel;
		this.horizontalScrollProperties = horizontalScrollProperties;
		Struct struct = new Struct();
		StructData sd = new StructData ("text...(uE);");
		sd.setName ("StructData for " + name);
		struct.parseText (sd);
		ModelTabStops modelTabStops = new ModelTabStops();
		ModelTextSelection modelTextSelection = new ModelTextSelection();
		modelTextSelection.setName(name);

		Raster raster = new Raster (data, struct, modelTabStops,
				modelTextSelection, null);

		init (name, raster, modelTabStops, modelTextSelection, false, false, 
			awindow, false, false, false); 
		this.setEditable (1);
	}


	public ABigScrollTextPane (String name, Data data, String structText,
			 AView awindow, boolean insetForGrowBox)
	{
		Struct struct = new Struct();
		StructData sd = new StructData (structText);
		sd.setName ("StructData for " + name);

		Object result = struct.parseText(sd);

		// A non-null result from parseText marks the caller's text as rejected; the same Struct is
		// then re-parsed from fixed text so the raster is still built from a parsed struct.
		if (result != null)
		{
			if (AppGE.DEBUG)
			System.out.println ("Invalid struct for " + name);
			struct.parseText (new StructData ("text...(w);"));
		}

		ModelTabStops modelTabStops = new ModelTabStops();
		ModelTextSelection modelTextSelection = new ModelTextSelection();
		modelTextSelection.setName(name);

		Raster raster = new Raster (data, struct, modelTabStops,
				modelTextSelection, null);

		init (name, raster, modelTabStops, modelTextSelection, false, false, 
			awindow, false, false, insetForGrowBox); 

		this.setEditable (1);
	}


	// construct based on existing raster, etc.

	public ABigScrollTextPane (String name, Raster raster,
			ModelTabStops modelTabStops, ModelTextSelection modelTextSelection,
			boolean showTabBar, boolean showResizeBar, AView awindow, 
			boolean showFineTuning, boolean showHScrollbar, 
			ObservableObject latestResizedObject)
	{
		// Only this constructor sets latestResizedObject; the others leave it null. It reuses the
		// given raster and models as they are and does not call setEditable.
		this.latestResizedObject = latestResizedObject;
		init (name, raster, modelTabStops, modelTextSelection, showTabBar,
			showResizeBar, awindow, showFineTuning, showHScrollbar, 
			false); 
	}


	public void setStruct(String structText)
	{
		raster.setStruct(structText);
	}


	/**
	 * Each waiting call forwards to impBstp when it exists and otherwise uses the local flag.
	 */
	public void setWaiting()
	{
		if (impBstp != null)
		{
			impBstp.setWaiting();
		}
		else
			waiting = true;
	}


	public void clearWaiting()
	{
		if (impBstp != null)
		{
			impBstp.clearWaiting();
		}
		else
			waiting = false;
	}


	public boolean isWaiting()
	{
		if (impBstp != null)
			return (impBstp.isWaiting());
		else
			return waiting;
	}


	public void dispose()
	{
		raster.dispose();
		dataStringPane.dispose();

		// The field is read once into a local, so the null check and cancel use the same thread
		// even if doFinalAction clears the field on the UI thread in between.
		AdjustScrollThread tmpAdjustScrollThread = adjustScrollThread;
			if (tmpAdjustScrollThread != null)
				tmpAdjustScrollThread.cancel();

	}


	/**
	 * Order matters here: dataStringPane and the models must exist before adjustScrollBars runs at
	 * the end. impBstp is created after the observers are attached, so the first scrollbar sync
	 * can reach the platform object.
	 */
	public void init(String name, Raster raster, ModelTabStops modelTabStops,
			ModelTextSelection modelTextSelection, boolean showTabBar, 
			boolean showResizeBar, AView awindow, boolean showFineTuning,
			boolean showHScrollbar, boolean insetForGrowBox)
	{
		this.name = name;
		raster.setName (name);
		this.raster = raster;
		this.modelTabStops = modelTabStops;
		this.modelTextSelection = modelTextSelection;
		this.showTabBar = showTabBar;
		this.showResizeBar = showResizeBar;
		this.showFineTuning = showFineTuning;
		this.awindow = awindow;

		this.showHScrollbar = showHScrollbar;
		this.insetForGrowBox = insetForGrowBox;

		dataStringPane = new ADataStringPane (name, modelTabStops, 
			modelTextSelection, raster, this);
		dataStringPane.setMinimumSize (new ADimension (0, 0));

		verticalScrollModel = new ALongBoundedRangeModel ();
		verticalScrollProperties = new ScrollBarPropertyModel (1L, 10L);
		// Each vertical model change is replayed on the UI thread as scrollStateChanged, which
		// moves the pane to the model's value.
		verticalScrollModel.addObserver (new Observer()
			{ public void update (Observable t, Object arg)
				{
					AppGE.getApp().invokeOnUIThread (new Runnable()
			{ public void run() { scrollStateChanged(); } }, true);
				}
			} );

		if (showHScrollbar)
		{
			horizontalScrollModel = new ABoundedRangeModel ();
			horizontalScrollProperties = new ScrollBarPropertyModel ();
		}

		scrollComponentCount = 1;
		// This tests the field, not showHScrollbar, so a model passed to the second constructor is
		// observed too.
		if (horizontalScrollModel != null)
		{
			horizontalScrollModel.addObserver (new Observer()
        		{ public void update (Observable t, Object arg)
        			{
					AppGE.getApp().invokeOnUIThread (
						new Runnable() {
						public void run() { 
							scrollStateChanged(); 
							} 
						 }, true);
        				}
			} );
		}


		raster.addObserver (this);
		modelTabStops.addObserver (this);
		modelTextSelection.addObserver (this);

		impBstp = AGraphics.makeBigScrollTextPane (this, awindow);
		setGraphicsObject(impBstp);
		adjustScrollBars (false);

	}


	/**
	 * The fine-tuning calls all forward to impBstp and so need init to have run.
	 */
	public boolean canAddFineTuning()
	{
		return (impBstp.canAddFineTuning());
	}


	public void addFineTuning()
	{
		impBstp.addFineTuning();
	}


	public boolean canRemoveFineTuning()
	{
		return (impBstp.canRemoveFineTuning());
	}


	public void removeFineTuning()
	{
		impBstp.removeFineTuning();
	}


	public ADataStringPane getDataStringPane()
	{
		return dataStringPane;
	}

	public ModelTextSelection getModelTextSelection()
	{
		return modelTextSelection;
	}

	public ModelTabStops getModelTabStops()
	{
		return modelTabStops;
	}

	public Raster getRaster()
	{
		return raster;
	}

	public String getName()
	{
		return name;
	}


	public boolean getShowTabBar()
	{
		return showTabBar;
	}


	public boolean getShowResizeBar()
	{
		return showResizeBar;
	}


	public boolean getShowHScrollbar()
	{
		return showHScrollbar;
	}


	public boolean getShowFineTuning()
	{
		return showFineTuning;
	}


	public ALongBoundedRangeModel getVerticalScrollModel()
	{
		return verticalScrollModel;
	}


	public ScrollBarPropertyModel getVerticalScrollProperties()
	{
		return verticalScrollProperties;
	}


	public ABoundedRangeModel getHorizontalScrollModel()
	{
		return horizontalScrollModel;
	}


	public boolean getInsetForGrowBox()
	{
		return insetForGrowBox;
	}


	public ScrollBarPropertyModel getHorizontalScrollProperties()
	{
		return horizontalScrollProperties;
	}


	public ObservableFlag getHighlightFlag()
	{
		return highlightFlag;
	}


	public ObservableObject getLatestResizedObject()
	{
		return latestResizedObject;
	}


	/**
	 * Observers of highlightFlag see the new value only through this explicit notify.
	 */
	public void setBarHighlight (boolean highlight)
	{
		highlightFlag.setValue(highlight);
		highlightFlag.notifyObservers();
	}


	public static String debugSetTextFor = "Enter";

	public void setText (String text)
	{
		raster.setText (text);
	}


	/**
	 * The text is set first so the style range covers the new byte length.
	 */
	public void setText (String text, int style)
	{
		setText (text);
		setTextStyle (style);
	}


	/**
	 * The range end is the byte length times eight: 10 bytes gives LongRange(0, 80).
	 */
	public void setTextStyle (int style)
	{
		clearTextStyles();
		addTextStyle(new LongRange (0, getByteLength()*8), style);
	}


	public void appendText (String text)
	{
		raster.appendText (text);
	}


	public void setData (byte[] bytes)
	{
		raster.replaceData (bytes);
	}


	public void redirectToData (Data data)
	{
		raster.replaceData (data);
	}


	public String getText ()
	{
		return raster.getData().getText();
	}


	public void setText (String text, RangeReferenceList unitMap,
		Unit mappedRoot)
	{
		raster.setText (text, unitMap, mappedRoot);
	}


	public void addTextStyle (LongRange range, int style)
	{
		raster.addTextStyle (range, style);
	}


	public void clearTextStyles ()
	{

		raster.clearTextStyles();

	}


	public void selectAll ()
	{
raster.selectAllData();
	}


	/**
	 * Walks the entry chain from the root, comparing mapped units by identity. The first match
	 * selects its row from column 0 to 1024; if nothing matches, the selection is left unchanged.
	 */
	public void selectMappedUnit (Unit mappedUnit)
	{
		Entry e = raster.getRootEntry();
		Entry finde = null;
		while (e != null && finde == null)
		{
			if (e.getMappedUnit() == mappedUnit)
				finde = e;
			else
				e = e.nextEntry();
		}

		if (finde != null)
		{
			this.modelTextSelection.setSelection(finde.row, 0,
					finde.row, 1024);
		}
	}


	public void clearSelection()
	{
		modelTextSelection.clearSelection();
	}


	public void focusText()
	{
		dataStringPane.requestFocus();
	}


	public long getByteLength()
	{
		return raster.getData().byteSize();
	}


	public void setEditable (int editable)
	{
		dataStringPane.setEditable (editable);
	}


	/**
	 * adjustForSize re-counts visible columns with the new character width, and clearBuffer makes
	 * rows render again before the repaint.
	 */
	public void setFont(AFont font)
	{
		dataStringPane.setFont(font);
		adjustForSize();
		raster.clearBuffer();
		repaint();
	}


	/**
	 * The flag is set while adjustScrollBars runs, so a rasterChanged reached through its own
	 * scroll-model notifications returns at once instead of recursing.
	 */
	protected void rasterChanged (Object arg)
	{
		if (!programUpdate)
		{
			programUpdate = true;
			adjustScrollBars(false);
			programUpdate = false;
		}
	}

	public void adjustForSize()
	{
		adjustScrollBars (false);

		int margins = 0;
		AInsets insets = dataStringPane.getMargin();
		if (insets != null)
			margins = insets.left + insets.right;

		// Example: width 420, margins 20 and char width 8 give 50 visible characters.
		int nchars = (dataStringPane.getBounds().width - margins) / 
			dataStringPane.getCharWidth();

		modelTabStops.setVisibleWidth (nchars);
		modelTabStops.notifyObservers (this);
	}


	public void scrollToRow (long row)
	{
		dataStringPane.setTopRow (row);
		adjustScrollBars (false);
	}


	/**
	 * Moves up a full page, clamped at 0: top 30 with 25 visible rows goes to 5; top 10 goes to 0.
	 */
	public void scrollPageUp()
	{
		int margins = 0;
		AInsets insets = dataStringPane.getMargin();
		if (insets != null)
			margins = insets.top + insets.bottom;

		raster.getNumRows();
		visibleRows = (dataStringPane.getBounds().height - margins) / dataStringPane.getRowHeight();
		if (visibleRows == 0)
			visibleRows = 1;

		long topRow = dataStringPane.getTopRow();

		topRow -= visibleRows;

		if (topRow < 0)
			topRow = 0;

		scrollToRow (topRow);
	}


	/**
	 * Moves down a page, clamped so the last page stays full: 100 rows, 25 visible and top 70
	 * gives 95, cut to 75. With fewer rows than fit, the second clamp gives 0.
	 */
	public void scrollPageDown()
	{
		int margins = 0;
		AInsets insets = dataStringPane.getMargin();
		if (insets != null)
			margins = insets.top + insets.bottom;

		long numRows = raster.getNumRows();
		visibleRows = (dataStringPane.getBounds().height - margins) / dataStringPane.getRowHeight();
		if (visibleRows == 0)
			visibleRows = 1;

		long topRow = dataStringPane.getTopRow();

		topRow += visibleRows;

		if (topRow > numRows - visibleRows)
			topRow = numRows - visibleRows;
		if (topRow < 0)
			topRow = 0;

		scrollToRow (topRow);
	}


	/**
	 * Same clamping as scrollPageDown, but by any number of lines; a negative count scrolls up.
	 */
	public void scrollLines (int lines)
	{
		int margins = 0;
		AInsets insets = dataStringPane.getMargin();
		if (insets != null)
			margins = insets.top + insets.bottom;

		long numRows = raster.getNumRows();
		visibleRows = (dataStringPane.getBounds().height - margins) / 
			dataStringPane.getRowHeight();
		if (visibleRows == 0)
			visibleRows = 1;

		long topRow = dataStringPane.getTopRow();

		topRow += lines;

		if (topRow > numRows - visibleRows)
			topRow = numRows - visibleRows;
		if (topRow < 0)
			topRow = 0;

		scrollToRow (topRow);
	}


	public void scrollToCol (int col)
	{
		dataStringPane.setLeftColumn (col);
		adjustScrollBars (false);
	}


	public ADimension getMinimumSize()
	{
		// Example: thumbwheel width 15, horizontal scrollbar on and both bars and fine tuning off
		// give a width of 20 and a height of 20.
		return new ADimension (5 + scrollComponentCount *
			 AGraphics.getThumbwheelWidth(), 5 + ((showTabBar || 
			showResizeBar) ? 10 : 0) + 
			(showHScrollbar ? AGraphics.getThumbwheelWidth() : 0) +
			(showFineTuning ? 10 : 0));
	}

	/**
	 * Runs the vertical and horizontal halves the same way. When everything fits and the view is
	 * unscrolled, the bar is disabled and the pane repainted directly. Otherwise the model gets
	 * the position, the visible count, 0, and a maximum that is at least position plus visible
	 * count. isAdjusting is passed through to the models.
	 */
	public void adjustScrollBars (boolean isAdjusting)
	{
      		int margins = 0;
		AInsets insets = dataStringPane.getMargin();
		if (insets != null)
			margins = insets.top + insets.bottom;

		long numRows = raster.getNumRows();
		visibleRows = (dataStringPane.getBounds().height - margins) / dataStringPane.getRowHeight();
		if (visibleRows == 0)
			visibleRows = 1;

		long topRow = dataStringPane.getTopRow();

		if (visibleRows >= numRows && topRow == 0)
		{
			verticalScrollProperties.setEnabled (false);
			verticalScrollProperties.notifyObservers (this);
			raster.clearBuffer();
			dataStringPane.repaint();
		}
		else
		{
			// The max keeps the thumb inside the range when scrolled past the end: 100 rows, 25
			// visible and top 90 give a maximum of 115.
			verticalScrollModel.setRangeProperties (topRow, visibleRows, 
				0, Math.max (numRows, visibleRows + topRow), isAdjusting);
	        	// A page moves one less than a screenful, so one row overlaps, but never less than
	        	// 1.
	        	verticalScrollProperties.setBlockIncrement (
				Math.max (visibleRows - 1, 1));
			verticalScrollProperties.setEnabled (true);
	        	verticalScrollProperties.notifyObservers (this);
		}


		margins = 0;
		if (insets != null)
			margins = insets.left + insets.right;

		int wholeCols = modelTabStops.getFullWidth();

		int visibleCols = (dataStringPane.getBounds().width - margins) / 
			dataStringPane.getCharWidth();

		int leftCol = dataStringPane.getLeftColumn();

		if (visibleCols >= wholeCols && leftCol == 0)
		{
			if (horizontalScrollProperties != null)
			{
				horizontalScrollProperties.setEnabled(false);
				horizontalScrollProperties.notifyObservers (this);
			}
			raster.clearBuffer();
			dataStringPane.repaint();
		}
		else
		{
			// Both objects must exist; a model given without properties, or the reverse, leaves
			// the horizontal range unchanged.
			if (horizontalScrollModel != null &&
				horizontalScrollProperties != null)
			{
				horizontalScrollModel.setRangeProperties (leftCol, 
					visibleCols, 0, Math.max (wholeCols, visibleCols +
					leftCol), isAdjusting);


		        	horizontalScrollProperties.setBlockIncrement
					(Math.max (visibleCols - 1, 1));
				horizontalScrollProperties.setEnabled(true);
		        	horizontalScrollProperties.notifyObservers (this);
			}
		}

		// Skipped while impBstp is null; the platform scrollbars are refreshed only after the
		// models are updated.
		if (impBstp != null)
			impBstp.adjustScrollBarsImpl();

	}


	/**
	 * Created by update for one kind of tab-stop change and given a 250 ms delay. Further such
	 * changes call resetTimer on the existing thread instead of starting another one.
	 */
	static class AdjustScrollThread extends ResetTimerThread
	{
		private static final long DELAY = 250; // ms

		final ABigScrollTextPane pane;

		public AdjustScrollThread (ABigScrollTextPane tpane)
		{
			super ("AdjustScrollThread", DELAY);
			pane = tpane;
		}


		public void doStartAction()
		{
		}


		public void doFinalAction()
		{
				AppGE.getApp().invokeOnUIThread
					(new Runnable() { public void run()
				{
					// After syncing, it cancels the thread and clears the pane's reference, so the
					// next change starts a new thread.
					pane.adjustScrollBars(false); 
					AdjustScrollThread t = 
						pane.adjustScrollThread;
					if (t != null)
					{
						t.cancel();
						pane.adjustScrollThread = null;
					}
				} } );

		}
	}


	/**
	 * Every notification is handled on the UI thread, and branches are tried in order, with the
	 * first match winning. A raster change flag re-syncs scrollbars or toggles waiting; tab-stop
	 * changes re-sync at once or via the delayed thread; a changed Unit repaints; a non-empty
	 * selection is scrolled into view.
	 */
	public void update (final Observable o, final Object arg)
	{
		AppGE.getApp().invokeOnUIThread (new Runnable()
		{ public void run()
			{
				if (o == raster &&
					raster.isChanged(1))
				{
					rasterChanged (arg);
				}

				else if (o == raster &&
					raster.isChanged(32))
				{
					// If both waiting flags are set at once, clearing takes precedence.
					if (raster.isChanged(
						512))
					{
						clearWaiting();

					}
					else
					if (raster.isChanged(
						256))
					{
						setWaiting();
					}
				}

				else if (o == modelTabStops &&
					modelTabStops.isChanged (1))
				{
					rasterChanged (arg);
				}

				else if (o == modelTabStops)
				{
					if (modelTabStops.isChanged (8))
					{
						if (adjustScrollThread != null)
							adjustScrollThread.resetTimer();
						else
						{
							adjustScrollThread = new AdjustScrollThread (ABigScrollTextPane.this);
							adjustScrollThread.start();
						}
					}
				}
				else if (o instanceof Unit)
				{
					Unit unit = (Unit)o;
					if (unit.isChanged (2))
					{
						dataStringPane.repaint();
					}

				}
				else if (o == modelTextSelection &&
					modelTextSelection.isChanged (1) &&
					!modelTextSelection.isSelectionClear())
				{
					long finalSelectedRow = modelTextSelection.
						getFinalSelectedRow();
					long topRow = dataStringPane.getTopRow();
					long bottomRow = topRow + dataStringPane.
						getNumVisibleRows() - 1;

					// Scrolls just far enough to show the row: top 10 with 20 visible rows makes
					// the bottom row 29, so row 35 gives scrollToRow(16).
					if (finalSelectedRow < topRow)
						scrollToRow (finalSelectedRow);
					else
					if (finalSelectedRow > bottomRow)
						scrollToRow (topRow + 
						(finalSelectedRow - bottomRow));


					// This return ends only the runnable; the vertical scrolling above has already
					// happened.
					if (horizontalScrollModel == null)
						return;


					// The selected column is reduced by one and clamped between 0 and the row's
					// string length.
					int finalSelectedCol = modelTextSelection.
						getFinalSelectedCol() - 1;
					DataString row = raster.getRow(finalSelectedRow, false);
					int length = row.getString().length();
					if (finalSelectedCol > length)
						finalSelectedCol = length;
					if (finalSelectedCol < 0)
						finalSelectedCol = 0;

					int leftCol = dataStringPane.getLeftColumn();
					int nVisibleCols = dataStringPane.getNumVisibleCols();
					int rightCol = leftCol + nVisibleCols - 1;

					// A pane with no visible columns resets to column 0; otherwise the same
					// minimal-scroll rule as rows applies: left 0 with 40 visible columns and
					// column 50 gives scrollToCol(11).
					if (nVisibleCols == 0)
						scrollToCol(0);
					else if (finalSelectedCol < leftCol)
						scrollToCol(finalSelectedCol);
					else if (finalSelectedCol > rightCol)
						scrollToCol(leftCol + 
						(finalSelectedCol - rightCol));
				}
			} } , true);
	}

	/**
	 * Copies the scroll models' values into the pane, then re-syncs the ranges through the guarded
	 * rasterChanged.
	 */
	public void scrollStateChanged()
	{
		long topRow = verticalScrollModel.getValue();
		dataStringPane.setTopRow (topRow);

		if (horizontalScrollModel != null)
		{
			int leftCol = horizontalScrollModel.getValue();
			dataStringPane.setLeftColumn (leftCol);
		}

		rasterChanged (null);

	}

}
