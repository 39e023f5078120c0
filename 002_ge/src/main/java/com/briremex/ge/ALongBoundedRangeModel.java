package com.briremex.ge;

import java.util.Observable;

/**
 * Long-valued bounded range (value, extent, minimum, maximum, valueIsAdjusting) for the row
 * scroll bar and the thumbwheels. The values are constrained as in Swing's
 * DefaultBoundedRangeModel. Observers are notified only when a property really changes, since
 * the Swing adapter writes every change straight back.
 */
public class ALongBoundedRangeModel extends Observable
{
	private long value = 0;
	private long extent = 0;
	private long min = 0;
	private long max = 100;
	private boolean isAdjusting = false;

	public ALongBoundedRangeModel()
	{
	}

	public long getValue() { return value; }
	public long getExtent() { return extent; }
	public long getMinimum() { return min; }
	public long getMaximum() { return max; }
	public boolean getValueIsAdjusting() { return isAdjusting; }

	/** the value is kept within minimum .. maximum - extent */
	public void setValue(long newValue)
	{
		newValue = Math.max(newValue, min);
		if (newValue + extent > max)
			newValue = max - extent;
		setRangeProperties(newValue, extent, min, max, isAdjusting);
	}

	public void setValueIsAdjusting(boolean b)
	{
		setRangeProperties(value, extent, min, max, b);
	}

	/**
	 * The clamps apply in order. First min is pulled down to max. Then a value outside the range
	 * widens max or min instead of moving. Last, extent is cut to max - value and floored at 0.
	 * Example: value 120, extent 10 and range 0..100 give range 0..120 and extent 0.
	 */
	public void setRangeProperties(long newValue, long newExtent, long newMin, long newMax, boolean adjusting)
	{
		if (newMin > newMax)
			newMin = newMax;
		if (newValue > newMax)
			newMax = newValue;
		if (newValue < newMin)
			newMin = newValue;
		if (newExtent + newValue > newMax)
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
