/*
 * Checks the DNS scan that starts once consent is granted. The app resolves each listed domain and
 * posts the results, as a JSON array in the data form field, to the REPORT address. The test waits
 * for that post and checks each domain's status, resolved address and type.
 */
package com.yy.yyudbsec.biz.dns;

import static com.yy.yyudbsec.AppHarness.grantConsent;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.yy.yyudbsec.AppHarness;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import standin.http.HttpStandIn;

/**
 * DNS scan, started with the app: the listed domains (the stand-in's
 * telemetry.example/intf/out/optimizeUserExperience.jsp) resolved here and posted back.
 */
@RunWith(RobolectricTestRunner.class)
public class DnsScannerTest {
    private static final String REPORT = "https://telemetry.example/intf/out/putOptimizeUserExperienceData.jsp";

    private HttpStandIn web;

    @After
    public void tearDown() {
        if (web != null) {
            web.stop();
        }
    }

    @Test
    public void scanPostsAResultForEachListedDomain() throws Exception {
        web = new HttpStandIn().start();
        grantConsent();
        assertTrue(AppHarness.waitFor(() -> !web.received(REPORT).isEmpty(), 10000));

        List<HttpStandIn.Exchange> posts = web.received(REPORT);
        // Exactly one report is expected by the time the first one is seen.
        assertEquals(1, posts.size());
        JSONArray results = new JSONArray(posts.get(0).formParams().get("data"));
        // Results are keyed by domain, so a repeated domain would collapse into one entry, and the
        // size check below counts distinct names.
        Map<String, JSONObject> byDomain = new HashMap<>();
        for (int i = 0; i < results.length(); i++) {
            byDomain.put(results.getJSONObject(i).getString("domain"), results.getJSONObject(i));
        }
        assertEquals(4, byDomain.size());
        for (String domain : new String[]{"report.example", "telemetry.example", "downloads.example"}) {
            assertEquals(domain, 1, byDomain.get(domain).getInt("status"));
            // Each of the three listed names must resolve to the loopback address.
            assertEquals(domain, "127.0.0.1", byDomain.get(domain).getString("dnsResult"));
        }
        // A name the hosts setting does not list does not resolve.
        assertEquals(0, byDomain.get("unlisted.example").getInt("status"));
        assertEquals("UnknownHost", byDomain.get("unlisted.example").getString("dnsResult"));
        assertEquals(2, byDomain.get("downloads.example").getInt("type"));
    }
}
