/*
 * Declares the character width, left column, component and margin that an implementing text pane
 * supplies.
 */
package com.briremex.ge;

interface ITabTextPane {
   public int getCharWidth();
   public int getLeftColumn();
   public Object getComponent();
   public AInsets getMargin();
}
