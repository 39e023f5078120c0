/*
 * Lets the user drag the right edge of this bar to change a component's preferred width. A press
 * within the last four pixels starts a drag and records the component's width and the pointer's
 * screen x. Each drag and the release set the width from how far the pointer has moved. The
 * release then publishes the resized component through latestResized. The bar repaints when
 * highlightFlag changes and draws a highlight strip while that flag is true. While waiting is set,
 * presses only beep and the cursor is left alone.
 */
package com.briremex.ge;

import java.awt.Color;
import java.awt.Container;
import java.awt.Cursor;
import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.util.Observable;
import java.util.Observer;

import javax.swing.JComponent;
import javax.swing.JPanel;

public class ResizeBar_Swing extends JPanel implements MouseListener, MouseMotionListener, Observer, IWaiting
{
    public static final int BAR_HEIGHT = 10;
    public static final int MIN_COMPONENT_WIDTH = 20;
    public static final int MARGIN = 4;

    protected JComponent resizeComponent;
    protected AView acontainer;
    private boolean waiting = false;
    private boolean resizing = false;
    /**
     * Width and screen x captured at the press; every drag measures from these, not from the
     * previous event.
     */
    private int initialComponentWidth;
    private int startX;
    private ObservableFlag highlightFlag;
    private ObservableObject latestResized;

    private void disposeFields()
    {
        resizeComponent = null;
        acontainer = null;
        highlightFlag = null;
    }

    public ResizeBar_Swing(JComponent resizeComponent, AView acontainer, ObservableFlag highlightFlag,
            ObservableObject latestResized)
    {
        this.resizeComponent = resizeComponent;
        this.acontainer = acontainer;
        this.highlightFlag = highlightFlag;
        this.latestResized = latestResized;

        this.addMouseListener(this);
        this.addMouseMotionListener(this);
        highlightFlag.addObserver(this);
    }

    /**
     * Resets the cursor on the bar and its container so a resize cursor does not linger.
     */
    public void setWaiting()
    {
        waiting = true;
        setCursor(null);
        if (getContainer() != null)
            getContainer().setCursor(null);
    }

    public void clearWaiting()
    {
        waiting = false;
    }

    public boolean isWaiting()
    {
        return waiting;
    }

    /**
     * Unregisters the listeners and the observer; the bar must not be used afterwards, since its
     * fields are nulled.
     */
    public void dispose()
    {
        this.removeMouseListener(this);
        this.removeMouseMotionListener(this);
        highlightFlag.deleteObserver(this);
        disposeFields();
    }

    private Container getContainer()
    {
        return (Container) acontainer.getGraphicsObject();
    }

    /**
     * The highlight is two lines just above the bottom edge. A black line down the right edge,
     * BAR_HEIGHT tall, is drawn only while the bar is enabled.
     */
    public void paint(Graphics g)
    {
        super.paint(g);
        if (highlightFlag != null && highlightFlag.getValue()) {
            g.setColor(TabBar_Swing.HIGHLIGHT_COLOR);
            g.drawLine(0, getHeight() - 2, getWidth(), getHeight() - 2);
            g.drawLine(0, getHeight() - 3, getWidth(), getHeight() - 3);
            g.setColor(Color.black);
        }
        Platform_Swing.drawTabBarBorder(g, this, BAR_HEIGHT);
        if (isEnabled()) {
            int width = this.getWidth();
            g.setColor(Color.black);
            g.drawLine(width - 1, 0, width - 1, BAR_HEIGHT - 1);
        }
    }

    /**
     * Screen coordinates keep the delta correct if the bar moves while the container re-lays out.
     * For initialComponentWidth 200 and startX 500, a pointer at screen x 450 gives 150. A pointer
     * at 300 gives 0, which is raised to the minimum width (20 when getMinimumSize returns null).
     */
    protected void setComponentWidth(MouseEvent e)
    {
        int x = e.getX() + getLocationOnScreen().x;
        int newWidth = initialComponentWidth + x - startX;
        Dimension minSize = resizeComponent.getMinimumSize();
        int minWidth = minSize != null ? minSize.width : MIN_COMPONENT_WIDTH;
        if (newWidth < minWidth)
            newWidth = minWidth;
        Dimension d = resizeComponent.getPreferredSize();
        d.width = newWidth;
        resizeComponent.setPreferredSize(d);
        // Invalidating the component and validating the container applies the new preferred size
        // at once.
        resizeComponent.invalidate();
        getContainer().validate();
    }

    public void mouseEntered(MouseEvent e)
    {
    }

    public void mouseExited(MouseEvent e)
    {
    }

    public void mousePressed(MouseEvent e)
    {
        final int MOUSE_MENU = 4;
        int x = e.getX();
        if (waiting) {
            Platform.beep();
        } else if (x >= getWidth() - MOUSE_MENU) {
            resizing = true;
            initialComponentWidth = resizeComponent.getBounds().width;
            startX = x + getLocationOnScreen().x;
            getContainer().setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
        }
    }

    /**
     * Only a drag that began in the grab zone is applied; observers of latestResized are notified
     * with this bar as the argument.
     */
    public void mouseReleased(MouseEvent e)
    {
        if (resizing) {
            setComponentWidth(e);
            resizing = false;
            getContainer().setCursor(null);
            if (latestResized != null) {
                latestResized.setValue(resizeComponent);
                latestResized.notifyObservers(this);
            }
        }
    }

    public void mouseClicked(MouseEvent e)
    {
    }

    public void mouseMoved(MouseEvent e)
    {
        final int MOUSE_MENU = 4;
        int width = this.getWidth();
        int x = e.getX();
        if (!waiting) {
            if (resizing || x >= width - MOUSE_MENU) {
                setCursor(Cursor.getPredefinedCursor(Cursor.E_RESIZE_CURSOR));
            } else {
                setCursor(Cursor.getDefaultCursor());
            }
        }
    }

    public void mouseDragged(MouseEvent e)
    {
        if (resizing) {
            setComponentWidth(e);
        }
    }

    /**
     * Ignores notifications whose argument is this bar; otherwise schedules a repaint on the UI
     * thread.
     */
    public void update(Observable o, Object arg)
    {
        if (arg != this) {
            AppGE.getApp().invokeOnUIThread(new Runnable() {
                public void run()
                {
                    repaint();
                }
            }, true);
        }
    }

}
