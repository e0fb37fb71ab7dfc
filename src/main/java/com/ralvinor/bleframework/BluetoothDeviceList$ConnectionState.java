package com.ralvinor.bleframework;

/**
 * Connection state of one GATT connection in the device list.
 */
public enum BluetoothDeviceList$ConnectionState {
    STATE_DISCONNECTED, STATE_CONNECTING, STATE_CONNECTED
}
