package com.quarolio.rpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.bluetooth.BluetoothAdapter;
import android.content.DialogInterface;
import android.content.Intent;
import android.view.View;

import com.quarolio.rpt.utils.AppConfig;
import com.quarolio.rpt.utils.AppPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.SensorStandIn;
import start.AppStart;
import start.Host;

@RunWith(RobolectricTestRunner.class)
public class AlertsTest {
    private Host host;
    private SensorStandIn sensor;
    private int sounds;

    @Before
    public void setUp() throws Exception {
        host = new Host();
        sensor = new SensorStandIn(host.app, "sensor_01", "00:11:22:33:44:55", new byte[]{0x5A, (byte) 0xC3});
        AppPref.setSettingC(false);
        AppPref.setAlertStatus(true);
        AppPref.setMaxAlertValue(25);
        AppPref.setMinAlertValue(10);
        // Every alert sound opens the bundled tone once.
        ShadowMediaPlayer.setMediaInfoProvider(source -> {
            sounds++;
            return new ShadowMediaPlayer.MediaInfo(400, 0);
        });
    }

    @Test
    public void highAlertShowsAndSoundsOnceUntilRearmed() throws Exception {
        // 26.0 lies above the high limit of 25, so the first reading raises the high alert.
        sensor.temperature = "26.0";
        ActivityController<? extends Activity> main = paired();
        assertEquals(host.app.getString(R.string.dialog_string_alert_reach_high), shownAlert());
        assertEquals(1, sounds);
        dismissAlert();

        // The next reading is still above the limit, but no dialog and no second sound follow.
        assertTrue(Readings.next(host, main.get()));
        assertNull(shownAlert());
        assertEquals(1, sounds);

        // Leaving the main screen, other than for settings, re-arms the alerts.
        main.pause().resume();
        assertTrue(Readings.next(host, main.get()));
        // After the pause and resume, the same reading alerts again, and the count reaches 2.
        assertEquals(host.app.getString(R.string.dialog_string_alert_reach_high), shownAlert());
        assertEquals(2, sounds);
    }

    @Test
    public void lowAlertShowsBelowTheLowLimitOnlyWhileAlertsAreOn() throws Exception {
        sensor.temperature = "9.5";
        ActivityController<? extends Activity> main = paired();
        assertEquals(host.app.getString(R.string.dialog_string_alert_reach_low), shownAlert());
        dismissAlert();

        // With alerts switched off, re-arming through pause and resume still leaves the 9.5
        // reading silent.
        AppPref.setAlertStatus(false);
        main.pause().resume();
        assertTrue(Readings.next(host, main.get()));
        assertNull(shownAlert());
    }

    @Test
    public void limitsSavedInFahrenheitAreComparedInFahrenheit() throws Exception {
        // As Settings saves the limits after the switch to °F.
        AppPref.saveAsDegreeValueMax(false);
        AppPref.saveAsDegreeValueMin(false);
        AppPref.setMaxAlertValue(64);
        AppPref.setMinAlertValue(44);
        sensor.temperature = "17.0"; // 62.6 °F
        ActivityController<? extends Activity> main = paired();
        assertNull(shownAlert());

        sensor.temperature = "18.6"; // 65.5 °F
        assertTrue(Readings.next(host, main.get()));
        // 18.6 × 1.8 + 32 = 65.48, which exceeds 64, whereas 62.6 stayed between 44 and 64.
        assertEquals(host.app.getString(R.string.dialog_string_alert_reach_high), shownAlert());
    }

