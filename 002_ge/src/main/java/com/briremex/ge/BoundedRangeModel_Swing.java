package com.briremex.ge;

import java.util.Observable;
import java.util.Observer;

import javax.swing.DefaultBoundedRangeModel;

/**
 * Defines the BoundedRangeModel_Swing class, a Swing BoundedRangeModel
 * kept in step with an ABoundedRangeModel.
 *
 **/

public class BoundedRangeModel_Swing extends DefaultBoundedRangeModel
    implements Observer
{
    
    protected ABoundedRangeModel amodel;
    
    /**
     * Creates a new BoundedRangeModel_Swing object for a Swing UI.
     **/
    public BoundedRangeModel_Swing(ABoundedRangeModel amodel) {
        super();
        this.amodel = amodel;
	// Copies the abstract model's state into this model before any listener is attached.
	update(null, null);
        amodel.addObserver(this);
    } // BoundedRangeModel_Swing(ABoundedRangeModel)

    public void update(Observable o, Object arg)
    {
	// setRangeProperties fires fireStateChanged(), which writes the same values back to amodel;
	// this relies on amodel not notifying observers when nothing changed.
	setRangeProperties(amodel.getValue(), amodel.getExtent(),
		amodel.getMinimum(), amodel.getMaximum(),
		amodel.getValueIsAdjusting());
    }

    /**
     * Calls super.fireStateChanged to notify Swing listeners, then
     * copies the range properties into amodel.
     **/
    protected void fireStateChanged() {
	// Every local change, including one coming from update(), is written back to amodel.
	super.fireStateChanged();
	amodel.setRangeProperties(getValue(), getExtent(), getMinimum(),
	    getMaximum(), getValueIsAdjusting());
    }

} // BoundedRangeModel_Swing class
