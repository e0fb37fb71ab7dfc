/*
 * Shows the live temperature reading. onActivityCreated finds the views, and getWeatherUpdate
 * fills them from AppConfig.mIWeatherHelper's WeatherData, converting to Fahrenheit when the
 * preference says so and showing a number, HI, LO or NA according to the sensor state. The update
 * runs on each resume and whenever the inherited receiver delivers one. Because the receiver is
 * registered only in onResume, the views are found by then.
 */
package com.quarolio.rpt.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.ralvinor.bleframework.SensorData$SensorState;
import com.ralvinor.bleframework.WeatherData;
import com.quarolio.rpt.R;
import com.quarolio.rpt.utils.AppConfig;
import com.quarolio.rpt.utils.AppPref;
import com.quarolio.rpt.utils.IWeatherHelper;
import com.quarolio.rpt.utils.TempertaureHelper;

import java.text.DecimalFormat;

public class CurrentFragment extends BaseFragment {

    private TextView        integralText, fractionText, unitText;
    private TextView        updateTimeText, updateDateText, stateText;
    private LinearLayout    valueLayout;

    public static CurrentFragment newInstance() {

        return new CurrentFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without a parent; the fragment framework attaches the returned view.
        return inflater.inflate(R.layout.fragment_main_current, null, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        integralText = (TextView) this.getView().findViewById(R.id.values);
        unitText = (TextView) this.getView().findViewById(R.id.c);
        fractionText = (TextView) this.getView().findViewById(R.id.values1);
        updateTimeText = (TextView) this.getView().findViewById(
                R.id.currenttime);
        updateDateText = (TextView) this.getView().findViewById(R.id.todaydate);
        valueLayout = (LinearLayout) this.getView().findViewById(
                R.id.current_value_layout);
        stateText = (TextView) this.getView().findViewById(
                R.id.current_state_text);
    }

    @Override
    public void onResume() {
        super.onResume();
        getWeatherUpdate();
    }

    @Override
    public void getWeatherUpdate() {
        super.getWeatherUpdate();

        WeatherData mWeatherData = AppConfig.mIWeatherHelper.getWeatherData();
        // Without data every view keeps its previous text.
        if (mWeatherData == null)
            return;
        // The NORMAL branch below may overwrite this placeholder.
        if (AppPref.isFirstTimeInit())
            integralText.setText("--");
        // The stored value is treated as Celsius and is converted only when the Celsius preference
        // is off.
        double temperature = mWeatherData.getTemperatureCurrent().getValue();
        if (!AppPref.isSettingC()) {
            temperature = TempertaureHelper.convertCtoF(temperature);
            unitText.setText(R.string.temperature_unit_f_text);
        } else {
            unitText.setText(R.string.temperature_unit_c_text);
        }

        if (mWeatherData.getTemperatureCurrent().getState() == SensorData$SensorState.NORMAL) {
            boolean negative = false;
            // For readings strictly between -1 and 0, such as -0.4, a '-' is prefixed to the
            // formatted integral part. The fraction is taken from the absolute value 0.4, so it
            // carries no sign, and '.#' renders a fraction of 0.4 as '.4'.
            if (temperature > -1.0 && temperature < 0.0)
                negative = true;
            integralText.setText((negative ? "-" : "")
                    + (new DecimalFormat("#").format(
                            IWeatherHelper.getIntegralPart(temperature))));
            fractionText.setText(new DecimalFormat(".#")
                    .format(IWeatherHelper.getFractionPart(Math
                            .abs(temperature))));
            valueLayout.setVisibility(View.VISIBLE);
            stateText.setVisibility(View.GONE);
        } else if (mWeatherData.getTemperatureCurrent().getState() == SensorData$SensorState.OVERLLIMIT) {
            stateText.setText("HI");
            stateText.setVisibility(View.VISIBLE);
            valueLayout.setVisibility(View.GONE);
        } else if (mWeatherData.getTemperatureCurrent().getState() == SensorData$SensorState.BELOWLIMIT) {
            stateText.setText("LO");
            stateText.setVisibility(View.VISIBLE);
            valueLayout.setVisibility(View.GONE);
        } else if (mWeatherData.getTemperatureCurrent().getState() == SensorData$SensorState.INVALID) {
            // NA also sets the integral text to '-', though the value layout is hidden.
            integralText.setText("-");
            stateText.setText("NA");
            stateText.setVisibility(View.VISIBLE);
            valueLayout.setVisibility(View.GONE);
        }
        // The timestamps come from AppPref, not from the WeatherData, and a missing one shows as
        // empty text. A state matching no branch above leaves the reading untouched but still
        // refreshes these.
        updateTimeText
                .setText(AppPref.getLastUpdateTime() == null ? "" : AppPref
                        .getLastUpdateTime());
        updateDateText
                .setText(AppPref.getLastUpdateDate() == null ? "" : AppPref
                        .getLastUpdateDate());
    }
}
