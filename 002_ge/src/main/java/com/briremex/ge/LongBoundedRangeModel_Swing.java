package com.briremex.ge;

import java.util.Observable;
import java.util.Observer;

import javax.swing.DefaultBoundedRangeModel;

/**
 * This is a modification of DefaultBoundedRangeModel to handle
 * "long" quantities which are then scaled into the range 0...2^^20
*/
class LongBoundedRangeModel_Swing
    extends DefaultBoundedRangeModel
    implements Observer
{
    /** fields */
    public static final int UNIT_INDICATOR = 1;
    /**
     * The scroll bar's block step is set to 16 scaled units so that setRangeProperties can
     * recognise a block move by the size of the change.
     */
    public static final int BLOCK_INDICATOR = 16;
        
    /**
     * A long range is mapped onto 0..SCALE; for example, with min 0 and max 4,000,000, a value of
     * 2,000,000 becomes 524288.
     */
    private static final long SCALE = 1048576;  // Scaled int range (2^20)
    
    public static final double SCALE_D = (double) SCALE;
    
    /** observed model */
    protected ALongBoundedRangeModel amodel;
    
    /** unit and block increments */
    private long unitIncrement;
    private long blockIncrement;
        
    /** incoming long values (set to int valued JScrollBar) */
    private long longValue;
    private long longExtent;
    private long longMin;
    private long longMax;
    
    /** disposeFields called from dispose */
    private void disposeFields()
    {
        amodel = null;
    }
    
    /** constructor */
    public LongBoundedRangeModel_Swing(ALongBoundedRangeModel amodel)
    {
        this.amodel = amodel;
        // Copies the observed model's current state before observing, so the scroll bar starts in
        // step with it.
        update( null, null );
        amodel.addObserver( this );
    }
    
    /** dispose */
    public void dispose()
    {
        if ( amodel != null )
        {
            amodel.deleteObserver( this );
        }
        
        disposeFields();
    }
    
    /** called from observer */
    public void update(Observable o, Object arg)
    {
        // The observable and arg parameters are ignored, and the state is always pulled from
        // amodel.
        setLongRangeProperties( amodel.getValue(), amodel.getExtent(),
            amodel.getMinimum(), amodel.getMaximum(),
            amodel.getValueIsAdjusting() );
    }
    
    /** fireStateChanged replicating state to model */
    protected void fireStateChanged()
    {
        super.fireStateChanged();
        // Every Swing change is pushed back into amodel as long values, which keeps the two models
        // in step.
        amodel.setRangeProperties( getLongValue(), getLongExtent(),
            getLongMinimum(), getLongMaximum(), getValueIsAdjusting() );
    }

    /**
     * Set the unit increment that is used when a sub scroll bar is pressed.
     * @param increment Increment used when "sub button" is pressed.
    */
    public void setUnitIncrement(long increment)
    {
        unitIncrement = increment; 
    }
    
    /**
     * Set the block increment that is used when the scroll bar track is pressed.
     * @param increment Increment used when the track is pressed.
    */
    public void setBlockIncrement(long increment)
    {
        blockIncrement = increment;
    }
    
    /** scale long values to 0..SCALE range and give to JScrollBar */
    public void setLongRangeProperties(long value, long extent, long min,
        long max, boolean adjusting)
    {
        // Adjust value depending on extent
        longValue  = Math.max( min, Math.min( max - extent, value ) );
    
        // Remember longs
        longExtent = extent;
        longMin = min;
        longMax = max;
        
        // Now scale longs for int values supplied to JScrollBar
        int newValue = scaleToInt( longValue );
        int newExtent = scaleToInt( min + extent );
        // The int range is padded by BLOCK_INDICATOR on each side, so a block step still registers
        // as a change near the ends.
        int newMin = scaleToInt( min ) - BLOCK_INDICATOR;
        int newMax = scaleToInt( max ) + BLOCK_INDICATOR;

        // When nothing changed in int terms, listeners are still told, so that a long-only change
        // reaches amodel.
        if ( ( newValue == getValue() ) && ( newExtent == getExtent() )
          && ( newMin == getMinimum() ) && ( newMax == getMaximum() ) )
        {
            fireStateChanged();
            return;
        }
        
        super.setRangeProperties( newValue, newExtent, newMin, newMax, adjusting );
    }
    
    /**
     * Set the range of values to an empty range.
     * @param adjusting Transient adjustment
    */
    public void setEmptyProperties(boolean adjusting)
    {
        longValue = 0;
        // An extent larger than max-min gives the scroll bar no room to move.
        longExtent = 2;
        longMin = 0;
        longMax = 1;
        
        int newValue = 0;
        int newExtent = 2;
        int newMin = 0;
        int newMax = 1;
        
        if ( ( newValue == getValue() ) && ( newExtent == getExtent() )
          && ( newMin == getMinimum() ) && ( newMax == getMaximum() ) )
        {
            fireStateChanged();
            return;
        }
        super.setRangeProperties( newValue, newExtent, newMin, newMax, adjusting );
    }

    /**
     * Unit increment and block increment are special. If the user is increasing
     * or decreasing by a unit or block, then this is handled by
     * increasing or decreasing the current long value by the unit or block
     * increment. Only when the value has been manually positioned is the long
     * value calculated from the int value.
     * 
     * @param value New int value
     * @param extent New int extent
     * @param min New int min
     * @param max New int max
     * @param adjusting Transient adjustment
     */
    public void setRangeProperties(int value, int extent, int min, int max,
        boolean adjusting)
    {
        // Possible 1 unit increase/decrease
        int oldValue = getValue();
        
        // The exact size of the change tells the move type: ±1 is a unit step and ±16 is a block
        // step, which then use the long increments instead of the scaled value.
        if ( value == oldValue + UNIT_INDICATOR )
        {
            setLongRangeProperties( longValue + unitIncrement, longExtent,
                longMin, longMax, adjusting );
        }
        else if ( value == oldValue - UNIT_INDICATOR )
        {
            setLongRangeProperties( longValue - unitIncrement, longExtent,
                longMin, longMax, adjusting );
        }
        else if ( value == oldValue + BLOCK_INDICATOR )
        {
            setLongRangeProperties( longValue + blockIncrement, longExtent,
                longMin, longMax, adjusting );
        }
        else if ( value == oldValue - BLOCK_INDICATOR )
        {
            setLongRangeProperties( longValue - blockIncrement, longExtent,
                longMin, longMax, adjusting );
        }
        else if ( value != oldValue )
        {
            // Something has been manipulated ..
            setLongRangeProperties( scaleToLong( value ), longExtent,
                longMin, longMax, adjusting );
        }
    }

    /** scale long value from longMin, longMax to [0-SCALE] range */
    private int scaleToInt(long x)
    {
		// force long to double
		double xD = (double) x;
		double minD = (double) longMin;
		double maxD = (double) longMax;
		
        // When longMax equals longMin this divides by zero, and the cast of the resulting NaN or
        // Infinity gives 0 or Integer.MAX_VALUE.
        return (int) Math.round( SCALE_D * ( xD - minD ) / ( maxD - minD ) );
    }

    /** scale int value from range [0-SCALE] to longMin, longMax */
    private long scaleToLong(int x)
    {
        // This is the inverse of scaleToInt; for example, with min 0 and max 4,000,000, an x of
        // 524288 returns 2,000,000.
        return longMin + Math.round( x * ( (double) longMax - (double) longMin ) / SCALE_D );
    }
    
    /**
     * Sets the long value. The value is constrained to the range
     * [minimum, maximum - extent].
     * @param value Long value
    */ 
    public void setLongValue(long value)
    {
    	setLongRangeProperties( value, longExtent, longMin, longMax,
            getValueIsAdjusting() );
    }
    
    /**
     * What is the current value as a long
     * @returns The current long value.
     */
    public long getLongValue()
    {
    	return longValue;
    }
    
    /**
     * Current long minimum.
    */
    public long getLongMinimum()
    {
        return longMin;
    }
    
    /**
     * Current long maximum.
    */
    public long getLongMaximum()
    {
        return longMax;
    }
    
    /**
     * Current long extent.
    */
    public long getLongExtent()
    {
        return longExtent;
    }
}
