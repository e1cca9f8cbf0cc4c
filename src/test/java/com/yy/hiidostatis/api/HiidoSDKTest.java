/*
 * Checks that a report the host answers with an error is kept and sent again, unchanged, once the
 * SDK is started again. A loopback HttpServer queues every request body and answers with the code
 * in status; before each test the SDK is pointed at its port, and afterwards back at
 * TConst.REPORT_HOST. nextReport picks this test's line out of the queued batches.
 */
package com.yy.hiidostatis.api;

import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;

import com.sun.net.httpserver.HttpServer;
import com.yy.hiidostatis.inner.TConst;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.InetSocketAddress;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/**
 * Events through the SDK's pipeline to a report host on loopback (the host is a setting).
 */
@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class HiidoSDKTest {
    private HttpServer server;
    private final BlockingQueue<String> bodies = new LinkedBlockingQueue<>();
    /**
     * Volatile because the server's handler thread reads it while the test thread changes it
     * between requests.
     */
    private volatile int status = 200;

    @Before
    public void startServer() throws Exception {
        // Port 0 lets the system pick a free port, which is read back when the SDK is pointed at
        // the server.
        server = HttpServer.create(new InetSocketAddress("localhost", 0), 0);
        server.createContext("/c.gif", exchange -> {
            InputStream in = exchange.getRequestBody();
            ByteArrayOutputStream body = new ByteArrayOutputStream();
            in.transferTo(body);
            // Read before the body is queued, so a request the test has already seen keeps its
            // answer even if the test sets status right after.
            int answer = status;
            bodies.add(body.toString(StandardCharsets.UTF_8));
            // A length of -1 sends the response with no body.
            exchange.sendResponseHeaders(answer, -1);
            exchange.close();
        });
        server.start();
        HiidoSDK.setHiidoHost("localhost:" + server.getAddress().getPort(), null);
    }

    @After
    public void stopServer() {
        server.stop(0);
        HiidoSDK.setHiidoHost(TConst.REPORT_HOST, null);
    }

    /**
     * The next report of this app key to reach the host, or null after 10 s (other SDKs in the
     * process report through the same pipeline, one line each in a batch: the push SDK's, also
     * from earlier tests' parts).
     */
    private String nextReport(String appKey) throws InterruptedException {
        long deadline = System.currentTimeMillis() + 10000;
        String body;
        // Each poll waits only for the time left; once the deadline passes, poll returns null and
        // the loop ends.
        while ((body = bodies.poll(deadline - System.currentTimeMillis(), TimeUnit.MILLISECONDS)) != null) {
            for (String line : body.split("\n")) {
                // Matching whole fields keeps a line with "appkey=app.retry2" from counting as
                // "app.retry".
                if (Arrays.asList(line.split("&")).contains("appkey=" + appKey)) {
                    return line;
                }
            }
        }
        return null;
    }

    private static void init(String appKey) {
        StatisSdk.Options options = new StatisSdk.Options();
        options.enabled = true;
        StatisSdk.getInstance().setOptions(options);
        StatisSdk.getInstance().init(RuntimeEnvironment.getApplication(), "", appKey, "official", () -> 4242L);
    }

    @Test
    public void failedReportIsKeptAndSentOnTheNextStart() throws Exception {
        status = 500;
        init("app.retry");
        HiidoSDK.instance().reportCountEvent(7L, "scan_count", 3, null);
        String first = nextReport("app.retry");
        assertNotNull(first);

        status = 200;
        init("app.retry");
        String again = nextReport("app.retry");
        assertNotNull("the failed report was not sent again", again);
        assertTrue(again, again.equals(first));
    }
}
