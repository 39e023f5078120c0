package com.briremex.ge;

import java.util.Observable;

/**
 * Observable that records which changes happened as a mask of bit codes. Observable clears its
 * own changed state before calling the observers, so the mask is kept apart: it stays readable
 * during and after the notification, and is reset by the first setChanged after it.
 * <p>
 * Some observers test the bits again in a task they post to the UI thread, which may run after
 * later notifications have started new masks. So the bits of each notification also stay
 * readable until a task posted after the notification has run.
 */
public class ChangedObservable extends Observable {
	private int changes = 0;
	private boolean notified = false;
	private int[] heldCounts = new int[32];
	private int heldChanges = 0;

	public synchronized void setChanged(int changeBits) {
		if (notified) {
			changes = 0;
			notified = false;
		}
		changes |= changeBits;
		setChanged();
	}

	public synchronized boolean isChanged(int mask) {
		return ((changes | heldChanges) & mask) != 0;
	}

	public void notifyObservers(Object arg) {
		final int notifiedChanges;
		AppGE app = AppGE.getApp();
		synchronized (this) {
			notifiedChanges = (app != null) ? changes : 0;
			hold(notifiedChanges, 1);
		}
		super.notifyObservers(arg);
		synchronized (this) {
			notified = true;
		}
		// posted after any task the observers posted while being notified
		if (notifiedChanges != 0) {
			app.invokeOnUIThread(new Runnable() {
				public void run() {
					synchronized (ChangedObservable.this) {
						hold(notifiedChanges, -1);
					}
				}
			});
		}
	}

	private void hold(int bits, int delta) {
		for (int k = 0; k < 32; k++) {
			if ((bits & (1 << k)) != 0) {
				heldCounts[k] += delta;
				if (heldCounts[k] > 0)
					heldChanges |= 1 << k;
				else
					heldChanges &= ~(1 << k);
			}
		}
	}

	public void notifyObserversOnUIThread() {
		notifyObserversOnUIThread(null);
	}

	/**
	 * Runs the (possibly overridden) notifyObservers on the UI thread without waiting.
	 */
	public void notifyObserversOnUIThread(final Object arg) {
		AppGE.getApp().invokeOnUIThread(new Runnable() {
			public void run() {
				notifyObservers(arg);
			}
		});
	}

	/**
	 * The change bits are set in the same UI thread task that notifies, so no other
	 * notification can start a new mask in between.
	 */
	public void notifyObserversOnUIThreadWithChanges(IBusy busy, final int changes) {
		AppGE.getApp().invokeOnUIThread(new Runnable() {
			public void run() {
				setChanged(changes);
				notifyObservers(null);
			}
		});
	}

	public synchronized void dispose() {
		deleteObservers();
		changes = 0;
	}
}
