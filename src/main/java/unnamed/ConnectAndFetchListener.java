/*
 * Dialog handler that asks the shared helper to connect and fetch data right away, then shows the
 * status text "Updating" on the owning activity.
 */
package unnamed;

import android.content.DialogInterface;

import com.quarolio.rpt.activity.MyActivity;
import com.quarolio.rpt.utils.AppConfig;

public final class ConnectAndFetchListener implements DialogInterface.OnClickListener {

    final MyActivity activity;

    public ConnectAndFetchListener(MyActivity activity) {
        this.activity = activity;
    }

    @Override
    public final void onClick(DialogInterface dialog, int which) {
        AppConfig.mIWeatherHelper.connectAndGetDataNow();
        MyActivity.showStatus(activity, "Updating");

    }
}
