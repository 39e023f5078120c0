/*
 * Provides the Swing-side platform services: the constructor loads a native library, and the class
 * reads and rewrites the heap size and JVM version entries of an Info.plist file found relative to
 * the jar's folder. It also maps an integer platform code to fonts, clipboard data flavors,
 * borders, progress bars, accelerator masks and scroll-bar disabling. Each plist reader and writer
 * rereads the whole file as UTF-8 and finds its value by plain text search, not by parsing XML.
 * The heap limit read at construction is cached in a static field; setNextHeapLimit rewrites only
 * the file, so getCurrentHeapLimit keeps returning the value found at startup.
 */
package com.briremex.ge;

import java.awt.Color;
import java.awt.Font;
import java.awt.Graphics;
import java.awt.Toolkit;
import java.awt.datatransfer.DataFlavor;
import java.awt.event.InputEvent;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;

import javax.swing.JFileChooser;
import javax.swing.JPanel;
import javax.swing.JScrollBar;
import javax.swing.border.Border;
import javax.swing.border.EtchedBorder;

public class Platform_Swing extends Platform {

	private static final int WORKER_PRIORITY = 4;
	private static final int EVENT_PRIORITY = 6;

	private static String JNILIB_NAME = "libQGE.jnilib";
	/**
	 * Held in bytes, not megabytes: -1 when the plist could not be read or parsed at construction,
	 * 0 when it has no -Xmx entry after VMOptions.
	 */
	private static  long currentHeapLimit = -1;	// computed in constructor

	public Platform_Swing() {
		try {
			// jarParentPath is joined directly to the file name, so it must already end with a
			// separator for this path to resolve.
			System.load(StartData.jarParentPath + JNILIB_NAME);
			setLibraryLoaded();
			if (AppGE.DEBUG) 
				System.out.println("loaded library: "+ StartData.jarParentPath + JNILIB_NAME);
			} catch (Throwable e) {
				// Any Throwable lands here, including UnsatisfiedLinkError, so setLibraryLoaded is
				// skipped whenever loading fails.
				if (!AppGE.DEBUG) {
				}
				System.out.println(e.toString());
				System.out.println("Unable to load "+JNILIB_NAME);
				System.out.println("StartData.jarParentPath = "+StartData.jarParentPath);
				AppGE_Swing.damagedAppAlert_Swing("1");
			}

		try {
			// Any exception from reading the plist, such as a missing file or nothing to parse,
			// leaves the limit at -1, which PrefsGE_Swing.load treats as unknown.
			currentHeapLimit = getNextHeapLimit();
		} catch (Exception ex) {
			currentHeapLimit = -1;
		}
	}	
	
	public static void setSelectedFile(JFileChooser fileChooser,File file) {
		fileChooser.setSelectedFile(file);
	}
	
	public File getInfoPlist() {
		// Goes two folders up from the jar's folder: "/X/Contents/Resources/Java/" becomes
		// "/X/Contents/Info.plist".
		String fullPathn = new File(StartData.jarParentPath).getParentFile().getParent() + "/Info.plist";
		File infoPlistFile = new File(fullPathn);	
		// Only debug builds try a second location, Info.plist inside the jar's folder itself;
		// otherwise the returned File may not exist.
		if (AppGE.DEBUG) {
			if (!infoPlistFile.exists()) {
				fullPathn = StartData.jarParentPath + "/Info.plist";
				infoPlistFile = new File(fullPathn);
			}
		}
		return infoPlistFile;
	}

	public long getCurrentHeapLimit() {
		return currentHeapLimit;
	}
	
	// reads the -Xmx value (in megabytes) following "VMOptions" in Info.plist
	public long getNextHeapLimit() throws Exception {
		long retLimit = 0;
		File infoPlistFile = getInfoPlist();
		FileInputStream fis = new FileInputStream(infoPlistFile);
		InputStreamReader isr = new InputStreamReader(fis,"UTF8");
		StringBuffer buf = new StringBuffer();
		int len;
		char[] chrs = new char[4096];
		// Reads until read returns -1; a zero-length read appends nothing and the loop continues.
		do {
			len = isr.read(chrs);
			if (len>0)
				buf.append(chrs,0,len);
		} while (len>=0);
		isr.close();
		String findVMOptions = "VMOptions";
		String findXmx = "-Xmx";
		String infoPlistStr = buf.toString();
		
		// The -Xmx search starts at the VMOptions key, so an -Xmx earlier in the file is ignored;
		// if either text is absent the result stays 0.
		int xmxPos = infoPlistStr.indexOf(findVMOptions);
		if (xmxPos>0)
			xmxPos = infoPlistStr.indexOf(findXmx,xmxPos);
		int numPos=0;
		if (xmxPos>0){
			xmxPos+= findXmx.length();
			numPos=xmxPos;
			char xmxChar = infoPlistStr.charAt(numPos);
			// Only the run of decimal digits after -Xmx is taken, so a unit suffix ends the scan:
			// "-Xmx256m" yields "256".
			while (xmxChar>='0' && xmxChar<='9') {
				++numPos;
				xmxChar = infoPlistStr.charAt(numPos);
			}
			String numStr = infoPlistStr.substring(xmxPos,numPos);
			retLimit = Long.parseLong(numStr);
		}
		// multiply by megabyte (1024k)
		retLimit = retLimit * 1024L * 1024L;
		// The result is in bytes, for example 256 megabytes gives 256 × 1024 × 1024 = 268435456.
		return retLimit;
	}

