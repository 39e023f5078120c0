/*
 * Closes a BlinkFrame as soon as its window is activated: windowActivated queues frame.dispose()
 * on the Swing event thread through invokeLater, so disposal runs after the current activation
 * event has been handled.
 */
package com.briremex.ge;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

import javax.swing.SwingUtilities;

class BlinkFrameWindowListener extends WindowAdapter
  {
  final MenuFrameGE_Swing.BlinkFrame frame;
  private final MenuFrameGE_Swing swing;
  
  BlinkFrameWindowListener(MenuFrameGE_Swing.BlinkFrame frame, MenuFrameGE_Swing swing)
    {
    this.frame = frame;
    this.swing = swing;   
    }
  
  public void windowActivated(WindowEvent e)
    {
    SwingUtilities.invokeLater(
      new Runnable()
        {
        public void run()
          {
          frame.dispose();
          } 
        });
    }
  }
