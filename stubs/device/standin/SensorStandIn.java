/*
 * Stand-in for the BLE thermometer and hygrometer device, which this machine lacks. It acts on
 * Robolectric's Bluetooth shadows the way the sensor acts on a phone's radio: it advertises as
 * its name with the battery service in its 16-bit UUID list and its readings as service data
 * 0x6738, keyed and checksummed; it accepts the GATT connection a phone opens to it, offers the
 * battery service and the RX service, and once TX notifications are enabled sends its key packet.
 * Its name, address, key and readings come from -D properties, with plain defaults.
 */
package standin;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.UUID;

import org.robolectric.shadows.ShadowBluetoothGatt;

public class SensorStandIn {
    static final UUID BATTERY_SERVICE_UUID = UUID.fromString("0000180f-0000-1000-8000-00805f9b34fb");
    static final UUID RX_SERVICE_UUID = UUID.fromString("00005301-0000-0041-4c50-574953450000");
    static final UUID RX_CHAR_UUID = UUID.fromString("00005302-0000-0041-4c50-574953450000");
    static final UUID TX_CHAR_UUID = UUID.fromString("00005303-0000-0041-4c50-574953450000");
    static final UUID CCC_DESC_UUID = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

    /**
     * The sensor advertises and answers once per period.
     */
    private static final long PERIOD_MS = 1000;

    public final String name;
    public final String address;
    public final byte[] key;
    /**
     * Readings: a number, or HI, LO or NA for a value over or below the sensor's range or none.
     */
    public String temperature = "23.4", lowestTemperature = "18.2", highestTemperature = "26.9";
    public String humidity = "45.0", lowestHumidity = "38.5", highestHumidity = "52.0";
    public int battery = 80;
    /**
     * The date and time the phone wrote back after receiving the key, as ASCII text.
     */
    public String clock;

    private final BluetoothAdapter adapter;
    private final BluetoothDevice device;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final Runnable period = new Runnable() {
        @Override
        public void run() {
            answerConnections();
            advertise();
            handler.postDelayed(this, PERIOD_MS);
        }
    };
    /**
     * The TX characteristic offered on each GATT connection, and whether the key went out on it.
     */
    private final Map<BluetoothGatt, BluetoothGattCharacteristic> connections = new HashMap<>();
    private final Map<BluetoothGatt, Boolean> keySent = new HashMap<>();

