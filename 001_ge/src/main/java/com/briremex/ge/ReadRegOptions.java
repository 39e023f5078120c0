/*
 * Holds registration fields and loads them from the Icon.pict file beside the application. read
 * fills a ByteArray from that file, undoes its shift mask and decodes the bytes as two-byte
 * characters. It then splits the text on NUL characters. Any failure yields a default instance, so
 * read returns an object rather than null or an exception.
 */
package com.briremex.ge;

import java.io.File;
import java.io.FileInputStream;

public class ReadRegOptions {
	/**
	 * Defaults are empty strings, and sn is -1; read never assigns sn, so it keeps -1 from
	 * loading.
	 */
	public String	name = new String("");
	public String	org = new String("");
	public String	code = new String("");
	public int		sn = -1;
	public String	tag = "";

	public ReadRegOptions() {
	}

	/**
	 * Field-by-field copy of another registration.
	 */
	public ReadRegOptions(ReadRegOptions registration) {
		name = registration.name;
		org = registration.org;
		code = registration.code;
		sn = registration.sn;
		tag = registration.tag;
	}

	protected static String getRegPath() {
		return StartData.jarParentPath + "/Icon.pict";
	}

	/**
	 * Expects text shaped as name NUL org NUL code NUL tag. With fewer than three NULs an indexOf
	 * returns -1, substring throws, and the catch returns defaults.
	 */
	public static ReadRegOptions read() {
		ReadRegOptions regOptions = new ReadRegOptions();
		try {
			File file = new File(getRegPath());
			FileInputStream fis = new FileInputStream(file);
			ByteArray data = new ByteArray();
			data.read(fis);
			fis.close();
			data.shift();
			String str = data.getText();
			int token1 = str.indexOf(0);
			int token2 = str.indexOf(0, token1+1);
			int token3 = str.indexOf(0, token2+1);
			regOptions.name = str.substring(0, token1);
			regOptions.org = str.substring(token1+1, token2);
			regOptions.code = str.substring(token2+1, token3);
			// Starts at token3, not token3 + 1, so the tag keeps its leading NUL:
			// "Ann\0Org\0X1\0t" yields the tag "\0t".
			regOptions.tag = str.substring(token3);
		} catch (Exception e) {
			regOptions = new ReadRegOptions();
		}
		return regOptions;
	}
}
