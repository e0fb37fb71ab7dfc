package com.quarolio.rpt.fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.quarolio.rpt.R;
import com.quarolio.rpt.utils.AppConfig;
import com.quarolio.rpt.utils.AppPref;
import com.quarolio.rpt.utils.TempertaureHelper;

import java.text.DecimalFormat;

/**
 * Shows the recorded highest and lowest temperature, in the unit of the setting, and humidity.
 * When AppConfig.sIsClear is raised, by the clear-record confirmation or while no reading exists,
 * the record is cleared and shows empty until the next reading lowers the flag.
 */
public class RecordedFragment extends BaseFragment {

    private TextView maxTemperatureText, minTemperatureText;
    private TextView maxHumidityText, minHumidityText;

    public static RecordedFragment newInstance() {
        return new RecordedFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
            Bundle savedInstanceState) {
        // Inflated without a parent. The pager attaches the view itself.
        return inflater.inflate(R.layout.fragment_main_recorded, null, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        maxTemperatureText = (TextView) this.getView().findViewById(R.id.recorded_max_temperature);
        minTemperatureText = (TextView) this.getView().findViewById(R.id.recorded_min_temperature);
        maxHumidityText = (TextView) this.getView().findViewById(R.id.recorded_max_humidity);
        minHumidityText = (TextView) this.getView().findViewById(R.id.recorded_min_humidity);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Refreshes on resume, since updates sent while paused were not received.
        getWeatherUpdate();
    }

    @Override
    public void getWeatherUpdate() {
        // getWeatherData raises sIsClear while no reading has been received.
        AppConfig.mIWeatherHelper.getWeatherData();
        String highest = getString(R.string.highest) + "  ";
        String lowest = getString(R.string.lowest) + "  ";
        if (AppConfig.sIsClear) {
            AppPref.clearTempAndHumidityRecord();
            maxTemperatureText.setText(highest + "--");
            minTemperatureText.setText(lowest + "--");
            maxHumidityText.setText(highest + "--");
            minHumidityText.setText(lowest + "--");
            return;
        }

        double maxTemperature = AppPref.getRecordedMaxTemp();
        double minTemperature = AppPref.getRecordedMinTemp();
        // Records are kept in Celsius and converted only for the Fahrenheit setting.
        String unit = getString(R.string.temperature_unit_c_text);
        if (!AppPref.isSettingC()) {
            maxTemperature = TempertaureHelper.convertCtoF(maxTemperature);
            minTemperature = TempertaureHelper.convertCtoF(minTemperature);
            unit = getString(R.string.temperature_unit_f_text);
        }
        DecimalFormat format = new DecimalFormat("0.0");
        maxTemperatureText.setText(highest + format.format(maxTemperature) + unit);
        minTemperatureText.setText(lowest + format.format(minTemperature) + unit);
        maxHumidityText.setText(highest + format.format(AppPref.getRecordedMaxHumidity()) + "%");
        minHumidityText.setText(lowest + format.format(AppPref.getRecordedMinHumidity()) + "%");
    }
}
