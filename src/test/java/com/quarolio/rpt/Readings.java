package com.quarolio.rpt;

import android.app.Activity;

import com.quarolio.rpt.utils.AppConfig;
import com.quarolio.rpt.utils.IWeatherHelper;
import com.ralvinor.bleframework.WeatherData;

import start.AppStart;
import start.Host;

/**
 * Waits, as a user would, for the app to take in readings.
 */
final class Readings {

    /**
     * Lets time pass, answering connect dialogs, until the app has taken in a reading newer than
     * the one it holds (a minute at most); then gives the screen a second to draw it.
     */
    static boolean next(Host host, Activity activity) {
        WeatherData last = IWeatherHelper.getLatestWeatherData(AppConfig.mIWeatherHelper);
        for (int second = 0; second < 60 && IWeatherHelper.getLatestWeatherData(AppConfig.mIWeatherHelper) == last; second++) {
            host.run(1000);
            AppStart.answerConnectDialog(activity);
        }
        host.run(1000);
        return IWeatherHelper.getLatestWeatherData(AppConfig.mIWeatherHelper) != last;
    }
}
