/*
 * Tracks whether Shift is held, using one shared listener that any number of components can
 * register. Each key press, key release, mouse move or drag on a registered component overwrites
 * the static flag from that event's modifiers. isKeyDown therefore reports the state from the most
 * recent such event on any component. Key-typed events are ignored, and button events are not
 * listened for.
 */
package com.briremex.ge;

import java.awt.Component;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.MouseEvent;
import java.awt.event.MouseMotionListener;

public class ShiftKeyState implements KeyListener, MouseMotionListener {
    
    private static ShiftKeyState sks = new ShiftKeyState();
    private static boolean shiftKeyDown = false;
    
    public static void addListener(Component c) {
        c.addKeyListener(sks);
        c.addMouseMotionListener(sks);
    }
    
    public static void removeListener(Component c) {
        c.removeKeyListener(sks);
        c.removeMouseMotionListener(sks);
    }
    
    public static boolean isKeyDown() {
        return shiftKeyDown;
    }

    private void updateShiftDown(InputEvent e) {
        shiftKeyDown = ((e.getModifiers() & InputEvent.SHIFT_MASK) != 0);
    }
    
    public void keyPressed(KeyEvent e) {
        updateShiftDown(e);
    }

    public void keyReleased(KeyEvent e) {
        updateShiftDown(e);
    }

    public void keyTyped(KeyEvent e) {}

    public void mouseMoved(MouseEvent e) {
        updateShiftDown(e);
    }

    public void mouseDragged(MouseEvent e) {
        updateShiftDown(e);
    }

}
