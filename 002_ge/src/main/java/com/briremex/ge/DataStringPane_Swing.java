/*
 * Swing panel that hosts an ADataStringPane. It routes mouse, motion, focus, key and wheel events
 * through one EventFunnel_Swing, and paints by wrapping the AWT Graphics for the pane's own paint.
 * Waiting state is a counter shared by setWaiting and clearWaiting under the object lock. Only the
 * steps between zero and one reach the pane and funnel, and a one-shot timer shows the wait cursor
 * if waiting lasts past the delay. dispose unregisters the listeners and nulls the pane and
 * helpers.
 */
package com.briremex.ge;

import java.awt.Color;
import java.awt.Cursor;
import java.awt.Graphics;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JPanel;
import javax.swing.Timer;

public class DataStringPane_Swing extends JPanel implements DataStringPane_Impl, IWaiting {
	protected ADataStringPane aDataStringPane;
	protected EventFunnel_Swing efs;
	protected MouseDownHandler mdh;
	protected Object mouseWheelListener;
	protected int waiting = 0;					// count of outstanding setWaiting calls
	/**
	 * Milliseconds before the wait cursor appears, used as the Swing Timer delay.
	 */
	public static final int WAIT_CURSOR_DELAY = 2000;
	protected Timer waitCursorTimer = null;


	/**
	 * Synchronized like setWaiting and clearWaiting, which test aDataStringPane for null; after
	 * this runs they only adjust the counter.
	 */
	private synchronized void disposeFields() {
		aDataStringPane = null;
		efs = null;
		mdh = null;
	}
	

	public DataStringPane_Swing(ADataStringPane aDataStringPane) {
		super();
		this.aDataStringPane = aDataStringPane;
		Java14.setFocusTraversalKeysEnabled(this, false);				//<JDK14>
		setBackground(Color.white);
		efs = new EventFunnel_Swing(aDataStringPane);
		addMouseListener(efs); 
		addMouseMotionListener(efs); 
		addFocusListener(efs); 
		addKeyListener(efs);
		mouseWheelListener = Java14.addMouseWheelProxyListener(this, efs);	
		ShiftKeyState.addListener(this);
		mdh = new MouseDownHandler(this);
		mdh.addMouseDownListener(efs);
		// Starts in step with the pane: a pane already waiting raises the counter to 1, otherwise
		// the pane restores its latest cursor.
		if (aDataStringPane.isWaiting())
			setWaiting();
		else
			aDataStringPane.resetLatestCursor();
	}
	
	
	public synchronized void setWaiting() {
		// setWaiting/clearWaiting can be called in any order
		if (AppGE.DEBUG && !AppGE.isUIThread())
			System.out.println("DataStringPane_Swing.setWaiting: not on UI thread");
		// Only the step from 0 to 1 starts waiting, so nested calls just count. Because
		// clearWaiting may come first, a clear followed by a set goes -1 then 0 and starts
		// nothing.
		waiting++;
		if (waiting == 1 && aDataStringPane != null) {
			aDataStringPane.setWaiting();
			efs.setWaiting();
			if (waitCursorTimer == null) {
				waitCursorTimer = new Timer(WAIT_CURSOR_DELAY, new ActionListener() {
					public void actionPerformed(ActionEvent e) {
						// Conditions are checked again when the timer fires, since waiting may
						// have ended or the pane may have been nulled meanwhile.
						if (waiting > 0 && aDataStringPane != null && aDataStringPane.isSelectModeOn())
							setCursor(Cursor.getPredefinedCursor(Cursor.WAIT_CURSOR));
					}
				});
				// Fires once; a fresh timer is created on the next step from 0 to 1 after
				// clearWaiting drops this one.
				waitCursorTimer.setRepeats(false);
				waitCursorTimer.start();
			}
		}
	}
	
	
	public synchronized void clearWaiting() {
		// setWaiting/clearWaiting can be called in any order
		if (AppGE.DEBUG && !AppGE.isUIThread())
			System.out.println("DataStringPane_Swing.clearWaiting: not on UI thread");
		waiting--;
		// Only the return to 0 stops the timer and restores the cursor and pane state.
		if (waiting == 0 && aDataStringPane != null) {
			if (waitCursorTimer != null)
				waitCursorTimer.stop();
			waitCursorTimer = null;
			aDataStringPane.resetLatestCursor();
			aDataStringPane.clearWaiting();
			efs.clearWaiting();
		}
	}
	
	
	public boolean isWaiting() {
		return waiting > 0;
	}


	public EventFunnel_Swing getEventFunnel() {
		return efs;
	}
	
	
	public void dispose() {
		// Undoes each registration made in the constructor; the fields are nulled last, after the
		// listeners that use them are removed.
		removeMouseListener(efs); 
		removeMouseMotionListener(efs); 
		removeFocusListener(efs); 
		removeKeyListener(efs);
		ShiftKeyState.removeListener(this);
		mdh.dispose();
		Java14.removeMouseWheelListener(this, mouseWheelListener);		//<JDK14>
		disposeFields();
	}
	
	
	public ADataStringPane getADataStringPane() {
		return aDataStringPane;
	}
	
	
	public void setVisible(boolean v) {
		if (AppGE.DEBUG && !AppGE.isUIThread())
			System.out.println("DataStringPane_Swing.setVisible: not on UI thread");
		super.setVisible(v);
		if (v)
			aDataStringPane.setFont(null);
	}
	
	
	public void paint(Graphics g) {
		super.paint(g);
		// super.paint fills the white background first, then the pane draws over it through the
		// wrapper.
		Graphics_Swing ag = new Graphics_Swing(g);
		aDataStringPane.paint(ag);
	}
	
		
	public void setBounds(int x, int y, int width, int height) {
		if (width < 5)				// enforce a minimum width
			width = 5;
		super.setBounds(x, y, width, height);
	}

	
	public boolean isManagingFocus() {
		return Platform.isJDK13() ? true : super.isManagingFocus();
	}
	
	
	public boolean isFocusCycleRoot() {
		return true;
	}
}
