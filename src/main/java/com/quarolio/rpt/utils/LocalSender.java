package com.quarolio.rpt.utils;

import android.content.Context;

import org.acra.ReportField;
import org.acra.collector.CrashReportData;
import org.acra.sender.ReportSender;
import org.acra.sender.ReportSenderException;

import java.io.FileOutputStream;
import java.io.IOException;
import java.util.Map;

/**
 * ACRA report sender that keeps every crash report on the device: one private file per report,
 * "crash_" + its report id + ".txt", holding one FIELD=value line per report field.
 */
public class LocalSender implements ReportSender {

    private final Context context;

    public LocalSender(Context context) {
        this.context = context;
    }

    @Override
    public void send(CrashReportData report) throws ReportSenderException {
        StringBuilder text = new StringBuilder();
        for (Map.Entry<ReportField, String> field : report.entrySet()) {
            text.append(field.getKey()).append('=').append(field.getValue()).append('\n');
        }
        try {
            FileOutputStream fos = context.openFileOutput(
                    "crash_" + report.getProperty(ReportField.REPORT_ID) + ".txt", Context.MODE_PRIVATE);
            fos.write(text.toString().getBytes("UTF-8"));
            fos.close();
        } catch (IOException e) {
            throw new ReportSenderException("Crash report could not be kept", e);
        }
    }
}
