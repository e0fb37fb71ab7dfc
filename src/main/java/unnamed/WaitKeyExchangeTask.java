/*
 * Stops sensor-data polling while key exchange is pending. It first removes the queued sensor-data
 * runnable from the helper's handler, so that runnable cannot fire after the stop.
 */
package unnamed;

import com.quarolio.rpt.utils.IWeatherHelper;

public final class WaitKeyExchangeTask implements Runnable {
    final IWeatherHelper helper;

    public WaitKeyExchangeTask(IWeatherHelper helper) {
        this.helper = helper;
    }

    public final void run() {
        this.helper.logMessage("waitKeyExchangeWork ");
        IWeatherHelper.getHandler(this.helper).removeCallbacks(IWeatherHelper.getSensorDataRunnable(this.helper));
        this.helper.stopSensorDataUpdate();
    }
}
