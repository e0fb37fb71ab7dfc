/*
 * Runnable that calls invalidateItemsLayout(false) on its wheel, so a layout refresh can be posted
 * to run later.
 */
package unnamed;

import antistatic.spinnerwheel.AbstractWheel;

public final class WheelInvalidateRunnable implements Runnable {

	final AbstractWheel wheel;

	public WheelInvalidateRunnable(
			AbstractWheel wheel) {
		this.wheel = wheel;
	}

	public final void run() {
		wheel.invalidateItemsLayout(false);
	}
}
