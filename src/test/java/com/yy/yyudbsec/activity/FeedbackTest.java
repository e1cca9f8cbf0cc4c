package com.yy.yyudbsec.activity;

import static com.yy.yyudbsec.AppHarness.idle;
import static com.yy.yyudbsec.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;

import com.yy.android.udbsec.R;
import com.yy.yyudbsec.AppHarness;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

import standin.http.HttpStandIn;
import standin.securecenter.SecureCenterServer;

/** Feedback: the text goes to the report server once; empty text is refused. */
@RunWith(RobolectricTestRunner.class)
public class FeedbackTest {
    private static final String URL = "https://report.example/userFeedback";

    private SecureCenterServer server;
    private HttpStandIn web;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startServer();
        AppHarness.grantConsent();
        AppHarness.bindAccount(server, "alice");
        web = new HttpStandIn().start();
    }

    @After
    public void tearDown() {
        web.stop();
        server.stop();
    }

    private static FeedbackActivity write(String text) {
        FeedbackActivity feedback = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
        ((EditText) feedback.findViewById(R.id.feedback_et_content)).setText(text);
        return feedback;
    }

    private static View submitButton(FeedbackActivity feedback) {
        ViewGroup page = (ViewGroup) ((ViewGroup) feedback.findViewById(android.R.id.content)).getChildAt(0);
        return page.getChildAt(page.getChildCount() - 1);
    }

    @Test
    public void feedbackTextArrivesOnceAtTheReportServer() {
        FeedbackActivity feedback = write("收不到短信验证码 4711");
        View submit = submitButton(feedback);
        submit.performClick();
        // tapped again before the first answer is in
        submit.performClick();

        assertTrue(waitFor(feedback::isFinishing, 15000));
        assertEquals(feedback.getString(R.string.tip_feedback_success), ShadowToast.getTextOfLatestToast());
        List<HttpStandIn.Exchange> got = web.received(URL);
        assertEquals(1, got.size());
        String sent = got.get(0).formParams().get("nyy");
        assertTrue(sent, sent.contains("\"feedback\":\"收不到短信验证码 4711\""));
    }

    @Test
    public void emptyFeedbackIsRefused() {
        FeedbackActivity feedback = write("   ");
        submitButton(feedback).performClick();
        idle();

        assertEquals(feedback.getString(R.string.tip_feedback_required), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());
        assertTrue(web.received(URL).isEmpty());
    }
}
