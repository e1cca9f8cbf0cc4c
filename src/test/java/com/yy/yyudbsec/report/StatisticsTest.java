/*
 * Drives the app through consent, connection and an account bind, then checks that a tap in
 * settings and the settings page's time reach the statistics report URL, as recorded by an
 * HttpStandIn that keeps every request. reported scans those recorded bodies, and each assertion
 * polls for up to ten seconds because the SDK sends from worker threads.
 */
package com.yy.yyudbsec.report;

import static com.yy.yyudbsec.AppHarness.awaitConnected;
import static com.yy.yyudbsec.AppHarness.bindAccount;
import static com.yy.yyudbsec.AppHarness.grantConsent;
import static com.yy.yyudbsec.AppHarness.idle;
import static com.yy.yyudbsec.AppHarness.waitFor;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import com.yy.android.udbsec.R;
import com.yy.yyudbsec.AppHarness;
import com.yy.yyudbsec.activity.AboutActivity;
import com.yy.yyudbsec.activity.SetActivity;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import standin.http.HttpStandIn;
import standin.securecenter.SecureCenterServer;

/** Statistics: a tap's event and a page's time go through the SDK's pipeline to its report host. */
@RunWith(RobolectricTestRunner.class)
public class StatisticsTest {
    private SecureCenterServer server;
    private HttpStandIn web;

    @After
    public void tearDown() {
        // Either field stays null if the test fails before starting it, hence the checks.
        if (server != null) {
            server.stop();
        }
        if (web != null) {
            web.stop();
        }
    }

    private boolean reported(String act, String fields) {
        // A body may carry several records, one per line, each a query string starting with act=.
        for (HttpStandIn.Exchange e : web.received("http://data.stats.example/c.gif")) {
            for (String l : e.bodyText().split("\n")) {
                // The & after the act name keeps a longer act name from matching, and callers wrap
                // fields in & for the same reason, so uid=7 cannot match uid=77.
                if (l.startsWith("act=" + act + "&") && l.contains(fields)) {
                    return true;
                }
            }
        }
        return false;
    }

    @Test
    public void eventAndPageReportsArrive() throws Exception {
        web = new HttpStandIn().start();
        server = AppHarness.startServer();
        grantConsent();
        awaitConnected();
        // This uid is the one every expected report line must carry.
        long uid = bindAccount(server, "alice").mYYUid;
        // The SDK starts on a worker; its last step asks the CDN for backup addresses.
        assertTrue(waitFor(() -> !web.received("https://cdn.stats.example/").isEmpty(), 10000));

        ActivityController<SetActivity> settings = Robolectric.buildActivity(SetActivity.class).setup();
        settings.get().findViewById(R.id.set_layout_about_us).performClick();
        idle();
        assertTrue(waitFor(() -> reported("times", "&uid=" + uid + "&key=" + UserAction.ACTION_About.getStatKey() + "&"), 10000));

        // The page left is reported when the next one comes up.
        settings.pause();
        // The intent SetActivity started brings up AboutActivity; its setup resumes it after
        // SetActivity was paused, which is when the page report is due.
        Robolectric.buildActivity(AboutActivity.class, shadowOf(settings.get()).getNextStartedActivity()).setup();
        assertTrue(waitFor(() -> reported("page", "&uid=" + uid + "&page=" + SetActivity.class.getName() + "&"), 10000));
    }
}
