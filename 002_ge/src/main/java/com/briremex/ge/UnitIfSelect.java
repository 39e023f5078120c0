/*
 * Builds a conditional unit that shows a bracketed button label and, for each occurrence, expands
 * either its if clause or its else clause depending on whether that button is selected in Flags.
 * Parsing sets the title, the group mode and at most one color through setArgString and
 * setArgFlag, while setIfClause and setElseClause attach the clauses and narrow the fixed-rows,
 * fixed-size and monotonic properties. addEntries takes a button index from flags and stores it as
 * the entry's param. getDataText and toggleState read that param back to query or flip the same
 * button, and appendStructureInfo writes the unit back as "ifselect" text.
 */
package com.briremex.ge;

// A unit that shows a "Select" button and adds either its if clause
// or its else clause, depending on whether the button is selected.
class UnitIfSelect extends UnitCompound
{
   protected Unit ifClause = null;
   protected Unit elseClause = null;

   protected String title = null; // null button label shows "Select"
   protected boolean black = false;
   protected boolean gray = false;
   protected boolean blue = false;
   protected boolean green = false;
   protected boolean red = false;

   /**
    * -1 means the group is not yet resolved, and addEntries replaces it with the group for the
    * title on its first call; -2 comes from the 'm' flag, is never replaced, and is passed to
    * flags as the group index as it stands.
    */
   protected int groupIndex = -1;

   public UnitIfSelect()
   {
      setEvaluateWhenClosed(true);
   }

   public String getAbbrev()  {return "IfSe";}


   // AllUnitsTraverser

   // Clear the done flag for all Units, including the clauses.
   protected void clearDidAllUnitTask()
   {
      // Recursion happens only while the flag is set, so a unit reached again through both clauses
      // or a shared subtree is cleared once.
      if (didAllUnitTask) {
         super.clearDidAllUnitTask();

         if (ifClause!=null)
            ifClause.clearDidAllUnitTask();
         if (elseClause!=null)
            elseClause.clearDidAllUnitTask();

      }
   }
   protected void doAllUnitTask(Unit.AllUnitTask task)
   {
      // The flag is set before the task runs, so each unit is visited at most once per traversal:
      // first this unit, then the if clause, then the else clause, stopping as soon as task.done()
      // reports true.
      if (!didAllUnitTask) {
         didAllUnitTask = true;
         task.run(this);
         if (ifClause!=null && !task.done())
            ifClause.doAllUnitTask(task);
         if (elseClause!=null && !task.done())
            elseClause.doAllUnitTask(task);
      }
   }

   public Object clone()
   {
      Object newObject = super.clone();
      return newObject;
   }

   // parsing methods

   // return false if arg not ok
   public boolean setArgString(String str)
   {
      // Only the first string argument is accepted; a second one returns false and keeps the first
      // title.
      boolean valid = title==null;
      if (valid)
       title = str;
      return valid;
   }
   public boolean setArgFlag(char flag)
   {
      boolean validFlag = true;

      switch (flag) {
      case 'm':
         groupIndex = -2;
         break;
      // Color flags exclude each other: once any color is set, every further color flag, including
      // a repeat of the same one, is rejected. 'm' may repeat.
      case 'b':
         if (black || gray || blue || green || red)
            validFlag = false;
         else
            black = true;
         break;
      case 'g':
         if (black || gray || blue || green || red)
            validFlag = false;
         else
            gray = true;
         break;
      case 'B':
         if (black || gray || blue || green || red)
            validFlag = false;
         else
            blue = true;
         break;
      case 'G':
         if (black || gray || blue || green || red)
            validFlag = false;
         else
            green = true;
         break;
      case 'R':
         if (black || gray || blue || green || red)
            validFlag = false;
         else
            red = true;
         break;
      default:
         validFlag = false;
      }
      return validFlag;
   }

