/*
 * Drives LanternProtocolService through a simulated GATT link to one lantern and checks what it
 * writes back and what it broadcasts. setUp starts collecting the service's local broadcasts,
 * initializes the service and connects, so every test begins with an open link whose RX service is
 * discoverable. Lantern notifications are injected by send, which builds a checksummed frame and
 * hands it to the GATT callback. The service's replies are read with written and its broadcasts
 * with last. Most frames share one layout: a command byte, the total length including the
 * checksum, the payload, then the XOR of all bytes before it.
 */
package com.ralvinor.bleframework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.content.Intent;

import java.io.FileInputStream;
import java.lang.reflect.Field;
import java.util.Calendar;
import java.util.List;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowBluetoothGatt;

import start.Host;

@RunWith(RobolectricTestRunner.class)
public class LanternProtocolServiceTest {
    /**
     * The key file name is built from this address with the colons removed, which is why the
     * handshake test expects key_AABBCCDDEE01.dat.
     */
    private static final String ADDRESS = "AA:BB:CC:DD:EE:01";
    /**
     * The two key bytes the lantern hands over in its 0x89 frame, at offsets 3 and 13; status and
     * sensor frames arrive XOR-keyed with them, with odd offsets keyed by K1 and even offsets by
     * K0.
     */
    private static final byte K0 = 0x31, K1 = (byte) 0xE4;

