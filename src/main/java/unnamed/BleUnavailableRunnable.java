/*
 * Handler task that cancels its own pending posts on the helper's handler, then broadcasts the
 * BLE-not-available message through the receiver's static sender.
 */
package unnamed;

import com.quarolio.rpt.utils.IWeatherHelper;
import com.quarolio.rpt.utils.RPTReceiver;

public final class BleUnavailableRunnable implements Runnable {

    final IWeatherHelper helper;

    public BleUnavailableRunnable(IWeatherHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void run() {
        IWeatherHelper.getHandler(helper).removeCallbacks(this);
        RPTReceiver.sendBrocastMessage(RPTReceiver.EXTRA_BLE_NOT_AVAILABLE);
    }

}
