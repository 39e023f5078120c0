package com.briremex.ge;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.io.FileOutputStream;
import java.util.zip.CRC32;

import org.junit.Test;

public class ByteArrayTest {
	// The bundle checksum sums ByteArray(file).checksum() per file: it must be the CRC-32 of the
	// file's bytes alone, even when the file is read in several buffers and the array grew past it.
	@Test
	public void checksumOfFileReadInPiecesIsCrcOfItsBytes() throws Exception {
		// Two full read buffers plus 17 bytes, so the last read is partial and the array can hold
		// more than the file's length.
		byte[] bytes = new byte[ByteArray.READ_BUFFER_SIZE * 2 + 17];
		for (int i = 0; i < bytes.length; i++)
			bytes[i] = (byte) (i * 31 + 7);
		File file = File.createTempFile("bundle", ".bin");
		file.deleteOnExit();
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(bytes);
		}
		CRC32 crc = new CRC32();
		crc.update(bytes);
		ByteArray data = new ByteArray(file);
		assertEquals(bytes.length, data.size());
		assertEquals(crc.getValue(), data.checksum());
	}
}
