/*
 * Builds a tree of Entry objects from the Struct's root unit over the Data and serves it as
 * display rows, cached by row in a CircleBuffer. Each row is a label padded to the first tab stop,
 * a triangle gap, an optional popup gap and the data text. It also maps between row/column
 * selections in the ModelTextSelection and bit offsets in the data, and edits data through the
 * selected unit. Rebuilds, expand, collapse and offset selections run inline while the nested
 * RasterStateThread is IMMEDIATE. After startLoop they are queued to that thread, which runs one
 * at a time and chains follow-ups, and results reach observers as OR-ed change flags sent on the
 * UI thread.
 */
package com.briremex.ge;

import java.util.Date;
import java.util.Hashtable;
import java.util.Observable;
import java.util.Observer;
import java.util.Vector;

/**
 * Observes the tab stop model and the Struct it is given; update shows how their changes lead to
 * rebuilds. Its own notifications go out through notifyObserversOnUIThreadWithChanges with the
 * change flags declared below.
 */
public class Raster extends ChangedObservable implements java.util.Observer {
	/**
	 * When set, the state thread sleeps two seconds inside each selection, expand and collapse
	 * step, between paired AppGE calls.
	 */
	public static boolean DEBUG_THREAD_TIMING = false;
	/**
	 * Gates the debug traces of state changes, queued requests and selection calls, mostly
	 * together with AppGE.DEBUG.
	 */
	public static boolean DEBUG_RASTER = false;

    /**
     * Triangle states of an entry. The rebuild compares only TRIANGLE_UP and TRIANGLE_DOWN between
     * the old and new tree to carry expansion over; TRIANGLE_DEFAULT is what the root's addEntries
     * call receives.
     */
    public static final int TRIANGLE_DEFAULT = -1;
    public static final int TRIANGLE_NONE = 0;
    public static final int TRIANGLE_UP = 1;
    public static final int TRIANGLE_DOWN = 2;
    public static final int TRIANGLE_UP_PARTIAL = 3;
    public static final int TRIANGLE_DOWN_PARTIAL = 4;

    /**
     * Label indent per indent level: an entry with indent 3 gets 6 leading spaces in getRow, added
     * only when its label text is not empty.
     */
    public static final int SPACES_PER_INDENT = 2;
    /**
     * Floor for getVisibleWidth once the tab stop model reports a positive width;
     * DEFAULT_VISIBLE_WIDTH is returned only when it reports zero or less.
     */
    public static final int MIN_VISIBLE_WIDTH = 4;
    public static final int DEFAULT_VISIBLE_WIDTH = 80;
    /**
     * Passed as a column meaning the far end of a row, for instance when whole rows are selected
     * or when the anchor search steps back to a previous row.
     */
    public static final int MAX_COLUMN = 1024;
    /**
     * Gap between the tab stops the rebuild adds when the tree has more table columns than there
     * are tab stops.
     */
    public static final int DEFAULT_COLUMN_WIDTH = 8;
    /**
     * Size in bytes of the array allocated at the start of each entry build, inside the block
     * whose Throwable handler clears the tree.
     */
    public static final int MEMORY_RESERVE = 64*1024;

    /**
     * Template flags built once with the platform byte order and literal type; flags is a clone of
     * it at construction and before every rebuild, so each build starts from the same settings.
     */
    private Flags defaultFlags = new Flags(Platform.getBigEndian(), Platform.getLiteralsType(),
            false, this);

    /**
     * Width of the gap between label and data on each row; triangleString must hold the same
     * number of spaces, and clearTriangleSpaces sets both to zero together.
     */
    protected int triangleSpaces = 2;
    protected DataString triangleString = new DataString("  ");
    static final int POPUP_SPACES = 2;
    /**
     * Appended after the triangle gap on rows whose unit reports a popup, which shifts that row's
     * data right by the string's length.
     */
    protected DataString popupString = new DataString("   ");

    // references for processing and callbacks
    protected IBusy busyThing;
    protected Data data;
    protected Struct struct;
    /**
     * Action lock for data edits: attemptLock takes it, setState clears it whenever the state
     * thread enters READY, and assertActionLock prints a warning when an edit runs outside
     * IMMEDIATE without it.
     */
    protected ObservableFlag actionLock = new ObservableFlag();
    protected String name;
    protected ModelTabStops modelTabStops;
    protected ModelTextSelection modelTextSelection;

    // the root Entry
    protected Entry rootEntry = null;
    protected Entry previousToPendingEntry = null;
    /**
     * While set, rebuilds show the "<not parsed>" placeholder instead of building entries,
     * getNumRows reports one row, and the row and entry navigation methods only beep.
     */
    protected boolean notParsed = false;
    /**
     * pending marks the rows as out of date; showPending makes getRow return pendingText for every
     * row. showPending is set at once or after RepaintTimerThread's delay, and setRootEntry clears
     * both through clearPending.
     */
    protected boolean pending = false;
    protected boolean showPending = false;
    protected String pendingText = null;

    // values computed from the Entries
    protected int entryTableVisibleWidth = -1;
    /**
     * Row count of the current tree, rootEntry.numRows plus containedRows, or 0 with no tree;
     * getNumRows hides it behind 1 while a placeholder shows.
     */
    protected long numRows = 0;
    /**
     * Longest row string built since the last rebuild, pushed to the tab stop model as its full
     * width by adjustNumColumns.
     */
    protected int numColumns = 0;
    /**
     * Anchor and final end of the entry selection; setEntrySelectionAnchor sets the anchor and
     * clears the final end, and setEntrySelectionFinal does nothing until an anchor with an entry
     * exists.
     */
    protected EntryWithOffsets anchorEntryWO = null;
    protected EntryWithOffsets finalEntryWO = null;
    /**
     * Cache of built rows keyed by row number, created with size 30; every tree or root change
     * clears it so rows from an older tree are not served.
     */
    protected CircleBuffer buffer;

    /**
     * Delay threads; each sets its own field to null when it finishes or is cancelled, and dispose
     * cancels both.
     */
    protected ResizeTimerThread resizeTimerThread = null;
    protected RepaintTimerThread repaintTimerThread = null;

    // flags used for processing
    protected Flags flags;

    // tables of exclusive button groups
    protected static final int TABLE_INCREMENT = 10;
    /**
     * Exclusive button groups: index 0 is the shared group for unnamed buttons, so named groups
     * start at 1 and buttonCount starts at 1. buttonSelectedIndex holds each group's selected
     * button or -1, buttonNextIndex the next button number to hand out; both grow by
     * TABLE_INCREMENT together.
     */
    protected int buttonTableSize = TABLE_INCREMENT;
    protected int buttonCount = 1;
    protected int[] buttonSelectedIndex = new int[TABLE_INCREMENT];
    protected int[] buttonNextIndex = new int[TABLE_INCREMENT];
    /**
     * Maps a group name to its Integer group index, so buttons naming the same group share one
     * selection.
     */
    protected Hashtable buttonHash = new Hashtable();

    // arrays of non-exclusive button selection values
    public static final int NO_GROUP = -1;
    /**
     * Group index meaning the shared non-exclusive group, whose buttons each keep their own flag
     * in multipleSelected rather than one selected index per group.
     */
    public static final int MULTIPLE_GROUP = -2;
    protected static final int MULTIPLE_INCREMENT = 1000;
    /**
     * multipleButtonCount is how many flags are in use; multipleButtonIndex is the next button
     * number to hand out and may be below the count after resetButtonIndexes, so rebuilt buttons
     * reuse their old flags.
     */
    protected int multipleTableSize = MULTIPLE_INCREMENT;
    protected int multipleButtonCount = 0;
    protected int multipleButtonIndex = 0;
    protected boolean[] multipleSelected = new boolean[MULTIPLE_INCREMENT];

    // text style ranges and their types
    protected Vector styleRange = new Vector();
    protected Vector styleType = new Vector();

    // change flags for observer notifications
    public static final int ENTRY_TREE = 1;
    /**
     * Change flags are distinct bits OR-ed into one notification, for example ENTRY_TREE |
     * SELECTION_DONE | BY_ONE_RASTER after a rebuild marked byOneRaster.
     */
    public static final int RESIZE_TIMER_DONE = 2;
    public static final int BY_ONE_RASTER = 4;
    public static final int SELECTION_DONE = 8;
    public static final int REPAINT = 16;
    public static final int STATE_CHANGED = 32;
    public static final int EXPANDED = 64;
    public static final int COLLAPSED = 128;
    public static final int SET_BUSY = 256;
    public static final int CLEAR_BUSY = 512;
    public static final int PENDING_REPAINT = 1024;
    public static final int UPDATE_ENTER = 2048;

    // thread and thread locking stuff for synchronization
    private boolean updating = false;
    /**
     * Set while updateEntryTreeNow runs; a second rebuild that starts meanwhile sees it through
     * checkAndSetUpdatingEntryTree and is dropped. The rebuild's finally block always resets it.
     */
    private boolean updatingEntryTree = false; // locked by this
    /**
     * Worker that runs queued work once startLoop has moved it out of IMMEDIATE; dispose cancels
     * it and sets this field to null.
     */
    protected RasterStateThread rasterStateThread = null;

    /**
     * Single-slot scheduler: the public ...Later methods, synchronized on this thread object,
     * store parameters and either post one requestedState for the run loop or, while work runs,
     * set a pending flag that the setStateAfter... methods turn into the next state. Requests that
     * fit neither case are dropped with a beep.
     */
    public static class RasterStateThread extends CancelableThread {
        /**
         * Current state, written only through setState; requestedState holds at most one queued
         * request and is NONE when empty.
         */
        private int state;
        private int requestedState;
        /**
         * Follow-up flags: each marks a kind of work asked for while other work ran, consumed by
         * the setStateAfter... method that runs when the current step finishes.
         */
        private boolean pendingUpdateEntryTree;
        private boolean preserveTriangles;
        private AdvanceSelectionParams asp;
        private RasterSelectionRange rsr;
        boolean byOneRaster;
        boolean updateEnter;
        private boolean pendingUpdateAfterResize;
        private boolean pendingSetOffset;
        /**
         * Selection bounds as data offsets, each with a flag saying whether the position sits at
         * the end of a row.
         */
        private long selStart;
        private boolean startAtEOL;
        private long selEnd;
        private boolean endAtEOL;
        private boolean clearSelections;
        private boolean updateOthers;
        /**
         * Row of the triangle to expand or collapse, plus the colleague and action type sent once
         * that is done.
         */
        private long triangleRow;
        private IColleague source;
        private int actionType;
        private final Raster raster;

        public RasterStateThread(Raster raster) {
            this.raster = raster;
            // Starts IMMEDIATE, in which Raster runs work on the calling thread; the loop only
            // waits until setReady.
            state = IMMEDIATE;
            requestedState = NONE;
            pendingUpdateEntryTree = false;
            pendingUpdateAfterResize = false;
            pendingSetOffset = false;
            // Raster.setName later appends the raster's name to this thread name.
            this.setName("RasterStateThread");
        }

        /**
         * Stores the one queued request and wakes the loop. Every caller holds this thread
         * object's monitor, which notify requires; a second request posted before the loop takes
         * the first replaces it.
         */
        private void requestState(int requestedState) {
            this.requestedState = requestedState;
            this.notify();
        }

        /**
         * Accepted only while the thread is READY or FIRST_READY; in any work state the request is
         * dropped with a beep and never queued behind running work.
         */
        public synchronized void expandAtLater(long triangleRow, IColleague source,
                int actionType) {
            int state = this.getRasterState();
            if (state == READY || state == FIRST_READY) {
                this.triangleRow = triangleRow;
                this.source = source;
                this.actionType = actionType;
                this.byOneRaster = this.byOneRaster;
                requestState(EXPANDING);
            } else {
                Platform.beep();
                if (AppGE.DEBUG) System.out.println("lost expandAtLater"+raster.getName());
            }
        }

        public synchronized void collapseAtLater(long triangleRow, IColleague source,
                int actionType) {
            int state = this.getRasterState();
            if (state == READY || state == FIRST_READY) {
                this.triangleRow = triangleRow;
                this.source = source;
                this.actionType = actionType;
                this.byOneRaster = this.byOneRaster;
                requestState(COLLAPSING);
            } else {
                Platform.beep();
                if (AppGE.DEBUG) System.out.println("lost collapseAtLater "+raster.getName());
            }
        }

        /**
         * Queues a rebuild of the entry tree. In READY or FIRST_READY it clears all follow-ups and
         * requests CALC_ENTRIES; while selections or a resize rebuild run it stores the parameters
         * as a follow-up; during another rebuild, expand or collapse it is dropped with a beep.
         */
        public synchronized void updateEntryTreeLater(boolean preserveTriangles,
                AdvanceSelectionParams asp, RasterSelectionRange rsr, boolean byOneRaster,
                boolean updateEnter) {
    		if (AppGE.DEBUG && DEBUG_RASTER)
                System.out.println(raster.name+" updateEntryTreeLater");
            // a selection calculation asked for but not yet begun is not overwritten: the entries follow it
            int state = requestedState == CALC_SELECTIONS ? CALC_SELECTIONS : this.getRasterState();
            // Example: setOffsetSelectionLater posted CALC_SELECTIONS and the loop has not taken
            // it yet, so this call becomes a follow-up; the loop runs the selection and
            // setStateAfterCalculatingSelections then moves to CALC_ENTRIES_CONTINUE with these
            // parameters.
            if (state == READY || state == FIRST_READY) {
                this.preserveTriangles = preserveTriangles;
                this.asp = asp;
                this.rsr = rsr;
                this.byOneRaster = byOneRaster;
                this.updateEnter = updateEnter;
                this.pendingSetOffset = false;
                this.pendingUpdateEntryTree = false;
                this.pendingUpdateAfterResize = false;
                requestState(CALC_ENTRIES);
            } else if (state == CALC_SELECTIONS || state == CALC_SELECTIONS_CONTINUE ||
                    state == CALC_ENTRIES_AFTER_RESIZE) {
                this.preserveTriangles = preserveTriangles;
                this.asp = asp;
                this.rsr = rsr;
                this.byOneRaster = byOneRaster;
                this.updateEnter = updateEnter;
                // Only the flag marks the follow-up; the stored rsr stays readable through
                // getPendingRasterSelectionRange until the rebuild that uses it has run.
                this.pendingUpdateEntryTree = true;
            } else {
                Platform.beep();
                if (AppGE.DEBUG) System.out.println("lost updateEntryTreeLater "+
                        (preserveTriangles ? "PT " : "!pt ")+(asp != null ? "ASP " : "!asp ")+
                        (rsr != null ? "RSR " : "!rsr ")+(byOneRaster ? "byOneRaster " : "!byOneRaster ")+
                        raster.getName());
            }
        }

