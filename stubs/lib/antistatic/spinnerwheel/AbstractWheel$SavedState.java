/*
 * Stand-in for the saved state of the antistatic spinnerwheel library's wheel, which no registry
 * serves.
 */
package antistatic.spinnerwheel;

import android.os.Parcel;
import android.view.View;

/**
 * A wheel's current item as unnamed.SavedStateCreator rebuilds it from a parcel. The wheels here
 * save no state of their own: the settings screen sets them from AppPref whenever it is created.
 */
public class AbstractWheel$SavedState extends View.BaseSavedState {
    int currentItem;

    public AbstractWheel$SavedState(Parcel in) {
        super(in);
        currentItem = in.readInt();
    }
}
