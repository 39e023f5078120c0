package com.briremex.ge;

import java.awt.Color;
import java.awt.Graphics;
import java.awt.Rectangle;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.ImageIcon;
import javax.swing.JPanel;
import javax.swing.Timer;

/// <summary>Progress bar for OS X client look.</summary>

public class ProgressBar_OSX
  extends JPanel
  implements IProgressBar, ActionListener {
  /// <summary>True when graphite appearance is to be used.</summary>
  
  protected static boolean graphiteAppearance = false;
  
  static ImageIcon detBlue = new ImageIcon(AppGE.getImageURL("detBlue.gif"));
  static ImageIcon detDim = new ImageIcon(AppGE.getImageURL("detDim.gif"));
  static ImageIcon detGray = new ImageIcon(AppGE.getImageURL("detGray.gif"));
  static ImageIcon indetBlue = new ImageIcon(AppGE.getImageURL("indetBlue.gif"));
  static ImageIcon indetDim = new ImageIcon(AppGE.getImageURL("indetDim.gif"));
  static ImageIcon indetGray = new ImageIcon(AppGE.getImageURL("indetGray.gif"));
  
  static final int INDET_LOOP = 30;
  
  /// <summary>Current index into indeterminate image strip.</summary>
  
  protected int cycle = 0;
  
  /// <summary>Timer for animation.</summary>
  
  protected Timer timer = null;
  
  /// <summary>Indeterminate state.</summary>

  protected boolean indeterminate = false;
  
  /// <summary>Dim state.</summary>

  protected boolean dim = false;
  
  /// <summary>Minimum range value.</summary>
  
  protected long minValue = 0;
  
  /// <summary>Maximum range value.</summary>
  
  protected long maxValue = 100;
  
  /// <summary>Last value set.</summary>
  
  protected long value = 0;
  
  
  /// <summary>Sets a global flag for graphite appearance of progress bars.</summary>
  /// <param name="graphiteAppearance">True to set graphite appearance, false to clear.</param>
  
  public static void setGraphiteAppearance(
      boolean graphiteAppearance) {
    ProgressBar_OSX.graphiteAppearance = graphiteAppearance;
  }
  
  
  /// <summary>Returns a flag indicating whether the graphite appearance of
  /// progress bars is set.</summary>
  /// <returns>True if graphite is set, false if not.</returns>
  
  public static boolean getGraphiteAppearance() {
    return graphiteAppearance;
  }
  
  
  /// <summary>Constructs a progress bar for the OS X look.</summary>
  
  public ProgressBar_OSX() {
    // A null background lets the parent's background show around the bar.
    setBackground(null);
  }
  
  
  /// <summary>Returns the progress bar as a component to be added to a parent.</summary>
  /// <returns>The progress bar as a Component.</returns>
  
  public Object getComponent() {
    return this;
  }
  
  
  /// <summary>Sets the progress bar indeterminate state.</summary>
  /// <param name="indeterminate">True to change to the indeterminate state,
  /// false to clear it.</param>

  public void setIndeterminate(
      boolean indeterminate) {
    // Only a real change starts or stops the timer, so repeated calls with true never create a
    // second timer.
    if (this.indeterminate != indeterminate) {
      this.indeterminate = indeterminate;
      if (indeterminate) {
        // Fires every 83 ms, about 12 frames per second; each tick advances the image strip by one
        // step.
        timer = new Timer(83 /* 1000 / 12 */, this);
        timer.start();
      } else {
        if (timer != null) {
          timer.stop();
          timer = null;
        }
      }
      repaint();
    }
  }
  
  
  /// <summary>Callback for timer action.</summary>
  /// <param name="e">Action event block.</param>
  
  public void actionPerformed(
      ActionEvent e) {
    // Keeps cycle in 0..INDET_LOOP-1, so the strip offset below stays between -INDET_LOOP and -1.
    cycle = ++cycle % INDET_LOOP;
    repaint();
  }
  
  
  /// <summary>Sets the progress bar dim state.</summary>
  /// <param name="dim">True to change to the dim state,
  /// false to clear it.</param>
  
  public void setDim(
      boolean dim) {
    if (this.dim != dim) {
      this.dim = dim;
      repaint();
    }
  }

  
  /// <summary>Sets the progress bar value.</summary>
  /// <param name="value">The value.</param>
  
  public void setValue(
      long value) {
    if (this.value != value) {
      this.value = value;
      repaint();
    }
  }
  
  
  /// <summary>Sets the range of PB values.</summary>
  /// <param name="minValue">Minimum value.</param>
  /// <param name="maxValue">Maximum value.</param>
  
  public void setRange(
      long minValue,
      long maxValue) {
    if (this.minValue != minValue || this.maxValue != maxValue) {
      this.minValue = minValue;
      this.maxValue = maxValue;
      repaint();
    }
  }
  
  
  /// <summary>Paint operation for progress bar.</summary>
  /// <param name="g">Graphics context to paint.</param>
  
  public void paint(
      Graphics g) {
    super.paint(g);
    
    Rectangle r = getBounds();
    g.setColor(Color.lightGray);
    g.drawRect(0, 0, r.width - 1, r.height - 1);
    
    // A zero-width range cannot yield a fraction, so it is drawn as indeterminate to avoid
    // dividing by zero.
    if (indeterminate || maxValue == minValue) {
      // The fill is confined inside the one-pixel light gray frame drawn above.
      g.clipRect(1, 1, r.width - 2, r.height - 2);
    } else {
      // Done in double so the product cannot overflow a long. Example: width 102, value 25 of
      // 0..100 fills 100 * 25 / 100 = 25 pixels.
      int width = (int) (((double) (r.width - 2) * (value - minValue)) / (maxValue - minValue));
      // Values outside the range are clamped, so the fill never leaves the frame.
      if (width < 0) {
        width = 0;
      } else if (width > (r.width - 2)) {
        width = r.width - 2;
      }
      g.clipRect(1, 1, width, r.height - 2);
    }
    
    // Dim takes precedence over the graphite setting.
    if (dim) {
      if (indeterminate || maxValue == minValue) {
        // Drawing the strip at a negative x that moves right with the cycle makes it slide; the
        // pattern is taken to repeat every INDET_LOOP pixels.
        indetDim.paintIcon(this, g, cycle - INDET_LOOP, 1);
      } else {
        // The full determinate image is drawn at x 0; the clip set above limits it to the filled
        // width.
        detDim.paintIcon(this, g, 0, 1);
      }
    } else {
      if (graphiteAppearance) {
        if (indeterminate || maxValue == minValue) {
          indetGray.paintIcon(this, g, cycle - INDET_LOOP, 1);
        } else {
          detGray.paintIcon(this, g, 0, 1);
        }
      } else {
        if (indeterminate || maxValue == minValue) {
          indetBlue.paintIcon(this, g, cycle - INDET_LOOP, 1);
        } else {
          detBlue.paintIcon(this, g, 0, 1);
        }
      }
    }
  }
}