        /**
         * Queues a rebuild that keeps triangles and sets no selection. While selections or a
         * rebuild run it only sets pendingUpdateAfterResize; during expand, collapse or another
         * resize rebuild it is dropped with a beep.
         */
        public synchronized void updateEntryAfterResize() {
            int state = this.getRasterState();
            if (state == READY || state == FIRST_READY) {
                this.pendingSetOffset = false;
                this.pendingUpdateEntryTree = false;
                this.pendingUpdateAfterResize = false;
                requestState(CALC_ENTRIES_AFTER_RESIZE);
            } else if (state == CALC_SELECTIONS || state == CALC_SELECTIONS_CONTINUE ||
                    state == CALC_ENTRIES || state == CALC_ENTRIES_CONTINUE) {
                this.pendingUpdateAfterResize = true;
            } else {
                Platform.beep();
                if (AppGE.DEBUG) System.out.println("lost updateEntryAfterResize "+raster.getName());
            }
        }

        /**
         * Returns the RasterSelectionRange stored for the queued or running rebuild; the loop sets
         * it to null after each CALC_ENTRIES step, so null means none is waiting.
         */
        public synchronized RasterSelectionRange getPendingRasterSelectionRange() {
            return rsr;
        }

        /**
         * Queues a selection by data offsets, mirroring updateEntryTreeLater: requested at once in
         * READY or FIRST_READY, stored as a follow-up while a rebuild runs or is posted, dropped
         * with a beep during selections, expand or collapse.
         */
        public synchronized void setOffsetSelectionLater(long selStart, boolean startAtEOL,
                long selEnd, boolean endAtEOL, boolean clearSelections, boolean updateOthers) {
    		if (AppGE.DEBUG && DEBUG_RASTER)
                System.out.println(raster.name+" setOffsetSelectionLater("+(selStart/8)+", "+
                        startAtEOL+", "+(selEnd/8)+", "+endAtEOL+") "+
                        Thread.currentThread().getName());
            // an entry calculation asked for but not yet begun is not overwritten: the selection follows it
            int state = requestedState == CALC_ENTRIES ? CALC_ENTRIES : this.getRasterState();
            if (state == READY || state == FIRST_READY) {
                this.selStart = selStart;
                this.startAtEOL = startAtEOL;
                this.selEnd = selEnd;
                this.endAtEOL = endAtEOL;
                this.clearSelections = clearSelections;
                this.updateOthers= updateOthers;
                pendingSetOffset = false;
                pendingUpdateEntryTree = false;
                pendingUpdateAfterResize = false;
                requestState(CALC_SELECTIONS);
            } else if (state == CALC_ENTRIES || state == CALC_ENTRIES_CONTINUE ||
                    state == CALC_ENTRIES_AFTER_RESIZE) {
                this.selStart = selStart;
                this.startAtEOL = startAtEOL;
                this.selEnd = selEnd;
                this.endAtEOL = endAtEOL;
                this.clearSelections = clearSelections;
                this.updateOthers = updateOthers;
                // setStateAfterCalculatingEntries or setStateAfterUpdateAfterResize turns this
                // flag into CALC_SELECTIONS_CONTINUE, so the selection runs against the rebuilt
                // tree.
                this.pendingSetOffset = true;
            } else {
                Platform.beep();
                if (AppGE.DEBUG) System.out.println("lost setOffsetSelectionLater "+raster.getName());
            }
        }

        /**
         * One-way switch from IMMEDIATE to FIRST_READY; later calls have no effect. From then on
         * Raster's expand, collapse, offset selection and rebuild calls are queued here instead of
         * running inline.
         */
        public synchronized void setReady() {
            if (this.getRasterState() == IMMEDIATE) {
                this.setState(FIRST_READY);
                this.notify();
            }
        }

        /**
         * After a rebuild, a waiting selection runs before a waiting resize rebuild. Only
         * pendingUpdateEntryTree is cleared here; the flag of the chosen follow-up is cleared when
         * that follow-up finishes.
         */
        private synchronized void setStateAfterCalculatingEntries() {
            int newState;
            if (pendingSetOffset) {
                newState = CALC_SELECTIONS_CONTINUE;
            } else if (pendingUpdateAfterResize) {
                newState = CALC_ENTRIES_AFTER_RESIZE;
            } else {
                newState = READY;
            }
            this.setState(newState);
            pendingUpdateEntryTree = false;
        }

        /**
         * After a selection, a waiting rebuild runs before a waiting resize rebuild;
         * pendingSetOffset is cleared since the selection has just run.
         */
        private synchronized void setStateAfterCalculatingSelections() {
            int newState;
            if (pendingUpdateEntryTree) {
                newState = CALC_ENTRIES_CONTINUE;
            } else if (pendingUpdateAfterResize) {
                newState = CALC_ENTRIES_AFTER_RESIZE;
            } else {
                newState = READY;
            }
            this.setState(newState);
            pendingSetOffset = false;
        }

        /**
         * Runs after a resize rebuild. A pending tree update goes first, then a pending selection.
         * pendingUpdateAfterResize is cleared because the rebuild just done already includes it.
         */
        private synchronized void setStateAfterUpdateAfterResize() {
            int newState;
            if (pendingUpdateEntryTree) {
                newState = CALC_ENTRIES_CONTINUE;
            } else if (pendingSetOffset) {
                newState = CALC_SELECTIONS_CONTINUE;
            } else {
                newState = READY;
            }
            this.setState(newState);
            pendingUpdateAfterResize = false;
        }

        /**
         * Loops until cancelled. Waiting states block in doWait; work states call the Raster
         * method and then choose the next state. Any throwable is reported through AAction with a
         * message for its kind and the state is forced to READY, so one failed step does not end
         * the thread.
         */
        public void run() {
            while (!isCancelled()) {
                try {
                    switch (state) {
                    // Blocks until setReady changes the state to FIRST_READY and notifies.
                    case Raster.IMMEDIATE: {
                        doWait();
                        break;
                    }
                    case Raster.READY: {
                        // A request already posted is taken without waiting; otherwise the thread
                        // waits for requestState's notify.
                        if (requestedState != Raster.NONE) {
                            setState(requestedState);
                            requestedState = Raster.NONE;
                        } else {
                            doWait();
                        }
                        // a request that arrived during the wait takes effect
                        // without waiting again
                        if (requestedState != Raster.NONE) {
                            setState(requestedState);
                            requestedState = Raster.NONE;
                        }
                        break;
                    }
                    case Raster.FIRST_READY: {
                        if (requestedState != Raster.NONE) {
                            setState(requestedState);
                            requestedState = Raster.NONE;
                        } else {
                            doWait();
                        }
                        // a request that arrived during the wait takes effect
                        // without waiting again
                        if (requestedState != Raster.NONE) {
                            setState(requestedState);
                            requestedState = Raster.NONE;
                        }
                        break;
                    }
                    // Only waits; this case never reads requestedState, so a posted request is not
                    // taken while PAUSED.
                    case Raster.PAUSED: {
                        doWait();
                        break;
                    }
                    case Raster.CALC_ENTRIES:
                    case Raster.CALC_ENTRIES_CONTINUE: {
                        // Both states run the same stored parameters. With rsr set, the rebuild's
                        // setOffsetSelection call finds this thread busy and stores the selection
                        // as pendingSetOffset, which the next state then runs.
                        raster.updateEntryTreeNow(preserveTriangles, asp, rsr, byOneRaster,
                                updateEnter);
                        // Cleared once used, so getPendingRasterSelectionRange reports null until
                        // another request stores a new one.
                        rsr = null;
                        setStateAfterCalculatingEntries();
                        break;
                    }
                    case Raster.CALC_SELECTIONS:
                    case Raster.CALC_SELECTIONS_CONTINUE: {
                        if (DEBUG_THREAD_TIMING) {
                            AppGE.scritch();
                            try { Thread.sleep(2000); } catch (Exception e) {}
                            AppGE.scratch();
                        }
                        raster.setOffsetSelectionNow(selStart, startAtEOL, selEnd, endAtEOL,
                                clearSelections, updateOthers);
                        setStateAfterCalculatingSelections();
                        break;
                    }
                    case Raster.EXPANDING: {
                        if (DEBUG_THREAD_TIMING) {
                            AppGE.tweepHigh();
                            try { Thread.sleep(2000); } catch (Exception e) {}
                            AppGE.tweepLow();
                        }
                        raster.expandAtNow(triangleRow, source, actionType);
                        setState(READY);
                        break;
                    }
                    case Raster.COLLAPSING: {
                        if (DEBUG_THREAD_TIMING) {
                            AppGE.tweepHigh();
                            try { Thread.sleep(2000); } catch (Exception e) {}
                            AppGE.tweepLow();
                        }
                        raster.collapseAtNow(triangleRow, source, actionType);
                        setState(READY);
                        break;
                    }
                    case Raster.CALC_ENTRIES_AFTER_RESIZE: {
                        // The resize rebuild keeps triangles and sets no selection or extra flags;
                        // notParsed is set again afterwards if it was set before.
                        boolean wasNotParsed = raster.notParsed;
                        raster.updateEntryTreeNow(true, null, null, false, false);
                        if (wasNotParsed) raster.setNotParsed();
                        setStateAfterUpdateAfterResize();
                        // When a queued tree update follows, its placeholder text is shown at once
                        // rather than after the repaint delay.
                        if (state == Raster.CALC_ENTRIES_CONTINUE) {
                            raster.setPending(raster.pendingText, false);
                        }
                        break;
                    }
                    }
                } catch (RuntimeException re) {
                    // Each handler reports and falls back to READY; through setState, READY also
                    // clears the action lock and wakes threads waiting on the raster.
                    AAction.handleError(re, AAction.PROGRAM_ERROR, null, true);
                    setState(READY);
                } catch (Exception ex) {
                    AAction.handleError(ex, AAction.GENERIC_COLON_ERROR, null, false);
                    setState(READY);
                } catch (java.lang.OutOfMemoryError err) {
                    AAction.handleError(err, AAction.GENERIC_BECAUSE_ERROR,
                            AAction.MEM_FULL_ERROR, true);
                    setState(READY);
                } catch (Throwable t) {
                    AAction.handleError(t, AAction.PROGRAM_ERROR, null, true);
                    setState(READY);
                }
            }
        }

        /**
         * Read without the monitor; Raster's entry points use it to choose between running now and
         * queueing.
         */
        public int getRasterState() {
            return state;
        }

        /** Busy while a calculation runs or has been asked for and not yet begun. */
        public synchronized boolean isBusy() {
            return requestedState != NONE || isBusyState(state);
        }

        /**
         * Every change notifies observers on the UI thread: SET_BUSY when moving from an idle
         * state into a work state, CLEAR_BUSY on the way back, STATE_CHANGED always. Example:
         * READY to CALC_ENTRIES sends SET_BUSY | STATE_CHANGED; CALC_ENTRIES to
         * CALC_SELECTIONS_CONTINUE sends only STATE_CHANGED.
         */
        private void setState(int state) {
            int oldState = this.state;
            this.state = state;
            if (AppGE.DEBUG && DEBUG_RASTER) {
                    switch (state) {
                    case IMMEDIATE: System.out.print("IMMEDIATE"); break;
                    case READY: System.out.print("READY"); break;
                    case FIRST_READY: System.out.print("FIRST_READY"); break;
                    case PAUSED: System.out.print("PAUSED"); break;
                    case CALC_ENTRIES: System.out.print("CALC_ENTRIES"); break;
                    case CALC_ENTRIES_CONTINUE: System.out.print("CALC_ENTRIES_CONTINUE"); break;
                    case CALC_SELECTIONS: System.out.print("CALC_SELECTIONS"); break;
                    case CALC_SELECTIONS_CONTINUE: System.out.print("CALC_SELECTIONS_CONTINUE"); break;
                    case EXPANDING: System.out.print("EXPANDING"); break;
                    case COLLAPSING: System.out.print("COLLAPSING"); break;
                    case CALC_ENTRIES_AFTER_RESIZE: System.out.print("CALC_ENTRIES_AFTER_RESIZE"); break;
                    }
                    System.out.println(" "+raster.getName());
            }
            // Entering READY releases the action lock taken for an edit.
            if (state == READY) raster.clearLock();
            boolean wasBusy = isBusyState(oldState);
            boolean isBusy = isBusyState(state);
            if (!wasBusy && isBusy) {
                raster.notifyObserversOnUIThreadWithChanges(raster.busyThing,
                        SET_BUSY | STATE_CHANGED);
            } else if (wasBusy && !isBusy) {
                raster.notifyObserversOnUIThreadWithChanges(raster.busyThing,
                        CLEAR_BUSY | STATE_CHANGED);
            } else {
                raster.notifyObserversOnUIThreadWithChanges(raster.busyThing,
                        STATE_CHANGED);
            }
            // Wakes any thread waiting on the Raster's own monitor once this thread is idle again.
            if (state == READY || state == FIRST_READY) {
                synchronized (raster) { raster.notify(); }
            }
        }

        /**
         * Checks requestedState under the same monitor that requestState notifies on, so a request
         * posted just before the wait is taken instead of missed; an interruption simply ends the
         * wait.
         */
        private synchronized void doWait() {
            try { if (requestedState == Raster.NONE) wait(); } catch (Exception e) {}
        }

    } // end of RasterStateThread

    // raster stuff
    public static final int NONE = -1;
    /**
     * States of the raster thread: IMMEDIATE, READY, FIRST_READY and PAUSED are idle, the rest are
     * work states, and NONE marks an empty requestedState.
     */
    public static final int IMMEDIATE = 0;
    public static final int READY = 1;
    public static final int FIRST_READY = 2;
    public static final int PAUSED = 3;
    public static final int CALC_ENTRIES = 4;
    public static final int CALC_ENTRIES_CONTINUE = 5;
    public static final int CALC_SELECTIONS = 6;
    public static final int CALC_SELECTIONS_CONTINUE = 7;
    public static final int EXPANDING = 8;
    public static final int COLLAPSING = 9;
    public static final int CALC_ENTRIES_AFTER_RESIZE = 10;

    /**
     * True for the work states, which drive SET_BUSY and CLEAR_BUSY in setState and the result of
     * isBusy.
     */
    public static boolean isBusyState(int state) {
        return state != IMMEDIATE && state != READY && state != FIRST_READY &&
               state != PAUSED;
    }

    /**
     * Registers with the tab stop model and the struct, then starts the state thread in IMMEDIATE,
     * so calls run on the caller's thread until startLoop.
     */
    public Raster(Data data, Struct struct, ModelTabStops modelTabStops,
            ModelTextSelection modelTextSelection, IBusy busyThing) {
        this.busyThing = busyThing;
        this.data = data;
        this.struct = struct;
        this.modelTabStops = modelTabStops;
        this.modelTextSelection = modelTextSelection;
        modelTabStops.addObserver(this);
        struct.addObserver(this);
        buffer = new CircleBuffer(30);
        flags = (Flags)defaultFlags.clone();
        rasterStateThread = new RasterStateThread(this);
        rasterStateThread.start();
    }

    public void rasterBeep() {
        Platform.beep();
    }

    /**
     * After this, rebuilds, offset selections, expand and collapse are queued to the state thread.
     */
    public void startLoop() {
        rasterStateThread.setReady();
    }

    public int getRasterState() {
        return rasterStateThread.getRasterState();
    }

