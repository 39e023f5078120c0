/*
 * Keeps an ordered list of tab stop character positions that split a text line into table columns,
 * together with the selected stop and the view's visible width, full width and left column. The
 * view setters and the selection setters call setChanged only when the value really changes, while
 * setTabStop, clearTabStop and clearAllTabStops always report TAB_STOP. getTableColumn and
 * getColumnWidth map character columns to table columns and widths. getTextState and putTextState
 * save and restore the whole state as one text line.
 */
package com.briremex.ge;

public class ModelTabStops extends ChangedObservable
{
  private int tabStopCount = 0;
  /**
   * Only the first tabStopCount entries are live stops; setTabStop keeps them increasing and at
   * least 1, and doubles the array when it is full.
   */
  private int[] tabStops = new int[4];
  public final static int NONE = -1;
  private int selectedTabStop = NONE;
  private int visibleWidth = 0;
  private int fullWidth = 0;
  private int tabLeftColumn = 0;
  public final static int TAB_STOP = 1;
  public final static int SELECTION = 2;
  public final static int VISIBLE_WIDTH = 4;
  public final static int FULL_WIDTH = 8;
  public final static int TAB_LEFT_COLUMN = 16;
  
  public ModelTabStops() 
    {
    }

  public int getTabStopCount()
    {
    return tabStopCount;
    }
  
  /**
   * Finds the first stop with charColumn + 1 <= stop and steps back one; -1 means the column lies
   * before the first stop. With stops [4,10]: charColumn 2 gives -1, 5 and 9 give 0, and 12 passes
   * the last stop, so it gives 1.
   */
  public int getTableColumn(int charColumn)
    {
    int tableColumn = -1;
    for(int k = 0; k < tabStopCount && tableColumn < 0; ++ k)
      if (charColumn + 1 <= tabStops[k])
        tableColumn = k;
    
    // charColumn + 1 may have exceeded the last tab stop
    // or the last tab stop was zero
    if (tabStopCount > 0 && charColumn >= tabStops[tabStopCount - 1]) 
      tableColumn = tabStopCount - 1;
    else if (tableColumn >= 0) // step back to the preceding column
      tableColumn -= 1;
    
    // -1 means before the first real tab stop
    return tableColumn; 
    }
  
  /**
   * NONE measures the area before the first stop, and the last column runs to visibleWidth; the
   * result is never below 1. With stops [4,10] and visibleWidth 30: NONE gives 4, index 0 gives 6,
   * and index 1 gives 20.
   */
  public int getColumnWidth(int index)
    {
    int columnWidth = 1;
    if (index == NONE && tabStopCount > 0)
      columnWidth = tabStops[0];
    else if (index == 0 && tabStopCount == 0)
      columnWidth = visibleWidth;
    else if (index >= 0 && index + 1 < tabStopCount)
      columnWidth = tabStops[index + 1] - tabStops[index];
    else if (index >= 0 && index + 1 == tabStopCount)
      columnWidth = visibleWidth - tabStops[tabStopCount - 1];
    if (columnWidth < 1)
      columnWidth = 1;
    return columnWidth;
    }
  
  public int getTabStop(int index)
    {
    if (index >= 0 && index < tabStopCount)
      return tabStops[index];
    throw new ProgramError("Bad tab stop index");
    }
  
  public void setSelectedTabStop(int index)
    {
    if (selectedTabStop != index)
      {
      selectedTabStop = index;
      setChanged(SELECTION);      
      }
    }
  
  public int getVisibleWidth()
    {
    return visibleWidth;  
    }
  
  public void setVisibleWidth(int visibleWidth)
    {
    if (this.visibleWidth != visibleWidth)
      {
      this.visibleWidth = visibleWidth;
      setChanged(VISIBLE_WIDTH);      
      }
    }
  
  public int getFullWidth()
    {
    return fullWidth;  
    }
  
