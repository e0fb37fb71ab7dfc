/*
 * One sensor-data poll. When Bluetooth is off it broadcasts a BLE disconnect and destroys the
 * helper. Otherwise it asks the bound protocol service to fetch broadcast data.
 */
package unnamed;

import com.quarolio.rpt.utils.IWeatherHelper;
import com.quarolio.rpt.utils.RPTReceiver;

public final class SensorDataUpdateTask implements Runnable {
    final IWeatherHelper helper;

    public SensorDataUpdateTask(IWeatherHelper helper) {
        this.helper = helper;
    }

    public final void run() {
        this.helper.logMessage("mSensorDataUpdate ");

        if(!this.helper.mBluetoothAdapter.isEnabled()) {
            this.helper.logMessage("mSensorDataUpdate : bluetooth disabled ...");
            RPTReceiver.sendBrocastMessage(RPTReceiver.EXTRA_BLE_DISCONNECTED);
            this.helper.onDestroy();
        }
        else {
            this.helper.logMessage("mSensorDataUpdate");
            // Nothing is rescheduled here; without a bound service this run does nothing beyond
            // logging.
            if(IWeatherHelper.getProtocolService(this.helper) != null) {
                IWeatherHelper.getProtocolService(this.helper).gettingBroadcastData(true);
                this.helper.logMessage("mSensorDataUpdate : get data now");
            }
        }
    }
}
