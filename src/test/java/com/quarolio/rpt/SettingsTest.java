/*
 * Opens settings from the main screen's button and checks that the alert and unit switches are
 * saved and change the main pages. It also checks that the unit switch is hidden in Japan, and
 * that the alert wheels clamp and order the limits. The remaining checks cover the unit switch
 * converting both limits and the thumbnail opening the gallery at the stored position. The wheels
 * are turned by synthetic touch drags in drag, and each check then reads AppPref.
 */
package com.quarolio.rpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Switch;

import com.quarolio.rpt.activity.ImageGalleryActivity;
import com.quarolio.rpt.activity.SettingActivity;
import com.quarolio.rpt.utils.AppPref;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

import antistatic.spinnerwheel.AbstractWheel;
import standin.SensorStandIn;
import start.AppStart;
import start.Host;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    private Host host;

    @Before
    public void setUp() throws Exception {
        host = new Host();
    }

    @Test
    public void switchesAreSavedAndChangeWhatThePagesShow() throws Exception {
        // Switched on before launch so the first reading can arrive.
        new SensorStandIn(host.app, "sensor_01", "00:11:22:33:44:55", new byte[]{0x5A, (byte) 0xC3}).switchOn();
        ActivityController<? extends Activity> main = host.launch();
        assertTrue(AppStart.waitForReading(host, main.get()));
        // 23.4 °C is 23.4 × 9/5 + 32 = 74.12, shown as 74.1°F under the US default.
        assertTrue(AppStart.pages(main.get()).contains("Current: 74.1°F"));

        ActivityController<SettingActivity> settings = openSettings(main);
        Switch alert = (Switch) settings.get().findViewById(R.id.alert_switch);
        Switch unit = (Switch) settings.get().findViewById(R.id.unit_switch);
        assertFalse(alert.isChecked());
        assertTrue(unit.isChecked());
        // Each click toggles its switch and saves straight away, with no confirm step.
        alert.performClick();
        unit.performClick();
        assertTrue(AppPref.getAlertStatus());
        assertTrue(AppPref.isSettingC());
        settings.pause().stop().destroy();
        main.restart().start().resume();
        // After the return, the pages are redrawn in Celsius.
        host.run(100);
        assertTrue(AppStart.pages(main.get()).contains("Current: 23.4°C"));
        assertTrue(AppStart.pages(main.get()).contains("Daily: highest 26.9°C, lowest 18.2°C"));
    }

    @Test
    @Config(qualifiers = "ja-rJP")
    public void unitSwitchIsHiddenInJapan() throws Exception {
        SettingActivity settings = openSettings(host.launch()).get();
        // INVISIBLE hides the switch but keeps its space in the layout.
        assertEquals(View.INVISIBLE, settings.findViewById(R.id.unit_switch).getVisibility());
    }

    @Test
    public void alertWheelsKeepTheirBoundsAndOrder() throws Exception {
        AppPref.setSettingC(false);
        SettingActivity settings = openSettings(host.launch()).get();
        View max = settings.findViewById(R.id.setting_max_wheel);
        View min = settings.findViewById(R.id.setting_min_wheel);

        // Three items up on the tens wheel turn the default 0 into 30.
        drag(wheel(max, R.id.temp_tens_picker_wheel), 3);
        assertEquals(30, AppPref.getMaxAlertValue());
        // Above 70 °C the high limit stops at 70.
        drag(wheel(max, R.id.temp_tens_picker_wheel), 5);
        assertEquals(70, AppPref.getMaxAlertValue());
        // The wheels are reset to show the clamped value: 7 on tens and 0 on ones.
        assertEquals(7, wheel(max, R.id.temp_tens_picker_wheel).getCurrentItem());
        assertEquals(0, wheel(max, R.id.temp_ones_picker_wheel).getCurrentItem());

        drag(wheel(min, R.id.temp_tens_picker_wheel), 5);
        assertEquals(50, AppPref.getMinAlertValue());
        // The high limit cannot fall below the low one, nor the low rise above the high one.
        drag(wheel(max, R.id.temp_tens_picker_wheel), -3);
        // 70 minus 30 is 40, below the low limit of 50, so the high limit stays at 50.
        assertEquals(50, AppPref.getMaxAlertValue());
        drag(wheel(min, R.id.temp_ones_picker_wheel), 4);
        // 50 plus 4 is 54, above the high limit of 50, so the low limit stays at 50.
        assertEquals(50, AppPref.getMinAlertValue());
        // Below -40 °C the low limit stops at -40.
        drag(wheel(min, R.id.temp_sign_picker_wheel), 1);
        // Flipping the sign makes -50, which stops at -40, and the tens wheel then shows 4.
        assertEquals(-40, AppPref.getMinAlertValue());
        assertEquals(4, wheel(min, R.id.temp_tens_picker_wheel).getCurrentItem());
    }

    @Test
    public void unitSwitchConvertsBothLimits() throws Exception {
        AppPref.setSettingC(false);
        AppPref.setMaxAlertValue(50);
        AppPref.setMinAlertValue(-40);
        SettingActivity settings = openSettings(host.launch()).get();
        View max = settings.findViewById(R.id.setting_max_wheel);

        settings.findViewById(R.id.unit_switch).performClick();
        // 50 °C is 50 × 9/5 + 32 = 122 °F, and -40 is the same on both scales.
        assertEquals(122, AppPref.getMaxAlertValue());
        assertFalse(AppPref.isSaveAsDegreeValueMax());
        assertEquals(-40, AppPref.getMinAlertValue());
        assertEquals(View.VISIBLE, wheel(max, R.id.temp_hundreds_picker_wheel).getVisibility());
        // The three-digit 122 brings up the hundreds wheel showing 1.
        assertEquals(1, wheel(max, R.id.temp_hundreds_picker_wheel).getCurrentItem());

        settings.findViewById(R.id.unit_switch).performClick();
        // Switching back gives exactly 50 again, and the hundreds wheel is gone.
        assertEquals(50, AppPref.getMaxAlertValue());
        assertTrue(AppPref.isSaveAsDegreeValueMax());
        assertEquals(View.GONE, wheel(max, R.id.temp_hundreds_picker_wheel).getVisibility());
    }

    @Test
    public void thumbnailOpensTheGalleryAtTheChosenPicture() throws Exception {
        AppPref.setPanningImageSelectPosition(3);
        SettingActivity settings = openSettings(host.launch()).get();
        settings.findViewById(R.id.iv_panning_image_setting).performClick();
        Intent intent = shadowOf(settings).getNextStartedActivity();
        assertEquals(ImageGalleryActivity.class.getName(), intent.getComponent().getClassName());
        // -1 as the default makes a missing position extra fail.
        assertEquals(3, intent.getIntExtra(ImageGalleryActivity.EXTRA_IMG_POSITION, -1));
    }

    /**
     * Settings open from the main screen's button, as the app opens them, and get drawn.
     */
    private ActivityController<SettingActivity> openSettings(ActivityController<? extends Activity> main) {
        main.get().findViewById(R.id.bt_setting).performClick();
        // The main screen is paused and stopped so a test can restart it afterwards.
        main.pause().stop();
        ActivityController<SettingActivity> settings = Robolectric.buildActivity(SettingActivity.class,
                shadowOf(main.get()).getNextStartedActivity()).setup();
        host.run(100);
        return settings;
    }

    private static AbstractWheel wheel(View group, int id) {
        // The id is looked up inside the given wheel group, so max and min can share the same
        // child ids.
        return (AbstractWheel) group.findViewById(id);
    }

    /**
     * A slow drag up by the given number of items (down where negative), then a pause before
     * the finger lifts, so the wheel does not fling.
     */
    private void drag(AbstractWheel wheel, int items) {
        // step is a sixth of the wheel's height, and the loop moves twice per item, so each item
        // takes a third of the height: with height 300, step is 50 and 3 items give 6 moves, 300
        // px in all.
        float step = wheel.getHeight() / 3f / 2;
        float x = wheel.getWidth() / 2f;
        float y = wheel.getHeight() / 2f;
        long down = SystemClock.uptimeMillis();
        long time = down;
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 0; i < Math.abs(items) * 2; i++) {
            // A positive count moves the finger up, since y shrinks.
            y -= Math.signum(items) * step;
            // 300 ms between moves keeps the drag slow.
            time += 300;
            wheel.dispatchTouchEvent(MotionEvent.obtain(down, time, MotionEvent.ACTION_MOVE, x, y, 0));
        }
        // The finger lifts 1000 ms after the last move, the pause that keeps the wheel from
        // flinging.
        wheel.dispatchTouchEvent(MotionEvent.obtain(down, time + 1000, MotionEvent.ACTION_UP, x, y, 0));
        host.run(100);
    }
}
