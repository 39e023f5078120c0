/*
 * A JScrollBar that scrolls over long values by installing a LongBoundedRangeModel_Swing, which
 * scales an ALongBoundedRangeModel into int range. The long unit and block increments live in that
 * model, while the scroll bar itself gets int steps of 1 and 16, the indicators the model
 * recognizes as a unit or block move. Increments and the enabled flag are also written to a shared
 * ScrollBarPropertyModel and announced with this bar as the argument. update ignores its own
 * announcements and applies the others on the UI thread.
 */
package com.briremex.ge;

import java.util.Observable;
import java.util.Observer;

import javax.swing.DefaultBoundedRangeModel;
import javax.swing.JScrollBar;

/**
 * A scroll bar that implements the "long" quantity.
*/
public class LongScrollBar_Swing
    extends JScrollBar
    implements Observer
{
    /** the model */
    private ALongBoundedRangeModel amodel;
    
    /** the conversion model */
    private LongBoundedRangeModel_Swing longModel;
    
    /** the property model */
    private ScrollBarPropertyModel propertyModel;

    /** the long increments */
    private long longUnitIncrement;
    private long longBlockIncrement;
    
    /** disposeFields called from dispose */
    private void disposeFields()
    {
        amodel = null;
        longModel = null;
        propertyModel = null;
    }
    
    /** constructor */
    public LongScrollBar_Swing(int orientation)
    {
        super( orientation  );
        amodel = new ALongBoundedRangeModel();
        longModel = new LongBoundedRangeModel_Swing( amodel );
        setModel( longModel );
        // Seeded from the scroll bar's own int increments as they stand right after construction.
        propertyModel = new ScrollBarPropertyModel( getUnitIncrement(),
            getBlockIncrement() );
        propertyModel.addObserver( this );
    }
    
    /** interim constructor */
    public LongScrollBar_Swing(int orientation,
        ALongBoundedRangeModel rangeModel,
        ScrollBarPropertyModel propertyModel)
    {
        super( orientation );
        amodel = rangeModel;
        // The conversion model reads the range model's current values and observes it from here
        // on.
        longModel = new LongBoundedRangeModel_Swing( amodel );
        setModel( longModel );
        this.propertyModel = propertyModel;
        propertyModel.addObserver( this );
        setLongUnitIncrement( propertyModel.getUnitIncrement() );
        setLongBlockIncrement( propertyModel.getBlockIncrement() );
    }
    
    /** dispose */
    public void dispose()
    {
        // The bar drops its model first, then the conversion model stops observing the range
        // model, so neither stays registered with the other after dispose.
        setModel( new DefaultBoundedRangeModel() );
        longModel.dispose();
        propertyModel.deleteObserver( this );
        disposeFields();
    }
    
    /** set the longUnitIncrement **/
    public void setLongUnitIncrement(long increment)
    {
        longModel.setUnitIncrement( increment );
        // The int step equals UNIT_INDICATOR, so a unit press changes the int value by exactly 1,
        // which the conversion model turns into a move by the long increment.
        setUnitIncrement( LongBoundedRangeModel_Swing.UNIT_INDICATOR );
        propertyModel.setUnitIncrement( increment );
        propertyModel.notifyObservers( this );
    }
    
    /** set the longBlockIncrement **/
    public void setLongBlockIncrement(long increment)
    {
        longModel.setBlockIncrement( increment );
        setBlockIncrement( LongBoundedRangeModel_Swing.BLOCK_INDICATOR );
        propertyModel.setBlockIncrement( increment );
        propertyModel.notifyObservers( this );
    }
    
    /** delegate to model */
    public void setLongRangeProperties(long value, long extent, long min,
        long max, boolean adjusting)
    {
        longModel.setLongRangeProperties( value, extent, min, max, adjusting );
    }
    
    /** Sets the enabled state of this scrollbar. */
    public void superSetEnabled(boolean enable)
    {
        // Bypasses the override below, so the property model is neither written nor notified.
        super.setEnabled( enable );
    }
    
    /** Sets the enabled state of this scrollbar (overridden) */
    public void setEnabled(boolean enable)
    {
        super.setEnabled( enable );
        if (propertyModel == null) return; // called by the JScrollBar constructor before it is set
        propertyModel.setEnabled( enable );
        propertyModel.notifyObservers( this );
    }
    
    /** delegate to model */
    public void setEmptyProperties(boolean adjusting)
    {
        longModel.setEmptyProperties( adjusting );
    }
    
    /** return the long value */
    public long getLongValue()
    {
        return longModel.getLongValue();
    }
    
    /** update from observed property model */
    public void update(Observable o, Object arg)
    {
        // Notifications this bar sends pass itself as the argument and are skipped, so its own
        // changes are not applied twice.
        if ( arg != this )
        {
            AppGE.getApp().invokeOnUIThread( new Runnable()
            {
                public void run()
                {
                    setLongUnitIncrement( propertyModel.getUnitIncrement() );
                    setLongBlockIncrement( propertyModel.getBlockIncrement() );
                    
                    if ( propertyModel.isEnabled() )
                    {
                        // superSetEnabled avoids writing the flag back to the property model that
                        // just supplied it.
                        superSetEnabled( true );
                    }
                    else
                    {
                        // Disabling is delegated to Platform_Swing rather than done through
                        // superSetEnabled(false).
                        Platform_Swing.disableLongScrollBar( LongScrollBar_Swing.this );
                    }
                }
            }, true );
        }
    }
}
