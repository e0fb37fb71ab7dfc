/*
 * Common base for screens that react to RPTReceiver callbacks. The receiver is registered with
 * LocalBroadcastManager only while the activity is resumed. The base turns weather, battery and
 * Bluetooth events into alert dialogs. Four dialogs are built once in onCreate and then reused,
 * with only their message changed. Alert flags and timestamps live in the shared
 * AppConfig.mIWeatherHelper and AppConfig statics, so they persist across all activities extending
 * this class.
 */
package com.quarolio.rpt.activity;

import android.app.AlertDialog;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;
import android.support.v4.content.LocalBroadcastManager;

import com.ralvinor.bleframework.SensorData$SensorState;
import com.quarolio.rpt.KirinApp;
import com.quarolio.rpt.R;
import com.quarolio.rpt.utils.AlertSoundManager;
import com.quarolio.rpt.utils.AppConfig;
import com.quarolio.rpt.utils.AppLog;
import com.quarolio.rpt.utils.AppPref;
import com.quarolio.rpt.utils.DialogHelper;
import com.quarolio.rpt.utils.RPTReceiver;
import com.quarolio.rpt.utils.RPTReceiver$RPTListener;
import com.quarolio.rpt.utils.TempertaureHelper;

import unnamed.BleUpdateClickListener;
import unnamed.BatteryNoticeClickListener;
import unnamed.BaseDialogNoOpListener;
import unnamed.BaseDialogCancelListener;

