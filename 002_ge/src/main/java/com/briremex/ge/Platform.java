/*
 * Classifies the host OS and Java version into static fields when the first subclass is built, and
 * records that object as the shared instance. Static methods then either branch on that
 * classification or call the instance's abstract hooks. Resource-fork and resource reads go
 * through native calls wrapped in lockCarbon/releaseCarbon inside try/finally, and the raw bytes
 * are decoded as big-endian ints, shorts and strings. Other helpers choose fonts, menu labels,
 * byte order, literal encodings and preference paths for each host, and convert strings to and
 * from big-endian UTF-16.
 */
package com.briremex.ge;

import java.io.File;
import java.io.IOException;
import java.io.UnsupportedEncodingException;

public abstract class Platform extends PlatformJNI 
{
	public final static String LATEST_STRING = "Latest";
	
	static final int UNKNOWN = 0;
	static final int MAC_OS_CLASSIC = 1;
	static final int MAC_OS_X = 2;
	static final int WINDOWS = 3;
	/**
	 * Stays UNKNOWN until a subclass is constructed, and also for any os.name that the constructor
	 * does not match.
	 */
	static int platform = UNKNOWN;
	static boolean jdk11 = false;
	static boolean jdk13 = false;
	static boolean jdk14 = false;
	
	/**
	 * Set by the constructor. Every static method that delegates dereferences it, so calling beep,
	 * lockCarbon or similar before any subclass exists throws NullPointerException.
	 */
	protected static Platform instance = null;
	protected static boolean libraryLoadedOK = false;
	
	public Platform()
	{
		// Each new subclass instance replaces the shared one, so the most recently constructed
		// object wins.
		instance = this;
		
		String name = System.getProperty("os.name");
		
		// The exact match must be tested first, because "Mac OS X" also starts with "Mac OS" and
		// would otherwise be classified as classic.
		if (name.equals("Mac OS X"))
			platform = MAC_OS_X;
		else if (name.startsWith("Mac OS"))
			platform = MAC_OS_CLASSIC;
		else if (name.startsWith("Windows"))
			platform = WINDOWS;
		
		String version = System.getProperty("java.version");
		
		// These are prefix tests. For example, "1.4.2" sets only jdk14, and a version matching
		// none of the prefixes leaves all three flags false.
		jdk11 = (version.startsWith("1.1"));
		jdk13 = (version.startsWith("1.3"));
		jdk14 = (version.startsWith("1.4"));
	}
	
	public static boolean isMenuShortcutKeyDown(boolean controlDown, boolean metaDown)
	{
		// On Mac hosts the menu shortcut modifier is meta (Command); on other hosts it is Control.
		return (isMacPlatform()) ? metaDown : controlDown;
	}
	
	public static boolean isLibraryLoaded() { return libraryLoadedOK; }
	protected static void setLibraryLoaded() { libraryLoadedOK = true; }
	
	public static boolean isJDK11() { return jdk11; }
	public static boolean isJDK13() { return jdk13; }
	public static boolean isJDK14() { return jdk14; }
	
	public static void beep() { instance.doBeep(); }
	protected abstract void doBeep();
	
	public abstract IProgressBar getProgressBar();
	
	public static int getWorkerPriority() { return instance.doGetWorkerPriority(); }
	protected abstract int doGetWorkerPriority();
	
	public static int getEventPriority() { return instance.doGetEventPriority(); }
	protected abstract int doGetEventPriority();
	
	public static void swapOrRenameTo(File fromFile, File toFile) throws Exception
	{
		// On Mac the files are swapped natively under the Carbon lock. result starts at -1, so if
		// swapFiles throws, that exception propagates once the lock is released. Any nonzero
		// status returned is reported as an IOException.
		if (isMacPlatform()) {
			short result = -1;
			try {
				Platform.lockCarbon();
				result = swapFiles(fromFile.getAbsolutePath(), toFile.getAbsolutePath());
			} finally {
				Platform.releaseCarbon();
			}
			if (result != 0)
				throw new IOException("OSErr = " + result);
		} else {
			fromFile.renameTo(toFile);
		}
	}
	
