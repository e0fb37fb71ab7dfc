/*
 * Main screen: the chosen panning image sits behind a ViewPager of fragments, and the shared
 * IWeatherHelper follows this activity's onCreate, onResume, onPause and onDestroy. A progress
 * overlay reading "Searching" on first run or "Updating" afterwards covers the screen until a
 * weather update arrives, which also marks the first run done. When Bluetooth is lost it shows the
 * settings button and arrow and asks once to enable the adapter. The goingToSettings flag stops a
 * trip to SettingActivity from re-arming alerts or resetting the overlay.
 */
package com.quarolio.rpt.activity;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.quarolio.rpt.R;
import com.quarolio.rpt.adapter.MainViewPagerAdapter;
import com.quarolio.rpt.ui.PanningView;
import com.quarolio.rpt.utils.AppConfig;
import com.quarolio.rpt.utils.AppLog;
import com.quarolio.rpt.utils.AppPref;
import com.quarolio.rpt.utils.ChangePanningImage;
import com.quarolio.rpt.utils.DialogHelper;
import com.quarolio.rpt.utils.IWeatherHelper;
import com.viewpagerindicator.CirclePageIndicator;

import unnamed.ConnectNewDeviceListener;
import unnamed.ConnectAndFetchListener;
import unnamed.ReconnectDeviceListener;

public class MyActivity extends BaseActivity {

