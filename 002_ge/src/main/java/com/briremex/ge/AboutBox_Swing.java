package com.briremex.ge;

import java.awt.Color;
import java.awt.Container;
import java.awt.Frame;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Insets;
import java.awt.Rectangle;
import java.awt.event.KeyEvent;
import java.awt.event.KeyListener;
import java.awt.event.WindowEvent;
import java.util.Date;

import javax.swing.ImageIcon;
import javax.swing.JLabel;
import javax.swing.SwingUtilities;

/**
  * About box, java version
  */

public class AboutBox_Swing extends MenuFrameGE_Swing {

  protected JLabel nameLabel = null, orgLabel = null;
  protected RegOptions regOptions;
  /**
   * Set by setFollowWithBanner and cleared by the first close that follows, so each request opens
   * at most one banner.
   */
  protected static boolean followWithBanner = false;
  protected static AboutBox_Swing aboutBox = null;

  /**
   * Never returns null; when no About box exists, a new empty Frame is returned instead.
   */
  public static Frame getAboutBoxOrBlank() {
    return aboutBox == null ? new Frame() : aboutBox;
  }

  public static void showAbout(boolean immediate) {
    showAbout(immediate, false);
  }

  /**
   * The window is created only when no instance exists. In off-screen mode on runtimes other than
   * JDK 1.3, the reference is dropped after showing, so the next call builds a new box.
   */
  public static void showAbout(boolean immediate, final boolean offScreen) {
    Runnable runnable = new Runnable() {
      public void run() {
        if (aboutBox == null) {
          try {
            aboutBox = new AboutBox_Swing(offScreen);
          }
          catch (Exception ee) { System.out.println(ee.toString());}
        }
        aboutBox.setHidden(offScreen);
        aboutBox.setVisible(true);
        if (offScreen && !Platform.isJDK13())
          aboutBox = null;
      }
    };
    AppGE_Swing.invokeOnUIThreadStatic(runnable, immediate);

  }

  /**
   * Only posts a close when an instance exists, and the close runs later on the event thread.
   */
  public static synchronized void hideAbout() {
    if (aboutBox != null) {
      Runnable runnable = new Runnable() {
        public void run() {
          aboutBox.close();
        }
      };
      SwingUtilities.invokeLater(runnable);
    }
  }

  //Constructs a new about box of QGE.
  protected AboutBox_Swing(boolean offScreen) {  //constructor is protected!
    super(new AMenuFrameGE("About QGE Lite", true, false));
    // The static reference is set before any content is built, so a later setHidden or close
    // reaches this instance. When off-screen on runtimes other than JDK 1.3, the frame is left
    // with no content.
    aboutBox = this;
    aMenuFrameGE.setGraphicsObject(this);
    if (Platform.isJDK13() || !offScreen) {
        this.setResizable(false);
        Container contentPane = this.getContentPane();
        contentPane.setLayout(new GridBagLayout());

  //create the grid bag constraints for layout of objects in About Box
        GridBagConstraints gbc = new GridBagConstraints();
        // Every component uses column 0 and increments gridy, so each label stacks in its own row.
        // Without registration options, the cover image takes row 0.
        gbc.gridx = 0;
        gbc.gridy = 0;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(10, 0, 0, 20);
        // The name and organisation labels are aligned to the right with a 20-pixel right inset;
        // later rows switch to centered alignment.
        gbc.anchor = GridBagConstraints.EAST;

        regOptions = AppGE.getRegOptions();
        if (regOptions != null) {
          boolean shiftDown = false;
          nameLabel = new JLabel(shiftDown ? "N\u00ba " + regOptions.sn : regOptions.name);
          nameLabel.setFont(Platform_Swing.getSmallestLabelFont());
          contentPane.add(nameLabel, gbc);
          gbc.gridy++;
          gbc.insets = new Insets(0, 0, 0, 20);
          orgLabel = new JLabel(shiftDown ? regOptions.code : regOptions.org);
          orgLabel.setFont(Platform_Swing.getSmallestLabelFont());
          contentPane.add(orgLabel, gbc);
          gbc.gridy++;
        }

  //insert the cover image
        gbc.gridx = 0;
        gbc.weightx = 0;
        gbc.weighty = 0;
        gbc.gridwidth = 1;
        gbc.gridheight = 1;
        gbc.fill = GridBagConstraints.NONE;
        gbc.insets = new Insets(0, 0, 0, 0);
        gbc.anchor = GridBagConstraints.CENTER;
        ImageIcon cover = new ImageIcon(AppGE.getImageURL("Cover.gif"));
        JLabel coverLabel = new JLabel(cover);
        gbc.insets = new Insets(10, 0, 10, 0);
        contentPane.add(coverLabel, gbc);

  //insert the program name, and the version number
        String name = "Examplesoft General Edit Lite";
        String version = "2.0.2";
        JLabel label1 = new JLabel(name);
        label1.setFont(Platform_Swing.getBiggerLabelFont());
        gbc.gridy++;
        gbc.insets = new Insets(5, 0, 0, 0);
        contentPane.add(label1, gbc);
        JLabel label2 = new JLabel(version);
        label2.setFont(Platform_Swing.getSmallerLabelFont());
        gbc.gridy++;
        gbc.insets = new Insets(8, 0, 0, 0);
        contentPane.add(label2, gbc);

  //insert the copyright message
        JLabel label3;
        label3 = new JLabel("Copyright \u00a9 1997-2007 Examplesoft Inc.");
 label3.setFont(Platform_Swing.getSmallestLabelFont());
        gbc.gridy++;
        gbc.insets = new Insets(12, 20, 0, 20);
        contentPane.add(label3, gbc);
        JLabel label4;
        label4 = new JLabel("All rights reserved.");
 label4.setFont(Platform_Swing.getSmallestLabelFont());
        gbc.gridy++;
        gbc.insets = new Insets(0, 20, 20, 20);
        contentPane.add(label4, gbc);

  //display everything in this frame
        this.pack();
        AppGE_Swing.centerWindow(this);

    //Registration keys added here.
        this.addKeyListener(new KeyListener() {
          public void keyPressed(KeyEvent e) {
            boolean shiftDown = (e.getModifiers() & KeyEvent.SHIFT_MASK) != 0;
            if (nameLabel != null)
              nameLabel.setText(shiftDown ?
                        "N\u00ba " + regOptions.sn : regOptions.name);
            if (orgLabel != null)
              orgLabel.setText(shiftDown ?
                      regOptions.code : regOptions.org);
          }
          public void keyReleased(KeyEvent e) {keyPressed(e);}
          public void keyTyped(KeyEvent e) {}
        });
    }
  }

