/*
 * A fixed-size Swing frame for a utility window. It shows that window's text pane as read-only and
 * non-selectable, with tab stop 0 set to 6 columns. A combo box passes its selected index to the
 * window through setAuxSelector. The static update method rebuilds and repaints the shared utility
 * window's pane if one is open.
 */
package com.briremex.ge;

import java.awt.BorderLayout;
import java.awt.Component;
import java.awt.Container;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.JComboBox;

/**
 * Fixed-size utility window showing one read-only, non-selectable text pane, with a Syntax/Cursor
 * chooser above it.
 */
public class UtilityWindow_Swing extends MenuFrameGE_Swing
{
   public static final int WIDTH = 235;
   public static final int HEIGHT = 400;

   /**
    * Kept so that dispose and the combo listener can reach the pane and selector; disposeFields
    * clears it.
    */
   protected AUtilityWindow aUtilityWindow;

   private void disposeFields()
   {
      aUtilityWindow = null;
   }
   
   protected UtilityWindow_Swing( AUtilityWindow aUtilityWindow )
   {
      super( aUtilityWindow );
      this.aUtilityWindow = aUtilityWindow; // easy access to abstract methods

      Container cp = getContentPane();
      cp.setLayout( new BorderLayout() );
        
      ABigScrollTextPane aBigScrollTextPane = aUtilityWindow.getTextPane();
      aBigScrollTextPane.setEditable( 0 );
      aBigScrollTextPane.getModelTabStops().setTabStop( 0, 6 ); // columns
      aBigScrollTextPane.getDataStringPane().setSelectable( false );
         
      Component component = (Component)aBigScrollTextPane.getGraphicsObject();
      cp.add( component, BorderLayout.CENTER ); 
      // Chooses the view: AUtilityWindow.SYNTAX_VIEW (0) or CURSOR_VIEW (1).
      final JComboBox view = new JComboBox( new String[] { "Syntax", "Cursor" } );
      view.addActionListener( new ActionListener() {
         public void actionPerformed( ActionEvent e ) {
            aUtilityWindow.setAuxSelector( view.getSelectedIndex() );
         }
      } );
      cp.add( view, BorderLayout.NORTH );
   }

   public void dispose()
   {
      // The pane's Swing object is disposed first, while aUtilityWindow still refers to the
      // window; disposeFields nulls it only afterwards.
      ABigScrollTextPane aBigScrollTextPane = aUtilityWindow.getTextPane();
      BigScrollTextPane_Swing bstps
         = (BigScrollTextPane_Swing)aBigScrollTextPane.getGraphicsObject();
      bstps.dispose();
   
      Container cp = getContentPane();
      cp.removeAll();
      disposeFields();
   
      super.dispose();
   }
   
   protected void makeActionItems()
   {
      super.makeActionItems();

      // Adds a "Set Text Options..." item bound to the frame's setTextOptionsAction.
      setTextOptionsItem
        = new MenuFrameGE_Swing.ActionItem( "Set Text Options...",
                                            null, null, null,
                                            aMenuFrameGE.setTextOptionsAction );
   }

   public static synchronized void update() 
   {
      // This does nothing when no utility window is open. Otherwise the entry tree is rebuilt
      // before the repaint, so the repaint shows the new entries.
      if ( AUtilityWindow.utilityWindow != null )
      {
         AUtilityWindow.utilityWindow.getTextPane().getRaster()
              .updateEntryTree( false, false );
         
         AGraphics.repaint( AUtilityWindow.utilityWindow.getTextPane().getGraphicsObject() );
      }
   }
}