	public static File getPrefsFile()
	{
		String s = Platform.getPrefsFolder();
		
		// Uses the user's Library/Preferences folder when the native lookup returns null.
		if (s == null)
			s = System.getProperty("user.home") + "/Library/" + "Preferences";
		
		File file = new File(s + "/" + 
			"Acme Byte Studio Lite" + " " + "Prefs");
		
		return file;
	}
	
	public static String getDefaultDefaultStructsFolder()
	{
		String s = Platform.getAppSupportFolder();
		
		if (s == null)
			s = System.getProperty("user.home") + "/Library/" + "Application Support";
		
		// The returned path ends with a slash, unlike the path built by getInstallationTagFile.
		s += "/" + "Acme Byte Studio" + "/" + "Default Structures" + "/";

		return s;
	}
	
	public static String getInstallationTagFile()
	{
		String s = Platform.getAppSupportFolder();
		
		if (s == null)
			s = System.getProperty("user.home") + "/Library/" + "Application Support";
		
		s += "/" + "Acme Byte Studio";
		s += "/" + "Index";

		return s;
	}
	
	public static Platform getInstance() { return instance; }
	public abstract long getCurrentHeapLimit();
	public abstract long getNextHeapLimit() throws Exception;
	public abstract void setNextHeapLimit(long heapLimit) throws Exception;
	public abstract String getNextJavaVersion() throws Exception;
	public abstract void setNextJavaVersion(String version) throws Exception;
	public abstract boolean canSetHeapLimit();
	public static AFont getDialogAFont() 		{    return new AFont("Dialog", 0, 13);   }
	public static AFont getSmallDialogAFont() 	{    return new AFont("Dialog", 0, 11);   }

	public static AFont getBiggerLabelAFont() 			 {
		return new AFont("Lucida Grande", 0, 14);
	}
	
	public static AFont getStandardLabelAFont() 		{   return new AFont("Lucida Grande", 0, 13);   }

	public static AFont getSmallerLabelAFont()   {
		return new AFont("Lucida Grande", 0, 11);
	}

	public static AFont getSmallestLabelAFont()
	{
		return new AFont("Lucida Grande", 0, 10);
	}
	
	public static AFont getUnicodeMonospacedAFont() 
	{
		AFont font;
		
		if (platform == WINDOWS)
			font = new AFont("Courier New", 0, 12);
		else if (platform == MAC_OS_CLASSIC)
			font = new AFont("Monaco", 0, 9);
		else if (platform == UNKNOWN) // other hosts (Linux) have no Monaco: Java's logical monospaced font
			font = new AFont("Monospaced", 0, 9);
		else // OS X (or other Macs?)
			font = new AFont("Monaco", 0, 9);
		return font;
	}

	public static boolean isFileType(File f, String type)
	{
		boolean b = false;
		
		// Non-Mac hosts return false without consulting the file.
		if (platform == MAC_OS_CLASSIC || platform == MAC_OS_X)
			b = FileMetaCarbon.isFileType(f.getAbsolutePath(), NumValue.strToOSTypeMac(type, true));

		return b;
	}
	
	public static int getCreator(File file) throws IOException
	{
		byte cft[];
		int creator = 0;
		if (platform == MAC_OS_CLASSIC || platform == MAC_OS_X) {
			cft = FileMetaCarbon.getCreatorFileType(file.getAbsolutePath());
			if (cft == null)
				throw new IOException("Cannot read file creator of " + file.getAbsolutePath());
			// Packs bytes 0-3 of the creator/type block big-endian. Masking with 0xFF stops sign
			// extension: bytes 0x41 0x42 0x43 0x44 give 0x41424344, and a byte of -1 contributes
			// 0xFF rather than 0xFFFFFFFF. Non-Mac hosts return 0.
			creator = (((int) cft[0]) & 0xFF) << 24 | (((int) cft[1]) & 0xFF) << 16 |
				(((int) cft[2]) & 0xFF) << 8 | (((int) cft[3]) & 0xFF);
		}
		
		return creator;
	}

