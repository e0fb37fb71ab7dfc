/*
 * Runs a per-device handshake with peripherals whose names start with Lantern_, on top of the base
 * BLE service. onConnected adds a LanternKeyInfo entry for each device, and onDisconnected removes
 * it. Each entry holds the key, the exchange state, the sensor-request flag and the verified flag.
 * Key exchange starts once matching services are discovered. TX notifications then reach
 * parseReceivedPacket: a received key is stored and saved, then answered with a verification
 * packet; a positive authentication result triggers time sync, and the time-sync acknowledgement
 * marks the device verified. Control methods build packets with the codec, write them to RX, and
 * report results as local broadcasts.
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
import java.util.ArrayList;
import java.util.Calendar;
import java.util.UUID;

import unnamed.LanternKeyInfo;
import unnamed.LanternPacketCodec;
import unnamed.BytesPacketResult;
import unnamed.BoolPacketResult;
import unnamed.HexUtils;

public class LanternProtocolService extends BluetoothLeService {

    private final static String TAG = LanternProtocolService.class.getSimpleName();

	public final static String ACTION_LANTERN_CONNECT_COMPLETE = "com.ralvinor.bleframework.LANTERN_CONNECT_COMPLETE";
    public final static String ACTION_LANTERN_EXCHANGE_KEY_COMPLETE = "com.ralvinor.bleframework.LANTERN_EXCHANGE_KEY_COMPLETE";
    public final static String ACTION_LANTERN_TIME_SYNC_COMPLETE = "com.ralvinor.bleframework.LANTERN_TIME_SYNC_COMPLETE";
    public final static String ACTION_LANTERN_GET_AUX_DATA = "com.ralvinor.bleframework.LANTERN_GET_AUX_DATA";
    public final static String ACTION_LANTERN_GET_SENSOR_DATA = "com.ralvinor.bleframework.LANTERN_GET_SENSOR_DATA";
    public final static String ACTION_LANTERN_AUTOOFF_RESULT = "com.ralvinor.bleframework.LANTERN_AUTOOFF_RESULT";
    public final static String ACTION_LANTERN_PROXIMITY_RESULT = "com.ralvinor.bleframework.LANTERN_PROXIMITY_RESULT";
    
    public final static String EXTRA_LANTERN_STATUS = "com.ralvinor.bleframework.EXTRA_LANTERN_STATUS";
    public final static String EXTRA_WEATHER_DATA = "com.ralvinor.bleframework.EXTRA_WEATHER_DATA";
    public final static String EXTRA_AUTOOFF_RESULT = "com.ralvinor.bleframework.EXTRA_AUTOOFF_RESULT";
    public final static String EXTRA_PROXIMITY_RESULT = "com.ralvinor.bleframework.EXTRA_PROXIMITY_RESULT";
    public final static String EXTRA_DATA_KEY_FILE = "com.ralvinor.bleframework.EXTRA_DATA_KEY_FILE";

    /**
     * One codec builds outgoing packets and parses incoming ones; parsing status and sensor data
     * also takes the per-device key.
     */
    protected final LanternPacketCodec mProtocol = new LanternPacketCodec();
    /**
     * Key state per connected device, looked up by address; entries are added in onConnected and
     * removed in onDisconnected.
     */
    protected final LanternDeviceList mLanternDeviceList = new LanternDeviceList();

    private final IBinder binder = new LocalBinder(this);

    /**
     * Writes the raw key to app-private storage under a name built from the address with its
     * colons stripped, so "A1:B2" would give key_A1B2.dat. loadKeyFromDisk reads that same name,
     * and parseReceivedPacket reports it. Any exception returns false, and the caller then
     * broadcasts an empty file name.
     */
    private boolean saveDataKey(byte[] dataKey, String address) {
        try {
            Log.i(TAG, "Data key is saved to file");
            // Create appropriately named file.
            String fileName = "key_" + address.replaceAll(":", "") + ".dat";

            // Save data key to file.
            try (FileOutputStream fos = openFileOutput(fileName, Context.MODE_PRIVATE)) {
                fos.write(dataKey);
            }
        } catch (Exception e) {
            e.printStackTrace();
            return false;
        }

        return true;
    }

    /**
     * Every broadcast helper here sends through LocalBroadcastManager, so only receivers
     * registered in this app's process get it. Each adds the device name and address so receivers
     * can tell several connected lanterns apart.
     */
    protected void broadcastUpdateAutoOffResult(final String action, final BluetoothDevice device, int result) {
        final Intent intent = new Intent(action);
        intent.putExtra(EXTRA_DEVICE_NAME, device.getName());
        intent.putExtra(EXTRA_DEVICE_ADDRESS, device.getAddress());
        intent.putExtra(EXTRA_AUTOOFF_RESULT, result);

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    protected void broadcastUpdateDataKey(final String action, final BluetoothDevice device, final String fileName) {
        final Intent intent = new Intent(action);
        intent.putExtra(EXTRA_DEVICE_NAME, device.getName());
        intent.putExtra(EXTRA_DEVICE_ADDRESS, device.getAddress());
        intent.putExtra(EXTRA_DATA_KEY_FILE, fileName);

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * The status object travels as an intent extra, so putExtra only accepts it because
     * LanternStatus is Parcelable or Serializable; the same holds for WeatherData below.
     */
    protected void broadcastUpdateLanternStatus(final String action, final BluetoothDevice device, final LanternStatus status) {
        final Intent intent = new Intent(action);
        intent.putExtra(EXTRA_DEVICE_NAME, device.getName());
        intent.putExtra(EXTRA_DEVICE_ADDRESS, device.getAddress());
        intent.putExtra(EXTRA_LANTERN_STATUS, status);

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    protected void broadcastUpdateProximityResult(final String action, final BluetoothDevice device, final int value) {
        final Intent intent = new Intent(action);
        intent.putExtra(EXTRA_DEVICE_NAME, device.getName());
        intent.putExtra(EXTRA_DEVICE_ADDRESS, device.getAddress());
        intent.putExtra(EXTRA_PROXIMITY_RESULT, value);

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }
    
    protected void broadcastUpdateTimeSync(final String action, final BluetoothDevice device) {
        final Intent intent = new Intent(action);
        intent.putExtra(EXTRA_DEVICE_NAME, device.getName());
        intent.putExtra(EXTRA_DEVICE_ADDRESS, device.getAddress());

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }


    protected void broadcastUpdateWeatherData(final String action, final BluetoothDevice device, final WeatherData data) {
        final Intent intent = new Intent(action);
        intent.putExtra(EXTRA_DEVICE_NAME, device.getName());
        intent.putExtra(EXTRA_DEVICE_ADDRESS, device.getAddress());
        intent.putExtra(EXTRA_WEATHER_DATA, data);

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * True only after an acknowledged key authentication result has set the state to exchanged. An
     * address with no entry counts as not exchanged.
     */
    public boolean isKeyExchanged(String address) {
        LanternKeyInfo device = mLanternDeviceList.findByAddress(address);
        return device != null && device.exchangeState == LanternDeviceList$KeyExchangeState.STATE_EXCHANGED;
    }

    /**
     * verified is set only when the time-sync acknowledgement arrives. That packet is sent only
     * after a successful authentication result.
     */
    public boolean isTimeSyncCompleted(String address) {
        LanternKeyInfo kinfo = mLanternDeviceList.findByAddress(address);
        return kinfo != null && kinfo.verified;
    }

    /**
     * Used when a key is already held, for example after loadKeyFromDisk. It resends the
     * verification packet, whose positive answer leads on to time sync, and turns on sensor-data
     * forwarding. sendSecurityKeyVerificationPacket itself writes nothing while the key is null.
     */
    public void keyVerification(String address) { 
        Log.i(TAG, "Start key verification");
        LanternKeyInfo device = 
            mLanternDeviceList.findByAddress(address);
        if(device != null) {            
            sendSecurityKeyVerificationPacket(address);
            startGettingSensorData(address);
        } else {
            Log.i(TAG, "Cannot start key verification as device is disconnected");
        }
    }

    /**
     * The address must already have an entry from onConnected, because the loaded key is stored on
     * it. A missing file, a short file or any I/O error leaves the key as it was and returns
     * false.
     */
    public boolean loadKeyFromDisk(String address) { 
    	byte[] dataKey = new byte[2];
    	boolean loaded = false;
        try {
            // Create appropriately named file.
            String fileName = "key_" + address.replaceAll(":", "") + ".dat";
            if(getBaseContext().getFileStreamPath(fileName).exists()) {
	            // Load data key from file.
	            try (FileInputStream fis = openFileInput(fileName)) {
	            // read may return fewer bytes than asked for; a one-byte file returns 1, and then
	            // no key is set. A longer file supplies only its first two bytes.
	            if(fis.read(dataKey) == 2) {
	                LanternKeyInfo device = mLanternDeviceList.findByAddress(address);
                    device.key = dataKey;
                    loaded = true;
                    Log.i(TAG, "Data key is loaded from file - " + fileName);
	            }
	            }
            } else {
                Log.w(TAG, "Data key file not found! - " + fileName);
            }
        } catch (Exception e) {
            e.printStackTrace();
            Log.w(TAG, "Data key file not found!");
        }
        
        return loaded;
    }

	@Override
	public IBinder onBind(Intent intent) {
    	return binder;
	}

	@Override
	public void onConnected(BluetoothGatt gatt) {
        // The entry must exist before services are discovered, because startExchangeKey and
        // parseReceivedPacket look it up by address.
        BluetoothDevice device = mDeviceList.findByGatt(gatt).device;
        LanternKeyInfo kinfo = new LanternKeyInfo(mLanternDeviceList, device.getAddress());
        mLanternDeviceList.devices.add(kinfo);
	}

    @Override
    public void onCreate() {
    	super.onCreate();
        // Devices are targeted by name, with no service UUIDs listed: names beginning with
        // Lantern_ match the pattern.
        setTargetServiceUUIDs(new ArrayList<UUID>());
    	setTargetPeripheralRegExpName("Lantern_.*");
    }

    @Override
    public void onDisconnected(BluetoothGatt gatt) {
        // Dropping the entry discards the in-memory key and flags. After a reconnect the key must
        // be exchanged again or reloaded from disk.
        BluetoothDevice device = mDeviceList.findByGatt(gatt).device;
        LanternKeyInfo kinfo = 
            mLanternDeviceList.findByAddress(device.getAddress());
        if(kinfo != null) {
            mLanternDeviceList.devices.remove(kinfo);
        }
    }

    @Override
    public void onLeScanBroadcast(final BluetoothDevice device, int rssi, byte[] broadcastAdvertisement) {
        // Advertisement payloads are only logged as hex here; lantern data is handled through GATT
        // notifications instead.
        Log.i(TAG, "Received packet: " + HexUtils.toHexString(broadcastAdvertisement));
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
        // Key exchange begins here by enabling TX notifications. The connect-complete broadcast
        // follows at once, before any key has arrived.
        startExchangeKey(mDeviceList.findByGatt(gatt).address);
		broadcastUpdate(ACTION_LANTERN_CONNECT_COMPLETE, device);
	}

	@Override
	public boolean onUnbind(Intent intent) {
    	return super.onUnbind(intent);
	}

	@Override
	@SuppressLint("SimpleDateFormat")
    public void parseReceivedPacket(BluetoothGattCharacteristic characteristic) {
        final UUID uuid = characteristic.getUuid();
        // Only TX notifications are handled. The first byte, compared as a signed Java byte value,
        // selects the packet branch.
        if (TX_CHAR_UUID.equals(uuid)) {
            String address = mDeviceList.findByCharacteristic(characteristic).address;
            BluetoothDevice device = mDeviceList.findByCharacteristic(characteristic).device;
            LanternKeyInfo kinfo = 
                mLanternDeviceList.findByAddress(device.getAddress());
            final byte[] data = characteristic.getValue();

            if(data[0] == -119) {
                // Data key sent by the lantern
                if(kinfo.key == null) {
                	BytesPacketResult res = mProtocol.parseBytesResponse(data);
                    if(res.valid) {
                        kinfo.key = res.payload;
                        // Verification is sent immediately with the new key. Its result packet
                        // drives the rest of the handshake, whether or not the file save below
                        // succeeds.
                        sendSecurityKeyVerificationPacket(address);
                        
                        if(saveDataKey(res.payload, address)) {
                            broadcastUpdateDataKey(ACTION_LANTERN_EXCHANGE_KEY_COMPLETE, device, "key_" + address.replaceAll(":", "") + ".dat");
                        } else {
                            // An empty file name tells receivers the key was received but could
                            // not be persisted.
                            broadcastUpdateDataKey(ACTION_LANTERN_EXCHANGE_KEY_COMPLETE, device, "");
                        }
                    }
                }
                
            } else if(data[0] == -117) {
                    // System status
                    LanternStatus lanternStatus = mProtocol.parseStatus(data, kinfo.key);
                    // Status is parsed with whatever key is currently held, which is still null if
                    // no key has been received or loaded.
                    broadcastUpdateLanternStatus(ACTION_LANTERN_GET_AUX_DATA, device, lanternStatus);
                
            } else if(data[0] == -118) {
                // Sensor data
                if(kinfo.key != null) {
                    // Sensor data is broadcast only when a key is held and startGettingSensorData
                    // has enabled forwarding. Results that fail isValid are dropped without
                    // logging.
                    if(kinfo.requested) {
                        WeatherData wd = mProtocol.parseWeather(data, kinfo.key);
                        if(wd.isValid()) {
                            broadcastUpdateWeatherData(ACTION_LANTERN_GET_SENSOR_DATA, device, wd);
                        }
                    }
                }
            } else if(data[0] == -96) {
                // Key authentication result
                if(mProtocol.isAcknowledged(data)) {
                    Log.i(TAG, "Key Authentication Result success");
                    // This state is what isKeyExchanged reports. The time-sync packet goes out
                    // next, and its acknowledgement completes the sequence.
                    kinfo.exchangeState = LanternDeviceList$KeyExchangeState.STATE_EXCHANGED;
                    
                    sendTimeSynchronizationPacket(address);
                } else {
                    Log.i(TAG, "Key Authentication Result fail");
                }
            } else if(data[0] == -93) {
                // The parsed value goes out unchanged as an int extra.
                int autoOffSeconds = mProtocol.parseLightValue(data);
                broadcastUpdateAutoOffResult(ACTION_LANTERN_AUTOOFF_RESULT, device, autoOffSeconds);
            } else if(data[0] == -94) {            
                BoolPacketResult result = mProtocol.parseBoolResponse(data);
                // The proximity state is flattened to 1 for enabled and 0 for disabled.
                broadcastUpdateProximityResult(ACTION_LANTERN_PROXIMITY_RESULT, device, result.enabled ? 1 : 0);                
            } else if(data[0] == -95) {          
            	Log.i(TAG, "ID_TIME_SYNC_ACK: " + HexUtils.toHexString(data));
    			
            	// This is the only place verified becomes true, and isTimeSyncCompleted reports
            	// it.
            	kinfo.verified = true;
            	broadcastUpdateTimeSync(ACTION_LANTERN_TIME_SYNC_COMPLETE, device);
            }
        }
    }

    public void requestSystemStatus(String address, boolean push, boolean force) { 
        Log.i(TAG, "Request System Status");
        // Both flags pass straight to buildKeepModePacket, and the packet is written to the RX
        // characteristic of the given address.
        writeRXCharacteristic(address, mProtocol.buildKeepModePacket(push, force));
    }
    
    protected void sendSecurityKeyVerificationPacket(String address) {
    	LanternKeyInfo kinfo = 
            mLanternDeviceList.findByAddress(address);
    	// Skipped silently when no key is held, so callers may invoke it before a key exists.
    	if(kinfo.key != null) {
            Log.i(TAG, "Send Security Key Verification Packet");
            byte[] packet = mProtocol.buildKeyRequestPacket(kinfo.key);
            Log.i(TAG, "Packet: " + HexUtils.toHexString(packet));
            writeRXCharacteristic(address, packet);
    	}
    }

    protected void sendTimeSynchronizationPacket(String address) { 
        Log.i(TAG, "Send Time Synchronization Packet");
        // Calendar.getInstance uses the phone's default time zone, so the lantern is set to the
        // phone's local wall-clock time.
        Calendar c = Calendar.getInstance();
        // Sends only the device's local hour of the day (0-23), minute and second, with no date.
        writeRXCharacteristic(address, mProtocol.buildTimeSyncPacket(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE), c.get(Calendar.SECOND)));
    }

    public void setLightAutoOff(String address, LanternStatus$LightAutoOff autoOffOption) { 
        Log.i(TAG, "Set Light Auto Off");
        writeRXCharacteristic(address, mProtocol.buildAutoOffPacket(autoOffOption));
    }

    /**
     * Like the other setters, this writes one packet and does not wait for a reply; newValue goes
     * to the codec as given.
     */
    public void setMainLightFlashingFrequency(String address, int newValue) { 
        Log.i(TAG, "Send Main Light Flashing Control Packet - " + newValue);
         writeRXCharacteristic(address, mProtocol.buildStrobePacket(newValue));
    }

    public void setMainLightIntensity(String address, int newValue) { 
        Log.i(TAG, "Send Main Light Control Packet - " + newValue);
         writeRXCharacteristic(address, mProtocol.buildModePacket(newValue));
    }

    public void setMorseCodePattern(String address, LanternProtocolService$MorseCodePattern pattern) {        
        Log.i(TAG, "Send Morse Code Pattern Packet");
        writeRXCharacteristic(address, mProtocol.buildMorsePacket(pattern));
    }

    public void setNightLightIntensity(String address, int newValue) { 
    	Log.i(TAG, "Send Night Light Control Packet - " + newValue);
    	// Night-light intensity is encoded with buildAlarmPacket.
    	writeRXCharacteristic(address, mProtocol.buildAlarmPacket(newValue));
    }

    public void setProximityOnOff(String address, boolean newValue) { 
        Log.i(TAG, "Set Proximity On/Off - " + newValue);
         writeRXCharacteristic(address, mProtocol.buildLightSwitchPacket(newValue));
    }

    protected void startExchangeKey(String address) { 
        Log.i(TAG, "Start key exchange");
        LanternKeyInfo kinfo = 
            mLanternDeviceList.findByAddress(address);
            // The exchanging state is set before notifications are enabled, so it is already in
            // place when the first key packet can arrive.
            kinfo.exchangeState = LanternDeviceList$KeyExchangeState.STATE_EXCHANGING;
        enableTXNotification(address, true);
    }

    public void startGettingSensorData(String address) {        
        // Only gates forwarding in parseReceivedPacket's sensor-data branch; nothing is written to
        // the device.
        mLanternDeviceList.findByAddress(address).requested = true;
    }

    protected void stopExchangeKey(String address) { 
        Log.i(TAG, "Stop key exchange");
        LanternKeyInfo kinfo = 
            mLanternDeviceList.findByAddress(address);
            // Resets the state and turns TX notifications off, so no further lantern notifications
            // arrive for this address.
            kinfo.exchangeState = LanternDeviceList$KeyExchangeState.STATE_NOT_EXCHANGE;
        enableTXNotification(address, false);
    }
    
    public void stopGettingSensorData(String address) {
        mLanternDeviceList.findByAddress(address).requested = false;
    }
}
