package com.briremex.ge;

import java.awt.Color;
import java.awt.Component;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.Insets;
import java.awt.Point;
import java.awt.Rectangle;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JFrame;
import javax.swing.JPanel;

/**
 * Facilitates viewing and editing tab stops in a text pane.
**/

public class TabBar_Swing extends JPanel implements Observer, MouseListener, MouseMotionListener {

// Constants for this panel.

public static final int BAR_HEIGHT = 10;

public static final Color HIGHLIGHT_COLOR = new Color(40, 140, 220);

// Channels to other components.

protected ModelTabStops modelTabStops;
protected ITabTextPane textPane;

// State.
private int draggingTabStop = -1;	// index of tab stop being dragged, or -1 if none.
private ObservableFlag highlightFlag;
private boolean waiting = false;

// constructor...

private void disposeFields() {
	modelTabStops = null;
	textPane = null;
	highlightFlag = null;
}

public TabBar_Swing (final ModelTabStops modelTabStops, final ITabTextPane textPane, final ObservableFlag highlightFlag) {
	this.modelTabStops = modelTabStops;
	this.textPane = textPane;
	this.highlightFlag = highlightFlag;
		
	modelTabStops.addObserver(this);
	addMouseListener(this);
	addMouseMotionListener(this);
	highlightFlag.addObserver(this);
	setPreferredSize(new Dimension(100, BAR_HEIGHT));
}

public void setWaiting() {
	waiting = true;
	setCursor(null);
}
	
public void clearWaiting() {
	waiting = false;
}
	
public boolean isWaiting() {
	return waiting;
}

public void dispose() {
	modelTabStops.deleteObserver(this);
	removeMouseListener(this);
	removeMouseMotionListener(this);
	highlightFlag.deleteObserver(this);
	disposeFields();
}

/**
 * Paint the bar.
 */

public void paint(final Graphics g) {
	super.paint(g);

	// Highlight if necessary.
	if (highlightFlag.getValue()) {
		g.setColor(HIGHLIGHT_COLOR);
		g.drawLine(0, getHeight() - 2, getWidth(), getHeight() - 2);
		g.drawLine(0, getHeight() - 3, getWidth(), getHeight() - 3);
		g.setColor(Color.black);
		}
	
	// Draw tab stops.
	int charWidth = textPane.getCharWidth();
	int shift = getShift();
	int leftColumn = textPane.getLeftColumn();
	for (int i = 0; i < modelTabStops.getTabStopCount(); i++) {
		// A tab stop's pixel x is its column offset from the left column times the char width,
		// minus the shift.
		int offset = (modelTabStops.getTabStop(i) - leftColumn) * charWidth - shift;
		g.drawLine(offset, 0, offset, getHeight() - 1);
		}

	// Draw border.
	Platform_Swing.drawTabBarBorder(g, this, BAR_HEIGHT);
}


/**
 * Called by mouse operations to update the selected tab stop only.
 * Given MouseEvent is null if caller wants selected tab stop to be none;
 * otherwise the first tab stop within a small margin of the event becomes selected.
 */

protected void updateSelectedTabStop(final MouseEvent mouseEvent) {
	// While waiting or dragging, the selection is left unchanged.
	if (!waiting && draggingTabStop < 0) {	// if no tab stop being dragged...
		int n = (mouseEvent == null) ? -1 : getCursorTabStop(mouseEvent);
		if (n >= 0) {
			modelTabStops.setSelectedTabStop(n);
			setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
			}
		else {
			modelTabStops.clearSelectedTabStop();
			setCursor(Cursor.getDefaultCursor());
			}
		// Passes this bar as the argument, so its own update call skips the repaint.
		modelTabStops.notifyObservers(this);
		}
}

/**
 * Return the horizontal pixel offset of this bar relative to the text area of the textPane,
 * taking the textPane's left margin into account.
 */

protected int getShift() {
	// Both bounds are taken relative to the enclosing JFrame so they can be compared.
	int shift = getJFrameBounds(this).x - getJFrameBounds((Component) textPane.getComponent()).x;
	AInsets aInsets = textPane.getMargin();
	Insets margin = new Insets(aInsets.top, aInsets.left, aInsets.bottom, aInsets.right);
	if (margin != null) shift -= textPane.getMargin().left;
	return shift;
}

/**
 * Return the tab stop under the given mouse event, if any, or -1 if none.
 * Uses a small error margin for the mouse position.
 */

protected int getCursorTabStop(final MouseEvent e) {
	final int MARGIN = 2;
	int cursorX = e.getX();
	int charWidth = textPane.getCharWidth();
	int shift = getShift();
	int leftColumn = textPane.getLeftColumn();
	int cursorTabStop = -1;
	for (int i = 0; i < modelTabStops.getTabStopCount() && cursorTabStop < 0; i++) {
		int x = (modelTabStops.getTabStop(i) - leftColumn) * charWidth - shift;
		// Picks the first tab stop within 2 pixels on either side, e.g. x = 50 matches mouse x
		// 48..52.
		if (cursorX >= x - MARGIN && cursorX <= x + MARGIN) {
			cursorTabStop = i;
		}
	}
	return cursorTabStop;
}

/**
 * Return the bounds of the given sub component in terms of its containing JFrame.
 */

public static java.awt.Rectangle getJFrameBounds(final Component component) {
	Rectangle bounds = component.getBounds();
	// Offsets are accumulated up to, but not including, the JFrame.
	for (Component parent = component.getParent(); parent != null && !(parent instanceof JFrame);	parent = parent.getParent()) {
		Point parentLocation = parent.getLocation();
		Point location = bounds.getLocation();
		location.translate(parentLocation.x, parentLocation.y);
		bounds.setLocation(location);
	}
	return bounds;
}

// observer methods.

/*
 * An observed object has been changed; repaint unless the change came from this bar.
 */

public void update(final Observable o, final Object arg) {
	if (arg != this) {	// not from this tab bar
		// Blocks until the repaint is queued on the UI thread.
		AppGE.getApp().invokeOnUIThread(
			new Runnable() {
				public void run() {
					repaint();
				}
			},
			/*wait:*/true);
	}
}

// MouseListener methods.

private boolean inside = false;

public void mouseClicked(MouseEvent e) {
}

public void mouseEntered(final MouseEvent e) {
	inside = true;
	updateSelectedTabStop(e);
}

public void mouseExited(final MouseEvent e) {
	inside = false;
	updateSelectedTabStop(null);
}

public void mousePressed(final MouseEvent e) {
	if (waiting) {
		Platform.beep();
	} else {
		// Becomes -1 when no stop is under the mouse, so the drag does nothing.
		draggingTabStop = getCursorTabStop(e);
	}
}

public void mouseReleased(final MouseEvent e) {
	draggingTabStop = -1;
	if (inside) {
		updateSelectedTabStop(e);
	} else {
		updateSelectedTabStop(null);
	}
}

// MouseMotionListener methods

public void mouseDragged(final MouseEvent e) {
	if (draggingTabStop >= 0) {
		int charWidth = textPane.getCharWidth();
		int shift = getShift();
		int leftColumn = textPane.getLeftColumn();
		// Adding half a char width rounds to the nearest column, e.g. width 8 and x + shift = 13
		// gives (13 + 4) / 8 = 2.
		int columnAdjust = charWidth / 2; 	// to round correctly
		int column = leftColumn + (e.getX() + shift + columnAdjust) / charWidth;
		modelTabStops.setTabStop(draggingTabStop, column);
		modelTabStops.notifyObservers();
	}
}

public void mouseMoved(final MouseEvent e) {
	updateSelectedTabStop(e);
}

}
