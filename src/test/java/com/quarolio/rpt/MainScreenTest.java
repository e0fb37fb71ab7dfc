/*
 * Checks the main screen from first start to shown readings. It covers the seeded preferences and
 * locale-dependent unit, a cached reading that is broken JSON, and pairing through the connect
 * dialog. It also covers per-value states such as HI, LO and NA, unit conversion and rounding,
 * clearing the recorded page, and reconnecting with a stored key. Each test gets a fresh Host and
 * a SensorStandIn. Sensor values are set before switchOn or before Readings.next, so the next
 * reading carries them. AppStart helpers read the pages' text and wait for readings.
 */
package com.quarolio.rpt;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.quarolio.rpt.activity.SettingActivity;
import com.quarolio.rpt.utils.AppConfig;
import com.quarolio.rpt.utils.AppPref;
import com.quarolio.rpt.utils.IWeatherHelper;

import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.ArrayList;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.SensorStandIn;
import start.AppStart;
import start.Host;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {
    /**
     * Shared by the sensor and by the checks on the stored last address.
     */
    private static final String ADDRESS = "00:11:22:33:44:55";

    private Host host;
    private SensorStandIn sensor;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        // The byte array is the sensor's key; the pairing test expects these same bytes saved as
        // key.dat.
        sensor = new SensorStandIn(host.app, "sensor_01", ADDRESS, new byte[]{0x5A, (byte) 0xC3});
    }

    @Test
    public void firstStartSeedsSettingsAndSearchesOnTheCurrentPage() throws Exception {
        // Slots 0 to 4 are seeded with bundled backgrounds and 5 to 8 with the template; slot 9 is
        // unset, so there are nine slots.
        assertEquals("file:///android_asset/background_1.png", AppPref.getImageGalleryPath(0));
        assertEquals("file:///android_asset/background_5.png", AppPref.getImageGalleryPath(4));
        assertEquals("file:///android_asset/wallpaper_template.png", AppPref.getImageGalleryPath(5));
        assertEquals("file:///android_asset/wallpaper_template.png", AppPref.getImageGalleryPath(8));
        assertNull(AppPref.getImageGalleryPath(9));
        assertEquals(0, AppPref.getMaxAlertValue());
        assertTrue(AppPref.isSaveAsDegreeValueMax());
        // The default locale is the United States, one of the countries that read Fahrenheit.
        assertFalse(AppPref.isSettingC());

        Activity activity = host.launch().get();
        assertEquals("Searching", AppStart.text(activity.getWindow().getDecorView(), R.id.tv_progress_title));
        assertFalse(AppStart.showsReading(activity));
        // With nothing found yet, the pager starts on page 1.
        assertEquals(1, ((ViewPager) activity.findViewById(R.id.vp_main_screen)).getCurrentItem());
    }

    @Test
    public void aCachedReadingThatIsNotJsonIsTakenAsNone() throws Exception {
        // A truncated JSON object is written under the cache's file name; reading it gives null
        // instead of throwing.
        write("_CACHED_FIXED_LATEST_WEATHER_DATA", "{\"temperatureCurrent\":{".getBytes());
        assertNull(IWeatherHelper.getLatestWeatherData(new IWeatherHelper(host.app)));
    }

    @Test
    @Config(qualifiers = "de-rDE")
    public void firstStartElsewhereReadsCelsius() {
        assertTrue(AppPref.isSettingC());
    }

    @Test
    public void pairsThroughTheConnectDialogAndShowsTheReadings() throws Exception {
        // Fixes the unit flag so the expected strings below hold whatever the locale default is.
        AppPref.setSettingC(false);
        sensor.switchOn();
        Activity activity = host.launch().get();

        assertTrue(AppStart.waitForReading(host, activity));
        // After pairing, key.dat holds exactly the sensor's key.
        assertArrayEquals(sensor.key, read("key.dat"));
        // sensor.clock is what the app sent as the clock: two HH:MM:SS groups separated by a
        // space; it doubles as the failure message.
        assertTrue(sensor.clock, sensor.clock.matches("\\d\\d:\\d\\d:\\d\\d \\d\\d:\\d\\d:\\d\\d"));
        assertEquals("sensor_01", AppPref.getLastBleName());
        assertEquals(ADDRESS, AppPref.getLastBleAddress());
        assertFalse(AppPref.isFirstTimeInit());
        String pages = AppStart.pages(activity);
        // The current line carries the stored update time and date, so the stamp shown matches the
        // preferences.
        assertTrue(pages, pages.contains("Current: 23.4°C  updated " + AppPref.getLastUpdateTime() + " " + AppPref.getLastUpdateDate()));
        assertFalse(AppPref.getLastUpdateTime().isEmpty());
        assertTrue(pages, pages.contains("Daily: highest 26.9°C, lowest 18.2°C"));
        // The double spaces after Highest and Lowest are part of the expected text.
        assertTrue(pages, pages.contains("Recorded: Highest  26.9°C, Lowest  18.2°C; humidity Highest  52.0%, Lowest  38.5%"));
    }

    @Test
    public void pagesShowEachValueWithItsOwnState() throws Exception {
        AppPref.setSettingC(false);
        // HI is shown as is, with no unit, while -5.5 keeps its °C: each value is formatted on its
        // own.
        sensor.temperature = "HI";
        sensor.highestTemperature = "HI";
        sensor.lowestTemperature = "-5.5";
        sensor.switchOn();
        Activity activity = host.launch().get();
        assertTrue(AppStart.waitForReading(host, activity));
        assertTrue(AppStart.pages(activity).contains("Current: HI"));
        assertTrue(AppStart.pages(activity).contains("Daily: highest HI, lowest -5.5°C"));

        sensor.temperature = "LO";
        // Readings.next waits for a reading newer than the one the app holds.
        assertTrue(Readings.next(host, activity));
        assertTrue(AppStart.pages(activity).contains("Current: LO"));
        sensor.temperature = "NA";
        sensor.highestTemperature = "NA";
        sensor.lowestTemperature = "NA";
        assertTrue(Readings.next(host, activity));
        assertTrue(AppStart.pages(activity).contains("Current: NA"));
        assertTrue(AppStart.pages(activity), AppStart.pages(activity).contains("Daily: highest NA, lowest NA"));
        // Between -1 and 0 the sign is written by hand.
        sensor.temperature = "-0.4";
        assertTrue(Readings.next(host, activity));
        assertTrue(AppStart.pages(activity), AppStart.pages(activity).contains("Current: -0.4°C"));
        AppPref.setSettingC(true);
        sensor.temperature = "20.0";
        assertTrue(Readings.next(host, activity));
        // 20.0 °C becomes 20 × 9/5 + 32 = 68.0 °F.
        assertTrue(AppStart.pages(activity), AppStart.pages(activity).contains("Current: 68.0°F"));
        // -21.1 °C is -5.98 °F: a fraction of .96 or more rounds the integral part away from 0.
        sensor.temperature = "-21.1";
        assertTrue(Readings.next(host, activity));
        assertTrue(AppStart.pages(activity), AppStart.pages(activity).contains("Current: -6.0°F"));
    }

    @Test
    public void clearRecordEmptiesTheRecordedPageUntilTheNextReading() throws Exception {
        AppPref.setSettingC(false);
        sensor.switchOn();
        ActivityController<? extends Activity> main = host.launch();
        assertTrue(AppStart.waitForReading(host, main.get()));

        main.get().findViewById(R.id.bt_setting).performClick();
        Intent intent = shadowOf(main.get()).getNextStartedActivity();
        assertEquals(SettingActivity.class.getName(), intent.getComponent().getClassName());
        main.pause().stop();
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class, intent).setup();
        ArrayList<View> clear = new ArrayList<>();
        // Finds the clear control by its label, without an ID.
        settings.get().getWindow().getDecorView().findViewsWithText(clear, "Clear record", View.FIND_VIEWS_WITH_TEXT);
        clear.get(0).performClick();
        // Confirms through the positive button of the dialog that the click opened.
        ShadowAlertDialog.getLatestAlertDialog().getButton(android.content.DialogInterface.BUTTON_POSITIVE).performClick();
        host.run(100);
        assertTrue(AppConfig.sIsClear);
        settings.pause().stop().destroy();
        // Returning to the main screen redraws the pages after the clear.
        main.restart().start().resume();
        host.run(100);

        // All four recorded values show as --, and the stored recorded maximum is 0.
        assertTrue(AppStart.pages(main.get()).contains("Recorded: Highest  --, Lowest  --; humidity Highest  --, Lowest  --"));
        assertEquals(0, AppPref.getRecordedMaxTemp(), 0);
        sensor.highestTemperature = "24.5";
        assertTrue(Readings.next(host, main.get()));
        // Only the highest was changed, so the lowest comes back as the sensor's 18.2.
        assertTrue(AppStart.pages(main.get()), AppStart.pages(main.get()).contains("Recorded: Highest  24.5°C, Lowest  18.2°C"));
        // A day whose highest is 0 °C keeps the higher record.
        sensor.highestTemperature = "0.0";
        assertTrue(Readings.next(host, main.get()));
        assertTrue(AppStart.pages(main.get()), AppStart.pages(main.get()).contains("Recorded: Highest  24.5°C"));
    }

    @Test
    public void withAStoredKeyFallsBackToTheLastDeviceAfterSixSeconds() throws Exception {
        AppPref.setSettingC(false);
        // With key.dat, the last device and firsttimerun() in place, the app opens with Updating
        // rather than Searching.
        write("key.dat", sensor.key);
        AppPref.setLastBleName("sensor_01");
        AppPref.setLastBleAddress(ADDRESS);
        AppPref.firsttimerun();

        Activity activity = host.launch().get();
        assertEquals("Updating", AppStart.text(activity.getWindow().getDecorView(), R.id.tv_progress_title));
        host.run(5000);
        // Not started at 5000 but started by 7000, using the stored address: the fallback fires
        // between them.
        assertFalse(AppConfig.mIWeatherHelper.mIsGetSensorDataStarted);
        host.run(2000);
        assertTrue(AppConfig.mIWeatherHelper.mIsGetSensorDataStarted);
        assertEquals(ADDRESS, AppConfig.mIWeatherHelper.mDeviceAddress);

        // The sensor is only switched on after the fallback has started.
        sensor.switchOn();
        assertTrue(Readings.next(host, activity));
        assertTrue(AppStart.pages(activity).contains("Current: 23.4°C"));
        // Readings came from the sensor's broadcasts alone, with no new pairing.
        assertTrue(shadowOf(host.adapter.getRemoteDevice(ADDRESS)).getBluetoothGatts().isEmpty());
    }

    private byte[] read(String name) throws Exception {
        try (FileInputStream in = host.app.openFileInput(name)) {
            return in.readAllBytes();
        }
    }

    private void write(String name, byte[] data) throws Exception {
        // Mode 0 is MODE_PRIVATE, which replaces any existing file in the app's files dir.
        try (FileOutputStream out = host.app.openFileOutput(name, 0)) {
            out.write(data);
        }
    }
}