    public boolean isBusy() {
        return rasterStateThread.isBusy();
    }

    /**
     * Unregisters from both models and cancels the resize, state and repaint threads, nulling each
     * field. updateEntryTree reads the thread field into a local and does nothing once it is null.
     */
    public void dispose() {
        super.dispose();
        modelTabStops.deleteObserver(this);
        struct.deleteObserver(this);
        CancelableThread thread;
        if ((thread = resizeTimerThread) != null) {
            thread.cancel();
            resizeTimerThread = null;
        }
        if ((thread = rasterStateThread) != null) {
            thread.cancel();
            rasterStateThread = null;
        }
        if ((thread = repaintTimerThread) != null) {
            thread.cancel();
            repaintTimerThread = null;
        }
    }

    /**
     * Returns the group index for a name: null gives 0, a known name its stored index, a new name
     * the next index with no selection and button numbering from 0. Example: "a" gives 1, "b"
     * gives 2, "a" again gives 1.
     */
    public int getButtonGroupIndex(String name) {
        int groupIndex = 0;
        if (name != null) {
            // reuse or assign new group index
            Integer number = (Integer)buttonHash.get(name);
            if (number != null) {
                groupIndex = number.intValue();
            } else {
                groupIndex = buttonCount;
                buttonHash.put(name, new Integer(groupIndex));

                // Grows both tables by TABLE_INCREMENT, copying the buttonCount entries in use,
                // before writing at buttonCount: with size 10 and count 10 the tables become 20
                // long.
                if (buttonCount >= buttonTableSize) {
                    buttonTableSize += TABLE_INCREMENT;
                    int[] newButtonSelectedIndex = new int[buttonTableSize];
                    int[] newButtonNextIndex = new int[buttonTableSize];
                    System.arraycopy(buttonSelectedIndex, 0, newButtonSelectedIndex, 0,
                                     buttonCount);
                    System.arraycopy(buttonNextIndex, 0, newButtonNextIndex, 0,
                                     buttonCount);
                    buttonSelectedIndex = newButtonSelectedIndex;
                    buttonNextIndex = newButtonNextIndex;
                }
                buttonSelectedIndex[buttonCount] = -1;
                buttonNextIndex[buttonCount] = 0;
                buttonCount++;
            }
        }
        return groupIndex;
    }

    /**
     * Hands out the next button number in a group. In the multiple group the number is also a slot
     * in multipleSelected: a slot past the count is added as unselected, one below it keeps its
     * flag. An unknown exclusive group gives -1.
     */
    public int nextButtonIndex(int groupIndex) {
        int index = -1;
        if (groupIndex == MULTIPLE_GROUP) {
            index = multipleButtonIndex;
            if (multipleButtonIndex >= multipleTableSize) {
                multipleTableSize += MULTIPLE_INCREMENT;
                boolean[] newMultipleSelected = new boolean[multipleTableSize];
                System.arraycopy(multipleSelected, 0, newMultipleSelected, 0,
                        multipleButtonCount);
                multipleSelected = newMultipleSelected;
            }
            // Example: after resetButtonIndexes with five flags in use, the first five calls
            // return 0 to 4 with their old flags and the sixth adds slot 5 as false.
            if (multipleButtonIndex >= multipleButtonCount) {
                multipleButtonCount++;
                multipleSelected[multipleButtonIndex] = false;
            }
            multipleButtonIndex++;
        } else {
            if (groupIndex >= 0 && groupIndex < buttonCount) {
                index = buttonNextIndex[groupIndex]++;
            }
        }

        return index;
    }

    /**
     * Exclusive groups hold one selected button: toggling the selected one clears the group to -1,
     * toggling another moves the selection to it. Buttons in the multiple group flip their own
     * flag.
     */
    public void toggleButtonSelected(int groupIndex, int buttonIndex) {
        if (groupIndex == MULTIPLE_GROUP) {
            multipleSelected[buttonIndex] = !multipleSelected[buttonIndex];

        } else {
            if (groupIndex >= 0 && groupIndex < buttonCount) {
                if (buttonSelectedIndex[groupIndex] == buttonIndex) {
                    buttonSelectedIndex[groupIndex] = -1;
                } else {
                    buttonSelectedIndex[groupIndex] = buttonIndex;
                }
            }
        }
    }

    /**
     * A button in an exclusive group counts as selected only when it is the group's stored index;
     * unknown groups report false.
     */
    public boolean isButtonSelected(int groupIndex, int buttonIndex) {
        boolean selected = false;

        if (groupIndex == MULTIPLE_GROUP) {
            selected = multipleSelected[buttonIndex];
        } else {
            if (groupIndex >= 0 && groupIndex < buttonCount) {
                selected = (buttonSelectedIndex[groupIndex] == buttonIndex);
            }
        }

        return selected;
    }

    // reset all button arrays
    public void clearButtonGroups() {
        // Forgets all names and keeps only group 0, cleared. The tables keep their size; multiple
        // flags are not erased, but with the count at zero nextButtonIndex sets each slot to false
        // again as it is handed out.
        buttonHash.clear();
        buttonCount = 1;
        buttonSelectedIndex[0] = -1;
        buttonNextIndex[0] = 0;
        multipleButtonCount = 0;
        multipleButtonIndex = 0;
    }

    // reset all buttons in a group so nothing is selected
    public void resetButtonGroup(int groupIndex) {
        // An exclusive group goes back to -1; the multiple group clears every flag in use.
        if (groupIndex == MULTIPLE_GROUP) {
            for (int k = 0; k < multipleButtonCount; k++) {
                multipleSelected[k] = false;
            }
        } else {
            if (groupIndex >= 0 && groupIndex < buttonCount) {
                buttonSelectedIndex[groupIndex] = -1;
            }
        }
    }

    // reset all button indexes as if re-creating buttons (counting from zero
    // again when they are recreated)
    public void resetButtonIndexes() {
        // Restarts numbering but keeps selections, so buttons created again in the same order get
        // back their states; the rebuild calls this when it keeps triangles.
        multipleButtonIndex = 0;
        for (int k = 0; k < buttonCount; k++) {
            buttonNextIndex[k] = 0;
        }
    }

    /**
     * Spins the calling thread for about secs seconds, computing square roots and checking the
     * clock, without sleeping.
     */
    public static void waitLoop(int secs) {
        long now = new Date().getTime();
        while (now + secs * 1000 > new Date().getTime()) {
            double x = 2;
            x = Math.sqrt(x);
        }
    }

    /**
     * Sets a global through busyThing only when that index holds no value yet; returns false when
     * busyThing is null or the slot is taken, so the first value stands until the next rebuild
     * calls clearGlobals.
     */
    public boolean setGlobal(int index, NumValue n) {
        boolean valid = false;
        if (busyThing != null && busyThing.getGlobal(index) == null) {
            busyThing.setGlobal(index, n, this);
            valid = true;
        }
        return valid;
    }

    public NumValue getGlobal(int index) {
        NumValue n = null;
        if (busyThing != null) {
            n = busyThing.getGlobal(index);
        }
        return n;
    }

    /**
     * Also renames the state thread so it carries the raster's name.
     */
    public void setName(String name) {
        this.name = name;
        rasterStateThread.setName("RasterStateThread/"+name);
    }

    public boolean attemptLock() {
        return actionLock.attemptLock();
    }

    public void clearLock() {
        actionLock.clearLock();
    }

    public String getName() {
        return name;
    }

    public ModelTextSelection getModelTextSelection() {
        return modelTextSelection;
    }

    public ModelTabStops getModelTabStops() {
        return modelTabStops;
    }

    /**
     * Removes the gap between label and data; getFirstDataColumn, getVisibleWidth and
     * getLastDataColumn read triangleSpaces while rows use triangleString, so the two change
     * together.
     */
    public void clearTriangleSpaces() {
        triangleSpaces = 0;
        triangleString = new DataString("");
    }

    public void selectAllData() {
        // Anchors at the end of the last row and ends at column 0 of row 0; both columns are then
        // shifted by the first data column.
        setEntrySelectionShift(this.getNumRows()-1, MAX_COLUMN, 0, 0);
    }

    // show what the temporary anchor of a selection would be
    public void setEntrySelectionShift(long row, int col) {
        setEntrySelectionShift(row, col, row, col);
    }

    // show what the final extent of a selection would be
    public void setEntrySelectionShift(long startRow, int startCol, long endRow, int endCol) {
        // Columns here are relative to the first data column. Example: with tab stop 0 at 20 and 2
        // triangle spaces the first data column is 22, so column 3 becomes absolute column 25.
        int firstDataCol = getFirstDataColumn();
        // selection anchor
        setEntrySelectionAnchor(startRow, startCol+firstDataCol, false);

        // selection final
        setEntrySelectionFinal(-1, endRow, endCol+firstDataCol);
    }

    public void setEntrySelectionNoShift(long row, int col) {
        setEntrySelectionNoShift(row, col, row, col);
    }

    public boolean setEntrySelectionNoShift(long startRow, int startCol, long endRow, int endCol) {
        // Columns here are absolute row columns, not shifted; returns whether the final end is
        // editable in place.
        setEntrySelectionAnchor(startRow, startCol, false);
        return setEntrySelectionFinal(-1, endRow, endCol);
    }

    // select the next selectable row
    public void selectNextRow() {
        // Starts after the end of the current selection, or before row 0 when nothing is selected,
        // and takes the first row whose unit is selectable, selecting it from column 0 to the row
        // end. With no selectable row below, the selection stays as it was.
        if (!notParsed) {
            long row = modelTextSelection.isSelectionClear() ?
                    -1 : modelTextSelection.getEndSelectedRow();

            EntryWithOffsets entryWithOffsets = null;
            boolean selectable = false;
            while (!selectable && row < this.getNumRows() - 1) {
                row++;
                entryWithOffsets = Entry.getEntryWithOffsetsByRow(rootEntry, row);
                selectable = entryWithOffsets.entry.unit.isSelectable();
            }

            if (selectable) {
                setEntrySelectionAnchor(-1, entryWithOffsets, row, 0, false);
                setEntrySelectionFinal(-1, row, MAX_COLUMN);
            }
        } else {
            rasterBeep();
        }
    }

    // select the previous selectable row
    public void selectPreviousRow() {
        // Mirrors selectNextRow: scans upward from the start of the selection, or from numRows
        // when nothing is selected.
        if (!notParsed) {
            long row = modelTextSelection.isSelectionClear() ?
                    getNumRows() : modelTextSelection.getStartSelectedRow();

            EntryWithOffsets entryWithOffsets = null;
            boolean selectable = false;
            while (!selectable && row > 0) {
                row--;
                entryWithOffsets = Entry.getEntryWithOffsetsByRow(rootEntry, row);
                selectable = entryWithOffsets.entry.unit.isSelectable();
            }

            if (selectable) {
                setEntrySelectionAnchor(-1, entryWithOffsets, row, 0, false);
                setEntrySelectionFinal(-1, row, MAX_COLUMN);
            }
        } else {
            rasterBeep();
        }
    }

    // select the next selectable entry, moving across table columns first
    public void selectNextEntry() {
        // From the end of the selection, steps to the next peer on the same row when the entry
        // sits in a table column and has one, otherwise to the first entry of the next row, until
        // a selectable unit is found, then selects that entry's whole data.
        if (!notParsed) {
            long row = -1;
            int col = 0;
            if (!modelTextSelection.isSelectionClear()) {
                row = modelTextSelection.getEndSelectedRow();
                col = modelTextSelection.getEndSelectedCol();
            }

            EntryWithOffsets entryWO = getEntryWithOffsetsByRowCol(row, col);
            boolean selectable = false;
            while (entryWO != null && entryWO.entry != null && !selectable && row < getNumRows()) {
                boolean advanceRow = true;
                if (entryWO.entry.tableColumn >= 0 && entryWO.entry.nextPeer != null) {
                    entryWO.entry = entryWO.entry.nextPeer;
                    advanceRow = false;
                }
                if (advanceRow) {
                    row++;
                    entryWO = Entry.getEntryWithOffsetsByRow(rootEntry, row);
                }
                selectable = (entryWO != null && entryWO.entry != null && entryWO.entry.unit.isSelectable());
            }

            if (selectable) {
                selectAllEntry(entryWO);
            }
        } else {
            rasterBeep();
        }
    }

    // select the previous selectable entry, moving across table columns first
    public void selectPreviousEntry() {
        // Mirrors selectNextEntry backward: steps to the previous peer only from table column 1 or
        // higher, and on a row change starts from the last column entry of that row, so a table is
        // walked right to left.
        if (!notParsed) {
            long row;
            int col;
            if (modelTextSelection.isSelectionClear()) {
                row = getNumRows();
                col = 0;
            } else {
                row = modelTextSelection.getEndSelectedRow();
                col = modelTextSelection.getEndSelectedCol();
            }

            EntryWithOffsets entryWO = getEntryWithOffsetsByRowCol(row, col);
            boolean selectable = false;
            while (entryWO != null && entryWO.entry != null && !selectable && row >= 0) {
                boolean retreatRow = true;
                if (entryWO != null && entryWO.entry != null) {
                    if (entryWO.entry.tableColumn > 0 && entryWO.entry.previousPeer != null) {
                        entryWO.entry = entryWO.entry.previousPeer;
                        retreatRow = false;
                    }
                }
                if (retreatRow) {
                    row--;
                    entryWO = Entry.getEntryWithOffsetsByRow(rootEntry, row);
                    if (entryWO != null) {
                        entryWO.entry = getLastColumnEntry(entryWO.entry);
                    }
                }

                selectable = (entryWO != null && entryWO.entry != null && entryWO.entry.unit.isSelectable());
            }

            if (selectable) {
                selectAllEntry(entryWO);
            }
        } else {
            rasterBeep();
        }
    }

    public void selectAllEntry(EntryWithOffsets entryWO) {
        if (!notParsed) {
            // Absolute row of the entry: its own row plus the row offset of the copy that was
            // found.
            long row = entryWO.entry.row + entryWO.rowOffset;

            // selection anchor
            setEntrySelectionAnchor(-1, entryWO, row, 0, false);

            // selection final
            int col = getLastDataColumn(entryWO.entry, row);
            setEntrySelectionFinal(-1, row, col);
        } else {
            rasterBeep();
        }
    }

    // show what the temporary anchor of a selection would be
    public boolean setEntrySelectionAnchor(long anchorRow, int anchorCol, boolean notify) {
        // Looks up the row's entry and lets the full form choose the selectable row and the column
        // entry; selection index -1 is passed on to the unit.
        EntryWithOffsets entryWithOffsets =
            Entry.getEntryWithOffsetsByRow(rootEntry, anchorRow);
        return setEntrySelectionAnchor(-1, entryWithOffsets, anchorRow, anchorCol, notify);
    }

    public String getStructHeader() {
        // Header text: a version line "2", the tab stop state, then "AP 1" or "AP 0" for
        // autoparsing and a newline; putStructHeader reads this format back.
        String header = "2\n";
        header += modelTabStops.getTextState();
        header += "AP ";
        header += struct.isAutoparsing() ? "1" : "0";
        header += "\n";
        return header;
    }

