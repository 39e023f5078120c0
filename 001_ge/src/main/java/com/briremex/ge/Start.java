/*
 * Launches the application. It sets the system look and feel, and when "General Edit.jar" is
 * missing it rebuilds that jar from an encoded "Update" file and a user-chosen earlier version. It
 * then shows a splash window, loads AppGE_Swing from the jar through its own class loader and
 * calls its static start method with the splash. Failures at any step go to exitAlert, whose modal
 * dialog ends the process when dismissed.
 */
package com.briremex.ge;

import java.awt.Button;
import java.awt.Canvas;
import java.awt.Color;
import java.awt.Dialog;
import java.awt.Dimension;
import java.awt.FileDialog;
import java.awt.Font;
import java.awt.FontMetrics;
import java.awt.Frame;
import java.awt.Graphics;
import java.awt.GridBagConstraints;
import java.awt.GridBagLayout;
import java.awt.Image;
import java.awt.Insets;
import java.awt.MediaTracker;
import java.awt.Panel;
import java.awt.Rectangle;
import java.awt.TextArea;
import java.awt.Toolkit;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;
import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLClassLoader;
import java.util.Date;

import javax.swing.UIManager;

public class Start {
	public static void main(String argv[]) {
		System.out.println("Starting QGE with Java " + System.getProperty("java.version"));
		System.out.println("Start: StartData.LITE = " + StartData.LITE);
		try {
			UIManager.setLookAndFeel(UIManager.getSystemLookAndFeelClassName());
		} catch (Exception exc) {
			// Both the OK button and the close box of the alert call System.exit.
			exitAlert("Error loading Java Look & Feel:\n" + exc);
		}
		File targetJarFile = new File(StartData.jarParentPath, "General Edit" + ".jar");
		if (!targetJarFile.exists()) {
			System.out.println("no main jar");
			update(targetJarFile);
		}
		Window splash = new Splash();
		try {
			// A separate class loader on the target jar means the main application classes come
			// from that jar.
			URL[] classPath = new URL[] { targetJarFile.toURL() };
			URLClassLoader loader = new URLClassLoader(classPath);
			// The method is called with a null target, so it must be a public static
			// start(Window).
			Class normalClass = loader.loadClass("com.briremex.ge.AppGE_Swing");
			Class[] types = {(windowClass == null ?
					(windowClass = classForName("java.awt.Window")) : windowClass)};
			Object[] initargs = {splash};
			Method m = normalClass.getMethod("start", types);
			m.invoke(null, initargs);
		} catch (InvocationTargetException e) {
			// Unwraps the reflective wrapper so the alert shows the exception thrown inside start.
			exitAlert("" + e.getTargetException());
		} catch (Exception e) {
			exitAlert("" + e);
		}
	}

