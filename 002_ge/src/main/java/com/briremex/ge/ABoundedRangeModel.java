package com.briremex.ge;

import java.util.Observable;

/**
 * Int-valued twin of ALongBoundedRangeModel, for the column scroll bar. Observers are notified
 * only when a property really changes, since the Swing adapter writes every change straight back.
 */
public class ABoundedRangeModel extends Observable
{
	private int value = 0;
	private int extent = 0;
	private int min = 0;
	private int max = 100;
	private boolean isAdjusting = false;

	public ABoundedRangeModel()
	{
	}

	public int getValue() { return value; }
	public int getExtent() { return extent; }
	public int getMinimum() { return min; }
	public int getMaximum() { return max; }
	public boolean getValueIsAdjusting() { return isAdjusting; }

	/**
	 * The clamps run in this order: min is pulled down to max, min and max widen to take in value,
	 * then extent is cut to fit below max. Example: value 90, extent 20, max 100 gives extent 10.
	 */
	public void setRangeProperties(int newValue, int newExtent, int newMin, int newMax, boolean adjusting)
	{
		if (newMin > newMax)
			newMin = newMax;
		if (newValue > newMax)
			newMax = newValue;
		if (newValue < newMin)
			newMin = newValue;
		// The long sum keeps a large extent plus value from overflowing int and slipping past the
		// check.
		if ((long)newExtent + newValue > newMax)
			newExtent = newMax - newValue;
		if (newExtent < 0)
			newExtent = 0;

		if (newValue != value || newExtent != extent || newMin != min || newMax != max
				|| adjusting != isAdjusting)
		{
			value = newValue;
			extent = newExtent;
			min = newMin;
			max = newMax;
			isAdjusting = adjusting;
			setChanged();
			notifyObservers();
		}
	}
}
