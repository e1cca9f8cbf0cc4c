/*
 * Starts a thread that throws an uncaught exception, with consent granted first, and checks that
 * the thread name and the exception reach the file at LogUtils.getLogFilePath().
 */
package com.yy.yyudbsec.utils;

import static com.yy.yyudbsec.AppHarness.grantConsent;
import static org.junit.Assert.assertTrue;

import android.os.Environment;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Paths;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowEnvironment;

/** Crash capture: an exception no one catches is written to the app's local log. */
@RunWith(RobolectricTestRunner.class)
public class CrashLogTest {
    @Test
    public void uncaughtExceptionLandsInTheLocalLog() throws Exception {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        grantConsent();
        Thread worker = new Thread(() -> {
            throw new IllegalStateException("disk quota gone");
        }, "crashing-worker");
        worker.start();
        // Joining waits for the uncaught-exception handler, which runs on the dying thread before
        // it ends, so the log is written before it is read.
        worker.join();

        String log = new String(Files.readAllBytes(Paths.get(LogUtils.getLogFilePath())), StandardCharsets.UTF_8);
        assertTrue(log, log.contains("crashing-worker"));
        assertTrue(log, log.contains("IllegalStateException: disk quota gone"));
    }
}
