/*
 * Sets up process-wide services when the application starts. It initialises the Parse SDK with
 * keys from resources and ACRA crash reporting, with reports routed to a LocalSender. It then
 * hands the application context to the static helpers AppPref, ScreenHelper and RPTReceiver and
 * stores one shared IWeatherHelper in AppConfig. On first run it seeds preferences: the gallery
 * image slots, zeroed alert thresholds and setting C, chosen from the locale's country. The static
 * appOpened flag starts false here and is raised by activities through setAppOpened.
 */
package com.quarolio.rpt;

import android.app.Application;

import com.quarolio.rpt.utils.AppConfig;
import com.quarolio.rpt.utils.AppPref;
import com.quarolio.rpt.utils.IWeatherHelper;
import com.quarolio.rpt.utils.LocalSender;
import com.quarolio.rpt.utils.RPTReceiver;
import com.quarolio.rpt.utils.ScreenHelper;
import com.parse.Parse;

import java.util.Arrays;
import java.util.Locale;

import org.acra.ACRA;
import org.acra.ErrorReporter;
import org.acra.annotation.ReportsCrashes;

@ReportsCrashes(formKey = "")
public class KirinApp extends Application {

    /**
     * Static, so one value is shared by the whole process; BaseActivity.onCreate sets it to true.
     */
    private static boolean appOpened = false;

    @Override
    public void onCreate() {
        super.onCreate();
        Parse.initialize(this,
                getResources().getString(R.string.parse_append_id),
                getResources().getString(R.string.parse_append_client_key));
        ACRA.init(this);
        ErrorReporter instance = ErrorReporter.getInstance();
        instance.setReportSender(new LocalSender(this));

        AppPref.setShareApplicationContext(this);
        ScreenHelper.setApplicationContext(this);
        RPTReceiver.setApplicationContext(this);
        AppConfig.mIWeatherHelper = new IWeatherHelper(this);

        setAppOpened(false);

        if (AppPref.isFirstTimeInit()) {
            AppPref.setSettingC(false);
            AppPref.saveAsDegreeValueMax(true);
            AppPref.saveAsDegreeValueMin(true);

            // Slots are numbered consecutively: one per bundled panning asset, then four template
            // slots. With three asset names, slots 0 to 2 get asset URLs and 3 to 6 the template,
            // the same numbering ImageGalleryActivity reads back.
            int index = 0;
            for (String p : getResources().getStringArray(R.array.panning_names)) {
                AppPref.setImageGalleryPath(index++, "file:///android_asset/" + p);
            }

            for (int i = 0; i < 4; i++) {
                AppPref.setImageGalleryPath(index++, "file:///android_asset/wallpaper_template.png");
            }

            AppPref.setMinAlertValue(0);
            AppPref.setMaxAlertValue(0);

            // The three-letter country code decides setting C, overriding the false written above:
            // it is true only when the code is listed in AppConfig.reserveCountry.
            String ISO3Country = Locale.getDefault().getISO3Country();
            if (Arrays.asList(AppConfig.reserveCountry).contains(ISO3Country)) {
                AppPref.setSettingC(true);
            } else {
                AppPref.setSettingC(false);
            }
        }
    }

    public static void setAppOpened(boolean b) {
        appOpened = b;
    }

    public static boolean isAppOpened() {
        return appOpened;
    }

}
