/*
 * Deferred call that starts sensor-data updates on the helper, logged as the step that follows key
 * exchange.
 */
package unnamed;

import com.quarolio.rpt.utils.IWeatherHelper;

public final class StartGetDataTask implements Runnable {
    final IWeatherHelper helper;

    public StartGetDataTask(IWeatherHelper helper) {
        this.helper = helper;
    }

    public final void run() {
        this.helper.logMessage("## iWeatherExchangeKeyComplete : start Get Data");
        this.helper.startSensorDataUpdate();
    }
}
