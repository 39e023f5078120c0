/*
 * Mutable integer x and y pair stored as given.
 */
package com.briremex.ge;

public class APoint
{
	public int x, y;
	
	public APoint(int nx, int ny)
	{ x = nx; y = ny; }
}
