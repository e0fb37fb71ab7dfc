/*
 * Drives the helper's connection sequence from BLE and protocol events. A found device halts
 * waiting, polling and scanning, is recorded on the helper, and a connect request is broadcast.
 * GATT connect sets mIsConnected, and protocol connect schedules key exchange 650 ms later unless
 * one has already started. Key-exchange completion saves the device as the last one and schedules
 * the data fetch. Each sensor reading is stored, its extremes are saved, and polling and related
 * checks restart. Most steps first check for a bound protocol service, which
 * WeatherServiceConnection sets to null on disconnect.
 */
package unnamed;

import android.util.Log;

import com.ralvinor.bleframework.SensorData$SensorState;
import com.ralvinor.bleframework.WeatherData;
import com.quarolio.rpt.utils.AppConfig;
import com.quarolio.rpt.utils.AppLog;
import com.quarolio.rpt.utils.AppPref;
import com.quarolio.rpt.utils.DateHelper;
import com.quarolio.rpt.utils.IWeatherHelper;
import com.quarolio.rpt.utils.IWeatherHelper$IWeatherReceiver;
import com.quarolio.rpt.utils.IWeatherStorage;
import com.quarolio.rpt.utils.RPTReceiver;

public final class WeatherHelperReceiver extends IWeatherHelper$IWeatherReceiver{

    final IWeatherHelper helper;

    public WeatherHelperReceiver(IWeatherHelper helper) {
        this.helper = helper;
    }

    @Override
    public final void bluetoothConnected() {
        super.bluetoothConnected();
    }

    @Override
    public final void iWeatherDeviceFound(String deviceName, String deviceAddress) {
        super.iWeatherDeviceFound(deviceName, deviceAddress);
        this.helper.logMessage("iWeatherDeviceFound");
        // Everything that could compete with connecting to this device is stopped first: the
        // new-device wait, sensor polling, the search loop and any active scan.
        helper.stopWaitNewDeviceFound();
        helper.stopSensorDataUpdate();
        this.helper.stopSearchDevice();


        if(IWeatherHelper.getProtocolService(helper) != null) {
            if (IWeatherHelper.getProtocolService(helper).mPeripheralScanning) {
                IWeatherHelper.getProtocolService(helper).mPeripheralScanning = false;
                IWeatherHelper.getProtocolService(helper).stopScanningPeripheral();
            }
        }

        helper.mDeviceName = deviceName;
        helper.mDeviceAddress = deviceAddress;
        helper.mIsFoundDevice = true;
        // With no exchanged key, or no bound service to tell, a disabled adapter tears the helper
        // down. Otherwise the device is connected without asking the user.
        if(IWeatherHelper.getProtocolService(this.helper) == null || !IWeatherHelper.getProtocolService(this.helper).mIsKeyExchanged){
            if(!this.helper.mBluetoothAdapter.isEnabled()){
                RPTReceiver.sendBrocastMessage(RPTReceiver.EXTRA_BLE_DISCONNECTED);
                this.helper.onDestroy();
            }
            else {
                this.helper.logMessage("No Old Record Found , start connect the device");
                RPTReceiver.requestConnectNewDevice(false, this.helper.mDeviceName);
            }
        }
        else {
            AppLog.e("mDevice Name: " + this.helper.mDeviceName);
            AppLog.e("AppPref.getLastBleName() : " + AppPref.getLastBleName());
            // Case-insensitive match against the stored name; a null stored name never matches, so
            // the user is asked.
            if(!this.helper.mDeviceName.equalsIgnoreCase(AppPref.getLastBleName())) {
                this.helper.logMessage("this case is different device name  , Ask user to choose connect new device or not");
                RPTReceiver.requestConnectNewDevice(true, this.helper.mDeviceName);
            }
            else {
                this.helper.logMessage("this case is same device name  , start get data");
                RPTReceiver.requestConnectNewDevice(false, this.helper.mDeviceName);
            }
        }
    }

    @Override
    public final void gattConnected() {
        super.gattConnected();
        this.helper.mIsConnected = true;
        this.helper.logMessage("gattConnected");
    }

