package com.briremex.ge;

import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.Observable;
import java.util.Observer;

import org.junit.Test;

public class ChangedObservableTest {
	// Observers test the change bits inside update() and again later on the UI thread, so the
	// bits must survive Observable's clearChanged(); the next setChanged after a notification
	// starts a new mask.
	@Test
	public void changeBitsAreVisibleInAndAfterUpdateUntilTheNextChange() {
		final ChangedObservable model = new ChangedObservable();
		final boolean[] seen = new boolean[1];
		model.addObserver(new Observer() {
			public void update(Observable o, Object arg) {
				// Evaluated during the notification, when 4 is set and 8 is not yet set.
				seen[0] = model.isChanged(4) && !model.isChanged(8);
			}
		});
		model.setChanged(1);
		model.setChanged(4);
		model.notifyObservers();
		assertTrue(seen[0]);
		// Both bits survive the notification.
		assertTrue(model.isChanged(4) && model.isChanged(1));

		model.setChanged(8);
		// The first setChanged after a notification starts a new mask, dropping 4.
		assertFalse(model.isChanged(4));
		assertTrue(model.isChanged(8));
	}
}
