package com.yy.sdk.crashreport.anr;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.app.Application;
import android.os.SystemClock;

import com.yy.sdk.crashreport.ActivityHistory;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowSystemClock;

import java.time.Duration;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class CustomPrinterTest {

    /** A message is reported only when it is still running after the threshold. */
    @Test
    public void reportsOnlyMessagesRunningPastTheThreshold() throws Exception {
        ActivityHistory.INSTANCE.init(RuntimeEnvironment.getApplication());
        Robolectric.buildActivity(Activity.class).setup();
        List<String> reasons = new CopyOnWriteArrayList<>();
        CustomPrinter printer = new CustomPrinter(
                (start, end, threadStart, threadEnd, reason) -> reasons.add(reason), 500);

        printer.println(">>>>> Dispatching to quick");
        ShadowSystemClock.advanceBy(Duration.ofMillis(400));
        printer.println("<<<<< Finished to quick");
        ShadowSystemClock.advanceBy(Duration.ofMillis(1000));
        Thread.sleep(300);
        assertTrue(reasons.isEmpty());

        printer.println(">>>>> Dispatching to slow");
        ShadowSystemClock.advanceBy(Duration.ofMillis(600));
        long deadline = System.currentTimeMillis() + 5000;
        while (reasons.isEmpty() && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertEquals(1, reasons.size());
        assertEquals(">>>>> Dispatching to slow", reasons.get(0));
    }
}
