/*
 * Keeps string key/value preferences in a Properties table and tracks whether any setter has run
 * since the last load, so that save writes the file only after a change. The constructor fills
 * defaults through the subclass's setDefaultValues before anything is loaded. load then overlays
 * the file's keys, and keys missing from the file keep their defaults. The typed getters turn any
 * parse failure into a ProgramError.
 */
package com.briremex.ge;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.Properties;

public abstract class Prefs extends Properties {

	/**
	 * Set by every setter and cleared only by a successful load; save does not clear it, so each
	 * later save writes again.
	 */
	private boolean changed;
	
	public Prefs() {
		changed=false;
		// Defaults go through the setters, which leave changed true, so fresh preferences are
		// saved even if the file never loaded.
		setDefaultValues();
	}
	
	public abstract void setDefaultValues();
	
	public void save(File prefFile) {
		if (changed) {
			try {
				FileOutputStream out = new FileOutputStream(prefFile);
				store(out,"Example Editor Suite");
				out.close();
			} catch (Exception e) {
				if (AppGE.DEBUG) System.out.println("Prefs.save: "+e.toString());
				// A failed write is reported to the user rather than thrown.
				AppGE.getApp().warnAlert("Unable to save preferences.");
			}
		}
	}
	
	public void load(File prefFile) {
		try {
			FileInputStream in = new FileInputStream(prefFile);
			load(in);
			in.close();
			// Marked unchanged only after the file loaded; on failure the defaults stay in place
			// and still count as changed.
			changed=false;
		} catch (Exception e) {	// should usually be FileNotFound exception
			if (AppGE.DEBUG) System.out.println("Prefs.load: "+e.toString());
			AboutBox_Swing.setFollowWithBanner();
		}	
	}
	
	
	public String getStringProperty(String key) {
		return getProperty(key);
	}
		
	public int getIntProperty(String key) {
		int value;
		try {
			// A missing key gives null, parseInt then throws, and that becomes a ProgramError.
			value = Integer.parseInt(getProperty(key));			
		} catch (Exception e) {
			throw new ProgramError("Error in preferences");
		}
		return value;
	}
	
	public boolean getBooleanProperty(String key) {
		boolean value;
		try {
			// Boolean.valueOf never throws: a missing key or any text other than "true", ignoring
			// case, gives false.
			value = Boolean.valueOf(getProperty(key)).booleanValue();			
		} catch (Exception e) {
			throw new ProgramError("Error in preferences");
		}
		return value;
	}
	
	public AColor getColorProperty(String key) {
		AColor value;
		try {
			value = stringToColor(getProperty(key));			
		} catch (Exception e) {
			throw new ProgramError("Error in preferences");
		}
		return value;
	}
		
	public void setStringProperty(String key,String value) {
		put(key,value);
		changed = true;
	}
		
	public void setIntProperty(String key,int value) {
		put(key,Integer.toString(value));
		changed = true;
	}
		
	public void setBooleanProperty(String key,boolean value) {
		put(key,value?"true":"false");
		changed = true;
	}
		
	public void setColorProperty(String key,AColor value) {
		put(key,colorToString(value));
		changed = true;
	}
	
	
	
	public static String colorToString(AColor color) {
		byte[] rgb = new byte[3];
		
		// Each channel is cast to a byte, so 200 is stored as -56; stringToColor masks with 255 to
		// get 200 back.
		rgb[0] = (byte) color.getRed();
		rgb[1] = (byte) color.getGreen();
		rgb[2] = (byte) color.getBlue();
		
		return TextEncoding.bytesToHexString(rgb);
		
	}

	public static AColor stringToColor(String colorValueStr) {
		byte[] rgb = TextEncoding.hexStringToBytes(colorValueStr);
		// Expects at least three bytes from the decoded text, one for each of red, green and blue.
		return new AColor(rgb[0] & 255,rgb[1] & 255,rgb[2] & 255);
	}

}