	/**
	 * The Update file holds one signed byte N, then N big-endian CRC32 values, then N-1 digests,
	 * then the payload. With N = 3 and a 20-byte digest the header is 1 + 24 + 40 = 65 bytes. The
	 * first checksum entry equal to the old file's CRC32 selects entry i. The payload is
	 * XOR-decoded into the target jar with the old file's digest, and for i > 0 that digest is
	 * first XORed into digest i-1.
	 */
	public static void update(File targetJarFile) {
		File updateFile = new File(StartData.jarParentPath, "Update");
		if (!updateFile.exists())
			exitAlert("This application appears to be damaged");
		if (!(updateFile.canWrite() && updateFile.canRead()))
			exitAlert("In order to complete the update, you must have read and write access to the application");

		// A null path means the dialog was cancelled, so the process exits without an alert.
		String oldPath = askOldVersion();
		if (oldPath == null)
			System.exit(0);
		File newIconPictFile = new File(StartData.jarParentPath, "Icon.pict");
		File oldFile = new File(oldPath);
		boolean isAppBundle = false;
		// A chosen directory is treated as an application bundle whose jar sits under
		// Contents/Resources/Java.
		if (oldFile.isDirectory()) {
			oldFile = new File(
					oldPath + File.separator +
					"Contents" + File.separator +
					"Resources" + File.separator +
					"Java" + File.separator +
					"General Edit.jar");
			isAppBundle = true;
		}
		if (!oldFile.exists())
			exitAlert("The file you selected cannot be updated.");
		if (!oldFile.canRead())
			exitAlert("In order to complete the update, you must have read access to the old version");

		try {
			ByteArray updateData = new ByteArray(updateFile);
			ByteArray oldData = new ByteArray(oldFile);

			// read header: source checksums, then source digests
			int k=0;
			// A count above 127 reads as negative and 0 makes a negative digest count; either
			// makes an array size negative and throws into the catch below.
			byte sourceCount = updateData.get(k++);
			long sourceChecksum[] = new long[sourceCount];
			// Entry 0 uses the old file's digest unchanged, so only the other N-1 entries need a
			// stored digest.
			byte sourceDigest[][] = new byte[sourceCount - 1][];
			int i;
			for (i = 0; i < sourceCount; i++) {
				sourceChecksum[i] = updateData.getLong(k);
				k += 8;
			}
			int digestLength = ByteArray.digestLength();
			for (i = 0; i < sourceCount - 1; i++) {
				sourceDigest[i] = updateData.get(k, digestLength);
				k += digestLength;
			}
			// Removing the header aligns key byte 0 with payload byte 0 for the XOR below.
			updateData.remove(0, k);

			// compare checksum
			long oldChecksum;
			int index = -1;
			for (i = 0; i < sourceCount && index < 0; i++) {
				oldChecksum = oldData.checksum();
				if (sourceChecksum[i] == oldChecksum)
					index = i;
			}
			if (index < 0)
				exitAlert("The file you selected cannot be updated.");

			// derive the key from the old version and decode the update
			byte[] key = oldData.digest();
			// With index 2 the key is sourceDigest[1] XOR digest(old file), byte by byte.
			if (index > 0) {
				ByteArray other = new ByteArray(sourceDigest[index - 1]);
				other.xor(key);
				key = other.getArray();
			}
			updateData.xor(key);
			updateData.write(targetJarFile);
			ByteArray updateTime = new ByteArray();
			long time = (new Date()).getTime();
			updateTime.add(time);
			// Overwrites the consumed Update file with the current time as 8 big-endian bytes.
			updateTime.write(updateFile);
			if (!isAppBundle) {
				File checksumFile = new File(StartData.jarParentPath, "checksum");
				// The checksum file must hold at least 8 bytes, or getLong throws into the catch.
				ByteArray checksumData = new ByteArray(checksumFile);
				long checksum = checksumData.getLong(0);
				// Only the first long is kept; it is XORed with the same time stored in the Update
				// file.
				checksum ^= time;
				checksumData.clear();
				checksumData.add(checksum);
				checksumData.write(checksumFile);
			} else {
				updateFile.delete();
				File oldIconPictFile = new File(
						oldPath + File.separator +
						"Contents" + File.separator +
						"Resources" + File.separator +
						"Java" + File.separator +
						"Icon.pict");
				if (oldIconPictFile.exists()) {
					ByteArray oldIconPictData = new ByteArray(oldIconPictFile);
					// Copies the old bundle's registration file beside the new jar so
					// ReadRegOptions.read can find it.
					oldIconPictData.write(newIconPictFile);
				}
			}
		} catch (Exception e) {
			exitAlert("" + e);
		}
	}

	/**
	 * Lazily cached Class objects, filled on first use through classForName.
	 */
	static Class	startClass;
	static Class	windowClass;

