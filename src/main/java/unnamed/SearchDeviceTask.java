/*
 * One scan cycle. It stops sensor polling if that is running. Then it either tears the helper down
 * when Bluetooth is off, or restarts peripheral scanning and schedules the next search.
 */
package unnamed;

import com.quarolio.rpt.utils.IWeatherHelper;
import com.quarolio.rpt.utils.RPTReceiver;

public final class SearchDeviceTask implements Runnable {
    final IWeatherHelper helper;

    public SearchDeviceTask(IWeatherHelper helper) {
        this.helper = helper;
    }

    public final void run() {
        this.helper.logMessage("Search Device");
        if(helper.mIsGetSensorDataStarted) {
            helper.stopSensorDataUpdate();
        }

        if(!helper.mBluetoothAdapter.isEnabled()) {
            helper.logMessage("mSensorDataUpdate : bluetooth disabled ...");
            // Nothing is rescheduled on this branch, so the search loop ends with the helper
            // destroyed.
            RPTReceiver.sendBrocastMessage(RPTReceiver.EXTRA_BLE_DISCONNECTED);
            helper.onDestroy();
        }
        else {
            if(IWeatherHelper.getProtocolService(helper) != null){
                if(IWeatherHelper.getProtocolService(helper).mPeripheralScanning){
                    // The flag is cleared before stopping and set before starting, so code that
                    // checks mPeripheralScanning, such as iWeatherDeviceFound, sees the state
                    // being entered.
                    IWeatherHelper.getProtocolService(helper).mPeripheralScanning = false;
                    IWeatherHelper.getProtocolService(helper).stopScanningPeripheral();
                }

                if(IWeatherHelper.getProtocolService(helper) != null){
                    IWeatherHelper.getProtocolService(helper).mPeripheralScanning = true;
                    IWeatherHelper.getProtocolService(helper).startScanningPeripheral(false);
                }
            }
            // This runs even when no protocol service is bound, so searching keeps being scheduled
            // until the service appears.
            IWeatherHelper.restartSearchDeviceDelayed(helper);
        }
    }
}
