package com.briremex.ge;

/**
 * Receives actions sent by its colleagues.
 */
public interface IMediator {
   /**
    * sender lets the mediator tell which colleague raised the command.
    */
   public void handleAction(IColleague sender, int command, Object data);

   public void suspend();

   public void resume();
}
