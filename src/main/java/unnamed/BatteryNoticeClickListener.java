/*
 * Dialog button handler that, on any click, stamps the shared helper's last battery-low notice
 * time with the current wall-clock time in milliseconds.
 */
package unnamed;

import android.content.DialogInterface;

import com.quarolio.rpt.activity.BaseActivity;
import com.quarolio.rpt.utils.AppConfig;

public final class BatteryNoticeClickListener implements DialogInterface.OnClickListener {

    final BaseActivity activity;

    public BatteryNoticeClickListener(BaseActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppConfig.mIWeatherHelper.mIsBatteryLowNoticeLastUpdate = System.currentTimeMillis();
    }
}