public class BaseActivity extends FragmentActivity implements RPTReceiver$RPTListener {
    protected AlertDialog mBatteryLowDialog;
    protected AlertDialog mLowerTwentyAlert;
    protected AlertDialog mTempAlert;
    protected AlertDialog mBleDisconnectedDialog;
    public RPTReceiver mRPTReceiver;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        KirinApp.setAppOpened(true);
        mRPTReceiver = new RPTReceiver(this);
        // Each dialog is created here and dismissed straight away, so it stays hidden until a
        // callback calls show() on it.
        mBleDisconnectedDialog = DialogHelper.showAlertDialog(this, getString(R.string.dialog_string_bluetooth_not_available),
                "OK", new BleUpdateClickListener(this));
        mBleDisconnectedDialog.dismiss();
        mBatteryLowDialog = DialogHelper.showAlertDialog(this, getString(R.string.dialog_string_battery_0), "OK", new BatteryNoticeClickListener(this));
        mBatteryLowDialog.dismiss();
        mTempAlert = DialogHelper.showAlertDialog(this, getString(R.string.dialog_string_alert_reach_high), "OK", new BaseDialogNoOpListener(this));
        mTempAlert.dismiss();
        mLowerTwentyAlert = DialogHelper.showAlertDialog(this, getString(R.string.lower_20), "OK", new BaseDialogCancelListener(this));
        mLowerTwentyAlert.dismiss();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Paired with the unregister in onPause, so callbacks only arrive while this activity is
        // in the foreground; it relies on mRPTReceiver having been built in onCreate.
        LocalBroadcastManager.getInstance(this).registerReceiver(mRPTReceiver, RPTReceiver.getIntentFilter());
    }

    @Override
    protected void onPause() {
        super.onPause();
        LocalBroadcastManager.getInstance(this).unregisterReceiver(mRPTReceiver);
    }

    /**
     * Dismisses the single mTempAlert first so a new alert replaces the old one instead of
     * stacking. It then sets the high or low message, shows the dialog and plays the alert sound.
     */
    protected void showTempAlert(boolean isOverRange) {
        AppLog.d("Show Temp Alert " + isOverRange);

        if (mTempAlert != null) {
            mTempAlert.dismiss();
        }

        if (isOverRange) {
            mTempAlert.setMessage(getString(R.string.dialog_string_alert_reach_high));
        } else {
            mTempAlert.setMessage(getString(R.string.dialog_string_alert_reach_low));
        }

        mTempAlert.show();
        AlertSoundManager.alert(BaseActivity.this);
    }

    @Override
    public void getWeatherUpdate() {
        AppLog.e("Get Weather Update");
        // Temperature alerts
        // If over reach the alert value, will have a pop alert on the screen. The reading is in
        // °C; each limit is compared in the unit it was saved in.
        double current = AppConfig.mIWeatherHelper.getWeatherData().getTemperatureCurrent().getValue();
        if (AppConfig.mIWeatherHelper.mIsAlertHighUpdate && AppPref.getAlertStatus()) {
            AppLog.e("AppConfig.mIWeatherHelper.mIsAlertHighUpdate : " + AppConfig.mIWeatherHelper.mIsAlertHighUpdate);
            if ((AppPref.isSaveAsDegreeValueMax() ? current : TempertaureHelper.convertCtoF(current)) > AppPref.getMaxAlertValue()) {
                AppConfig.mIWeatherHelper.mIsAlertHighUpdate = false;
                showTempAlert(true);
            }
        }
        // The low check mirrors the high one. It also requires the alert-status preference, uses a
        // strict less-than and stays disarmed until the flag is raised again.
        if (AppConfig.mIWeatherHelper.mIsAlertLowUpdate && AppPref.getAlertStatus()) {
            AppLog.e("AppConfig.mIWeatherHelper.mIsAlertLowUpdate : " + AppConfig.mIWeatherHelper.mIsAlertLowUpdate);
            if ((AppPref.isSaveAsDegreeValueMin() ? current : TempertaureHelper.convertCtoF(current)) < AppPref.getMinAlertValue()) {
                AppConfig.mIWeatherHelper.mIsAlertLowUpdate = false;
                showTempAlert(false);
            }
        }
        // This check ignores the alert-status preference. It fires when the sensor reports
        // BELOWLIMIT or the value is at most -20.
        if (AppConfig.mIWeatherHelper.getWeatherData().getTemperatureCurrent().getState() == SensorData$SensorState.BELOWLIMIT
                || AppConfig.mIWeatherHelper.getWeatherData().getTemperatureCurrent().getValue() <= -20) {
            // A timestamp of -1 means no alert has fired since MyActivity.onPause reset it.
            // Otherwise the alert waits 1,800,000 ms: after an alert at 10:00, an update at 10:29
            // is suppressed and one at 10:31 alerts and restarts the timer.
            if ((AppConfig.sLastUnderTwentyDegreeAlertTimeStamp != -1
                    && (System.currentTimeMillis() - AppConfig.sLastUnderTwentyDegreeAlertTimeStamp - 1000 * 60 * 30) <= 0)) {
                AppLog.d("Under 30 mnins");
            } else {
                AppConfig.sLastUnderTwentyDegreeAlertTimeStamp = System.currentTimeMillis();
                if (mLowerTwentyAlert != null) {
                    mLowerTwentyAlert.dismiss();
                }
                mLowerTwentyAlert.show();
                AlertSoundManager.alert(this);
            }

        }
    }

    /**
     * Empty here; MyActivity overrides it.
     */
    @Override
    public void bleDisconnected() {
    }

    @Override
    public void batteryDialogUpdate() {
        AppLog.d("## batteryDialogUpdate - check Battery Status ##");
        // A battery notice needs the helper's request flag and an active connection. It also needs
        // at least 1,200,000 ms since the last notice. The request flag is cleared whether or not
        // a dialog ends up shown.
        if (AppConfig.mIWeatherHelper.mIsBatteryLowNoticeNeed && AppConfig.mIWeatherHelper != null
                && AppConfig.mIWeatherHelper.mIsConnectedAndUpdating
                && System.currentTimeMillis() - AppConfig.mIWeatherHelper.mIsBatteryLowNoticeLastUpdate > 1000 * 60 * 20) {
            AppConfig.mIWeatherHelper.mIsBatteryLowNoticeNeed = false;
            AppConfig.mIWeatherHelper.mIsBatteryLowNoticeLastUpdate = System.currentTimeMillis();
            if (mBatteryLowDialog != null) {
                mBatteryLowDialog.dismiss();
            }

            int batteryLevel = AppConfig.mIWeatherHelper.getWeatherData().getBatteryLevel();

            // Levels 6 to 20 get the first message, and 5 or below, including negatives, the
            // level-0 message. Above 20 no dialog appears and the timestamp is reset to 0, so the
            // next flagged notice isn't held back by the 20-minute window.
            if (batteryLevel >= 6 && batteryLevel <= 20) {
                mBatteryLowDialog.setMessage(getString(R.string.dialog_string_battery_1_2));
                mBatteryLowDialog.show();

            } else if (batteryLevel <= 5) {
                mBatteryLowDialog.setMessage(getString(R.string.dialog_string_battery_0));
                mBatteryLowDialog.show();
            } else {
                AppConfig.mIWeatherHelper.mIsBatteryLowNoticeLastUpdate = 0;
            }
        }

    }

    @Override
    public void connectBLEDevice(boolean previousDeviceExist, String address) {
    }

    @Override
    public void bluetoothNotAvilable() {
        AppLog.e("XX bluetoothNotAvilable");
        // Acts only while the adapter is still enabled. Clearing the connected flag and battery
        // timestamp lets a battery notice appear right after a reconnection.
        if (mBleDisconnectedDialog != null && AppConfig.mIWeatherHelper.mBluetoothAdapter.isEnabled()) {
            mBleDisconnectedDialog.show();
            AppConfig.mIWeatherHelper.mIsConnectedAndUpdating = false;
            AppConfig.mIWeatherHelper.mIsBatteryLowNoticeLastUpdate = 0;
        }
    }
}
