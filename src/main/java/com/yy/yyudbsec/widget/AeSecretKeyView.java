/*
 * Shows a six-character token for the active account, with a countdown text and a progress bar. A
 * 30-second CountDownTimer ticking every 100 ms drives updateTime. When it finishes, it generates
 * a fresh token and restarts itself, so once refresh is called the cycle repeats until stop
 * cancels it.
 */
package com.yy.yyudbsec.widget;

import android.content.Context;
import android.os.CountDownTimer;
import android.text.Html;
import android.util.AttributeSet;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yy.android.udbsec.R;
import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.db.AccountData;
import com.yy.yyudbsec.token.TokenGenerator;

public class AeSecretKeyView extends RelativeLayout {

    private TextView timeSpanText;
    private ProgressBar progressBar;
    private TextView[] keyViews;
    private int maxProgress = 300;
    /**
     * Last whole second shown, used to skip rebuilding the countdown text on ticks that fall
     * within the same second.
     */
    private int lastSecond = 0;

    private String currentSecret = "000000";

    public AeSecretKeyView(Context context) {
        super(context);
        init();
    }

    public AeSecretKeyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    public AeSecretKeyView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    /**
     * onFinish restarts this same timer through refreshSecret, so it keeps looping until
     * cancelled.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(30 * 1000, 100) {
        @Override
        public void onFinish() {
            refreshSecret();
        }

        @Override
        public void onTick(long timeSpan) {
            updateTime(timeSpan);
        }
    };

    private void updateTime(long timeSpan) {
        if (timeSpan > maxProgress) {
            timeSpan = maxProgress;
        }
        // Formatting and HTML parsing run only when the whole-second value differs from the last
        // one shown; the bar below updates on every tick.
        int second = (int) (timeSpan / 1000);
        if (second != lastSecond) {
            lastSecond = second;
            String format = getResources().getString(R.string.dy_timespan_format);
            String text = String.format(format, second);
            timeSpanText.setText(Html.fromHtml(text));
        }
        // The bar fills as the remaining time drains: with a maximum of 300 and 100 remaining,
        // progress is 200.
        int progress = (int) (maxProgress - timeSpan);
        progressBar.setProgress(progress);
    }

    private void showSecret(String secret) {
        char[] chars = secret.toCharArray();
        int n = 0;
        // Characters fill the six digit views in order. A shorter secret leaves the later views
        // unchanged, and one longer than six throws ArrayIndexOutOfBoundsException.
        for (char c : chars) {
            keyViews[n++].setText(String.valueOf(c));
        }
    }

    private void init() {
        inflate(getContext(), R.layout.ae_secret_key, this);
        bindViews();
        // Replaces the field default of 300 with the resource value.
        loadMaxProgress();
    }

    private void bindViews() {
        timeSpanText = (TextView) findViewById(R.id.secret_key_text_time_span);

        keyViews = new TextView[6];
        keyViews[0] = (TextView) findViewById(R.id.secret_key_1);
        keyViews[1] = (TextView) findViewById(R.id.secret_key_2);
        keyViews[2] = (TextView) findViewById(R.id.secret_key_3);
        keyViews[3] = (TextView) findViewById(R.id.secret_key_4);
        keyViews[4] = (TextView) findViewById(R.id.secret_key_5);
        keyViews[5] = (TextView) findViewById(R.id.secret_key_6);

        progressBar = (ProgressBar) findViewById(R.id.secret_key_progress);
    }

    private void loadMaxProgress() {
        maxProgress = getResources().getInteger(R.integer.secret_key_progress_max);
    }

    private void refreshSecret() {
        // Cancelling first makes start() begin a full 30 seconds again instead of running
        // alongside a pending countdown.
        stop();
        final String secret = getSecret();
        showSecret(secret);
        countDownTimer.start();
    }

    /**
     * Get current secret string from active user.
     * @return current secret string.
     */
    private String getSecret() {
        // The default string is kept when no account is active; otherwise the token is generated
        // from the account's passport, uid and token fields.
        String secret = "000000";

        final AccountData accountData = GalneDexApplication.accountHelper.getActivedAccount();
        if (accountData != null) {
            secret = TokenGenerator.generateToken(accountData.mPassport, accountData.mYYUid, accountData.mToken);
        }
        // Cached so getCurrentSecret returns the value on screen without generating it again.
        currentSecret = secret;
        return secret;
    }

    public void refresh() {
        refreshSecret();
    }

    public void stop() {
        countDownTimer.cancel();
    }

    public String getCurrentSecret() {
        return currentSecret;
    }
}
