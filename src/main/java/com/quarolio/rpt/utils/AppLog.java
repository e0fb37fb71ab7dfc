/*
 * Warnings and errors go to Logcat under fixed tags, while d and logString discard their input.
 */
package com.quarolio.rpt.utils;

import android.util.Log;

public class AppLog {

    public static void d(String msg) {
    }

    public static void w(String msg) {
        Log.w("RPT_Warning", msg);
    }

    public static void e(String msg) {
        Log.e("RPT_ERROR", msg);
    }

    public static void logString(String tag, String msg) {
    }
}
