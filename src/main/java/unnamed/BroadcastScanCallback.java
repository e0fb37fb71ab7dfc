/*
 * Filters BLE scan results for broadcast data. A device whose name fails the service's regex is
 * ignored; when the device reports no name, the name remembered in the device list is used. A
 * device with no known name still passes. Records that HexUtils.isAllZero flags restart the
 * broadcast scan, and other records are forwarded to the service.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;

import com.ralvinor.bleframework.BluetoothLeService;

public final class BroadcastScanCallback
		implements BluetoothAdapter.LeScanCallback {

	final BluetoothLeService service;

	public BroadcastScanCallback(
			BluetoothLeService service) {
		this.service = service;
	}

	public final void onLeScan(BluetoothDevice device, int rssi, byte[] scanRecord) {
		boolean matched = false;
		String deviceName = device.getName();
		if (deviceName == null) {
			BluetoothDeviceInfo deviceInfo =
					service.mDeviceList.findByAddress(device.getAddress());
			if (deviceInfo != null) {
				deviceName = deviceInfo.deviceName;
			}
		}
		if (deviceName != null
				&& deviceName.matches(service.mTargetPeripheralRegExpName)) {
			matched = true;
		}
		// A device with no name anywhere is not rejected here; it goes on to the record handling
		// below.
		if (!matched) {
			if (deviceName != null) {
				return;
			}
		}
		if (HexUtils.isAllZero(scanRecord)) {
			// Restart getting broadcast data.
			service.stopGettingBroadcastData();
			service.gettingBroadcastData(service.mBroadcastKeepScanning);
		} else {
			// Unless the service keeps scanning, the scan stops before the record is handed on, so
			// one record ends a one-shot scan.
			if (!service.mBroadcastKeepScanning) {
				service.stopGettingBroadcastData();
			}
			service.onLeScanBroadcast(device, rssi, scanRecord);
		}
	}
}
