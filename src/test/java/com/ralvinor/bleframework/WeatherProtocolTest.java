/*
 * Checks how keyed sensor advertisements become WeatherData, and how iWeatherProtocolService
 * obtains a key and then reads those advertisements. WeatherParser is fed hex-written records
 * keyed with KEY, covering normal values, limit and missing states, and the inputs it rejects. A
 * parsed reading is also passed through Java serialization and IWeatherStorage to show that it
 * survives both. The last test lets SensorStandIn answer a connect, a key exchange and a scan on
 * the host, so the service's broadcasts can be compared with the parser's results. listen and hex
 * are also used by the lantern test.
 */
package com.ralvinor.bleframework;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.support.v4.content.LocalBroadcastManager;

import com.quarolio.rpt.utils.IWeatherStorage;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.SensorStandIn;
import start.Host;
import unnamed.WeatherParser;

@RunWith(RobolectricTestRunner.class)
public class WeatherProtocolTest {
    /**
     * The same bytes are given to SensorStandIn, so its default advertisements decode to the
     * values assertReading expects.
     */
    private static final byte[] KEY = {0x5A, (byte) 0xC3};
    /**
     * Flags, the battery service UUID and service data 0x6738 keyed with KEY: 23.4, 18.2, 26.9 °C,
     * 45.0, 38.5, 52.0 % and battery 80.
     */
    private static final String READING = "02010603030F181316386786D358F75B4158AA5E9359465FE30AB5";
    /**
     * The same with -25.3 °C, LO, HI, 45.0 %, NA, 100.0 % and battery 5.
     */
    private static final String EXTREMES = "02010603030F181316386786D3D8907AC31AC35E933AC34AC35F5C";

    @Test
    public void keyedAdvertisementBecomesWeatherData() {
        WeatherData data = WeatherParser.parseWeatherData(hex(READING), KEY);
        assertTrue(data.isValid());
        assertReading(data);
    }

    @Test
    public void signsLimitsAndMissingValuesKeepTheirStates() {
        WeatherData data = WeatherParser.parseWeatherData(hex(EXTREMES), KEY);
        assertTrue(data.isValid());
        assertEquals(-25.3, data.getTemperatureCurrent().getValue(), 1e-9);
        // A negative value keeps the NORMAL state; only the limit and missing markers change the
        // state.
        assertEquals(SensorData$SensorState.NORMAL, data.getTemperatureCurrent().getState());
        assertEquals(SensorData$SensorState.BELOWLIMIT, data.getTemperatureMinimum().getState());
        assertEquals(SensorData$SensorState.OVERLLIMIT, data.getTemperatureMaximum().getState());
        // A missing value is INVALID, while the reading as a whole still counts as valid.
        assertEquals(SensorData$SensorState.INVALID, data.getHumidityMinimum().getState());
        assertEquals(100.0, data.getHumidityMaximum().getValue(), 1e-9);
        assertEquals(5, data.getBatteryLevel());
    }

    @Test
    public void badChecksumMissingKeyOrNoServiceDataGiveNoReading() {
        byte[] corrupt = hex(READING);
        // Flips the lowest bit of the final byte, the keyed checksum, so the data no longer match
        // it.
        corrupt[corrupt.length - 1] ^= 1;
        assertFalse(WeatherParser.parseWeatherData(corrupt, KEY).isValid());
        // A missing key gives an invalid reading rather than null.
        assertFalse(WeatherParser.parseWeatherData(hex(READING), null).isValid());
        // A key that differs in one byte also fails the check.
        assertFalse(WeatherParser.parseWeatherData(hex(READING), new byte[]{0x5A, 0x00}).isValid());
        // A record with no service data gives null rather than an invalid reading, so callers must
        // handle both outcomes.
        assertNull(WeatherParser.parseWeatherData(hex("02010603030F18"), KEY));
    }

    @Test
    public void readingSurvivesTheIntentAndTheCache() throws Exception {
        WeatherData data = WeatherParser.parseWeatherData(hex(READING), KEY);
        ByteArrayOutputStream bytes = new ByteArrayOutputStream();
        // Intent extras carry the reading as a Serializable, so a byte round trip must keep every
        // field that assertReading checks.
        new ObjectOutputStream(bytes).writeObject(data);
        assertReading((WeatherData) new ObjectInputStream(new ByteArrayInputStream(bytes.toByteArray())).readObject());

        Host host = new Host();
        // Stores the reading under a name in the app's storage, then reads it back by that name.
        assertTrue(IWeatherStorage.pull(host.app, "reading", data));
        assertReading(IWeatherStorage.get(host.app, "reading"));
    }

