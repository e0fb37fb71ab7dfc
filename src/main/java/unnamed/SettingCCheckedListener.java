package unnamed;

import android.widget.CompoundButton;

import com.quarolio.rpt.activity.SettingActivity;
import com.quarolio.rpt.utils.AppPref;

public final class SettingCCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final SettingActivity activity;

    public SettingCCheckedListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isCheck) {
        AppPref.setSettingC(isCheck);
        // Reads back from AppPref so the activity holds the stored value, then refreshes.
        SettingActivity.setCelsius(activity, AppPref.isSettingC());
        SettingActivity.refreshWheels(activity);
    }
}