	/**
	 * Undecorated splash window owned by a hidden Frame, laid out as one GridBag column and shown
	 * from its constructor.
	 */
	static class Splash extends Window {
		public Splash() {
			super(new Frame());
			setBackground(UIManager.getColor("Panel.background"));
			Panel contents = new LFPanel();
			add(contents);
			contents.setLayout(new GridBagLayout());
			GridBagConstraints gridBag = new GridBagConstraints();

			gridBag.gridx = 0;
			gridBag.gridy = 0;
			gridBag.weightx = 0.0;
			gridBag.weighty = 0.0;
			gridBag.gridwidth = 1;
			gridBag.gridheight = 1;
			gridBag.fill = gridBag.NONE;
			gridBag.insets = new Insets(10, 0, 0, 20);
			gridBag.anchor = gridBag.EAST;

			// display registration if available
			ReadRegOptions regOptions = ReadRegOptions.read();
			if (regOptions != null) {
				boolean shiftDown = false;

				TightLabel serialLabel = new TightLabel(shiftDown ?
						"N\u00ba " + regOptions.sn : regOptions.name);
				serialLabel.setFont(new Font("SansSerif", Font.PLAIN, 10));
				contents.add(serialLabel, gridBag);
				gridBag.gridy++;

				gridBag.insets = new Insets(0, 0, 0, 20);
				TightLabel codedNameLabel = new TightLabel(shiftDown ? regOptions.code : regOptions.org);
				codedNameLabel.setFont(new Font("SansSerif", Font.PLAIN, 10));
				contents.add(codedNameLabel, gridBag);
				gridBag.gridy++;
			}
			gridBag.gridx = 0;
			gridBag.weightx = 0.0;
			gridBag.weighty = 0.0;
			gridBag.gridwidth = 1;
			gridBag.gridheight = 1;
			gridBag.fill = gridBag.NONE;
			gridBag.insets = new Insets(0, 0, 0, 0);
			gridBag.anchor = gridBag.CENTER;

			try {
				// pathToJarParent returns the jar's directory with a trailing slash, and getParent
				// then climbs one level. For /A/B/x.jar the image URL becomes file:/A/Cover.gif.
				String jarParent = StartData.pathToJarParent(startClass == null ?
						(startClass = classForName("com.briremex.ge.Start")) : startClass);
				File jarFile = new File(jarParent);
				jarParent = "file:" + jarFile.getParent() + "/";
				Image image = Toolkit.getDefaultToolkit().getImage(new URL(jarParent + "Cover.gif"));
				ImageCanvas label = new ImageCanvas(image);
				gridBag.insets = new Insets(10, 0, 10, 0);
				contents.add(label, gridBag);
			} catch (Exception e) {
				// Image failures are only logged; the splash is still shown without the cover.
				System.out.println(e.toString());
			}

			String appName = "Ardenwick General Edit Pro";
			String version = "Version 2.0.2";
			TightLabel label1 = new TightLabel(appName);
			label1.setFont(new Font("SansSerif", Font.PLAIN, 14));
			gridBag.gridy++;
			gridBag.insets = new Insets(5, 0, 0, 0);
			contents.add(label1, gridBag);

			TightLabel label2 = new TightLabel(version);
			label2.setFont(new Font("SansSerif", Font.PLAIN, 11));
			gridBag.gridy++;
			gridBag.insets = new Insets(8, 0, 0, 0);
			contents.add(label2, gridBag);

			TightLabel label3 = new TightLabel("Copyright \u00a9 1997-2007 Ardenwick Software.");
			label3.setFont(new Font("SansSerif", Font.PLAIN, 10));
			gridBag.gridy++;
			gridBag.insets = new Insets(12, 20, 0, 20);
			contents.add(label3, gridBag);

			TightLabel label4 = new TightLabel("All rights reserved.");
			label4.setFont(new Font("SansSerif", Font.PLAIN, 10));
			gridBag.gridy++;
			gridBag.insets = new Insets(0, 20, 20, 20);
			contents.add(label4, gridBag);

			pack();
			Rectangle rect = getBounds();
			Dimension size = Toolkit.getDefaultToolkit().getScreenSize();
			int x = (size.width - rect.width) / 2;
			// Centers horizontally and places the window one third of the way down; a 300x300
			// window on 1200x900 lands at (450, 200).
			int y = (size.height - rect.height) / 3;
			setLocation(x, y);

			show();
		}
	}

	public static String askOldVersion() {
		// Asks the platform file dialog to let a package directory be chosen as a single item.
		System.setProperty("com.apple.macos.use-file-dialog-packages", "true");
		FileDialog fileDialog = new FileDialog(new Frame(),
				"Select previous version of General Edit to be updated", FileDialog.LOAD);
		fileDialog.show();
		String path = null;
		if (fileDialog.getFile() != null)
			path = fileDialog.getDirectory() + fileDialog.getFile();
		// Directory plus file name of the choice, or null if nothing was chosen.
		return path;
	}

	public static class ImageCanvas extends Canvas {
		Image image;

