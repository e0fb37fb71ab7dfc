/*
 * The start: the app from its launcher in Robolectric, with the stand-in sensor switched on.
 * Like a user, it answers the connect dialog and waits for readings; then it prints what the
 * Current, Daily and Recorded pages show and writes a screenshot of the main screen to
 * target/screenshots/main.png. Run by the README's start command; plain test runs leave it out.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.quarolio.rpt.R;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowAlertDialog;

import standin.SensorStandIn;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AppStart {

    @Test
    public void start() throws Exception {
        Host host = new Host();
        SensorStandIn sensor = SensorStandIn.fromProperties(host.app);
        sensor.switchOn();
        Activity activity = host.launch().get();
        System.out.println("Started " + activity.getClass().getSimpleName() + ": "
                + text(activity.getWindow().getDecorView(), R.id.tv_progress_title));
        waitForReading(host, activity);
        System.out.println(pages(activity));
        File screenshot = new File("target/screenshots/main.png");
        screenshot.getParentFile().mkdirs();
        View decor = activity.getWindow().getDecorView();
        Bitmap bitmap = Bitmap.createBitmap(decor.getWidth(), decor.getHeight(), Bitmap.Config.ARGB_8888);
        decor.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(screenshot)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        System.out.println("Screenshot: " + screenshot.getAbsolutePath());
    }

    /**
     * Lets time pass, answering the connect dialog as a user would, until a reading shows (two
     * minutes at most); then gives the screen a second to draw it.
     */
    public static boolean waitForReading(Host host, Activity activity) {
        for (int second = 0; second < 120 && !showsReading(activity); second++) {
            host.run(1000);
            answerConnectDialog(activity);
        }
        host.run(1000);
        return showsReading(activity);
    }

    /**
     * The overlay goes once a reading has arrived.
     */
    public static boolean showsReading(Activity activity) {
        return activity.findViewById(R.id.fl_progress_overlay).getVisibility() == View.GONE;
    }

    /**
     * Taps the positive button of the app's connect dialog, if one is showing: "Connect to" a
     * sensor, or connect to another sensor than the last one.
     */
    public static boolean answerConnectDialog(Activity activity) {
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        String message = dialog == null ? "" : String.valueOf(shadowOf(dialog).getMessage());
        if (dialog == null || !dialog.isShowing() || !(message.startsWith("Connect to")
                || message.startsWith(activity.getString(R.string.dialog_string_description_0)))) {
            return false;
        }
        System.out.println("Dialog: " + message + " -> " + dialog.getButton(DialogInterface.BUTTON_POSITIVE).getText());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        return true;
    }

    /**
     * What each page of the main pager shows, one page a line.
     */
    public static String pages(Activity activity) {
        ViewPager pager = (ViewPager) activity.findViewById(R.id.vp_main_screen);
        StringBuilder pages = new StringBuilder();
        for (int i = 0; i < pager.getChildCount(); i++) {
            View page = pager.getChildAt(i);
            if (page.findViewById(R.id.current_value_layout) != null) {
                pages.append("Current: ").append(reading(page, R.id.current_value_layout, R.id.values, R.id.values1, R.id.c, R.id.current_state_text))
                        .append("  updated ").append(text(page, R.id.currenttime)).append(' ').append(text(page, R.id.todaydate));
            } else if (page.findViewById(R.id.highest_value_layout) != null) {
                pages.append("Daily: highest ").append(reading(page, R.id.highest_value_layout, R.id.values, R.id.values1, R.id.c, R.id.highest_state_text))
                        .append(", lowest ").append(reading(page, R.id.lowest_value_layout, R.id.values_2, R.id.values1_2, R.id.c_2, R.id.lowest_state_text));
            } else {
                pages.append("Recorded: ").append(text(page, R.id.recorded_max_temperature)).append(", ")
                        .append(text(page, R.id.recorded_min_temperature)).append("; humidity ")
                        .append(text(page, R.id.recorded_max_humidity)).append(", ").append(text(page, R.id.recorded_min_humidity));
            }
            pages.append('\n');
        }
        return pages.toString();
    }

    /**
     * The value the page shows, or its state text (HI, LO, NA) where the value is hidden.
     */
    public static String reading(View page, int valueLayout, int integral, int fraction, int unit, int state) {
        if (page.findViewById(valueLayout).getVisibility() != View.VISIBLE) {
            return text(page, state);
        }
        return text(page, integral) + text(page, fraction) + text(page, unit);
    }

    public static String text(View view, int id) {
        return ((TextView) view.findViewById(id)).getText().toString();
    }
}
