/*
 * Holds a boolean and an int side by side, with one change counter shared by both setters.
 */
package com.briremex.ge;

/**
 * Mutable boolean or int value, optionally settable only once.
 * Not thread-safe.
 *
 */
public class MutableFlag {
	public static final boolean SET_ONCE=true;
	private boolean booleanValue;
	private int intValue;
	private boolean setOnce=false;
	private long changeCount=0;
	public MutableFlag(boolean b) {
		booleanValue=b;
	}
	public MutableFlag(int i) {
		intValue=i;
	}
	public MutableFlag(boolean b,boolean setOnce) {
		booleanValue=b;
		this.setOnce=setOnce;
	}
	public MutableFlag(int i,boolean setOnce) {
		intValue=i;
		this.setOnce=setOnce;
	}
	public boolean getBooleanValue() {
		return booleanValue;
	}
	public int getIntValue() {
		return intValue;
	}
	public boolean setValue(boolean b) {
		// With setOnce, only the first accepted set of either kind succeeds: setValue(true)
		// followed by setValue(5) returns false for the second and leaves intValue unchanged.
		// Constructors do not count as a change.
		boolean valid=!setOnce || changeCount==0;
		if(valid) {
			booleanValue=b;
			changeCount++;
		}
		return valid;
	}
	public boolean setValue(int i) {
		boolean valid=!setOnce || changeCount==0;
		if(valid) {
			intValue=i;
			changeCount++;
		}
		return valid;
	}
}
