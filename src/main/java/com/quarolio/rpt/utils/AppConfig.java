/*
 * Holds process-wide static constants and mutable state shared by other classes, without
 * synchronization, starting from the initializers shown.
 */
package com.quarolio.rpt.utils;

public class AppConfig {

    /**
     * 일본 국가 코드
     */
    public static final String japanCountry = "JPN";
    public static boolean sIsClear = false;
    public static long sLastUnderTwentyDegreeAlertTimeStamp = -1;
    public static IWeatherHelper mIWeatherHelper;

    public static String[] reserveCountry = {"BHS", "BLZ", "CYM", "PLW", "USA", "ASM", "VIR"};


}
