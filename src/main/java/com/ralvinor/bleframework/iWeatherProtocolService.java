/*
 * Serves sensors whose names start with sensor_ and lists the standard Battery Service as the
 * target UUID. One data key, held in fields rather than per device, is either loaded from a
 * private file or received in a TX notification. That key then decodes weather readings from scan
 * advertisements. When a valid key packet arrives, the key is saved to the remembered file, the
 * phone's date and time are written back as ASCII text, and the outcome is broadcast locally.
 * loadKeyFromDisk sets the file name, so it must run before a key packet arrives for the key to be
 * saved.
 */
package com.ralvinor.bleframework;

import android.annotation.SuppressLint;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.UUID;

import unnamed.WeatherParser;
import unnamed.ParsedPacket;

public class iWeatherProtocolService extends BluetoothLeService {

    private final static String TAG = iWeatherProtocolService.class.getSimpleName();

	public final static String ACTION_IWEATHER_CONNECT_COMPLETE = "com.ralvinor.bleframework.IWEATHER_CONNECT_COMPLETE";
    public final static String ACTION_IWEATHER_EXCHANGE_KEY_COMPLETE = "com.ralvinor.bleframework.IWEATHER_EXCHANGE_KEY_COMPLETE";
    public final static String ACTION_IWEATHER_GET_SENSOR_DATA = "com.ralvinor.bleframework.IWEATHER_GET_SENSOR_DATA";
    
    public final static String EXTRA_WEATHER_DATA = "com.ralvinor.bleframework.EXTRA_WEATHER_DATA";    
    public final static String EXTRA_DATA_KEY_FILE = "com.ralvinor.bleframework.EXTRA_DATA_KEY_FILE";

    /**
     * The Bluetooth SIG Battery Service UUID, the only service listed for target discovery.
     */
    protected static final UUID BATTERY_SERVICE_UUID = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");

    WeatherParser protocol = new WeatherParser();
    /**
     * Public flags for clients. mKeyExchanging spans startExchangeKey to stopExchangeKey.
     * mIsKeyExchanged becomes true once a key is loaded or received.
     */
    public boolean mKeyExchanging = false;
    public boolean mIsKeyExchanged = false;

    /**
     * Shared by every device this service sees. It is null until a key is loaded or received and
     * is passed as it stands to the parser for each advertisement.
     */
    private byte[] dataKey;
    private String keyFileName;
    private final IBinder binder = new LocalBinder(this);
    
