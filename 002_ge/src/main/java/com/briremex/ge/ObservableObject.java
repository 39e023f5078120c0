/*
 * Holds one observable value; setting it marks it changed, but observers hear nothing until
 * notifyObservers is called.
 */
package com.briremex.ge;

import java.util.Observable;

public class ObservableObject extends Observable {
	private Object value = null;
 	protected void setValue(Object value) {
		this.value = value;
		setChanged();
	}
	
	public Object getValue() {
		return value;
	}
}
