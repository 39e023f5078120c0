/*
 * Loads a file's catalog metadata into the inherited byte buffer and writes edited catalog bytes
 * back. importData lays out a fork-index byte, a copy of the catalog info and the HFileInfo bytes.
 * It records where each block and the creator and file-type fields start. If reading fails, it
 * uses a 9-byte layout with placeholder codes instead. Offsets are kept in bytes and multiplied by
 * 8 for the bit-addressed accessors. exportData relies on those offsets, so importData must run
 * first.
 */
package com.briremex.ge;

import java.io.File;

public class DataMetaFileOSX extends DataMeta {
	private static final long FORK = 0;
	
	public static final int FSCATINFO_CREATOR = 76;
	public static final int FSCATINFO_FILE_TYPE = 72;
	protected int hFileInfo;
	protected int fsCatalogInfo;
	protected long lastModified = 0;
	/**
	 * Catalog bytes as last read or written; passed to writeFSCatalogInfo next to the edited bytes
	 * as the baseline.
	 */
	protected byte[] originalFSCatalogInfo = null;
	/**
	 * Byte offsets of the 4-byte creator and file-type fields inside the buffer.
	 */
	protected int creatorOffset, fileTypeOffset;
	
	
	
	public void importData(File file) {
		// fallback layout: 0=fork-index 1=saveAsCreator 5=saveAsFileType
		lastModified = file.lastModified();
		setSizeBytes(2);
		setByteAt(FORK, (byte) 0, true);
		try {
			originalFSCatalogInfo = FileMetaCarbon.readFSCatalogInfo(file);
			// The catalog block starts right after the two leading bytes sized by setSizeBytes(2).
			fsCatalogInfo = (int) byteSize();
			appendBytes(FileMetaCarbon.readFSCatalogInfo(file));
			hFileInfo = (int) byteSize();
			appendBytes(FileMetaCarbon.readHFileInfo(file));
			creatorOffset = fsCatalogInfo + FSCATINFO_CREATOR;
			fileTypeOffset = fsCatalogInfo + FSCATINFO_FILE_TYPE;
		} catch (Exception e) {
			// Fallback layout in bytes: fork index at 0, creator at 1..4 and file type at 5..8,
			// hence 9 bytes. creatorOffset 1 becomes bit offset 8.
			setSizeBytes(9);
			creatorOffset = 1;
			fileTypeOffset = 5;
			byte[] osType = TextEncoding.mac8BitStringToBytes("????");
			setBytesAt(creatorOffset*8, osType, true);
			setBytesAt(fileTypeOffset*8, osType, true);
		}
	}
	
	
	public void exportData(File file) throws Exception {
		int infoSize = FileMetaCarbon.getSizeFSCatalogInfo();
		// Reads infoSize bytes from the start of the catalog block; both values are converted to
		// bits for the accessor.
		byte[] info = bytesAt(fsCatalogInfo*8, infoSize*8, true);
		FileMetaCarbon.writeFSCatalogInfo(file, info, originalFSCatalogInfo);
		originalFSCatalogInfo = FileMetaCarbon.readFSCatalogInfo(file);	// update with changes
	}
	
	
	public void setForkIndex(int forkIndex) {
		// The fork index is written while change counting is suspended, and observers are notified
		// explicitly afterwards.
		suspendChangeCount();
		setByteAt(FORK, (byte) forkIndex, true);
		resumeChangeCount();
		notifyObservers();
	}
	
	
	public long getLastModified() {
		return lastModified;
	}


	public void updateLastModified(File file) {
		lastModified = file.lastModified();
	}


	public int getSaveAsCreator() {
		return (int) bits32At(creatorOffset*8, 32, true);
	}
	
	
	public int getSaveAsFileType() {
		return (int) bits32At(fileTypeOffset*8, 32, true);
	}


	public void setSaveAsCreator(int creator) {
		setBits32At(creator, creatorOffset*8, 32, true);
	}


	public void setSaveAsFileType(int fileType) {
		setBits32At(fileType, fileTypeOffset*8, 32, true);
	}
	
	
	public String getDefaultStructText() {
		String offsetStr = 
			"const creatorOffset = " + creatorOffset + ";\n" + 
			"const fileTypeOffset = " + fileTypeOffset + ";\n" + 
			"const hFileInfo = " + hFileInfo + ";\n" + 
			"const fsCatalogInfo = " + fsCatalogInfo + ";\n" ;
		// Prepends the current offsets as constants so the resource text can refer to them.
		String str = AppGE.getStringResource("structMetaFileOSX.txt");
		return offsetStr + str;
	}
}
