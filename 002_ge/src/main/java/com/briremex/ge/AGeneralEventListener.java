/*
 * Single-method callback for receiving AGeneralEvent objects.
 */
package com.briremex.ge;

public interface AGeneralEventListener
{
	public void handleEvent(AGeneralEvent event);
}
