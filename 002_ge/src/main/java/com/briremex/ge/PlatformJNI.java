/*
 * Declares the native entry points that Platform's static helpers call for beeps, cursor and
 * window changes, memory size, resource-fork and resource-file access, file swapping and system
 * folder lookup.
 */
package com.briremex.ge;

public abstract class PlatformJNI 
{    
    protected static native void sysBeep();

    public static native void test();

    //	Native window helpers.
    public static native void setArrowCursor();
    public static native void removeWindowBoxes(int windowRef);
    
    static native long getUserMem();
    
	/**
	 * Platform.readResourceFork treats a negative result as an OS error code and a zero size as an
	 * empty fork.
	 */
	protected static native int getSizeRF(String path);
	protected static native int readRF(String path, byte[] inData);
	protected static native int writeRF(String path, byte[] inData);
	
	protected static native short openResFile(String path);
	protected static native short closeResFile(short refNum);
	protected static native int getResourceSize(int resType, short id);
	protected static native short getResource(int resType, short id, byte[] outData);
	
	protected static native short swapFiles(String a, String b);
	
	public static native String getPrefsFolder();
	public static native String getAppSupportFolder();
}
