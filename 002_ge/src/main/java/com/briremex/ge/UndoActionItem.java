/*
 * Menu item whose label follows the frame's undo command. It shows the undo string when the
 * command is done, the redo string otherwise, or Undo when there is no command.
 */
package com.briremex.ge;

class UndoActionItem extends MenuFrameGE_Swing.ActionItem {
   private final FrameGE_Swing owner;
   
   UndoActionItem (FrameGE_Swing _owner, String _name, String _label, String _tooltip, String _accel, AAction _action) {
      // The qualified call supplies the frame as the enclosing instance for the inner ActionItem
      // class.
      _owner.super(_name, _label, _tooltip, _accel, _action);
      owner = _owner;
   }
   public void update() {
      super.update();
      Undo undoCommand = owner.aFrameGE.getUndoCommand();
      String text;
      if (undoCommand != null)
         text = (undoCommand.isDone() ? undoCommand.getUndoString() : undoCommand.getRedoString());
      else
         text = "Undo";
      if (menuItem != null) menuItem.setText(text);
   }
}
