/*
 * Handler task that drops its own queued posts, raises the helper's battery-low notice flag, and
 * then broadcasts the battery-low dialog message, in that order.
 */
package unnamed;

import com.quarolio.rpt.utils.IWeatherHelper;
import com.quarolio.rpt.utils.RPTReceiver;

public final class BatteryLowNoticeRunnable implements Runnable {

    final IWeatherHelper helper;

    public BatteryLowNoticeRunnable(IWeatherHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void run() {
        IWeatherHelper.getHandler(helper).removeCallbacks(this);
        helper.mIsBatteryLowNoticeNeed = true;
        RPTReceiver.sendBrocastMessage(RPTReceiver.EXTRA_BATTERY_LOW_DIALOG);
    }

}
