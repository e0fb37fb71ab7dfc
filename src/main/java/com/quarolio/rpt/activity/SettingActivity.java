/*
 * Runs the settings screen. onCreate reads the saved unit, alert flag, alert limits and chosen
 * gallery image from AppPref, wires the two switches and the two temperature wheels, and builds
 * two dialogs ahead of time. The listener objects are separate classes handed this activity, and
 * the static setCelsius and refreshWheels give outside code access to the unit field and the
 * wheels. onResume reloads the image and, like onPause, forwards the lifecycle to
 * AppConfig.mIWeatherHelper; tapping the image opens the gallery with the current position.
 */
package com.quarolio.rpt.activity;

import android.app.AlertDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.quarolio.rpt.R;
import com.quarolio.rpt.utils.AppConfig;
import com.quarolio.rpt.utils.AppLog;
import com.quarolio.rpt.utils.AppPref;
import com.quarolio.rpt.utils.DialogHelper;
import com.quarolio.rpt.utils.TempWheelViewContainer;
import com.squareup.picasso.Picasso;

import java.util.Locale;

import unnamed.AlertStatusCheckedListener;
import unnamed.ClearDataConfirmListener;
import unnamed.DismissDialogListener;
import unnamed.SettingCCheckedListener;
import unnamed.SettingDialogNoOpListener;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * True means Celsius; onCreate replaces the default with AppPref.isSettingC(), and setCelsius
     * lets outside code change it.
     */
    private boolean          celsius = true;
    private Switch           alertSwitch;
    private Switch           unitSwitch;
    private ImageView        panningImage;
    private int              imagePosition;
    /**
     * Cleared in onCreate when the locale's ISO3 country equals AppConfig.japanCountry; the unit
     * switch is then invisible but still gets its listener and checked state.
     */
    private boolean          unitSwitchVisible = true;
    private AlertDialog      clearRecordDialog;
    private TempWheelViewContainer  maxWheel, minWheel;

    /**
     * Only updates the field; the wheels show the new unit after refreshWheels runs.
     */
    public static void setCelsius(SettingActivity context, boolean isCelsius) {
        context.celsius = isCelsius;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_setting);

        if (Locale.getDefault().getISO3Country().equalsIgnoreCase(AppConfig.japanCountry)) {
            unitSwitchVisible = false;
        }

        getActionBar().setDisplayHomeAsUpEnabled(true);
        getActionBar().setHomeButtonEnabled(true);
        getActionBar().setTitle(R.string.activityname_setting);
        getActionBar().setIcon(new ColorDrawable(Color.TRANSPARENT));

        // getIdentifier returns 0 when the platform has no such id, which skips the block;
        // otherwise the title is bolded and stretched to the screen width so it centers across the
        // whole bar. The cast needs the title's parent to use LinearLayout params.
        int actionBarTitle = getResources().getIdentifier("action_bar_title",
                "id", "android");// action_bar_title is the id name of
        // actionbar title

        if (actionBarTitle > 0) {
            TextView title = (TextView) findViewById(actionBarTitle);
            title.setTypeface(null, Typeface.BOLD);
            DisplayMetrics metrics = getResources().getDisplayMetrics();
            LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) title.getLayoutParams();
            lp.gravity = Gravity.CENTER_HORIZONTAL;
            lp.width = metrics.widthPixels;
            title.setLayoutParams(lp);
            title.setGravity(Gravity.CENTER);
        }

        celsius = AppPref.isSettingC();

        panningImage = (ImageView) findViewById(R.id.iv_panning_image_setting);
        panningImage.setOnClickListener(this);

        // Image picasso set
        imagePosition = AppPref.getPanningImageSelectPosition();
        String selectedImage = AppPref.getImageGalleryPath(imagePosition);
        AppLog.e(selectedImage);
        Picasso.with(this).load(selectedImage).into(panningImage);

        alertSwitch = (Switch) findViewById(R.id.alert_switch);
        alertSwitch.setThumbDrawable(getResources().getDrawable(
                R.drawable.alert_thumb));
        alertSwitch.setChecked(AppPref.getAlertStatus());

        alertSwitch.setOnCheckedChangeListener(new AlertStatusCheckedListener(
                this));

        // Both dialogs are built once and dismissed at once, so later code only has to call
        // show().
        mTempAlert = DialogHelper.showAlertDialog(this,
                getString(R.string.temperature_input_error_hint), "OK",
                new SettingDialogNoOpListener(this));
        mTempAlert.dismiss();

        // Register setting part maxWheel
        maxWheel  = TempWheelViewContainer.get(findViewById(R.id.setting_max_wheel));
        maxWheel.setState(true);

        // Register setting part minWheel
        minWheel = TempWheelViewContainer.get(findViewById(R.id.setting_min_wheel));
        minWheel.setState(false);

        maxWheel.setCurrentC(AppPref.isSaveAsDegreeValueMax());
        minWheel.setCurrentC(AppPref.isSaveAsDegreeValueMin());
        maxWheel.setCurrentTemp(AppPref.getMaxAlertValue(), true);
        minWheel.setCurrentTemp(AppPref.getMinAlertValue(), true);

        unitSwitch = (Switch) findViewById(R.id.unit_switch);
        if (!unitSwitchVisible) {
            unitSwitch.setVisibility(View.INVISIBLE);
        }
        unitSwitch.setThumbDrawable(getResources().getDrawable(
                R.drawable.unit_thumb));

        // The listener is attached before setChecked, so a change away from the default state
        // reaches it, and both wheels already exist by then.
        unitSwitch
                .setOnCheckedChangeListener(new SettingCCheckedListener(this));
        // Checked means Fahrenheit; updateWheels then syncs both wheels to celsius even when
        // setChecked changed nothing.
        unitSwitch.setChecked(!celsius);
        updateWheels();

        clearRecordDialog = DialogHelper.showAlertDialog(this,
                getString(R.string.activity_clear_title), R.string.ok,
                R.string.app_name, new ClearDataConfirmListener(this),
                new DismissDialogListener(this));

        clearRecordDialog.dismiss();
    }

    /**
     * Has the signature a layout's android:onClick handler needs; dismissing first keeps a single
     * visible instance of the dialog.
     */
    public void clearrecord(View v) {
        AppLog.e("Clear Recordded");
        if (clearRecordDialog != null) {
            clearRecordDialog.dismiss();
        }
        clearRecordDialog.show();
    }

    /**
     * Lets outside code redraw the wheels after setCelsius.
     */
    public static void refreshWheels(SettingActivity context) {
        context.updateWheels();
    }

    /**
     * The null checks allow a call before onCreate has registered the wheels; each wheel is
     * switched to the current unit.
     */
    private void updateWheels() {
        if (maxWheel != null) maxWheel.change(celsius);
        if (minWheel != null) minWheel.change(celsius);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Re-read on every resume, so the image follows whatever the preference holds on return
        // from the gallery.
        imagePosition = AppPref.getPanningImageSelectPosition();
        String selectedImage = AppPref.getImageGalleryPath(imagePosition);
        Picasso.with(this).load(selectedImage).into(panningImage);
        // Paired with the onPause call below.
        AppConfig.mIWeatherHelper.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
        AppLog.e("MyActivity OnPause");
        AppConfig.mIWeatherHelper.onPause();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
        // The up arrow acts as back; super's result is still returned.
        case android.R.id.home:
            onBackPressed();
            break;

        default:
            break;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.iv_panning_image_setting:
            Intent intent = new Intent(this, ImageGalleryActivity.class);
            // imagePosition is the value loaded in onCreate or in the last onResume.
            intent.putExtra(ImageGalleryActivity.EXTRA_IMG_POSITION, imagePosition);
            startActivity(intent);
            break;

        default:
            break;
        }

    }

    /*****************
     * BaseActivity Listener Implementation
     ******************************************************************/

    @Override
    public void getWeatherUpdate() {
        // Only defers to BaseActivity.
        super.getWeatherUpdate();
    }

    /*****************
     * BaseActivity Listener Implementation
     ******************************************************************/
}