    private TextView statusText;
    private View progressOverlay;
    private ViewPager mainPager;
    private int panningPosition;
    private PanningView panningView;
    private AlertDialog bleDialog;
    private boolean bleRequestPending = false;
    private boolean goingToSettings = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my);
        // Find component
        panningView = (PanningView) findViewById(R.id.myPanningView);
        panningPosition = AppPref.getPanningImageSelectPosition();
        String imagePath = AppPref.getImageGalleryPath(panningPosition);
        ChangePanningImage.update(this, panningView, imagePath);

        // handle main page
        mainPager = (ViewPager) findViewById(R.id.vp_main_screen);
        mainPager.setAdapter(new MainViewPagerAdapter(getSupportFragmentManager()));
        ((CirclePageIndicator) findViewById(R.id.vpIndicator)).setViewPager(mainPager);
        // Opens on the second page, index 1, rather than the first.
        mainPager.setCurrentItem(1);
        // status text
        progressOverlay = findViewById(R.id.fl_progress_overlay);
        statusText = (TextView) findViewById(R.id.tv_progress_title);

        // getWeatherUpdate calls AppPref.firsttimerun(), so "Searching" is shown until the first
        // update has arrived.
        if (!AppPref.isFirstTimeInit()) {
            setStatusText("Updating");
        } else {
            setStatusText("Searching");
        }

        if (!IWeatherHelper.isBLESupported(this)) {
            finish();
        }
        // The adapter is stored on the shared helper, where BaseActivity and bluetoothUnavaliable
        // read it. The helper's onCreate runs only with Bluetooth on; otherwise onResume takes the
        // bluetoothUnavaliable path and requests enabling.
        AppConfig.mIWeatherHelper.mBluetoothAdapter = IWeatherHelper.getBluetoothAdapter(this);
        if (AppConfig.mIWeatherHelper.mBluetoothAdapter == null) {
            finish();
        } else {
            if (AppConfig.mIWeatherHelper.mBluetoothAdapter.isEnabled()) {
                AppConfig.mIWeatherHelper.onCreate();
            }
        }

    }

    /**
     * Static wrapper that lets outside code reach the private setStatusText.
     */
    public static void showStatus(MyActivity myActivity, String status) {
        myActivity.setStatusText(status);
    }

    /**
     * Setting any text re-shows the overlay; only getWeatherUpdate hides it.
     */
    private void setStatusText(String status) {
        statusText.setText(status);
        progressOverlay.setVisibility(View.VISIBLE);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLog.e("MyActivity onResume");
        // Re-read on every resume so a background chosen in ImageGalleryActivity appears on
        // return.
        panningPosition = AppPref.getPanningImageSelectPosition();
        String imagePath = AppPref.getImageGalleryPath(panningPosition);
        ChangePanningImage.update(this, panningView, imagePath);
        if (AppConfig.mIWeatherHelper != null) {
            if (AppConfig.mIWeatherHelper.mBluetoothAdapter == null
                    || !AppConfig.mIWeatherHelper.mBluetoothAdapter.isEnabled()) {
                bluetoothUnavaliable();
            }
            AppConfig.mIWeatherHelper.onResume();
            // Returning from settings keeps the current overlay text; the flag is then cleared so
            // only that single resume is skipped.
            if (!goingToSettings) {
                if (!AppPref.isFirstTimeInit()) {
                    setStatusText("Updating");
                } else {
                    setStatusText("Searching");
                }
            }
            goingToSettings = false;
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLog.e("MyActivity OnPause");
        AppConfig.mIWeatherHelper.onPause();
        // Any pause other than opening settings re-arms both temperature alerts and clears the
        // under -20 timestamp, so the next update may alert at once.
        if (!goingToSettings) {
            AppConfig.mIWeatherHelper.mIsAlertHighUpdate = true;
            AppConfig.mIWeatherHelper.mIsAlertLowUpdate = true;
            AppConfig.sLastUnderTwentyDegreeAlertTimeStamp = -1;
        }
    }

    @Override
    protected void onDestroy() {
        AppConfig.mIWeatherHelper.onDestroy();
        super.onDestroy();
    }

    @Override
    public void connectBLEDevice(boolean previousDeviceExist, final String address) {
        AppLog.e("connectBLEDevice : " + previousDeviceExist + " : " + address);

        // While a device dialog is still on screen, further connect requests are ignored.
        if (bleDialog != null && bleDialog.isShowing()) {

        } else {
            if (bleDialog != null) {
                bleDialog.dismiss();
            }

            // With a known previous device the user answers Yes or No, handled by
            // ConnectNewDeviceListener and ConnectAndFetchListener. Otherwise a single OK runs
            // ReconnectDeviceListener.
            if (previousDeviceExist) {
                String message = getString(R.string.dialog_string_description_0) + address + "?";
                bleDialog = DialogHelper.showAlertDialog(this, null, message, "Yes", "No",
                        new ConnectNewDeviceListener(this), new ConnectAndFetchListener(this));

            } else {
                String message = "Connect to " + address;
                bleDialog = DialogHelper.showAlertDialog(this, null, message, "OK", null, new ReconnectDeviceListener(this), null);
            }
        }
    }

    public void goToSetting(View view) {
        // Must be set before startActivity, because the onPause that follows checks it to keep
        // alert state unchanged.
        goingToSettings = true;
        startActivity(new Intent(this, SettingActivity.class));
        overridePendingTransition(0, 0);
    }

    @Override
    public void getWeatherUpdate() {
        super.getWeatherUpdate();
        // The overlay is hidden only after super has run the temperature and under -20 checks for
        // this update.
        progressOverlay.setVisibility(View.GONE);
        AppPref.firsttimerun();
    }

    @Override
    public void bleDisconnected() {
        super.bleDisconnected();
        AppLog.e("## BLE Disconnected");
        bluetoothNotAvilable();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
        // The Bluetooth enable answer clears bleRequestPending. Acceptance reruns
        // bluetoothUnavaliable and onResume; refusal finishes and ends the process with
        // System.exit(0).
        case IWeatherHelper.REQUEST_ENABLE_BT:
            bleRequestPending = false;
            if (resultCode == Activity.RESULT_OK) {
                bluetoothUnavaliable();
                onResume();
            } else {
                finish();
                System.exit(0);
            }
            break;
        }
    }

    @Override
    public void bluetoothNotAvilable() {
        super.bluetoothNotAvilable();
        bluetoothUnavaliable();
    }

    /**
     * Shows the settings button and arrow and re-shows the overlay. It requests Bluetooth enabling
     * only when none is pending; onActivityResult clears the pending flag.
     */
    public void bluetoothUnavaliable() {
        findViewById(R.id.bt_setting).setVisibility(View.VISIBLE);
        findViewById(R.id.bt_arrow).setVisibility(View.VISIBLE);
        if (AppPref.isFirstTimeInit()) {
            setStatusText("Searching");
        } else {
            setStatusText("Updating ");
        }
        if (AppConfig.mIWeatherHelper.mBluetoothAdapter == null
                || !AppConfig.mIWeatherHelper.mBluetoothAdapter.isEnabled()) {
            if (!bleRequestPending) {
                bleRequestPending = true;
                AppConfig.mIWeatherHelper.requestBluetoothEnable(this);
            }
        }
    }
}
