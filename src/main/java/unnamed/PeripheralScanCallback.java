/*
 * Filters BLE scan results for peripherals. Only named devices that match the service's regex and
 * whose advertised 16-bit service UUID passes matchesTargetService are logged and handed on. The
 * scan is stopped first unless the service keeps scanning.
 */
package unnamed;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.util.Log;

import com.ralvinor.bleframework.BluetoothLeService;

import java.util.UUID;

public final class PeripheralScanCallback
		implements BluetoothAdapter.LeScanCallback {

	final BluetoothLeService service;

	public PeripheralScanCallback(
			BluetoothLeService service) {
		this.service = service;
	}

	public final void onLeScan(BluetoothDevice device, int rssi,
			byte[] scanRecord) {
		// Unlike the broadcast callback, a device without a reported name is never accepted here.
		if (device.getName() != null
				&& device.getName().matches(service.mTargetPeripheralRegExpName)) {
			UUID uuid = UuidParser.parseUuid(scanRecord);
			if (BluetoothLeService.matchesTargetService(service, uuid)) {
				Log.i(BluetoothLeService.getTag(), "Received packet: " + HexUtils.toHexString(scanRecord));
				if (!service.mPeripheralKeepScanning) {
					service.stopScanningPeripheral();
				}
				service.onLeScanPeripheral(device, rssi, scanRecord);
			}
		}
	}
}
