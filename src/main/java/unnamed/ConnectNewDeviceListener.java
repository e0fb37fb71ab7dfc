/*
 * Dialog handler that starts a new-device connection through the shared helper, then shows
 * "Updating" as the activity's status, the same two calls ReconnectDeviceListener makes.
 */
package unnamed;

import android.content.DialogInterface;

import com.quarolio.rpt.activity.MyActivity;
import com.quarolio.rpt.utils.AppConfig;

public final class ConnectNewDeviceListener implements DialogInterface.OnClickListener {

    final MyActivity activity;

    public ConnectNewDeviceListener(MyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppConfig.mIWeatherHelper.connectNewDevice();
        MyActivity.showStatus(activity, "Updating");
    }
}
