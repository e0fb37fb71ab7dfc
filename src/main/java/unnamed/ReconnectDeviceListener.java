/*
 * Dialog handler that calls the shared helper's connectNewDevice and then shows "Updating" on the
 * activity, the same steps as ConnectNewDeviceListener.
 */
package unnamed;

import android.content.DialogInterface;

import com.quarolio.rpt.activity.MyActivity;
import com.quarolio.rpt.utils.AppConfig;

public final class ReconnectDeviceListener implements DialogInterface.OnClickListener {

    final MyActivity activity;

    public ReconnectDeviceListener(MyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {

        AppConfig.mIWeatherHelper.connectNewDevice();
        MyActivity.showStatus(activity, "Updating");
    }
}
