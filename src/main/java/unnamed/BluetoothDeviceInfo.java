package unnamed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;

import com.ralvinor.bleframework.BluetoothDeviceList;
import com.ralvinor.bleframework.BluetoothDeviceList$ConnectionState;

/**
 * One entry per peripheral in the device list, found by address or by GATT object.
 */
public final class BluetoothDeviceInfo {

	final BluetoothDeviceList deviceList;

	// Address, used to distinguish different peripherals.
	public String address;

	// Device name, kept in case the BluetoothDevice later reports none.
	String deviceName;

	// The Bluetooth device.
	public BluetoothDevice device;

	// GATT connection of the device.
	public BluetoothGatt gatt;

	// Connection state, the connection state of a particular BluetoothGatt object.
	public BluetoothDeviceList$ConnectionState connectionState;

	public BluetoothGattService service;

	public BluetoothGattCharacteristic characteristic;

	public BluetoothDeviceInfo(BluetoothDeviceList deviceList,
							   String address,
							   BluetoothDevice device,
							   BluetoothGatt gatt) {
		this.deviceList = deviceList;
		this.address = address;
		// The name is copied now because later scans can report none. BroadcastScanCallback falls
		// back to this copy when the device's name is null.
		this.deviceName = device.getName();
		this.device = device;
		this.gatt = gatt;
		// Starts disconnected, with no service or characteristic selected.
		this.connectionState = BluetoothDeviceList$ConnectionState.STATE_DISCONNECTED;
		this.service = null;
		this.characteristic = null;
	}
}