  public static void setFollowWithBanner() {
    followWithBanner = true;
  }

  public static boolean getFollowWithBanner() {
    return followWithBanner;
  }

  public void dispose() {
    aboutBox = null;
    super.dispose();
  }

  /**
   * On JDK 1.3 the window is sent back and moved off screen, keeping the instance for reuse;
   * elsewhere it is disposed and the static reference cleared.
   */
  public synchronized void close() {
    if (followWithBanner) {
      followWithBanner = false;
      new LiteBanner_Swing();
    }
    if (Platform.isJDK13()) {
      this.toBack();
      this.setHidden(true);
    }
    else {
      this.dispose();
    }
  }

  public synchronized void setHidden(boolean hidden) {
    // Acts only when the state changes, and the close action is disabled while hidden. On JDK 1.3
    // both coordinates shift by 6000 pixels, for example x 100 becomes -5900 and returns to 100
    // when shown. On other runtimes hiding makes the frame undecorated, transparent and
    // zero-sized, and unhiding leaves the bounds unchanged.
    if (hidden != this.hidden && aMenuFrameGE != null) {
      aMenuFrameGE.closeAction.setEnabled(!hidden);
      Rectangle bounds = getBounds();
      if (Platform.isJDK13()) {
        if (hidden) {
          bounds.x = bounds.x - 6000;
          bounds.y = bounds.y - 6000;
        }
        else {
          bounds.x = bounds.x + 6000;
          bounds.y = bounds.y + 6000;
        }
        setBounds(bounds);
      }
      else if (hidden) {
        Java14.setUndecorated(aboutBox, true);
        setBackground(new Color(0, 0, 0, 0));
        setSize(0, 0);
        toBack();
      }
      this.hidden = hidden;
    }
  }

  public void windowClosing(WindowEvent e) {
    close();
  }

  public void windowClosed(WindowEvent e) {
    super.windowClosed(e);
  }

  public void windowActivated(WindowEvent e) {
    super.windowActivated(e);
    if (Platform.isJDK13()) {
      long now = (new Date()).getTime();
      int iconified = MenuFrameGE_Swing.getIconifiedCount();
      int opened = MenuFrameGE_Swing.getOpenedCount();
      long time = MenuFrameGE_Swing.getLatestDeactivateTime();
      // The check applies only when a deactivation time is recorded, more than 2000 ms have
      // passed, and at most one opened frame is not iconified. For example, 2 opened and 1
      // iconified gives 1, which passes.
      if (time > 0 && time + 2000 < now && opened - iconified <= 1) {
        //bring the front frame forward, or else show this box again
        AFrameGE frontFrame = AFrameGE.getFrontFrameGE();
        if (iconified > 0 && frontFrame != null)
           ((Frame)(frontFrame.getGraphicsObject())).toFront();
        else
          setHidden(false);
      }
    }
  }

  public void windowDeactivated(WindowEvent e) {
    super.windowDeactivated(e);
    // Any loss of focus closes the current About box; a stale instance that is no longer the
    // static one is left alone.
    if (this == aboutBox)
      this.close();
  }

}
