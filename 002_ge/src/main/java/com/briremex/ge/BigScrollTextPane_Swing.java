package com.briremex.ge;

import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.util.Observable;
import java.util.Observer;

import javax.swing.ImageIcon;
import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.SwingConstants;
import javax.swing.SwingUtilities;
import javax.swing.Timer;

/**
 * Defines the BigScrollTextPane_Swing class.  See ABigScrollTextPane for
 * a full description of the BigScrollTextPane API.  This is a container
 * for a TabBar_Swing, a ResizeBar_Swing, a DataStringPane_Swing, and
 * a multi-component scroll bar panel.
 *
 **/

public class BigScrollTextPane_Swing extends JPanel implements Observer,
	BigScrollTextPane_Impl
{
    /**
     * SKIP is never read in this class; changing it has no effect here.
     */
    private static final boolean SKIP = true;

    /**
     * Preferred, minimum and maximum sizes for the add button in the corner, applied only when not
     * running on JDK 1.3.
     */
    final Dimension SHOW_FT_BUTTON_SIZE = new Dimension(15, 16);
    final Dimension HIDE_FT_BUTTON_SIZE = new Dimension(16, 16);
    protected ABigScrollTextPane aBigScrollTextPane;
    protected ADataStringPane dataStringPane;
    protected IntScrollBar_Swing horizontalScrollBar = null;
    protected LongScrollBar_Swing verticalScrollBar = null;
    protected Object mouseWheelListener = null;
    protected ComponentAdapter componentAdapter = null;
    protected AView awindow;
    protected TabBar_Swing tabBar = null;
    protected ResizeBar_Swing resizeBar = null;
    
    /**
     * waiting is implemented here even though DataStringPane_Swing
     * implements both setWaiting() and clearWaiting(). The reason is
     * that we have to check if we are waiting before really starting
     * to wait, because we might call setWaiting() multiple times.
     **/
    protected int waiting = 0;
    
    /**
     * Maximum number of thumbwheel fine-tuning components. Only change
     * the size of this if you also make sure the GridBagLayout can
     * accommodate the increased number. (See constructor.)
     **/
    static final int MAX_THUMBWHEELS = 20;
    
    /**
     * Number of scroll components including scroll bar.
     **/
    protected int scrollComponentCount = 0;

    /**
     * An array of all scroll components. Some of these components
     * might not be visible in the panel. The vertical scroll bar is
     * always the first component, scrollComponent[0]. The rest are the
     * thumbwheel fine-tuning components.
     **/
    protected Component[] scrollComponent =
	new Component[MAX_THUMBWHEELS + 1];
    
    /**
     * An array of all fine-tuning buttons. The first entry is the
     * button that adds a fine-tuning control; the rest are the buttons
     * that remove one.
     **/
    protected JButton[] fineTuningButton =
	new JButton[MAX_THUMBWHEELS + 1];

    /**
     * Delay in milliseconds between entering the waiting state and showing the wait cursor.
     */
    public static final int WAIT_CURSOR_DELAY = 2000;
    
    /**
     * Created on the zero-to-one waiting transition and set back to null when waiting returns to
     * zero.
     */
    protected Timer waitCursorTimer = null;
    
    /**
     * Sets the references to null so we get good dispose() results.
     **/
    private synchronized void disposeFields() {
	// Fields are nulled so the pane no longer holds its model, window and child components after
	// dispose; later calls to canAddFineTuning() and canRemoveFineTuning() check
	// aBigScrollTextPane for null.
	aBigScrollTextPane = null;
	dataStringPane = null;
	horizontalScrollBar = null;
	verticalScrollBar = null;
	componentAdapter = null;
	awindow = null;
	tabBar = null;
	resizeBar = null;
	scrollComponent = null;
	fineTuningButton = null;
    } // disposeFields()
    
    /**
     * Creates a new BigScrollTextPane_Swing object for a Swing UI.
     *
     * @param aBigScrollTextPane the abstract object, which serves as
     * our model.
     *
     * @param awindow the window in which this pane appears.
     **/
    public BigScrollTextPane_Swing(ABigScrollTextPane aBigScrollTextPane,
	AView awindow) {
	super();
	this.aBigScrollTextPane = aBigScrollTextPane;
	this.awindow = awindow;
	// Note that we don't save a reference to any of the components
	// if they don't exist. So, use protected field values that
	// reference the components to test of the components exist. No
	// need for separate booleans to track existence/absence.
	this.dataStringPane = aBigScrollTextPane.getDataStringPane();
	// Both arrays start empty; addFineTuning() builds each thumbwheel and its remove button on
	// first use and later only shows it again.
	for (int k = 0; k <= MAX_THUMBWHEELS; k++) {
	    scrollComponent[k] = null;
	    fineTuningButton[k] = null;
	}
	// These getter calls discard their results; only the tab stops, highlight flag and latest
	// resized object are kept for the child components.
	aBigScrollTextPane.getName();
	aBigScrollTextPane.getRaster();
	ModelTabStops modelTabStops = aBigScrollTextPane.getModelTabStops();
	aBigScrollTextPane.getModelTextSelection();
	ObservableFlag highlightFlag = aBigScrollTextPane.getHighlightFlag();
	ObservableObject latestResizedObject =
	    aBigScrollTextPane.getLatestResizedObject();

	// Grid layout: the data pane is in column 0, thumbwheels fill columns 1 to MAX_THUMBWHEELS
	// from right to left, and the vertical scroll bar is in column MAX_THUMBWHEELS + 1. Row 0
	// holds the tab and resize bars when either is shown.
	setLayout(new GridBagLayout());
	GridBagConstraints gbc = new GridBagConstraints();
	gbc.gridy = 0;
	
	if (aBigScrollTextPane.getShowTabBar()) {
	    // Add the tab bar.
	    tabBar = new TabBar_Swing(modelTabStops, dataStringPane,
		highlightFlag);
	    // layout constraints
	    gbc.gridx = 0;
	    gbc.weightx = 0.0;
	    gbc.weighty = 0.0;
	    gbc.gridwidth = 1;
	    gbc.gridheight = 1;
	    gbc.fill = GridBagConstraints.HORIZONTAL;
	    gbc.insets = new Insets(0, 0, 0, 0);
	    gbc.anchor = GridBagConstraints.NORTHWEST;
	    add(tabBar, gbc);
	}
	
	// Add the resize bar for the pane.
	if (aBigScrollTextPane.getShowResizeBar()
	    || aBigScrollTextPane.getShowTabBar()) {
	    // The resize bar is created whenever the tab bar is shown, so the top row spans the full
	    // width, but it only responds when getShowResizeBar() is true.
	    resizeBar =	new ResizeBar_Swing(this, awindow, highlightFlag,
		latestResizedObject);
	    resizeBar.setEnabled(aBigScrollTextPane.getShowResizeBar());
	    // layout constraints
	    gbc.gridx = 1;
	    gbc.weightx = 0.0;
	    gbc.weighty = 0.0;
	    // Spans every thumbwheel column plus the scroll bar column, so the resize bar stays above
	    // all scroll components however many are visible.
	    gbc.gridwidth = MAX_THUMBWHEELS + 1;
	    gbc.gridheight = 1;
	    gbc.fill = GridBagConstraints.BOTH;
	    gbc.insets = new Insets(0, 0, 0, 0);
	    gbc.anchor = GridBagConstraints.NORTHEAST;
	    add(resizeBar, gbc);
	}

	// The text row moves down only when the top row exists.
	if (aBigScrollTextPane.getShowTabBar()
	    || aBigScrollTextPane.getShowResizeBar()) {
	    // We have both rows.
	    gbc.gridy++;
	}
	
	// Add the component that displays the text.
	gbc.gridx = 0;
	gbc.weightx = 1.0;
	gbc.weighty = 1.0;
	gbc.gridwidth = 1;
	// Make the data span two rows if horizontal scroll bar is absent.
	gbc.gridheight = (aBigScrollTextPane.getShowHScrollbar() ? 1 : 2);
	gbc.fill = GridBagConstraints.BOTH;
	gbc.insets = new Insets(1, 0, 0, 0);
	gbc.anchor = GridBagConstraints.NORTHWEST;
	DataStringPane_Swing dsps =
	    (DataStringPane_Swing)(dataStringPane.getGraphicsObject());
	add(dsps, gbc);

	// Add the vertical scroll bar.
	gbc.gridx = MAX_THUMBWHEELS + 1;
	gbc.weightx = 0.0;
	gbc.weighty = 1.0;
	gbc.gridwidth = 1;
	gbc.gridheight = 1;
	gbc.fill = GridBagConstraints.BOTH;
	// The 14-pixel bottom inset leaves room for a grow box. On JDK 1.3 a -1 right inset moves the
	// scroll bar one pixel to the right.
	if (Platform.isJDK13())
	    gbc.insets = new Insets(0, 0,
		(aBigScrollTextPane.getInsetForGrowBox() ? 14 : 0), -1);
	else
	    gbc.insets = new Insets(0, 0,
		(aBigScrollTextPane.getInsetForGrowBox() ? 14 : 0), 0);
	gbc.anchor = GridBagConstraints.NORTHWEST;
	ALongBoundedRangeModel verticalScrollModel =
	    aBigScrollTextPane.getVerticalScrollModel();
	ScrollBarPropertyModel verticalScrollProperties =
	    aBigScrollTextPane.getVerticalScrollProperties();
	verticalScrollBar = new LongScrollBar_Swing(SwingConstants.VERTICAL,
	    verticalScrollModel, verticalScrollProperties);
	// Mouse wheel events over the scroll bar are sent to the data pane's event funnel. The
	// returned listener is kept so dispose() can remove it.
	mouseWheelListener = Java14.addMouseWheelProxyListener(
	    verticalScrollBar, dsps.getEventFunnel());
	add(verticalScrollBar, gbc);
	// Slot 0 always holds the vertical scroll bar; thumbwheel n goes in slot n.
	scrollComponent[0] = verticalScrollBar;

	// Add horizontal scroll components.

	gbc.gridx = 0;
	gbc.gridy++;
	gbc.weightx = 0.0;
	gbc.weighty = 0.0;
	gbc.gridwidth = 1;
	gbc.gridheight = 1;
	gbc.fill = GridBagConstraints.BOTH;
	// Without fine tuning, the -1 right inset lets the horizontal bar overlap the scroll bar
	// column by one pixel.
	gbc.insets = (aBigScrollTextPane.getShowFineTuning()
	    ? new Insets(0, -1, 0, 0)
	    : new Insets(0, -1, 0, -1));
	gbc.anchor = GridBagConstraints.NORTHWEST;
	// Shares gridy with the fine-tuning buttons, which is the row below the text.
	if (aBigScrollTextPane.getShowHScrollbar()) {
	    ABoundedRangeModel horizontalScrollModel =
		aBigScrollTextPane.getHorizontalScrollModel();
	    ScrollBarPropertyModel horizontalScrollProperties =
		aBigScrollTextPane.getHorizontalScrollProperties();
	    horizontalScrollBar = new IntScrollBar_Swing(
		SwingConstants.HORIZONTAL, horizontalScrollModel,
		horizontalScrollProperties);
	    add(horizontalScrollBar, gbc);
	}

	// Add a corner control for fine tuning.
	
	if (aBigScrollTextPane.getShowFineTuning()) {
	    gbc.gridx = MAX_THUMBWHEELS + 1;
	    gbc.fill = GridBagConstraints.BOTH;
	    gbc.insets = new Insets(1, 0, 0, 0);
	    gbc.anchor = GridBagConstraints.NORTHWEST;
	    JButton showFTButton = new NoFocus.Button(new ImageIcon(
		AppGE.getImageURL("showFT.gif")));
	    showFTButton.setDisabledIcon(new ImageIcon(
		AppGE.getImageURL("showFTDim.gif")));
	    if (AppGE.TOOLTIPS)
		showFTButton.setToolTipText("Add Fine-tuning Control");
	    if (!Platform.isJDK13()) {
		showFTButton.setPreferredSize(SHOW_FT_BUTTON_SIZE);
		showFTButton.setMinimumSize(SHOW_FT_BUTTON_SIZE);
		showFTButton.setMaximumSize(SHOW_FT_BUTTON_SIZE);
	    }
	    // This button sits in the bottom-right corner, below the vertical scroll bar.
	    showFTButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    addFineTuning();
		}
	    });
	    add(showFTButton, gbc);
	    fineTuningButton[0] = showFTButton;
	}
	// END Add a corner control for fine tuning.
	
	scrollComponentCount = 1;
	
	// Only tab stop changes are observed; update() filters them by the change argument.
	modelTabStops.addObserver(this);
	
	// For responding to resize.
	componentAdapter = new ComponentAdapter() {
	    public void componentResized(ComponentEvent e) {
		BigScrollTextPane_Swing.this.componentResized(e);
	    }
	};
	addComponentListener(componentAdapter);
	// See if we were created in a waiting state.
	if (aBigScrollTextPane.isWaiting()) {
	    // Starts the waiting count at 1 here, so this pane matches a model that is already
	    // waiting.
	    setWaiting();
	}
	// END See if we were created in a waiting state.
	
    } // BigScrollTextPane_Swing(ABigScrollTextPane)

    /**
     * Sets the "waiting" state on. We allow nesting of waiting state.
     * Only when waiting goes from zero to one do we actually put the
     * tab bar, resize bar and data pane into waiting state.
     *
     * NOTE: This is implemented here even though DataStringPane_Swing
     * implements both setWaiting() and clearWaiting(). The reason is
     * that we have to check if we are waiting before really starting to
     * wait, because we might call setWaiting() multiple times.
     **/
    public synchronized void setWaiting() {
	if (AppGE.DEBUG && !AppGE.isUIThread()) {
	    System.out.println("BigScrollTextPane_Swing.setWaiting:"
		+ " not on UI thread");
	}
	// Calls nest: the count must reach zero through the same number of clearWaiting() calls before
	// the children leave waiting.
	waiting++;
	// After dispose, dataStringPane is null, so the count changes but no child is touched.
	if (waiting == 1 && dataStringPane != null) {
	    // We were not in waiting state, so take action.
	    if (tabBar != null) {
		tabBar.setWaiting();
	    }
	    if (resizeBar != null) {
		resizeBar.setWaiting();
	    }
	    DataStringPane_Swing dsps =
		(DataStringPane_Swing)(dataStringPane.getGraphicsObject());
	    dsps.setWaiting();
	    // The hourglass cursor appears only after a delay, and only
	    // if we are still waiting and select mode is on.
	    if (waitCursorTimer == null) {
		// This is a single-shot timer. The listener checks the state again when it fires, so a
		// wait that ends within WAIT_CURSOR_DELAY never shows the cursor.
		waitCursorTimer = new Timer(WAIT_CURSOR_DELAY,
		    new ActionListener() {
		    public void actionPerformed(ActionEvent e) {
			if (waiting > 0 && dataStringPane != null
			    && dataStringPane.isSelectModeOn()) {
			    setCursor(Cursor.getPredefinedCursor(
				Cursor.WAIT_CURSOR));
			}
		    }
		});
		waitCursorTimer.setRepeats(false);
		waitCursorTimer.start();
	    }
	}
    }

    /**
     * Clears the "waiting" state. Also see setWaiting().
     **/
    public synchronized void clearWaiting() {
	if (AppGE.DEBUG && !AppGE.isUIThread()) {
	    System.out.println("BigScrollTextPane_Swing.clearWaiting:"
		+ " not on UI thread");
	}
	// An extra clearWaiting() makes the count negative; the next setWaiting() then reaches 0
	// instead of 1 and does not enter waiting.
	waiting--;
	if (waiting == 0 && dataStringPane != null) {
	    // We were in waiting state, so take action.
	    if (waitCursorTimer != null) {
		waitCursorTimer.stop();
	    }
	    // Nulled so the next zero-to-one transition in setWaiting() starts a new timer.
	    waitCursorTimer = null;
	    setCursor(null); // restores pointer appearance
	    if (tabBar != null) {
		tabBar.clearWaiting();
	    }
	    if (resizeBar != null) {
		resizeBar.clearWaiting();
	    }
	    DataStringPane_Swing dsps =
		(DataStringPane_Swing)(dataStringPane.getGraphicsObject());
	    dsps.clearWaiting();
	}
    }

    /**
     * Returns true if setWaiting() has been called without a matching
     * clearWaiting() yet.
     **/
    public boolean isWaiting() {
	return (waiting > 0);
    }

    public void dispose() {
	// Must run before disposeFields() clears verticalScrollBar.
	Java14.removeMouseWheelListener(verticalScrollBar,
	    mouseWheelListener);
	if (tabBar != null) {
	    tabBar.dispose();
	}
	if (resizeBar != null) {
	    resizeBar.dispose();
	}
	if (verticalScrollBar != null) {
	    verticalScrollBar.dispose();
	}
	if (horizontalScrollBar != null) {
	    horizontalScrollBar.dispose();
	}
	// This needs aBigScrollTextPane, so dispose() cannot be called a second time once the fields
	// are nulled.
	ModelTabStops modelTabStops = aBigScrollTextPane.getModelTabStops();
	modelTabStops.deleteObserver(this);
	removeComponentListener(componentAdapter);
	DataStringPane_Swing dsps =
	    (DataStringPane_Swing)(dataStringPane.getGraphicsObject());
	dsps.dispose();
	// Hidden thumbwheels are still in the array, so all of them get disposed.
	for (int k = 0; k < MAX_THUMBWHEELS + 1; k++) {
	    if (scrollComponent[k] != null) {
		if (scrollComponent[k] instanceof Thumbwheel_Swing) {
		    Thumbwheel_Swing tws =
			(Thumbwheel_Swing)(scrollComponent[k]);
		    tws.dispose();
		}
	    }
	}
	// Nulling comes last because every earlier step reads these fields.
	disposeFields();
    } // dispose()

    /**
     * Does nothing in this implementation.
     **/
    public void adjustScrollBarsImpl() {
    } // adjustScrollBarsImpl

    /**
     * Returns the horizontal scroll bar, or null if there is none.
     **/
    public JScrollBar getHorizontalScrollBar() {
	return horizontalScrollBar;
    }

    /**
     * Returns the ABigScrollTextPane associated with the object.
     **/
    public ABigScrollTextPane getABigScrollTextPane() {
	return aBigScrollTextPane;
    } // getABigScrollTextPane()

    /**
     * Determines if we can add another fine-tuning control: fine tuning
     * must be shown and the maximum number of thumbwheels must not have
     * been reached.
     **/
    public boolean canAddFineTuning() {
	// A true result requires a free slot: with MAX_THUMBWHEELS 20, the count runs from 1 (scroll
	// bar only) to 21.
	if (aBigScrollTextPane == null) return false; // disposed
	return (aBigScrollTextPane.getShowFineTuning()
	    && scrollComponentCount <= MAX_THUMBWHEELS);
    } // canAddFineTuning()

    /**
     * Increments the number of visible fine-tuning controls and lays out
     * the container. This method runs on the UI thread.
     **/
    public void addFineTuning() {
	if (AppGE.DEBUG && !AppGE.isUIThread()) {
	    System.out.println("BigScrollTextPane_Swing.addFineTuning:"
		+ " not on UI thread");
	}
	// At this point scrollComponentCount is the index of the next free slot.
	if (scrollComponentCount > MAX_THUMBWHEELS) {
	    Platform.beep();
	    return;
	}
	if (!aBigScrollTextPane.getShowFineTuning()) return;
	// We now know we have room for another thumbwheel.
	GridBagConstraints gbc = new GridBagConstraints();
	gbc.fill = GridBagConstraints.BOTH;
	gbc.anchor = GridBagConstraints.NORTHWEST;
	// A control already built earlier is shown again rather than rebuilt, so it keeps its
	// component and its place in the grid.
	if (scrollComponent[scrollComponentCount] == null) {
	    Thumbwheel_Swing ftControl = new Thumbwheel_Swing(
		aBigScrollTextPane.getVerticalScrollModel(),
		scrollComponentCount, awindow);
	    // Thumbwheel n goes n columns to the left of the scroll bar; for example n=1 is column 20
	    // and n=20 is column 1.
	    gbc.gridx = MAX_THUMBWHEELS + 1 - scrollComponentCount;
	    // Row 1 when the tab bar or resize bar is shown, matching the vertical scroll bar's row.
	    gbc.gridy = (aBigScrollTextPane.getShowTabBar()
		|| aBigScrollTextPane.getShowResizeBar() ? 1 : 0);
	    gbc.insets = new Insets(-1, 0, -1, 0);
	    add(ftControl, gbc);
	    scrollComponent[scrollComponentCount] = ftControl;
	}
	else {
	    scrollComponent[scrollComponentCount].setVisible(true);
	}
	if (fineTuningButton[scrollComponentCount] == null) {
	    JButton hideFTButton = new NoFocus.Button(new ImageIcon(
		AppGE.getImageURL("hideFT.gif")));
	    if (AppGE.TOOLTIPS)
		hideFTButton.setToolTipText("Remove Fine-tuning Control");
	    if (!Platform.isJDK13()) {
		hideFTButton.setPreferredSize(HIDE_FT_BUTTON_SIZE);
		hideFTButton.setMinimumSize(HIDE_FT_BUTTON_SIZE);
		hideFTButton.setMaximumSize(HIDE_FT_BUTTON_SIZE);
	    }
	    hideFTButton.addActionListener(new ActionListener() {
		public void actionPerformed(ActionEvent e) {
		    // Deferred so the button that was clicked is not hidden while its own action event is
		    // still running.
		    SwingUtilities.invokeLater(new Runnable() {
			public void run() {
			    removeFineTuning();
			}
		    });
		}
	    });
	    gbc.gridx = MAX_THUMBWHEELS + 1 - scrollComponentCount;
	    // One row below its thumbwheel, beside the horizontal scroll bar.
	    gbc.gridy = (aBigScrollTextPane.getShowTabBar()
		|| aBigScrollTextPane.getShowResizeBar() ? 2 : 1);
	    if (Platform.isJDK13()) {
		gbc.insets = new Insets(1, 0, 0, 0);
	    }
	    else {
		gbc.insets = new Insets(1, 0, 0, -1);
	    }
	    add(hideFTButton, gbc);
	    fineTuningButton[scrollComponentCount] = hideFTButton;
	}
	else {
	    fineTuningButton[scrollComponentCount].setVisible(true);
	}
	// The count rises only after slot [count] has been filled or made visible.
	scrollComponentCount++;
	validate();
	// Re-evaluates whether another thumbwheel still fits, which enables or disables the add
	// button.
	aBigScrollTextPane.adjustForSize();
	
    } // addFineTuning()

    /**
     * Determines if we can remove some fine-tuning controls. Main
     * restriction is that at least one scroll component (apart from the
     * vertical scroll bar) must be visible.
     **/
    public boolean canRemoveFineTuning() {
	if (aBigScrollTextPane == null) return false; // disposed
	return (aBigScrollTextPane.getShowFineTuning()
	    && scrollComponentCount > 1);
    } // canRemoveFineTuning()

    /**
     * Decrements the number of visible fine-tuning controls and lays out
     * the container. This method runs on the UI thread.
     **/
    public void removeFineTuning() {
	if (AppGE.DEBUG && !AppGE.isUIThread()) {
	    System.out.println("BigScrollTextPane_Swing.removeFineTuning:"
		+ " not on UI thread");
	}
	// Only the highest-numbered control is hidden, so the visible controls are always slots 0 to
	// count-1.
	if (scrollComponentCount == 1) {
	    // We don't allow removing the vertical scroll bar
	    Platform.beep();
	    return;
	}
	if (!aBigScrollTextPane.getShowFineTuning()) return;
	// These are hidden rather than removed, so addFineTuning() can show them again.
	scrollComponent[scrollComponentCount - 1].setVisible(false);
	fineTuningButton[scrollComponentCount - 1].setVisible(false);
	scrollComponentCount--;
	validate();
	aBigScrollTextPane.adjustForSize();
	
    } // removeFineTuning()

    /**
     * Returns the minimum size: enough width for all visible scroll
     * components, and enough height for the horizontal scroll row if
     * it is shown, plus a small margin.
     **/
    public Dimension getMinimumSize() {
	// Each visible scroll component counts as one thumbwheel width; for example a width of 16 with
	// 3 components gives 5 + 48 = 53.
	return new Dimension(5
	    + scrollComponentCount * Thumbwheel_Swing.getThumbwheelWidth(),
	    5 + (aBigScrollTextPane.getShowHScrollbar()
	    ? Thumbwheel_Swing.getThumbwheelWidth() : 0));
    }

    /**
     * Disables the add-fine-tuning button when there is no room for
     * another thumbwheel, and enables it again when there is.
     **/
    public void adjustForSize() {
	if (AppGE.DEBUG && !AppGE.isUIThread()) {
	    System.out.println("BigScrollTextPane_Swing.adjustForSize:"
		+ " not on UI thread");
	}
	if (fineTuningButton[0] != null) {
	    int minWidth = getMinimumSize().width;
	    // Another thumbwheel needs one more thumbwheel width beyond the current minimum. The
	    // enabled checks mean setEnabled is called only when the state changes.
	    if (fineTuningButton[0].isEnabled()
		&& minWidth + Thumbwheel_Swing.getThumbwheelWidth()
		> getWidth()) {

		fineTuningButton[0].setEnabled(false);
		
	    }
	    else if (!fineTuningButton[0].isEnabled()
		&& minWidth + Thumbwheel_Swing.getThumbwheelWidth()
		<= getWidth()) {

		fineTuningButton[0].setEnabled(true);

	    }
	}
    } // adjustForSize()
    
    /**
     * Called when an observed object is changed. We watch for changes
     * to modelTabStops made by our pane and then adjust for size.
     **/

    public void update(Observable o, Object arg)
    {
	// Only changes tagged with this pane's model as the argument trigger an adjustment.
	if (o == aBigScrollTextPane.getModelTabStops()) {
	    if (arg == aBigScrollTextPane) {
		// Since this can get called on a thread outside of our
		// control, make sure we run this on the UI thread.
		AppGE.getApp().invokeOnUIThread(
		    new Runnable() {
			public void run() {
			    adjustForSize();
			}
		    },
		    true); // wait because we don't know which thread
	    }
	}
    } // update()

    /**
     * Responds to resize events by letting the pane adjust for its new
     * size. This method runs on the UI thread.
     **/
    public void componentResized(ComponentEvent e) {
	if (AppGE.DEBUG && !AppGE.isUIThread()) {
	    System.out.println("BigScrollTextPane_Swing.componentResized:"
		+ " not on UI thread");
	}
	// Calls the model, which is expected to call back into adjustForSize() here.
	aBigScrollTextPane.adjustForSize();
    } // componentResized()
    
} // BigScrollTextPane_Swing class