    public SensorStandIn(Context context, String name, String address, byte[] key) {
        this.name = name;
        this.address = address;
        this.key = key;
        adapter = ((BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        // The adapter hands out one device object per address: the phone's connections show on it.
        device = adapter.getRemoteDevice(address);
        shadowOf(device).setName(name);
    }

    public static SensorStandIn fromProperties(Context context) {
        String hexKey = System.getProperty("sensor.key", "5AC3");
        SensorStandIn sensor = new SensorStandIn(context,
                System.getProperty("sensor.name", "sensor_01"),
                System.getProperty("sensor.address", "00:11:22:33:44:55"),
                new byte[]{(byte) Integer.parseInt(hexKey.substring(0, 2), 16),
                        (byte) Integer.parseInt(hexKey.substring(2, 4), 16)});
        sensor.temperature = System.getProperty("sensor.temperature", sensor.temperature);
        sensor.lowestTemperature = System.getProperty("sensor.temperature.lowest", sensor.lowestTemperature);
        sensor.highestTemperature = System.getProperty("sensor.temperature.highest", sensor.highestTemperature);
        sensor.humidity = System.getProperty("sensor.humidity", sensor.humidity);
        sensor.lowestHumidity = System.getProperty("sensor.humidity.lowest", sensor.lowestHumidity);
        sensor.highestHumidity = System.getProperty("sensor.humidity.highest", sensor.highestHumidity);
        sensor.battery = Integer.parseInt(System.getProperty("sensor.battery", String.valueOf(sensor.battery)));
        return sensor;
    }

    public void switchOn() {
        handler.removeCallbacks(period);
        handler.post(period);
    }

    public void switchOff() {
        handler.removeCallbacks(period);
    }

    private void answerConnections() {
        for (BluetoothGatt gatt : new ArrayList<>(shadowOf(device).getBluetoothGatts())) {
            ShadowBluetoothGatt shadow = shadowOf(gatt);
            if (shadow.isClosed()) {
                continue;
            }
            if (!connections.containsKey(gatt)) {
                // A connection the phone opened: offer the services, then accept it.
                BluetoothGattCharacteristic tx = offerServices(shadow);
                connections.put(gatt, tx);
                keySent.put(gatt, false);
                shadow.notifyConnection(address);
            } else if (shadow.isConnected() && !keySent.get(gatt)) {
                BluetoothGattCharacteristic tx = connections.get(gatt);
                if (Arrays.equals(tx.getDescriptor(CCC_DESC_UUID).getValue(),
                        BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE)) {
                    keySent.put(gatt, true);
                    tx.setValue(keyPacket());
                    shadow.getGattCallback().onCharacteristicChanged(gatt, tx);
                    clock = new String(shadow.getLatestWrittenBytes(), StandardCharsets.US_ASCII);
                }
            }
        }
    }

    private BluetoothGattCharacteristic offerServices(ShadowBluetoothGatt shadow) {
        shadow.addDiscoverableService(new BluetoothGattService(BATTERY_SERVICE_UUID,
                BluetoothGattService.SERVICE_TYPE_PRIMARY));
        BluetoothGattService rx = new BluetoothGattService(RX_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        rx.addCharacteristic(new BluetoothGattCharacteristic(RX_CHAR_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(TX_CHAR_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        tx.addDescriptor(new BluetoothGattDescriptor(CCC_DESC_UUID,
                BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
        rx.addCharacteristic(tx);
        shadow.addDiscoverableService(rx);
        shadow.allowCharacteristicNotification(tx);
        return tx;
    }

    /**
     * 0x88 0x10, the key bytes at 3 and 13, the XOR of bytes 0 to 14 at 15.
     */
    byte[] keyPacket() {
        byte[] packet = new byte[16];
        packet[0] = (byte) 0x88;
        packet[1] = 0x10;
        packet[3] = key[0];
        packet[13] = key[1];
        packet[15] = xor(packet, 0, 15);
        return packet;
    }

    /**
     * Hands the advertisement to every LE scan running on the phone.
     */
    void advertise() {
        byte[] record = advertisement();
        for (BluetoothAdapter.LeScanCallback callback : new ArrayList<>(shadowOf(adapter).getLeScanCallbacks())) {
            // A scan that an earlier delivery stopped hears nothing more.
            if (shadowOf(adapter).getLeScanCallbacks().contains(callback)) {
                callback.onLeScan(device, -60, record);
            }
        }
    }

    /**
     * Flags, the 16-bit UUID list with the battery service, and service data 0x6738: header 0x86
     * and 0x10, the six readings, the battery level, each keyed, then the keyed XOR checksum.
     */
    public byte[] advertisement() {
        byte[] payload = new byte[16];
        payload[0] = (byte) 0x86;
        payload[1] = (byte) (0x10 ^ key[1]);
        String[] readings = {temperature, lowestTemperature, highestTemperature, humidity, lowestHumidity, highestHumidity};
        for (int i = 0; i < readings.length; i++) {
            int value = encode(readings[i]);
            payload[2 + 2 * i] = (byte) ((value >> 8) ^ key[0]);
            payload[3 + 2 * i] = (byte) ((value & 0xff) ^ key[1]);
        }
        payload[14] = (byte) (battery ^ key[0]);
        payload[15] = (byte) (xor(payload, 0, 15) ^ key[1]);

        byte[] record = new byte[27];
        System.arraycopy(new byte[]{2, 0x01, 0x06, 3, 0x03, 0x0f, 0x18, 19, 0x16, 0x38, 0x67}, 0, record, 0, 11);
        System.arraycopy(payload, 0, record, 11, 16);
        return record;
    }

    /**
     * Bit 15 the sign, bit 14 over the range, bit 13 below it (both: no reading), bits 12 to 0
     * the magnitude in BCD with one decimal: hundreds in bit 12, then tens, ones and tenths.
     */
    static int encode(String reading) {
        if (reading.equalsIgnoreCase("HI")) {
            return 0x4000;
        } else if (reading.equalsIgnoreCase("LO")) {
            return 0x2000;
        } else if (reading.equalsIgnoreCase("NA")) {
            return 0x6000;
        }
        double value = Double.parseDouble(reading);
        int tenths = (int) Math.round(Math.abs(value) * 10);
        int bcd = (tenths / 1000 % 2) << 12 | (tenths / 100 % 10) << 8 | (tenths / 10 % 10) << 4 | tenths % 10;
        return (value < 0 ? 0x8000 : 0) | bcd;
    }

    private static byte xor(byte[] bytes, int from, int length) {
        int result = 0;
        for (int i = from; i < from + length; i++) {
            result ^= bytes[i];
        }
        return (byte) result;
    }
}