    public void putStructHeader(TextReader tr, boolean notify) {
        // Version 1 or more carries the tab stop state after the version line; only version 2 or
        // more also carries the AP tag. A version of 0 or less reads nothing more.
        int version = tr.readInt();
        if (version > 0) {
            tr.toEndOfLine();
            modelTabStops.putTextState(tr);
            if (notify) modelTabStops.notifyObserversOnUIThread();
        }
        if (version > 1 && tr.testTag("AP")) {
            int autoParse = tr.readInt();
            struct.setAutoparsing(autoParse != 0, notify);
        }
    }


    // show what the temporary anchor of a selection would be
    public boolean setEntrySelectionAnchor(int selectionIndex, EntryWithOffsets entryWithOffsets, long anchorRow, int anchorCol, boolean notify) {
        // Steps back from an unselectable row to the nearest selectable one above, aiming at its
        // end (MAX_COLUMN); only if row 0 is reached without one does it step forward, aiming at
        // column 0. Example: an anchor on row 5 with row 4 selectable lands on row 4 at
        // MAX_COLUMN. The unit may then swap in its own anchor entry and records the anchor; the
        // result says whether it edits in place.
        if (DEBUG_RASTER)
        System.out.println(name+" setEntrySelectionAnchor(i"+selectionIndex+", r"+anchorRow+", c"+anchorCol+")");
        boolean editableInPlace = false;

        long selectionRow = anchorRow;
        int selectionCol = anchorCol;

        // find a selectable row
        while (entryWithOffsets.entry != null && selectionRow > 0 && !entryWithOffsets.entry.unit.isSelectable()) {
            selectionRow--;
            selectionCol = MAX_COLUMN;
            entryWithOffsets = Entry.getEntryWithOffsetsByRow(rootEntry, selectionRow);
        }

        while (entryWithOffsets.entry != null && selectionRow < numRows-1 && !entryWithOffsets.entry.unit.isSelectable()) {
            selectionRow++;
            selectionCol = 0;
            entryWithOffsets = Entry.getEntryWithOffsetsByRow(rootEntry, selectionRow);
        }

        anchorEntryWO = entryWithOffsets;
        // A new anchor drops the final end, so isSingleUnitSelection reports true until
        // setEntrySelectionFinal runs.
        finalEntryWO = null;
        anchorEntryWO.entry = getSelectedColumnEntry(anchorEntryWO.entry, selectionCol);

        if (anchorEntryWO.entry != null) {
            anchorEntryWO.entry = anchorEntryWO.entry.unit.getAnchorEntry(anchorEntryWO.entry);
            int firstDataCol = getFirstDataColumn(anchorEntryWO.entry.tableColumn);
            anchorEntryWO.entry.unit.setEntrySelectionAnchor(selectionIndex, this, modelTextSelection,
                    anchorEntryWO.entry, anchorEntryWO.rowOffset, selectionRow,
                    selectionCol, firstDataCol, notify);
            editableInPlace = anchorEntryWO.entry.unit.isEditableInPlace();
        }
        return editableInPlace;
    }

    /**
     * True with only an anchor, or when both ends lie in the same unit with the same row and bit
     * offsets, that is in the same copy of the unit.
     */
    public boolean isSingleUnitSelection() {
        boolean singleUnit = false;
        if (anchorEntryWO != null) {
            if (finalEntryWO == null) {
                singleUnit = true;
            } else if (anchorEntryWO.entry != null && finalEntryWO.entry != null) {
                singleUnit = anchorEntryWO.entry.unit == finalEntryWO.entry.unit &&
                        anchorEntryWO.rowOffset == finalEntryWO.rowOffset &&
                        anchorEntryWO.bitOffset == finalEntryWO.bitOffset;
            }
        }
        return singleUnit;
    }

    /**
     * Only a row's first entry (table column 0) is walked: it moves along peers until the table
     * column under selectionCol, passing peers with no rows, and stops at the last peer. Example:
     * selectionCol in table column 2 with peer 2 empty ends on peer 3 if there is one. Any other
     * entry is returned unchanged.
     */
    public Entry getSelectedColumnEntry(Entry firstRowEntry, int selectionCol) {
        Entry columnEntry = firstRowEntry;
        if (columnEntry != null && columnEntry.tableColumn == 0) {
            int tableColumn = modelTabStops.getTableColumn(selectionCol);
            while ((columnEntry.tableColumn < tableColumn ||
                    columnEntry.numRows + columnEntry.containedRows == 0) && columnEntry.nextPeer != null) {
                columnEntry = columnEntry.nextPeer;
            }
        }
        return columnEntry;
    }

    /**
     * From a row's first entry returns its last peer; any other entry is returned unchanged.
     */
    public Entry getLastColumnEntry(Entry firstRowEntry) {
        Entry columnEntry = firstRowEntry;
        if (columnEntry != null && columnEntry.tableColumn == 0) {
            while (columnEntry.nextPeer != null) {
                columnEntry = columnEntry.nextPeer;
            }
        }
        return columnEntry;
    }

    // show what the final extent of a selection would be
    public boolean setEntrySelectionFinal(int selectionIndex, long finalRow, int finalCol) {
        // Needs an anchor with an entry; otherwise returns false and changes nothing. The row
        // search matches the anchor's but also steps past rows without an entry. Editable in place
        // only when the unit allows it and both ends share the entry and row offset.
        if (DEBUG_RASTER)
        System.out.println(name+" setEntrySelectionFinal(i"+selectionIndex+", r"+finalRow+", c"+finalCol+")");
        boolean editableInPlace = false;
        if (anchorEntryWO != null && anchorEntryWO.entry != null) {
            long selectionRow = finalRow;
            int selectionCol = finalCol;
            // find a selectable row
            EntryWithOffsets entryWithOffsets = Entry.getEntryWithOffsetsByRow(rootEntry, selectionRow);

            while (selectionRow > 0 && (entryWithOffsets == null || entryWithOffsets.entry == null || !entryWithOffsets.entry.unit.isSelectable())) {
                selectionRow--;
                selectionCol = MAX_COLUMN;
                entryWithOffsets = Entry.getEntryWithOffsetsByRow(rootEntry, selectionRow);
            }

            while (selectionRow < numRows-1 && (entryWithOffsets == null || entryWithOffsets.entry == null || !entryWithOffsets.entry.unit.isSelectable())) {
                selectionRow++;
                selectionCol = 0;
                entryWithOffsets = Entry.getEntryWithOffsetsByRow(rootEntry, selectionRow);
            }

            finalEntryWO = entryWithOffsets;

            finalEntryWO.entry = getSelectedColumnEntry(finalEntryWO.entry, selectionCol);

            int firstDataCol = getFirstDataColumn(finalEntryWO.entry.tableColumn);
            finalEntryWO.entry.unit.setEntrySelectionFinal(selectionIndex, this, modelTextSelection,
                    finalEntryWO.entry, finalEntryWO.rowOffset, selectionRow,
                    selectionCol, firstDataCol);
            editableInPlace = finalEntryWO.entry.unit.isEditableInPlace() &&
                    (anchorEntryWO.entry == finalEntryWO.entry) &&
                    (anchorEntryWO.rowOffset == finalEntryWO.rowOffset);
        }
        return editableInPlace;
    }

    public Unit getAnchorUnit() {
        Unit unit = null;
        if (anchorEntryWO != null && anchorEntryWO.entry != null) {
            unit = anchorEntryWO.entry.unit;
        }
        return unit;
    }

    public Entry getAnchorEntry() {
        // Assumes an anchor was set; anchorEntryWO is null before the first
        // setEntrySelectionAnchor.
        return anchorEntryWO.entry;
    }

    public long getAnchorUnitOffset() {
        // Bit offset of the anchored copy: the entry's offset plus the bit offset of the copy
        // found.
        return anchorEntryWO.entry.offset + anchorEntryWO.bitOffset;
    }

    public long getAnchorUnitRow() {
        return anchorEntryWO.entry.row + anchorEntryWO.rowOffset;
    }

    /**
     * Turns an absolute row and column into ones relative to the entry's copy and its first data
     * column, then asks the unit for the data offset; -1 without an entry. Example: entry row 10,
     * row offset 2 and row 14 give unit row 2; column 30 with first data column 22 gives unit
     * column 8.
     */
    public long getEntryDataOffset(EntryWithOffsets entryWO, long row, int col) {
        long dataOffset = -1;
        Entry entry = ((entryWO != null) ? entryWO.entry : null);
        if (entry != null) {
            long unitRow = row - entry.row - entryWO.rowOffset;
            int firstDataCol = getFirstDataColumn(entry.tableColumn);
            int unitCol = col - firstDataCol;

            long unitOffset = entry.offset + entryWO.bitOffset;
            dataOffset = entry.unit.getDataOffset(data, entry, unitOffset, unitRow,
                    unitCol, flags, this.getVisibleWidth());
        }
        return dataOffset;
    }

    public long getAnchorEntryDataOffset(long row, int col) {
        return getEntryDataOffset(anchorEntryWO, row, col);
    }

    public long getFinalEntryDataOffset(long row, int col) {
        return getEntryDataOffset(finalEntryWO, row, col);
    }

    /**
     * Column where data starts in rows of the label column: the end of the label column (tab stop
     * 0, or 0 with no stops) plus the triangle gap. Example: stop 0 at 20 and 2 triangle spaces
     * give 22.
     */
    public int getFirstDataColumn() {
        int triangleColumn = 0;
        if (modelTabStops.getTabStopCount() > 0) {
            triangleColumn = modelTabStops.getTabStop(0);
        }
        int firstDataCol = triangleColumn + getTriangleSpaces();
        return firstDataCol;
    }

    /**
     * For a table column, its own tab stop; column 0 or below, or fewer than two stops, falls back
     * to the label-based first data column, and columns past the last stop use the last one.
     * Example: stops 20, 30, 40 give 30 for column 1 and 40 for column 5.
     */
    public int getFirstDataColumn(int tableColumn) {
        int tabStopCount = modelTabStops.getTabStopCount();
        int firstDataCol;
        if (tableColumn <= 0 || tabStopCount <= 1) {
            firstDataCol = getFirstDataColumn();
        } else if (tableColumn < tabStopCount) {
            firstDataCol = modelTabStops.getTabStop(tableColumn);
        } else {
            firstDataCol = modelTabStops.getTabStop(tabStopCount - 1);
        }
        return firstDataCol;
    }

    // expands now in the immediate state, otherwise hands off to the state thread
    public void expandAt(long triangleRow, IColleague source, int actionType) {
        if (rasterStateThread.getRasterState() == Raster.IMMEDIATE) {
            expandAtNow(triangleRow, source, actionType);
        } else {
            // Off the inline path the request is dropped with a beep unless the thread is READY or
            // FIRST_READY.
            rasterStateThread.expandAtLater(triangleRow, source, actionType);
        }
    }

    // collapses now in the immediate state, otherwise hands off to the state thread
    public void collapseAt(long triangleRow, IColleague source, int actionType) {
        if (rasterStateThread.getRasterState() == Raster.IMMEDIATE) {
            collapseAtNow(triangleRow, source, actionType);
        } else {
            rasterStateThread.collapseAtLater(triangleRow, source, actionType);
        }
    }

    // called by a background thread (expandAt normally is called instead)
    public void expandAtNow(long triangleRow, IColleague source, int actionType) {
        // A cancel during expand becomes a ProgramError. Afterwards the row count and row cache
        // are refreshed with an ENTRY_TREE notification, EXPANDED follows, and source receives
        // actionType, so source must not be null.
        try {
            Entry.expand(triangleRow, this);
        } catch (CancelException ce) {
            throw new ProgramError("cancel in Raster.expandAtNow");
        }
        entryTreeChanged(false);
        notifyObserversOnUIThreadWithChanges(busyThing, Raster.EXPANDED);
        source.sendAction(actionType, null);
    }

    // called by a background thread (collapseAt normally is called instead)
    public void collapseAtNow(long triangleRow, IColleague source, int actionType) {
        // Same sequence as expandAtNow, sending COLLAPSED instead.
        try {
            Entry.collapse(triangleRow, this);
        } catch (CancelException ce) {
            throw new ProgramError("cancel in Raster.collapseAtNow");
        }
        entryTreeChanged(false);
        notifyObserversOnUIThreadWithChanges(busyThing, Raster.COLLAPSED);
        source.sendAction(actionType, null);
    }

    public void setOffsetSelection(RasterSelectionRange rsr, boolean clearSelections) {
        // Copies the bounds out of rsr, which must not be null.
        setOffsetSelection(rsr.startSel, rsr.startAtEOL, rsr.endSel, rsr.endAtEOL, clearSelections);
    }

    public void setOffsetSelection(long selStart, boolean startAtEOL, long selEnd,
            boolean endAtEOL, boolean clearSelections) {
        setOffsetSelection(selStart, startAtEOL, selEnd, endAtEOL, clearSelections, false);
    }

    public void setOffsetSelection(long selStart, boolean startAtEOL, long selEnd,
            boolean endAtEOL, boolean clearSelections, boolean updateOthers) {
        if (AppGE.DEBUG && DEBUG_RASTER) {
            if (Thread.currentThread().getName().startsWith("AWT"))
                System.out.println("setOffsetSelection("+selStart+"-"+selEnd+") "+name+" "+
                        " THREAD = "+Thread.currentThread().getName()+"]");
            else
                System.out.println("setOffsetSelection("+selStart+"-"+selEnd+") "+name+" "+
                        " thread = "+Thread.currentThread().getName()+"]");
        }
        // Only the queued path carries updateOthers; the inline call uses the five-argument form,
        // which passes false.
        if (rasterStateThread.getRasterState() == IMMEDIATE) {
            setOffsetSelectionNow(selStart, startAtEOL, selEnd, endAtEOL, clearSelections);
        } else {
            rasterStateThread.setOffsetSelectionLater(selStart, startAtEOL,
                    selEnd, endAtEOL, clearSelections, updateOthers);
        }
    }

    private void setOffsetSelectionNow(long selStart, boolean startAtEOL,
            long selEnd, boolean endAtEOL, boolean clearSelections) {
        setOffsetSelectionNow(selStart, startAtEOL, selEnd, endAtEOL, clearSelections, false);
    }

