/*
 * Callback contract that passes on only a wheel rotation count, without the originating event.
 */
package com.briremex.ge;

public interface MouseWheelProxyListener {
	public void mouseWheelMoved(int wheelRotation);
}
