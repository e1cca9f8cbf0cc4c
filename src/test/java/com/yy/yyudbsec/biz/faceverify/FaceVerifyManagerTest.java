/*
 * Starts FaceVerifyManager from a JSON string, the way the web bridge does, and captures every
 * script it sends back to the page. A result is read by cutting the JSON argument out of the
 * faceAuthCerticate callback script. The single test drops one required field and expects the flow
 * to answer at once with an error result.
 */
package com.yy.yyudbsec.biz.faceverify;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

/** Face verification as the web page's bridge (faceAuthCerticate) starts it. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class FaceVerifyManagerTest {

    /**
     * The callback fills this in the order scripts arrive. The assertions read it right after
     * startVerify returns, so only scripts sent before that point are seen.
     */
    private final List<String> scripts = new ArrayList<>();

    private void startVerify(JSONObject data) {
        // A plain Activity hosts the manager; because @Config sets the plain Application, the
        // app's own start-up is not run.
        Activity page = Robolectric.buildActivity(Activity.class).create().get();
        FaceVerifyManager manager = new FaceVerifyManager(page);
        manager.handleVerifyResult(new FaceVerifyCallback() {
            @Override
            public void onCallbackWebWithScript(String script) {
                scripts.add(script);
            }

            @Override
            public void onReloadUrl(String url) {
            }
        });
        manager.startVerify(data.toString());
    }

    private static JSONObject pageData() throws Exception {
        return new JSONObject()
                .put("faceId", "tx0123456789")
                .put("agreementNo", "order-1")
                .put("openApiAppId", "app-1")
                .put("openApiAppVersion", "1.0.0")
                .put("openApiNonce", "nonce-1")
                .put("openApiUserId", "user-1")
                .put("openApiSign", "sign-1")
                .put("resultUrl", "https://safety.example/face/result.html");
    }

    private JSONObject resultOf(String script) throws Exception {
        String prefix = "window.unifiedResultToWeb('faceAuthCerticate' , '";
        int start = script.indexOf(prefix);
        assertTrue(script, start >= 0);
        start += prefix.length();
        // The JSON is taken up to the first closing "');}" after the prefix.
        return new JSONObject(script.substring(start, script.indexOf("');}", start)));
    }

    @Test
    public void aMissingParameterStopsTheFlowBeforeTheLicenceCheck() throws Exception {
        JSONObject data = pageData();
        data.remove("openApiUserId");
        startVerify(data);

        // A single script, and no more, shows the flow stopped at the check of its inputs.
        assertEquals(1, scripts.size());
        JSONObject result = resultOf(scripts.get(0));
        assertEquals("11000", result.getString("code"));
        assertEquals("传入openApiUserId为空", result.getString("reason"));
    }
}
