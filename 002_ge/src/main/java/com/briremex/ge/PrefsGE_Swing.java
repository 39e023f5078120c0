package com.briremex.ge;

import java.io.File;

/**
 * Adds Swing-only defaults for heap size, user memory and Java version. On load, it replaces the
 * stored heapSize with the limit actually in effect.
 */
public class PrefsGE_Swing extends PrefsGE {

	public void setDefaultValues() {
		super.setDefaultValues();
		
		setIntProperty("heapSize",128);	// always in megabytes
		// Total user memory converted from bytes to whole megabytes.
		int userMem = (int)(Platform.getUserMem() / (1024L * 1024L));
		setIntProperty("userMem",userMem);
		setStringProperty("javaVersion","1.4+");
	}
	
	public void load(File prefFile) {
		super.load(prefFile);
		
		int heapSize = 64;
		long heapLimit = Platform.getInstance().getCurrentHeapLimit();
		// A limit of -1 or 0 falls back to 64, so heapSize from the file never survives a load;
		// 268435456 bytes gives 256.
		if (heapLimit>0)
			heapSize = (int)(heapLimit / (1024L * 1024L));
		setIntProperty("heapSize",heapSize);
	}
	
}
