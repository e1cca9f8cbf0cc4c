/*
 * Shows a six-digit code for the active account as digit images and regenerates it on a repeating
 * 30-second CountDownTimer, with a text label and a progress bar showing the time left.
 * Construction inflates the layout and caches the views, the digit drawables and the progress
 * maximum. Nothing runs until refresh is called, which generates and shows a code and starts the
 * timer. Each tick updates the label and bar, and each finish calls startCountdown again, so the
 * cycle repeats until cancelCountdown.
 */
package com.yy.yyudbsec.widget;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.os.CountDownTimer;
import android.text.Html;
import android.text.Spanned;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yy.android.udbsec.R;
import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.db.AccountData;
import com.yy.yyudbsec.token.TokenGenerator;

public class SecretKeyView extends RelativeLayout {

    private TextView timeSpanText;
    /**
     * This is the millisecond ceiling for the countdown display. loadDrawables replaces it with
     * the secret_key_progress_max integer resource.
     */
    private int progressMax = 300;
    private ProgressBar progressBar;
    /**
     * This holds the last whole-second value written to the label. It starts at 0, so a first tick
     * that also reads 0 leaves the label as inflated.
     */
    private int lastSeconds = 0;
    private ImageView[] digitViews = null;
    private Drawable[] digitDrawables = null;
    private String currentSecret = "000000";

    public SecretKeyView(Context context) {
        super(context);
        initView();
    }

    public SecretKeyView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView();
    }

    public SecretKeyView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initView();
    }

    /**
     * The timer runs for 30 seconds and ticks every 100 ms. onFinish restarts the cycle through
     * startCountdown, which also generates a fresh code.
     */
    private CountDownTimer countDownTimer = new CountDownTimer(30000, 100) {
        @Override
        public void onFinish() {
            startCountdown();
        }

        @Override
        public void onTick(long millisUntilFinished) {
            updateCountdown(millisUntilFinished);
        }
    };

    private void updateCountdown(long millisUntilFinished) {
        // The remaining time is capped at progressMax so progress never drops below 0. For
        // example, with progressMax 30000 and 12,345 ms left, seconds is 12 and progress is
        // 17,655, so the bar fills as time runs out.
        millisUntilFinished = millisUntilFinished > progressMax ? progressMax : millisUntilFinished;
        int seconds = (int) (millisUntilFinished / 1000);
        // The label is rebuilt from the dy_timespan_format pattern, parsed as HTML, only when the
        // whole-second value changes, not on every 100 ms tick.
        if (seconds != lastSeconds) {
            lastSeconds = seconds;

            String pattern = getResources().getString(R.string.dy_timespan_format);
            String str = String.format(pattern, seconds);
            Spanned html = Html.fromHtml(str);

            timeSpanText.setText(html);
        }

        int progress = (int)(progressMax - millisUntilFinished);
        progressBar.setProgress(progress);
    }



    /**
     * Each character is mapped to its drawable by subtracting '0', so the secret must contain only
     * the characters 0 to 9 and at most six of them, matching the arrays sized in findViews and
     * loadDrawables.
     */
    private void showSecret(String secret) {
        char[] chars = secret.toCharArray();
        int index = 0;
        for (char c : chars) {
            int num = c - '0';
            ImageView imageView = digitViews[index];
            imageView.setImageDrawable(digitDrawables[num]);
            ++index;
        }
    }



    private void initView() {
        inflate(getContext(), R.layout.secret_key, this);

        findViews();

        loadDrawables();

    }

    private void findViews() {
        timeSpanText = (TextView) this.findViewById(R.id.secret_key_text_time_span);
        digitViews = new ImageView[6];
        digitViews[0] = (ImageView) findViewById(R.id.secret_key_1);
        digitViews[1] = (ImageView) findViewById(R.id.secret_key_2);
        digitViews[2] = (ImageView) findViewById(R.id.secret_key_3);
        digitViews[3] = (ImageView) findViewById(R.id.secret_key_4);
        digitViews[4] = (ImageView) findViewById(R.id.secret_key_5);
        digitViews[5] = (ImageView) findViewById(R.id.secret_key_6);

        progressBar = (ProgressBar) findViewById(R.id.secret_key_progress);
    }

    private void loadDrawables() {
        digitDrawables = new Drawable[10];
        digitDrawables[0] = getResources().getDrawable(R.drawable.num0);
        digitDrawables[1] = getResources().getDrawable(R.drawable.num1);
        digitDrawables[2] = getResources().getDrawable(R.drawable.num2);
        digitDrawables[3] = getResources().getDrawable(R.drawable.num3);
        digitDrawables[4] = getResources().getDrawable(R.drawable.num4);
        digitDrawables[5] = getResources().getDrawable(R.drawable.num5);
        digitDrawables[6] = getResources().getDrawable(R.drawable.num6);
        digitDrawables[7] = getResources().getDrawable(R.drawable.num7);
        digitDrawables[8] = getResources().getDrawable(R.drawable.num8);
        digitDrawables[9] = getResources().getDrawable(R.drawable.num9);

        progressMax = getResources().getInteger(R.integer.secret_key_progress_max);
    }

    /**
     * Any running cycle is cancelled first; then a freshly generated code is shown and a full
     * 30-second cycle starts.
     */
    private void startCountdown() {
        cancelCountdown();

        String secret = getSecret();

        showSecret(secret);

        countDownTimer.start();
    }

    /**
     * Falls back to "000000" when there is no active account; otherwise builds the code from the
     * account's passport, uid and token. Either way the result is stored in currentSecret.
     */
    private String getSecret() {
        String secret = "000000";
        AccountData account = GalneDexApplication.accountHelper.getActivedAccount();
        if (account != null) {
            secret = TokenGenerator.generateToken(account.mPassport, account.mYYUid, account.mToken);
        }
        currentSecret = secret;
        return secret;
    }

    public void refresh() {
        startCountdown();
    }

    /**
     * Stops both the ticks and the automatic restart in onFinish. The displayed code stays until
     * refresh is called.
     */
    public void cancelCountdown() {
        countDownTimer.cancel();
    }

    public String getCurrentSecret() {
        return currentSecret;
    }
}
