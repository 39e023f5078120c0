package com.briremex.ge;

/**
 * Plain mutable margins, in java.awt.Insets order.
 */
public class AInsets
{
	public int top, left, bottom, right;

	/**
	 * The arguments follow the field order: top, left, bottom, right.
	 */
	public AInsets(int ntop, int nleft, int nbottom, int nright)
	{ top = ntop; left = nleft; bottom = nbottom; right = nright; }
}