		/**
		 * Blocks until the image has loaded so getWidth and getHeight return real sizes; an
		 * interrupt propagates to the caller.
		 */
		public ImageCanvas(Image image) throws InterruptedException {
			this.image = image;
			MediaTracker mt = new MediaTracker(this);
			mt.addImage(image, 1);
			mt.waitForAll();
			setSize(image.getWidth(this), image.getHeight(this));
		}

		public void paint(Graphics g) {
			super.paint(g);
			g.drawImage(image, 0, 0, this);
		}
	}

	/**
	 * Canvas label sized exactly to its text's width and line height, with no padding.
	 */
	public static class TightLabel extends Canvas {
		String		text;
		Font		font = new Font("SansSerif", Font.PLAIN, 11);
		FontMetrics	fm = getFontMetrics(font);

		public TightLabel(String text) {
			this.text = text;
			adjustSize();
		}

		/**
		 * Recomputes metrics and size so the canvas always fits the current font.
		 */
		public void setFont(Font font) {
			this.font = font;
			fm = getFontMetrics(font);
			adjustSize();
		}

		private void adjustSize() {
			setSize(fm.stringWidth(text), fm.getHeight());
		}

		public void paint(Graphics g) {
			super.paint(g);
			g.setColor(Color.black);
			g.setFont(font);
			// Drawing the baseline at the ascent puts the top of the text at y = 0.
			g.drawString(text, 0, fm.getAscent());
		}
	}

	public static void exitAlert(String msg) {
		new ExitAlert(msg);
	}

	/**
	 * Modal error dialog built and shown in its constructor; OK and window closing both exit with
	 * status 0.
	 */
	static class ExitAlert extends Dialog {
		protected Insets previousInsets;

		public ExitAlert(String msg) {
			super(new Frame(), "Error", true);
			setResizable(false);
			setBackground(UIManager.getColor("Panel.background"));
			Panel contents = new LFPanel();
			add(contents);
			contents.setLayout(new GridBagLayout());
			GridBagConstraints gridBag = new GridBagConstraints();

			gridBag.gridx = 0;
			gridBag.gridy = 0;
			gridBag.weightx = 1.0;
			gridBag.weighty = 1.0;
			gridBag.gridwidth = 1;
			gridBag.gridheight = 1;
			gridBag.fill = gridBag.BOTH;
			gridBag.insets = new Insets(20, 20, 0, 20);
			gridBag.anchor = gridBag.CENTER;

			UIManager.put("TextArea.margin", new Insets(5, 5, 5, 5));
			TextArea text = new TextArea(msg, 10, 40, TextArea.SCROLLBARS_NONE);
			text.setEditable(false);
			text.setFont(new Font("Dialog", Font.PLAIN, 12));
			text.setBackground(null);
			contents.add(text, gridBag);

			gridBag.gridx = 0;
			gridBag.gridy = 2;
			gridBag.weightx = 0.0;
			gridBag.weighty = 0.0;
			gridBag.gridwidth = 1;
			gridBag.gridheight = 1;
			gridBag.fill = gridBag.NONE;
			gridBag.insets = new Insets(10, 0, 15, 18);
			gridBag.anchor = gridBag.EAST;
			Button okButton = new Button(" OK ");
			contents.add(okButton, gridBag);
			okButton.addActionListener(new ActionListener() {
				public void actionPerformed(ActionEvent e) {
					System.exit(0);
				}
			});

			addWindowListener(new WindowAdapter() {
				public void windowClosing(WindowEvent e) {
					System.exit(0);
				}
			});

			pack();
			show();
		}
	}

	public static class LFPanel extends Panel {
		/**
		 * Paints the look-and-feel panel colour over the whole panel after the default painting.
		 */
		public void paint(Graphics g) {
			super.paint(g);
			Rectangle rect = getBounds();
			g.setColor(UIManager.getColor("Panel.background"));
			g.fillRect(0, 0, rect.width, rect.height);
		}
	}

	/**
	 * Turns the checked ClassNotFoundException into an unchecked NoClassDefFoundError.
	 */
	static Class classForName(String name) {
		try {
			return Class.forName(name);
		} catch (ClassNotFoundException exc) {
			throw new NoClassDefFoundError(exc.getMessage());
		}
	}
}
