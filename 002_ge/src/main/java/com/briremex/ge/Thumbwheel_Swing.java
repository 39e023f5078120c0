/*
 * A vertical thumbwheel control that edits an ALongBoundedRangeModel through an up HoldButton, a
 * down HoldButton and a draggable Trough between them. decade sets factor to 10^decade. A button
 * press moves the value by (max-min)/(10*factor), and dragging maps heightRange pixels onto
 * valueHeight = (max-min)/factor model units. The thumb's position is the value modulo
 * valueHeight, so the thumb wraps as the value grows. Model notifications and resizes pass through
 * stateChanged and update, which recompute the geometry and the blank flag and ask the trough to
 * repaint. The two flags shared with the nested classes pick the art: blank shows plain trough
 * tiles, and dimmed, driven by window activation, shows the dim icons.
 */
package com.briremex.ge;

import java.awt.Dimension;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Rectangle;
import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;
import java.awt.event.MouseEvent;
import java.awt.event.MouseListener;
import java.awt.event.MouseMotionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.lang.reflect.InvocationTargetException;
import java.util.Observable;
import java.util.Observer;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.SwingUtilities;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

public class Thumbwheel_Swing extends JPanel
	implements ChangeListener 
{
	/**
	 * Read when a wheel is built, to pick its buttons' pressed icons, and on every trough paint,
	 * so a change reaches existing troughs but not existing buttons.
	 */
	protected static boolean graphiteAppearance = false;
	public static void setGraphiteAppearance(boolean b)
		{ graphiteAppearance = b; }
	public static boolean getGraphiteAppearance()
		{ return graphiteAppearance; }

	/**
	 * Loaded once when the class initializes and shared by every wheel; getThumbwheelWidth reports
	 * the trough image's width.
	 */
	static ImageIcon downOff = new ImageIcon(AppGE.getImageURL("thumbwheelDownOff.jpg"));
    static ImageIcon downOn = new ImageIcon(AppGE.getImageURL("thumbwheelDownOn.jpg"));
    static ImageIcon downOnGr = new ImageIcon(AppGE.getImageURL("thumbwhGrDownOn.jpg"));
    static ImageIcon downDim = new ImageIcon(AppGE.getImageURL("thumbwheelDownDim.jpg"));
    static ImageIcon edge = new ImageIcon(AppGE.getImageURL("thumbwheelEdge.jpg"));
    static ImageIcon edgeGr = new ImageIcon(AppGE.getImageURL("thumbwhGrEdge.jpg"));
    static ImageIcon edgeDim = new ImageIcon(AppGE.getImageURL("thumbwheelEdgeDim.jpg"));
    static ImageIcon upDim = new ImageIcon(AppGE.getImageURL("thumbwheelUpDim.jpg"));
    static ImageIcon upOff = new ImageIcon(AppGE.getImageURL("thumbwheelUpOff.jpg"));
    static ImageIcon upOn = new ImageIcon(AppGE.getImageURL("thumbwheelUpOn.jpg"));
    static ImageIcon upOnGr = new ImageIcon(AppGE.getImageURL("thumbwhGrUpOn.jpg"));
    static ImageIcon thumb = new ImageIcon(AppGE.getImageURL("thumbwheelThumb.jpg"));
    static ImageIcon thumbGr = new ImageIcon(AppGE.getImageURL("thumbwhGrThumb.jpg"));
    static ImageIcon thumbDim = new ImageIcon(AppGE.getImageURL("thumbwheelThumbDim.jpg"));
    static ImageIcon trough = new ImageIcon(AppGE.getImageURL("thumbwheelTrough.jpg"));

    protected ALongBoundedRangeModel model;
	/**
	 * decade is the power of ten for this wheel; factor is 10^decade and scales both the button
	 * step and valueHeight.
	 */
	protected int decade;
	protected long factor;
	protected HoldButton upButton;
	protected HoldButton downButton;
	protected Trough troughPanel;
	protected int thumbHeight;
	/**
	 * Model units covered by one full pass of the thumb from the top of the trough to the bottom.
	 */
	protected long valueHeight;
	/**
	 * Pixels the thumb's top edge can travel: the trough height minus the thumb icon height.
	 */
	protected int heightRange;
	public static int getThumbwheelWidth()
		{ return trough.getIconWidth(); }

	/**
	 * Starts true so nothing but the trough texture is drawn until update has computed valid
	 * geometry.
	 */
	protected boolean blank = true;
	protected boolean dimmed = false;

    /**
     * Snapshot of the model taken at the last update; stateChanged compares against it to skip
     * redundant work.
     */
    private long previousValue;
    private long previousExtent;
    private long previousMinimum;
    private long previousMaximum;


    //------------------------------------------------------------------
    // HoldButton
    //------------------------------------------------------------------

    public static class HoldButton extends JPanel 
    	implements MouseListener, MouseMotionListener 
    {
    	/**
    	 * One press step is a tenth of the span that one thumb cycle covers.
    	 */
    	static final int UNIT_FRACTION = 10;

    	protected ImageIcon dimIcon;
    	protected ImageIcon offIcon;
    	protected ImageIcon onIcon;
    	/**
    	 * -1 for the up button and +1 for the down button, so up lowers the value and down raises
    	 * it.
    	 */
    	protected int unitSign;

    	protected boolean pressed;
    	protected boolean inButton;

    	/**
    	 * The repeat thread of the current press; null when no press is active.
    	 */
    	private ButtonDownThread thread;

		private final Thumbwheel_Swing wheel;
		
		HoldButton(	Thumbwheel_Swing wheel,
					ImageIcon dimIcon, 
					ImageIcon offIcon, 
					ImageIcon onIcon, 
    				int unitSign)
        {
    		this.wheel = wheel;
    		this.pressed = false;
    		this.inButton = false;
    		this.thread = null;
    		this.dimIcon = dimIcon;
    		this.offIcon = offIcon;
    		this.onIcon = onIcon;
    		this.unitSign = unitSign;
    		
    		Dimension dimension = new Dimension(onIcon.getIconWidth(), onIcon.getIconHeight());
			this.setPreferredSize(dimension);
			this.setMinimumSize(dimension);
			
    		this.addMouseListener(this);
    		this.addMouseMotionListener(this);
    	}
    	
    	/**
    	 * Cancels any repeat thread still running so that a held button stops changing the model.
    	 */
    	public void dispose() {
    		this.removeMouseListener(this);
    		this.removeMouseMotionListener(this);
    		
			//	Clean up any active thread.
			//  
    		ButtonDownThread thread = this.thread;
    		if (thread != null)
    			thread.cancel(); 
    	}

    	protected void adjustModel() {
    		// Steps only while the button is held and the pointer is inside it, so dragging off
    		// pauses the repeat without ending its thread.
    		if (this.inButton && this.pressed) {
    			// Example: min 0, max 10000, factor 10 gives 10000/(10*10) = 100 per step; a span
    			// under 10*factor gives 0, so the step falls back to one unit.
    			long step = this.unitSign * (this.wheel.model.getMaximum() - this.wheel.model.getMinimum())
    										/ (UNIT_FRACTION * this.wheel.factor);
    			if (step == 0) step = this.unitSign;
    			this.wheel.model.setValue(this.wheel.model.getValue() + step);
    		}
    	}
    	
        public void paint(Graphics g) {
    		// When blank, the button is drawn with trough tiles so that it matches the empty
    		// trough.
    		if (this.wheel.blank) {
    			Rectangle r = this.getBounds();
    			int iconHeight = trough.getIconHeight();
    			for (int y=0; y<r.height; y+=iconHeight) { 
    				trough.paintIcon(this, g, 0, y); 
    			}
    		}
     		else if (this.wheel.dimmed) {
    			this.dimIcon.paintIcon(this, g, 0, 0);
    		} else {
    			if (this.pressed)
    				this.onIcon.paintIcon(this, g, 0, 0);
    			else
    				this.offIcon.paintIcon(this, g, 0, 0);
    		}
    	}

    	
    	//------------------------------------------------------------------
    	// ButtonDownThread
    	//------------------------------------------------------------------

    	static class ButtonDownThread
    		extends ResetTimerThread
    	{
    		/**
    		 * doStartAction waits INITIAL_DELAY before the first repeat; after that each timer
    		 * expiry resets the timer and steps again, every DELAY ms.
    		 */
    		private static final long INITIAL_DELAY = 400;
    		private static final long DELAY = 100;	//	10 times a second	
    		
    		final HoldButton button;
    		
    	    public ButtonDownThread(HoldButton button)
    	    	{ super("ButtonDownThread",DELAY); this.button = button; }

    	    public void doAction()
			{
        		try {
					// Runs adjustModel on the event dispatch thread and blocks this thread until
					// it finishes; both exceptions are ignored, so the repeat loop continues.
					SwingUtilities.invokeAndWait(new Runnable() {
						public void run() {
							button.adjustModel(); 
						}
					});
				} catch (InterruptedException ie) {
				} catch (InvocationTargetException ie) {
				}
    	    }
    	    
	    	public void doStartAction() {
	    		try { sleep(INITIAL_DELAY); }
	    		catch (InterruptedException ie) {}
	    		doAction();
	    	}

	    	public void doFinalAction() {
		    	this.resetTimer();
	    		doAction();
	    	}
    	}
    	
    	
    	// MouseListener interface
    	
		public void mouseClicked(MouseEvent e) {
		}
		/**
		 * Paints the pressed art at once and takes one step before the repeat thread begins, so a
		 * single click moves the value once.
		 */
		public void mousePressed(MouseEvent e) {
        	this.pressed = true;
        	this.inButton = true;
        	this.paint(this.getGraphics());
        	this.adjustModel();
        	this.thread = new ButtonDownThread(this);
        	this.thread.start();
        }
    	public void mouseReleased(MouseEvent e) {
    		this.pressed = false;
        	this.paint(this.getGraphics());
    		// Relies on mousePressed having set thread; the release ends the repeat loop.
    		this.thread.cancel();
    		this.thread = null;
		}
		public void mouseEntered(MouseEvent e) {
			// Entering and exiting toggle inButton, which adjustModel checks on every repeated
			// step.
			this.inButton = true;
        }
		public void mouseExited(MouseEvent e) {
			this.inButton = false;
        }

	    // MouseMotionListener interface
	    
		public void mouseMoved(MouseEvent e) {
		}
		public void mouseDragged(MouseEvent e) {
		}
    }


    //------------------------------------------------------------------
    // TroughPanel
    //------------------------------------------------------------------

    public static class Trough extends JPanel implements MouseListener, MouseMotionListener 
    {
    	/**
    	 * Captured on press; a drag computes from this anchor instead of adding small steps, so
    	 * rounding does not build up.
    	 */
    	int anchorMouseY;
    	long anchorValue;
    	int previousThumbY;

    	private final Thumbwheel_Swing wheel;
    	
    	Trough(Thumbwheel_Swing wheel) {
    		this.wheel = wheel;
    		// -1 means no thumb has been painted yet, so the first update always repaints.
    		this.previousThumbY = -1;
    		this.setDoubleBuffered(true);
    		this.setMinimumSize(new Dimension(trough.getIconWidth(), trough.getIconHeight()));
    		this.addMouseListener(this);
    		this.addMouseMotionListener(this);
    	}

    	public void dispose() {
    		this.removeMouseListener(this);
    		this.removeMouseMotionListener(this);
    	}

    	/**
    	 * Repeats paint's thumb calculation but only schedules a repaint, and only when the thumb
    	 * row differs from the one last painted.
    	 */
    	public void update(Graphics g) {
    		this.getBounds();
    		int thumbY = -1;
    		if (!this.wheel.blank) {
    			long value = this.wheel.model.getValue() - this.wheel.model.getMinimum();
    			// Example: min 0, value 1234, valueHeight 100 gives modValue 34; with heightRange
    			// 99, thumbY = 99*34/99 = 34.
    			long modValue = value % this.wheel.valueHeight;	//	0..valueHeight-1
    			// Not blank means valueHeight is at least 5, so this divisor is never zero.
    			thumbY = (int) (this.wheel.heightRange * modValue / (this.wheel.valueHeight - 1));	//	0..heightRange
    		}
    		//	Don't repaint unless the thumb moves
    		//  
    		if (this.previousThumbY != thumbY)
    			this.repaint();
    	}
    	
		public void paint(Graphics g) 
    	{   		
    		Rectangle r = this.getBounds();
    		int thumbY = -1;
    		if (!this.wheel.blank) {
    			long value = this.wheel.model.getValue() - this.wheel.model.getMinimum();
    			long modValue = value % this.wheel.valueHeight; //	0..valueHeight-1
    			thumbY = (int) (this.wheel.heightRange * modValue / (this.wheel.valueHeight - 1)); //	0..heightRange
    		}
    		
    		if (this.wheel.blank) {
    			int iconHeight = trough.getIconHeight();
    			for (int y=0; y<r.height; y+=iconHeight) { trough.paintIcon(this, g, 0, y); }
    		}
     		else if (this.wheel.dimmed) {
     			int iconHeight = edgeDim.getIconHeight();
    			// blanket the trough with the edge "hashtag" pattern 
    			int bottomRow = thumbY % iconHeight;
    			for (int y = bottomRow - iconHeight; y<r.height; y+=iconHeight) { 
    				edgeDim.paintIcon(this, g, 0, y); 
    			}
    			// paint the thumb
    			if (thumbY >= 0) { thumbDim.paintIcon(this, g, 0, thumbY); }
    		}
    		else
    		{	
    			int iconHeight = edge.getIconHeight();
    			// blanket the trough with the edge "hashtag" pattern 
    			int bottomRow = thumbY % iconHeight;
    			for (int y = bottomRow - iconHeight; y<r.height; y+=iconHeight) { 
    				if (graphiteAppearance) edgeGr.paintIcon(this, g, 0, y);
    				else edge.paintIcon(this, g, 0, y);
    			}
    			// paint the thumb
    			if (thumbY >= 0) {
    				if (graphiteAppearance) thumbGr.paintIcon(this, g, 0, thumbY);
    				else thumb.paintIcon(this, g, 0, thumbY);
    			}
    		}
    		
    		// Remembered so that update can skip repaints while the thumb row stays the same.
    		this.previousThumbY = thumbY;
    	}
    	
    	/**
    	 * A drag marks the model as adjusting, and the release applies the final value and clears
    	 * the mark.
    	 */
    	protected void adjustModel(int mouseY, boolean adjusting) {
    		if (!this.wheel.blank) {
    			if (adjusting) {
    				if (!this.wheel.model.getValueIsAdjusting())
    					this.wheel.model.setValueIsAdjusting(true);
    			}
    			// Example: valueHeight 100, heightRange 50, a drag 25 px down gives +50 units;
    			// heightRange is positive whenever the wheel is not blank.
    			long deltaValue = this.wheel.valueHeight * (mouseY - this.anchorMouseY) / this.wheel.heightRange;
    			this.wheel.model.setValue(this.anchorValue + deltaValue);
    			if (!adjusting) {
    				if (this.wheel.model.getValueIsAdjusting())
    					this.wheel.model.setValueIsAdjusting(false);
    			}
    		}
	    }

    	
	    // MouseListener interface
	    
	    public void mouseClicked(MouseEvent e) {
		}
		/**
		 * A press only records the anchor; the value changes on drag or release.
		 */
		public void mousePressed(MouseEvent e) {
			this.anchorValue = this.wheel.model.getValue();
			this.anchorMouseY = e.getY();
		}
		public void mouseReleased(MouseEvent e)
        	{ this.adjustModel(e.getY(), false); }
		public void mouseEntered(MouseEvent e) {
        }
		public void mouseExited(MouseEvent e) {
        }

	    // MouseMotionListener interface
	    
		public void mouseMoved(MouseEvent e) {
		}
		public void mouseDragged(MouseEvent e)
			{ this.adjustModel(e.getY(), true); }
    }


    //------------------------------------------------------------------
    // Thumbwheel
    //------------------------------------------------------------------

    public Thumbwheel_Swing(ALongBoundedRangeModel model, int decade, AView awindow) {
		super();
		this.model = model;
		this.decade = decade;

		//	Calculate a more convenient value for the magnitude
		//	of a "step" at this "decade".
		//  
		this.factor = 1;
		// Example: decade 3 gives factor 1000; a decade of 0 or less leaves it at 1.
		for (int k=0; k<decade; ++k) this.factor *= 10;

		//	Initialize some state variables.
		//  
		this.previousValue = model.getValue();
		this.previousExtent = model.getExtent();
		this.previousMinimum = model.getMinimum();
		this.previousMaximum = model.getMaximum();

		//	Do the layout.
		//  
		this.setLayout(new GridBagLayout());
		GridBagConstraints gbc = new GridBagConstraints();

		gbc.gridx = 0;
		gbc.gridy = 0;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		// Grid rows: 0 is the up button, 1 is the trough, which gets all extra height through
		// weighty 1, and 2 is the down button.
		this.upButton = new HoldButton(this, upDim, upOff, graphiteAppearance ? upOnGr : upOn, -1);
		this.add(this.upButton, gbc);

		gbc.gridx = 0;
		gbc.gridy = 2;
		gbc.weightx = 0;
		gbc.weighty = 0;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.NONE;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		this.downButton = new HoldButton(this, downDim, downOff, graphiteAppearance ? downOnGr : downOn, 1);
		this.add(this.downButton, gbc);

		gbc.gridx = 0;
		gbc.gridy = 1;
		gbc.weightx = 0;
		gbc.weighty = 1;
		gbc.gridwidth = 1;
		gbc.gridheight = 1;
		gbc.fill = GridBagConstraints.BOTH;
		gbc.anchor = GridBagConstraints.NORTHWEST;
		this.troughPanel = new Trough(this);
		this.add(this.troughPanel, gbc);

		//	Listen for model changes.
		//  
		model.addObserver(new Observer() {
			public void update(Observable o, final Object arg) {
				AppGE.getApp().invokeOnUIThread(new Runnable() {
						public void run()
							{ stateChanged(); }
					}, true);
			}
		});

		//	If the surrounding window is frontmost, enable.
		//	Otherwise, disable.
		//  
		Window window = (Window) awindow.getGraphicsObject();
		// Without a window the wheel never dims, and a message is printed instead.
		if (window != null) {
			window.addWindowListener(new WindowAdapter() {
				public void windowActivated(WindowEvent e) {
					dimmed = false;
					repaint();
				}
				public void windowDeactivated(WindowEvent e) {
					dimmed = true;
					repaint();
				}
			});
		} else System.out.println("null window in Thumbwheel_Swing init");
		
		//	Listen for component resizing.
		//  
		this.addComponentListener( new ComponentAdapter() {
		    // A resize changes the trough height and therefore heightRange and the blank state.
		    public void componentResized(ComponentEvent e) {
		        // Update when the panel is resized.
		    	update();
		    }
		} );
    }

	/**
	 * Removes the children's mouse listeners and stops a held button's repeat thread.
	 */
	public void dispose() {
		this.upButton.dispose();
		this.downButton.dispose();
		this.troughPanel.dispose();
	}

    public void update() {
    	// Returns before the snapshot is saved, so a later stateChanged still sees a difference
    	// and retries.
    	if (!this.isVisible()) return;

		long value = this.model.getValue();
		long extent = this.model.getExtent();
		long minimum = this.model.getMinimum();
		long maximum = this.model.getMaximum();

		// save the current values
		previousValue = value;
		previousExtent = extent;
		previousMinimum = minimum;
		previousMaximum = maximum;

		// recalculate
		this.thumbHeight = thumb.getIconHeight();
		// Example: min 0, max 10000, factor 100 gives valueHeight 100.
		this.valueHeight = (this.model.getMaximum() - this.model.getMinimum()) / this.factor;
		Rectangle troughRect = this.troughPanel.getBounds();
		this.heightRange = troughRect.height - this.thumbHeight;

		//  Repaint the buttons if the blank state changes
		//  
		boolean wasBlank = this.blank;
		// Blank when one cycle covers fewer than 5 units or the trough is no taller than the
		// thumb; this also keeps the trough's divisions by valueHeight - 1 and heightRange away
		// from zero.
		this.blank = this.valueHeight < 5 || this.heightRange <= 0;

		// The buttons' art depends only on blank and dimmed, so here they are repainted only when
		// blank flips.
		if (this.blank && !wasBlank || !this.blank && wasBlank) {
			this.upButton.repaint();
			this.downButton.repaint();
		}

		// update the trough
		Graphics g = this.troughPanel.getGraphics();
		// getGraphics returns null while the trough is not displayable; in that case the trough is
		// not refreshed.
		if (g != null) this.troughPanel.update(g);
    }

	public void stateChanged(ChangeEvent e) {
    	stateChanged();
	}
	
	/**
	 * Calls update only when the value, extent, minimum or maximum differs from the last snapshot.
	 */
	public void stateChanged() {
		long value = this.model.getValue();
		long extent = this.model.getExtent();
		long minimum = this.model.getMinimum();
		long maximum = this.model.getMaximum();

		// update only if something changed
		if (value != previousValue || extent != previousExtent ||
			minimum != previousMinimum || maximum != previousMaximum) {
			update();
		}
	}
}