    private Host host;
    private LanternProtocolService service;
    /**
     * Every broadcast of the listened actions, in order of arrival; last reads the newest.
     */
    private List<Intent> broadcasts;
    /**
     * The GATT of the latest connect; it is replaced on reconnect so that send and written follow
     * the live link.
     */
    private BluetoothGatt gatt;
    /**
     * The notify characteristic whose value send sets before raising the callback.
     */
    private BluetoothGattCharacteristic tx;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        service = Robolectric.setupService(LanternProtocolService.class);
        // Listening starts before initialize and connect, so the connect broadcast is already
        // captured when a test begins.
        broadcasts = WeatherProtocolTest.listen(host.app, LanternProtocolService.ACTION_LANTERN_CONNECT_COMPLETE,
                LanternProtocolService.ACTION_LANTERN_EXCHANGE_KEY_COMPLETE, LanternProtocolService.ACTION_LANTERN_TIME_SYNC_COMPLETE,
                LanternProtocolService.ACTION_LANTERN_GET_AUX_DATA, LanternProtocolService.ACTION_LANTERN_GET_SENSOR_DATA,
                LanternProtocolService.ACTION_LANTERN_AUTOOFF_RESULT, LanternProtocolService.ACTION_LANTERN_PROXIMITY_RESULT);
        BluetoothDevice lantern = host.adapter.getRemoteDevice(ADDRESS);
        shadowOf(lantern).setName("Lantern_1");
        assertTrue(service.initialize());
        connect();
    }

    @Test
    public void handshakeExchangesVerifiesAndSyncsTheTime() throws Exception {
        assertEquals(LanternProtocolService.ACTION_LANTERN_CONNECT_COMPLETE, last().getAction());
        // The key frame is 0x89, length 17, K0 at offset 3 and K1 at offset 13, with zero padding;
        // the service answers with a 0x70 verification frame that echoes both bytes.
        send(0x89, 17, 0, K0, 0, 0, 0, 0, 0, 0, 0, 0, 0, K1, 0, 0);
        assertArrayEquals(checked(0x70, 6, K0, K1, 0), written());
        assertEquals("key_AABBCCDDEE01.dat", last().getStringExtra(LanternProtocolService.EXTRA_DATA_KEY_FILE));
        try (FileInputStream in = host.app.openFileInput("key_AABBCCDDEE01.dat")) {
            assertArrayEquals(new byte[]{K0, K1}, in.readAllBytes());
        }
        // Storing the key is not enough: the exchange only counts once the lantern confirms the
        // verification.
        assertFalse(service.isKeyExchanged(ADDRESS));

        // A zone where it is now 14:xx, wherever the tests run: a 12-hour clock would send 2.
        TimeZone zone = TimeZone.getDefault();
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // For example, at 20:xx UTC the offset is -6 hours, and 20 - 6 gives 14 local.
        TimeZone.setDefault(new SimpleTimeZone((14 - utcHour) * 3600000, "afternoon"));
        try {
            // 0xA0 with 1 confirms the key, and the service then writes its time sync from the
            // default zone, so the zone must still be set during this call.
            send(0xA0, 4, 1);
        } finally {
            // Restored in finally so that a failing send cannot leave the shifted zone in place
            // for later tests.
            TimeZone.setDefault(zone);
        }
        assertTrue(service.isKeyExchanged(ADDRESS));
        byte[] timeSync = written();
        assertEquals('q', timeSync[0]);
        assertEquals(14, timeSync[2]);
        // The bytes after the hour are read back from the frame itself, so only the layout and
        // checksum are checked, not their values.
        assertArrayEquals(checked(0x71, 6, timeSync[2], timeSync[3], timeSync[4]), timeSync);
        // Sync only completes after the lantern answers 0xA1.
        assertFalse(service.isTimeSyncCompleted(ADDRESS));

        send(0xA1, 4, 1);
        assertTrue(service.isTimeSyncCompleted(ADDRESS));
        assertEquals(LanternProtocolService.ACTION_LANTERN_TIME_SYNC_COMPLETE, last().getAction());
    }

    @Test
    public void statusSensorDataAndResultsAreBroadcast() throws Exception {
        send(0x89, 17, 0, K0, 0, 0, 0, 0, 0, 0, 0, 0, 0, K1, 0, 0);
        // Each payload byte of the status frame is keyed, K1 on odd offsets and K0 on even ones,
        // and send also XORs the checksum with K0.
        send(0x8B, 17 ^ K1, 1 ^ K0, 2 ^ K1, 80 ^ K0, 1 ^ K1, 22 ^ K0, 30 ^ K1, 2 ^ K0, 5 ^ K1, K0, 251 ^ K1,
                K0, 1 ^ K1, 0x86 ^ K0, 0xA0 ^ K1);
        LanternStatus status = (LanternStatus) last().getSerializableExtra(LanternProtocolService.EXTRA_LANTERN_STATUS);
        Field pressure = LanternStatus.class.getDeclaredField("sensorPressure");
        pressure.setAccessible(true);
        // Unkeyed, offsets 12 to 15 are 00 01 86 A0, which read big-endian give 100000. The field
        // is private, so reflection reads it.
        assertEquals(100000, pressure.getInt(status));

        // Sensor data is passed on only once asked for.
        service.keyVerification(ADDRESS);
        // Unkeyed, offsets 2 and 3 are 00 23, a one-decimal BCD magnitude that gives 2.3; offset
        // 14 is the battery level 90.
        send(0x8A, 17 ^ K1, K0, 0x23 ^ K1, K0, 0x10 ^ K1, K0, 0x31 ^ K1, K0, 0x50 ^ K1, K0, 0x40 ^ K1, K0, 0x60 ^ K1,
                90 ^ K0, 3 ^ K1);
        WeatherData data = (WeatherData) last().getSerializableExtra(LanternProtocolService.EXTRA_WEATHER_DATA);
        assertEquals(2.3, data.getTemperatureCurrent().getValue(), 1e-9);
        assertEquals(90, data.getBatteryLevel());

        send(0xA3, 4, 30);
        // The -1 default makes a missing extra fail the assertion instead of reading as zero.
        assertEquals(30, last().getIntExtra(LanternProtocolService.EXTRA_AUTOOFF_RESULT, -1));
        send(0xA2, 4, 1);
        assertEquals(1, last().getIntExtra(LanternProtocolService.EXTRA_PROXIMITY_RESULT, -1));
    }

    @Test
    public void lightCommandsAreWrittenAndAStoredKeyIsReloaded() throws Exception {
        service.setMainLightIntensity(ADDRESS, 3);
        // Intensity and Morse commands go out as two bare bytes, with no length or checksum,
        // unlike the framed commands below.
        assertArrayEquals(new byte[]{'t', 3}, written());
        service.setMorseCodePattern(ADDRESS, LanternProtocolService$MorseCodePattern.SHORT_FLASH_MAIN_LIGHT);
        assertArrayEquals(new byte[]{'v', 45}, written());
        LanternStatus$LightAutoOff autoOff = new LanternStatus$LightAutoOff(new LanternStatus());
        autoOff.setTargetOffHour(22);
        autoOff.setTargetOffMinute(30);
        autoOff.setLightAutoOffOption(2);
        service.setLightAutoOff(ADDRESS, autoOff);
        // Auto-off is framed as 's', length 7, off hour, off minute, option and a zero, then the
        // XOR.
        assertArrayEquals(checked('s', 7, 22, 30, 2, 0), written());
        service.setProximityOnOff(ADDRESS, true);
        // For example, the XOR of 'r' (0x72), 4 and 1 is 0x77, the last byte of this frame.
        assertArrayEquals(checked('r', 4, 1), written());

        // Exchanging the key writes the key file, and the reload below depends on that file.
        send(0x89, 17, 0, K0, 0, 0, 0, 0, 0, 0, 0, 0, 0, K1, 0, 0);
        shadowOf(gatt).notifyDisconnection(ADDRESS);
        // Reconnecting opens a new GATT, and connect picks the newest one from the device.
        connect();
        assertTrue(service.loadKeyFromDisk(ADDRESS));
        // With the stored key, verification goes out at once.
        service.keyVerification(ADDRESS);
        assertArrayEquals(checked(0x70, 6, K0, K1, 0), written());
    }

    @Test
    public void aNewDeviceBeyondTheConnectionLimitIsRefused() {
        for (int i = 2; i <= 4; i++) {
            assertTrue(service.connect("AA:BB:CC:DD:EE:0" + i));
        }
        // With the device connected in setUp, the loop makes four open links. The fifth address is
        // refused before any GATT is opened, so its device lists none.
        assertFalse(service.connect("AA:BB:CC:DD:EE:05"));
        assertTrue(shadowOf(host.adapter.getRemoteDevice("AA:BB:CC:DD:EE:05")).getBluetoothGatts().isEmpty());
    }

    /**
     * The lantern accepts the connection and offers its RX service, as discovery finds it.
     */
    private void connect() {
        assertTrue(service.connect(ADDRESS));
        List<BluetoothGatt> gatts = shadowOf(host.adapter.getRemoteDevice(ADDRESS)).getBluetoothGatts();
        // A device keeps every GATT opened to it, so the last one belongs to this connection.
        gatt = gatts.get(gatts.size() - 1);
        ShadowBluetoothGatt shadow = shadowOf(gatt);
        BluetoothGattService rx = new BluetoothGattService(BluetoothLeService.RX_SERVICE_UUID, BluetoothGattService.SERVICE_TYPE_PRIMARY);
        rx.addCharacteristic(new BluetoothGattCharacteristic(BluetoothLeService.RX_CHAR_UUID,
                BluetoothGattCharacteristic.PROPERTY_WRITE, BluetoothGattCharacteristic.PERMISSION_WRITE));
        // TX carries the lantern's notifications and gets the CCC descriptor so that notifications
        // can be enabled on it.
        tx = new BluetoothGattCharacteristic(BluetoothLeService.TX_CHAR_UUID,
                BluetoothGattCharacteristic.PROPERTY_NOTIFY, BluetoothGattCharacteristic.PERMISSION_READ);
        tx.addDescriptor(new BluetoothGattDescriptor(BluetoothLeService.CCC_DESC_UUID, BluetoothGattDescriptor.PERMISSION_WRITE));
        rx.addCharacteristic(tx);
        shadow.addDiscoverableService(rx);
        // Services are registered before the connection is announced, so that discovery after it
        // finds them.
        shadow.notifyConnection(ADDRESS);
        host.run(100);
    }

    /**
     * A notification from the lantern: the bytes given, then their XOR, keyed with K0 for the
     * status and sensor frames.
     */
    private void send(int... bytes) {
        byte[] packet = checked(bytes);
        // Only status (0x8B) and sensor (0x8A) frames carry a checksum keyed with K0.
        if (bytes[0] == 0x8B || bytes[0] == 0x8A) {
            packet[packet.length - 1] ^= K0;
        }
        tx.setValue(packet);
        // Calls the callback directly, the way the platform delivers an incoming notification.
        shadowOf(gatt).getGattCallback().onCharacteristicChanged(gatt, tx);
        host.run(100);
    }

    private static byte[] checked(int... bytes) {
        // One extra byte for the checksum. That slot starts at zero and collects the XOR of each
        // byte as it is copied, so an empty argument list gives a single zero byte.
        byte[] packet = new byte[bytes.length + 1];
        for (int i = 0; i < bytes.length; i++) {
            packet[i] = (byte) bytes[i];
            packet[bytes.length] ^= packet[i];
        }
        return packet;
    }

    private byte[] written() {
        // Only the most recent write is kept, so each check must come right after the write it
        // examines.
        return shadowOf(gatt).getLatestWrittenBytes();
    }

    private Intent last() {
        // Throws if nothing has been broadcast yet.
        return broadcasts.get(broadcasts.size() - 1);
    }
}