	public static int getFileType(File file) throws IOException
	{
		byte cft[];
		int creator = 0;
		if (platform == MAC_OS_CLASSIC || platform == MAC_OS_X) {
			cft = FileMetaCarbon.getCreatorFileType(file.getAbsolutePath());
			if (cft == null)
				throw new IOException("Cannot read file type of " + file.getAbsolutePath());
			// Uses the same packing, but reads bytes 4-7 of the same block.
			creator = (((int) cft[4]) & 0xFF) << 24 | (((int) cft[5]) & 0xFF) << 16 |
				(((int) cft[6]) & 0xFF) << 8 | (((int) cft[7]) & 0xFF);
		}
		
		return creator;
	}
	
	public static boolean hasResourceForks()
	{
		boolean hasForks = true;
		
		if (platform == WINDOWS)
			hasForks = false;
		else if (platform == MAC_OS_CLASSIC)
			hasForks = true;
		else // OS X (or other Macs?)
			hasForks = true;

		return hasForks;
	}
	
	public static int getInt32Resource(String path, String resType, int resNumber)
	{
		int num = 0;
		byte[] data;
		try {
			Platform.lockCarbon();
			// A missing resource leaves num at 0, which cannot be told apart from a stored zero.
			data = FileMetaCarbon.getResource(path, NumValue.strToOSTypeMac(resType, true), resNumber);
			if (data != null)
				num = (((int) data[0]) & 0xFF) << 24 | (((int) data[1]) & 0xFF) << 16 |
					(((int) data[2]) & 0xFF) << 8 | (((int) data[3]) & 0xFF);
		} finally {
			Platform.releaseCarbon();
		}
		return num;
	}
	
	public static String getStringResource(String path, String resType, int resNumber)
	{
		String string = null;
		byte[] data;
		try {
			Platform.lockCarbon();
			data = FileMetaCarbon.getResource(path, NumValue.strToOSTypeMac(resType, true), resNumber);
			if (data != null)
				string = TextEncoding.bytesToMac8Bit(data);
		} finally {
			Platform.releaseCarbon();
		}
		return string;
	}
	
	/**
	 * Holds values decoded by getDisplayStateResource, in resource byte order.
	 */
	public static class DisplayState
	{
		public short top;
		public short left;
		public short bottom;
		public short right;
		public int version;
		public int rightWidth;
		public int leftTopHeight;
		public int rightTopHeight;
		public boolean isZoomed;
	}
	
	public static DisplayState getDisplayStateResource(String path, String resType, int resNumber)
	{
		DisplayState ds = null;
		byte[] data;
		try {
			Platform.lockCarbon();
			data = FileMetaCarbon.getResource(path, NumValue.strToOSTypeMac(resType, true), resNumber);
			if (data != null) {
				ds = new DisplayState();
				// The layout is fixed: four shorts at bytes 0-7, four ints at bytes 8-23 and a
				// short flag at bytes 24-25, all big-endian. Data shorter than 26 bytes throws
				// ArrayIndexOutOfBoundsException inside the lock, and the finally block still
				// releases it.
				ds.top = (short) ((data[0] & 0xFF) << 8 | (((int) data[1]) & 0xFF));
				ds.left = (short) ((data[2] & 0xFF) << 8 | (((int) data[3]) & 0xFF));
				ds.bottom = (short) ((data[4] & 0xFF) << 8 | (((int) data[5]) & 0xFF));
				ds.right = (short) ((data[6] & 0xFF) << 8 | (((int) data[7]) & 0xFF));
				ds.version = (((int) data[8]) & 0xFF) << 24 | (((int) data[9]) & 0xFF) << 16 |
					(((int) data[10]) & 0xFF) << 8 | (((int) data[11]) & 0xFF);
				ds.rightWidth = (((int) data[12]) & 0xFF) << 24 | (((int) data[13]) & 0xFF) << 16 |
					(((int) data[14]) & 0xFF) << 8 | (((int) data[15]) & 0xFF);
				ds.leftTopHeight = (((int) data[16]) & 0xFF) << 24 | (((int) data[17]) & 0xFF) << 16 |
					(((int) data[18]) & 0xFF) << 8 | (((int) data[19]) & 0xFF);
				ds.rightTopHeight = (((int) data[20]) & 0xFF) << 24 | (((int) data[21]) & 0xFF) << 16 |
					(((int) data[22]) & 0xFF) << 8 | (((int) data[23]) & 0xFF);
				int i = (short) (((((short) data[24]) & 0xFF) << 8 | ((short) data[25]) & 0xFF));
				// Any nonzero flag, for example 0x0001 or 0xFF00, means zoomed.
				ds.isZoomed = (i != 0) ? true : false;
			}
		} finally {
			Platform.releaseCarbon();
		}
		return ds;
	}
	
