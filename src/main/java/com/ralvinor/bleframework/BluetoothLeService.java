package com.ralvinor.bleframework;

import android.app.Service;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.content.Intent;
import android.os.Binder;
import android.os.Handler;
import android.os.IBinder;
import android.support.v4.content.LocalBroadcastManager;
import android.util.Log;

import java.util.List;
import java.util.ListIterator;
import java.util.UUID;

import unnamed.BluetoothDeviceInfo;
import unnamed.BroadcastScanCallback;
import unnamed.GattCallbackHandler;
import unnamed.PeripheralScanCallback;
import unnamed.ScanCycleRunnable;

/**
 * Service for managing connection and data communication with a Bluetooth GATT
 * server.
 * <p/>
 * The application component has to bind to this service; hence, onBind() and
 * onUnbind() are been overridden. Moreover, The application component has to
 * invoke initialize() and connect() to initialize Bluetooth and establish
 * connection.
 * <p/>
 * The connection and GATT services updates are asynchronous. For example, after
 * invoking the method connect(), connection states will be called back
 * accordingly; once connection established, notifications of discovered
 * services will be called back.
 */
public class BluetoothLeService extends Service {
    // Tag for debug message
    private static final String TAG = BluetoothLeService.class.getSimpleName();

    // BluetoothDevice List with connection related data
    public BluetoothDeviceList mDeviceList = new BluetoothDeviceList();

    // This flag will be reset when stopScanningPeripheral() be called
    public boolean mPeripheralScanning = false;

    // Flag for keep scanning related to peripheral
    public boolean mPeripheralKeepScanning = false;

    // This flag will be reset when stopGettingBroadcastData() be called
    public boolean mBroadcastScanning = false;

    //Flag for keep scanning related to broadcast data
    public boolean mBroadcastKeepScanning = false;

    /**
     * Set while no peripheral scan has been started yet; the first scan is
     * started, stopped and started again.
     */
    protected boolean mFirstScan = true;

    // List of service that is required
    public List<UUID> mTargetServiceUUIDs = null;

    // Regular expression the peripheral name has to match
    public String mTargetPeripheralRegExpName = ".*";
         
    /**
     * Parameters about the objects which provide the operations of Bluetooth
     * hardwares
     */
    private BluetoothManager bluetoothManager;
    /**
     * Null until initialize() succeeds. The scanning methods use it without checking.
     */
    private BluetoothAdapter bluetoothAdapter;

    /**
     * Reset to 0 each time gettingBroadcastData() starts. The scan cycle reads and writes it
     * through the static accessors.
     */
    private int scanCounter;
    /**
     * Created by the first gettingBroadcastData() call, on the calling thread's Looper.
     * stopGettingBroadcastData() needs it to exist.
     */
    private Handler handler = null;

    /**
     * Interface to have a simple client-server connection with the service
     * ({@link LocalBinder}).
     */
    private final IBinder binder = new LocalBinder(this);

    /**
     * UUIDs of the UART service, its RX and TX characteristics and the client
     * characteristic configuration descriptor.
     */
    protected static final UUID RX_SERVICE_UUID = UUID
            .fromString("00005301-0000-0041-4c50-574953450000");
    protected static final UUID RX_CHAR_UUID = UUID
            .fromString("00005302-0000-0041-4c50-574953450000");
    protected static final UUID TX_CHAR_UUID = UUID
            .fromString("00005303-0000-0041-4c50-574953450000");
    protected static final UUID CCC_DESC_UUID = UUID
            .fromString("00002902-0000-1000-8000-00805f9b34fb");

    // Callback for GATT client events
    private final BluetoothGattCallback gattCallback = new GattCallbackHandler(
            this);

    // Scan cycle posted to the handler
    private Runnable scanTimeoutRunnable = new ScanCycleRunnable(this);

    // This callback implementation of peripheral related scanning mechanism
    private BluetoothAdapter.LeScanCallback peripheralScanCallback = new PeripheralScanCallback(
            this);

    // This callback implementation of broadcast data related scanning mechanism
    private BluetoothAdapter.LeScanCallback broadcastScanCallback = new BroadcastScanCallback(
            this);

    public static final String ACTION_FOUND_DEVICE = "com.ralvinor.bleframework.ACTION_FOUND_DEVICE";

    public static final String ACTION_GATT_CONNECTED = "com.ralvinor.bleframework.ACTION_GATT_CONNECTED";

    public static final String ACTION_GATT_DISCONNECTED = "com.ralvinor.bleframework.ACTION_GATT_DISCONNECTED";

