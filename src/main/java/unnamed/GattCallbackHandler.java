/*
 * Routes GATT callbacks to the BLE service. Notifications and successful reads go to the packet
 * parser. Connection changes update the device list's state and broadcast an intent, and a new
 * connection starts service discovery. When discovery succeeds, the discovered services are
 * checked against the service's target UUID list. onMatchServicesDiscovered is called only if
 * every target is present or no list is set.
 */
package unnamed;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;
import android.util.Log;

import com.ralvinor.bleframework.BluetoothDeviceList$ConnectionState;
import com.ralvinor.bleframework.BluetoothLeService;

import java.util.List;
import java.util.ListIterator;
import java.util.UUID;

public final class GattCallbackHandler
		extends BluetoothGattCallback {
	final BluetoothLeService service;

	public GattCallbackHandler(
			BluetoothLeService service) {
		this.service = service;
	}

	public final void onCharacteristicChanged(BluetoothGatt bluetoothGatt,
			BluetoothGattCharacteristic bluetoothGattCharacteristic) {
		service.parseReceivedPacket(bluetoothGattCharacteristic);
	}

	/**
	 * Failed reads are dropped without logging; only successful ones reach the parser.
	 */
	public final void onCharacteristicRead(BluetoothGatt bluetoothGatt,
			BluetoothGattCharacteristic bluetoothGattCharacteristic, int status) {
		if (status == BluetoothGatt.GATT_SUCCESS) {
			service.parseReceivedPacket(bluetoothGattCharacteristic);
		}
	}

	public final void onConnectionStateChange(BluetoothGatt gatt,
			int status,
			int newState) {
		String intentAction;
		// Get the device object.
		BluetoothDevice device =
				service.mDeviceList.findByGatt(gatt).device;
		// Intermediate states such as connecting or disconnecting match neither branch and are
		// ignored.
		if (newState == BluetoothProfile.STATE_CONNECTED) {
			intentAction = BluetoothLeService.ACTION_GATT_CONNECTED;
			Log.i(BluetoothLeService.getTag(), "Connected to GATT server.");
			service.onConnected(gatt);
			service.mDeviceList.setConnectionStateByGatt(gatt,
					BluetoothDeviceList$ConnectionState.STATE_CONNECTED);
			service.broadcastUpdate(intentAction, device);

			// Discovery is requested only after a connection; its outcome arrives later in
			// onServicesDiscovered.
			boolean ret = gatt.discoverServices();
			Log.i(BluetoothLeService.getTag(), "Attempting to start service discovery:" + ret);
		} else if (newState == BluetoothProfile.STATE_DISCONNECTED) {
			intentAction = BluetoothLeService.ACTION_GATT_DISCONNECTED;
			Log.i(BluetoothLeService.getTag(), "Disconnected from GATT server.");
			service.onDisconnected(gatt);
			service.mDeviceList.setConnectionStateByGatt(gatt,
					BluetoothDeviceList$ConnectionState.STATE_DISCONNECTED);
			service.broadcastUpdate(intentAction, device);
		}
	}

	public final void onServicesDiscovered(BluetoothGatt gatt,
			int status) {
		if (status == BluetoothGatt.GATT_SUCCESS) {
			Log.i(BluetoothLeService.getTag(), "mBluetoothGatt = " + gatt);

			// Check that all target service UUIDs were discovered.
			List<BluetoothGattService> bluetoothGattServices
					= service.getSupportedGattServices(gatt);
			Log.i(BluetoothLeService.getTag(),
					"Discovered GATT services of the device");
			for (BluetoothGattService gattService : bluetoothGattServices) {
				UUID serviceUuid = gattService.getUuid();
				Log.i(BluetoothLeService.getTag(), "Supported GATT service UUID:"
						+ serviceUuid.toString());
			}
			boolean allMatched = true;
			// With no target list, any successful discovery counts as a match.
			if (service.mTargetServiceUUIDs == null) {
				service.onMatchServicesDiscovered(gatt, status);
				return;
			}
			// Each target must appear among the discovered services. For example, targets A,B
			// against discovered A,C stop at B, and the callback is not called.
			for (ListIterator<UUID> iterator =
						 service.mTargetServiceUUIDs.listIterator();
				 iterator.hasNext(); ) {
				UUID targetUuid = iterator.next();
				boolean matched = false;
				for (BluetoothGattService gattService : bluetoothGattServices) {
					UUID serviceUuid = gattService.getUuid();
					if (serviceUuid.equals(targetUuid)) {
						matched = true;
						Log.i(BluetoothLeService.getTag(), "Matched GATT service UUID:"
								+ serviceUuid.toString());
						break;
					}
				}
				if (!matched) {
					allMatched = false;
					break;
				}
			}
			if (allMatched) {
				Log.i(BluetoothLeService.getTag(), "Matched all Service UUID");
				service.onMatchServicesDiscovered(gatt, status);
			}
		} else {
			// A failed discovery is only logged as a warning, and no match callback fires.
			Log.w(BluetoothLeService.getTag(), "onServicesDiscovered received: "
					+ status);
		}
	}
}