	public static boolean usePopupSeparator()
	{
		return (platform != MAC_OS_X);
	}

	public static byte[] readResourceFork(File file) throws IOException
	{
		int error = 0;
		byte[] bb = null;
		String path = file.getAbsolutePath();
		try {
			Platform.lockCarbon();
            // A negative size is an OS error code. A size of zero yields an empty array and skips
            // the read.
            int count = PlatformJNI.getSizeRF(path);
            error = (count < 0) ? count : 0;
            if (count == 0) {
            	bb = new byte[0];
            } else if (error == 0) {
            	// The size is queried again for the allocation, and readRF's return value replaces
            	// the error code.
            	bb = new byte[PlatformJNI.getSizeRF(path)];
            	error = PlatformJNI.readRF(path, bb);
            }
		} finally {
			Platform.releaseCarbon();
		}
		// The error is checked only after the lock has been released, so throwing here cannot
		// leave it held.
		if (error < 0)
			throw new IOException("OSErr = " + error);
		return bb;
	}
	
	public static void writeResourceFork(File file, byte[] data) throws IOException
	{
		String path = file.getAbsolutePath();
		int error = 0;
		try {
			Platform.lockCarbon();
            // A negative return is treated as an OS error once the lock is released.
            error = PlatformJNI.writeRF(path, data);
		} finally {
			Platform.releaseCarbon();
		}
		if (error < 0)
			throw new IOException("OSErr = " + error);
	}
	
	public static boolean isCocoaBased() { return instance.getIsCocoaBased(); }
	public abstract boolean getIsCocoaBased();
	/**
	 * Callers pair lockCarbon and releaseCarbon in try/finally, so the lock is released even when
	 * a native call throws.
	 */
	public static void lockCarbon() { instance.doLockCarbon(); }
	public abstract void doLockCarbon();
	public static void releaseCarbon() { instance.doReleaseCarbon(); }
	public abstract void doReleaseCarbon();

	public static boolean isMacPlatform() 
	{  
		boolean b = false;
	
		if (platform == WINDOWS)
			b = false;
		else if (platform == MAC_OS_CLASSIC)
			b = true;
		else // OS X (or other Macs?)
			b = true;
	
		return b;
	}

	public static boolean isMacOSXPlatform() 
	{  
		return (platform == MAC_OS_X);
	}
	
	public static boolean isTiger()
	{
		String vs = System.getProperty("os.version");
		// Requires both Mac OS X and an os.version starting with "10.4".
		return (platform == MAC_OS_X) && vs.startsWith("10.4");
	}
	
	public static boolean isPrefsInEditMenu()
	{
		boolean b = false;
		
		if (platform == WINDOWS)
			b = true;
		else if (platform == MAC_OS_CLASSIC)
			b = true;
		else // OS X (or other Macs?)
			b = false;
	
		return b;
	}

