/*
 * Holds a scroll bar's enabled state and its unit and block increments, which default to enabled,
 * 1 and 10. Each setter only marks the model changed, even when the value is the same. Observers
 * hear of a change only when notifyObservers is called afterwards.
 */
package com.briremex.ge;

import java.util.Observable;

public class ScrollBarPropertyModel extends Observable {

    private boolean enabled = true;
    private long unitIncrement = 1;
    private long blockIncrement = 10;
    
    public ScrollBarPropertyModel() {
    }
    
    public ScrollBarPropertyModel(long unitIncrement, long blockIncrement) {
        this.unitIncrement = unitIncrement;
        this.blockIncrement = blockIncrement;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
        setChanged();
    }
    
    public void setUnitIncrement(long increment) {
        this.unitIncrement = increment;
        setChanged();
    }

    public void setBlockIncrement(long increment) {
        this.blockIncrement = increment;
        setChanged();
    }
    
    public boolean isEnabled() {
        return enabled;
    }
    
    public long getUnitIncrement() {
        return unitIncrement;
    }

    public long getBlockIncrement() {
        return blockIncrement;
    }
}
