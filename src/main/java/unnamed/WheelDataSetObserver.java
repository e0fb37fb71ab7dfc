/*
 * Relays adapter changes to the wheel: invalidateItemsLayout(false) on a change and
 * invalidateItemsLayout(true) on an invalidation.
 */
package unnamed;

import android.database.DataSetObserver;

import antistatic.spinnerwheel.AbstractWheel;

public final class WheelDataSetObserver extends DataSetObserver {

	final AbstractWheel wheel;

	public WheelDataSetObserver(AbstractWheel wheel) {
		this.wheel = wheel;
	}

	public final void onChanged() {
		wheel.invalidateItemsLayout(false);
	}

	public final void onInvalidated() {
		wheel.invalidateItemsLayout(true);
	}

}