   // toggle the selection of the button shown by this entry
   public void toggleState(EntryWithOffsets ewo, Flags flags)
   {
      // The param was set to the button index by addEntries, so this flips exactly the button that
      // the entry displays.
      int buttonIndex = ewo.entry.getParam().toInteger();
      flags.toggleButtonSelected(groupIndex, buttonIndex);
   }

   // add entries for this unit and the selected clause
   public Entry addEntries(Entry parent, Entry previous, int depth, Data data, long offset, int visibleWidth, Flags flags, long row, int triangleState, long copies, int indent) throws CancelException
   {
      if (groupIndex==-1)
         groupIndex = flags.getButtonGroupIndex(title);

      CancelableThread.checkCancel();  // check for Cancel

      boolean bigEndian = flags.endian.big();
      int literalsType = flags.literals.getLiteralsType();

      boolean doIfClause;
      Entry entry = null, child = null;

      // Under very low memory an error entry is returned instead, no button index is taken and
      // neither clause is expanded.
      if (AppGE.isVeryLowMem())
         entry = UnitErrorComment.addErrorEntry(4, parent, previous, depth, offset, row, indent);
      else {
         int buttonIndex;
         long numRows = 1;
         long numBits = 0;
         long containedRows = 0;

         // The index returned here becomes the entry's param and is used for the selection check
         // below, so display and toggling later refer to the same button.
         buttonIndex = flags.nextButtonIndex(groupIndex);

         // entry and out rows will be updated below
         entry = new EntryParam(
            parent, previous, depth, this, offset,
            row, numBits, numRows, containedRows, 0,
            copies, indent,
            new NumValue(buttonIndex));
            // param value = button index

         // add a child for if or else
         doIfClause = flags.isButtonSelected(groupIndex, buttonIndex);
         child = null;
         // The chosen clause is indented one level deeper and starts on the row after the button's
         // own row.
         indent++;
         if (doIfClause) {
            if (ifClause!=null) {
               // add a child for the if
               child = ifClause.addEntries(
                  entry, null,
                  depth+1, data, offset,
                  visibleWidth, flags,
                  row+1, 0, 1, indent);
            }
         } else {
            if (elseClause!=null) {
               // add a child for the else
               child = elseClause.addEntries(
                  entry, null,
                  depth+1, data, offset,
                  visibleWidth, flags,
                  row+1, 0, 1, indent);
            }
         }

         // update parent entry with child info
         if (child!=null) {
            // add the number of rows for this child to parent
            numRows = child.copies * (child.numRows+child.containedRows);
            // The child's rows and bits are multiplied by its copies. For example, copies 3,
            // numRows 1 and containedRows 2 add 9 contained rows, and 3 copies of 8 bits add 24
            // bits to this entry.
            entry.containedRows += numRows;

            numBits = child.copies * child.bits;
            entry.bits += numBits;
         }
      }
      return entry;
   }

   public DataString getDataText(Data data, long unitOffset, long unitRowStart, long unitRowEnd, int unitColStart, int unitColEnd, Entry entry, Flags flags, int visibleWidth, boolean forEditing)
   {
      String str = title!=null ? title : "Select";

      int buttonIndex = entry.getParam().toInteger();

      boolean doIf = flags.isButtonSelected(groupIndex, buttonIndex);

      // With no color flag, or with green, there is no matching branch below, so these default
      // colors 5 and 10 are used.
      int color = 5;
      int underlineColor = 10;

      if (black) {
         color = 2;
         underlineColor = 7;
      } else if (gray) {
         color = 6;
         underlineColor = 11;
      } else if (blue) {
         color = 4;
         underlineColor = 9;
      } else if (red) {
         color = 3;
         underlineColor = 8;
      }

      DataString ds = new DataString("[", color, false);
      // Only the label switches to the underline color when the button is selected; the brackets
      // keep the base color.
      ds.concat(new DataString(str, doIf ? underlineColor : color, false));
      ds.concat(new DataString("]", color, false));
      return ds;
   }

