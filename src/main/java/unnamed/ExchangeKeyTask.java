/*
 * Deferred step that starts key exchange with the helper's current device address and marks it
 * started, so that iWeatherConnected does not schedule it again.
 */
package unnamed;

import com.quarolio.rpt.utils.IWeatherHelper;

final class ExchangeKeyTask implements Runnable {
    final WeatherHelperReceiver receiver;

    ExchangeKeyTask(WeatherHelperReceiver receiver) {
        this.receiver = receiver;
    }

    public final void run() {
        IWeatherHelper.getProtocolService(receiver.helper).startExchangeKey(receiver.helper.mDeviceAddress);
        receiver.helper.mIsKeyExchangeStarted = true;
    }
}
