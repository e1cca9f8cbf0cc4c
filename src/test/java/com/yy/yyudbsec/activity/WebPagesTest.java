/*
 * Exercises WebActivity from two sides. First, each static open method is started from a bare
 * Activity and checked by the URL its WebView last loaded. Second, the mbjscript bridge object is
 * called by reflection on a separate looper thread, the way a page's script calls it. Other tests
 * call the WebViewClient directly to fake a load error or a move to another site. They then check
 * the error view, the account data the bridge gives out, the https rule for downloads, the
 * invalid-login dialog and the script sent back after face verification. Every test starts
 * SecureCenterServer with alice and stops it afterwards.
 */
package com.yy.yyudbsec.activity;

import static com.yy.yyudbsec.AppHarness.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Handler;
import android.os.HandlerThread;
import android.view.View;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;

import com.yy.android.udbsec.R;
import com.yy.yyudbsec.AppHarness;
import com.yy.yyudbsec.GalneDexApplication;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.util.LinkedHashMap;
import java.util.Map;
import java.util.concurrent.CompletableFuture;
import java.util.concurrent.TimeUnit;
import java.util.function.Consumer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;

import standin.securecenter.SecureCenterServer;
import standin.securecenter.Totp;

/**
 * The security centre's web pages: the URL each opener loads in WebActivity, and the page's
 * JavaScript bridge (mbjscript) called as the page calls it.
 */
@RunWith(RobolectricTestRunner.class)
public class WebPagesTest {
    private SecureCenterServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startWithAccount("alice");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** The web screen as the opener starts it from a screen of the app. */
    private static WebActivity open(Consumer<Activity> opener) {
        // Only the intent the opener starts is used, so a plain Activity is enough as the screen
        // it starts from.
        Activity from = Robolectric.buildActivity(Activity.class).setup().get();
        opener.accept(from);
        Intent started = shadowOf(from).getNextStartedActivity();
        // Fails early if an opener starts anything other than WebActivity.
        assertEquals(WebActivity.class.getName(), started.getComponent().getClassName());
        WebActivity web = Robolectric.buildActivity(WebActivity.class, started).setup().get();
        // Lets the work posted during setup run, such as the first load, before the caller
        // inspects the WebView.
        idle();
        return web;
    }

    private static ShadowWebView webView(WebActivity web) {
        return shadowOf((WebView) web.findViewById(R.id.web_view));
    }

    /**
     * Calls a @JavascriptInterface method of the page's bridge object as the page does: on the
     * WebView's own bridge thread (a thread with a looper), then lets the main looper run what it
     * posted.
     */
    private static Object callBridge(WebActivity web, String name, Object... args) throws Exception {
        // The object registered on the WebView under the name the page scripts use.
        Object bridge = webView(web).getJavascriptInterface("mbjscript");
        Method method = null;
        // Matches on name, parameter count and the JavascriptInterface annotation. Only methods
        // declared on the bridge's own class are seen, and if several match, the last one found is
        // used.
        for (Method m : bridge.getClass().getDeclaredMethods()) {
            if (m.getName().equals(name) && m.getParameterCount() == args.length
                    && m.isAnnotationPresent(JavascriptInterface.class)) {
                method = m;
            }
        }
        assertTrue("bridge method " + name, method != null);
        // The bridge class or method may not be public, so reflection access is opened first.
        method.setAccessible(true);
        final Method call = method;
        // A new looper thread for each call, so bridge code that needs a looper, or checks it is
        // not on the main thread, behaves as it would for a page.
        HandlerThread javaBridge = new HandlerThread("JavaBridge");
        javaBridge.start();
        CompletableFuture<Object> result = new CompletableFuture<>();
        new Handler(javaBridge.getLooper()).post(() -> {
            try {
                result.complete(call.invoke(bridge, args));
            } catch (InvocationTargetException e) {
                result.completeExceptionally(e.getCause());
            } catch (Exception e) {
                result.completeExceptionally(e);
            }
        });
        try {
            // Blocks up to 10 s. A bridge that never returns fails with a TimeoutException instead
            // of hanging the test.
            return result.get(10, TimeUnit.SECONDS);
        } finally {
            // quitSafely lets messages already queued on the thread finish, then idle runs on the
            // main looper whatever the bridge posted there.
            javaBridge.quitSafely();
            idle();
        }
    }

    @Test
    public void eachOpenerLoadsItsPage() {
        // A LinkedHashMap keeps the openers in the order written, and each entry maps the expected
        // URL to the opener that should load it.
        Map<String, Consumer<Activity>> pages = new LinkedHashMap<>();
        pages.put("https://safety.example/app/sec/acctlock.html", WebActivity::openAccountLock);
        // The mark number becomes the fragment: 2 gives "#mark2".
        pages.put("https://safety.example/app/sec/acctlock.html#mark2", a -> WebActivity.openAccountLockMark(a, 2));
        // The FAQ number becomes the fragment: 23 gives "#Qu23".
        pages.put("http://safety.example/p/sec/faq/index.do#Qu23", a -> WebActivity.openFaq(a, 23));
        pages.put("https://safety.example/app/sec/changepassword.html", WebActivity::openChangePassword);
        pages.put("https://safety.example/app/sec/safecoefficient.html", WebActivity::openSafeCoefficient);
        pages.put("http://safety.example/p/sec/user/index.do", WebActivity::openUserCenter);
        pages.put("https://safety.example/app/sec/rechargestate.html", WebActivity::openRechargeState);
        pages.put("https://safety.example", WebActivity::openHome);
        pages.put("https://safety.example/p/face/unban/index.do?appid=APP_ID", WebActivity::openFaceUnban);
        pages.put("https://feedback.example/wapaq/submit/start.action?appid=APP_ID", WebActivity::openComplaintSubmit);
        pages.put("https://feedback.example/wap/query/init.action", WebActivity::openComplaintQuery);
        pages.put("https://safety.example/app/safeCenter.html", WebActivity::openSafeCenter);
        pages.put("https://safety.example/policy-android.html", WebActivity::openPolicy);
        for (Map.Entry<String, Consumer<Activity>> page : pages.entrySet()) {
            // Each opener gets its own new WebActivity, so no page's state carries into the next.
            assertEquals(page.getKey(), webView(open(page.getValue())).getLastLoadedUrl());
        }
    }

