/*
 * Ends the wait for a new device. It removes pending runs of itself and stops searching. It then
 * either falls back to the remembered device or starts a fresh search, and finally clears the wait
 * flag.
 */
package unnamed;

import com.quarolio.rpt.utils.AppPref;
import com.quarolio.rpt.utils.IWeatherHelper;

public final class NoDeviceFoundTask implements Runnable {
    final IWeatherHelper helper;

    public NoDeviceFoundTask(IWeatherHelper helper) {
        this.helper = helper;
    }

    public final void run() {
        this.helper.logMessage("After Eight Seconds wait ,  no new Device found, start Get Data");
        // Removes any further posts of this same instance still queued on the handler, so a repost
        // does not run again.
        IWeatherHelper.getHandler(this.helper).removeCallbacks(this);

        this.helper.stopSearchDevice();

        // When a key was already exchanged, the stored last device name and address replace the
        // current ones. The in-progress exchange is then stopped and the link dropped before
        // sensor polling starts.
        if(IWeatherHelper.getProtocolService(this.helper).mIsKeyExchanged){
            this.helper.mDeviceName = AppPref.getLastBleName();
            this.helper.mDeviceAddress = AppPref.getLastBleAddress();
            IWeatherHelper.getProtocolService(this.helper).stopExchangeKey(helper.mDeviceAddress);
            this.helper.mIsKeyExchangeStarted = false;
            IWeatherHelper.getProtocolService(this.helper).disconnect();
            this.helper.logMessage("iWeatherExchangeKeyComplete : start Get Data");
            this.helper.startSensorDataUpdate();
        }
        else {
            this.helper.startSearchDevice();
        }
        IWeatherHelper.clearWaitNewDeviceFlag(this.helper);
    }
}
