/*
 * Writes the switch's new checked state straight into the alert-status preference; nothing else on
 * screen changes when it is toggled.
 */
package unnamed;

import android.widget.CompoundButton;

import com.quarolio.rpt.activity.SettingActivity;
import com.quarolio.rpt.utils.AppPref;

public final class AlertStatusCheckedListener implements CompoundButton.OnCheckedChangeListener {

    final SettingActivity activity;

    public AlertStatusCheckedListener(SettingActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onCheckedChanged(CompoundButton buttonView, boolean isNotify) {
        AppPref.setAlertStatus(isNotify);
    }
}
