/*
 * Mutable width and height pair, stored as given with no range checks.
 */
package com.briremex.ge;

public class ADimension
{
	public int width, height;
		
	public ADimension(int nwidth, int nheight)
	{ width = nwidth; height = nheight; }
}