    @Override
    public final void gattDisconnected() {
        super.gattDisconnected();
        if(IWeatherHelper.getProtocolService(helper) != null){
            // The service is closed and both connection flags cleared; mIsKeyExchangeStarted is
            // left as it is.
            IWeatherHelper.getProtocolService(helper).close();
        }
        this.helper.mIsConnected = false;
        this.helper.mIsPeripheralConnected = false;
    }


    @Override
    public final void iWeatherConnected() {
        super.iWeatherConnected();
        this.helper.logMessage("iWeatherConnected " + this.helper.mDeviceAddress);
        this.helper.mIsPeripheralConnected = true;
        if(IWeatherHelper.getProtocolService(helper) != null){
            // The flag set by ExchangeKeyTask keeps repeated connect events from scheduling a
            // second exchange.
            if(!helper.mIsKeyExchangeStarted) {
                this.helper.logMessage("startExchangeKey " + helper.mDeviceAddress);
                IWeatherHelper.getHandler(helper).postDelayed(new ExchangeKeyTask(this), 650);
            }
        }
    }

    @Override
    public final void iWeatherGetSensorData(WeatherData weatherData) {
        super.iWeatherGetSensorData(weatherData);
        this.helper.addTricker("iWeatherGetSensorData");
        IWeatherHelper.setWeatherData(this.helper, weatherData);
        this.helper.mIsConnectedAndUpdating = true;
        try {
            // A false result from storage is only logged; the last update time and date are saved
            // either way.
            boolean stored = IWeatherStorage.pull(IWeatherHelper.getContext(helper), IWeatherHelper.FIXED_LATEST_WEATHER_DATA, weatherData);
            AppPref.setLastUpdateTime(DateHelper.getTime());
            AppPref.setLastUpdateDate(DateHelper.getCurrentDate());
            if(!stored){
                this.helper.logMessage("Update ng duk data");
            }
            // Humidity extremes are saved only when the helper's latest current-temperature
            // reading is NORMAL; temperature extremes are saved regardless.
            if(IWeatherHelper.getLatestWeatherData(this.helper).getTemperatureCurrent().getState() == SensorData$SensorState.NORMAL) {
                AppPref.updateMaxHumidity(weatherData.getHumidityMaximum().getValue());
                AppPref.updateMinHumidity(weatherData.getHumidityMinimum().getValue());
            }
            AppPref.updateMaxTemp(weatherData.getTemperatureMaximum().getValue());
            AppPref.updateMinTemp(weatherData.getTemperatureMinimum().getValue());
            AppConfig.sIsClear = false;
        }
        catch (Exception e){
            e.printStackTrace();
        }
        RPTReceiver.sendBrocastMessage(RPTReceiver.EXTRA_WEATHER_UPDATE);
        this.helper.startCheckBLEUpdated();
        // Polling is restarted after every reading that reaches this method.
        this.helper.restartSensorDataPolling();
        this.helper.startBatteryUpdated();
        this.helper.startAlertUpdated();
    }

    @Override
    public final void iWeatherExchangeKeyComplete(String keyInFilename) {
        super.iWeatherExchangeKeyComplete(keyInFilename);
        this.helper.logMessage("## iWeatherExchangeKeyComplete " + this.helper.mDeviceName + " , " + this.helper.mDeviceAddress);
        // An empty filename is logged without a path.
        if(keyInFilename.length() > 0)
            Log.i("IWeatherHelper", "Key is exchanged and store at " + keyInFilename);
        else
            Log.i("IWeatherHelper", "Key is exchanged");
        // The name and address saved here are what iWeatherDeviceFound and NoDeviceFoundTask later
        // read back as the last device.
        if(IWeatherHelper.getProtocolService(helper) != null){
            AppPref.setLastBleName(this.helper.mDeviceName);
            AppPref.setLastBleAddress(this.helper.mDeviceAddress);
            IWeatherHelper.getHandler(helper).postDelayed(new GetDataTask(this), 650);
        }
    }

    @Override
    public final void deviceDoesNotSupportUart() {
        super.deviceDoesNotSupportUart();
        if(IWeatherHelper.getProtocolService(helper) != null){
            // A device without UART support is disconnected.
            IWeatherHelper.getProtocolService(helper).disconnect();
        }
    }
}
