/*
 * Handler task that logs a debug line and removes its own pending posts from the helper's handler;
 * it changes no other state.
 */
package unnamed;

import com.quarolio.rpt.utils.AppLog;
import com.quarolio.rpt.utils.IWeatherHelper;

public final class NotifyAlertRunnable implements Runnable {

    final IWeatherHelper helper;
    public NotifyAlertRunnable(IWeatherHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void run() {
        AppLog.d("mNotifyAlert ");
        IWeatherHelper.getHandler(helper).removeCallbacks(this);
    }
}