    /**
     * Finds every entry copy that holds each offset and pairs the k-th start with the k-th end. A
     * pair becomes a selection only when both ends lie in the same visible entry copy and the end
     * is not before the start; each such pair adds one more selection at the model's current
     * count.
     */
    private void setOffsetSelectionNow(long selStart, boolean startAtEOL,
            long selEnd, boolean endAtEOL, boolean clearSelections, boolean updateOthers) {
        if (AppGE.DEBUG && DEBUG_RASTER)
        System.out.println(name+" setOffsetSelectionNow("+(selStart/8)+", "+startAtEOL+", "+
                 (selEnd/8)+", "+endAtEOL+", "+clearSelections+", "+updateOthers+") "+Thread.currentThread().getName());
        Vector startEWO;
        Vector endEWO;
        try {

            // The root's final child bounds the offset search.
            Entry lastEntry = (rootEntry == null ? null : rootEntry.finalChild());
            startEWO = Entry.getEntryWithOffsetsByOffset(rootEntry, selStart, startAtEOL, lastEntry);
            endEWO = Entry.getEntryWithOffsetsByOffset(rootEntry, selEnd, endAtEOL, lastEntry);
        } catch (CancelException ce) {
            throw new ProgramError("invalid cancel in setOffsetSelectionNow");
        }

        // Clearing first makes the new pairs replace the old selections instead of adding to them.
        if (clearSelections) {
            modelTextSelection.clearSelection();
        }

        if (startEWO != null && endEWO != null) {
            for (int k = 0; k < startEWO.size() && k < endEWO.size(); k++) {
                RowCol startRowCol = null;
                RowCol endRowCol = null;
                EntryWithOffsets nextStartEWO = (EntryWithOffsets)startEWO.elementAt(k);
                EntryWithOffsets nextEndEWO = (EntryWithOffsets)endEWO.elementAt(k);
                // A pair whose ends fall in different entries, or in different copies of one
                // entry, gets no row or column and is skipped.
                boolean crossEntry = (nextStartEWO.entry != null && nextEndEWO.entry != null &&
                            (nextStartEWO.entry != nextEndEWO.entry || (nextStartEWO.bitOffset != nextEndEWO.bitOffset)));
                if (!crossEntry && nextStartEWO.entry != null && nextStartEWO.entry.isVisible()) {
                    startRowCol = nextStartEWO.entry.unit.getDataRowCol(nextStartEWO.entry,
                            nextStartEWO.entry.offset+nextStartEWO.bitOffset, selStart, getVisibleWidth(), startAtEOL);
                }
                if (!crossEntry && nextEndEWO.entry != null && nextEndEWO.entry.isVisible()) {
                    endRowCol = nextEndEWO.entry.unit.getDataRowCol(nextEndEWO.entry,
                            nextEndEWO.entry.offset+nextEndEWO.bitOffset, selEnd, getVisibleWidth(), endAtEOL);
                }
                // Unit rows become absolute by adding the entry row and copy offset; columns are
                // shifted by the first data column and clamped to the row's data. Example: first
                // data column 22 and unit column 5 give 27, which a row ending at 25 clamps to 25.
                if (startRowCol != null && endRowCol != null) {
                    int selectionIndex = modelTextSelection.getSelectionCount();
                    int firstDataColStart = getFirstDataColumn(nextStartEWO.entry.tableColumn);
                    int firstDataColEnd = getFirstDataColumn(nextEndEWO.entry.tableColumn);
                    startRowCol.row += nextStartEWO.entry.row+nextStartEWO.rowOffset;
                    endRowCol.row += nextEndEWO.entry.row+nextEndEWO.rowOffset;
                    int lastDataColStart = getLastDataColumn(nextStartEWO.entry, startRowCol.row);
                    int lastDataColEnd = getLastDataColumn(nextEndEWO.entry, endRowCol.row);

                    startRowCol.col += firstDataColStart;
                    startRowCol.col = Math.min(startRowCol.col, lastDataColStart);
                    startRowCol.col = Math.max(startRowCol.col, firstDataColStart);
                    endRowCol.col += firstDataColEnd;
                    endRowCol.col = Math.min(endRowCol.col, lastDataColEnd);
                    endRowCol.col = Math.max(endRowCol.col, firstDataColEnd);

                    if (endRowCol.row > startRowCol.row ||
                        (endRowCol.row == startRowCol.row && endRowCol.col >= startRowCol.col)) {
                        // Text units set the selection model directly; other units go through
                        // setEntrySelectionAnchor and setEntrySelectionFinal, which may move to a
                        // selectable row and let the unit shape the selection.
                        if (nextStartEWO.entry.unit instanceof UnitText) {
                            modelTextSelection.setSelectionAnchor(selectionIndex,
                                    startRowCol.row, startRowCol.col);
                        } else {
                            setEntrySelectionAnchor(selectionIndex, nextStartEWO,
                                    startRowCol.row, startRowCol.col, false);
                        }
                        if (nextEndEWO.entry.unit instanceof UnitText) {
                            modelTextSelection.setSelectionFinal(selectionIndex,
                                    endRowCol.row, endRowCol.col);
                        } else {
                            setEntrySelectionFinal(selectionIndex, endRowCol.row,
                                    endRowCol.col);
                        }
                    }
                }
            }
        }

        // Tells observers the selection is done and that others should update, marked as coming
        // from one raster.
        if (updateOthers) {
            notifyObserversOnUIThreadWithChanges(busyThing,
                    UPDATE_ENTER | SELECTION_DONE | BY_ONE_RASTER);
        }
    }

    /**
     * Refreshes the row count and drops every cached row, since rows may have moved, then sends
     * ENTRY_TREE, with BY_ONE_RASTER when asked.
     */
    public void entryTreeChanged(boolean byOneRaster) {
        if (rootEntry != null) {
            numRows = rootEntry.numRows + rootEntry.containedRows;
        } else {
            numRows = 0;
        }
        clearBuffer();

        if (byOneRaster) {
            notifyObserversOnUIThreadWithChanges(busyThing, ENTRY_TREE | BY_ONE_RASTER);
        } else {
            notifyObserversOnUIThreadWithChanges(busyThing, ENTRY_TREE);
        }
    }

    public Entry getRootEntry() {
        return rootEntry;
    }

    public Struct getStruct() {
        return struct;
    }

    /**
     * Width for data text: the model's visible width less the triangle gap and the label column,
     * at least MIN_VISIBLE_WIDTH. Example: width 100, gap 2 and stop 0 at 20 give 78; width 20
     * gives -2, raised to 4. A model width of 0 or less gives 80.
     */
    public int getVisibleWidth() {
        int width = DEFAULT_VISIBLE_WIDTH;
        int visibleWidth = modelTabStops.getVisibleWidth();

        if (visibleWidth > 0) {
            width = modelTabStops.getVisibleWidth() - triangleSpaces;
            if (modelTabStops.getTabStopCount() > 0) {
                width -= modelTabStops.getTabStop(0);
            }
            if (width < MIN_VISIBLE_WIDTH) {
                width = MIN_VISIBLE_WIDTH;
            }
        }

        return width;
    }

    public void setRootEntry(Entry newRootEntry) {
        setRootEntry(newRootEntry, true);
    }

    /**
     * Installing a root ends any placeholder and resets the entry count; resetVarsAndButtons also
     * clears variables and button groups, which the rebuild skips because addEntries has just
     * filled them. Then the row count and cache are refreshed and REPAINT sent.
     */
    protected void setRootEntry(Entry newRootEntry, boolean resetVarsAndButtons) {
        clearPending();
        rootEntry = newRootEntry;
        flags.clearEntryCount();
        if (resetVarsAndButtons) {
            flags.clearVarEntryTable();
            clearButtonGroups();
        }

        if (rootEntry != null) {
            numRows = rootEntry.numRows + rootEntry.containedRows;
        } else {
            numRows = 0;
        }
        clearBuffer();
        notifyObserversOnUIThreadWithChanges(busyThing, REPAINT);
    }

    /**
     * Counts the tree without the root; a tree of only the root reports 1 and no tree reports 0.
     */
    public int getEntryCount() {
        int entryCount = 0;
        if (rootEntry != null) {
            entryCount = rootEntry.getTreeCount();
        }
        if (entryCount > 1) entryCount--; // don't count the root entry
        return entryCount;
    }

    /**
     * Replaces the struct's text and parses it again.
     */
    public void setStruct(String structText) {
        Struct struct = getStruct();
        struct.getStructData().setText(structText);
        struct.parseText();
    }


    public void setText(String text) {
        setText(text, true);
    }

    /**
     * Clears the selection before the data changes, then rebuilds without keeping triangles,
     * marked byOneRaster.
     */
    public void setText(String text, boolean notifyClearSelection) {
        modelTextSelection.clearSelection(notifyClearSelection);
        data.setText(text);
        updateEntryTree(false, true);
    }

    public void setTextAndSelection(byte[] text, long anchorRow, int anchorCol,
            long finalRow, int finalCol, boolean notifyClearSelection,
            IColleague source, int actionType) {
        // the bytes as they were, as setText(String) would store them
        modelTextSelection.clearSelection(notifyClearSelection);
        // Unlike setText, data observers are notified here; the given selection is in absolute
        // rows and columns.
        data.replaceAllData(text);
        data.notifyObservers();
        updateEntryTree(false, true);
        modelTextSelection.setSelection(anchorRow, anchorCol, finalRow, finalCol);
        if (source != null) source.sendAction(actionType, null);
    }

    /**
     * After setText builds the tree, each leaf entry gets the unit that unitMap holds at its
     * character offset, and mappedRoot is observed when it is compound.
     */
    public void setText(String text, RangeReferenceList unitMap, Unit mappedRoot) {
        setText(text);
        if (unitMap != null) {
            Entry next = getRootEntry();
            if (mappedRoot != null) {
                Unit.addObserverIfCompound(mappedRoot, (Observer)this);
            }
            // Depth-first walk: descend through firstChild; after a leaf, climb through parents
            // until one has a next peer, ending once the root is passed.
            while (next != null) {
                if (next.firstChild == null) {
                    final int BITS_PER_CHAR = 16;
                    // Entry offsets count bits and characters are 16 bits, so a leaf at offset 160
                    // is mapped from character 10.
                    long charOffset = next.offset/BITS_PER_CHAR;
                    Unit unit = (Unit)(unitMap.getReferenceAtOffset((int)charOffset));
                    next.setMappedUnit(unit);
                    while (next != null && next.nextPeer == null) {
                        next = next.parent;
                    }
                    if (next != null) {
                        next = next.nextPeer;
                    }
                } else {
                    next = next.firstChild;
                }
            }
        }
    }

    public void appendText(String text) {
        modelTextSelection.clearSelection();
        data.appendText(text);
        updateEntryTree(false, true);
    }

    public Flags getFlags() {
        return flags;
    }

    // preserveTriangles = whether to preserve expanded entries, based on old root Entry structure
    // byOneRaster = whether to update by one raster when doing an updateEntryTree
    public void updateEntryTree(boolean preserveTriangles, boolean byOneRaster) {
        // Without selection parameters; byOneRaster marks the ENTRY_TREE notification as coming
        // from one raster.
        updateEntryTree(preserveTriangles, null, null, byOneRaster);
    }

    public void updateEntryTree(IColleague source, int actionType, boolean byOneRaster) {
        // Keeps triangles, notifies data observers, then sends actionType to source, which must
        // not be null.
        updateEntryTree(true, byOneRaster);
        data.notifyObservers();
        source.sendAction(actionType, null);
    }

    public void updateEntryTree(boolean preserveTriangles, AdvanceSelectionParams asp, RasterSelectionRange rsr, boolean byOneRaster) {
        updateEntryTree(preserveTriangles, asp, rsr, byOneRaster, false);
    }

    public void updateEntryTree(boolean preserveTriangles, AdvanceSelectionParams asp, RasterSelectionRange rsr, boolean byOneRaster, boolean updateEnter) {
        // Runs the rebuild on this thread while IMMEDIATE and queues it otherwise; after dispose
        // the thread field is null and nothing happens.
        RasterStateThread rst = rasterStateThread;
        if (rst != null) {
            if (rst.getRasterState() == Raster.IMMEDIATE) {
                updateEntryTreeNow(preserveTriangles, asp, rsr, byOneRaster, updateEnter);
            } else {
                if (AppGE.DEBUG && DEBUG_RASTER && name.equals("Data0")) {
                    System.out.println("updateEntryTreeLater "+name+" "+
                            (preserveTriangles ? "PT " : "!pt ")+(asp != null ? "ASP " : "!asp ")+
                            (rsr != null ? "RSR " : "!rsr ")+(byOneRaster ? "byOneRaster " : "!byOneRaster "));
                }
                rst.updateEntryTreeLater(preserveTriangles, asp, rsr, byOneRaster, updateEnter);
            }
        }
    }

    // repainting

    public synchronized boolean isPending() {
        return pending;
    }

    // repainting

    public void clearRepaintTimer() {
        // Cancels the delayed placeholder without touching pending or showPending.
        RepaintTimerThread thread;
        if ((thread = repaintTimerThread) != null) {
            thread.cancel();
            repaintTimerThread = null;
        }
    }

    // repainting

    public void clearPending() {
        // Ends the placeholder and cancels any timer that would show it later.
        pending  = false;
        showPending = false;
        RepaintTimerThread thread;
        if ((thread = repaintTimerThread) != null) {
            thread.cancel();
            repaintTimerThread = null;
        }
    }

    // repainting

    public void setPending(String comment) {
        setPending(comment, true);
    }

    // repainting

    public synchronized void setPending(String comment, boolean showDelayed) {
        // Marks rows pending with the given text. With showDelayed, a RepaintTimerThread shows the
        // placeholder after 500 ms unless clearPending runs first, as setRootEntry does when a
        // build finishes; without it, rows switch at once and REPAINT is sent.
        this.pendingText = comment;
        pending = true;
        clearRepaintTimer();
        if (showDelayed) {
            repaintTimerThread = new RepaintTimerThread(this);
            repaintTimerThread.start();
        } else {
            showPending = true;
            notifyObserversOnUIThreadWithChanges(busyThing, REPAINT);
        }
    }

    // parsing
    public boolean isNotParsed() {
        return notParsed;
    }

    public void setNotParsed() {
        // Makes rebuilds show the "<not parsed>" placeholder; the resize rebuild sets this flag
        // again if it was set before.
        notParsed = true;
    }

    public void clearNotParsed() {
        // Shows "<parsing...>" at once rather than after the delay; update calls this before
        // rebuilding.
        notParsed = false;
        setPending("<parsing...>", false);
    }

    /**
     * checks to see if the entry tree is updating; if it is not,
     * then it sets it to indicate that it is updating
     */
    private synchronized boolean checkAndSetUpdatingEntryTree() {
        boolean wasUpdating = updatingEntryTree;
        updatingEntryTree = true;
        return !wasUpdating;
    }