   // format structure info for unit into buffer
   public void appendStructureInfo(StringBuffer buffer, RangeReferenceList unitMap, int indent, String arrayTag, boolean termLine)
   {
      int startMap = buffer.length();
      appendIndent(buffer, indent);
      buffer.append("ifselect");
      // The argument list is written only when there is a title or the 'm' group mode is set.
      if (title!=null || groupIndex==-2) {
         buffer.append("(");
         if (title!=null) {
            buffer.append("\"" + title + "\"");
         }
         appendFlag(buffer, groupIndex==-2, 'm', false);
         appendFlag(buffer, black,          'b', false);
         appendFlag(buffer, gray,           'g', false);
         appendFlag(buffer, blue,           'B', false);
         appendFlag(buffer, green,          'G', false);
         appendFlag(buffer, red,            'R', false);
         buffer.append(")");
      }
      buffer.append("\n");
      int lengthMap = buffer.length() - startMap;
      unitMap.add(new RangeReference(startMap, lengthMap, this));

      // Without an if clause only the indentation for the empty clause is written.
      if (ifClause!=null) {
         ifClause.appendStructureInfo(buffer, unitMap, indent+1, null, false);
      } else
         appendIndent(buffer, indent+1);

      // The ";\n" ends the if clause before "else" is written at this unit's own indent.
      if (elseClause!=null) {
         buffer.append(";\n");
         appendIndent(buffer, indent);
         buffer.append("else\n");
         elseClause.appendStructureInfo(buffer, unitMap, indent+1, null, false);
      }
      if (termLine)
         buffer.append(";\n");
   }



   ///////////////// children methods


   // set ifClause
   public void setIfClause(Unit unit)
   {
      ifClause = unit;

      // set parent
      ifClause.setParent(this);

      // These properties are only ever cleared here, never set back to true. The first fixed-size
      // clause supplies the bit count, and a second clause with a different count clears fixed
      // size, for example an 8-bit if clause with a 16-bit else clause.
      if (!unit.isFixedRows())
         setFixedRows(false);
      if (!unit.isFixedSize())
         setFixedSize(false);
      else if (elseClause==null)
         setBits(unit.getNumBits());
      else if (getNumBits()!=unit.getNumBits())
         setFixedSize(false);
      if (!unit.isMonotonic())
         setMonotonic(false);

      // fixed only if both clauses match
      if (elseClause!=null && isFixedRows())
         setFixedRows(ifClause.getNumRows()==elseClause.getNumRows());
      if (elseClause!=null && isFixedSize())
         setFixedSize(ifClause.getNumBits()==elseClause.getNumBits());
      // The column count keeps the larger value of the current count and this clause's count.
      tableColumnCount = Math.max(tableColumnCount, ifClause.getTableColumnCount());
   }

   // set elseClause
   public void setElseClause(Unit unit)
   {
      // Mirrors setIfClause with the roles of the two clauses swapped, so attaching the clauses in
      // either order gives the same fixed-size and fixed-rows result.
      elseClause = unit;

      // set parent
      elseClause.setParent(this);

      if (!unit.isFixedRows())
         setFixedRows(false);
      if (!unit.isFixedSize())
         setFixedSize(false);
      else if (ifClause==null)
         setBits(unit.getNumBits());
      else if (getNumBits()!=unit.getNumBits())
         setFixedSize(false);
      if (!unit.isMonotonic())
         setMonotonic(false);

      // fixed only if both clauses match
      if (ifClause!=null && isFixedRows())
         setFixedRows(ifClause.getNumRows()==elseClause.getNumRows());
      if (ifClause!=null && isFixedSize())
         setFixedSize(ifClause.getNumBits()==elseClause.getNumBits());
      tableColumnCount = Math.max(tableColumnCount, elseClause.getTableColumnCount());
   }
}
// end class UnitIfSelect
