package com.briremex.ge;

/**
 * Group and index are assigned by the mediator through setMediator and returned later by getType
 * and getIndex.
 */
public interface IColleague {
   
   /**
    * Sets the mediator that is responsible for communicating 
    * with this colleague as well as the group and 
    * the index of this colleague in the mediator's group.
    */
   public void setMediator(IMediator mediator, int group, int index);

   /**
    * Sends an action (with a data object as parameter) to
    * an implementing object's IMediator.
    */
   public void sendAction(int command, Object data);
   /**
    * Returns the  name of the implementing object.
    */
   public String getName();

   /**
    * Returns the group in which this colleague is registered in its mediator.
    */
   public int getType();

   /**
    * Returns the mediator's index of this colleague.
    */
   public int getIndex();

}
