package com.briremex.ge;

/**
  * Features of big scrolling text panes.
  */
public interface BigScrollTextPane_Impl extends IWaiting {


  /**
    * Can fine tuning be added?
    */
   public boolean canAddFineTuning();

   /**
    * Adds fine tuning.
    */
   public void addFineTuning();

   /**
    * Can fine tuning be removed?
    */
   public boolean canRemoveFineTuning();

   /**
    * Removes fine tuning.
    */
   public void removeFineTuning();

   /**
    * Adjusts the pane's scroll bars; implementations provide the behavior behind this hook.
    */
   public void adjustScrollBarsImpl();

}
