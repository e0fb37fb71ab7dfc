/*
 * Keeps the tracked BLE device entries in a package-visible list and finds one by GATT handle,
 * characteristic or address. Each lookup scans linearly and returns the first match or null. The
 * connection-state setters reuse these lookups and do nothing when no entry matches.
 */
package com.ralvinor.bleframework;

import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;

import java.util.ArrayList;
import java.util.List;

import unnamed.BluetoothDeviceInfo;

/**
 * Holds BluetoothDeviceInfo entries
 */
public final class BluetoothDeviceList
{
    List<BluetoothDeviceInfo> devices;
    /**
     * The constructor overwrites this 1 with 4 before any caller can read it.
     */
    int maxConnections = 1;

    public BluetoothDeviceList()
    {
        // Set max. number of device connections
        maxConnections = 4;

        devices = new ArrayList<>();
    }

    public final int getCount()
    {
        return devices.size();
    }

    final BluetoothDeviceInfo getDeviceAt(int index)
    {
        // Only the upper bound is checked, so an index at or past the count gives null instead of
        // an exception.
        return index < getCount() ? devices.get(index) : null;
    }

    public final BluetoothDeviceInfo findByGatt(BluetoothGatt gatt) {
        BluetoothDeviceInfo result = null;
        for (BluetoothDeviceInfo d : devices) {
            // Compared by reference, so only the exact BluetoothGatt instance stored in the entry
            // matches.
            if (d.gatt == gatt) {
                result = d;
                break;
            }
        }
        return result;
    }

    final BluetoothDeviceInfo findByCharacteristic(BluetoothGattCharacteristic characteristic) {
        BluetoothDeviceInfo result = null;
        for (BluetoothDeviceInfo d : devices) {
            // Reference comparison as well; a null argument matches the first entry whose
            // characteristic is null.
            if (d.characteristic == characteristic) {
                result = d;
                break;
            }
        }
        return result;
    }

    public final BluetoothDeviceInfo findByAddress(String address) {
        BluetoothDeviceInfo result = null;
        for (BluetoothDeviceInfo d : devices) {
            // equals is called on the stored address, so a null argument finds nothing instead of
            // throwing.
            if (d.address.equals(address)) {
                result = d;
                break;
            }
        }
        return result;
    }

    public final void setConnectionStateByGatt(BluetoothGatt gatt, BluetoothDeviceList$ConnectionState state) {
        BluetoothDeviceInfo dev = findByGatt(gatt);
        // An unknown handle leaves every entry unchanged and reports nothing.
        if (dev != null) {
            dev.connectionState = state;
        }
    }

    final void setConnectionStateByAddress(String address, BluetoothDeviceList$ConnectionState state) {
        BluetoothDeviceInfo dev = findByAddress(address);
        if (dev != null) {
            dev.connectionState = state;
        }
    }

    final boolean containsAddress(String address) {
        return findByAddress(address) != null;
    }
}
