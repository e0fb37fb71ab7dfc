/*
 * Parcelable creator that rebuilds AbstractWheel$SavedState from a Parcel and allocates typed
 * arrays of it for restoring saved wheel state.
 */
package unnamed;

import android.os.Parcel;
import android.os.Parcelable;

import antistatic.spinnerwheel.AbstractWheel$SavedState;

public final class SavedStateCreator implements Parcelable.Creator {

	@Override
	public final Object createFromParcel(Parcel in) {
		return new AbstractWheel$SavedState(in);
	}

	@Override
	public final Object[] newArray(int size) {
		return new AbstractWheel$SavedState[size];
	}
}
