package com.briremex.ge;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;

import java.io.File;
import java.io.RandomAccessFile;

import org.junit.Test;

/**
 * The checksum the build writes into the bundle is the one AppGE_Swing.start1 accepts, and a
 * changed byte in a checked file is refused. Needs the bundle's Start.jar on the class path, so
 * that StartData.jarParentPath is the bundle's Contents/Resources/Java/.
 */
public class BundleChecksumIT {
	@Test
	public void builtBundlePassesAndChangedByteFails() throws Exception {
		// the files and the executable start1 checks
		String[] paths = { "PkgInfo", "Resources/Java/Start.jar", "Resources/Java/General Edit.jar",
				"Resources/Java/libQGE.jnilib", "Resources/QGE App.icns" };
		// jarParentPath is Contents/Resources/Java/, so two parents up is Contents, which the
		// paths above are relative to.
		File contents = new File(StartData.jarParentPath).getParentFile().getParentFile();
		// The executable's length is part of the checksum input.
		long executableLength = new File(contents, "MacOS/Start").length();

		assertFalse(AppGE.skipChecksum());
		assertEquals(AppGE.readChecksum(), AppGE.checksumFiles(paths, executableLength));

		RandomAccessFile pkgInfo = new RandomAccessFile(new File(contents, "PkgInfo"), "rw");
		int b = pkgInfo.read();
		try {
			pkgInfo.seek(0);
			// Flipping the low bit of the first byte is the smallest change that must alter the
			// checksum.
			pkgInfo.write(b ^ 1);
			assertNotEquals(AppGE.readChecksum(), AppGE.checksumFiles(paths, executableLength));
		} finally {
			pkgInfo.seek(0);
			pkgInfo.write(b);
			pkgInfo.close();
		}
	}
}