    /**
     * Returns false without writing when loadKeyFromDisk has not set a file name. Otherwise it
     * overwrites that file, and any exception gives false.
     */
    private boolean saveDataKey(byte[] dataKey) {
    	if(keyFileName == null) {
    		Log.w(TAG, "No file to save data key");
    		return false;
    	}
    	
        try {
            // Save data key to file.
            FileOutputStream fos = openFileOutput(keyFileName, Context.MODE_PRIVATE);
            fos.write(dataKey);
            fos.close();
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * These broadcasts carry no device name or address, matching the single key shared across
     * devices.
     */
    protected void broadcastUpdateDataKey(final String action, final String fileName) {
        final Intent intent = new Intent(action);
        intent.putExtra(EXTRA_DATA_KEY_FILE, fileName);

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
    
    protected void broadcastUpdateWeatherData(final String action, final WeatherData data) {
        final Intent intent = new Intent(action);
        intent.putExtra(EXTRA_WEATHER_DATA, data);

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
    
    /**
     * The file name is recorded even when the file does not exist, so a key received later is
     * saved under it. A key is accepted only when two bytes are read.
     */
    public void loadKeyFromDisk(String fileName) { 
    	byte[] dataKey = new byte[2];
        try {
        	// Remember the key file name for later saves.
        	keyFileName = fileName;
            if(getBaseContext().getFileStreamPath(keyFileName).exists()) {
	            // Load data key from file.
	            FileInputStream fis = openFileInput(keyFileName);
	            if(fis.read(dataKey) == 2) {
	            	this.dataKey = dataKey;
	            	mIsKeyExchanged = true;
	                Log.i(TAG, "Data key is loaded from file");
	            }
	            fis.close();
            } else {
                Log.w(TAG, "Data key file not found!");
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "Data key file not found!");
        }
        
       	return;
    }

	@Override
	public IBinder onBind(Intent intent) {
    	return binder;
	}

    @Override
    public void onCreate() {
    	super.onCreate();
        // Define the target service UUIDs that this service supports
        List<UUID> serviceUUIDs = new ArrayList<UUID>();
        serviceUUIDs.add(BATTERY_SERVICE_UUID);
        setTargetServiceUUIDs(serviceUUIDs);
    	
        // Default the regular expression name match for the target peripherals
    	setTargetPeripheralRegExpName("sensor_.*");
    }
    
    @Override
    public void onLeScanBroadcast(final BluetoothDevice device, int rssi, byte[] broadcastAdvertisement) {        
        // Each advertisement is decoded with the current key. Results that are null or fail
        // isValid are only logged, never broadcast.
        WeatherData wd = protocol.parseWeatherData(broadcastAdvertisement, dataKey);        
        if(wd != null && wd.isValid()) {
        	Log.i(TAG, "Received broadcast data from iWeather");
        	Log.i(TAG, "Current Temperature: " + wd.getTemperatureCurrent().getValue());
        	broadcastUpdateWeatherData(ACTION_IWEATHER_GET_SENSOR_DATA, wd);
        }
        else if (wd==null)
        {
            Log.i(TAG, "wd is NULL");
        }
        else if(!wd.isValid())
        {
        	Log.i(TAG, "wd is not valid");
        }

        return; 
    }

    @Override
    public void onLeScanPeripheral(final BluetoothDevice device, int rssi, byte[] scanRecord) {
    	Log.i(TAG, "Found Device: " + device.getName());
    	broadcastUpdate(ACTION_FOUND_DEVICE, device);
    	broadcastUpdate(ACTION_RSSI, device, rssi);
    }

	@Override
	public void onMatchServicesDiscovered(BluetoothGatt gatt, int status) {
        BluetoothDevice device = mDeviceList.findByGatt(gatt).device;
		broadcastUpdate(ACTION_IWEATHER_CONNECT_COMPLETE, device);
	}

	@Override
	public boolean onUnbind(Intent intent) {
    	return super.onUnbind(intent);
	}

	@Override
	@SuppressLint("SimpleDateFormat")
    public void parseReceivedPacket(BluetoothGattCharacteristic characteristic) {	
        final UUID uuid = characteristic.getUuid();
        if (TX_CHAR_UUID.equals(uuid)) {
            final byte[] data = characteristic.getValue();
            
            // Any valid parsed TX packet is taken as the new key and replaces the old one,
            // whatever the exchange flags say.
            ParsedPacket pp = protocol.parsePacket(data);
            if(pp.valid) {
                dataKey = pp.payload;
                boolean saved = saveDataKey(dataKey);
                mIsKeyExchanged = true;
                
                try {
                	// Sends a 17-character text in the form dd:MM:yy HH:mm:ss, with two-digit
                	// fields in the default time zone, as 17 ASCII bytes. Formatting or write
                	// errors are swallowed so the key broadcast still goes out.
                	SimpleDateFormat simpleDateFormat = new SimpleDateFormat("dd:MM:yy HH:mm:ss");
                	String datetime = simpleDateFormat.format(new Date());
                	byte[] datetimeData = datetime.getBytes("US-ASCII");
                	writeRXCharacteristic(mDeviceList.findByCharacteristic(characteristic).address, datetimeData);
                } catch(Exception e) {                	
                }
                
                // Receivers get the file name on success, or an empty string when the key could
                // not be saved.
                if(saved) {
                	broadcastUpdateDataKey(ACTION_IWEATHER_EXCHANGE_KEY_COMPLETE, keyFileName);                	
                } else {
                	broadcastUpdateDataKey(ACTION_IWEATHER_EXCHANGE_KEY_COMPLETE, "");
                }
            }            
        }
    }

    public void startExchangeKey(String deviceAddress) { 
    	// The exchanged flag is cleared before notifications are enabled, so it turns true again
    	// only when a new key packet is parsed or a key is loaded.
    	mIsKeyExchanged = false;
    	mKeyExchanging = true;
        enableTXNotification(deviceAddress, true);
    }

    public void stopExchangeKey(String deviceAddress) { 
    	// Only mKeyExchanging is cleared; a key already received and mIsKeyExchanged stay as they
    	// are.
    	mKeyExchanging = false;
        enableTXNotification(deviceAddress, false);
    }  
}