    @Test
    public void underMinusTwentyAlertsAgainOnlyAfterThirtyMinutes() throws Exception {
        // Alerts are off, yet the -20 alert below still shows, so that alert does not follow the
        // alert setting.
        AppPref.setAlertStatus(false);
        sensor.temperature = "-20.0";
        ActivityController<? extends Activity> main = paired();
        assertEquals(host.app.getString(R.string.lower_20), shownAlert());
        assertEquals(1, sounds);
        dismissAlert();

        assertTrue(Readings.next(host, main.get()));
        assertNull(shownAlert());
        // Moving the last alert time 31 minutes back passes the thirty-minute wait without letting
        // time run.
        AppConfig.sLastUnderTwentyDegreeAlertTimeStamp = System.currentTimeMillis() - 31 * 60 * 1000;
        // A sensor below its range reports LO, which alerts too.
        sensor.temperature = "LO";
        assertTrue(Readings.next(host, main.get()));
        assertEquals(host.app.getString(R.string.lower_20), shownAlert());
        assertEquals(2, sounds);
    }

    @Test
    public void batteryNoticeHasTwoBandsAndWaitsTwentyMinutes() throws Exception {
        sensor.battery = 15;
        ActivityController<? extends Activity> main = paired();
        // One more second of time lets the battery notice for 15 show.
        host.run(1000);
        assertEquals(host.app.getString(R.string.dialog_string_battery_1_2), shownAlert());
        dismissAlert();

        sensor.battery = 5;
        assertTrue(Readings.next(host, main.get()));
        assertNull(shownAlert());
        // Moving the last notice 21 minutes back passes the twenty-minute wait, so 5 now gives the
        // lower band's notice.
        AppConfig.mIWeatherHelper.mIsBatteryLowNoticeLastUpdate = System.currentTimeMillis() - 21 * 60 * 1000;
        assertTrue(Readings.next(host, main.get()));
        assertEquals(host.app.getString(R.string.dialog_string_battery_0), shownAlert());
        dismissAlert();

        sensor.battery = 21;
        // With the wait cleared, 21 still gives no notice, so 21 lies above both bands.
        AppConfig.mIWeatherHelper.mIsBatteryLowNoticeLastUpdate = 0;
        assertTrue(Readings.next(host, main.get()));
        assertNull(shownAlert());
    }

    @Test
    public void silentSensorShowsBluetoothNotAvailable() throws Exception {
        Activity activity = paired().get();
        sensor.switchOff();
        // After 125 seconds with the sensor switched off, the not-available dialog shows and the
        // Bluetooth arrow appears.
        host.run(125000);
        assertEquals(host.app.getString(R.string.dialog_string_bluetooth_not_available), shownAlert());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bt_arrow).getVisibility());
    }

    @Test
    public void bluetoothTurnedOffAsksToEnableItAndReadsAgainOnceOn() throws Exception {
        Activity activity = paired().get();
        shadowOf(host.adapter).setEnabled(false);
        // Within 15 seconds of Bluetooth going off, the activity asks for it to be enabled and the
        // overlay returns.
        host.run(15000);
        ShadowActivity.IntentForResult request = shadowOf(activity).getNextStartedActivityForResult();
        assertEquals(BluetoothAdapter.ACTION_REQUEST_ENABLE, request.intent.getAction());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.bt_arrow).getVisibility());
        assertTrue(!AppStart.showsReading(activity));

        shadowOf(host.adapter).setEnabled(true);
        // Returning RESULT_OK with the adapter on again makes the app read again, which
        // waitForReading confirms.
        shadowOf(activity).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        assertTrue(AppStart.waitForReading(host, activity));
    }

    private ActivityController<? extends Activity> paired() throws Exception {
        sensor.switchOn();
        ActivityController<? extends Activity> main = host.launch();
        assertTrue(AppStart.waitForReading(host, main.get()));
        return main;
    }

    /**
     * Only a dialog that is still showing counts, so a dismissed alert reads as null.
     */
    private static String shownAlert() {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        return dialog != null && dialog.isShowing() ? String.valueOf(shadowOf(dialog).getMessage()) : null;
    }

    private void dismissAlert() {
        ShadowAlertDialog.getLatestAlertDialog().getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The extra 100 ms lets the dismissal be handled before the next step checks for dialogs.
        host.run(100);
    }
}
