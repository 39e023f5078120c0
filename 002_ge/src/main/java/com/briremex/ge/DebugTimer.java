/*
 * Static stopwatch that prints to standard output. start sets both marks, delta prints the time
 * since the previous mark, and elapsed prints the time since start; each of these moves the
 * previous mark. The marks are static and shared by all callers.
 */
package com.briremex.ge;

import java.util.Date;

public class DebugTimer {
	static long start = 0;
	static long previous = 0;
	static long next = 0;
	
	public static void start(String label) {
		Date now = new Date();
		start = now.getTime();
		previous = start;
		System.out.println("\nDebugTimer " + label);
	}
	
	
	public static void delta(String label) {
		Date now = new Date();
		long next = now.getTime();
		System.out.println("DebugTimer " + label + " delta = " + timeStr(next - previous));
		previous = next;
	}
	

	public static void elapsed(String label) {
		Date now = new Date();
		long next = now.getTime();
		System.out.println("DebugTimer " + label + " elapsed = " + timeStr(next - start));
		previous = next;
	}
	

	/**
	 * Formats milliseconds as seconds with three decimals by padding to at least four digits, e.g.
	 * 42 gives "0.042" and 12345 gives "12.345".
	 */
	public static String timeStr(long msec) {
		String str = Long.toString(msec);
		while (str.length() < 4)
			str = "0" + str;
		int len = str.length();
		return str.substring(0, len-3) + "." + str.substring(len-3);
	}
}