  public void setFullWidth(int fullWidth)
    {
    if (this.fullWidth != fullWidth)
      {
      this.fullWidth = fullWidth;
      setChanged(FULL_WIDTH);      
      }
    }
  
  public int getTabLeftColumn()
    {
    return tabLeftColumn;  
    }
  
  public void setTabLeftColumn(int tabLeftColumn)
    {
    if (this.tabLeftColumn != tabLeftColumn)
      {
      this.tabLeftColumn = tabLeftColumn;
      setChanged(TAB_LEFT_COLUMN);      
      }
    }
  
  public void clearSelectedTabStop()
    {
    if (selectedTabStop != NONE)
      {
      selectedTabStop = NONE;
      setChanged(SELECTION);      
      }
    }
  
  public int getSelectedTabStop()
    {
    return selectedTabStop;
    }
  
  /**
   * The index may equal tabStopCount, which appends a stop. The value is raised to at least the
   * previous stop + 1, or to 1 for index 0, so order is kept.
   */
  public void setTabStop(int index, int tabStop)
    {
    if (index < 0 || index > tabStopCount)
      throw new ProgramError("Bad tab stop index");
      
    if (index >= tabStops.length)
      {
      // Reached only when appending into a full array; only the live entries are copied into the
      // doubled array.
      int newTabStops[] = new int[tabStops.length * 2];
      for(int k = 0; k < tabStopCount; ++ k)
        newTabStops[k] = tabStops[k];
      tabStops = newTabStops;
      }
    
    if (index == tabStopCount)
      tabStopCount += 1;
      
    // ensure it doesn't overwriting the next lowest and its not zero or less
    int minValue = (index == 0 ? 1 : tabStops[index - 1] + 1);
    if (tabStop < minValue)
      tabStop = minValue;
        
    // shift the following tab stops so their column widths stay the same
    int delta = tabStop - tabStops[index];
    // Every later entry, through the end of the array, moves by the same delta, so the spacing
    // between stops is kept. For example, setTabStop(1, 8) on [4,10,15] gives [4,8,13].
    for(int i = index; i < tabStops.length; ++ i)
      tabStops[i] += delta;
    
    setChanged(TAB_STOP);
    }
  
  public void clearTabStop(int index)
    {
    if (index < 0 || index >= tabStopCount) 
      throw new ProgramError("Bad tab stop index");
    
    // Shifts the later stops down one place; the stop widths to the right of the removed stop
    // change, but their positions do not.
    for(int k = index; k < tabStopCount - 1; ++ k)
      tabStops[k] = tabStops[k + 1];
    tabStopCount -= 1;

    setChanged(TAB_STOP);
    }
  
  public void clearAllTabStops()
    {
    tabStopCount = 0;
    setChanged(TAB_STOP);
    }
  
  /**
   * Produces "Tab", visibleWidth, fullWidth, tabLeftColumn, the stop count and then each stop,
   * space separated; for example "Tab 30 80 0 2 4 10" plus a newline.
   */
  public String getTextState() 
    {
    String state = "Tab" + " " + visibleWidth + " " + fullWidth + " " + tabLeftColumn + " " + tabStopCount;
    for(int k = 0; k < tabStopCount; ++ k)
      state += " " + tabStops[k];
    state += "\n";
    return state;
    }
    
  public void putTextState(TextReader tr) 
    {
    if (tr.testTag("Tab"))
      {
      this.setVisibleWidth(tr.readInt());
      this.setFullWidth(tr.readInt());
      this.setTabLeftColumn(tr.readInt());
      // After clearAllTabStops, each setTabStop(k, ...) appends a stop, since k equals the current
      // count; a stored stop below its predecessor + 1 is raised.
      int count = tr.readInt();      
      this.clearAllTabStops();
      for(int k = 0; k < count; ++ k)
        this.setTabStop(k, tr.readInt());
      }
    // Skips to the end of the line whether or not the Tab tag matched, so a line without the tag
    // is consumed without changing anything.
    tr.toEndOfLine();
    }
}