    // preserveTriangles = whether to preserve expanded entries, based on old root Entry structure
    // asp != null = update selection after setData
    // rsr != null = update selection by setOffsetSelection
    // byOneRaster = whether to update by one raster when doing an updateEntryTree
    private void updateEntryTreeNow(boolean preserveTriangles, AdvanceSelectionParams asp,
            RasterSelectionRange rsr, boolean byOneRaster, boolean updateEnter) {

        // only do one updateEntryTree at a time
        if (checkAndSetUpdatingEntryTree()) {
            // Rebuilds the tree from the struct's root unit; one rebuild runs at a time and an
            // overlapping call is dropped with a debug note. Steps: reset flags and capture the
            // width, build entries or show the not-parsed placeholder, match tab stops to table
            // columns, carry triangle states over from the old tree, then restore or clamp the
            // selection and notify.
            try {
                Entry oldRootEntry = rootEntry;
                if (!preserveTriangles) {
                    // Without preserving, the old tree takes no part in the triangle walk.
                    oldRootEntry = null;
                }

                if (DEBUG_THREAD_TIMING) {}

                Unit rootUnit = struct.getRootUnit();
                numColumns = 0;
                // Every build starts from the template flags and records its width in
                // entryTableVisibleWidth, which getRow and the selection code use until the next
                // build.
                flags = (Flags)defaultFlags.clone();
                entryTableVisibleWidth = getVisibleWidth();

                if (rootUnit != null) {
                    boolean wasUpdating = updating;
                    // Set around clearing triangle counts so update ignores notifications this
                    // causes; the earlier value is restored rather than cleared.
                    updating = true;
                    Unit.clearAllTriangleCounts(rootUnit, this);
                    updating = wasUpdating;
                    try {
                        // allocate a memory reserve up front
                        byte[] reserve = new byte[MEMORY_RESERVE];
                        // The old tree stays in place; only the placeholder is shown and
                        // PENDING_REPAINT sent.
                        if (notParsed) {
                            pendingText = "<not parsed>";
                            pending = true;
                            showPending = true;
                            notifyObserversOnUIThreadWithChanges(busyThing, PENDING_REPAINT);

                        } else {
                            if (busyThing != null) {
                                // Globals, variables and buttons are cleared before addEntries
                                // fills them again; with kept triangles buttons are only
                                // renumbered, so their selections survive the build.
                                busyThing.clearGlobals(this);
                            }

                            flags.clearVarEntryTable();
                            if (preserveTriangles) {
                                resetButtonIndexes();
                            } else {
                                clearButtonGroups();
                            }

                            Entry newRootEntry = rootUnit.addEntries(null, null, 0, data, 0,
                                    entryTableVisibleWidth, flags, 0, TRIANGLE_DEFAULT, 1, 0);
                            // false keeps the variables and buttons addEntries has just set.
                            setRootEntry(newRootEntry, false);
                        }
                    } catch (CancelException ce) {
                        // A cancelled build leaves no tree; numRows becomes 1 after setRootEntry
                        // set it to 0, the selection is cleared and observers are told the tree
                        // changed.
                        rootUnit = null;
                        setRootEntry(null);
                        numRows = 1;

                        modelTextSelection.clearSelection();
                        if (byOneRaster) {
                            notifyObserversOnUIThreadWithChanges(busyThing, ENTRY_TREE | BY_ONE_RASTER);
                        } else {
                            notifyObserversOnUIThreadWithChanges(busyThing, ENTRY_TREE);
                        }
                        modelTabStops.notifyObserversOnUIThread(this);
                    } catch (Throwable e) { // catch memory errors and program errors, and handle here also
                        // Any other throwable gets the same reset and notifications and is then
                        // thrown on: Errors and RuntimeExceptions as they are, anything else
                        // wrapped in a ProgramError. When called from the state thread, its run
                        // reports it and returns to READY.
                        rootUnit = null;
                        setRootEntry(null);
                        if (AppGE.DEBUG) System.err.println("failure in Raster.updateEntryTree "+name);
                        if (AppGE.DEBUG) e.printStackTrace();
                        numRows = 1;

                        modelTextSelection.clearSelection();
                        if (byOneRaster) {
                            notifyObserversOnUIThreadWithChanges(busyThing, ENTRY_TREE | BY_ONE_RASTER);
                        } else {
                            notifyObserversOnUIThreadWithChanges(busyThing, ENTRY_TREE);
                        }
                        modelTabStops.notifyObserversOnUIThread(this);

                        if (e instanceof java.lang.Error) {
                            throw (java.lang.Error)e;
                        } else if (e instanceof java.lang.RuntimeException) {
                            throw (java.lang.RuntimeException)e;
                        }
                        throw new ProgramError("unknown exception "+e.toString());
                    }
                }

                // The selection is read before the steps below so it can be clamped to the new row
                // count.
                long rowStart = modelTextSelection.getStartSelectedRow();
                long rowEnd = modelTextSelection.getEndSelectedRow();
                int colStart = modelTextSelection.getStartSelectedCol();
                int colEnd = modelTextSelection.getEndSelectedCol();


                int firstDataCol = getFirstDataColumn();

                if (rootEntry != null) {
                    // match the tab stops to the table columns
                    int tableColumns = rootUnit.getTableColumnCount();
                    // Tab stops follow the table columns: stops past the current count are added
                    // DEFAULT_COLUMN_WIDTH apart after the last one, stop 1 also getting the
                    // triangle gap, and surplus stops from 1 up are removed. Example: stops {20},
                    // 3 table columns and gap 2 give 20, 30, 38.
                    int tabStopCount = modelTabStops.getTabStopCount();
                    int lastTabStop = (tabStopCount > 0 ? modelTabStops.getTabStop(tabStopCount - 1) : 0);
                    if (tabStopCount < tableColumns) {
                        for (int k = tabStopCount; k < tableColumns; k++) {
                            lastTabStop += DEFAULT_COLUMN_WIDTH;
                            if (k == 1) lastTabStop += triangleSpaces;
                            modelTabStops.setTabStop(k, lastTabStop);
                        }
                    } else if (tabStopCount > tableColumns) {
                        // stop 0 ends the label column, so it stays when there is no table
                        for (int k = tabStopCount-1; k >= Math.max(1, tableColumns); k--) {
                            modelTabStops.clearTabStop(k);
                        }
                    }


                    // preserve previous triangle state
                    if (preserveTriangles) {
                        // Walks the old and new trees in step while their units match. Where one
                        // entry's triangle is UP and the other's DOWN, the new tree is collapsed
                        // or expanded at the old entry's row and the walk goes on from the entry
                        // returned. The walk stops at the first unit mismatch or failed step.
                        Entry nextOldEntry = oldRootEntry;
                        Entry nextNewEntry = rootEntry;
                        while (nextOldEntry != null && nextNewEntry != null && nextOldEntry.unit == nextNewEntry.unit) {
                            int oldState = nextOldEntry.getTriangleState();
                            int newState = nextNewEntry.getTriangleState();
                            if (oldState == TRIANGLE_UP && newState == TRIANGLE_DOWN) {
                                try {
                                    nextNewEntry = Entry.collapse(nextOldEntry.row, this);
                                } catch (CancelException ce) {
                                    nextNewEntry = null;
                                }
                            } else if (oldState == TRIANGLE_DOWN && newState == TRIANGLE_UP) {
                                try {
                                    nextNewEntry = Entry.expand(nextOldEntry.row, this);
                                } catch (CancelException ce) {
                                    nextNewEntry = null;
                                }
                            }
                            if (nextNewEntry == null) {
                                continue;
                            }
                            if (nextOldEntry.firstChild != null) {
                                nextOldEntry = nextOldEntry.firstChild;
                                nextNewEntry = nextNewEntry.firstChild;
                            } else {
                                while (nextOldEntry != null && nextOldEntry.nextPeer == null) {
                                    nextOldEntry = nextOldEntry.parent;
                                    if (nextNewEntry != null) nextNewEntry = nextNewEntry.parent;
                                }
                                if (nextOldEntry != null) {
                                    nextOldEntry = nextOldEntry.nextPeer;
                                    if (nextNewEntry != null) nextNewEntry = nextNewEntry.nextPeer;
                                }
                            }
                        }
                        // Expanding and collapsing change the row count, so it is read again from
                        // the root.
                        numRows = rootEntry.numRows + rootEntry.containedRows;
                    }
                }

                // An edit's AdvanceSelectionParams place the caret; otherwise rsr reselects by
                // data offsets, replacing the selection; otherwise a selection past the end is
                // pulled in. Example: rows 3 to 50 with 40 rows left become rows 3 to 40 at
                // MAX_COLUMN, and since rows run 0 to 39 the final-end search steps back to a
                // selectable row.
                if (asp != null) {
                    asp.advanceSelectionAfterSetData(byOneRaster);
                } else if (rsr != null) {
                    // When this runs on the state thread, the call finds it busy and is stored as
                    // its next step.
                    setOffsetSelection(rsr.startSel, rsr.startAtEOL, rsr.endSel, rsr.endAtEOL, true);
                } else if (rowStart > numRows) {
                    setEntrySelectionShift(numRows, MAX_COLUMN, numRows, MAX_COLUMN);
                } else if (rowEnd > numRows) {
                    setEntrySelectionShift(rowStart, colStart-firstDataCol, numRows, MAX_COLUMN);
                }

                // The notification carries ENTRY_TREE and SELECTION_DONE, plus BY_ONE_RASTER and
                // UPDATE_ENTER as asked; this local int hides the flags field.
                int flags = ENTRY_TREE | SELECTION_DONE;
                if (byOneRaster) {
                    flags |= BY_ONE_RASTER;
                }
                if (updateEnter) {
                    flags |= UPDATE_ENTER;
                }
                notifyObserversOnUIThreadWithChanges(busyThing, flags);
                modelTabStops.notifyObserversOnUIThread(this);
            } finally {
                // Always released, even when the build threw, so later rebuilds are not dropped as
                // overlaps.
                updatingEntryTree = false;
            }
        } else {
            if (AppGE.DEBUG) {
                System.out.println("updateEntryTreeNow "+"OVERLAP");
            }
        }
    }

    public void clearBuffer() {
        // Drops all cached rows; getRow builds them again on demand.
        buffer.clear();
    }

    public long getNumRows() {
        // While a placeholder shows or the data is not parsed, views see a single row.
        return (showPending || notParsed ? 1 : numRows);
    }

    private void adjustNumColumns(int rowLength) {
        // Only growth is reported: the tab stop model's full width changes and is notified only
        // when a longer row is built.
        if (numColumns < rowLength) {
            numColumns = rowLength;
            modelTabStops.setFullWidth(numColumns);
            modelTabStops.notifyObserversOnUIThread(this);
        }
    }

    public void addTextStyle(LongRange range, int type) {
        // Ranges are in data offsets; getRow applies them when it builds a row.
        styleRange.addElement(range);
        styleType.addElement(new Integer(type));
    }

    public void clearTextStyles() {
        styleRange.removeAllElements();
        styleType.removeAllElements();
    }

    public Data getData() {
        return data;
    }

    public void setData(Data data) {
        this.data = data;
    }

    public void replaceData(byte[] newBytes) {
        // Clears the selection before replacing the bytes, then rebuilds without keeping
        // triangles.
        modelTextSelection.clearSelection();
        data.replaceAllData(newBytes);
        updateEntryTree(false, true);
    }

    public void replaceData(Data newData) {
        modelTextSelection.clearSelection();
        setData(newData);
        updateEntryTree(false, true);
    }

    public int getTriangleSpaces() {
        return triangleSpaces;
    }

    /**
     * Absolute column where a row's data ends for an entry. Without a tab stop after the entry's
     * column it is the row's full length; otherwise the end of that column's text, or the next
     * stop when the text is empty, plus the triangle gap for column 0. Example: stops 20, 30, 40
     * and column 1 text 5 wide give 35; empty text gives 40.
     */
    public int getLastDataColumn(Entry entry, long row) {
        int lastDataCol = 0;
        int tableColumn = (entry != null ? entry.tableColumn : -1);
        DataString dataString = getRow(row, false);
        if (dataString != null) {
            if (tableColumn < 0 || tableColumn+1 >= modelTabStops.getTabStopCount()) {
                lastDataCol = dataString.toString().length();
            } else {
                int columnTextWidth = dataString.getColumnTextWidth(tableColumn);
                if (columnTextWidth > 0) {
                    lastDataCol = modelTabStops.getTabStop(tableColumn) + columnTextWidth;
                } else {
                    lastDataCol = modelTabStops.getTabStop(tableColumn+1);
                }
                if (tableColumn == 0) lastDataCol += triangleSpaces;
            }
        }
        return lastDataCol;
    }

    // assumes row indexes into the range [0,numRows-1]
    public DataString getRow(long row, boolean forEditing) {
        DataString rowString = null;
        // While the placeholder shows, every row is pendingText; otherwise cached rows are reused
        // except for editing. Rows built for editing hold only the data text and are neither
        // cached nor measured.
        if (pending && showPending) {
            rowString = new DataString(pendingText, 5);
        } else if (!forEditing && row >= 0 && row < numRows) {
            rowString = (DataString)buffer.getObject(row);
        }

        // Rows outside 0 to numRows-1 are never built and come back as an empty DataString.
        if (rowString == null && row >= 0 && row < numRows) {
            int labelWidth = 0;

            if (modelTabStops.getTabStopCount() > 0) {
                labelWidth = modelTabStops.getTabStop(0);
            }
            EntryWithOffsets entryWithOffsets =
                Entry.getEntryWithOffsetsByRow(rootEntry, row);
            Entry entry = entryWithOffsets.entry;
            DataString dataString = null;
            if (entryWithOffsets.entry != null) {
                // Unit-relative position: the copy's bit offset and the row within that copy.
                long entryOffset = entry.offset+entryWithOffsets.bitOffset;
                long entryRow = row - entry.row - entryWithOffsets.rowOffset;

                // Data of table column 0 is built at column 0's width, other entries at the width
                // of the last build.
                int columnWidth = (entry.tableColumn == 0 ?
                    modelTabStops.getColumnWidth(0) :
                    entryTableVisibleWidth);
                try {
                    dataString = entry.unit.getDataText(data, entryOffset,
                                 entryRow, entryRow, -1, -1, entry,
                                 flags, columnWidth, forEditing);
                } catch (Exception e) {
                    // A unit failure is shown in the row as text instead of ending the row build.
                    dataString = new DataString("PROGRAM ERROR: "+e.toString(), 1);
                }

                // A table row: column 0's text is cut to its width less the gap, then each later
                // peer with rows is appended, fitted to its own column width except the last. The
                // recorded column text widths let getLastDataColumn find where each column's text
                // ends.
                if (entry.tableColumn == 0) {
                    int columnTextWidth = dataString.getString().length();
                    // truncate to fixed column width
                    int fitWidth = modelTabStops.getColumnWidth(0) - triangleSpaces;
                    if (columnTextWidth > fitWidth) {
                        columnTextWidth = fitWidth;
                    }
                    dataString.setColumnTextWidth(0, columnTextWidth);
                    dataString.fitToWidth(fitWidth);
                    for (Entry nextEntry = entry.nextPeer;
                         (nextEntry != null && nextEntry.tableColumn > 0);
                         nextEntry = nextEntry.nextPeer) {
                        // Peers are offset by the same copy bit offset as the row's first entry.
                        long nextEntryOffset = nextEntry.offset +
                                entryWithOffsets.bitOffset;
                        if (nextEntry.numRows + nextEntry.containedRows > 0) {
                            columnWidth = modelTabStops.getColumnWidth(nextEntry.tableColumn);
                            DataString nextDataString;
                            try {
                                nextDataString = nextEntry.unit.getDataText(data, nextEntryOffset,
                                        0, 0, -1,
                                        -1, nextEntry, flags, columnWidth, forEditing);
                            } catch (Exception e) {
                                nextDataString = new DataString("PROGRAM ERROR: "+e.toString(), 1);
                            }
                            columnTextWidth = nextDataString.getString().length();
                            if (columnTextWidth > columnWidth) {
                                columnTextWidth = columnWidth;
                            }

                            if (nextEntry.nextPeer != null && nextEntry.nextPeer.tableColumn > 0) {
                                nextDataString.fitToWidth(columnWidth);
                            }
                            dataString.setColumnTextWidth(nextEntry.tableColumn, columnTextWidth);
                            dataString.concat(nextDataString);
                        }
                    }
                }

                // Styles are applied to the data text only when any are registered, before the
                // label is joined on.
                if (styleRange.size() > 0) {
                    applyAttributesToDataString(entry, entryOffset, entryRow, dataString);
                }

            }

            if (dataString == null) {
                rowString = new DataString("ERROR", 1);
            } else if (forEditing) {
                rowString = dataString;
            } else {
                // When the parent's unit shows one line without header, the parent builds the
                // label, numbered by the parent's peer and copy; otherwise the entry's own unit
                // does, numbered by its peer and copy.
                long unitRow = row - entry.row - entryWithOffsets.rowOffset;

                boolean oneLineNoHeader = false;
                if (entry.parent != null && entry.parent.unit.isOneLineNoHeader()) {
                    long indexForLabel = entryWithOffsets.parentPeerNumber + entryWithOffsets.parentCopyNumber;
                    rowString = entry.parent.unit.getLabelText(data, entry.offset+entryWithOffsets.bitOffset, indexForLabel,
                                0, entryTableVisibleWidth, entry.parent);
                } else {
                    long indexForLabel = entryWithOffsets.peerNumber + entryWithOffsets.copyNumber;
                    rowString = entry.unit.getLabelText(data, entry.offset+entryWithOffsets.bitOffset,
                        indexForLabel, unitRow, entryTableVisibleWidth, entry);
                }

                // Indent spaces are added only to a non-empty label, before it is fitted to the
                // label width.
                if (rowString.getString().length() > 0 && entry.indent > 0) {
                    int spaces = SPACES_PER_INDENT * entry.indent;

                    StringBuffer strBuf = new StringBuffer(spaces);
                    strBuf.setLength(spaces);
                    for (int i = 0; i < spaces; i++) {
                        strBuf.setCharAt(i, ' ');
                    }

                    DataString spacer = new DataString(strBuf.toString());
                    spacer.concat(rowString);
                    rowString = spacer;
                }
                // Row layout: label padded or cut to tab stop 0, triangle gap, popup gap when the
                // unit has a popup, then data. Example: stop 0 at 20 and gap 2 put data at column
                // 22, or 25 with the popup gap. The entry and unit row travel with the string,
                // which is cached and measured.
                rowString.fitToWidth(labelWidth);
                rowString.concat(triangleString);
                if (entry.unit.hasPopup(entry)) {
                    rowString.concat(popupString);
                }
                rowString.concat(dataString);
                rowString.setReference(entry);
                rowString.setParam(unitRow);
                buffer.putObject(row, rowString);

                adjustNumColumns(rowString.getString().length());
            }
        }

        return rowString == null ? new DataString("") : rowString;
    }

