/*
 * Dialog button handler that, whichever button it is attached to, asks the shared weather helper
 * held in the app config to start its BLE update check.
 */
package unnamed;

import android.content.DialogInterface;

import com.quarolio.rpt.activity.BaseActivity;
import com.quarolio.rpt.utils.AppConfig;

public final class BleUpdateClickListener implements DialogInterface.OnClickListener {

    final BaseActivity activity;

    public BleUpdateClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppConfig.mIWeatherHelper.startCheckBLEUpdated();
    }
}
