/*
 * Turns mouse presses on one component into timer-driven mouseDown callbacks. The constructor
 * registers the handler for mouse and motion events. mousePressed stores the event and starts a
 * fresh MouseDownTimer, mouseReleased cancels that timer, and mouseDragged keeps the stored event
 * current. When the timer runs its final action, it builds a new MouseEvent from the stored one
 * and passes it on the UI thread to every registered IMouseDownListener.
 */
package com.briremex.ge;

import java.awt.Component;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Vector;

public class MouseDownHandler implements MouseListener, MouseMotionListener {
	public static final int RESET_TIME=300; 
	protected Vector listeners=new Vector();
	protected MouseEvent mouseEvent=null;
	protected MouseDownTimer mouseDownTimer=null;
	protected Component component;
	public MouseDownHandler(Component component) {
		this.component=component;
		component.addMouseListener(this);
		component.addMouseMotionListener(this);
	}
	public void dispose() {
		MouseDownTimer thread=mouseDownTimer;
		if(thread!=null) {
			thread.cancel();
		}
		component.removeMouseListener(this);
		component.removeMouseMotionListener(this);
		// Listeners must not be added after dispose, because the list is gone; a timer that still
		// fires checks for null and sends nothing.
		listeners=null;
	}
	public void addMouseDownListener(IMouseDownListener l) {
		// Removing first means a listener is held once and moves to the end of the call order.
		listeners.removeElement(l);
		listeners.addElement(l);
	}
	public void removeMouseDownListener(IMouseDownListener l) {
		listeners.removeElement(l);
	}
	static class MouseDownTimer extends ResetTimerThread {
		final MouseDownHandler handler;
		public MouseDownTimer(MouseDownHandler handler,int resetTime) {
			super("MouseDownTimer",resetTime);
			this.handler=handler;
		}
		public void doStartAction() { }
		/**
		 * The event is built inside the Runnable, so it uses whatever mouseEvent holds when the UI
		 * thread runs, including drag positions stored after the press.
		 */
		public void doFinalAction() {
			resetTimer();
			if(handler.listeners!=null) {
				//display on appropriate thread.
				AppGE.getApp().invokeOnUIThread(new Runnable() {
					public void run() {
						// Copies component, modifiers, position and click count from the stored
						// event, with the current time and event id 508.
						MouseEvent e=new MouseEvent(handler.mouseEvent.getComponent(),508,
								System.currentTimeMillis(),
								handler.mouseEvent.getModifiers(),
								handler.mouseEvent.getX(),
								handler.mouseEvent.getY(),
								handler.mouseEvent.getClickCount(),
								false);
						for(int k=0;k<handler.listeners.size();k++) {
							IMouseDownListener l=(IMouseDownListener)handler.listeners.elementAt(k);
							l.mouseDown(e);
						}
					}
				});
			}
		}
	};

	public void mouseClicked(MouseEvent e) {;}
	public void mousePressed(MouseEvent e) {
		mouseEvent=e;
		// A new press cancels any timer still pending, so only the latest press can reach the
		// listeners.
		if(mouseDownTimer!=null) mouseDownTimer.cancel();
		mouseDownTimer=new MouseDownTimer(this,RESET_TIME);
		mouseDownTimer.start();
	}
	public void mouseReleased(MouseEvent e) {
		if(mouseDownTimer!=null) {
			mouseDownTimer.cancel();
			mouseDownTimer=null;
		}
	}
	public void mouseEntered(MouseEvent e) {;}
	public void mouseExited(MouseEvent e) {;}
	public void mouseMoved(MouseEvent e) {;}
	public void mouseDragged(MouseEvent e) {
		// Only the stored event changes; the running timer is left alone.
		mouseEvent=e;
	}
}