    /**
     * The action string differs from the constant name, so receivers must filter on the constant.
     */
    public static final String ACTION_DEVICE_DOES_NOT_SUPPORT_UART = "com.ralvinor.bleframework.DEVICE_DOES_NOT_SUPPORT_UART";

    public static final String ACTION_RSSI = "com.ralvinor.bleframework.ACTION_RSSI";

    /**
     * ARG keys
     */
    public static final String EXTRA_RSSI = "com.ralvinor.bleframework.EXTRA_RSSI";

    public static final String EXTRA_DEVICE_NAME = "com.ralvinor.bleframework.EXTRA_DEVICE_NAME";
    public static final String EXTRA_DEVICE_ADDRESS = "com.ralvinor.bleframework.EXTRA_DEVICE_ADDRESS";

    private static void logError(String msg) {
        Log.e(TAG, msg);
    }

    public static String getTag() {
        return TAG;
    }

    // Checks the GATT service UUID against the scan filter
    public static boolean matchesTargetService(BluetoothLeService s, UUID uuid) {
        // mTargetServiceUUIDs starts as null, so setTargetServiceUUIDs() must be called first or
        // this throws NullPointerException. With an empty list, a non-null uuid never matches.
        ListIterator<UUID> i = s.mTargetServiceUUIDs.listIterator();
        if (uuid != null) {
            while (i.hasNext()) {
                if (uuid.equals(i.next())) {
                    Log.i(TAG, "Matched GATT service UUID:" + uuid.toString());
                    return true;
                }
            }
        } else {
            // A null UUID matches only when no target services are set
            return s.mTargetServiceUUIDs.size() == 0;
        }
        return false;
    }

    /**
     * These static accessors let the scan and GATT callback objects reach the private state of a
     * given service.
     */
    public static Handler getHandler(BluetoothLeService s) {
        return s.handler;
    }

    public static Runnable getScanTimeoutRunnable(BluetoothLeService s) {
        return s.scanTimeoutRunnable;
    }

    public static BluetoothAdapter getBluetoothAdapter(BluetoothLeService s) {
        return s.bluetoothAdapter;
    }

    public static void setScanCounter(BluetoothLeService s, int counter) {
        s.scanCounter = counter;
    }

    public static int getScanCounter(BluetoothLeService s) {
        return s.scanCounter;
    }

    // This callback implementation of broadcast data related scanning mechanism
    public static BluetoothAdapter.LeScanCallback getBroadcastScanCallback(BluetoothLeService s) {
        return s.broadcastScanCallback;
    }

    /**
     * Constructor
     */
    public BluetoothLeService() {

    }

