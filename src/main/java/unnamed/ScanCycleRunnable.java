/*
 * Runs one step of the broadcast scan cycle on a counter the service holds. Each run adds 500;
 * scanning starts when the counter is 0 mod 7500 and stops at 5000. While broadcast scanning is
 * on, the service's scan timeout runnable is posted again 500 ms later.
 */
package unnamed;

import com.ralvinor.bleframework.BluetoothLeService;

public final class ScanCycleRunnable implements Runnable {

	final BluetoothLeService service;

	public ScanCycleRunnable(BluetoothLeService service) {
		this.service = service;
	}

	public final void run() {
		int cycleTime =
				BluetoothLeService.getScanCounter(service) % 7500;
		if (service.mBroadcastScanning) {
			BluetoothLeService.getHandler(service)
					.postDelayed(BluetoothLeService.getScanTimeoutRunnable(service),
							500);
		}
		if (cycleTime == 0) { // from 0 to 5000
			// Resetting to 0 before the +500 below keeps the counter cycling from 500 to 7500
			// instead of growing.
			BluetoothLeService.setScanCounter(service, 0);
			BluetoothLeService.getBluetoothAdapter(service)
					.startLeScan(BluetoothLeService.getBroadcastScanCallback(service));
		}
		if (cycleTime == 5000) { // from 5000 to 7500
			BluetoothLeService.getBluetoothAdapter(service)
					.stopLeScan(BluetoothLeService.getBroadcastScanCallback(service));
		}
		BluetoothLeService.setScanCounter(service, BluetoothLeService.getScanCounter(service) + 500);
	}
}
