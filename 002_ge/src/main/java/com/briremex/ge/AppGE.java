/*
 * Holds application-wide state as statics and leaves the user-interface actions to a subclass.
 * That state is the single instance set by the constructor, the preferences, the Open-dialog
 * option flags, the default folders and the resource URL prefixes. The subclass supplies
 * new/open/quit, the alerts, file questions and how work is dispatched to the UI thread. The
 * static helpers build resource URLs and read text resources, convert four-byte OSType values to
 * and from escaped strings, sum file checksums and play short sounds. They also detect low memory
 * by preflight-allocating 64 KB blocks under the AppGE.class lock. Helpers that call getApp() need
 * a subclass instance to exist first.
 */
package com.briremex.ge;

import java.awt.Frame;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.ref.SoftReference;
import java.net.URL;

import javax.sound.sampled.AudioInputStream;
import javax.sound.sampled.AudioSystem;
import javax.sound.sampled.Clip;
import javax.sound.sampled.Line;

public abstract class AppGE
  {
  public static boolean TOOLTIPS = false;

  /**
   * When DEBUG is true, a missing resource or a bad resource URL throws ProgramError instead of
   * raising the damaged-application alert, and some methods print tracing to the console.
   */
  public static boolean DEBUG = false;
  public static boolean DEBUG_MEM = false;
  public static boolean DEBUG_PARSE = false;
  public static final boolean DEBUG_MENU =   false;

  /**
   * 1024 * 1024 * 10 = 10,485,760 bytes.
   */
  public static final int OPEN_FRAME_RESERVE = 1024 * 1024 * 10;

  //////////////////////////////////////////////////////////////////////////
  // static variables
  //////////////////////////////////////////////////////////////////////////

  protected static AppGE appGE; // singleton

  /**
   * Starts null; distributePreferences and doFirstNewOrOpen both read it, so it must be assigned
   * before either is called.
   */
  protected static Prefs prefs = null;
  protected static RegOptions regOptions = null;

  /**
   * Settings for the Open dialog, read and written only through the static getters and setters
   * below; they are plain statics with no synchronization.
   */
  private static boolean openReadOnly = false;
  private static boolean openImmediateEdit = false;
  private static boolean openUseLargeBuffer = false;
  private static boolean openShowHiddenFiles = false;
  private static boolean openIgnoreStationeryBit = false;

  /**
   * Each default folder starts as the JVM working directory taken from the user.dir system
   * property.
   */
  public static String openDir = System.getProperty("user.dir");
  public static String importDir = System.getProperty("user.dir");
  public static String saveDir = System.getProperty("user.dir");
  public static String importStructDir = System.getProperty("user.dir");
  public static String saveStructDir = System.getProperty("user.dir");
  public static String exportReportDir = System.getProperty("user.dir");

  public static String jarUrl;
  /**
   * Each prefix is joined to a resource name by plain string concatenation in the URL helpers, so
   * it must already end with the path separator.
   */
  public static String imageResourcePath;
  public static String soundResourcePath;
  public static String textResourcePath;

  protected static boolean upgrade = false;
  protected static long upgradeTime;

  //////////////////////////////////////////////////////////////////////////
  //  static getters and setters
  //////////////////////////////////////////////////////////////////////////

  public static Prefs getPrefs() { return appGE.prefs; }

  /**
   * Every construction overwrites the shared reference, so getApp and all static helpers that use
   * it see the most recently built instance.
   */
  public AppGE() { appGE = this; }

  /** was an upgrade detected at startup */
  public static boolean isUpgrade() { return upgrade; }

  public static long getUpgradeTime() { return upgradeTime; }

  public static boolean getOpenReadOnly() { return openReadOnly; }

  public static void setOpenReadOnly (boolean value) { openReadOnly = value; }

  public static boolean getOpenImmediateEdit() { return openImmediateEdit; }

  public static void setOpenImmediateEdit(boolean value)
  {
    openImmediateEdit = value;
  }

  public static boolean getOpenUseLargeBuffer() { return openUseLargeBuffer; }

  public static void setOpenUseLargeBuffer(boolean value)
  {
    openUseLargeBuffer = value;
  }

  public static boolean getOpenShowHiddenFiles() { return openShowHiddenFiles; }

  public static void setOpenShowHiddenFiles(boolean value)
  {
    openShowHiddenFiles = value;
  }

  public static boolean getOpenIgnoreStationeryBit()
  {
    return openIgnoreStationeryBit;
  }

  public static void setOpenIgnoreStationeryBit(boolean value)
  {
    openIgnoreStationeryBit = value;
  }

  public static AppGE getApp() { return appGE; }

  public static RegOptions getRegOptions() { return regOptions; }

  //////////////////////////////////////////////////////////////////////////
  //  startup, shutdown and preference handling
  //////////////////////////////////////////////////////////////////////////

  public void doFirstNewOrOpen() throws Exception
    {
    // Acts only when no frame is open. With showOpenAtStartup set, a blank document follows both
    // when doOpen returns false and when it throws CancelException, so either way of cancelling
    // still leaves one document open.
    if (AFrameGE.listFrameGE.size() <= 0)
      {
      // open first Open dialog box or new document automatically if nothing is open
      if (prefs.getBooleanProperty("showOpenAtStartup"))
        {
        try
          {
          if (!doOpen(false))
            // returns false if they do Cancel instead of Choose
            doNew();
          }
        catch (CancelException e)
          {
          // cancelled, so open a blank document.
          doNew();
          }
        }
      else
        {
        // don't show Open dialog box at startup; instead open a blank document
        doNew();
        }
      }
    }


  public abstract void doNew () throws Exception;

  //////////////////////////////////////////////////////////////////////////
  //  open functions
  //////////////////////////////////////////////////////////////////////////

  public abstract boolean doOpen (boolean doDirs) throws Exception;

  public abstract boolean doOpenPath (Frame frame) throws Exception;

  public abstract void openDirectory(File dir) throws Exception;

  public abstract void openFile (File file) throws Exception;

  public abstract void printFile(File file) throws Exception;

  public abstract void attemptClose(AFrameGE frame) throws Exception;


  //////////////////////////////////////////////////////////////////////////
  //  preference handling functions
  //////////////////////////////////////////////////////////////////////////

  public abstract void doSetPreferences ();

  public void distributePreferences()
    {
    // Copies two boolean preferences into static settings of Unit and then lets DataStringBase
    // read its own, so those classes follow the current preferences; prefs must be non-null here.
    Unit.setUseKRBrackets(prefs.getBooleanProperty("useKRBrackets"));

    Unit.setLeftJustNumbers(prefs.getBooleanProperty("leftJustNumbers"));

    DataStringBase.setUpFromPrefs();
    }

  public abstract void redrawAll();

  //////////////////////////////////////////////////////////////////////////
  //  quit functions
  //////////////////////////////////////////////////////////////////////////

  public abstract void doQuit() throws Exception;

  //////////////////////////////////////////////////////////////////////////
  //  resource read functions
  //////////////////////////////////////////////////////////////////////////

  public static String getStringResource (
    String name)
    {
    // Reads the whole text resource as UTF-8 in chunks of up to 4096 chars and returns it. After
    // an alert it returns null on any failure, including a null URL from getTextURL, whose
    // openStream call then fails inside the try.
    String s = null;
    try
      {
      InputStream is = getTextURL(name).openStream();

      // read contents of text file into buffer
      StringBuffer buffer = new StringBuffer();
      InputStreamReader isr = new InputStreamReader(is, "UTF8");
      char[] data = new char[4096];
      int len;
      do
        {
        // read returns -1 at end of stream, which ends the loop; a zero-length read appends
        // nothing and the loop carries on.
        len = isr.read(data);
        if (len > 0)
          buffer.append(data, 0, len);
        }
      while (len >= 0);
      s = buffer.toString();
      isr.close();
      }
    catch (Exception e)
      {
      if (DEBUG)
        throw new ProgramError("Missing resource " + name);
      getApp().damagedAppAlert(name);
      }
    return s;
    }

  //////////////////////////////////////////////////////////////////////////
  //  File type and creator
  //////////////////////////////////////////////////////////////////////////

  public static String getCreatorFileTypeString(File file) throws IOException
    {
    // Each escaped part is 4 to 16 chars long, because a byte becomes one char or a four-char <XX>
    // group. The joined string is at most 32 chars, so when all eight bytes are escaped the result
    // is cut to 31 chars.
    String s = getCreatorString(file) + getFileTypeString(file);
    if (s.length() > 31)
      s = s.substring(0, 31);
    return s;
    }

  public static void setCreatorFileType(
    File file,
    String strCreator,
    String strFileType)
    {
    // The escaped strings are turned back into four-byte ints before the absolute path and both
    // values go to FileMetaCarbon.
    FileMetaCarbon.setCreatorFileType(
      file.getAbsolutePath(),
      fromEscapedOSType(strCreator),
      fromEscapedOSType(strFileType));
    }

  public static String getCreatorString(File file) throws IOException
    {
    return toEscapedOSType(Platform.getCreator(file));
    }

  public static String getFileTypeString(File file) throws IOException
    {
    return toEscapedOSType(Platform.getFileType(file));
    }

  //////////////////////////////////////////////////////////////////////////
  // escaped string version of OSType
  //////////////////////////////////////////////////////////////////////////

/**
   Return the <i>int</i> parameter <i>i</i> as an <i>escaped string
   version</i> of a four character OSType value (as used by the Mac OS,
   for example), where any byte whose value is outside of a hard-wired
   sane range is returned as two hex digits enclosed in "<"
   and ">" characters.  That is, "<" is appended, the first nybble is
   converted to '0' to '9' or 'A' to 'F', the second nybble is then
   converted, then ">" is appended.  This is repeated for the four
   bytes within the integer.  <br>

   The escaped string value can be converted back to
   a four byte OSType int by calling fromEscapedOSType(String type). <br>
*/
  public static String toEscapedOSType(int i)
    {
    String s = "";
    // k takes the values 24, 16, 8 and 0, so bytes are emitted high byte first.
    for (int k = 3 * 8; k >= 0; k -= 8)
      {
      int c = (i >> k) & 0x000000FF;
      // Bytes above space up to 127 are kept as one char, except '.', '/', ':' and '<'; '<' must
      // be escaped because it opens an escape group. For example, the bytes 'A', 'B', 'C' and 0x20
      // give "ABC<20>".
      if (c > ' ' && c <= 127 && c != '.' && c != '/' && c != ':' && c != '<')
        s += (char)c;
      else
        {
        int c1 = c >> 4;
        int c2 = c & 0x0000000F;
        s += "<";
        // Nybbles are written as upper-case hex digits; fromEscapedOSType also accepts lower case.
        s += (char)(c1 > 9 ? 'A' + (c1 - 10) : '0' + c1);
        s += (char)(c2 > 9 ? 'A' + (c2 - 10) : '0' + c2);
        s += ">";
        }
      }
    return s;
    }

/**
   Return the <i>String</i> parameter <i>type</i> as an <i>int</i>.
   An OSType can be converted to an escaped string
   value by calling toEscapedOSType(int i). <br>
*/
  public static int fromEscapedOSType(String s)
    {
    // Each literal char shifts the result left 8 bits and each <XX> group shifts it left 4 bits
    // twice, so both add one byte. "ABC<20>" gives 0x41424320, an empty string gives 0, and fewer
    // than four units leave the high bytes zero. With more than four units, the earlier bytes are
    // shifted out.
    int type = 0;
    int k = 0;
    while (k < s.length())
      {
      char c = s.charAt(k++);
      if (c == '<')
        {
        for (int k1 = 0; k1 < 2; k1++)
          {
          type <<= 4;
          // A '<' with fewer than two chars after it makes charAt throw
          // StringIndexOutOfBoundsException; a char that is not a hex digit adds a zero nybble.
          c = s.charAt(k++);
          if (c >= '0' && c <= '9')
            type |= c - '0';
          else if (c >= 'A' && c <= 'F')
            type |= c - 'A' + 10;
          else if (c >= 'a' && c <= 'f')
            type |= c - 'a' + 10;
          }
        // The char after the two digits is skipped without checking that it is '>'.
        k++; // skip past '>'
        continue;
        }
      else
        {
        type <<= 8;
        // Only the low eight bits of the char are kept, so chars above 255 lose their upper bits.
        type |= 0x000000FF & (int)c;
        }
      }
    return type;
    }


  //////////////////////////////////////////////////////////////////////////
  //  image, sound and text resource names
  //////////////////////////////////////////////////////////////////////////

  static URL getImageURL(String name)
    {
    // Joins the prefix and the name into a URL. A MalformedURLException raises the
    // damaged-application alert and returns null, or throws ProgramError when DEBUG is on, so
    // callers must accept null.
    URL url = null;
    try
      {
      url = new URL(AppGE.imageResourcePath + name);
      }
    catch (Exception e)
      {
      if (DEBUG)
        throw new ProgramError("Cannot find " + AppGE.imageResourcePath + name);
      getApp().damagedAppAlert(name);
      }
    return url;
    }

  static URL getSoundURL(String name)
    {
    // Same pattern as getImageURL, using the sound prefix.
    URL url = null;
    try
      {
      url = new URL(AppGE.soundResourcePath + name);
      }
    catch (Exception e)
      {
      if (DEBUG)
        throw new ProgramError("Cannot find " + AppGE.soundResourcePath + name);
      getApp().damagedAppAlert(name);
      }
    return url;
    }

  static URL getTextURL(String name)
    {
    // Same pattern as getImageURL, using the text prefix; getStringResource relies on it.
    URL url = null;
    try
      {
      url = new URL(AppGE.textResourcePath + name);
      }
    catch (Exception e)
      {
      if (DEBUG)
        throw new ProgramError("Cannot find " + AppGE.textResourcePath + name);
      getApp().damagedAppAlert(name);
      }
    return url;
    }

  //////////////////////////////////////////////////////////////////////////
  //  alert dialog boxes and messages
  //////////////////////////////////////////////////////////////////////////

  public abstract void warnCancelAlert(String message) throws CancelException;

  public abstract void warnAlert(String message);

  public abstract void noteAlert(String message);

  public abstract void stopAlert(String message);

  public abstract void forceQuitAlert(String message);

  public abstract void damagedAppAlert(String theResourceName);

  //////////////////////////////////////////////////////////////////////////
  //  thread handling
  //////////////////////////////////////////////////////////////////////////

  public abstract boolean isThisUIThread();

  public static boolean isUIThread()
    {
    return getApp().isThisUIThread();
    }


/**
    Call the given task on the UI thread interleaved within the UI thread events.
*/
  public abstract void invokeOnUIThread(Runnable runnable);

  /**
   * warnAlertOnUIThread passes wait as true while the note and stop variants pass false; what
   * waiting means is up to the subclass.
   */
  public abstract void invokeOnUIThread(Runnable runnable, boolean wait);

  //////////////////////////////////////////////////////////////////////////
  //  alert functions
  //////////////////////////////////////////////////////////////////////////

  public static void askMemoryCancel() throws CancelException
    {
    String msg = "There is not enough memory to undo this operation.\n"
      + "Are you sure you want to proceed?";

    // Either returns normally or lets the CancelException declared by warnCancelAlert propagate to
    // the caller.
    getApp().warnCancelAlert(msg);
    }

  public static void warnAlertOnUIThread (final String msg)
    {
    Runnable runnable = new Runnable ()
      {
      public void run ()
        {
        getApp().warnAlert(msg);
        }
      };
    // checkMemory sends its warnings through here.
    getApp().invokeOnUIThread(runnable, true);
    }

  public static void noteAlertOnUIThread (final String msg)
    {
    Runnable runnable = new Runnable ()
      {
      public void run ()
        {
        getApp().noteAlert(msg);
        }
      };
    getApp().invokeOnUIThread(runnable, false);
    }

  public static void stopAlertOnUIThread (final String msg)
    {
    Runnable runnable = new Runnable ()
      {
      public void run ()
        {
        getApp().stopAlert(msg);
        }
      };
    getApp().invokeOnUIThread(runnable, false);
    }

  //////////////////////////////////////////////////////////////////////////
  //  checksum functions
  //////////////////////////////////////////////////////////////////////////

  public static long readChecksum() throws Exception
    {
    // The file named checksum sits in the folder given by jarParentPath, which must end with a
    // separator because it is joined by concatenation; the long is read from offset 0.
    String path = StartData.jarParentPath + "checksum";
    File foo = new File(path);
    foo.exists();
    Data data = new Data();
    data.readFile(foo);
    long checksum =  data.getLong(0,  true);
    return checksum;
    }

  public static boolean skipChecksum()
    {
    // True only when a file named skipchecksum exists in that same folder.
    String path = StartData.jarParentPath + "skipchecksum";
    File foo = new File(path);
    boolean b = foo.exists();
    return b;
    }

  public static long checksumFiles(String[] contentsPaths,  long checksum) throws Exception
    {
    long result = checksum;
    // Climbs three levels from jarParentPath. For "/X/App/Contents/Resources/Java/" the two
    // getParentFile calls reach "/X/App/Contents", getParent gives "/X/App", and the result is
    // "/X/App/Contents/".
    String contentsPath = new File(StartData.jarParentPath).getParentFile().getParentFile().getParent() + "/Contents/";
    if (DEBUG)
      System.out.println("Contents path: " + contentsPath);
    for (int i = 0; i < contentsPaths.length;  ++i)
      {
      String path = contentsPath + contentsPaths[i];
      File foo = new File(path);
      ByteArray data = new ByteArray(foo);
      long foosum = data.checksum();
      // The per-file sums are added to the seed, so file order does not change the result, and
      // long addition wraps silently on overflow.
      result += foosum;
      }
    return result;
    }

  //////////////////////////////////////////////////////////////////////////
  //  miscellaneous user interface functions
  //////////////////////////////////////////////////////////////////////////

  public abstract boolean askFile(Frame frame, AskFile.FileOptions options,
          boolean doFileMetadata);

  public abstract boolean askSaveDefaultStruct(AFrameGE afr, AskSaveDefaultStruct.Options opt);

  public abstract boolean needToAskReplaceFile(boolean allowReplace);

  public abstract boolean revertModifiedFile(String path);

  public abstract long askLong(String message, long longDefault);

  //////////////////////////////////////////////////////////////////////////
  //  low memory management
  //////////////////////////////////////////////////////////////////////////

  private static String MEM_LOW_WARNING =
    "Memory is running low.\nAuto-enter and auto-parsing have been turned off.\nPlease save your work and/or close some documents before continuing.";
  private static String MEM_VERY_LOW_WARNING =
    "Memory is running very low. Please save your work immediately.\nAll commands except Save and Quit have been disabled.";

  private static boolean veryLowMem = false;
  private static boolean lowMem = false;

  /**
   * LOW_MEM is 14,680,064 bytes (224 blocks of 64 KB) and VERY_LOW_MEM is 7,340,032 bytes (112
   * blocks).
   */
  public static final int LOW_MEM = 14 * 1048576; // sets lowMem flag and warning message
  public static final int VERY_LOW_MEM = 7 * 1048576; // sets veryLowMem flag

  /**
   * These force checkMemory to act as if the matching preflight failed, after the real preflight
   * has passed.
   */
  public static boolean debugLowMem = false; // can set true to force Memory Low
  public static boolean debugVeryLowMem = false; // can set true to force Very Low Memory

  private static int checkMemoryCount = 0; // counts calls to checkMemoryN

  // number of calls to checkMemoryN after which checkMemory() is called
  public static final int CHECK_MEMORY_CYCLE = 20000;

  public static boolean isVeryLowMem()
    {
    return veryLowMem || debugVeryLowMem;
    }
  public static boolean isLowMem()
    {
    return lowMem || debugLowMem;
    }

  /** Increments a call count and calls checkMemory only when enough calls have occurred. */

  public static void checkMemoryN()
    {
    // On the 20,000th call checkMemory runs and resets the count to 0, so the check recurs every
    // 20,000 calls.
    ++checkMemoryCount;
    if (checkMemoryCount >= CHECK_MEMORY_CYCLE)
      checkMemory();
    }

  /** finds whether memory is low and if low memory, sets lowMem flag;
          checks whether memory is very low and if so, warns and sets veryLowMem flag */

  public static void checkMemory()
    {
    // Both flags are cleared first, so a check that finds memory recovered leaves them false.
    // wasLowMem limits the low-memory warning and the shutoff of auto functions to the first check
    // that enters the low state. The very-low warning repeats on every check that finds it.
    boolean wasLowMem = lowMem;
    lowMem = false;
    veryLowMem = false;

    checkMemoryCount = 0;

    try
      {
      // The smaller very-low test runs first; the LOW_MEM test runs only if it passed, and a
      // very-low result leaves lowMem false.
      preflight(VERY_LOW_MEM);
      if (debugVeryLowMem)
        throw new OutOfMemoryException("Preflight Test", null);
      }

    catch (OutOfMemoryException e)
      {
      veryLowMem = true;
      turnOffAllAutoFunctions();
      warnAlertOnUIThread(MEM_VERY_LOW_WARNING);
      }

    if (!veryLowMem)
      {
      try
        {
        preflight(LOW_MEM);
        if (debugLowMem)
          throw new OutOfMemoryException("Preflight Test", null);
        }

      catch (OutOfMemoryException e)
        {
        lowMem = true;
        if (!wasLowMem)
          {
          turnOffAllAutoFunctions();
          warnAlertOnUIThread(MEM_LOW_WARNING);
          }
        }
      }
    }


  protected static void turnOffAllAutoFunctions()
    {
    // Visits every open frame in listFrameGE by index and turns off its auto functions.
    for (int i = 0; i < AFrameGE.listFrameGE.size();  ++i)
      {
      AFrameGE aFrameGE = (AFrameGE)AFrameGE.listFrameGE.elementAt(i);
      aFrameGE.turnOffAutoFunctions();
      }
    }

  /**
   * reserveBlocks holds the blocks strongly only during a test. softRefs keeps them softly
   * reachable afterwards, so the next holdReserve can reuse them instead of allocating again,
   * while the collector may still reclaim them under pressure.
   */
  private static Object[] reserveBlocks = null;
  private static SoftReference[] softRefs = null;

/**
 * Fills reserveBlocks with blocksNeeded blocks of 64 KB, first reusing any blocks still alive
 * behind softRefs and then allocating new ones. An OutOfMemoryError from the allocation propagates
 * to the caller.
 */
private static void holdReserve(int blocksNeeded)
  {
    int blocksGot = 0;
    reserveBlocks = new Object[blocksNeeded];

    // zero out so won't be referenced
    for (int i = 0; i < blocksNeeded; ++i)
      reserveBlocks[i] = null;

    // reuse blocks still held by soft references
    if (softRefs != null)
      {
      // Stops once enough blocks are reused, so surplus cached blocks lose their soft reference
      // below and become collectable.
      for (int i = 0; i < softRefs.length && blocksGot < blocksNeeded; ++i)
        {
        Object block = null;
        if (softRefs[i] != null)
          block = softRefs[i].get();
        if (block != null)
          {
          reserveBlocks[blocksGot++] = block;
          }
        }

      }
    // i and blocksGot rise together here, so the loop fills exactly the remaining slots.
    for (int i = blocksGot; i < blocksNeeded; ++i)
      reserveBlocks[blocksGot++] = new byte[65536];

    // By this point blocksGot equals blocksNeeded, so softRefs is rebuilt to cover exactly the
    // current reserve.
    softRefs = new SoftReference[blocksGot];
    for (int i = 0; i < blocksGot; ++i)
    {
      softRefs[i] = new SoftReference(reserveBlocks[i]);
    }
  }

private static void releaseReserve()
  {
    // Drops only the strong references; the blocks stay softly reachable through softRefs until
    // the collector clears them.
    reserveBlocks = null;
  }

  /**
     Throw an OutOfMemoryException if the requested amount
     of memory cannot be allocated.
  */

  public static void preflight(
    long longSize
  ) throws OutOfMemoryException
  {

  // debugSync is true while a FailMemThread task runs, and canFailMemory holds the AppGE.class
  // lock for that whole time. A preflight call then would block on the lock below, so it throws
  // ProgramError instead.
  if(debugSync)
    throw new ProgramError("sync deadlock");

  // Serializes preflight and canFailMemory, since both replace the shared static reserve arrays.
  synchronized (AppGE.class)
  {
    Thread thread = Thread.currentThread();
    int oldPriority = thread.getPriority();

    // 2147418112 is 32,767 blocks of 65,536 bytes; requests at or above it fail at once without
    // allocating.
    if (longSize >= 2147418112L)
    {

      throw new OutOfMemoryException (
      "cannot allocate " + longSize + " bytes",
      null
      );

    }

    try
      {
      thread.setPriority(Thread.MAX_PRIORITY);

      // Rounds up to whole 64 KB blocks; 100,000 bytes gives (100,000 + 65,535) / 65,536 = 2
      // blocks, and VERY_LOW_MEM gives exactly 112.
      int blocksNeeded = (int)((longSize + 65535)/65536);

      holdReserve(blocksNeeded);
      // Allocating and then releasing only proves that the space was available; the blocks stay
      // cached softly for the next test.
      releaseReserve();
      }

    catch (OutOfMemoryError e)
      {
      // Clearing softRefs means the next holdReserve cannot reuse cached blocks and allocates
      // fresh ones; the original error becomes the cause of the exception.
      softRefs = null;
      throw new OutOfMemoryException (
      "cannot allocate " + longSize + " bytes", e);
      }

    finally
      {
      // The thread priority is restored even when the allocation fails.
      thread.setPriority(oldPriority);
      }

  }
  }

  /**
     Runs the task on a separate thread while holding a memory reserve;
     an OutOfMemoryError in the task is rethrown as an OutOfMemoryException.
  */

  public static void canFailMemory(
  Runnable runnable,
  long reserve,
  String where
  ) throws OutOfMemoryException
  {

  synchronized (AppGE.class)
  {

    if (DEBUG)
    {
    }

  // A null runnable does nothing. Otherwise the task runs on a FailMemThread while this thread
  // yields in a loop until it ends, still holding the AppGE.class lock.
  if (runnable != null)
  {
  FailMemThread thread = new FailMemThread(runnable, reserve);
  thread.start();


  while (thread.isAlive())
    {
    Thread.currentThread().yield();
    }

  if (thread.result != null)
    {
    // OutOfMemoryError is tested before Error because it is a subclass of Error; it is wrapped,
    // while other RuntimeExceptions and Errors are rethrown as they are. Any other Throwable in
    // result is not rethrown.
    if (thread.result instanceof OutOfMemoryError)
        throw new OutOfMemoryException("cannot allocate enough heap memory",
                  (OutOfMemoryError)thread.result);
    else if (thread.result instanceof RuntimeException)
        throw (RuntimeException)thread.result;
    else if (thread.result instanceof Error)
        throw (Error)thread.result;
    }
  }
  }
  }

  private static boolean debugSync = false;
  /**
   * result stays null when the task completes and otherwise holds whatever it threw, including a
   * failure to get the reserve, in which case the task never runs.
   */
  public static class FailMemThread extends Thread
    {

    protected Runnable task;
    protected long reserve;
    public Throwable result;

    public FailMemThread(Runnable task, long reserve)
      {
      super();
      this.result = null;
      this.task = task;
      this.reserve = reserve;
      }

    public void run()
      {
      try
        {
        setPriority(9);
        int blocksNeeded = (int)((reserve + 65535)/65536);
        holdReserve(blocksNeeded); // minimum --- fail if this fails
        // Set only after the reserve is held and cleared in finally, so it is true exactly while
        // the task runs.
        AppGE.debugSync = true;
        task.run();
        }
      catch (Throwable e2)
        {
        result = e2;
        }
      finally
        {
        AppGE.debugSync = false;
        AppGE.releaseReserve();
        }
      }
    }


  /**
   * Cached Class object for Clip, looked up once by the first sound played.
   */
  static Class classClip;

  /**
   * Plays the named resource through a Java Sound Clip. Any exception, such as a null URL, an
   * unsupported format or an unavailable line, falls back to Platform.beep.
   */
  public static void tweepHigh()
    {
    try{
      getApp();
      URL url = getSoundURL("Tweep High.aif");
      AudioInputStream ais = AudioSystem.getAudioInputStream(url);
      Clip clip = (Clip) AudioSystem.getLine(new Line.Info(
      classClip == null ? (classClip =
          AppGE.classForName("javax.sound.sampled.Clip")) : classClip));
      clip.open(ais);
      clip.start();
      }catch(Exception e) {Platform.beep();}
    }

  /**
   * Same as tweepHigh with a different sound resource.
   */
  public static void tweepLow()
    {
    try{
      getApp();
      URL url = getSoundURL("Tweep Low.aif");
      AudioInputStream ais = AudioSystem.getAudioInputStream(url);
      Clip clip = (Clip) AudioSystem.getLine(new Line.Info(
      classClip == null ? (classClip =
          AppGE.classForName("javax.sound.sampled.Clip")) : classClip));
      clip.open(ais);
      clip.start();
      }catch(Exception e) {Platform.beep();}
    }

  /**
   * Same as tweepHigh with a different sound resource.
   */
  public static void scritch()
    {
    try{
      getApp();
      URL url = getSoundURL("Show.aif");
      AudioInputStream ais = AudioSystem.getAudioInputStream(url);
      Clip clip = (Clip) AudioSystem.getLine(new Line.Info(
      classClip == null ? (classClip =
          AppGE.classForName("javax.sound.sampled.Clip")) : classClip));
      clip.open(ais);
      clip.start();
      }catch(Exception e) {Platform.beep();}
    }

  /**
   * Same as tweepHigh with a different sound resource.
   */
  public static void scratch()
    {
    try{
      getApp();
      URL url = getSoundURL("Hide.aif");
      AudioInputStream ais = AudioSystem.getAudioInputStream(url);
      Clip clip = (Clip) AudioSystem.getLine(new Line.Info(
      classClip == null ? (classClip =
          AppGE.classForName("javax.sound.sampled.Clip")) : classClip));
      clip.open(ais);
      clip.start();
      }catch(Exception e) {Platform.beep();}
    }

  /**
   * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError, so the lookup
   * can sit inside the expressions of the sound methods.
   */
  static Class classForName( String s)
    {
    try
      {
      return Class.forName(s);
      }
    catch (ClassNotFoundException e)
      {
      throw new NoClassDefFoundError(e.getMessage());
      }
    }

  public static long fillMem(boolean printStuff)
    {
    // The probe runs on its own thread while the caller yields until it ends. Seeing isAlive
    // return false makes that thread's writes to the static fields visible here.
    Thread thread = new Thread("fillMem")
      {
      public void run() { fillMemRun(printStuff); }
      };
    thread.start();

    while (thread.isAlive())
      Thread.currentThread().yield();
    // Returns freeMem, the runtime's free-memory figure after collection, not the availMem total
    // that fillMemRun returns.
    return freeMem;
    }

  /**
   * Written by fillMemRun and reset at its start; printed when printStuff is set.
   */
  static long freeMem = 0;
  static long totalMem = 0;
  static long availMem = 0;

  public static long fillMemRun(boolean printStuff)
    {
    if (DEBUG) System.out.println ("AppGE.fillMem");
    Thread thread = Thread.currentThread();
    int oldPriority = thread.getPriority();
    freeMem = 0;
    totalMem = 0;
    availMem = 0;
    try
      {
      thread.setPriority(9);
      int NUM_BLOCKS = 64;
      Object[] bytes = new Object[NUM_BLOCKS];
      int i, j;

      // fill the first half with empty arrays
      for (j = 0; j <= 31; ++j)
        bytes[j] = new byte[0];

      // now allocate blocks, from largest size down

      final int MAX_ALLOC = 30;
      int k = MAX_ALLOC;
      final int MIN_ALLOC = 6;
      boolean success = true;

      // Greedy descending probe: each slot tries 2^k bytes down to 64 bytes, and k = j makes the
      // next slot start at the size that last succeeded. With about 100 MB free, 1 GiB to 128 MiB
      // fail, 64 MiB succeeds, then 32 MiB, and so on. The probe ends after 64 slots or when no
      // size fits.
      for (i = 0; i < NUM_BLOCKS && k > 0 && success; ++i)
        {
        success = false;
        for (j = k; j >= MIN_ALLOC && !success; --j)
          {
          int size = 1 * (1 << j);
          try
            {
            bytes[i] = new byte[size];
	    availMem += size;
            success = true;
	    k = j;
            }
          catch (OutOfMemoryError e)
            {
            success = false;
            }
          }
        }
      // All slots are cleared so the collection below can reclaim the probe blocks before the heap
      // figures are read.
      for (j = 0; j < NUM_BLOCKS; ++j)
        bytes[j] = null;
      }
    finally
      {
      thread.setPriority(oldPriority);
      }
    System.gc();
    System.runFinalization();
    freeMem = Runtime.getRuntime().freeMemory();
    totalMem = Runtime.getRuntime().totalMemory();
    if (printStuff)
      {
      System.out.println("freeMem = " +  freeMem);
      System.out.println("totalMem = " +  totalMem);
      System.out.println("availMem = " +  availMem);
      System.out.println ("Entry.instanceCount = " + Entry.instanceCount);
      }
    return availMem;
    }

  /**
   * Occupies heap so that roughly `until` bytes stay allocatable. needed is the fillMem figure
   * minus until, and the blocks are kept alive for as long as this object is reachable. If that
   * figure is at most until, needed is not positive and nothing is allocated.
   */
  public static class FillUntil
    {
    /**
     * 1024 * 1024 * 2048 = 2,147,483,648 bytes.
     */
    public static long defaultUntil = 1024L * 1024 * 2048; // 2GB

    final int NUM_BLOCKS = 64;

    Object[] bytes = new Object[NUM_BLOCKS];

    public FillUntil()
      {
      this(defaultUntil);
      }

    public FillUntil(long until)
      {
      if (DEBUG) System.out.println ("AppGE.FillUntil");

      int j;
      // Every slot starts as an empty array, so getSize can cast each slot even when the
      // allocation loop stops early.
      for (j = 0; j < NUM_BLOCKS; ++j)
        bytes[j] = new byte[0];

      long total = fillMem(false);
      long needed = total - until;
      System.out.println ("total = " + total);
      System.out.println ("needed = " + needed);
      int i;
      Thread thread = Thread.currentThread();
      int oldPriority = thread.getPriority();
      long used = 0;


      // now allocate blocks

      final int MAX_ALLOC = 30;
      final int MIN_ALLOC = 9;
      int k = MAX_ALLOC;
      boolean success = true;

      for (i = 0; i < NUM_BLOCKS && k > 0 && success; ++i)
        {
        success = false;
        for (j = k; j >= MIN_ALLOC && !success; --j)
          {
          int size = 1 * (1 << j);
          // Sizes that would overrun the budget are skipped in favour of smaller ones. For needed
          // = 1,000,000 the blocks are 524,288, 262,144, 131,072, 65,536, 16,384 and 512 bytes,
          // 999,936 in all. The next slot then finds no fit, and the loop ends.
          if (used + size > needed)
              success = false;
          else try
            {
            bytes[i] = new byte[size];
            success = true;
            k = j;
            used += size;
            }
          catch (OutOfMemoryError e)
            {
            success = false;
            }
          }
        }
      }

    /**
     * Adds up the lengths of all 64 slots, including the empty arrays left in unused ones.
     */
    public long getSize()
      {
      long total = 0;
      for (int i = 0; i < bytes.length; ++i)
        {
        total += ((byte[])bytes[i]).length;
        }
      return total;
      }

    protected void finalize() throws Throwable {
      if (DEBUG)
        System.out.println ("AppGE.FillUntil.finalize (used " + getSize() + ")");
      super.finalize();
      }
    }
  }
