import java.io.File;

import com.briremex.ge.AppGE;
import com.briremex.ge.ByteArray;
import com.briremex.ge.StartData;

/**
 * Last packaging step, run with the bundle's Start.jar first on the class path: writes the
 * bundle's Contents/Resources/Java/checksum with the program's own AppGE.checksumFiles, over the
 * files, in the order and with the executable that AppGE_Swing.start1 checks, as 8 bytes
 * big-endian (ByteArray.add(long)).
 */
public class WriteChecksum {
	public static void main(String[] args) throws Exception {
		// The start-up check must see these same five paths in this order, or its sum differs from
		// the one stored here.
		String[] paths = new String[5];
		paths[0] = "PkgInfo";
		paths[1] = "Resources/Java/Start.jar";
		paths[2] = "Resources/Java/General Edit.jar";
		paths[3] = "Resources/Java/libQGE.jnilib";
		paths[4] = "Resources/QGE App.icns";
		// The jar folder is Contents/Resources/Java; three levels up is the bundle folder, whose
		// Contents/MacOS holds the executable.
		String folderString = new File(StartData.jarParentPath).getParentFile().
				getParentFile().getParent() + "/Contents/MacOS";
		// File.length() gives 0 for a missing file, so a missing executable is summed as length 0
		// rather than failing.
		long executableLength = new File(folderString + "/Start").length();

		ByteArray checksum = new ByteArray();
		checksum.add(AppGE.checksumFiles(paths, executableLength));
		checksum.write(new File(StartData.jarParentPath, "checksum"));
	}
}
