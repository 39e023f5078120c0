/*
 * Canvas that runs its removeBoxes hook once, on the first hierarchy change that leaves it
 * displayable.
 */
package com.briremex.ge;

import java.awt.Canvas;
import java.awt.event.HierarchyEvent;
import java.awt.event.HierarchyListener;

public class NoBoxesCanvas extends Canvas  {
	protected boolean didRemove=false;
	public NoBoxesCanvas() {
		addHierarchyListener(new HierarchyListener() {
			public void hierarchyChanged(HierarchyEvent e) {
				if((e.getChangeFlags() & HierarchyEvent.DISPLAYABILITY_CHANGED) !=0) {
					// didRemove stops later displayability changes, such as being removed and
					// added again, from running the hook a second time.
					if(isDisplayable() && !didRemove) {
						didRemove=true;
						removeBoxes();
					}
				}
			}
		});
	}
	
	//called once, the first time the canvas becomes displayable
	protected void removeBoxes() {

	}

}