    /**
     * Sends a local broadcast with the name and address of the device
     *
     * @param action
     * @param device
     */
    public void broadcastUpdate(final String action, final BluetoothDevice device) {
        // Sent through LocalBroadcastManager, so only receivers registered in this app process get
        // it. EXTRA_DEVICE_NAME may be null when the device name is unknown.
        final Intent intent = new Intent(action);

        // Broadcasts a Bluetooth LE device data (Device Name, Device Address)
        intent.putExtra(EXTRA_DEVICE_NAME, device.getName());
        intent.putExtra(EXTRA_DEVICE_ADDRESS, device.getAddress());

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * Sends a local broadcast with the name, address and RSSI of the device
     *
     * @param action
     * @param device
     * @param rssi
     */
    protected void broadcastUpdate(final String action, final BluetoothDevice device, final int rssi) {
        final Intent intent = new Intent(action);

        // Broadcasts a Bluetooth LE device data (Device Name, Device Address, RSSI)
        intent.putExtra(EXTRA_DEVICE_NAME, device.getName());
        intent.putExtra(EXTRA_DEVICE_ADDRESS, device.getAddress());
        intent.putExtra(EXTRA_RSSI, rssi);

        LocalBroadcastManager.getInstance(this).sendBroadcast(intent);
    }

    /**
     * After using a given BLE device, the app must call this method to ensure resources are released
     */
    public void close() {
        // Each gatt is closed before its entry is removed. Afterwards the list is empty, so a
        // later connect() to any address builds a new gatt.
        int count = mDeviceList.getCount();

        // Walk backwards, since each pass removes the entry from the list
        for (int i = count - 1; i >= 0; i--) {
            mDeviceList.getDeviceAt(i).gatt.close();
            mDeviceList.devices.remove(mDeviceList.getDeviceAt(i));
        }

        Log.w(TAG, "All device connection closed");
    }

    /**
     * Connects to the GATT server hosted on the Bluetooth LE device.
     *
     * @param address The device address of the destination device.
     * @return Return true if the connection is initiated successfully. The
     * connection result is reported asynchronously through the
     * {@code BluetoothGattCallback#onConnectionStateChange(android.bluetooth.BluetoothGatt, int, int)} callback.
     */
    public boolean connect(final String address) {
        boolean isSuccess = false;

        if (!isInitialized()) {
            Log.w(TAG, "Unable to connect. Service are not initialized");
        } else if (address == null) {
            Log.w(TAG, "Unable to connect. Unspecified address provided");
        } else if (mDeviceList.containsAddress(address)) {
            // A known address reuses its existing gatt. If gatt.connect() returns false, the state
            // is left unchanged and false is returned.
            if (mDeviceList.findByAddress(address).gatt.connect()) {
                mDeviceList.setConnectionStateByAddress(address, BluetoothDeviceList$ConnectionState.STATE_CONNECTING);

                isSuccess = true;
            }
        } else {    //Support connect to new device
            // Get the BluetoothDevice for a given addresses
            final BluetoothDevice device = bluetoothAdapter
                    .getRemoteDevice(address);

            if (device == null) {
                Log.w(TAG, "Unable to connect. Device not found.");
            } else if (mDeviceList.getCount() >= mDeviceList.maxConnections) {
                Log.w(TAG, "Unable to connect. Maximum # of connections reached.");
            } else {
                // Establish connection with GATT server hosted by this new device
                BluetoothGatt gatt = device.connectGatt(this, true, gattCallback);

                // Create a new BluetoothDeviceInfo, not over maximum # of connections
                BluetoothDeviceInfo d = new BluetoothDeviceInfo(mDeviceList, address, device, gatt);
                mDeviceList.devices.add(d);

                // With autoConnect set to true on the line above, the connection completes
                // whenever the device becomes available, and the result arrives in gattCallback.
                mDeviceList.setConnectionStateByAddress(address, BluetoothDeviceList$ConnectionState.STATE_CONNECTING);

                isSuccess = true;
            }
        }

        return isSuccess;
    }

    /**
     * Disconnects all devices and marks them as disconnected
     */
    public void disconnect() {
        if (!isInitialized()) {
            Log.w(TAG, "Unable to disconnecct. Service are not initialized");
        } else {
            // Only the disconnect request is made here, yet the state is marked DISCONNECTED at
            // once, before the callback reports it. Entries stay in the list, so connect() can
            // reuse their gatt.
            int count = mDeviceList.getCount();

            for (int i = 0; i < count; i++) {
                mDeviceList.getDeviceAt(i).gatt.disconnect();

                BluetoothDeviceInfo dev = mDeviceList.getDeviceAt(i);
                if (dev != null) {
                    dev.connectionState = BluetoothDeviceList$ConnectionState.STATE_DISCONNECTED;
                }
            }
        }
    }

    /**
     * Obtains the BluetoothManager and the BluetoothAdapter
     *
     * @return
     */
    public boolean initialize() {
        // For API level 18 and above, get a reference to BluetoothAdapter
        // through
        // BluetoothManager.
        if (bluetoothManager == null) {
            // The manager is kept across calls. The adapter below is fetched again on each call.
            bluetoothManager = (BluetoothManager) getSystemService(Context.BLUETOOTH_SERVICE);

            if (bluetoothManager == null) {
                Log.e(TAG, "Unable to initialize BluetoothManager.");
                return false;
            }
        }

        // Initializes a Bluetooth adapter. For API level 18 and above, get a
        // reference to BluetoothAdapter through BluetoothManager
        bluetoothAdapter = bluetoothManager.getAdapter();

        if (bluetoothAdapter == null) {
            Log.e(TAG, "Unable to obtain a BluetoothAdapter.");
            return false;
        } else
            mFirstScan = true;  //The next peripheral scan is started twice

        return true;
    }

    /**
     * Robustness. If the BluetoothManager or BluetoothAdapter is null,
     * the service cannot proceed
     *
     * @return If the BluetoothManager and BluetoothAdapter is not initialized
     */
    public boolean isInitialized() {
        // Only connect() and disconnect() check this. Scanning and GATT writes assume initialize()
        // already succeeded.
        return bluetoothManager != null && bluetoothAdapter != null;
    }

    @Override
    public IBinder onBind(Intent intent) {
        return binder;
    }

    /**
     * Hook for subclasses; the default only logs.
     */
    public void onConnected(final BluetoothGatt gatt) {
        Log.i(TAG, "Invoke default onConnected");
    }

    /**
     * Hook for subclasses; the default only logs.
     */
    public void onDisconnected(final BluetoothGatt gatt) {
        Log.i(TAG, "Invoke default onDisconnected");
    }

    /**
     * This callback override the C(central) BLE device peripheral related
     * scanning mechanism
     *
     * @param device
     * @param rssi
     * @param scanRecord
     */
    public void onLeScanPeripheral(BluetoothDevice device, int rssi,
                                   byte[] scanRecord) {
    }

    /**
     * This callback override the C(central) BLE device broadcast related
     * scanning mechanism
     *
     * @param device
     * @param rssi
     * @param scanRecord
     */
    public void onLeScanBroadcast(BluetoothDevice device, int rssi,
                                  byte[] scanRecord) {
    }

    /**
     * Hook for subclasses; the default only logs.
     */
    public void onMatchServicesDiscovered(final BluetoothGatt gatt,
                                          final int status) {
        Log.i(TAG, "Invoke default onMatchServicesDiscovered");
    }

    /**
     * Called when a given client is disconnecting from this service
     */
    @Override
    public boolean onUnbind(Intent intent) {
        // Release all device connections
        close();
        // close() runs first, so every gatt is released before unbinding completes.
        // Service.onUnbind returns false by default, so onRebind is not called on a later bind.
        return super.onUnbind(intent);
    }

    /**
     * This callback dealing with the data transmitted from GATT server (Central
     * peripheral) of BLE device
     *
     * @param characteristic
     */
    public void parseReceivedPacket(BluetoothGattCharacteristic characteristic) {
    }

    // Request a read on a given BluetoothGattCharacteristic
    protected void readCharacteristic(final String address, BluetoothGattCharacteristic characteristic) {
        // Check whether bluetoothAdapter has been initialized
        if (bluetoothAdapter == null) {
            Log.w(TAG, "BluetoothAdapter not initialized");
            return;
        }

        // An unknown address is ignored. The read value arrives later through gattCallback.
        if (mDeviceList.containsAddress(address)) {
            mDeviceList.findByAddress(address).gatt.readCharacteristic(characteristic);
        }
    }

    /**
     * Sets the regular expression the peripheral name has to match
     *
     * @param name
     */
    protected void setTargetPeripheralRegExpName(String name) {
        mTargetPeripheralRegExpName = name;
    }

    //Set the target services
    protected void setTargetServiceUUIDs(List<UUID> serviceUUIDs) {
        mTargetServiceUUIDs = serviceUUIDs;
    }

    // Start scanning for peripheral
    public void startScanningPeripheral(boolean keepScanning) {
        // The flags are set before startLeScan, so the callback sees them from its first result.
        // The first call after initialize() starts, stops and starts the scan; later calls start
        // it once. bluetoothAdapter must be non-null.
        if (mFirstScan) {
            mFirstScan = false;
            mPeripheralScanning = true;
            mPeripheralKeepScanning = keepScanning;

            bluetoothAdapter.startLeScan(peripheralScanCallback);
            bluetoothAdapter.stopLeScan(peripheralScanCallback);
            bluetoothAdapter.startLeScan(peripheralScanCallback);
        } else {
            mPeripheralScanning = true;
            mPeripheralKeepScanning = keepScanning;

            bluetoothAdapter.startLeScan(peripheralScanCallback);
        }
    }

    /**
     * Start scanning for broadcast data
     *
     * @param keepScanning
     */
    public void gettingBroadcastData(boolean keepScanning) {
        // new Handler() binds to the calling thread's Looper, so the first call must come from a
        // thread that has one. Later scan cycles run on that thread.
        if (handler == null) {
            handler = new Handler();
            if (handler == null)
                return;
        }

        mBroadcastScanning = true;
        mBroadcastKeepScanning = keepScanning;

        // Each start restarts the cycle count from zero.
        scanCounter = 0;

        // Run the scan cycle right away
        handler.post(scanTimeoutRunnable);
    }

    // Stop scanning for broadcast
    public void stopGettingBroadcastData() {
        // If called before gettingBroadcastData(), this throws, as handler is still null.
        mBroadcastScanning = false;

        // Removes pending runnable from the message queue
        handler.removeCallbacks(scanTimeoutRunnable);

        // Pending cycles are removed before the scan is stopped, so none runs after it.
        bluetoothAdapter.stopLeScan(broadcastScanCallback);
    }

    /**
     * Stop scanning for peripheral
     */
    public void stopScanningPeripheral() {
        mPeripheralScanning = false;

        bluetoothAdapter.stopLeScan(peripheralScanCallback);
    }

    /**
     * Enables notifications on the TX characteristic of the device and writes
     * the enable or disable value to its CCC descriptor.
     *
     * @param address
     * @param enabled
     */
    protected void enableTXNotification(String address, boolean enabled) {
        // An unknown address returns without any broadcast. A missing service or TX characteristic
        // sends ACTION_DEVICE_DOES_NOT_SUPPORT_UART. Services must already be discovered, since
        // getService only looks at the discovered list.
        if (mDeviceList.containsAddress(address)) {
            BluetoothDevice device = mDeviceList.findByAddress(address).device;
            BluetoothGatt gatt = mDeviceList.findByAddress(address).gatt;

            final BluetoothGattService RxService = gatt.getService(RX_SERVICE_UUID);
            if (RxService == null) {
                logError("Rx service not found!");
                broadcastUpdate(BluetoothLeService.ACTION_DEVICE_DOES_NOT_SUPPORT_UART, device);
                return;
            } else {
                //TX_CHAR is the characteristic whose data arrives via notifications.
                final BluetoothGattCharacteristic TxChar = RxService.getCharacteristic(TX_CHAR_UUID);
                if (TxChar == null) {
                    logError("Tx charateristic not found!");
                    broadcastUpdate(BluetoothLeService.ACTION_DEVICE_DOES_NOT_SUPPORT_UART, device);
                    return;
                } else {
                    // Enable local notifications for the TX characteristic
                    gatt.setCharacteristicNotification(TxChar, true);

                    // Stored on the entry so findByCharacteristic() can map an incoming
                    // notification back to its device.
                    mDeviceList.findByAddress(address).service = RxService;
                    mDeviceList.findByAddress(address).characteristic = TxChar;

                    // The descriptor write completes asynchronously. Android runs one GATT request
                    // at a time per connection, so a read or write issued before it finishes may
                    // be rejected.
                    BluetoothGattDescriptor descriptor = TxChar.getDescriptor(CCC_DESC_UUID);

                    if (enabled) {
                        descriptor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
                    } else {
                        descriptor.setValue(BluetoothGattDescriptor.DISABLE_NOTIFICATION_VALUE);
                    }

                    // Write the chosen value to the CCC descriptor of the device
                    gatt.writeDescriptor(descriptor);
                }

            }
        }
    }

    // Retrieves some of the BLE GATT services
    public List<BluetoothGattService> getSupportedGattServices(BluetoothGatt gatt) {
        // Returns only services already discovered on this gatt; the list is empty before
        // discovery.
        return gatt.getServices();
    }

    //send a packet
    protected void writeRXCharacteristic(String address, byte[] value) {
        // Same lookup and UART checks as enableTXNotification(). An unknown address is ignored.
        if (mDeviceList.containsAddress(address)) {
            BluetoothDevice device = mDeviceList.findByAddress(address).device;
            BluetoothGatt gatt = mDeviceList.findByAddress(address).gatt;

            BluetoothGattService RxService = gatt.getService(RX_SERVICE_UUID);
            if (RxService == null) {
                logError("Rx service not found!");
                broadcastUpdate(BluetoothLeService.ACTION_DEVICE_DOES_NOT_SUPPORT_UART, device);
                return;
            } else {
                BluetoothGattCharacteristic RxChar = RxService.getCharacteristic(RX_CHAR_UUID);
                if (RxChar == null) {
                    logError("Rx charateristic not found!");
                    broadcastUpdate(BluetoothLeService.ACTION_DEVICE_DOES_NOT_SUPPORT_UART, device);
                    return;
                } else {
                    // The bytes are stored on the characteristic object and sent by the write
                    // below, so both steps must stay together.
                    RxChar.setValue(value);
                    boolean status = gatt.writeCharacteristic(RxChar);
                }

            }
        }
    }

    /**
     * Class for clients to access.
     */
    public class LocalBinder extends Binder {

        // A reference to the encompass object to be used to retrieve the
        // members of the encompass object in the activity
        private BluetoothLeService service;

        public LocalBinder(BluetoothLeService service) {
            this.service = service;
        }

        // Return this instance of BluetoothLeService
        public BluetoothLeService getService() {
            // Public, so service connections outside com.ralvinor.bleframework can fetch the
            // service through the binder and cast it to the subclass they bound.
            return service;
        }
    }
}
