/*
 * The host's part of starting the app, which Robolectric plays here in place of Android:
 * Bluetooth LE present and switched on, the app's permissions granted, the app's bound service
 * created and handed over when the app binds it, display frames at their pace, and time let pass
 * so the app's timers run.
 */
package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.support.v4.content.LocalBroadcastManager;

import com.quarolio.rpt.utils.AppConfig;
import com.quarolio.rpt.utils.RPTReceiver;
import com.ralvinor.bleframework.iWeatherProtocolService;

import java.lang.reflect.Field;
import java.time.Duration;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowChoreographer;

public class Host {
    public final Application app;
    public final BluetoothAdapter adapter;
    public final iWeatherProtocolService service;

    public Host() throws ReflectiveOperationException, PackageManager.NameNotFoundException {
        app = RuntimeEnvironment.getApplication();
        // Each start is a new process: what an earlier start in this JVM left in process-wide
        // singletons and statics goes, so its screens no longer receive this start's broadcasts.
        Field broadcastManager = LocalBroadcastManager.class.getDeclaredField("mInstance");
        broadcastManager.setAccessible(true);
        broadcastManager.set(null, null);
        AppConfig.sIsClear = false;
        AppConfig.sLastUnderTwentyDegreeAlertTimeStamp = -1;
        RPTReceiver.isRequestConnectNewDevice = false;
        // Frames come at the display's pace as time passes, as on a device: the main screen's
        // panning never ends, so frames drawn at once would never let the main thread idle.
        ShadowChoreographer.setPaused(true);
        shadowOf(app.getPackageManager()).setSystemFeature(PackageManager.FEATURE_BLUETOOTH_LE, true);
        adapter = ((BluetoothManager) app.getSystemService(Context.BLUETOOTH_SERVICE)).getAdapter();
        shadowOf(adapter).setEnabled(true);
        shadowOf(app).grantPermissions(app.getPackageManager()
                .getPackageInfo(app.getPackageName(), PackageManager.GET_PERMISSIONS).requestedPermissions);
        service = Robolectric.setupService(iWeatherProtocolService.class);
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, iWeatherProtocolService.class), service.onBind(null));
    }

    /**
     * Starts the activity that the manifest names as launcher, as the home screen does.
     */
    public ActivityController<? extends Activity> launch() throws ClassNotFoundException {
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        Class<? extends Activity> launcher = Class.forName(intent.getComponent().getClassName()).asSubclass(Activity.class);
        return Robolectric.buildActivity(launcher, intent).setup();
    }

    public void run(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }
}
