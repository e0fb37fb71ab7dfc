package com.quarolio.rpt.utils;

import java.text.DateFormat;
import java.util.Date;

/**
 * Time and date of the latest update, in the device locale's short time and medium date forms.
 */
public class DateHelper {

    public static String getTime() {
        return DateFormat.getTimeInstance(DateFormat.SHORT).format(new Date());
    }

    public static String getCurrentDate() {
        return DateFormat.getDateInstance(DateFormat.MEDIUM).format(new Date());
    }
}
