/*
 * Shows the rows of a Raster as text and turns mouse and key events into selection changes, edits
 * and expand or collapse requests. Events come in through handleEvent, which sends each event type
 * code to a mouse, key, focus or wheel handler. Those handlers change the selection through the
 * Raster and then report what happened to an optional mediator with sendAction. The pane observes
 * the tab stop model, the selection model and the raster, and repaints on the UI thread after each
 * notification. Painting makes two passes: one collects the visible selection segments entry by
 * entry, the other draws the text, the selection, the triangles and the popups. Static fields
 * shared by all panes record which pane the mouse last moved over or clicked in.
 */
package com.briremex.ge;

import java.util.Observable;
import java.util.Observer;

/**
 * Positions are kept in character cells. Rows are long and columns are int, and a column maps to
 * the pixel x of margin.left + (col - leftColumn) * charWidth. A row maps to the pixel y of
 * margin.top + (row - topRow) * rowHeight, and paint adds ascent to that to get the text baseline.
 */
public class ADataStringPane extends AView implements Observer, ITabTextPane,
    PopupListener, IColleague, AGeneralEventListener, IWaiting, IMousePane
{
    public final static int MIN_WIDTH = 5;
    public final static int MIN_HEIGHT = 5;

    /**
     * Action codes handed to the mediator through sendAction. Each one is a different value, so
     * the mediator can tell which user step caused the call. Some of them carry an event object,
     * such as a Boolean for shift or an Integer count of wheel clicks.
     */
    public static final int ENTER_ACTION = 1;
    public static final int TAB_ACTION = 2;
    public static final int EMPTY_BACKSPACE_ACTION = 3;
    public static final int EMPTY_FWD_DELETE_ACTION = 4;
    public static final int HOME_ACTION = 5;
    public static final int END_ACTION = 6;
    public static final int LEFT_ACTION = 7;
    public static final int RIGHT_ACTION = 8;
    public static final int UP_ACTION = 9;
    public static final int DOWN_ACTION = 10;
    public static final int BACKSPACE_ACTION = 11;
    public static final int FWD_DELETE_ACTION = 12;
    public static final int CHAR_TYPED_ACTION = 13;
    public static final int TRIPLE_CLICK_ACTION = 14;
    public static final int DOUBLE_CLICK_ACTION = 15;
    public static final int SELECTION_BEGIN_ACTION = 16;
    public static final int SELECTION_CONTINUE_ACTION = 17;
    public static final int SELECTION_FINISH_ACTION = 18;
    public static final int EXPAND_TRIANGLE_ACTION = 19;
    public static final int COLLAPSE_TRIANGLE_ACTION = 20;
    public static final int POPUP_ACTION = 21;
    public static final int ABOUT_TO_SELECT = 22;
    public static final int ATTEMPT_LOCKED_EDIT_ACTION = 23;
    public static final int EDIT_TEXT_ACTION = 24;
    public static final int EDIT_DATA_ACTION = 25;
    public static final int ABOUT_TO_BEGIN_TYPING_ACTION = 26;
    public static final int PAGE_UP_ACTION = 27;
    public static final int PAGE_DOWN_ACTION = 28;
    public static final int WHEEL_ACTION = 29;

    /**
     * Pixel size with three uses. setFont uses it as the smallest row height, and paint, print and
     * drawTriangleForEntry use it as the smallest triangle width and the largest triangle offset
     * above the baseline.
     */
    public static final int TRIANGLE_SIZE = 12;

    /**
     * Colour of the vertical line that paint draws at the selected tab stop.
     */
    static final AColor tabLineColor = new AColor(192, 192, 255);

    static final AColor[] dimBoxColors =
        { AColor.black, AColor.blue };

    /**
     * Outline colours for dimmed selections and carets. The main selection uses the entry at
     * dimBoxColor, and every other selection uses entry 0, so only the main selection can switch
     * to the second colour.
     */
    static final AColor[] dimLineColors =
        { new AColor(128, 128, 128), AColor.blue };

    /**
     * Drawing modes for the selection. SELECT_ON highlights the selected text and shows a blinking
     * caret while editing. SELECT_DIM outlines selections as boxes and shows a steady caret.
     * SELECT_OFF draws no selection. focusChange switches between ON and DIM.
     */
    public static final int SELECT_ON = 1;
    public static final int SELECT_OFF = 2;
    public static final int SELECT_DIM = 3;

    /**
     * Indexes into the colour arrays. setDimBoxColor picks which one the main selection uses in
     * dimmed mode.
     */
    public static final int DEFAULT_DIM_BOX = 0;
    public static final int SELECTED_DIM_BOX = 1;

    private int dimBoxColor = DEFAULT_DIM_BOX;

    private boolean waiting = false;

    /**
     * keyTyped compares the event character with these two values to pick out the enter and tab
     * keys.
     */
    static final char ENTER_KEY_CHAR = 3;
    static final char TAB_KEY_CHAR = '\t';

    /**
     * Font metrics are set only by setFont(AFont). charWidth is the width of "M", raised to 6
     * pixels for letterspaced fonts without anti-aliasing. rowHeight is ascent + descent +
     * leading, never less than TRIANGLE_SIZE.
     */
    private AFont afont;
    private int charWidth;
    private int ascent;
    private int descent;
    private int leading;
    private int rowHeight;
    /**
     * True only when "M" and "i" have the same width and the font is not letterspaced. It is
     * passed to every DataString.draw call.
     */
    private boolean monospaced;
    /**
     * Cursor code last chosen by mouseMoved, so that resetLatestCursor can apply it again.
     */
    private int latestCursor = 1;
    private ModelTabStops modelTabStops = null;
    private ModelTextSelection modelTextSelection = null;
    private Raster raster = null;
    private ABigScrollTextPane bigScrollTextPane = null;
    /**
     * Inset in pixels around the text, by default 2 on the left and 0 elsewhere. getRowCol,
     * getNumVisibleRows, getNumVisibleCols and the drawing code all take it into account.
     */
    private AInsets margin = new AInsets(0, 2, 0, 0);
    /**
     * First raster row at the top of the pane. It is a long to match raster.getNumRows, and
     * setTopRow keeps it in range.
     */
    private long topRow = 0;
    private int leftColumn = 0;
    /**
     * True until the first edit after a reset. It makes ABOUT_TO_BEGIN_TYPING_ACTION go out once
     * per run of typing, and mouse presses, the navigation keys and resetBeginTyping set it back
     * to true.
     */
    private boolean beginTyping = true;
    private int selectMode = SELECT_DIM;
    /**
     * Entry whose triangle was pressed. While it is non-null, drag and release animate the
     * triangle instead of changing the selection.
     */
    private Entry pressedTriangleEntry = null;
    /**
     * Row whose expand or collapse was asked for, or -1 when none is waiting. While it matches a
     * row, paint draws that row's triangle in its pending form; pendingEntryUp says whether the
     * request was an expand (true) or a collapse (false). update resets it when the raster reports
     * a change.
     */
    private long pendingEntryRow = -1;
    private boolean pendingEntryUp;
    private long pressedTriangleRow;
    /**
     * Phase last drawn for the pressed triangle, using the phase numbers of drawTriangleForEntry.
     * doMouseDragged redraws only when the phase changes.
     */
    private int pressedTrianglePhase = 0;
    /**
     * Click count of the last press. getMultiClickRange uses it: 2 selects a word and 3 selects a
     * whole row.
     */
    private int clickCount;
    /**
     * Range fixed at mouse press. For a shift press it is the existing selection, for a double or
     * triple click it is the word or row, and for a plain press it is null. setNextSelection grows
     * the selection from it while dragging and on release.
     */
    private RowColRange startClickRange = null;
    /**
     * Entries found under the mouse. While popupEntry is non-null, drag and release leave the
     * selection alone. pressedButtonEntry holds the button under the press, and it toggles only if
     * the same button is under the release.
     */
    private EntryWithOffsets popupEntry = null;
    private EntryWithOffsets buttonEntry = null;
    private EntryWithOffsets pressedButtonEntry = null;
    /**
     * Editing modes. With EDIT_ON editing is always on. With EDIT_IN_PLACE_ONLY each mouse press
     * turns editing on or off depending on whether the raster says the new selection can be edited
     * in place. With EDIT_OFF editing stays off.
     */
    public static final int EDIT_OFF = 0;
    public static final int EDIT_ON = 1;
    public static final int EDIT_IN_PLACE_ONLY = 2;
    private int editMode = EDIT_OFF;
    /**
     * When false, keyTyped refuses ordinary keys with a beep. Enter, tab actions and the
     * empty-data delete actions are checked before this flag and still work.
     */
    private boolean editing = false;
    /**
     * When true, typed characters, deletes and, unless processTabAsAction is set, tabs are refused
     * with ATTEMPT_LOCKED_EDIT_ACTION and a beep. Navigation keys still move the selection,
     * because the switch handles them before it checks this flag.
     */
    private boolean locked = false;
    private boolean selectable = true;
    /**
     * Lets an editing pane accept keys even while it is not visible.
     */
    private boolean invisibleTypingOK = false;
    /**
     * The tab key can either be reported as TAB_ACTION, or be typed as two spaces instead of a tab
     * character.
     */
    private boolean processTabAsAction = false;
    private boolean processTabAs2Spaces = false;

    // blink thread variables
    protected BlinkThread blinkThread = null;
    /**
     * The caret is drawn only while this is true, and only when in SELECT_ON mode with editing on.
     * BlinkThread flips it every blinkTime milliseconds.
     */
    protected boolean blinkState = true;
    protected static final int blinkTime = 500;

    /**
     * Set by setMediator. When the mediator is null, sendAction does nothing and the suspend and
     * resume calls around edits are skipped.
     */
    protected IMediator mediator;
    protected int colleagueType;
    protected int colleagueIndex;

    /**
     * Scratch arrays kept across calls and cleared at the start of paint and print, so each
     * repaint reuses them instead of allocating new ones.
     */
    private LongArray paintLongArray1 = new LongArray();
    private LongArray paintLongArray2 = new LongArray();
    private IntArray paintIntArray1 = new IntArray();
    private IntArray paintIntArray2 = new IntArray();
    private IntArray paintIntArray3 = new IntArray();
    private IntArray paintIntArray4 = new IntArray();
    private BooleanArray paintBoolArray1 = new BooleanArray();
    private BooleanArray paintBoolArray2 = new BooleanArray();
    private BooleanArray paintBoolArray3 = new BooleanArray();

    // blinking cursor thread
    protected static class BlinkThread extends Thread {
        /**
         * Pane whose blinkState this thread flips and whose repaint it posts.
         */
        final ADataStringPane pane;

        /**
         * Makes itself the pane's current blink thread and starts at once. Any earlier thread then
         * sees that it is no longer current and ends after its next sleep.
         */
        public BlinkThread(ADataStringPane pane, String name)
        {
            super("BlinkThread/" + name);
            this.pane = pane;
            pane.blinkThread = this;
            pane.blinkState = true;
            start();
        }

        public void run()
        {
            // Posted to the UI thread, so the pane is repainted there rather than on this thread.
            Runnable runRepaint = new Runnable() {
                public void run()
                {
                    // call repaint of pane not of blink thread
                    pane.repaint();
                }
            };
            // The thread runs while it is still the pane's current blink thread. paint or dispose
            // setting the field to null, or to another thread, stops it within one blinkTime.
            while(pane.blinkThread == this) {
                try {
                    sleep(blinkTime);
                } catch(InterruptedException exc) {
                    // don't care
                }
                // Flips the state first and then posts a repaint, so each repaint shows the new
                // caret state.
                pane.blinkState = !pane.blinkState;
                AppGE.getApp().invokeOnUIThread(runRepaint);
            }
            // Leaves the caret visible, so the next single-point selection starts with the caret
            // showing.
            pane.blinkState = true;
        }
    }

    // protected static members

    protected static ADataStringPane mouseMovedPane = null;
    /**
     * Shared by all panes and read and written only through the synchronized static methods below.
     * dispose clears whichever of them point at the pane being disposed.
     */
    protected static RowCol mouseMovedRowCol = null;
    protected static ADataStringPane mouseClickedPane = null;
    protected static RowCol mouseClickedRowCol = null;
    protected static int mouseClickedCount = 0;

    protected String name;

    // phases of a pressed triangle
    private static final int START = 0;
    private static final int PRESSED_START = 1;
    private static final int PRESSED_MIDDLE = 2;
    private static final int PRESSED_FINAL = 3;
    private static final int FINAL = 4;

    /**
     * Equal to the pause, in milliseconds, that mouseReleased sleeps between triangle animation
     * frames.
     */
    static final int TRIANGLE_DELAY = 67;

    @Override
    public ABigScrollTextPane getBigScrollTextPane()
    {
        return this.bigScrollTextPane;
    }

    @Override
    public void setWaiting()
    {
        waiting = true;
    }

    @Override
    public void clearWaiting()
    {
        waiting = false;
    }

    @Override
    public boolean isWaiting()
    {
        return waiting;
    }

    /**
     * Clearing blinkThread stops any running blink thread. Clearing the static fields that name
     * this pane stops them from holding on to it after disposal.
     */
    @Override
    public void dispose()
    {
        blinkThread = null;
        if(mouseMovedPane == this) mouseMovedPane = null;
        if(mouseClickedPane == this) mouseClickedPane = null;
    }

    // class methods

    public static synchronized ADataStringPane getMouseMovedPane() {
        return mouseMovedPane;
    }

    public static synchronized ADataStringPane getMouseClickedPane() {
        return mouseClickedPane;
    }

    /**
     * Returns the row and column only if this pane is the one recorded last. Any other pane gets
     * null.
     */
    public static synchronized RowCol getMouseMovedRowCol(
        ADataStringPane pane)
    {
        if(mouseMovedPane == pane) return mouseMovedRowCol;
        else return null;
    }

    /**
     * Same rule as getMouseMovedRowCol, for the last click.
     */
    public static synchronized RowCol getMouseClickedRowCol(
        ADataStringPane pane)
    {
        if(mouseClickedPane == pane) return mouseClickedRowCol;
        else return null;
    }

    public static synchronized int getMouseClickedCount(ADataStringPane pane) {
        return mouseClickedCount;
    }

    protected static synchronized void setMouseMoved(
        ADataStringPane pane, RowCol rowCol)
    {
        mouseMovedPane = pane;
        mouseMovedRowCol = rowCol;
    }

    /**
     * The counter goes up on every click, so two clicks on the same cell still give different
     * counts.
     */
    protected static synchronized void setMouseClicked(
        ADataStringPane pane, RowCol rowCol)
    {
        mouseClickedPane = pane;
        mouseClickedRowCol = rowCol;
        ++mouseClickedCount;
    }

    /**
     * Clears the record only if this pane still owns it. This way an exit event cannot wipe out a
     * position that another pane has recorded since.
     */
    protected static synchronized void clearMouseMoved(ADataStringPane pane) {
        if(mouseMovedPane == pane) {
            mouseMovedPane = null;
            mouseMovedRowCol = null;
        }
    }

    public void setInvisibleTypingOK(boolean invisibleTypingOK) {
        this.invisibleTypingOK = invisibleTypingOK;
    }

    public void resetBeginTyping() {
        beginTyping = true;
    }

    public void setProcessTabAsAction(boolean processTabAsAction) {
        this.processTabAsAction = processTabAsAction;
    }

    public void setProcessTabAs2Spaces(boolean processTabAs2Spaces) {
        this.processTabAs2Spaces = processTabAs2Spaces;
    }

    /**
     * Repaints only when the index really changes. The value indexes dimLineColors, so it must be
     * 0 or 1.
     */
    public void setDimBoxColor(int dimBoxColor) {
        if(this.dimBoxColor != dimBoxColor) {
            this.dimBoxColor = dimBoxColor;
            repaint();
        }
    }

    public boolean isSelectionEmpty() {
        return modelTextSelection.isSelectionEmpty();
    }

    public boolean isSelectionClear() {
        return modelTextSelection.isSelectionClear();
    }

    /**
     * Copies the selected part of the raster to the clipboard as plain text.
     */
    public void copy() {
        AClipboardFrame.setClipboardString(
            raster.getSelectedDataText().getString());
    }

    /**
     * Text on the clipboard takes priority and replaces the selected text. When there is no
     * string, the raw clipboard data replaces the selected data. A CancelException from the raster
     * quietly abandons the paste.
     */
    public void paste() throws OutOfMemoryException {
        String str = AClipboardFrame.getClipboardString();
        if(str != null) {
            try {
                raster.setSelectedDataText(
                    str, false, false, false, this, EDIT_TEXT_ACTION);
            } catch(CancelException exc) {

            }
        }
        else {
            pasteData(AClipboardFrame.getClipboardData(true));
        }
    }

    /**
     * Replaces the text and sets a selection from an anchor to a final row and column, reported as
     * an EDIT_TEXT_ACTION.
     */
    public void setTextAndSelection(byte[] text, long anchorRow,
        int anchorCol, long finalRow, int finalCol)
    {
        raster.setTextAndSelection(text, anchorRow, anchorCol, finalRow,
            finalCol, false, this, ADataStringPane.EDIT_TEXT_ACTION);
    }

    public boolean pasteData() throws OutOfMemoryException {
        return pasteData(AClipboardFrame.getClipboardData(true));
    }

    /**
     * Replaces the selected span, from the start offset for a length of end minus start, with all
     * of data.bitSize() of the given data, in the platform's byte order. For example, offsets 16
     * and 48 replace a span of 32 with the whole clip. If either offset is negative, it returns
     * false and sends no action.
     */
    public boolean pasteData(Data data) {
        boolean success = true;
        final long BITS_PER_BYTE = 8;

        long selStart = raster.getStartSelectionOffset();
        long selEnd = raster.getEndSelectionOffset();

        if(selStart >= 0 && selEnd >= 0) {
            Data dataTarget = raster.getData();
            boolean bigEndian = Platform.getBigEndian();
            dataTarget.replaceFrom(data, 0, data.bitSize(),
                selStart, selEnd - selStart, bigEndian);
            sendAction(EDIT_DATA_ACTION, null);
        }
        else {
            success = false;
        }
        return success;
    }

    /**
     * Replaces the selection with an empty string, which deletes the selected text. A cancel is
     * ignored.
     */
    public void clear() throws CancelException {
        try {
            raster.setSelectedDataText(
                "", false, false, false, this, EDIT_TEXT_ACTION);
        } catch(CancelException exc) {
        }
    }

    /**
     * A word for double-click purposes is a run of ASCII letters, digits, '$' and '_'.
     */
    private boolean isDoubleClickChar(char c) {
        return c == '$' || c == '_'
            || (c >= 'A' && c <= 'Z')
            || (c >= 'a' && c <= 'z')
            || (c >= '0' && c <= '9');
    }

    /**
     * Returns null unless the click count is 2 or 3. A triple click covers the whole row text,
     * from column 0 up to its length. A double click covers the word around col, with the end
     * column exclusive. For example, in "ab foo_1 x" with col 5, it starts at 4, grows left to 3
     * and right to 7, and gives columns 3 to 8.
     */
    private RowColRange getMultiClickRange(long row, int col) {
        RowColRange rowColRange = null;
        RowCol rowColLeft = null;
        RowCol rowColRight = null;

        if(clickCount == 3) {
            String str = raster.getRow(row, false).getString();
            rowColLeft = new RowCol(row, 0);
            rowColRight = new RowCol(row, str.length());
        }
        else if(clickCount == 2) {
            String str = raster.getRow(row, false).getString();
            int startCol = -1;

            // The character just left of the column is tried before the one at the column, so a
            // click right after a word still selects that word.
            if(col - 1 > 0 && col - 1 < str.length()
                && isDoubleClickChar(str.charAt(col - 1)))
            {
                startCol = col - 1;
            }
            else if(col > 0 && col < str.length()
                && isDoubleClickChar(str.charAt(col))) {
                startCol = col;
            }

            if(startCol >= 0) {
                int endCol = startCol;

                // Grows the word leftwards and then rightwards while the neighbouring characters
                // are still word characters.
                while(startCol > 0
                    && isDoubleClickChar(str.charAt(startCol - 1)))
                {
                    --startCol;
                }

                while(endCol < str.length() - 1
                    && isDoubleClickChar(str.charAt(endCol + 1)))
                {
                    ++endCol;
                }

                rowColLeft = new RowCol(row, startCol);
                // The end column is one past the last word character, so the range covers endCol
                // itself.
                rowColRight = new RowCol(row, endCol + 1);
            }
        }

        if(rowColLeft != null) {
            rowColRange = new RowColRange(rowColLeft, rowColRight);
        }

        return rowColRange;
    }

    /**
     * Deletes the selected span from the data. It needs a selection with two non-negative offsets
     * that differ; otherwise it returns false and sends no action.
     */
    public boolean clearData() {
        boolean success = true;
        final long BITS_PER_BYTE = 8;

        long selStart = raster.getStartSelectionOffset();
        long selEnd = raster.getEndSelectionOffset();

        if(selStart >= 0 && selEnd >= 0 && selStart != selEnd) {
            raster.getData().removeBitsAt(selStart, selEnd - selStart,
                Platform.getBigEndian());
            sendAction(EDIT_DATA_ACTION, null);
        }
        else {
            success = false;
        }
        return success;
    }

    /**
     * Returns false and leaves the clipboard as it was when nothing is selected.
     */
    public boolean copyData() throws Exception {
        Data data = getSelectedData();
        if(data != null) {
            AClipboardFrame.setClipboardData(data);
        }
        return data != null;
    }

    /**
     * Returns null unless start is less than end. An OutOfMemoryError while copying the span is
     * thrown again as an ExceptionGE.
     */
    public Data getSelectedData() throws Exception {
        Data data = null;
        final long BITS_PER_BYTE = 8;

        long selStart = raster.getStartSelectionOffset();
        long selEnd = raster.getEndSelectionOffset();

        if(selStart >= 0 && selEnd >= 0 && selStart < selEnd) {
            try {
                data = raster.getData().bitsAt(selStart, selEnd - selStart,
                    Platform.getBigEndian());
            } catch(OutOfMemoryError exc) {
                throw new ExceptionGE(5);
            }
        }
        return data;
    }

    /**
     * Registers as an observer of the tab stop model (when one is given), the selection model and
     * the raster, and as a listener for its own general events so that handleEvent receives them.
     * setFont runs last, so the metrics exist before the first paint.
     */
    public ADataStringPane(String name, ModelTabStops modelTabStops,
        ModelTextSelection modelTextSelection, Raster raster,
        ABigScrollTextPane bigScrollTextPane)
    {
        this.name = name;
        this.modelTabStops = modelTabStops;
        this.modelTextSelection = modelTextSelection;
        this.raster = raster;
        this.bigScrollTextPane = bigScrollTextPane;
        setGraphicsObject(AGraphics.makeDataStringPane(this));
        if(modelTabStops != null) modelTabStops.addObserver(this);
        modelTextSelection.addObserver(this);
        raster.addObserver(this);
        addAGeneralEventListener(this);
        setFont();
    }

    /**
     * Builds the font from the preferences fontName, fontSize, antiAliased and letterspaced, then
     * sets up the metrics from it.
     */
    public void setFont()
    {
        AFont afont = new AFont(AppGE.getPrefs().getStringProperty("fontName"),
            0,
            AppGE.getPrefs().getIntProperty("fontSize"),
            AppGE.getPrefs().getBooleanProperty("antiAliased"),
            AppGE.getPrefs().getBooleanProperty("letterspaced"));

        setFont(afont);
    }

    public AFont getFont() {
        return afont;
    }

    /**
     * A null argument keeps the current font but still recalculates every metric. For example,
     * ascent 8, descent 2 and leading 0 give a row height of 10, which is below 12, so leading
     * becomes 2 and rowHeight becomes 12, leaving room for the triangle.
     */
    public void setFont(AFont afont)
    {
        final int MIN_LETTERSPACED_CHAR_WIDTH = 6;

        if(afont != null) this.afont = afont;
        else afont = this.afont;

        ascent = afont.getAscent();
        descent = afont.getDescent();
        leading = afont.getLeading();

        int emWidth = afont.stringWidth("M");
        int eyeWidth = afont.stringWidth("i");
        monospaced = emWidth == eyeWidth && !afont.letterspaced;

        charWidth = emWidth;
        // A letterspaced font drawn without anti-aliasing gets at least 6 pixels per character.
        // For example, an "M" 5 pixels wide becomes a 6-pixel cell.
        if(afont.letterspaced && !afont.antiAliased) {
            if(charWidth < MIN_LETTERSPACED_CHAR_WIDTH) {
                charWidth = MIN_LETTERSPACED_CHAR_WIDTH;
            }
        }
        rowHeight = ascent + descent + leading;

    // at least enough for triangle

        if(rowHeight < TRIANGLE_SIZE) {
            leading += TRIANGLE_SIZE - rowHeight;
            rowHeight = TRIANGLE_SIZE;
        }
    }

    public ModelTextSelection getModelTextSelection() {
        return modelTextSelection;
    }

    public ModelTabStops getModelTabStops() {
        return modelTabStops;
    }

    public Raster getRaster() {
        return raster;
    }

    public int getEditMode() {
        return editMode;
    }

    /**
     * Only EDIT_ON turns editing on at once. EDIT_IN_PLACE_ONLY leaves it off until a mouse press
     * finds a selection that can be edited in place.
     */
    protected void setEditable(int editMode) {
        if(this.editMode != editMode) {
            this.editMode = editMode;
            setEditing(editMode == EDIT_ON);
            repaint();
        }
    }

    private void setEditing(boolean editing) {
        this.editing = editing;
    }

    public boolean isSelectModeOn() {
        return selectMode == SELECT_ON;
    }

    /**
     * Repaints only when the mode actually changes.
     */
    public void setSelectMode(int selectMode)
    {
        if(selectMode != this.selectMode) {
            this.selectMode = selectMode;
            repaint();

            String modeStr = "";

            switch(selectMode) {
            case SELECT_ON: modeStr = "SELECT_ON"; break;
            case SELECT_OFF: modeStr = "SELECT_OFF"; break;
            case SELECT_DIM: modeStr = "SELECT_DIM"; break;
            default:
            }
        }
    }

    /**
     * Keeps topRow between 0 and the row count minus the visible rows. For example, with 100 rows
     * and 20 visible, setTopRow(95) stores 80. With fewer rows than fit in the pane, it always
     * stores 0.
     */
    public void setTopRow(long topRow)
    {
        if(topRow < 0) topRow = 0;

        long maxTopRow = raster.getNumRows() - getNumVisibleRows();
        if(maxTopRow < 0) maxTopRow = 0;
        if(topRow > maxTopRow) topRow = maxTopRow;

        this.topRow = topRow;
        this.repaint();
    }

    /**
     * Passes the new left column to the tab stop model and notifies that model's observers with
     * this pane as the argument. This pane is one of those observers, and its update clears the
     * raster buffer and repaints.
     */
    public void setLeftColumn(int leftColumn) {
        this.leftColumn = leftColumn;
        modelTabStops.setTabLeftColumn(leftColumn);
        modelTabStops.notifyObservers(this);
        repaint();
    }

    public long getTopRow() {
        return topRow;
    }

    public int getLeftColumn() {
        return leftColumn;
    }

    /**
     * Counts only whole rows. For example, a height of 100 with a row height of 12 gives 8, while
     * paint still draws 9 rows so the partly visible row shows too.
     */
    public int getNumVisibleRows() {
        int height = getHeight();
        if(margin != null) height -= margin.top + margin.bottom;
        return height / getRowHeight();
    }

    /**
     * Counts only whole character cells inside the left and right margins.
     */
    public int getNumVisibleCols() {
        int width = getWidth();
        if(margin != null) width -= margin.left + margin.right;
        return width / getCharWidth();
    }

    /**
     * Writes to standard output only when the raster's name is "Data1", ignoring case.
     */
    private void printlnData1(String txt) {
        if(raster.getName().equalsIgnoreCase("Data1")) {
            System.out.println(txt);
        }
    }

    /**
     * Prints a selection span to standard output only for the raster named "Meta", ignoring case.
     */
    private void printSel(String label,
        long fromRow, int fromCol, long toRow, int toCol)
    {
        if(raster.getName().equalsIgnoreCase("Meta")) {
            System.out.print(label);
            Entry.print(fromRow, 2); System.out.print("r ");
            Entry.print(fromCol, 2); System.out.print("c");
            System.out.print(" to ");
            Entry.print(toRow, 2); System.out.print("r ");
            Entry.print(toCol, 2); System.out.print("c");
            System.out.println("");
        }
    }

/* Paint algorithm: First collect the visible selection segments
    as pairs of start and end rows and columns, entry by entry.
    Then draw the rows and the selections over them: highlighted
    when selecting is on, as boxes when dimmed, and as a blinking
    caret when the selection is a single point. Triangles, popups
    and the selected tab line are drawn as well.
*/
    public void paint(AGraphics ag)
    {
        // Rounds up, so a row that is only partly visible at the bottom is still drawn.
        int paintRows = (getHeight() + rowHeight - 1) / rowHeight;
        long numRows = raster.getNumRows();
        // Rows are cut to this width before drawing. The left column is added because drawing
        // starts at leftColumn, not at column 0.
        int visibleWidth = modelTabStops.getVisibleWidth()
            + modelTabStops.getTabLeftColumn();
        int x = margin == null ? 0 : margin.left;
        int y = margin == null ? 0 : margin.top;
        // From here on, y is the baseline of the current row, not its top.
        y += ascent;

        // Holds the selection model's monitor for the whole paint. Code that also synchronizes on
        // the model then cannot change the selections between the two passes.
        synchronized(modelTextSelection) {
        // sort selections to get them sequential
            modelTextSelection.sortSelections();

            // mainSelIndex marks the ordinary selection. Segments taken from it can be drawn in
            // the dimBoxColor colour, while every other selection uses the default colour.
            int selCount = modelTextSelection.getSelectionCount();
            int selIndex = 0;

        // index of the real (ordinary) selection
            int mainSelIndex = modelTextSelection.getMainSelection();

            long firstSelRow = -1;
            long lastSelRow = -1;
            int firstSelCol = -1;
            int lastSelCol = -1;
            // End row of the last selection after sorting. The first pass stops after this row,
            // because no segment can begin below it.
            long veryLastSelRow = -1;

        // get to first selection which may completely or partially lie
        // within the visible area
            while(selIndex < selCount
                && modelTextSelection.getEndSelectedRow(selIndex) < topRow)
            {
                selIndex++;
            }

        // get first and last row of first selection
            if(selIndex < selCount) {
                firstSelRow = modelTextSelection.getStartSelectedRow(selIndex);
                lastSelRow = modelTextSelection.getEndSelectedRow(selIndex);
                firstSelCol = modelTextSelection.getStartSelectedCol(selIndex);
                lastSelCol = modelTextSelection.getEndSelectedCol(selIndex);
                veryLastSelRow =
                    modelTextSelection.getEndSelectedRow(selCount - 1);
            }

            ag.setFont(afont);
            ag.setAntiAliasing(afont.antiAliased);
            ag.setFractionalMetrics(false);

            AColor background = AGraphics.getTextSelectionBackground();

            // Triangles sit at the first tab stop, or at column 0 when there are no tab stops. The
            // data starts raster.getTriangleSpaces() columns to the right of them.
            int triangleColumn = 0;

            if(modelTabStops.getTabStopCount() > 0) {
                triangleColumn = modelTabStops.getTabStop(0);
            }

            int triangleWidth = raster.getTriangleSpaces() * charWidth;
            int firstDataCol = triangleColumn + raster.getTriangleSpaces();
            int triangleX = x + (triangleColumn - leftColumn) * charWidth;
            int triangleY;

            final int minTriangleWidth = TRIANGLE_SIZE;
            final int maxTriangleHeight = TRIANGLE_SIZE;

            // If two character cells are narrower than 12 pixels, the triangle moves left so that
            // 12 pixels fit. For example, charWidth 5 gives 10, so triangleX moves 2 pixels left.
            if(2 * charWidth < minTriangleWidth) {
                triangleX -= minTriangleWidth - 2 * charWidth;
            }

            // The triangle's top is at most 12 pixels above the baseline. With a smaller ascent,
            // it starts at the row top.
            if(ascent > maxTriangleHeight) {
                triangleY = maxTriangleHeight;
            }
            else {
                triangleY = ascent;
            }

            Entry firstEntry =
                raster.getRow(topRow, false).getEntry();
            // Only the entry at the top row decides whether the pane holds text. The second pass
            // uses this to carry a selection over the end of a row.
            boolean textUnit = firstEntry == null
                ? false : firstEntry.unit instanceof UnitText;

        // make sure the reused arrays are empty

            paintLongArray1.clear();
            paintLongArray2.clear();
            paintIntArray1.clear();
            paintIntArray2.clear();
            paintIntArray3.clear();
            paintIntArray4.clear();
            paintBoolArray1.clear();
            paintBoolArray2.clear();
            paintBoolArray3.clear();

            // Parallel lists: the i-th start row and column and the i-th end row and column form
            // one visible segment, and isMainSel says whether that segment came from the main
            // selection.
            LongArray startSelRow = paintLongArray1;
            LongArray endSelRow = paintLongArray2;
            IntArray startSelCol = paintIntArray1;
            IntArray endSelCol = paintIntArray2;

            // The x pairs of box top edges for the previous row (bottom) and the current row
            // (top). They are swapped after each row so the two lists trade roles.
            IntArray bottomSegments = paintIntArray3;
            IntArray topSegments = paintIntArray4;
            BooleanArray bottomSegmentsMain = paintBoolArray1;
            BooleanArray topSegmentsMain = paintBoolArray2;
            BooleanArray isMainSel = paintBoolArray3;

        /*
            If the selection begins above the top row,
            start its visible part where it really begins
         */

            if(firstSelRow >= 0 && firstSelRow < topRow) {
                startSelRow.add(firstSelRow);
                startSelCol.add(firstSelCol);
                isMainSel.add(selIndex == mainSelIndex);
            }

            long row = topRow;

        // the selection is already on if it began above the top row

            boolean selectionOn = topRow > firstSelRow && topRow <= lastSelRow;
            DataString nextDataString = raster.getRow(topRow, false);
            Entry nextEntry =
                nextDataString != null ? nextDataString.getEntry() : null;

            String debug = raster.getName();
            if(debug.startsWith("Data")) {
                int xyz = 1;
            }

        /*  Fill the sequence of row ranges with the selections
            based on the entries within each row.
        */

            for(int i = 0;
                i < paintRows && row < numRows && row <= veryLastSelRow;
                ++row, ++i)
            {
                DataString thisDataString = nextDataString;
                // Reads one row ahead, so that when the last cell of a row is reached, the next
                // entry can be taken from the following row.
                nextDataString = row < numRows - 1
                    ? raster.getRow(row + 1, false) : null;
                Entry thisEntry = thisDataString.getEntry();

            // collect the selection boundaries of the entries of this row

                if(row >= firstSelRow) {
                    Entry nextPeer = null;

                    // An entry with a negative tableColumn, or with no nextPeer, is the last one
                    // on its row. Otherwise the next entry is its peer in the next table column.
                    do {
                        if(thisEntry == null) {
                            nextEntry = null;
                        } else {
                            if(thisEntry.tableColumn < 0
                                || thisEntry.nextPeer == null)
                            {
                                nextEntry = nextDataString != null
                                    ? nextDataString.getEntry()
                                    : null;
                            } else {
                                nextEntry = thisEntry.nextPeer;
                            }
                        }

                        boolean thisSelectable =
                            thisEntry != null
                                ? thisEntry.unit.isSelectable()
                                : false;

                        boolean nextSelectable =
                            nextEntry != null
                                ? nextEntry.unit.isSelectable()
                                : false;

                        // These stay 0 for a row that has no entry.
                        int entryFirstDataCol = 0, entryLastDataCol = 0;

                        if(thisEntry != null) {
                            entryFirstDataCol =
                                raster.getFirstDataColumn(thisEntry.tableColumn);

                            entryLastDataCol =
                                raster.getLastDataColumn(thisEntry, row);
                        }

                    // if no selection active, see if a selection
                    // begins in this entry or covers it

                        if(!selectionOn && thisSelectable) {
                        /*  If the selection begins in this entry,
                            go ahead and start the selection there
                        */
                            if(row == firstSelRow
                                && firstSelCol >= entryFirstDataCol
                                && firstSelCol <= entryLastDataCol)
                            {
                                startSelRow.add(row);
                                startSelCol.add(firstSelCol);
                                isMainSel.add(selIndex == mainSelIndex);
                                selectionOn = true;
                            /*  Else if the selection began earlier
                                and reaches into this entry, start
                                the selection at the beginning of the entry.
                            */
                            }
                            else if((row > firstSelRow
                                || (row == firstSelRow
                                    && firstSelCol <= entryFirstDataCol))
                                && (row < lastSelRow
                                    || (row == lastSelRow
                                        && lastSelCol > entryFirstDataCol)))
                            {
                                startSelRow.add(row);
                                startSelCol.add(entryFirstDataCol);
                                isMainSel.add(selIndex == mainSelIndex);
                                selectionOn = true;
                            }
                        }

                        if(selectionOn) {
                        /*  If the selection
                            ends on this row and in this entry,
                            then end the selection wherever it
                            ends.
                        */
                            if(row == lastSelRow && lastSelCol >= entryFirstDataCol
                                && lastSelCol <= entryLastDataCol)
                            {
                                endSelRow.add(row);
                                endSelCol.add(lastSelCol);
                                selectionOn = false;
                            /*  The next entry is not selectable,
                                so end the selection at the end
                                of this entry.
                            */
                            }
                            else if(!nextSelectable) {
                                endSelRow.add(row);
                                endSelCol.add(entryLastDataCol);
                                selectionOn = false;
                            }

                        // advance to next selection
                            if(!selectionOn && row >= lastSelRow
                                && entryLastDataCol >= lastSelCol)
                            {
                                selIndex++;

                                if(selIndex < selCount) {
                                    firstSelRow = modelTextSelection
                                        .getStartSelectedRow(selIndex);
                                    lastSelRow = modelTextSelection
                                        .getEndSelectedRow(selIndex);
                                    firstSelCol = modelTextSelection
                                        .getStartSelectedCol(selIndex);
                                    lastSelCol = modelTextSelection
                                        .getEndSelectedCol(selIndex);
                                } else {
                                    firstSelRow = -1;
                                    lastSelRow = -1;
                                    firstSelCol = -1;
                                    lastSelCol = -1;
                                }
                            }
                        }

                    // if there's another entry in the row,
                    // process it as well while selections remain

                        if(thisEntry == null) {
                            nextPeer = null;
                        }
                        else if(thisEntry.tableColumn < 0
                            || thisEntry.nextPeer == null)
                        {
                            nextPeer = null;
                        }
                        else {
                            nextPeer = thisEntry.nextPeer;
                            thisEntry = nextEntry;
                        }
                    } while(nextPeer != null && firstSelRow >= 0);
                }
            }

        // a selection still open is ended at its last row

            if(selectionOn && lastSelRow >= 0) {
                endSelRow.add(lastSelRow);
                endSelCol.add(lastSelCol);
            }

        // prepare to draw the selection boxes for as far as
        // the pane is filled or there are no more visible rows

            nextDataString = raster.getRow(topRow, false);
            row = topRow;

            boolean singlePointSelection = false;
            int selPairIndex = 0;
            long tempFirstSelRow, tempLastSelRow;
            int tempFirstSelCol, tempLastSelCol;
            boolean tempIsMainSel;

        /*  Take the first selection pair. If there
            are none, use default values so that no
            selection is drawn.
        */

            if(selPairIndex < endSelRow.size()) {
                tempFirstSelRow = startSelRow.get(selPairIndex);
                tempFirstSelCol = startSelCol.get(selPairIndex);
                tempLastSelRow = endSelRow.get(selPairIndex);
                tempLastSelCol = endSelCol.get(selPairIndex);
                tempIsMainSel = isMainSel.get(selPairIndex);
            }
            else {
                tempFirstSelRow = -1;
                tempFirstSelCol = 0;
                tempLastSelRow = -1;
                tempLastSelCol = 0;
                tempIsMainSel = false;
            }

        // draw the text and then selection boxes if any

            for(int i = 0; i < paintRows && row < numRows; ++row, ++i)
            {
                DataString dataString = nextDataString;
                nextDataString = row < numRows - 1
                    ? raster.getRow(row + 1, false) : null;

            // advance to next selection pair if past last end of previous
            // selection

                if(row > tempLastSelRow
                    && selPairIndex < endSelRow.size() - 1)
                {
                    ++selPairIndex;
                    tempFirstSelRow = startSelRow.get(selPairIndex);
                    tempFirstSelCol = startSelCol.get(selPairIndex);
                    tempLastSelRow = endSelRow.get(selPairIndex);
                    tempLastSelCol = endSelCol.get(selPairIndex);
                    tempIsMainSel = isMainSel.get(selPairIndex);
                }

            // paint row with text and then paint selection boxes over

                if(row >= tempFirstSelRow && row <= tempLastSelRow
                    && selectable && selectMode != SELECT_OFF)
                {
                // if there's a rastered entry at the start
                // of the row, then draw it and any selections
                // that follow until you're done

                    Entry thisEntry = dataString.getEntry();
                    int entryFirstDataCol, entryLastDataCol;

                    if(thisEntry == null) {
                        entryFirstDataCol = 0;
                        entryLastDataCol = 0;
                    }
                    else {
                        entryFirstDataCol =
                            raster.getFirstDataColumn(thisEntry.tableColumn);

                        entryLastDataCol =
                            raster.getLastDataColumn(thisEntry, row);
                    }

                    Entry lastEntryOfRow = thisEntry;

                    // Finds the last cell of the row by following peers until one has a negative
                    // tableColumn or no nextPeer.
                    while(lastEntryOfRow != null
                        && lastEntryOfRow.tableColumn >= 0
                        && lastEntryOfRow.nextPeer != null)
                    {
                        lastEntryOfRow = lastEntryOfRow.nextPeer;
                    }

                // the last entry may not be selectable so
                // get previously to the last selectable
                // entry of the row

                    Entry lastSelectableEntryOfRow = lastEntryOfRow;

                    // Steps back over trailing cells that cannot be selected, so that on rows in
                    // the middle of a selection the right edge stops at the last cell that can be
                    // selected.
                    while(lastSelectableEntryOfRow != null
                        && !lastSelectableEntryOfRow.unit.isSelectable()
                        && lastSelectableEntryOfRow.tableColumn > 0
                        && lastSelectableEntryOfRow.previousPeer != null)
                    {
                        lastSelectableEntryOfRow =
                            lastSelectableEntryOfRow.previousPeer;
                    }

                    int lastSelectableColumn = lastSelectableEntryOfRow == null
                        ? 0
                        : raster.getLastDataColumn(lastSelectableEntryOfRow, row);

                    // The segment's start row uses its start column and any other row starts at
                    // the entry's first data column. The end row uses its end column and any other
                    // row ends at the last selectable column.
                    int leftSelCol = row == tempFirstSelRow
                        ? tempFirstSelCol : entryFirstDataCol;
                    int rightSelCol = row == tempLastSelRow
                        ? tempLastSelCol : lastSelectableColumn;

                // for text, a selection reaching the end of a row
                // that is not the last one also covers the row end

                    if(textUnit && rightSelCol == entryLastDataCol
                        && row < numRows - 1
                        && (row < tempLastSelRow
                            || tempLastSelCol > entryLastDataCol))
                    {
                        ++rightSelCol;
                    }

                    // A segment is a caret when it starts and ends on the same row and column.
                    singlePointSelection = leftSelCol == rightSelCol
                        && tempFirstSelRow == tempLastSelRow;

                    if(singlePointSelection) {
                        dataString.truncate(visibleWidth).draw(ag, x, y,
                            charWidth, leftColumn, monospaced);

                        // In SELECT_ON mode the caret shows only during the visible half of the
                        // blink and only while editing. In dimmed mode it is always drawn.
                        boolean drawLine = selectMode == SELECT_ON
                            ? blinkState && editing : true;

                    // draw vertical bar

                        if(drawLine) {
                            int selectionX = x + (leftSelCol - leftColumn)
                                * charWidth;
                            AColor lineColor;

                            if(selectMode == SELECT_ON) {
                                lineColor = AColor.black;
                            } else if(tempIsMainSel) {
                                lineColor = dimLineColors[dimBoxColor];
                            } else {
                                lineColor =
                                    dimLineColors[DEFAULT_DIM_BOX];
                            }

                            ag.setColor(lineColor);
                            // The caret is drawn one pixel left of the column boundary, from the
                            // top of the text to the bottom of its descent.
                            ag.drawLine(selectionX - 1, y - ascent,
                                selectionX - 1, y + descent);
                        }
                    }
                    else {
                        // In SELECT_ON mode the DataString draws its own highlight, using the left
                        // and right columns and the selection background colour.
                        if(selectMode == SELECT_ON) {
                            dataString.truncate(visibleWidth).draw(ag, x, y,
                                charWidth, leftColumn,
                                    leftSelCol, rightSelCol,
                                    ascent, descent, background, monospaced);
                        }
                        else {
                            // In dimmed mode the text is drawn plainly, and each segment on the
                            // row is then outlined as a box.
                            dataString.truncate(visibleWidth).draw(ag, x, y,
                                charWidth, leftColumn, monospaced);

                            Entry nextPeer = null;

                            do {
                            /* Advance to first entry
                                that includes or begins to the right
                                of the first selection boundary.
                            */

                                boolean advanced = false;

                                // On a segment's first row, skips the cells that lie wholly left
                                // of the start column, so the box begins in the right cell.
                                while(row == tempFirstSelRow
                                    && entryLastDataCol
                                        < tempFirstSelCol
                                    && thisEntry.tableColumn >= 0
                                    && thisEntry.nextPeer != null)
                                {
                                    thisEntry = thisEntry.nextPeer;
                                    entryFirstDataCol =
                                        raster.getFirstDataColumn(
                                            thisEntry.tableColumn);

                                    entryLastDataCol =
                                        raster.getLastDataColumn(thisEntry, row);

                                    advanced = true;
                                }

                                if(advanced) {
                                    leftSelCol = row == tempFirstSelRow
                                        ? tempFirstSelCol : entryFirstDataCol;
                                    rightSelCol = row == tempLastSelRow
                                        ? tempLastSelCol : lastSelectableColumn;
                                }

                                // Box edges sit one pixel left of the column boundaries, in line
                                // with the caret.
                                int leftX = x + (leftSelCol - leftColumn)
                                    * charWidth - 1;
                                int rightX = x + (rightSelCol - leftColumn)
                                    * charWidth - 1;
                                int verticalBottom;

                                // Records this box's top edge, so that the merge below can draw it
                                // against the previous row's boxes.
                                topSegments.add(leftX);
                                topSegments.add(rightX);
                                topSegmentsMain.add(tempIsMainSel);
                                topSegmentsMain.add(tempIsMainSel);

                                // Inside a segment, the vertical sides reach through the leading
                                // so they join the sides drawn on the next row. On the last row
                                // they stop at the descent.
                                if(row == tempLastSelRow) {
                                    verticalBottom = y + descent;
                                } else {
                                    verticalBottom = y + descent + leading;
                                }

                                AColor lineColor = dimLineColors[
                                    tempIsMainSel ? dimBoxColor : 0];
                                ag.setColor(lineColor);

                                ag.drawLine(leftX, y - ascent,
                                    leftX, verticalBottom);

                                ag.drawLine(rightX, y - ascent,
                                    rightX, verticalBottom);

                            /*  If the selection pair ends in this entry
                                and another entry follows on the row,
                                advance to the next selection pair.
                            */
                                nextPeer = null;

                                // When a segment ends in this cell and another cell follows on the
                                // row, the next pair is loaded and the loop goes on, so one row
                                // can show several boxes.
                                if(thisEntry.tableColumn >= 0
                                    && thisEntry.nextPeer != null
                                    && row == tempLastSelRow
                                    && entryLastDataCol >= tempLastSelCol
                                    && selPairIndex < endSelRow.size() - 1) {
                                    ++selPairIndex;
                                    tempFirstSelRow = startSelRow.get(selPairIndex);
                                    tempFirstSelCol = startSelCol.get(selPairIndex);
                                    tempLastSelRow = endSelRow.get(selPairIndex);
                                    tempLastSelCol = endSelCol.get(selPairIndex);
                                    tempIsMainSel = isMainSel.get(selPairIndex);
                                    lineColor = dimLineColors[
                                        tempIsMainSel ? dimBoxColor : 0];

                                    leftSelCol = row == tempFirstSelRow
                                        ? tempFirstSelCol : entryFirstDataCol;
                                    rightSelCol = row == tempLastSelRow
                                        ? tempLastSelCol : lastSelectableColumn;

                                    if(row == tempFirstSelRow) {
                                        nextPeer = thisEntry.nextPeer;
                                        thisEntry = nextPeer;
                                    }
                                }
                            } while(nextPeer != null);
                        }
                    }
                }
                else if(dataString != null) {
                    dataString.truncate(visibleWidth).draw(ag, x, y,
                        charWidth, leftColumn, monospaced);
                }

            /*  Draw the top edges of this row's boxes merged with the
                bottom edges of the previous row's boxes, so that
                shared edges cancel out.
            */

                int topIndex = -1, bottomIndex = -1;
                int totalPoints = topSegments.size() + bottomSegments.size();

                for(int j = 0; j < totalPoints; j += 2) {
                    boolean nextFromTop = topIndex + 1 < topSegments.size();

                    if(nextFromTop && bottomIndex + 1 < bottomSegments.size()) {
                        nextFromTop = topSegments.get(topIndex + 1)
                            <= bottomSegments.get(bottomIndex + 1);
                    }

                    int nextValue1;
                    boolean nextIsMain;

                    if(nextFromTop) {
                        nextValue1 = topSegments.get(++topIndex);
                        nextIsMain = topSegmentsMain.get(topIndex);
                    }
                    else {
                        nextValue1 = bottomSegments.get(++bottomIndex);
                        nextIsMain = bottomSegmentsMain.get(bottomIndex);
                    }

                    nextFromTop = topIndex + 1 < topSegments.size();

                    if(nextFromTop && bottomIndex + 1 < bottomSegments.size()) {
                        nextFromTop = topSegments.get(topIndex + 1)
                            <= bottomSegments.get(bottomIndex + 1);
                    }

                    int nextValue2;

                    if(nextFromTop) {
                        nextValue2 = topSegments.get(++topIndex);
                    }
                    else {
                        nextValue2 = bottomSegments.get(++bottomIndex);
                    }

                    if(nextValue1 != nextValue2) {
                        AColor lineColor = dimLineColors[
                            nextIsMain ? dimBoxColor : 0];
                        ag.setColor(lineColor);
                        ag.drawLine(nextValue1, y - ascent,
                            nextValue2, y - ascent);
                    }
                }

                // On a segment's last row, the bottom edges are drawn at the descent and the top
                // edges are dropped, so the next row sees no box above it.
                if(row == tempLastSelRow) {
                    for(int j = 0; j < topSegments.size(); j += 2) {
                        int nextValue1 = topSegments.get(j);
                        int nextValue2 = topSegments.get(j + 1);
                        boolean nextIsMain = topSegmentsMain.get(j);

                        if(nextValue1 != nextValue2) {
                            AColor lineColor = dimLineColors[
                                nextIsMain ? dimBoxColor : 0];
                            ag.setColor(lineColor);
                            ag.drawLine(nextValue1, y + descent,
                                nextValue2, y + descent);
                        }
                    }

                    topSegments.clear();
                    topSegmentsMain.clear();
                }

                // This row's top edges become the previous-row edges for the next row, and the
                // emptied list collects the next row's edges.
                IntArray temp = bottomSegments;
                bottomSegments = topSegments;
                topSegments = temp;
                BooleanArray temp2 = bottomSegmentsMain;
                bottomSegmentsMain = topSegmentsMain;
                topSegmentsMain = temp2;
                topSegments.clear();
                topSegmentsMain.clear();

            // draw triangle
                int triangleState = dataString.getTriangleState();
                boolean pending = pendingEntryRow == row;
                int triangleType = 0;

                switch(triangleState) {
                case 1:
                    triangleType = pending && pendingEntryUp
                        ? 2112
                        : 2101;
                    break;

                case 2:
                    triangleType = pending && !pendingEntryUp
                        ? 2102
                        : 2111;
                    break;

                case 3:
                    triangleType = 3101;
                    break;

                case 4:
                    triangleType = 3111;
                    break;

                default:
                    break;
                }

                if(triangleType != 0) {
                    DrawTriangle.drawTriangle(ag, triangleX,
                        y - triangleY, triangleWidth, rowHeight, triangleType);
                }

                // The popup marker sits two columns wide at the first data column, the same place
                // getPopupEntry tests for clicks.
                if(dataString != null && dataString.hasPopup()) {
                    int popupX = x + (firstDataCol - leftColumn) * charWidth;
                    drawPopup(ag, popupX, y - ascent, charWidth, ascent);
                }

                y += rowHeight;
            }

            // A caret in SELECT_ON mode needs a blink thread, so one is started if none is
            // running. In every other case the field is cleared, and any running thread stops.
            if(singlePointSelection && selectMode == SELECT_ON) {
                if(blinkThread == null) {
                    blinkThread = new BlinkThread(this, raster.getName());
                }
            } else {
                blinkThread = null;
            }

        // draw tab lines if any are selected
            if(modelTabStops != null) {
                int index = modelTabStops.getSelectedTabStop();

                ModelTabStops modelTabStops = this.modelTabStops;
                if(index != -1) {
                    int selectedTabStop = modelTabStops.getTabStop(index);

                    ag.setColor(tabLineColor);

                    int h = (selectedTabStop - leftColumn) * getCharWidth();
                    if(getMargin() != null) h += getMargin().left;

                    ag.drawLine(h, 0, h, getHeight());
                }
            }
        }
    }

    /* Print algorithm: Unlike paint, no selections are drawn.
        Each row is drawn in succession with its triangle
        and popup, if any.
    */

    public void print(AGraphics ag, int x, int y, int firstRow,
        int rowsOnPage, int paintRowHeight, AFont font, boolean useColor)
    {
        // Draws rowsOnPage rows starting at firstRow, each paintRowHeight apart, from the given x
        // and y, in the given font without anti-aliasing. Triangles always use their resting form
        // and no selection is drawn.
        int paintRows = rowsOnPage;
        long numRows = raster.getNumRows();
        y += ascent;

        ag.setFont(font);
        ag.setAntiAliasing(false);
        ag.setFractionalMetrics(false);

        AColor background = AGraphics.getTextSelectionBackground();

        int triangleColumn = 0;

        if(modelTabStops.getTabStopCount() > 0) {
            triangleColumn = modelTabStops.getTabStop(0);
        }

        int triangleWidth = raster.getTriangleSpaces() * charWidth;
        int firstDataCol = triangleColumn + raster.getTriangleSpaces();
        int triangleX = x + (triangleColumn - leftColumn) * charWidth;
        int triangleY;
        final int minTriangleWidth = TRIANGLE_SIZE;
        final int maxTriangleHeight = TRIANGLE_SIZE;

        if(2 * charWidth < minTriangleWidth) {
            triangleX -= minTriangleWidth - 2 * charWidth;
        }

        if(ascent > maxTriangleHeight) {
            triangleY = maxTriangleHeight;
        }
        else {
            triangleY = ascent;
        }

        int visibleWidth = modelTabStops.getVisibleWidth();

        Entry firstEntry =
            raster.getRow(firstRow, false).getEntry();
        boolean textUnit = firstEntry == null
            ? false : firstEntry.unit instanceof UnitText;

    // make sure the reused arrays are empty

        paintLongArray1.clear();
        paintLongArray2.clear();
        paintIntArray1.clear();
        paintIntArray2.clear();
        paintIntArray3.clear();
        paintIntArray4.clear();
        paintBoolArray1.clear();
        paintBoolArray2.clear();
        paintBoolArray3.clear();

        DataString nextDataString = raster.getRow(firstRow, false);
        Entry nextEntry =
            nextDataString != null ? nextDataString.getEntry() : null;

        // The row counter is an int, starting from the int firstRow.
        for(int i = 0, row = (int)firstRow;
            i < paintRows && row < numRows; ++row, ++i)
        {
            DataString dataString = nextDataString;
            nextDataString = row < numRows - 1
                ? raster.getRow(row + 1, false) : null;
            if(dataString != null) {
                dataString.truncate(visibleWidth).draw(ag, x, y,
                    charWidth, leftColumn, monospaced, useColor);
            }

        // draw triangle
            int triangleState = dataString.getTriangleState();
            int triangleType = 0;

            switch(triangleState) {
            case 1:
                triangleType = 2101;
                break;

            case 2:
                triangleType = 2111;
                break;

            case 3:
                triangleType = 3101;
                break;

            case 4:
                triangleType = 3111;
                break;

            default:
                break;
            }

            if(triangleType != 0) {
                DrawTriangle.drawTriangle(ag, triangleX,
                    y - triangleY, triangleWidth, paintRowHeight, triangleType);
            }

            if(dataString != null && dataString.hasPopup()) {
                int popupX = x + (firstDataCol - leftColumn) * charWidth;
                drawPopup(ag, popupX, y - ascent, charWidth, ascent);
            }

            y += paintRowHeight;
        }
    }

    /**
     * Draws the popup marker: an outlined box two character cells wide with a shadow of
     * borderWidth along its right and bottom, and a downward-pointing triangle centred inside. For
     * example, charWidth 7 and ascent 10 give width 14, border 1 and a triangle 4 rows high and 7
     * pixels wide at x + 3, y + 3.
     */
    private void drawPopup(AGraphics ag, int x, int y,
        int charWidth, int ascent)
    {
        int popupWidth = 2 * charWidth;
        int borderWidth = popupWidth / 18;

        // Widths below 18 pixels would give a border of 0, so the border is at least one pixel.
        if(borderWidth == 0) borderWidth = 1;

        ag.setColor(AColor.black);
        ag.drawRect(x, y + 1, popupWidth - borderWidth - 1,
            ascent - borderWidth - 1);

        ag.fillRect(x + popupWidth - borderWidth, y + 3 * borderWidth,
            borderWidth, ascent - 3 * borderWidth + 1);

        ag.fillRect(x + 3 * borderWidth, y + ascent - borderWidth + 1,
            popupWidth - 3 * borderWidth - 1, borderWidth);

        int triangleHeight = 1 + (ascent - borderWidth) / 3;
        int triangleWidth = 2 * triangleHeight - 1;
        int triangleWidthAvail = popupWidth - borderWidth - 4;

        // A triangle wider than the room left inside the box is shrunk to fit.
        if(triangleWidth > triangleWidthAvail) {
            triangleHeight = (triangleWidthAvail - 1) / 2;
            triangleWidth = 2 * triangleHeight - 1;
        }

        // A triangle shorter than 3 rows is left out.
        if(triangleHeight >= 3) {
            int triTop = y + (ascent - borderWidth - triangleHeight) / 2 + 1;
            int triLeft = x + (popupWidth - borderWidth - triangleWidth) / 2;

            for(int i = 0; i < triangleHeight; i++) {
                ag.drawLine(triLeft + i, triTop + i, triLeft + triangleWidth
                    - i - 1, triTop + i);
            }
        }
    }

    public int getRowHeight() {
        return rowHeight;
    }

    public RowCol getRowCol(AGeneralEvent e) {
        return getRowCol(e.getX(), e.getY());
    }

    /**
     * Rows are found by rounding down, even above the pane. For example, y = -1 with a row height
     * of 12 gives (-1 - 12 + 1) / 12 = -1, so topRow - 1, while plain integer division would give
     * topRow. Columns round to the nearest boundary: x = 10 with charWidth 7 gives (10 + 3) / 7 =
     * 1.
     */
    public RowCol getRowCol(int x, int y)
    {
        long row;

    // positions above the pane give negative row offsets

        if(margin != null) {
            x -= margin.left;
            y -= margin.top;
        }

        if(y >= 0) {
            row = topRow + y / getRowHeight();
        }
        else {
            row = topRow + (y - getRowHeight() + 1) / getRowHeight();
        }

        int charWidth = getCharWidth();
        int col = (x + charWidth / 2) / charWidth + leftColumn;
        RowCol rowCol = new RowCol(row, col);

        return rowCol;
    }

    /**
     * Hits only on rows that have a popup, and only within the two columns starting at the first
     * data column, matching the marker drawn by drawPopup.
     */
    public EntryWithOffsets getPopupEntry(RowCol rowCol)
    {
        EntryWithOffsets entryWithOffsets = null;

        DataString dataString = raster.getRow(rowCol.row, false);

        if(dataString.hasPopup()) {
            int triangleColumn = 0;

            if(modelTabStops.getTabStopCount() > 0) {
                triangleColumn = modelTabStops.getTabStop(0);
            }

            int firstDataCol = triangleColumn + raster.getTriangleSpaces();

            if(rowCol.col >= firstDataCol
                && rowCol.col < firstDataCol + 2)
            {
                entryWithOffsets = raster.getEntryWithOffsetsByRowCol(
                    rowCol.row, rowCol.col);
            }
        }

        return entryWithOffsets;
    }

    /**
     * Hits on rows that have a button, anywhere from the first data column up to the end of the
     * row's text.
     */
    public EntryWithOffsets getButtonEntry(RowCol rowCol)
    {
        EntryWithOffsets entryWithOffsets = null;

        DataString dataString = raster.getRow(rowCol.row, false);

        if(dataString.hasButton()) {
            int triangleColumn = 0;

            if(modelTabStops.getTabStopCount() > 0) {
                triangleColumn = modelTabStops.getTabStop(0);
            }

            int firstDataCol = triangleColumn + raster.getTriangleSpaces();

            if(rowCol.col >= firstDataCol
                && rowCol.col < dataString.getString().length())
            {
                entryWithOffsets = raster.getEntryWithOffsetsByRowCol(
                    rowCol.row, rowCol.col);
            }
        }

        return entryWithOffsets;
    }

    public void setLocked(boolean locked) {
        this.locked = locked;
    }

    public boolean isLocked() {
        return locked;
    }

    public void setSelectable(boolean selectable)
    {
        if(this.selectable != selectable) {
            this.selectable = selectable;
            repaint();
        }
    }

    public boolean isSelectable() {
        return selectable;
    }

    /**
     * Hits in the columns from the triangle column up to, but not including, the first data
     * column, and returns the row's first entry.
     */
    public Entry getTriangleEntry(RowCol rowCol)
    {
        Entry entry = null;

        int triangleColumn = 0;

        if(modelTabStops.getTabStopCount() > 0) {
            triangleColumn = modelTabStops.getTabStop(0);
        }

        int firstDataCol = triangleColumn + raster.getTriangleSpaces();

        if(rowCol.col >= triangleColumn && rowCol.col < firstDataCol) {
            entry = raster.getRow(rowCol.row, false).getEntry();
        }

        return entry;
    }

    /**
     * Draws one animation frame straight onto the pane's graphics object, outside paint. The frame
     * is chosen from the entry's triangle state and a phase from 0 to 4: phase 0 is at rest, 1
     * while pressed, and 2 and 3 are the frames shown on release. Any other state or phase draws
     * nothing.
     */
    public void drawTriangleForEntry(long row, Entry entry, int phase)
    {
        int triangleState = entry.getTriangleState();
        int type = 0;

        switch(triangleState) {
        case 1:

            switch(phase) {
            case 0: type = 2101; break;
            case 1: type = 2102; break;
            case 2: type = 2103; break;
            case 3: type = 2112; break;
            case 4: type = 2111; break;
            default:
            }
            break;

        case 2:

            switch(phase) {
            case 0: type = 2111; break;
            case 1: type = 2112; break;
            case 2: type = 2103; break;
            case 3: type = 2102; break;
            case 4: type = 2101; break;
            default:
            }
            break;

        case 3:

            switch(phase) {
            case 0: type = 3101; break;
            case 1: type = 3102; break;
            case 2: type = 3113; break;
            case 3: type = 2112; break;
            case 4: type = 2111; break;
            default:
            }
            break;

        case 4:

            switch(phase) {
            case 0: type = 3111; break;
            case 1: type = 3112; break;
            case 2: type = 3103; break;
            case 3: type = 2102; break;
            case 4: type = 2101; break;
            default:
            }
            break;

        default:
            break;
        }

        if(type != 0) {
            int rowHeight = getRowHeight();
            int x = margin == null ? 0 : margin.left;
            int y = margin == null ? 0 : margin.top;
            // Top of the row in pixels. When ascent is over 12, it is shifted down by the same
            // offset paint uses, so the frame lands on the painted triangle.
            y = (int)(y + (row - topRow) * rowHeight);

            int triangleColumn = 0;

            if(modelTabStops.getTabStopCount() > 0) {
                triangleColumn = modelTabStops.getTabStop(0);
            }

            int triangleWidth = raster.getTriangleSpaces() * charWidth;
            int firstDataCol = triangleColumn + raster.getTriangleSpaces();
            int triangleX = x + triangleColumn * charWidth;
            final int minTriangleWidth = TRIANGLE_SIZE;
            final int maxTriangleHeight = TRIANGLE_SIZE;

            if(2 * charWidth < minTriangleWidth) {
                triangleX -= minTriangleWidth - 2 * charWidth;
            }

            if(ascent > maxTriangleHeight) {
                y += ascent - maxTriangleHeight;
            }

            AGraphics ag = AGraphics.getAGraphics(graphicsObject);
            DrawTriangle.drawTriangle(ag, triangleX, y,
                triangleWidth, rowHeight, type);
        }
    }

    /**
     * Clears the raster's buffer before repainting, as update does when the tab stops change.
     */
    public void refresh()
    {
        raster.clearBuffer();
        repaint();
    }

    /**
     * Blocks the calling thread for the given time and ignores any interruption.
     */
    public static void sleep(int milliSec) {
        try {
            Thread.currentThread();
            Thread.sleep(milliSec);
        } catch(InterruptedException exc) {
            // don't care
        }
    }

    /**
     * Moves the selection's final point to rowCol. A point above the first row becomes (0, 0), and
     * one below the last row becomes the last row at column 1024, the same end-of-row column the
     * arrow keys use. With a word or row range on either end, the selection grows by whole ranges:
     * if the new range ends after the start range, the anchor is the start of the start range; if
     * it begins before, the anchor is the end of the start range.
     */
    private void setNextSelection(RowCol rowCol)
    {
        long row = rowCol.row;
        int col = rowCol.col;

        final long numRows = raster.getNumRows();

        if(row < 0) {
            row = 0;
            col = 0;
        }
        else if(row > numRows - 1) {
            row = numRows - 1;
            col = 1024;
        }

        if(col < 0) col = 0;

        RowColRange nextClickRange = getMultiClickRange(row, col);

        if(nextClickRange != null) {
            if(startClickRange != null) {
                if(startClickRange.end.isLessThan(nextClickRange.end)) {
                    raster.setEntrySelectionNoShift(
                        startClickRange.start.row,
                        startClickRange.start.col,
                        nextClickRange.end.row,
                        nextClickRange.end.col);
                }
                else if(startClickRange.start.isGreaterThan(
                    nextClickRange.start))
                {
                    raster.setEntrySelectionNoShift(
                        startClickRange.end.row,
                        startClickRange.end.col,
                        nextClickRange.start.row,
                        nextClickRange.start.col);
                }
            }
        // start click range is null
            else {
                // Without a start range, the anchor stays where it is (the -1 argument), and only
                // the final point moves to the near edge of the word or row under the mouse.
                RowCol anchorRowCol =
                    modelTextSelection.getAnchorSelectedRowCol();

                if(anchorRowCol.isLessThan(nextClickRange.end)) {
                    raster.setEntrySelectionFinal(
                        -1,
                        nextClickRange.end.row,
                        nextClickRange.end.col);
                }
                else if(anchorRowCol.isGreaterThan(nextClickRange.start)) {
                    raster.setEntrySelectionFinal(
                        -1,
                        nextClickRange.start.row,
                        nextClickRange.start.col);
                }
            }
        }
        // next click range is null
        else if(startClickRange != null) {
            RowCol finalRowCol = new RowCol(row, col);

            if(startClickRange.end.isLessThan(finalRowCol)) {
                raster.setEntrySelectionNoShift(
                    startClickRange.start.row,
                    startClickRange.start.col,
                    finalRowCol.row,
                    finalRowCol.col);
            }
            else if(startClickRange.start.isGreaterThan(finalRowCol)) {
                raster.setEntrySelectionNoShift(
                    startClickRange.end.row,
                    startClickRange.end.col,
                    finalRowCol.row,
                    finalRowCol.col);
            }
        }
        // start and next click range are null
        else {
            raster.setEntrySelectionFinal(-1, row, col);
        }
    }

    /**
     * While a triangle is pressed, it shows phase 1 when the pointer is back on that same triangle
     * and phase 0 when it is off it. It is redrawn only when that changes. Otherwise, unless a
     * popup or button press is active, the drag extends the selection and sends
     * SELECTION_CONTINUE_ACTION.
     */
    public void doMouseDragged(RowCol rowCol)
    {
        Entry currentEntry = getTriangleEntry(rowCol);
        buttonEntry = getButtonEntry(rowCol);

        if(pressedTriangleEntry != null) {
            int phase;

            if(pressedTriangleEntry == currentEntry) {
                phase = 1;
            }
            else {
                phase = 0;
            }

            if(phase != pressedTrianglePhase) {
                drawTriangleForEntry(pressedTriangleRow, pressedTriangleEntry,
                    phase);
                pressedTrianglePhase = phase;
            }
        }
        else if(popupEntry == null && pressedButtonEntry == null
            && selectable)
        {
            setNextSelection(rowCol);
            sendAction(SELECTION_CONTINUE_ACTION, rowCol);
        }
    }

    /**
     * Applies the chosen item to the popup's entry at its offset plus the bit offset. The mediator
     * is suspended around the change and resumed in finally, even if the unit throws. Only a
     * change that succeeds rebuilds the entry tree, reported as POPUP_ACTION.
     */
    public void popupChoice(APopupSelector popupSelector, int choice)
    {
        if(popupEntry != null
            && popupEntry.entry != null
            && popupEntry.entry.unit != null)
        {
            Entry entry = popupEntry.entry;
            long offset = entry.offset + popupEntry.bitOffset;
            boolean result = false;

        // a resume should be paired with a suspend in the same method
            if(mediator != null) mediator.suspend();

            try {
                result = entry.unit.setPopupChoice(choice, entry,
                    raster.getData(), offset, raster.getFlags());
            } finally {
                if(mediator != null) mediator.resume();
            }

            if(result) {
                raster.updateEntryTree(this, POPUP_ACTION, true);
            }
        } else if(AppGE.DEBUG) {
            System.out.println("null problem");
        }
    }

    /**
     * Copies the arguments into final locals for the inner Runnable and does all the work on the
     * UI thread, ending with a repaint.
     */
    @Override
    public void update(Observable observable, Object argument)
    {
        final Observable o = observable;
        final Object arg = argument;

        Runnable runnable = new Runnable() {
            public void run()
            {
                if(o == modelTabStops) raster.clearBuffer();
                else if(o == modelTextSelection) AUtilityWindow.update();
                else if(o == raster) {
                    // Either of the two raster change flags tested here ends a pending expand or
                    // collapse. The pending row resets, the pressed triangle goes back to phase 0
                    // when the raster state is 0, and the press record is cleared.
                    if(raster.isChanged(64)) {
                        pendingEntryRow = -1;

                        if(raster.getRasterState() == 0) {
                            drawTriangleForEntry(
                                pressedTriangleRow, pressedTriangleEntry, 0);
                        }

                        pressedTrianglePhase = 0;
                        pressedTriangleEntry = null;
                    }
                    else if(raster.isChanged(128)) {
                        pendingEntryRow = -1;

                        if(raster.getRasterState() == 0) {
                            drawTriangleForEntry(
                                pressedTriangleRow, pressedTriangleEntry, 0);
                        }

                        pressedTrianglePhase = 0;
                        pressedTriangleEntry = null;
                    }
                }
                repaint();
            }
        };
        AppGE app = AppGE.getApp();
        app.invokeOnUIThread(runnable, true);
    }

// The mouse action methods

    @Override
    public void mouseClicked(RowCol rowCol)
    {
        setMouseClicked(this, rowCol);
        AUtilityWindow.update();
    }

    /**
     * Hit tests are checked in order: button, popup, triangle, then ordinary selection. Only the
     * first one that matches acts. For a selection, the point is clamped like in setNextSelection,
     * setIsAdjusting(true) stays on until release, and ABOUT_TO_SELECT goes out before the
     * selection changes.
     */
    @Override
    public void mousePressed(RowCol rowCol, int clickCount, boolean shiftDown)
    {
        boolean editableInPlace = false;
        this.clickCount = clickCount;

        if(editMode == EDIT_ON) requestFocus();

        resetBeginTyping();
        pressedTriangleEntry = getTriangleEntry(rowCol);
        pressedTriangleRow = rowCol.row;
        popupEntry = getPopupEntry(rowCol);
        buttonEntry = getButtonEntry(rowCol);
        pressedButtonEntry = buttonEntry;

        if(buttonEntry != null) {
            sendAction(ABOUT_TO_SELECT, null);
        }
        else if(popupEntry != null) {
            sendAction(ABOUT_TO_SELECT, null);

            Entry entry = popupEntry.entry;
            long offset = entry.offset + popupEntry.bitOffset;
            APopupSelector popupMenu = entry.unit.getPopupMenu(
                entry, raster.getData(), offset, raster.getFlags(), afont);

            // The popup menu opens at the top-left of the popup marker on the pressed row.
            int popX = margin == null ? 0 : margin.left;
            int popY = margin == null ? 0 : margin.top;
            int rowHeight = getRowHeight();
            int charWidth = getCharWidth();
            int triangleColumn = 0;

            if(modelTabStops.getTabStopCount() > 0) {
                triangleColumn = modelTabStops.getTabStop(0);
            }

            int firstDataCol = triangleColumn + raster.getTriangleSpaces();
            popX += (firstDataCol - leftColumn) * charWidth;
            popY = (int)(popY + (rowCol.row - topRow) * rowHeight);

            popupMenu.setPopupListener(this);
            popupMenu.show(this, popX, popY);
        }
        else if(pressedTriangleEntry != null
            && pressedTriangleEntry.getTriangleState() != 0)
        {
            drawTriangleForEntry(rowCol.row, pressedTriangleEntry, 1);
            pressedTrianglePhase = 1;
        }
        else {
            pressedTriangleEntry = null;

            if(selectable) {
                long row = rowCol.row;
                int col = rowCol.col;

                final long numRows = raster.getNumRows();

                if(row < 0) {
                    row = 0;
                    col = 0;
                }
                else if(row > numRows - 1) {
                    row = numRows - 1;
                    col = 1024;
                }

                if(col < 0) col = 0;

                modelTextSelection.setIsAdjusting(true);

                sendAction(ABOUT_TO_SELECT, null);

                startClickRange = null;

                // A shift press keeps the existing selection as the start range and extends it to
                // the new point. A double or triple click selects the word or row. A plain press
                // sets only the anchor.
                if(shiftDown) {
                    startClickRange = new RowColRange(
                        new RowCol(
                            modelTextSelection.getStartSelectedRow(),
                            modelTextSelection.getStartSelectedCol()),
                        new RowCol(
                            modelTextSelection.getEndSelectedRow(),
                            modelTextSelection.getEndSelectedCol()));
                }
                else {
                    startClickRange = getMultiClickRange(row, col);
                }

                if(shiftDown) {
                    setNextSelection(new RowCol(row, col));
                }
                else if(startClickRange != null) {
                    editableInPlace = raster.setEntrySelectionNoShift(
                        startClickRange.start.row,
                        startClickRange.start.col,
                        startClickRange.end.row,
                        startClickRange.end.col);
                }
                else {
                    editableInPlace = raster.setEntrySelectionAnchor(
                        row, col, true);
                }

                sendAction(SELECTION_BEGIN_ACTION, null);
            }
        }

        // in edit-in-place mode, editing follows whether the
        // selection can be edited in place

        if(editMode == EDIT_IN_PLACE_ONLY) {
            setEditing(editableInPlace);
            if(editableInPlace) requestFocus();
        }
    }

    /**
     * Releasing on the same button toggles it and rebuilds the entry tree. Releasing on the
     * pressed triangle plays frames 2 and 3, 67 ms apart on the calling thread, clears the
     * selection and asks the raster to expand or collapse, marking the row as pending. Releasing
     * anywhere else restores phase 0. A release without a triangle, button or popup press ends the
     * selection drag.
     */
    @Override
    public void mouseReleased(RowCol rowCol)
    {
        Entry currentEntry = getTriangleEntry(rowCol);
        boolean changedEntryTree = false;

        final boolean THREADED = true;

        buttonEntry = getButtonEntry(rowCol);

        if(pressedButtonEntry != null) {
            if(pressedButtonEntry.equals(buttonEntry)) {
                UnitIfSelect unit = (UnitIfSelect)buttonEntry.entry.unit;
                unit.toggleState(pressedButtonEntry, raster.getFlags());
                raster.updateEntryTree(true, THREADED);
            }
        }
        // pressed triangle entry
        else if(pressedTriangleEntry != null) {
            if(pressedTriangleEntry == currentEntry) {
                drawTriangleForEntry(pressedTriangleRow,
                    pressedTriangleEntry, 2);
                ADataStringPane.sleep(67);
                drawTriangleForEntry(pressedTriangleRow,
                    pressedTriangleEntry, 3);
                ADataStringPane.sleep(67);
                modelTextSelection.clearSelection();
                modelTextSelection.setIsAdjusting(false);

                final int currentState = pressedTriangleEntry.getTriangleState();

                switch(currentState) {
                case 1:
                case 3:
                    pendingEntryRow = pressedTriangleRow;
                    pendingEntryUp = true;
                    raster.expandAt(pressedTriangleRow, this,
                        EXPAND_TRIANGLE_ACTION);
                    break;

                case 2:
                case 4:
                    pendingEntryRow = pressedTriangleRow;
                    pendingEntryUp = false;
                    raster.collapseAt(pressedTriangleRow, this,
                        COLLAPSE_TRIANGLE_ACTION);
                    break;

                default:
                    break;
                }
            }
            else {
                drawTriangleForEntry(pressedTriangleRow, pressedTriangleEntry, 0);
            }
        }
        else if(popupEntry == null && selectable) {
            setNextSelection(rowCol);
            modelTextSelection.setIsAdjusting(false);
            sendAction(SELECTION_FINISH_ACTION, null);
        }
    }

    @Override
    public void mouseEntered(RowCol rowCol) {
        setMouseMoved(this, rowCol);
        AUtilityWindow.update();
    }

    @Override
    public void mouseExited()
    {
        clearMouseMoved(this);
        AUtilityWindow.update();
    }

    /**
     * Records the mouse position for this pane and picks a cursor. A waiting pane gets code 2 in
     * SELECT_ON mode and 0 otherwise. A triangle with a state, a popup marker or a button gets 0.
     * Plain text gets 1.
     */
    @Override
    public void mouseMoved(RowCol rowCol)
    {
        setMouseMoved(this, rowCol);

        Entry triangleEntry = getTriangleEntry(rowCol);
        popupEntry = getPopupEntry(rowCol);
        buttonEntry = getButtonEntry(rowCol);

        if(this.waiting) {
            latestCursor = selectMode == SELECT_ON ? 2 : 0;
        }
        else if(triangleEntry != null && triangleEntry
            .getTriangleState() != 0)
        {
            latestCursor = 0;
        }
        else if(popupEntry != null) {
            latestCursor = 0;
        }
        else if(buttonEntry != null) {
            latestCursor = 0;
        }
        else {
            latestCursor = 1;
        }

        AGraphics.setCursor(graphicsObject, latestCursor);
        AUtilityWindow.update();
    }

    public void resetLatestCursor() {
        AGraphics.setCursor(graphicsObject, latestCursor);
    }

    /**
     * Handles drag positions whose row lies from 0 to the number of visible rows. mouseDown takes
     * the rows outside that range, so each position is handled by exactly one of the two.
     */
    @Override
    public void mouseDragged(RowCol rowCol)
    {
        if(rowCol.row >= 0 && rowCol.row <= getNumVisibleRows()) {
            doMouseDragged(rowCol);
        }
    }

    @Override
    public void mouseDown(RowCol rowCol)
    {
        if(rowCol.row < 0 || rowCol.row > getNumVisibleRows()) {
            doMouseDragged(rowCol);
        }
    }

    public int getCharWidth() {
        return charWidth;
    }

    public Object getComponent() {
        return graphicsObject;
    }

    public AInsets getMargin() {
        return margin;
    }

    /**
     * Menu shortcuts are ignored, and so is typing into an editing pane that is not visible,
     * unless invisible typing is allowed. Enter, tab actions and deletes on empty data come first
     * and work even when editing is off. Any other key with editing off beeps. The rest are
     * handled by the switch on the key code.
     */
    public void keyTyped(AGeneralEvent e)
    {
    // assume it's valid
        boolean valid = true;

        boolean shiftDown = e.isShiftDown();
        boolean optionDown = e.isOptionDown();
        boolean controlDown = e.isControlDown();
        boolean metaDown = e.isMetaDown();
        boolean noneDown = e.areNoneDown();

        int c = e.getChar();

    // ignore menu shortcuts and typing into an invisible editing pane
    // unless invisible typing is allowed

        if(!Platform.isMenuShortcutKeyDown(controlDown, metaDown)
            && (!editing || invisibleTypingOK || isVisible()))
        {
            if(c == ENTER_KEY_CHAR && !optionDown) {
                sendAction(ENTER_ACTION, new Boolean(shiftDown));
            }
            else if(c == -2 && !optionDown && !processTabAs2Spaces) {
                if(processTabAsAction) {
                    sendAction(TAB_ACTION, new Boolean(shiftDown));
                }
            }
            else if(raster.getData().isEmpty() && c == -3 && noneDown) {
                sendAction(EMPTY_BACKSPACE_ACTION, null);
            }
            else if(raster.getData().isEmpty() && c == -4 && noneDown) {
                sendAction(EMPTY_FWD_DELETE_ACTION, null);
            }
            else if(!editing) {
                valid = false;
            }
            else {
                final long numRows = raster.getNumRows();

            // get the entry selection and whether it is a single point

                Raster.Selection selection = raster.getEntrySelection();
                boolean singlePoint = selection != null
                    && selection.rowStart == selection.rowEnd
                        && selection.colStart == selection.colEnd;

                switch(c) {
                case -11:
                    sendAction(PAGE_UP_ACTION, null);
                    break;

                case -12:
                    sendAction(PAGE_DOWN_ACTION, null);
                    break;

                // Sends DOWN_ACTION. Shift extends the end one row down, or to the end of the row
                // when already on the last row. A caret moves one row down, or to the end of the
                // last row. A range collapses to its end.
                case -10:
                    resetBeginTyping();
                    if(selection != null) {
                        if(shiftDown) {
                        // on the last row downarrow and shift extend to its end
                            if(selection.rowStart == numRows - 1) {
                                raster.setEntrySelectionShift(
                                    selection.rowStart,
                                    selection.colStart, numRows - 1, 1024);
                            }
                            else {
                                raster.setEntrySelectionShift(
                                    selection.rowStart,
                                    selection.colStart,
                                        selection.rowEnd + 1, selection.colEnd);
                            }
                        }
                        else if(singlePoint) {
                            if(selection.rowStart == numRows - 1) {
                                raster.setEntrySelectionShift(
                                    numRows - 1, 1024);
                            }
                            else {
                                raster.setEntrySelectionShift(
                                    selection.rowStart + 1,
                                    selection.colStart);
                            }
                        }
                        else {
                            raster.setEntrySelectionShift(
                                selection.rowEnd, selection.colEnd);
                        }
                    }
                    sendAction(DOWN_ACTION, null);
                    break;

                // Sends UP_ACTION. Shift extends towards the row above, or to (0, 0) on the first
                // row. A caret moves one row up, or to (0, 0). A range collapses to its start.
                case -9:
                    resetBeginTyping();
                    if(selection != null) {
                        if(shiftDown) {
                            if(selection.rowStart == 0) {
                                raster.setEntrySelectionShift(
                                    selection.rowEnd,
                                    selection.colEnd, 0, 0);
                            }
                            else {
                                raster.setEntrySelectionShift(
                                    selection.rowEnd,
                                    selection.colEnd, selection.rowStart - 1,
                                        selection.colStart);
                            }
                        }
                        else if(singlePoint) {
                            if(selection.rowStart == 0) {
                                raster.setEntrySelectionShift(0, 0);
                            }
                            else {
                                raster.setEntrySelectionShift(
                                    selection.rowStart - 1,
                                    selection.colStart);
                            }
                        }
                        else {
                            raster.setEntrySelectionShift(
                                selection.rowStart, selection.colStart);
                        }
                    }
                    sendAction(UP_ACTION, null);
                    break;

                // Sends RIGHT_ACTION. At the end of a row, shift extends to column 0 of the next
                // row and a caret wraps there. Otherwise either one moves a single column right. A
                // range collapses to its end.
                case -8:
                    resetBeginTyping();
                    if(selection != null) {
                        if(shiftDown) {
                // at the end of a row rightarrow and shift extend to the next row
                            if(selection.colEndAtEndOfRow) {
                                raster.setEntrySelectionShift(
                                    selection.rowStart, selection.colStart,
                                        selection.rowEnd + 1, 0);
                            }
                            else {
                                raster.setEntrySelectionShift(
                                    selection.rowStart, selection.colStart,
                                        selection.rowEnd, selection.colEnd + 1);
                            }
                        }
                        else if(singlePoint) {
                        /* If you're at the end of a line
                            and press the rightarrow, it
                            should put the cursor on the beginning
                            of the next line.
                        */
                            if(selection.colStartAtEndOfRow) {
                                raster.setEntrySelectionShift(
                                    selection.rowStart + 1, 0);
                            }
                            else {
                                raster.setEntrySelectionShift(
                                    selection.rowStart,
                                    selection.colStart + 1);
                            }
                        }
                        else {
                            raster.setEntrySelectionShift(
                                selection.rowEnd, selection.colEnd);
                        }
                    }
                    sendAction(RIGHT_ACTION, null);
                    break;

                // Sends LEFT_ACTION. At column 0, shift extends and a caret wraps to column 1024
                // of the row above. Otherwise either one moves a single column left. A range
                // collapses to its start.
                case -7:
                    resetBeginTyping();
                    if(selection != null) {
                        if(shiftDown) { // at the start of a row leftarrow and shift extend to the end of the previous row
                            if(selection.colStart == 0) {
                                raster.setEntrySelectionShift(
                                    selection.rowEnd,
                                    selection.colEnd, selection.rowStart - 1,
                                        1024);
                            }
                            else {
                                raster.setEntrySelectionShift(
                                    selection.rowEnd,
                                    selection.colEnd, selection.rowStart,
                                        selection.colStart - 1);
                            }
                        }
                        else if(singlePoint) {
                        // if on the leftarrow of the beginning of a line
                        // go to the end of the previous line
                            if(selection.colStart == 0) {
                                raster.setEntrySelectionShift(
                                    selection.rowStart - 1, 1024);
                            }
                            else {
                                raster.setEntrySelectionShift(
                                    selection.rowStart,
                                    selection.colStart - 1);
                            }
                        }
                        else {
                        // just to the start of left edge of selection
                            raster.setEntrySelectionShift(
                                selection.rowStart, selection.colStart);
                        }
                    }
                    sendAction(LEFT_ACTION, null);
                    break;

                // Sends END_ACTION after moving the caret to the last row at column 1024. The next
                // case sends HOME_ACTION after moving it to (0, 0).
                case -6:
                    resetBeginTyping();
                    raster.setEntrySelectionShift(numRows - 1, 1024);
                    sendAction(END_ACTION, null);
                    break;

                case -5:
                    resetBeginTyping();
                    raster.setEntrySelectionShift(0, 0);
                    sendAction(HOME_ACTION, null);
                    break;

                case -1:
                // unhandled key
                    break;

                default:
                // intercept return key which does things other than typing

                    if(c == ENTER_KEY_CHAR && noneDown
                        || c == ENTER_KEY_CHAR && shiftDown)
                    {
                        break;
                    }
                // tab key is typed like any other character unless
                // the processTabAsAction flag is set
                    else if(c == TAB_KEY_CHAR && (noneDown || shiftDown)) {
                        if(locked && !processTabAsAction) {
                            valid = false;
                            sendAction(ATTEMPT_LOCKED_EDIT_ACTION, null);
                        }
                        else if(!processTabAsAction) {
                            if(beginTyping) {
                                sendAction(ABOUT_TO_BEGIN_TYPING_ACTION, null);
                                beginTyping = false;
                            }

                            if(mediator != null) mediator.suspend();

                            try {
                                valid = raster.setSelectedDataText(
                                    processTabAs2Spaces ? "  " : "\t",
                                        false,
                                        false,
                                        false).valid;
                            } catch(CancelException exc) {

                            } finally {
                                if(mediator != null) mediator.resume();
                            }

                            sendAction(CHAR_TYPED_ACTION, null);
                        }
                        break;
                    }
                    else if(locked) {
                        valid = false;
                        sendAction(ATTEMPT_LOCKED_EDIT_ACTION, null);
                    }
                // handle forward delete or backspace
                    else if((c == -4 || c == 127) && noneDown
                        || (c == -3 || c == 8) && noneDown)
                    {
                        if(c == -4 || c == 127) {
                            if(raster.getData().isEmpty()) {
                                break;
                            }

                            if(beginTyping) {
                                sendAction(
                                    ABOUT_TO_BEGIN_TYPING_ACTION, null);
                                beginTyping = false;
                            }

                            if(mediator != null) mediator.suspend();

                            try {
                                valid = raster.setSelectedDataText(
                                    "", false, true, false).valid;
                            } catch(CancelException exc) {

                            } finally {
                                if(mediator != null) mediator.resume();
                            }

                            sendAction(FWD_DELETE_ACTION, null);
                        }
                        else {
                            if(raster.getData().isEmpty()) {
                                break;
                            }

                            if(beginTyping) {
                                sendAction(
                                    ABOUT_TO_BEGIN_TYPING_ACTION, null);
                                beginTyping = false;
                            }

                            if(mediator != null) mediator.suspend();

                            try {
                                valid = raster.setSelectedDataText(
                                    "", true, false, false).valid;
                            } catch(CancelException exc) {

                            } finally {
                                if(mediator != null) mediator.resume();
                            }

                            sendAction(BACKSPACE_ACTION, null);
                        }
                    }
                // ignore other special keys
                    else if(c < 0
                        && c != -2
                            && c != -3
                                && c != -4)
                    {
                        break;
                    }
                    else {
                    // map the special delete, backspace and tab keys to their characters

                        switch(c) {
                        case -4:
                            c = 127; break;
                        case -3:
                            c = 8; break;
                        case -2:
                            c = 9; break;
                        default:
                        }

                        char[] cc = { (char)c };
                        String str = new String(cc);

                        if(processTabAs2Spaces && c == TAB_KEY_CHAR) str = "  ";

                        if(beginTyping) {
                            sendAction(ABOUT_TO_BEGIN_TYPING_ACTION, null);
                            beginTyping = false;
                        }

                        if(mediator != null) mediator.suspend();

                        try {
                            valid = raster.setSelectedDataText(
                                str, false, false, false).valid;
                        } catch(CancelException exc) {

                        } finally {
                            if(mediator != null) mediator.resume();
                        }

                        sendAction(CHAR_TYPED_ACTION, null);
                    }
                }
            }
        }

        // Any refused or failed key ends with a single beep.
        if(!valid) Platform.beep();
    }

    /**
     * Sets the mode directly rather than through setSelectMode, so it repaints even when the mode
     * is unchanged. Gaining focus gives SELECT_ON, which can start the blink thread on the next
     * paint.
     */
    public void focusChange(boolean gained) {
        selectMode = gained ? SELECT_ON : SELECT_DIM;
        repaint();
    }

    public void setMediator(
        IMediator mediator, int colleagueType, int colleagueIndex)
    {
        this.mediator = mediator;
        this.colleagueType = colleagueType;
        this.colleagueIndex = colleagueIndex;
    }

    /**
     * Without a mediator the action is dropped. Otherwise the mediator receives this pane as the
     * colleague, with the action code and its event object.
     */
    public void sendAction(int actionType, Object eventObject) {
        if(mediator != null) {
            mediator.handleAction(
                this, actionType, eventObject);
        }
    }

    public String getName() {
        return name;
    }        

    public int getType() {
        return colleagueType;
    }

    public int getIndex() {
        return colleagueIndex;
    }

    /**
     * Sends each event type code from 0 to 10 to one handler. Mouse events are first turned into a
     * row and column by getRowCol. A wheel event goes to the mediator with its click count.
     * Unknown codes are ignored.
     */
    @Override
    public void handleEvent(AGeneralEvent e)
    {
        switch(e.type) {

        case 0:
            mouseClicked(getRowCol(e));
            break;

        case 1:
            mousePressed(getRowCol(e), e.getClickCount(), e.isShiftDown());
            break;

        case 2:
            mouseReleased(getRowCol(e));
            break;

        case 3:
            mouseEntered(getRowCol(e));
            break;

        case 4:
            mouseExited();
            break;

        case 5:
            mouseMoved(getRowCol(e));
            break;

        case 6:
            mouseDragged(getRowCol(e));
            break;

        case 7:
            mouseDown(getRowCol(e));
            break;

        case 8:
            keyTyped(e);
            break;

        case 9:
            focusChange(e.getFocusGained());
            break;

        case 10:
            sendAction(WHEEL_ACTION, new Integer(e.getWheelClicks()));
            break;

        default:
        }
    }
}
