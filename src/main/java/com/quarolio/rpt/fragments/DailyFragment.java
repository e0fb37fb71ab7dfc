/*
 * Shows the day's highest and lowest temperatures side by side, with the same display rules as the
 * live reading. onActivityCreated finds both sets of views. getWeatherUpdate, called on each
 * resume and by the inherited receiver, reads the maximum and minimum from
 * AppConfig.mIWeatherHelper's WeatherData and converts both to Fahrenheit when the Celsius
 * preference is off. It then sets the max and min displays separately from their own sensor
 * states, so the highest can show a number while the lowest shows HI, LO or NA.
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

public class DailyFragment extends BaseFragment {
    private TextView     maxIntegralText, maxFractionText, maxUnitText;
    private TextView     minIntegralText, minFractionText, minUnitText;
    private LinearLayout maxValueLayout, minValueLayout;
    private TextView     maxStateText, minStateText;

    public static DailyFragment newInstance() {
        DailyFragment fragment = new DailyFragment();
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without a parent; the fragment framework attaches the returned view.
        return inflater.inflate(R.layout.fragment_main_daily, null, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The ids values, c and values1 hold the highest reading; the _2 ids hold the lowest.
        maxIntegralText = (TextView) this.getView().findViewById(R.id.values);
        maxUnitText = (TextView) this.getView().findViewById(R.id.c);
        maxFractionText = (TextView) this.getView().findViewById(R.id.values1);
        minIntegralText = (TextView) this.getView().findViewById(R.id.values_2);
        minUnitText = (TextView) this.getView().findViewById(R.id.c_2);
        minFractionText = (TextView) this.getView()
                .findViewById(R.id.values1_2);
        maxValueLayout = (LinearLayout) this.getView().findViewById(
                R.id.highest_value_layout);
        minValueLayout = (LinearLayout) this.getView().findViewById(
                R.id.lowest_value_layout);
        maxStateText = (TextView) this.getView().findViewById(
                R.id.highest_state_text);
        minStateText = (TextView) this.getView().findViewById(
                R.id.lowest_state_text);
    }

    @Override
    public void onResume() {
        super.onResume();
        getWeatherUpdate();
    }

    @Override
    public void getWeatherUpdate() {
        // No data leaves every view as it was.
        WeatherData mWeatherData = AppConfig.mIWeatherHelper.getWeatherData();
        if (mWeatherData == null)
            return;
        // The NORMAL branches below can replace these placeholders.
        if (AppPref.isFirstTimeInit()) {
            maxIntegralText.setText("--");
            minIntegralText.setText("--");
        }

        // Both values are read before any state is checked, and both are treated as Celsius.
        double maxTemperature = mWeatherData.getTemperatureMaximum()
                .getValue();
        double minTemperature = mWeatherData.getTemperatureMinimum()
                .getValue();
        // Unit labels are set for both rows even when a row's state hides its number.
        if (!AppPref.isSettingC()) {
            maxTemperature = TempertaureHelper.convertCtoF(maxTemperature);
            minTemperature = TempertaureHelper.convertCtoF(minTemperature);
            maxUnitText.setText(R.string.temperature_unit_f_text);
            minUnitText.setText(R.string.temperature_unit_f_text);
        } else {
            maxUnitText.setText(R.string.temperature_unit_c_text);
            minUnitText.setText(R.string.temperature_unit_c_text);
        }
        if (mWeatherData.getTemperatureMaximum().getState() == SensorData$SensorState.NORMAL) {
            boolean negative = false;
            // Only readings strictly between -1 and 0 get a hand-added '-'. For example, a maximum
            // of -0.3 shows '-' before its formatted integral part, with a fraction taken from
            // 0.3, which '.#' renders as '.3'.
            if (maxTemperature > -1.0 && maxTemperature < 0.0)
                negative = true;
            maxIntegralText.setText((negative ? "-" : "")
                    + (new DecimalFormat("#").format(IWeatherHelper
                            .getIntegralPart(maxTemperature))));
            maxFractionText.setText(new DecimalFormat(".#")
                    .format(IWeatherHelper.getFractionPart(Math
                            .abs(maxTemperature))));
            maxValueLayout.setVisibility(View.VISIBLE);
            maxStateText.setVisibility(View.GONE);
        } else if (mWeatherData.getTemperatureMaximum().getState() == SensorData$SensorState.OVERLLIMIT) {
            maxStateText.setText("HI");
            maxStateText.setVisibility(View.VISIBLE);
            maxValueLayout.setVisibility(View.GONE);
        } else if (mWeatherData.getTemperatureMaximum().getState() == SensorData$SensorState.BELOWLIMIT) {
            maxStateText.setText("LO");
            maxStateText.setVisibility(View.VISIBLE);
            maxValueLayout.setVisibility(View.GONE);
        } else if (mWeatherData.getTemperatureMaximum().getState() == SensorData$SensorState.INVALID) {
            // INVALID sets the integral text to '-' and shows NA; any state outside these four
            // leaves the max row untouched.
            maxIntegralText.setText("-");
            maxStateText.setText("NA");
            maxStateText.setVisibility(View.VISIBLE);
            maxValueLayout.setVisibility(View.GONE);
        }

        // The minimum row is decided on its own, with the same four states and the same sign rule.
        // A minimum of -12.5 is below -1, so no '-' is added by hand and its sign rests on the
        // formatted integral part.
        if (mWeatherData.getTemperatureMinimum().getState() == SensorData$SensorState.NORMAL) {
            boolean negative = false;
            if (minTemperature > -1.0 && minTemperature < 0.0)
                negative = true;
            minIntegralText.setText((negative ? "-" : "")
                    + (new DecimalFormat("#").format(IWeatherHelper
                            .getIntegralPart(minTemperature))));
            minFractionText.setText(new DecimalFormat(".#")
                    .format(IWeatherHelper.getFractionPart(Math
                            .abs(minTemperature))));
            minValueLayout.setVisibility(View.VISIBLE);
            minStateText.setVisibility(View.GONE);
        } else if (mWeatherData.getTemperatureMinimum().getState() == SensorData$SensorState.OVERLLIMIT) {
            minStateText.setText("HI");
            minStateText.setVisibility(View.VISIBLE);
            minValueLayout.setVisibility(View.GONE);
        } else if (mWeatherData.getTemperatureMinimum().getState() == SensorData$SensorState.BELOWLIMIT) {
            // A minimum below the limit shows LO in place of the number.
            minStateText.setText("LO");
            minStateText.setVisibility(View.VISIBLE);
            minValueLayout.setVisibility(View.GONE);
        } else if (mWeatherData.getTemperatureMinimum().getState() == SensorData$SensorState.INVALID) {
            // INVALID mirrors the max row: '-' in the integral text, NA shown and the value layout
            // hidden.
            minIntegralText.setText("-");
            minStateText.setText("NA");
            minStateText.setVisibility(View.VISIBLE);
            minValueLayout.setVisibility(View.GONE);
        }
    }
}