    @Test
    public void keyPacketExchangesTheKeyThenBroadcastsAreRead() throws Exception {
        Host host = new Host();
        iWeatherProtocolService service = host.service;
        List<Intent> broadcasts = listen(host.app);
        SensorStandIn sensor = new SensorStandIn(host.app, "sensor_07", "00:11:22:33:44:77", KEY);
        sensor.switchOn();
        // No key file exists yet on a fresh host, so loading leaves the exchange flag false.
        service.loadKeyFromDisk("key.dat");
        assertFalse(service.mIsKeyExchanged);
        assertTrue(service.initialize());
        assertTrue(service.connect("00:11:22:33:44:77"));
        // 1500 ms is longer than the sensor's 1000 ms period, during which it accepts the
        // connection and offers its services.
        host.run(1500);
        assertEquals(iWeatherProtocolService.ACTION_IWEATHER_CONNECT_COMPLETE, broadcasts.get(broadcasts.size() - 1).getAction());

        service.startExchangeKey("00:11:22:33:44:77");
        // The sensor sends its key packet once notifications on TX are enabled. The service stores
        // the key in the named file and writes the date and time back.
        host.run(1500);
        assertTrue(service.mIsKeyExchanged);
        Intent exchanged = broadcasts.get(broadcasts.size() - 1);
        assertEquals(iWeatherProtocolService.ACTION_IWEATHER_EXCHANGE_KEY_COMPLETE, exchanged.getAction());
        assertEquals("key.dat", exchanged.getStringExtra(iWeatherProtocolService.EXTRA_DATA_KEY_FILE));
        try (FileInputStream in = host.app.openFileInput("key.dat")) {
            assertArrayEquals(KEY, in.readAllBytes());
        }
        // The sensor was given the phone's date and time.
        assertTrue(sensor.clock, sensor.clock.matches("\\d\\d:\\d\\d:\\d\\d \\d\\d:\\d\\d:\\d\\d"));

        // While scanning, the service receives the advertisements the sensor hands to every
        // running LE scan and decodes them with the stored key.
        service.gettingBroadcastData(true);
        host.run(1500);
        Intent reading = broadcasts.get(broadcasts.size() - 1);
        assertEquals(iWeatherProtocolService.ACTION_IWEATHER_GET_SENSOR_DATA, reading.getAction());
        assertReading((WeatherData) reading.getSerializableExtra(iWeatherProtocolService.EXTRA_WEATHER_DATA));
    }

    /**
     * These values are shared by READING and the sensor's defaults; current humidity is not
     * checked.
     */
    private static void assertReading(WeatherData data) {
        assertEquals(23.4, data.getTemperatureCurrent().getValue(), 1e-9);
        assertEquals(SensorData$SensorState.NORMAL, data.getTemperatureCurrent().getState());
        assertEquals(18.2, data.getTemperatureMinimum().getValue(), 1e-9);
        assertEquals(26.9, data.getTemperatureMaximum().getValue(), 1e-9);
        assertEquals(38.5, data.getHumidityMinimum().getValue(), 1e-9);
        assertEquals(52.0, data.getHumidityMaximum().getValue(), 1e-9);
        assertEquals(80, data.getBatteryLevel());
    }

    /**
     * The three iWeather actions are always included, plus any given. The list fills as broadcasts
     * arrive, so tests read it only after running the host.
     */
    static List<Intent> listen(Context context, String... actions) {
        List<Intent> broadcasts = new ArrayList<>();
        IntentFilter filter = new IntentFilter();
        for (String action : new String[]{iWeatherProtocolService.ACTION_IWEATHER_CONNECT_COMPLETE,
                iWeatherProtocolService.ACTION_IWEATHER_EXCHANGE_KEY_COMPLETE, iWeatherProtocolService.ACTION_IWEATHER_GET_SENSOR_DATA}) {
            filter.addAction(action);
        }
        for (String action : actions) {
            filter.addAction(action);
        }
        LocalBroadcastManager.getInstance(context).registerReceiver(new BroadcastReceiver() {
            @Override
            public void onReceive(Context context, Intent intent) {
                broadcasts.add(intent);
            }
        }, filter);
        return broadcasts;
    }

    static byte[] hex(String hex) {
        // Two hex digits make each byte: C3 parses to 195 and is cast to -61. An odd trailing
        // digit is dropped.
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }
}