    @Test
    public void retryAfterALoadErrorShowsThePageAgain() {
        WebActivity web = open(WebActivity::openSafeCenter);
        WebView page = web.findViewById(R.id.web_view);
        // -2 is WebViewClient.ERROR_HOST_LOOKUP, given with the matching description and the
        // page's own URL as if that load failed.
        webView(web).getWebViewClient().onReceivedError(page, -2, "net::ERR_NAME_NOT_RESOLVED",
                "https://safety.example/app/safeCenter.html");
        assertEquals(View.VISIBLE, web.findViewById(R.id.error_view).getVisibility());

        // Retry must hide the error view again and show the WebView.
        web.findViewById(R.id.error_retry).performClick();
        assertEquals(View.VISIBLE, page.getVisibility());
        assertEquals(View.GONE, web.findViewById(R.id.error_view).getVisibility());
    }

    @Test
    public void tokenGivesThePageTheActiveAccountsCurrentCode() throws Exception {
        // bob is bound after alice, and the test expects him to become the active account that the
        // bridge reports.
        AppHarness.bindAccount(server, "bob");
        WebActivity web = open(WebActivity::openUserCenter);

        String code = (String) callBridge(web, "getSeqToken");
        // The secret of bob's binding for this app install, read from the server, which the shown
        // code must match.
        byte[] secret = server.account("bob").bindings().get(GalneDexApplication.getAppInstId()).secret();
        // Totp.check takes seconds, so the server's millisecond clock is divided by 1000.
        assertTrue(code + " accepted", Totp.check(secret, code, server.currentTimeMillis() / 1000));
        assertEquals("bob", callBridge(web, "getPasspord"));
    }

    @Test
    public void pageOfAnotherSiteReachedByALinkGetsNoAccountData() throws Exception {
        WebActivity web = open(WebActivity::openSafeCenter);
        // Faked as a link from the loaded page to a URL on another host.
        webView(web).getWebViewClient().onPageStarted(web.findViewById(R.id.web_view),
                "https://elsewhere.example/", null);

        // Once the page is on another site, each getter returns a fixed empty value instead of the
        // account's code, passport, uid or device id.
        assertEquals("000000", callBridge(web, "getSeqToken"));
        assertEquals("", callBridge(web, "getPasspord"));
        assertEquals("0", callBridge(web, "getYYUID"));
        assertEquals("", callBridge(web, "getImei"));
    }

    @Test
    public void appDownloadIsTakenOnlyOverHttps() throws Exception {
        WebActivity web = open(WebActivity::openSafeCenter);

        // The http URL is refused with false, and the same file over https returns true.
        assertFalse((Boolean) callBridge(web, "downloadFile", "http://files.example/security.apk", "Security"));
        assertTrue((Boolean) callBridge(web, "downloadFile", "https://files.example/security.apk", "Security"));
    }

    @Test
    public void userCentreSayingTheLoginIsInvalidDropsTheAccountAndClosesThePage() throws Exception {
        WebActivity web = open(WebActivity::openUserCenter);

        // Returns false and shows a dialog. The negative button is the one the test expects to
        // drop the account and finish.
        assertFalse((Boolean) callBridge(web, "verification", "invalid"));
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        dialog.findViewById(R.id.custom_dlg_negative_btn).performClick();
        idle();
        assertTrue(web.isFinishing());
        // alice was the only account, so none remain.
        assertEquals(0, GalneDexApplication.accountHelper.getAccountSize());
    }

    @Test
    public void faceVerificationCallsThePageBackWithTheSdksResult() throws Exception {
        WebActivity web = open(WebActivity::openFaceUnban);
        // The fields the page passes to the face SDK, serialised to a string as a page would send
        // them.
        JSONObject data = new JSONObject()
                .put("faceId", "tx0123456789")
                .put("agreementNo", "order-1")
                .put("openApiAppId", "app-1")
                .put("openApiAppVersion", "1.0.0")
                .put("openApiNonce", "nonce-1")
                .put("openApiUserId", "user-1")
                .put("openApiSign", "sign-1");
        // The second argument names the page's callback, and the answer is delivered by evaluating
        // script.
        callBridge(web, "faceAuthCerticate", data.toString(), "onFaceResult");

        // The SDK's licence check refuses this app's key: the page hears that result.
        String script = webView(web).getLastEvaluatedJavascript();
        // The result JSON is the quoted argument after this prefix and up to the closing "');}".
        String prefix = "window.unifiedResultToWeb('faceAuthCerticate' , '";
        assertTrue(script, script.contains(prefix));
        int start = script.indexOf(prefix) + prefix.length();
        JSONObject result = new JSONObject(script.substring(start, script.indexOf("');}", start)));
        // The code and message the face SDK returns when it refuses the licence key.
        assertEquals("11001", result.getString("code"));
        assertEquals("传入keyLicence不可用", result.getString("msg"));
        // The page is not reloaded: the last loaded URL is still the face page.
        assertEquals("https://safety.example/p/face/unban/index.do?appid=APP_ID", webView(web).getLastLoadedUrl());
    }
}
