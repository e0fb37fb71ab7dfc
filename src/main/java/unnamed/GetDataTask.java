/*
 * Deferred step, posted 650 ms after key exchange completes, that asks the helper to connect and
 * fetch sensor data.
 */
package unnamed;

final class GetDataTask implements Runnable {
    private final WeatherHelperReceiver receiver;

    GetDataTask(WeatherHelperReceiver receiver) {
        this.receiver = receiver;
    }

    public final void run() {
        this.receiver.helper.logMessage("## connectAndGetDataNow : start Get Data");
        this.receiver.helper.connectAndGetDataNow();
    }
}
