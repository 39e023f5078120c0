/*
 * Holds the state of one editor document: the raw Data of each fork, the metadata, and for each
 * fork a row of STRUCT_COUNT column slots, each slot pairing a Struct, a StructData, a Raster and
 * its original slot number in mappedIndex. Most per-fork accessors have an overload that uses the
 * current forkIndex, so setForkIndex must be called before those overloads can address the other
 * fork. Setters of document settings report what changed by passing one of the bit constants to
 * setChanged. notifyObservers passes a notification on to every data, metadata, struct and raster
 * object. readData loads the forks of a file, and setFile rebuilds the metadata from a file.
 */
package com.briremex.ge;

import java.io.File;
import java.io.IOException;

public class ModelGE extends ChangedObservable
  {
  /**
   * Number of column slots per fork; every [fork][slot] array below has this as its second
   * dimension.
   */
  public final static int STRUCT_COUNT = 5;
  /**
   * Two forks where the platform reports resource forks, otherwise one; this sizes the first
   * dimension of the per-fork arrays and of selectedColumn and columnsShown.
   */
  public final static int MAX_FORKS = Platform.hasResourceForks() ? 2 : 1;
  /**
   * Change codes passed to setChanged; each is a distinct power of two, from 1 up to 8192.
   */
  public final static int TITLE_CHANGED = 1;
  public final static int STRUCT_TEXT_CHANGED = 2;
  public final static int ENTER_EDIT_COUNT_CHANGED = 4;
  public final static int ENTER_EDITABLE_CHANGED = 8;
  public final static int STRUCT_LOCKED_CHANGED = 16;
  public final static int DATA_LOCKED_CHANGED = 32;
  public final static int AUTO_ENTER_CHANGED = 64;
  public final static int FILE_CHANGED = 128;
  public final static int READ_ONLY_CHANGED = 256;
  public final static int COLUMN_ADDED = 512;
  public final static int IMMEDIATE_EDIT_CHANGED = 1024;
  public final static int USE_LARGE_BUFFER_CHANGED = 2048;
  public final static int AUTO_COLUMN_WIDTHS_CHANGED = 4096;
  public final static int COLUMN_REMOVED = 8192;
  
  /**
   * Data format codes; SAME_DATA sits at -1, apart from the real codes 1 to 6.
   */
  public final static int SAME_DATA = -1;
  public final static int HEX_DATA = 1;
  public final static int MAC_ASCII_DATA = 2;
  public final static int WIN_ASCII_DATA = 3;
  public final static int UTF16_DATA = 4;
  public final static int INT16_DATA = 5;
  public final static int INT32_DATA = 6;
  
  /**
   * Label format codes; SAME_LABEL sits at -1, apart from the real codes 1 to 3.
   */
  public final static int SAME_LABEL = -1;
  public final static int NO_LABEL = 1;
  public final static int HEX_LABEL = 2;
  public final static int DECIMAL_LABEL = 3;
  
  private String title;
  private File file = null;
  private boolean multipleForkData = false;
  private boolean readOnly = false;
  private boolean immediateEdit = false;
  private boolean useLargeBuffer = false;
  /**
   * May be replaced by setFile; when it is a DataMetaFileOSX, metaDataFileOSX refers to the same
   * object under that type, otherwise metaDataFileOSX stays null.
   */
  protected DataMeta metaData = null;
  protected DataMetaFileOSX metaDataFileOSX = null;
  private Struct metaStruct = null;
  private Raster metaRaster = null;
  /**
   * Default frame size and split pane divider positions; the divider array is addressed through
   * the 1-based index of getSplitPaneDividerLocation.
   */
  private ADimension frameSize = new ADimension(540, 350);
  private int[] splitPaneDivider = { 325, 54, 54 }; 
  /**
   * Indexed [fork][slot]; the constructor sets every entry to 150.
   */
  private int[][] preferredDataWidth = new int[MAX_FORKS][STRUCT_COUNT];
  private int forkCount = 1;
  private int forkIndex = 0;

  /**
   * One Data per fork: readData fills index 0 from the file itself and index 1 from its resource
   * fork.
   */
  private Data[] data = null;
  private StructData[][] structData = new StructData[MAX_FORKS][STRUCT_COUNT];
  /**
   * For each fork, the original slot number now held at each position; it starts as the identity 0
   * to 4 and is permuted only by rotateColumns.
   */
  private Integer[][] mappedIndex = new Integer[MAX_FORKS][STRUCT_COUNT];

  /**
   * Supplied by the constructor; notifyObservers expects both to be MAX_FORKS by STRUCT_COUNT with
   * no null entry.
   */
  private Struct[][] struct;
  private Raster[][] dataRaster;
  
  /**
   * Indexed [fork][slot] like structData; entries start at 0 until a setter stores a code.
   */
  private int[][] liteStructData = new int[MAX_FORKS][STRUCT_COUNT];
  private int[][] liteStructLabel = new int[MAX_FORKS][STRUCT_COUNT];
  
  private long enterEditCount = 0L;
  private boolean enterEditable = true;
  private long structChangesSinceParse = 0L; 
  private long structChangesSinceSave = 0L;        
  private boolean structureLocked = false; 
  private boolean dataLocked = false; 
  private File importStructFile = null; 
  private File exportStructFile = null; 
  private File exportReportFile = null; 
  private boolean autoEnter = true; 
  private boolean autoColumnWidths = false; 
  protected boolean selectedMeta = false; 
  /**
   * One entry per fork: the selected column starts at 0 in each fork, and the first fork shows 2
   * columns, the second 3.
   */
  protected int[] selectedColumn = MAX_FORKS == 1 ? new int[] {0} : new int[] {0, 0}; 
  protected int[] columnsShown = MAX_FORKS == 1 ? new int[] {2} : new int[] {2, 3}; 
  
  /**
   * Creates a StructData for every slot of every fork, named by its flat position j * STRUCT_COUNT
   * + i, so fork 1 slot 2 becomes "StructData 7". It also sets mappedIndex to the identity and
   * each preferred width to 150.
   */
  public ModelGE(String title, File file, Data[] data, Struct[][] struct, 
      Raster[][] dataRaster, DataMeta metaData, Struct metaStruct, Raster metaRaster)
    {
    this.title = title;
    this.file = file;
    this.data = data;
    this.struct = struct;
    this.dataRaster = dataRaster;
    this.metaData = metaData;
    this.metaStruct = metaStruct;
    this.metaRaster = metaRaster;
    
    for(int j = 0; j < MAX_FORKS; ++ j)
      {
      for(int i = 0; i < STRUCT_COUNT; ++ i)
        {
        structData[j][i] = new StructData();
        structData[j][i].setName("StructData " + (j * STRUCT_COUNT + i));
        mappedIndex[j][i] = new Integer(i);
        preferredDataWidth[j][i] = 150;
        } 
      }
    
    if (metaData instanceof DataMetaFileOSX)      
      metaDataFileOSX = (DataMetaFileOSX) metaData;              
    }
    
  public StructData getStructData(int index, int fork) 
    { 
    return structData[fork][index]; 
    }
  
  public StructData getStructData(int index) 
    { 
    return structData[forkIndex][index]; 
    }
  
  /**
   * The overloads without a fork argument read the current forkIndex; the form without arguments
   * also takes the slot from selectedColumn of that fork.
   */
  public int getLiteStructData(int index, int fork) 
    { 
    return liteStructData[fork][index]; 
    }
  
  public int getLiteStructData(int index) 
    { 
    return liteStructData[forkIndex][index]; 
    }
  
  public int getLiteStructData() 
    { 
    return liteStructData[forkIndex][selectedColumn[forkIndex]]; 
    }
  
  public int getLiteStructLabel(int index, int fork) 
    { 
    return liteStructLabel[fork][index]; 
    }
  
  public int getLiteStructLabel(int index) 
    { 
    return liteStructLabel[forkIndex][index]; 
    }
  
  public int getLiteStructLabel() 
    { 
    return liteStructLabel[forkIndex][selectedColumn[forkIndex]]; 
    }

  /**
   * Setter overloads follow the same rule as the getters: no fork means forkIndex, no index means
   * the selected column of that fork.
   */
  public void setLiteStructData(int index, int fork, int value) 
    { 
    liteStructData[fork][index] = value; 
    }

  public void setLiteStructData(int index, int value) 
    { 
    liteStructData[forkIndex][index] = value; 
    }
  
  public void setLiteStructData(int value) 
    { 
    liteStructData[forkIndex][selectedColumn[forkIndex]] = value; 
    }

  public void setLiteStructLabel(int index, int fork, int value) 
    { 
    liteStructLabel[fork][index] = value; 
    }

  public void setLiteStructLabel(int index, int value) 
    { 
    liteStructLabel[forkIndex][index] = value; 
    }

  public void setLiteStructLabel(int value) 
    { 
    liteStructLabel[forkIndex][selectedColumn[forkIndex]] = value; 
    }

  public DataMeta getDataMeta() 
    { 
    return metaData; 
    }
  
  public DataMetaFileOSX getDataMetaFileOSX() 
    { 
    return metaDataFileOSX; 
    }
  
  public Struct getMetaStruct() 
    { 
    return metaStruct; 
    }
  
  public boolean getSelectedMeta() 
    { 
    return selectedMeta; 
    }
  
  public void setSelectedMeta(boolean selectedMeta) 
    { 
    this.selectedMeta = selectedMeta; 
    }
  
  public int getSelectedColumn(int fork) 
    { 
    return selectedColumn[fork]; 
    }

  public int getSelectedColumn() 
    { 
    return selectedColumn[forkIndex]; 
    }

  /**
   * Changes only the current fork's selection; the other fork keeps its own.
   */
  public void setSelectedColumn(int selectedColumn) 
    { 
  this.selectedColumn[forkIndex] = selectedColumn; 
    }
  
  public ADimension getFrameSize() 
    { 
    return frameSize; 
    }
  
  public void setFrameSize(ADimension frameSize) 
    { 
    this.frameSize = frameSize; 
    }
  
  /**
   * The index is 1-based: index 1 reads splitPaneDivider[0], so the valid indexes are 1 to 3.
   */
  public int getSplitPaneDividerLocation(int index) 
    { 
    return splitPaneDivider[index - 1]; 
    }
  
  public void setSplitPaneDividerLocation(int index, int location) 
    { 
    splitPaneDivider[index - 1] = location; 
    }
  
  public int getPreferredDataWidth(int index, int fork) 
    { 
    return preferredDataWidth[fork][index]; 
    }

  public void setPreferredDataWidth(int index, int fork, int width) 
    { 
    preferredDataWidth[fork][index] = width; 
    }

  
  public int getColumnsShown(int fork) 
    { 
    return columnsShown[fork]; 
    }

  public int getColumnsShown() 
    { 
    return columnsShown[forkIndex]; 
    }

  /**
   * Compares with the current fork's old count: a larger count reports COLUMN_ADDED, and a smaller
   * or equal one reports COLUMN_REMOVED.
   */
  public void setColumnsShown(int columnsShown) 
    { 
    int oldCount = this.columnsShown[forkIndex];
    this.columnsShown[forkIndex] = columnsShown;
    setChanged(columnsShown > oldCount ? COLUMN_ADDED : COLUMN_REMOVED);
    }

  public void setColumnsShown(int columnsShown, int fork) 
    { 
    int oldCount = this.columnsShown[fork]; 
    this.columnsShown[fork] = columnsShown;
    setChanged(columnsShown > oldCount ? COLUMN_ADDED : COLUMN_REMOVED);
    }
  
  /**
   * Clears the counters of every fork's Data and of metaData, so data and metaData must both be
   * non-null here.
   */
  public void clearChangeCount()
    {
    for(int i = 0; i < data.length; ++ i)
      data[i].clearChangeCount();
    metaData.clearChangeCount();
    }
  
  /**
   * Reduces originalIndex modulo STRUCT_COUNT and returns the position in the current fork that
   * now holds that original slot. For example, with mappedIndex [1,2,0,3,4], originalIndex 7 gives
   * 2, which is found at position 1, so 1 is returned. A negative originalIndex leaves a negative
   * remainder that matches nothing, so the result is -1.
   */
  public int getMappedIndex(int originalIndex)
    {
    int mapped = -1;
    int testIndex = originalIndex % STRUCT_COUNT;
    for(int k = 0; k < STRUCT_COUNT && mapped < 0; ++ k)
      if (mappedIndex[forkIndex][k].intValue() == testIndex)
        mapped = k;    
    return mapped;
    }
  
  /**
   * Sums the change counts of each fork's Data and of metaData; the sum is collected in an int and
   * widened to long on return.
   */
  public long getChangeCount() 
    { 
    int count = 0;
    for(int i = 0; i < data.length; ++ i)
      count += data[i].getChangeCount();
    count += metaData.getChangeCount();
    return count; 
    }
  
  public String getTitle() 
    { 
    return title; 
    }
  
  public File getImportStructFile() 
    { 
    return importStructFile; 
    }
  
  public void setImportStructFile(File importStructFile) 
    { 
    this.importStructFile = importStructFile; 
    }
  
  public File getExportStructFile() 
    { 
    return exportStructFile; 
    }
  
  public void setExportReportFile(File exportReportFile) 
    { 
    this.exportReportFile = exportReportFile; 
    }
  
  public File getExportReportFile() 
    { 
    return exportReportFile; 
    }
  
  public void setExportStructFile(File exportStructFile) 
    { 
    this.exportStructFile = exportStructFile; 
    }
  
  /**
   * Rotates the four parallel rows of the current fork with the same arguments, so each position
   * keeps its Struct, StructData, Raster and original index together; rotating only some of them
   * would break getMappedIndex and the slot pairing.
   */
  public void rotateColumns(int columnsShown, int direction)
    {
    AFrameGE.rotateArray(struct[forkIndex], columnsShown, direction);
    AFrameGE.rotateArray(structData[forkIndex], columnsShown, direction);
    AFrameGE.rotateArray(dataRaster[forkIndex], columnsShown, direction);
    AFrameGE.rotateArray(mappedIndex[forkIndex], columnsShown, direction);
    }
  
  /**
   * Passes the file length plus 10485760 (10 × 1024 × 1024) to AppGE.preflight before reading
   * anything, then reads the file into data[0]. On platforms with resource forks it sets two forks
   * and loads the resource fork into data[1].
   */
  public void readData(File file) throws Exception
    {
    AppGE.preflight(10485760L + file.length());
    data[0].readFile(file);
    if (Platform.hasResourceForks())
      {      
      forkCount = 2;
      multipleForkData = true;
      try
        {
        // A file without a readable resource fork still loads: the IOException empties data[1]
        // instead of failing the whole read.
        data[1].replaceAllData(Platform.readResourceFork(file));
        }
      catch(IOException e)
        {
        data[1].clear();
        }
      }
    }
  
  /**
   * Same steps as readData, but it reads through readFileCancelable and then calls doSetChanged on
   * data[0], which readData does not do.
   */
  public void readDataCancelable(File file) throws Exception
    {
    AppGE.preflight(10485760L + file.length());
    data[0].readFileCancelable(file);
    data[0].doSetChanged();
    if (Platform.hasResourceForks())
      {      
      forkCount = 2;
      multipleForkData = true;
      try
        {
        data[1].replaceAllData(Platform.readResourceFork(file));
        }
      catch(IOException e)
        {
        data[1].clear();
        }
      }
    }
  
  /**
   * Each of these setters stores the value and then reports its own change code.
   */
  public void setTitle(String title) 
    { 
    this.title = title; setChanged(TITLE_CHANGED); 
    }
  
  public void setStructText(StructData theStructData, String structText) 
    { 
    theStructData.setText(structText); setChanged(STRUCT_TEXT_CHANGED); 
    }
  
  public int getForkCount() 
    { 
    return forkCount; 
    }
  
  public void setForkCount(int forkCount) 
    { 
    this.forkCount = forkCount; 
    }
    
  public int getForkIndex() 
    { 
    return forkIndex; 
    }

  /**
   * Passes the fork on to the file metadata, if there is any, so that the metadata follows the
   * same fork as the column accessors.
   */
  public void setForkIndex(int forkIndex) 
    { 
    this.forkIndex = forkIndex; 
    if (metaDataFileOSX != null)
      metaDataFileOSX.setForkIndex(forkIndex);
    }

  public Data[] getAllData() 
    { 
    return data; 
    }

  public Data getData(int forkIndex) 
    { 
    return data[forkIndex]; 
    }

  public Struct getStruct(int index, int fork) 
    { 
    return struct[fork][index]; 
    }
  public Struct getStruct(int index) 
    { 
    return struct[forkIndex][index]; 
    }
  public Raster getDataRaster(int index, int fork) 
    { 
    return dataRaster[fork][index]; 
    }
  public Raster getDataRaster(int index) 
    { 
    return dataRaster[forkIndex][index]; 
    }
  public Raster[] getDataRasters() 
    { 
    return dataRaster[forkIndex]; 
    }

  public File getFile() 
    { 
    return file; 
    }

  public Raster getMetaDataRaster() 
    { 
    return metaRaster; 
    }
  
  public long getEnterEditCount() 
    { 
    return enterEditCount; 
    }
  public boolean getEnterEditable() 
    { 
    return enterEditable; 
    }
  public boolean getStructureLocked() 
    { 
    return structureLocked; 
    }
  /**
   * True when either the data lock is set or the model is read-only.
   */
  public boolean getDataLocked() 
    { 
    return dataLocked || readOnly; 
    }
  public boolean getAutoEnter() 
    { 
    return autoEnter; 
    }
  public boolean getAutoColumnWidths()
    { 
    return autoColumnWidths; 
    }
    
  public void setEnterEditCount(long enterEditCount) 
    { 
    this.enterEditCount = enterEditCount;
    setChanged(ENTER_EDIT_COUNT_CHANGED); 
    }
   public void setEnterEditable(boolean enterEditable) 
    { 
    this.enterEditable = enterEditable;
    setChanged(ENTER_EDITABLE_CHANGED); 
    }
    public void setStructureLocked(boolean structureLocked) 
    { 
    this.structureLocked = structureLocked;
    setChanged(STRUCT_LOCKED_CHANGED); 
    }
    public void setDataLocked(boolean dataLocked) 
    { 
    this.dataLocked = dataLocked;
    setChanged(DATA_LOCKED_CHANGED); 
    }
    public void setAutoEnter(boolean autoEnter) 
    { 
    this.autoEnter = autoEnter;
    setChanged(AUTO_ENTER_CHANGED); 
    }
    public void setAutoColumnWidths(boolean autoColumnWidths)
    { 
    this.autoColumnWidths = autoColumnWidths;
    setChanged(AUTO_COLUMN_WIDTHS_CHANGED); 
    }

  /**
   * For a non-null file, builds fresh file metadata from it and replaces metaData. It then points
   * metaRaster at the new metadata and reparses metaStruct from its default struct text, so
   * metaRaster and metaStruct must be non-null.
   */
  public void setFile(File file)
    {
    this.file = file;
    if (file != null)
      {
      metaDataFileOSX = new DataMetaFileOSX();
      metaDataFileOSX.importData(file);            
      metaData = metaDataFileOSX;
      // The raster and struct must refer to the new metadata before the notification below runs.
      metaRaster.setData(metaData);
      metaStruct.parseText(new StructData(metaData.getDefaultStructText()));
      
      // Force the data, structdata and raster to be updated.
      metaData.clearChangeCount();
      metaDataFileOSX.notifyObservers();
      }
    // Reported even when file is null, in which case the previous metadata stays in place.
    setChanged(FILE_CHANGED);
    }
  
  public void setReadOnly(boolean readOnly) 
    { 
    this.readOnly = readOnly;
    setChanged(READ_ONLY_CHANGED); 
    }
  
  public void setImmediateEdit(boolean immediateEdit) 
    { 
    this.immediateEdit = immediateEdit;
    setChanged(IMMEDIATE_EDIT_CHANGED); 
    }
  
  public void setUseLargeBuffer(boolean useLargeBuffer)
    { 
    this.useLargeBuffer = useLargeBuffer;
    setChanged(USE_LARGE_BUFFER_CHANGED);
    }
   
  public boolean getReadOnly() 
    { 
    return readOnly; 
    }
  public boolean getImmediateEdit() 
    { 
    return immediateEdit; 
    }
  public boolean getUseLargeBuffer() 
    { 
    return useLargeBuffer; 
    }
  
  public boolean hasMultipleForkData()
    {
    return multipleForkData;
    }
  
  public void setMultipleForkData(boolean multipleForkData)
    {
    this.multipleForkData = multipleForkData;
    }
  
  //
  // Calls super to notify this observers and calls all data and struct observers
  //
  public void notifyObservers(Object o)
    {
    super.notifyObservers(o);
    // Every fork's Data is notified first, then the metadata, then all MAX_FORKS × STRUCT_COUNT
    // struct and raster slots, including the slots of the fork not currently selected.
    for(int i = 0; i < data.length; ++ i)
      data[i].notifyObservers(o);
    metaData.notifyObservers(o);
    for(int j = 0; j < MAX_FORKS; ++ j)
      for(int i = 0; i < STRUCT_COUNT; ++ i)
        {
        struct[j][i].notifyObservers(o);
        dataRaster[j][i].notifyObservers(o);
        }
    }
  
  }
