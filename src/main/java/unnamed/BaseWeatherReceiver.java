/*
 * Routes broadcast intents from the BLE service, the weather protocol service, the helper and the
 * system Bluetooth adapter to one overridable hook per event. onReceive compares the action
 * case-insensitively against each known action in turn, reads any extras that event carries, and
 * calls the matching hook; unrecognised actions are ignored. The hooks here only log or do
 * nothing, except bluetoothDiscounected, which also broadcasts a BLE-disconnected message.
 * Subclasses supply the real behaviour by overriding the hooks.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.util.Log;

import com.ralvinor.bleframework.BluetoothLeService;
import com.ralvinor.bleframework.WeatherData;
import com.ralvinor.bleframework.iWeatherProtocolService;
import com.quarolio.rpt.utils.IWeatherHelper;
import com.quarolio.rpt.utils.RPTReceiver;

public abstract class BaseWeatherReceiver extends BroadcastReceiver {

    /**
     * The first matching branch wins, so the order of this else-if chain only matters if two
     * action constants are equal when case is ignored.
     */
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        Log.e("IWeatherHelper", "#  BaseBroadcastReceiver action : " + action);
        if(action.equalsIgnoreCase(BluetoothLeService.ACTION_GATT_CONNECTED)) {
            gattConnected();
        }
        else if(action.equalsIgnoreCase(BluetoothLeService.ACTION_GATT_DISCONNECTED)) {
            gattDisconnected();
        }
        else if(action.equalsIgnoreCase(IWeatherHelper.ACTION_IWEATHER_SERVICE_INIT_FAIL)) {
            iWeatherInitFail();
        }
        else if(action.equalsIgnoreCase(iWeatherProtocolService.ACTION_IWEATHER_CONNECT_COMPLETE)) {
            iWeatherConnected();
        }
        else if(action.equalsIgnoreCase(iWeatherProtocolService.ACTION_IWEATHER_EXCHANGE_KEY_COMPLETE)) {
            // The key file path is passed through as read; when the extra is absent the hook
            // receives null.
            String keyFile = intent.getStringExtra(iWeatherProtocolService.EXTRA_DATA_KEY_FILE);
            iWeatherExchangeKeyComplete(keyFile);
        }
        else if(action.equalsIgnoreCase(iWeatherProtocolService.ACTION_IWEATHER_GET_SENSOR_DATA)) {
            // The extra is cast straight to WeatherData, so a missing extra gives the hook null,
            // and a serializable value of another type throws ClassCastException here.
            WeatherData weatherData= (WeatherData)intent.getSerializableExtra(iWeatherProtocolService.EXTRA_WEATHER_DATA);
            iWeatherGetSensorData(weatherData);
        }
        else if(action.equalsIgnoreCase(BluetoothLeService.ACTION_FOUND_DEVICE)){
            String deviceName = intent.getStringExtra(BluetoothLeService.EXTRA_DEVICE_NAME);
            String deviceAddress = intent.getStringExtra(BluetoothLeService.EXTRA_DEVICE_ADDRESS);
            iWeatherDeviceFound(deviceName, deviceAddress);
        }
        else if(action.equalsIgnoreCase(BluetoothLeService.ACTION_RSSI)){
            // A missing RSSI extra reaches the hook as 0.
            int rssi = intent.getIntExtra(BluetoothLeService.EXTRA_RSSI, 0);
            rssi(rssi);
        }
        else if(action.equalsIgnoreCase(BluetoothLeService.ACTION_DEVICE_DOES_NOT_SUPPORT_UART)){
            deviceDoesNotSupportUart();
        }
        else if(action.equalsIgnoreCase(IWeatherHelper.ACTION_FILTER_BLUETOOTH_ON)){
            bluetoothConnected();
        }
        else if(action.equalsIgnoreCase(IWeatherHelper.ACTION_FILTER_BLUETOOTH_OFF)){
            bluetoothDiscounected();
        }
        else if(action.equalsIgnoreCase(IWeatherHelper.ACTION_FILTER_BLUETOOTH_DEVICE_SELECTED)){
            // The selected address is read from the plain "data" extra rather than from a
            // BLE-service extra constant.
            String deviceAddress = intent.getStringExtra("data");
            bluetoothDeviceSelected(deviceAddress);
        }
        else if(BluetoothAdapter.ACTION_STATE_CHANGED.equalsIgnoreCase(intent.getAction())){
            if(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_OFF)
                bluetoothDiscounected();
            else if(intent.getIntExtra(BluetoothAdapter.EXTRA_STATE, -1) == BluetoothAdapter.STATE_ON)
                bluetoothConnected();
        }
    }



    public void bluetoothConnected(){
        Log.e("IWeatherHelper", "# bluetoothConnected");
    }

    /**
     * An override that skips super also drops the EXTRA_BLE_DISCONNECTED broadcast sent here.
     */
    public void bluetoothDiscounected(){
        Log.e("IWeatherHelper", "# 1 bluetoothDiscounected");
        RPTReceiver.sendBrocastMessage(RPTReceiver.EXTRA_BLE_DISCONNECTED);
    }



    public void gattConnected(){
    }

    public void gattDisconnected(){
    }

    public void iWeatherDeviceFound(String deviceName, String deviceAddress){
        Log.e("IWeatherHelper", "deviceName : " + deviceName);
        Log.e("IWeatherHelper", "deviceAddress : " + deviceAddress);
    }

    public void rssi(int rssi){
        Log.e("IWeatherHelper", "rssi : " + rssi);
    }

    public void deviceDoesNotSupportUart(){
    }


    public void iWeatherConnected(){

    }

    public void iWeatherExchangeKeyComplete(String keyfileIn){
        Log.e("IWeatherHelper", "iWeatherExchangeKeyComplete " + keyfileIn);
    }

    public void iWeatherGetSensorData(WeatherData weatherData){

    }

    public void bluetoothDeviceSelected(String deviceAddress){
        Log.e("IWeatherHelper", "bluetoothDeviceSelected " + deviceAddress);
    }

    public void iWeatherInitFail(){

    }
}
