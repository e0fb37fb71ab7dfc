/*
 * Checks that an exception handed to the crash reporter ends up as a crash_*.txt file in the app's
 * files directory, holding the stack trace and the package name. The report is written off the
 * test thread, so the test polls for the file before reading it.
 */
package com.quarolio.rpt;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.acra.ErrorReporter;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class CrashReportTest {

    @Test
    public void acraHandsTheReportToLocalSenderWhichKeepsIt() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        ErrorReporter.getInstance().handleException(new IllegalStateException("sensor frame lost"));
        File[] reports = new File[0];
        // Polls up to 200 times at 50 ms, about ten seconds, and stops as soon as any matching
        // file appears; the count of exactly one then fails if more than one report was kept.
        for (int i = 0; i < 200 && reports.length == 0; i++) {
            Thread.sleep(50);
            reports = app.getFilesDir().listFiles((dir, name) -> name.startsWith("crash_") && name.endsWith(".txt"));
        }
        assertEquals(1, reports.length);
        String report = new String(Files.readAllBytes(reports[0].toPath()), StandardCharsets.UTF_8);
        // Passing the report as the message puts the whole file into the failure output.
        assertTrue(report, report.contains("STACK_TRACE=java.lang.IllegalStateException: sensor frame lost"));
        assertTrue(report, report.contains("PACKAGE_NAME=com.quarolio.rpt"));
    }
}
