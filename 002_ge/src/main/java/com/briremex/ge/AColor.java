/*
 * Holds an RGB colour as three public ints, with shared constants for common shades; the
 * constructor stores values unchanged, so nothing keeps them within 0 to 255.
 */
package com.briremex.ge;

public class AColor
{
	public static final AColor white = new AColor(255, 255, 255);
	public static final AColor lightGray = new AColor(192, 192, 192);
	public static final AColor gray = new AColor(128, 128, 128);
	public static final AColor darkGray = new AColor(64, 64, 64);
	public static final AColor black = new AColor(0, 0, 0);
	public static final AColor red = new AColor(255, 0, 0);
	public static final AColor blue = new AColor(0, 0, 255);
	
	public int r,g,b;
	
	public AColor(int red, int green, int blue)
	{ r = red; g = green; b = blue; }
	
	public int getRed() { return r; }
	public int getGreen() { return g; }
	public int getBlue() { return b; }
}