	public void setNextHeapLimit(long totalBytes) throws Exception {
		File infoPlistFile = getInfoPlist();
		// canSetHeapLimit checks the same writability in advance, so callers can avoid this
		// exception.
		if (!(infoPlistFile.canWrite()))
			throw new ExceptionGE(4);
			
		// read in whole file
		FileInputStream fis = new FileInputStream(infoPlistFile);
		InputStreamReader isr = new InputStreamReader(fis,"UTF8");
		StringBuffer buf = new StringBuffer();
		int len;
		char[] chrs = new char[4096];
		do {
			len = isr.read(chrs);
			if (len>0)
				buf.append(chrs,0,len);
		} while (len>=0);
		isr.close();
		fis.close();

		String findVMOptions = "VMOptions";
		String findXmx = "-Xmx";
		String infoPlistStr = buf.toString();
		
		int xmxPos = infoPlistStr.indexOf(findVMOptions);
		// Unlike getNextHeapLimit, a missing "-Xmx" throws rather than being read as zero; the file
		// is expected to hold "VMOptions" followed by "-Xmx".
		xmxPos = infoPlistStr.indexOf(findXmx,xmxPos);
		if (xmxPos<0)
			throw new Exception("-Xmx not found in Info.plist");
		int numPos=0;
		long retLimit=0;
		xmxPos+= findXmx.length();
		numPos=xmxPos;
		char xmxChar = infoPlistStr.charAt(numPos);
		while (xmxChar>='0' && xmxChar<='9') {
			++numPos;
			xmxChar = infoPlistStr.charAt(numPos);
		}
		// Only the digits are replaced and any suffix after them is kept. totalBytes is cut down
		// to whole megabytes, so 536870912 turns "-Xmx256m" into "-Xmx512m", and 100000000
		// truncates to 95.
		String newStr = infoPlistStr.substring(0,xmxPos) +
			(totalBytes/(1024L*1024L)) + infoPlistStr.substring(numPos);
		// Opening the output stream truncates the file, which is why the whole text is held in
		// memory first.
		FileOutputStream fos = new FileOutputStream(infoPlistFile);
		OutputStreamWriter osw = new OutputStreamWriter(fos,"UTF8");
		osw.write(newStr,0,newStr.length());
		osw.close();
		fos.close();
	}
	