    /**
     * Marks styled runs in a row's data text. A fixed-N unit gives the row's data span from its
     * offsets at column 0 and at the text length; other units cover the entry's bits from the
     * copy's offset. Each overlapping style is clipped and converted from bits to characters.
     * Example: 8 bits and 2 characters per part, a style 16 to 40 bits into the span gives a run
     * at character 4, 6 long.
     */
    private void applyAttributesToDataString(Entry entry, long entryOffset, long entryRow,
                DataString dataString) {
        int strLength = dataString.getString().length();
        if (strLength > 0) {
            UnitFixedN unitFixedN = (entry.unit instanceof UnitFixedN ?
                    (UnitFixedN)entry.unit : null);
            long entryStart;
            long entryEnd;
            if (unitFixedN != null) {
                entryStart = unitFixedN.getDataOffset(data, entry, entryOffset, entryRow, 0, flags,
                        entryTableVisibleWidth);
                entryEnd = unitFixedN.getDataOffset(data, entry, entryOffset, entryRow, strLength,
                        flags, entryTableVisibleWidth);
            } else {
                entryStart = entryOffset;
                entryEnd = entryStart + entry.bits;
            }

            for (int k = 0; k < styleRange.size(); k++) {
                LongRange range = (LongRange)styleRange.elementAt(k);
                int type = ((Integer)styleType.elementAt(k)).intValue();
                if (range.offset < entryEnd && range.offset + range.length >= entryStart) {

                    if (unitFixedN != null && entryEnd > entryStart) {
                        long styleStart = range.offset - entryStart;
                        if (styleStart < 0) styleStart = 0;
                        long styleEnd = range.offset + range.length - entryStart;
                        if (styleEnd < 0) styleEnd = 0;
                        if (styleEnd > entryEnd - entryStart) {
                            styleEnd = entryEnd - entryStart;
                        }
                        int bitsPerPart = unitFixedN.getBitsPerPart();
                        int charsPerPart = unitFixedN.getCharsPerPart();
                        dataString.setRun((int)(styleStart*charsPerPart/bitsPerPart),
                                (int)((styleEnd-styleStart)*charsPerPart/bitsPerPart), type);
                    } else {
                        // Units other than fixed-N have no per-character mapping here, so an
                        // overlapping style covers the whole data text.
                        dataString.setRun(0, strLength, type);
                    }
                }
            }
        }
    }

    /**
     * Selection relative to one unit: rows and columns counted from its copy and first data
     * column, clamped at 0, with flags for ends that sit at a row's end.
     */
    public static class Selection {
        public final long rowStart;
        public final long rowEnd;
        public final int colStart;
        public final int colEnd;
        public final boolean colStartAtEndOfRow;
        public final boolean colEndAtEndOfRow;

        public Selection(long rowStart, long rowEnd, int colStart, int colEnd,
                    boolean colStartAtEndOfRow, boolean colEndAtEndOfRow) {
            this.rowStart = rowStart;
            this.rowEnd = rowEnd;
            this.colStart = colStart;
            this.colEnd = colEnd;
            this.colStartAtEndOfRow = colStartAtEndOfRow;
            this.colEndAtEndOfRow = colEndAtEndOfRow;
        }
    }

    /**
     * The entry at a row and column, or null with a beep when not parsed; entryWO.entry is
     * replaced by the entry of that column.
     */
    public EntryWithOffsets getEntryWithOffsetsByRowCol(long row, int col) {
        EntryWithOffsets entryWO = null;
        if (!notParsed) {
            entryWO = Entry.getEntryWithOffsetsByRow(rootEntry, row);
        } else {
            rasterBeep();
        }
        if (entryWO  != null) {
            entryWO.entry = getSelectedColumnEntry(entryWO.entry, col);
        }
        return entryWO;
    }


    /**
     * Builds a unit-relative Selection from the selection model; when the entry at the start
     * shares its unit with its parent, the parent is used. Returns null when no entry is there.
     */
    public Selection getEntrySelection() {
        Selection selection = null;
        EntryWithOffsets entryWithOffsets =
            Entry.getEntryWithOffsetsByRow(rootEntry, modelTextSelection.getStartSelectedRow());
        Entry entry = entryWithOffsets.entry;
        entry = getSelectedColumnEntry(entry, modelTextSelection.getStartSelectedCol());

        if (entry != null) {
            if (entry != null && entry.parent != null && entry.unit == entry.parent.unit) {
                entry = entry.parent;
            }
            int firstDataCol = getFirstDataColumn(entry.tableColumn);

            long rowStart = modelTextSelection.getStartSelectedRow();
            long rowEnd = modelTextSelection.getEndSelectedRow();
            int colStart = modelTextSelection.getStartSelectedCol();
            int colEnd = modelTextSelection.getEndSelectedCol();

            long unitRowStart = rowStart - entry.row - entryWithOffsets.rowOffset;
            long unitRowEnd = rowEnd - entry.row - entryWithOffsets.rowOffset;
            int unitColStart = colStart - firstDataCol;
            int unitColEnd = colEnd - firstDataCol;
            // The end-of-row flags compare the absolute columns with the row's last data column,
            // before any clamping.
            int endOfRowStart = getLastDataColumn(entry, rowStart);
            int endOfRowEnd = getLastDataColumn(entry, rowEnd);

            unitRowStart = Math.max(unitRowStart, 0);
            unitRowEnd = Math.max(unitRowEnd, 0);
            unitColStart = Math.max(unitColStart, 0);
            unitColEnd = Math.max(unitColEnd, 0);

            selection = new Selection(unitRowStart, unitRowEnd,
                    unitColStart, unitColEnd,
                    colStart == endOfRowStart, colEnd == endOfRowEnd);
        }
        return selection;
    }

    /**
     * Edit results; both ranges start empty as (0, -1) and are filled by the unit, and oldData
     * holds the replaced data only when asked for and saved.
     */
    public static class SetDataResults {
        public boolean valid = false;
        public LongRange oldDataRange = new LongRange(0, -1);
        public LongRange newDataRange = new LongRange(0, -1);
        public Data oldData = null;
    }

    private void assertActionLock() {
		// Only prints a warning; the edit goes ahead either way.
		if (!actionLock.getValue() && rasterStateThread.getRasterState() != IMMEDIATE)
			System.out.println("assertActionLock false");
    }

    public SetDataResults setSelectedDataText(String str, boolean delete,
                boolean fwdDelete, boolean saveOldData) throws CancelException {
        return setOrTestSelectedDataText(str, delete, fwdDelete, true, saveOldData);
    }

    public SetDataResults setSelectedDataText(String str, boolean delete,
                boolean fwdDelete, boolean saveOldData, IColleague source, int actionType)
                throws CancelException {
        SetDataResults results =
                setOrTestSelectedDataText(str, delete, fwdDelete, true, saveOldData);
        // The source is told after the edit, whether or not it was valid.
        if (source != null) source.sendAction(actionType, null);
        return results;
    }

    /**
     * Dry run of an edit; a cancel counts as not valid.
     */
    public boolean testSelectedDataText(String str, boolean delete, boolean fwdDelete) {
        boolean result = false;
        try {
            result = setOrTestSelectedDataText(str, delete, fwdDelete, false, false).valid;
        } catch (CancelException e) {}
        return result;
    }


    /**
     * Edits or tests replacing the selection with str: the selection becomes unit-relative, empty
     * deletes are widened to one part, the unit applies or checks the change, and after a real
     * edit the tree is rebuilt with the caret placed after the inserted text.
     */
    public SetDataResults setOrTestSelectedDataText(String str, boolean delete,
                boolean fwdDelete, boolean setData, boolean saveOldData)
                throws CancelException {
        if (setData) assertActionLock();

        SetDataResults results  = new SetDataResults();
        if (setData) {
            if (saveOldData) {
                // Holds the replaced data only when both editing and saving; it is set back to
                // null when the unit saved nothing.
                results.oldData = new Data();
            }

        }

        EntryWithOffsets entryWithOffsets =
                Entry.getEntryWithOffsetsByRow(rootEntry, modelTextSelection.getStartSelectedRow());
        Entry entry = entryWithOffsets.entry;
        entry = getSelectedColumnEntry(entry, modelTextSelection.getStartSelectedCol());

        if (entry != null) {
            Entry thisRowEntry = entry;
            Entry previousEntry = entry.previousPeer;
            if (entry != null && entry.parent != null && entry.unit == entry.parent.unit) {
                entry = entry.parent;
            }
            int firstDataCol = getFirstDataColumn(entry.tableColumn);

            long rowStartBefore = modelTextSelection.getStartSelectedRow();
            long rowEndBefore = modelTextSelection.getEndSelectedRow();
            int colStartBefore = modelTextSelection.getStartSelectedCol();
            int colEndBefore = modelTextSelection.getEndSelectedCol();
            // The row-end columns are taken before clamping; the start one also decides the delete
            // cases below.
            int endOfRowStartBefore = getLastDataColumn(entry, rowStartBefore);
            int endOfRowEndBefore = getLastDataColumn(entry, rowEndBefore);

            // truncate "xxxxxxxx |" to "xxxxxxxx|" adjusting for spaces between columns
            colStartBefore = Math.min(colStartBefore, endOfRowStartBefore);
            colEndBefore = Math.min(colEndBefore, endOfRowEndBefore);

            // keep the selection at or after the first data column
            colStartBefore = Math.max(colStartBefore, firstDataCol);
            colEndBefore = Math.max(colEndBefore, firstDataCol);


            long unitRowStart = rowStartBefore - entry.row - entryWithOffsets.rowOffset;
            long unitRowEnd = rowEndBefore - entry.row - entryWithOffsets.rowOffset;
            int unitColStart = colStartBefore - firstDataCol;
            int unitColEnd = colEndBefore - firstDataCol;

            unitRowStart = Math.max(unitRowStart, 0);
            unitRowEnd = Math.max(unitRowEnd, 0);
            unitColStart = Math.max(unitColStart, 0);
            unitColEnd = Math.max(unitColEnd, 0);

            // Valid unless a delete below runs off the start or end of the unit's rows.
            results.valid = true;

            boolean unitText = (entry.unit instanceof UnitText) ? true : false;
            UnitFixedN unitFixedN = entry.unit instanceof UnitFixedN ? (UnitFixedN)entry.unit : null;
            // Fixed-N units delete in parts of charsPerPart columns, other units one column at a
            // time.
            int charsPerPart = unitFixedN != null ? unitFixedN.getCharsPerPart() : 1;

            // a selection from the end of one row to the start of the next in a
            // non-text unit shrinks to one end for delete and forward delete
            if (!unitText && str.length() == 0 && (unitRowEnd == unitRowStart + 1) &&
                        colStartBefore == endOfRowStartBefore && colEndBefore == firstDataCol) {
                // Collapsed to one end, the selection is then widened by one part below: delete
                // takes the last part before the first row's end, forward delete the first part of
                // the next row.
                if (delete) {
                    unitRowEnd = unitRowStart;
                    unitColEnd = unitColStart;
                } else if (fwdDelete) {
                    unitRowStart = unitRowEnd;
                    unitColStart = unitColEnd;
                }
            }

            // with an empty selection, extend it by one part for delete and forward delete
            if (str.length() == 0 && unitRowStart == unitRowEnd && unitColStart == unitColEnd) {
                if (delete) {
                    // backspace from one spot to the left
                    if (unitColStart > 0) {
                        // Example: with 2 characters per part, a caret at unit column 6 deletes
                        // columns 4 to 6.
                        unitColStart -= charsPerPart;
                    } else {
                        // at the start of a row: go to the end of the previous row
                        if (unitRowStart > 0) {
                            // Text units select from the end of the previous row to the current
                            // start, taking the line break; other units select only the last part
                            // of the previous row. Example: a previous row ending at unit column
                            // 16 with 2 characters per part gives 14 to 16. At row 0, column 0
                            // there is nothing to delete.
                            unitRowStart--;
                            int endOfPreviousRow = getLastDataColumn(null, rowStartBefore-1);
                            unitColStart = endOfPreviousRow - firstDataCol;
                            if (!unitText) {
                                unitRowEnd = unitRowStart;
                                unitColEnd = unitColStart;
                                unitColStart -= charsPerPart;
                            }
                        } else {
                            results.valid = false;
                        }
                    }
                } else if (fwdDelete) {
                    // delete to the right of one spot
                    int lastCol = endOfRowEndBefore - firstDataCol;
                    // Before the row end the part to the right is taken; at the end the selection
                    // reaches into the next row, to its start for text units or past its first
                    // part for others, and on the unit's last row there is nothing to delete.
                    if (unitColStart < lastCol) {
                        unitColEnd += charsPerPart;
                    } else {
                        // at the end of a row: go to the start of the next row
                        if (unitRowStart < entry.numRows + entry.containedRows - 1) {
                            unitRowEnd++;
                            unitColEnd = 0;
                            if (!unitText) {
                                unitColEnd += charsPerPart;
                            }
                        } else {
                            results.valid = false;
                        }
                    }
                }
            }

            if (results.valid) {
                // The unit applies or only checks the change at the copy's offset and fills the
                // old and new data ranges.
                Unit.SetDataTextResults sdtr =
                        entry.unit.setOrTestDataText(entry, setData, data,
                        entry.offset+entryWithOffsets.bitOffset, unitRowStart, unitRowEnd,
                        unitColStart, unitColEnd, str,
                        flags, entryTableVisibleWidth,
                        results.oldDataRange, results.newDataRange, results.oldData);
                results.valid = sdtr.valid;
                if (!sdtr.savedOld) {
                    results.oldData = null;
                }
            }
            if (results.valid && setData) {
                // After a real edit the caret starts at the absolute start of the edited range;
                // AdvanceSelectionParams moves it past str once the tree is rebuilt, inline or on
                // the state thread.
                long rowAfter = unitRowStart + entry.row + entryWithOffsets.rowOffset;
                int colAfter = unitColStart + firstDataCol;

                AdvanceSelectionParams asp = new AdvanceSelectionParams();
                asp.unitText = unitText;
                asp.unitFixedN = unitFixedN;
                asp.str = str;
                asp.firstDataCol = firstDataCol;
                asp.charsPerPart = charsPerPart;
                asp.entry = entry;
                asp.rowAfter = rowAfter;
                asp.colAfter = colAfter;
                asp.raster = this;
                // The rebuild keeps triangles and is marked byOneRaster; data observers are told
                // after the call.
                updateEntryTree(true, asp, null, true);
                data.notifyObservers();
            }

        }
        return results;
    }