	public static String getQuitName()
	{
		String s = null;
		
		if (platform == MAC_OS_X)
			s = null; // no Quit item name on Mac OS X
		else if (platform == MAC_OS_CLASSIC)
			s = "Quit";
		else // Windows
			s = "Exit";
		
		return s;
	}
	public static String getQuitAccelerator()
	{
		String s = null;
		
		if (platform == MAC_OS_X)
			s = "Q";
		else if (platform == MAC_OS_CLASSIC)
			s = "Q";
		else // Windows
			s = "X";
		
		return s;
	}

	public static boolean getBigEndian()
	{
		boolean b = false;
		
		if (platform == WINDOWS)
			b = false;
		else if (platform == MAC_OS_CLASSIC)
			b = true;
		else // OS X (or other Macs?)
			b = true;
		
		return b;
	}

	public static int getLiteralsType()
	{
		int t = 0;
		
		if (platform == WINDOWS)
			t = 1; // strings will be WinLatin1.
		else if (isMacPlatform())
			t = 0; // MacRoman
		else
			t = 2; // other platforms -- UTF16.
		
		return t;
	}
	
	//	Platform-specific header text declaring endianness and literal encoding.
	public static String getPlatformHeader()
	{
		String s;
		
		// On Windows this yields the little-endian line followed by the WinLatin1 literals line. A
		// literals type outside 0-2 leaves only the endian line.
		if (getBigEndian())
			s = "eval $endian = $big;\n";
		else
			s = "eval $endian = $little;\n";
			
		switch (getLiteralsType()) {
			case 0:
				s += "eval $literals\u2022 = $MacRoman;\n";
				break;
			case 1:
				s += "eval $literals\u2022 = $WinLatin1;\n";
				break;
			case 2:
				s += "eval $literals\u2022 = $UTF16;\n";
				break;
			default:
				break;
		}
		
		return s;
	}

	public static char fromNative(int code)
	{
		char s;
		// Windows uses the Win conversion table; every other host, including unknown ones, uses
		// the Mac table.
		if (platform == WINDOWS)
			s = TextEncoding.fromWin(code);
		else
			s = TextEncoding.fromMac(code);
		return s;
	}
	
	public static int toNative(char ch)
	{
		int code;
		if (platform == WINDOWS)
			code = TextEncoding.toWin(ch);
		else
			code = TextEncoding.toMac(ch);
		return code;
	}
	
    public static byte[] stringToUTF16(String s)
    {
    	byte[] utf16be = null;
    	try {
    		if (jdk11) {
    			// "UnicodeBig" adds a two-byte byte-order mark, which is dropped by copying from
    			// offset 2. For example, "A" encodes to four bytes and only the last two are
    			// returned, while an empty string yields an empty array.
    			byte[] bb = s.getBytes("UnicodeBig");
    			if (bb.length <= 2)
    				utf16be = new byte[0];
    			else {
    				utf16be = new byte[bb.length-2];
    				System.arraycopy(bb, 2, utf16be, 0, bb.length-2);
    			}
    		} else {
    			// UTF-16BE writes no byte-order mark, so no trimming is needed here.
    			utf16be = s.getBytes("UTF-16BE");
    		}
    	} catch (UnsupportedEncodingException e) {
    		// An unsupported encoding is turned into the unchecked ProgramError, so callers need
    		// no catch.
    		throw new ProgramError("caught UnsupportedEncodingException");
    	}
    	return utf16be;
    }

    public static String utf16ToString(byte[] bb)
    {
    	String string = null;
    	try {
    		if (jdk11) {
    			final byte HIGH_BYTE = -2;
    			final byte LOW_BYTE = -1;
    			byte[] bb2 = new byte[bb.length + 2];
    			System.arraycopy(bb, 0, bb2, 2, bb.length);
    			bb2[0] = HIGH_BYTE;
    			bb2[1] = LOW_BYTE;
    			string = new String(bb, "UnicodeBig");
    		} else {
    			string = new String(bb, "UTF-16BE");
    		}
    	} catch (UnsupportedEncodingException e) {
    		throw new ProgramError("caught UnsupportedEncodingException");
    	}
    	return string;
    }
}