	public String getNextJavaVersion() throws Exception {
		// Returned unchanged when no JVMVersion key followed by a <string>…</string> pair is
		// found.
		String retVer = "1.3.1";
		File infoPlistFile = getInfoPlist();
		FileInputStream fis = new FileInputStream(infoPlistFile);
		InputStreamReader isr = new InputStreamReader(fis,"UTF8");
		StringBuffer buf = new StringBuffer();
		int len;
		char[] chrs = new char[4096];
		do {
			len = isr.read(chrs);
			if (len>0)
				buf.append(chrs,0,len);
		} while (len>=0);
		isr.close();

		String findJVMVersion = "JVMVersion";
		String tagStart = "<string>";
		String tagEnd = "</string>";
		String infoPlistStr = buf.toString();
		
		// The first <string> after the JVMVersion key is taken as its value, and the next closing
		// tag bounds the text.
		int tagStartPos = infoPlistStr.indexOf(findJVMVersion);
		if (tagStartPos>0)
			tagStartPos = infoPlistStr.indexOf(tagStart,tagStartPos);
		int tagEndPos = -1;
		if (tagStartPos>0)
			tagEndPos = infoPlistStr.indexOf(tagEnd,tagStartPos);
		if (tagEndPos>0) {
			retVer = infoPlistStr.substring(tagStartPos+tagStart.length(),tagEndPos).trim();
			// A trailing "+" maps to the word Latest and a trailing "*" is stripped, so "1.4+"
			// gives Latest and "1.4*" gives "1.4"; setNextJavaVersion applies the reverse mapping.
			if (retVer.endsWith("+"))
				retVer = "Latest";
			else if (retVer.endsWith("*"))
				retVer = retVer.substring(0,retVer.length()-1);
		}
		return retVer;
	}
	
	
	public void setNextJavaVersion(String javaVer) throws Exception {
		File infoPlistFile = getInfoPlist();
		if (!(infoPlistFile.canWrite()))
			throw new ExceptionGE(4);
		
		// read in whole file
		FileInputStream fis = new FileInputStream(infoPlistFile);
		InputStreamReader isr = new InputStreamReader(fis,"UTF8");
		StringBuffer buf = new StringBuffer();
		int len;
		char[] chrs = new char[4096];
		do {
			len = isr.read(chrs);
			if (len>0)
				buf.append(chrs,0,len);
		} while (len>=0);
		isr.close();
		fis.close();
		String findJVMVersion = "JVMVersion";
		String tagStart = "<string>";
		String tagEnd = "</string>";
		String infoPlistStr = buf.toString();
		
		int tagStartPos = infoPlistStr.indexOf(findJVMVersion);
		if (tagStartPos>0)
			tagStartPos = infoPlistStr.indexOf(tagStart,tagStartPos);
		int tagEndPos = -1;
		if (tagStartPos>0)
			tagEndPos = infoPlistStr.indexOf(tagEnd,tagStartPos);

		// Inverse of getNextJavaVersion: Latest is stored as "1.3+", and any other version gets a
		// "*" appended, so "1.4" is written as "1.4*" and reads back as "1.4".
		if (javaVer.equals("Latest"))
			javaVer = "1.3+";
		else
			javaVer += "*";
		
		// Everything between the opening and closing string tags is replaced, including any
		// whitespace that the reader trims.
		String newStr = infoPlistStr.substring(0,tagStartPos+tagStart.length()) 
		+ javaVer + infoPlistStr.substring(tagEndPos);
		FileOutputStream fos = new FileOutputStream(infoPlistFile);
		OutputStreamWriter osw = new OutputStreamWriter(fos,"UTF8");
		osw.write(newStr,0,newStr.length());
		osw.close();
		fos.close();
	}

	public boolean canSetHeapLimit() {
		File infoPlistFile = getInfoPlist();
		// Both checks match the precondition of the two setters, which throw ExceptionGE(4) when
		// the file is not writable.
		return infoPlistFile.exists() && infoPlistFile.canWrite();
	}

	public static void jniTest() {
		CarbonModal carbonModal = new CarbonModal();
		// run() is called directly, so the modal runs on the calling thread.
		carbonModal.run();
	}
	
	public void doLockCarbon() {
	}


	public void doReleaseCarbon() {
	}
	
	public void doBeep() {
		// The native sysBeep is used only when jdk13 is set and the platform code is 2; the
		// finally block releases the lock even if the beep throws.
		if (jdk13 && platform==2)
			try {
				lockCarbon();
				sysBeep();
			} finally {
				releaseCarbon();
			}
		else
			Toolkit.getDefaultToolkit().beep();
	}
	
	protected int doGetWorkerPriority() {
		return WORKER_PRIORITY;
	}

	protected int doGetEventPriority() {
		return EVENT_PRIORITY;
	}

	public static Font makeFont(AFont afont) {
		// Each call builds a new Font from the AFont's name, style and size; the font getters
		// below all go through this conversion.
		Font font = new Font(afont.name,afont.style,afont.size);
		return font;
	}

	public static Font getDialogFont() {
		return makeFont(getDialogAFont());
	}


	public static Font getSmallDialogFont() {
		return makeFont(getSmallDialogAFont());
	}

	public static Font getBiggerLabelFont() {
		return makeFont(getBiggerLabelAFont());
	}
		
	public static Font getStandardLabelFont() {
		return makeFont(getStandardLabelAFont());
	}

	public static Font getSmallerLabelFont() {
		return makeFont(getSmallerLabelAFont());
	}
	
	public static Font getSmallestLabelFont() {
		return makeFont(getSmallestLabelAFont());	
	}
	