    /**
     * A selection kept as data offsets with end-of-row flags, so setOffsetSelection can restore it
     * after rows and columns move; the copy constructor copies all four fields.
     */
    public static class RasterSelectionRange {
        public long startSel;
        public boolean startAtEOL;
        public long endSel;
        public boolean endAtEOL;

        public RasterSelectionRange() {
        }

        public RasterSelectionRange(RasterSelectionRange copyFrom) {
            startSel = copyFrom.startSel;
            startAtEOL = copyFrom.startAtEOL;
            endSel = copyFrom.endSel;
            endAtEOL = copyFrom.endAtEOL;
        }
    }

    /**
     * Null when not parsed or when any selection coordinate is negative. Each end becomes a data
     * offset through its column entry, with its flag set when its column equals the row's last
     * data column.
     */
    public RasterSelectionRange getRasterSelectionRange() {
        RasterSelectionRange rsr = null;
        long startSelRow = modelTextSelection.getStartSelectedRow();
        long endSelRow = modelTextSelection.getEndSelectedRow();
        int startSelCol = modelTextSelection.getStartSelectedCol();
        int endSelCol = modelTextSelection.getEndSelectedCol();
        if (!notParsed && startSelRow >= 0 && endSelRow >= 0 &&
            startSelCol >= 0 && endSelCol >= 0) {
            rsr = new RasterSelectionRange();

            EntryWithOffsets startEWO = getEntryWithOffsetsByRowCol(startSelRow, startSelCol);
            rsr.startAtEOL = startSelCol == getLastDataColumn(startEWO.entry, startSelRow);

            EntryWithOffsets endEWO = getEntryWithOffsetsByRowCol(endSelRow, endSelCol);
            rsr.endAtEOL = endSelCol == getLastDataColumn(endEWO.entry, endSelRow);

            rsr.startSel = getEntryDataOffset(startEWO, startSelRow, startSelCol);
            rsr.endSel = getEntryDataOffset(endEWO, endSelRow, endSelCol);
        }
        return rsr;
    }

    public RasterSelectionRange getPendingRasterSelectionRange() {
        RasterSelectionRange rsr = rasterStateThread.getPendingRasterSelectionRange();
        return rsr;
    }

    /**
     * Caret placement after an edit, filled by setOrTestSelectedDataText and run by the rebuild;
     * as an inner class, getVisibleWidth in the text case is the enclosing raster's.
     */
    public class AdvanceSelectionParams {
        public boolean unitText;
        public UnitFixedN unitFixedN;
        public String str;
        public int firstDataCol;
        public int charsPerPart;
        public Entry entry;
        public long rowAfter;
        public int colAfter;
        public Raster raster;

        /**
         * In text, the caret wraps at the visible width (counted from the first data column) only for
         * width-dependent text. A \r\n pair moves down one row only.
         */
        public void advanceSelectionAfterSetData(boolean byOneRaster) {
            // Text: each ordinary character moves the caret one column, and each line feed,
            // carriage return or carriage return with line feed moves it to the start of the next
            // row. Example: first data column 22, caret at 22 and the text ab, a line feed, cd end
            // one row down at column 24.
            if (unitText) {
                int j = 0;
                int visibleWidth = getVisibleWidth();
                while (j < str.length()) {
                    char c = str.charAt(j);
                    if (c == '\n') {
                        colAfter = firstDataCol;
                        rowAfter++;
                        j++;
                    } else if (c == '\r') {
                        colAfter = firstDataCol;
                        rowAfter++;
                        j++;
                        if (j < str.length() && str.charAt(j) == '\n') {
                            j++;
                        }
                    } else {
                        colAfter++;
                        j++;
                    }
                    if (colAfter - firstDataCol >= visibleWidth && unitFixedN.isWidthDependent()) {
                        colAfter = firstDataCol;
                        rowAfter++;
                    }
                }
                raster.setEntrySelectionNoShift(rowAfter, colAfter, rowAfter, colAfter);
            } else if (unitFixedN != null) {
                // Fixed-N: a row holds the visible width rounded down to whole parts; the caret
                // moves right by str's length and overflow carries into later rows, an exact
                // multiple staying at the row end. Example: 78 per row, first data column 22,
                // caret 92 plus 8 gives 100, offset 78, so column 100 stays; plus 10 gives 102,
                // one row down at 24.
                long charsPerRow = charsPerPart * (raster.getVisibleWidth()/charsPerPart);
                colAfter += str.length();
                long addRows = (colAfter - firstDataCol)/charsPerRow;
                if (rowAfter + addRows > 0 && (colAfter - firstDataCol)%charsPerRow == 0) {
                    addRows--;
                }
                rowAfter += addRows;

                // A negative row is clamped to row 0 at the first data column.
                if (rowAfter < 0) {
                    rowAfter = 0;
                    colAfter = firstDataCol;
                } else {
                    colAfter -= addRows * charsPerRow;
                }
                raster.setEntrySelectionNoShift(rowAfter, colAfter, rowAfter, colAfter);
            } else {
                // Other units select the whole data of the edited row.
                int lastDataCol = raster.getLastDataColumn(entry, rowAfter);
                raster.setEntrySelectionNoShift(rowAfter, firstDataCol, rowAfter, lastDataCol);
            }
        }
    }

    /**
     * The unit under the start of the selection, or null when not parsed or when no entry is
     * there.
     */
    public Unit getSelectedUnit() {
        Entry entry = null;
        if (!notParsed) {
            EntryWithOffsets entryWithOffsets =
                Entry.getEntryWithOffsetsByRow(rootEntry, modelTextSelection.getStartSelectedRow());
            entry = entryWithOffsets.entry;
            entry = getSelectedColumnEntry(entry, modelTextSelection.getStartSelectedCol());
        }
        return (entry != null ? entry.unit : null);
    }

    public String getIndentSpaces() {
        // Leading spaces of the line holding the selection start. Offsets step by 16 bits per
        // character; the scan looks back at most 1000 characters for a line feed and returns ""
        // when none is found, which includes the first line of the data.
        final long CHAR_SIZE = 16;
        final long MAX_CHARS = 1000;
        String spaces = "";
        long offset = getStartSelectionOffset();
        if (offset > 0) {
            long lineStart = offset - CHAR_SIZE;
            boolean done = false;
            while (lineStart >= 0 && lineStart + MAX_CHARS*CHAR_SIZE > offset && !done) {
                if (data.charAt(lineStart) == '\n') done = true;
                else lineStart -= CHAR_SIZE;
            }
            if (done) {
                // Counts spaces after the line feed, stopping at the first other character or at
                // the caret. Example: a line starting with four spaces and the caret after them
                // gives four spaces.
                lineStart += CHAR_SIZE;
                while (lineStart < offset && data.charAt(lineStart) == ' ') {
                    lineStart += CHAR_SIZE;
                    spaces += " ";
                }
            }
        }
        return spaces;
    }

    public long getStartSelectionOffset() {
        long startSelRow = modelTextSelection.getStartSelectedRow();
        int startSelCol = modelTextSelection.getStartSelectedCol();
        // -1 while a placeholder is pending or the data is not parsed, since rows then do not map
        // to data.
        return ((pending || notParsed) ? -1 : getOffset(startSelRow, startSelCol));
    }

    public long getEndSelectionOffset() {
        long endSelRow = modelTextSelection.getEndSelectedRow();
        int endSelCol = modelTextSelection.getEndSelectedCol();
        return ((pending || notParsed) ? -1 : getOffset(endSelRow, endSelCol));
    }

    public long getOffset(long row, int col) {
        // With no entry the offset is -1.
        EntryWithOffsets endEWO =
            (!pending && !notParsed ? getEntryWithOffsetsByRowCol(row, col) : null);
        long offset = getEntryDataOffset(endEWO, row, col);
        return offset;
    }



    /**
     * Data text of the selection for editing, read through the unit at the start of the selection
     * with unit-relative bounds clamped at 0; null when not parsed or when no entry is there.
     */
    public DataString getSelectedDataText() {
        DataString dataString = null;
        Entry entry = null;
        EntryWithOffsets entryWithOffsets = null;
        if (!notParsed) {
            entryWithOffsets = Entry.getEntryWithOffsetsByRow(rootEntry, modelTextSelection.getStartSelectedRow());
            entry = entryWithOffsets.entry;
            entry = getSelectedColumnEntry(entry, modelTextSelection.getStartSelectedCol());
        }
        if (entry != null) {
            int firstDataCol = getFirstDataColumn(entry.tableColumn);

            long rowStart = modelTextSelection.getStartSelectedRow() - entry.row -
                    entryWithOffsets.rowOffset;
            long rowEnd = modelTextSelection.getEndSelectedRow() - entry.row -
                    entryWithOffsets.rowOffset;
            int colStart = modelTextSelection.getStartSelectedCol() - firstDataCol;
            int colEnd = modelTextSelection.getEndSelectedCol() - firstDataCol;

            rowStart = Math.max(rowStart, 0);
            rowEnd = Math.max(rowEnd, 0);
            colStart = Math.max(colStart, 0);
            colEnd = Math.max(colEnd, 0);

            dataString = entry.unit.getDataText(data, entry.offset+entryWithOffsets.bitOffset,
                    rowStart, rowEnd,
                    colStart, colEnd, entry,
                    flags, entryTableVisibleWidth, true);
        }
        return dataString;
    }

    /**
     * Delays width rebuilds: each tab stop change restarts the 500 ms wait, and when it ends the
     * tree is rebuilt on the UI thread if the struct is autoparsing.
     */
    static class ResizeTimerThread extends ResetTimerThread {
        private static final long DELAY = 500;
        final Raster raster;

        public ResizeTimerThread(Raster raster) {
            super("ResizeTimerThread/"+raster.getName(), DELAY);
            this.raster = raster;
        }

        public void doStartAction() {}
        public void doFinalAction() {
            // Cleared first so the next change starts a new timer instead of resetting this
            // finished one.
            raster.resizeTimerThread = null;
            AppGE.getApp().
                invokeOnUIThread(new Runnable() {
                    public void run() {
                        if (raster.struct.isAutoparsing()) {
                            raster.updateEntryTree(false, null, null, false);
                        }
                    }
                });
        }
    }

    /**
     * Shows the pending placeholder 500 ms after setPending unless cancelled; the constructor
     * registers it as the raster's repaintTimerThread.
     */
    private static class RepaintTimerThread extends ResetTimerThread {
        private static final long DELAY = 500;
        private final Raster raster;

        public RepaintTimerThread(Raster raster) {
            super("RepaintTimerThread/"+raster.getName(), DELAY);
            this.raster = raster;
            raster.repaintTimerThread = this;
        }

        public void cancel() {
            super.cancel();
        }

        public void doStartAction() {}
        public void doFinalAction() {
            // Switches rows to the placeholder, removes itself from the raster and asks for a
            // PENDING_REPAINT.
            raster.showPending = true;
            raster.clearRepaintTimer();
            raster.notifyObserversOnUIThreadWithChanges(raster.busyThing, PENDING_REPAINT);
        }
    }

    /**
     * Reacts to the two observed models, ignoring notifications the raster caused and re-entry
     * while it is already updating. A tab stop change with flag 5 restarts the resize timer when
     * the root unit depends on width; a struct change with flag 1 or 2 shows a parsing placeholder
     * and rebuilds without keeping triangles.
     */
    public void update(Observable o, Object arg) {
        if (arg != this) { // ignore notifications this raster caused
            if (!updating) {
                try {
                    updating = true;
                    if (o == modelTabStops) {
                        if (modelTabStops.isChanged(5)) {
                            boolean widthDependent = false;
                            if (struct.getRootUnit() != null) {
                                widthDependent = struct.getRootUnit().isWidthDependent();
                            }
                            if (widthDependent) {
                                // reset timer here but with delay
                                ResizeTimerThread thread = resizeTimerThread;
                                if (thread != null) {
                                    thread.resetTimer();
                                } else {
                                    resizeTimerThread = new ResizeTimerThread(this);
                                    resizeTimerThread.start();
                                }
                            }
                        }
                    } else if (o == struct &&
                            (struct.isChanged(1) || struct.isChanged(2))) {
                        // Not parsed yet: the placeholder shows at once; otherwise it shows only
                        // after the delay, so a quick rebuild replaces it first.
                        if (notParsed) {
                            clearNotParsed();
                        } else {
                            setPending("<parsing...>");
                        }
                        updateEntryTree(false, null, null, false);
                    }
                } finally {
                    updating = false;
                }
            } else if (AppGE.DEBUG) {
                System.out.println("Raster.update WHILE UPDATING"+name);
            }

        }
    }

}
