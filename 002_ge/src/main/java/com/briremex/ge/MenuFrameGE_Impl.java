package com.briremex.ge;

/**
 * Implementation of MenuFrameGE without showing anything specific to platform.
*/
public interface MenuFrameGE_Impl
{
    /** frame location */
    APoint getALocation();

    /** show the frame */
    void show();

    /** show and bring to top of visible stack */
    void toFront();

    /** hide the frame */
    void hide();

    /** dispose of the frame */
    void dispose();

    /** is the frame hidden through "hide" */
    boolean isHidden();

    /** is the frame resizable */
    boolean isResizable();

    /** set true/false to visible or "hide" */
    void setVisible(boolean visible);

    /** toggle between iconified and deiconified */
    void toggleIconified();

    /** toggle between restore to zoom to screen */
    void toggleZoomed();


    /** update the menu items */
    void updateMenuItemsImpl();

    /** ask display/edit options */
    public boolean askTextOptions(TextOptions textOptions, boolean toTokenize);
}