	public static DataFlavor getDataFlavorForBytes() {
		DataFlavor retFlavor;
	// Codes 1 and 2 get an InputStream-class flavor whose MIME text depends on isJDK13, and every
	// other code gets a plain octet-stream flavor. DataFlavor throws ClassNotFoundException when
	// the representation class cannot be loaded, and that is turned into a ProgramError.
	if (platform == 1 || platform == 2) {
	try {
	if (Platform.isJDK13())
	retFlavor = new DataFlavor("application/x-mac-ostype-48455841; class=java.io.InputStream");
	else
	retFlavor = new DataFlavor("application/x-mac-data; ostype=HEXA; class=java.io.InputStream");
	} catch (ClassNotFoundException ex) {
	System.out.println("getDataFlavorForBytes: " + ex.toString());
	throw new ProgramError("Platform_Swing.getDataFlavorForBytes");
	}
	}
	else
		retFlavor = new DataFlavor("application/octet-stream","byte data");
		return retFlavor;
	}

	public static DataFlavor getDataFlavorForBits() {
		DataFlavor retFlavor;
	// Same selection as getDataFlavorForBytes, with different MIME text in each branch and a
	// different presentable name on the fallback.
	if (platform == 1 || platform == 2) {
	try {
	if (Platform.isJDK13())
	retFlavor = new DataFlavor("application/x-mac-ostype-42495453; class=java.io.InputStream");
	else
	retFlavor = new DataFlavor("application/x-mac-data; ostype=BITS; class=java.io.InputStream");
	} catch (ClassNotFoundException ex) {
	System.out.println("getDataFlavorForBytes: " + ex.toString());
	throw new ProgramError("Platform_Swing.getDataFlavorForBytes");
	}
	}
	else
		retFlavor = new DataFlavor("application/octet-stream","bit data");
		return retFlavor;
	}

	public static Font getUnicodeMonospacedFont() {
		return makeFont(getUnicodeMonospacedAFont());
	}
	
	public static int getSecondaryAcceleratorMask() {
		int mask;
		// Ctrl for platform code 3, Alt for every other code.
		if (platform == 3)
			mask = InputEvent.CTRL_MASK;
		else
			mask = InputEvent.ALT_MASK;
			
		return mask;
	}
		
	public boolean getIsCocoaBased() {
		return false;
	}

	public IProgressBar getProgressBar() {
		IProgressBar bar;
		// Only platform 2 gets a bar; every other code returns null, so callers must handle having
		// no progress bar.
		if (platform == 2)
			bar = new ProgressBar_OSX();
		else if (platform == 1)
			bar = null;
		else
			bar = null;
		return bar;
	}

	public static Border getEditTextBorder() {
		Border retBorder;
		// Both JDK branches give an EtchedBorder; codes other than 2 get null.
		if (platform == 2)
			if (Platform.isJDK13())
				retBorder = new EtchedBorder();
			else
				retBorder = new EtchedBorder();
		else if (platform == 1)
			retBorder = null;
		else
			retBorder = null;
		
		return retBorder;
	}

	public static void drawTabBarBorder(Graphics g,JPanel panel,int barHeight) {
		int barWidth = panel.getWidth();
		// Lines are inset by one pixel so they stay inside the bar: with width 200 and barHeight
		// 20, the bottom line runs from (0,19) to (199,19). Platform 1 also draws the right edge
		// at x = 199, and other codes draw nothing.
		if (platform == 1) {
			g.drawLine(barWidth-1,0,barWidth-1,barHeight-1);
			g.drawLine(0,barHeight-1,barWidth-1,barHeight-1);
		}
		else if (platform == 2) {
			// The color is set on the caller's Graphics, so later drawing with g stays gray.
			g.setColor(Color.gray);
			g.drawLine(0,barHeight-1,barWidth-1,barHeight-1);
		}
	}

	public static void disableLongScrollBar(LongScrollBar_Swing lsb) {
		// Platform 1 disables the bar; platform 2 leaves it enabled and calls
		// setEmptyProperties(false); other codes change nothing.
		if (platform == 1)
			lsb.setEnabled(false);
		else if (platform == 2)
			lsb.setEmptyProperties(false);
	}

	public static void disableJScrollBar(JScrollBar jsb) {
		if (platform == 1)
			jsb.setEnabled(false);
		else if (platform == 2) {
			// The bar stays enabled, but the extent of 2 is no smaller than the 0-to-1 span, so
			// the thumb covers the whole range and there is nothing to scroll.
			int newValue = 0;
			int newExtent = 2;
			int newMin = 0;
			int newMax = 1;
			jsb.getModel().setRangeProperties(newValue,newExtent,newMin,newMax,false);
		}
	}
}
