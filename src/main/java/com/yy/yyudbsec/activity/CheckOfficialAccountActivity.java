/*
 * Lets the user type an account name, asks the server whether it is an official account, and shows
 * a yes or no result card. The entry box starts out unfocusable. The first tap makes it focusable
 * and slides the content layout up over 500 ms, and the soft keyboard opens when the slide ends.
 * The keyboard's Go action, a hardware Enter key and the search button all call
 * submitAccountCheck. It checks the text, builds a request carrying the active account's token,
 * and sends it through ProtoManager behind a cancelable progress dialog. The reply callback uses
 * pendingAccount to match the reply to the latest request, closes the dialog, and then shows the
 * result, the server's message or the exit dialog.
 */
package com.yy.yyudbsec.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import com.yy.android.udbsec.R;
import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.db.AccountData;
import com.yy.yyudbsec.logging.LogEntry;
import com.yy.yyudbsec.net.ProtoManager;
import com.yy.yyudbsec.net.ResultCallback;
import com.yy.yyudbsec.protocol.pack.BaseReq;
import com.yy.yyudbsec.protocol.pack.BaseRes;
import com.yy.yyudbsec.protocol.pack.v2.CheckOfficialAccountReq;
import com.yy.yyudbsec.protocol.pack.v2.CheckOfficialAccountRes;
import com.yy.yyudbsec.token.TokenGenerator;
import com.yy.yyudbsec.utils.ReqHeaders;
import com.yy.yyudbsec.utils.ToastUtils;

public class CheckOfficialAccountActivity extends BaseActivity {

    ViewGroup titleBarLayout;
    View contentLayout;
    View clearButton;
    
    ImageView logoImageView;
    TextView titleTextView;
    EditText accountEditText;
    ScrollView contentScrollView;
    
    View resultBgView;
    ViewGroup resultLayout;
    TextView descTextView;
    TextView yyIdTextView;
    TextView tipsTextView;
    
    /**
     * Set by the first tap so the slide-up animation runs only once; later taps skip it.
     */
    boolean keywordFocused = false;
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        
        super.onCreate(savedInstanceState);
        
        setContentView(R.layout.activity_check_official_account);
        
        accountEditText = (EditText) findViewById(R.id.check_official_account_edittext);
        
        titleBarLayout = (ViewGroup) findViewById(R.id.title_bar_layout);
        
        contentLayout = findViewById(R.id.check_official_account_content_layout);
        resultBgView = findViewById(R.id.check_official_account_result_bg);
        
        contentScrollView = (ScrollView) findViewById(R.id.check_official_account_content_scrollview);
        
        titleTextView = (TextView) findViewById(R.id.title_bar_tv_title);
        
        resultLayout = (ViewGroup) findViewById(R.id.check_official_account_result_layout);
        descTextView = (TextView) findViewById(R.id.check_official_account_result_tv_desc);
        yyIdTextView = (TextView) findViewById(R.id.check_official_account_result_tv_yyid);
        tipsTextView = (TextView) findViewById(R.id.check_official_account_result_tv_tips);
        
        logoImageView = (ImageView) findViewById(R.id.check_official_account_content_img_logo);
        
        clearButton = findViewById(R.id.check_official_account_btn_clear);
        
        // Keeping the box unfocusable stops it from taking focus and raising the keyboard when the
        // screen opens; the click listener turns focus on.
        accountEditText.setFocusable(false);
        accountEditText.setOnClickListener(clickListener);
        accountEditText.addTextChangedListener(textWatcher);
        accountEditText.setOnEditorActionListener(editorActionListener);
        accountEditText.setOnKeyListener(keyListener);
    }



    View.OnClickListener clickListener = new View.OnClickListener() {
        
        @Override
        public void onClick(View v) {

            // The first requestFocus runs while the view may still be unfocusable and then has no
            // effect, so focus is requested again after focusability is enabled.
            accountEditText.requestFocus();
            accountEditText.setFocusable(true);
            accountEditText.setFocusableInTouchMode(true);
            accountEditText.requestFocus();
            
            animateContentUp();
            
            // Set right after starting the animation, so a second tap during the 500 ms slide does
            // not start another one.
            keywordFocused = true;
        }
    };
    
    TextView.OnEditorActionListener editorActionListener = new TextView.OnEditorActionListener() {
        
        @Override
        public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
            
            if (actionId == EditorInfo.IME_ACTION_GO){
                submitAccountCheck();
            }
            
            // Returning false leaves the action unconsumed, so the editor's default handling still
            // runs after the submit.
            return false;
        }
    };
    
    TextWatcher textWatcher = new TextWatcher() {
        
        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
            
            
        }
        
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            
            
        }
        
        @Override
        public void afterTextChanged(Editable s) {
            
            String content = s.toString();
            // INVISIBLE rather than GONE keeps the button's space in the layout, so the row does
            // not shift as text appears or is cleared.
            clearButton.setVisibility(content.length() > 0 ? View.VISIBLE : View.INVISIBLE);
        }
    };

    View.OnKeyListener keyListener = new View.OnKeyListener() {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            
            // Both the down and up events of an Enter key are consumed, but only the down event
            // submits, so one press sends one request.
            if (keyCode == KeyEvent.KEYCODE_ENTER || keyCode == KeyEvent.KEYCODE_NUMPAD_ENTER ) {
                if (event.getAction() == KeyEvent.ACTION_DOWN) {
                    submitAccountCheck();
                }
                return true;
            }
            
            return false;
        }
    };

    public void onBackButtonClick(View v) {
        finish();
    }
    
    public void onSearchButtonClick(View v) {
       submitAccountCheck();
    }
    
    public void onClearKeywordClick(View v) {
        
        if(accountEditText != null) {
            accountEditText.setText("");
        }
    }

    /**
     * Slides the content up by the height above the title so the title lines up with the title
     * bar. It reads view heights at call time, which are set only after layout, as they are once
     * the user can tap.
     */
    private void animateContentUp() {

        if (keywordFocused) {
            return;
        }

        LinearLayout.LayoutParams logoLayoutParams = (LinearLayout.LayoutParams)logoImageView.getLayoutParams();
        LinearLayout.LayoutParams titleLayoutParams = (LinearLayout.LayoutParams)titleTextView.getLayoutParams();

        int logoHeight = logoImageView.getHeight();
        // Example: logo top margin 40, title top margin 20, logo height 100, title bar 96 and
        // title text 36 tall give (96 - 36) / 2 = 30, so topSpace = 40 + 20 + 100 - 30 = 130 px.
        int topSpace = logoLayoutParams.topMargin + titleLayoutParams.topMargin
                + logoHeight - (titleBarLayout.getHeight() - titleTextView.getHeight()) / 2;

        ValueAnimator.AnimatorUpdateListener listener = new ValueAnimator.AnimatorUpdateListener() {

            @Override
            public void onAnimationUpdate(ValueAnimator animator) {

                Integer value = (Integer) animator.getAnimatedValue();

                FrameLayout.LayoutParams lp = (FrameLayout.LayoutParams) contentLayout
                        .getLayoutParams();
                // Animated values grow from 0 to topSpace, so the negative top margin pulls the
                // content up by that many pixels; setLayoutParams triggers a relayout on each
                // frame.
                lp.topMargin = -value;
                contentLayout.setLayoutParams(lp);
            }
        };

        AnimatorListenerAdapter animatorListener = new AnimatorListenerAdapter() {

            @Override
            public void onAnimationStart(Animator animation) {

            }

            @Override
            public void onAnimationEnd(Animator animation) {

                keywordFocused = true;
                // The keyboard is raised only after the slide finishes, so it opens over the
                // content in its final position.
                showSoftKeyboard();
            }

            @Override
            public void onAnimationCancel(Animator animation) {

            }
        };

        ValueAnimator anim1 = ValueAnimator.ofInt(
                new int[] { 0, topSpace });
        anim1.addUpdateListener(listener);
        anim1.addListener(animatorListener);
        anim1.setDuration(500L);
        anim1.start();
    }
    
    /**
     * The text sent with the latest request; showCheckResult prints it, so the card shows what was
     * checked even if the box was edited afterwards.
     */
    String inputAccount;
    String pendingAccount;

    private void submitAccountCheck() {

        AccountData accountData = GalneDexApplication.accountHelper.getActivedAccount();
        // Without an active account there is no passport or token to sign the request, so a short
        // toast is shown and nothing is sent.
        if (accountData == null) {
            ToastUtils.showShort("当前帐号不可用");
            return;
        }

        inputAccount = accountEditText.getText().toString();

        // Empty input shakes the box for 500 ms instead of showing a message; more than 30
        // characters gives a toast. Neither sends a request.
        if (inputAccount.length() <= 0) {
            Animation animation = AnimationUtils.loadAnimation(this,
                    R.anim.shake);
            animation.setDuration(500);
            accountEditText.startAnimation(animation);
            return;
        }
        
        if ( inputAccount.length() > 30 ) {
            ToastUtils.showShort("不能超过30个字符");
            return;
        }

        CheckOfficialAccountReq req = new CheckOfficialAccountReq();
        ReqHeaders.populateHeaders(req);
        
        req.appId = GalneDexApplication.getAppInstId();
        req.user = accountData.mPassport;
        // The token is built from the active account's passport, uid and stored token, and
        // req.user sends the same passport to the server.
        req.token = TokenGenerator.generateToken(accountData.mPassport, accountData.mYYUid,
                        accountData.mToken);
        req.queryAccount = inputAccount;
        
        // This holds the request context, not the typed text. The reply handler drops a reply to
        // any other request, and cancelling the progress dialog sets it to null so a late reply is
        // dropped.
        pendingAccount = req.context;

        // Cancelling the dialog is the only way to abandon a request from the screen; the reply
        // still arrives but is ignored.
        showProgress("", new DialogInterface.OnCancelListener() {
            
            @Override
            public void onCancel(DialogInterface dialog) {
                
                pendingAccount = null;
            }
        });

        ProtoManager.getInstance().send(req, new ResultCallback() {

            @Override
            public void onResult(BaseReq req,
                    BaseRes res, LogEntry entry) {
                
                // Tags the log entry with this screen's name before any early return, so dropped
                // replies are logged too.
                entry.activity = CheckOfficialAccountActivity.class.getSimpleName();
                
                // A reply to an older request is dropped before it can touch a newer dialog.
                // Otherwise the progress dialog is closed, including for a reply that is then
                // ignored.
                if (pendingAccount != null && !pendingAccount.equals(((CheckOfficialAccountReq) req).context)) {
                    return;
                }
                showProgress(null, null);
                
                // Reached after a cancel: the dialog is already closed, and a stale reply must not
                // draw a result.
                if( pendingAccount == null ) {
                    
                    return;
                }
                
                CheckOfficialAccountRes response = (CheckOfficialAccountRes) res;
                
                // uiStatus 0 means a usable answer, 1 shows the server's message, and 8 shows the
                // exit dialog. Any other value only closes the progress dialog.
                if( response.uiStatus == 0 ) {
                    
                    showCheckResult(response);

                } else if (response.uiStatus == 1) {

                    ToastUtils.showLong(response.getMessage(getApplicationContext()));

                } else if( response.uiStatus == 8 ){

                    showExitDialog();
                }
            }
        });
    }

    private void showCheckResult(CheckOfficialAccountRes response) {

        // Only uiStatus 0 fills the card; the caller already checks this, so the test here is a
        // second guard.
        if (response.uiStatus == 0) {

            Animation animation;
            // status 0: the account is not an official one
            if (response.status == 0) {

                yyIdTextView.setText(inputAccount);
                descTextView.setText(R.string.check_official_tv_desc_no);
                tipsTextView.setText(R.string.check_official_tv_tips_no);
                resultBgView.setBackgroundResource(R.drawable.bg_official_no);
                animation = AnimationUtils.loadAnimation(this, R.anim.shake);
                animation.setDuration(700);
            } else {

                yyIdTextView.setText(inputAccount);
                descTextView.setText(R.string.check_official_tv_desc_yes);
                tipsTextView.setText(R.string.check_official_tv_tips_yes);
                resultBgView.setBackgroundResource(R.drawable.bg_official_yes);
                animation = AnimationUtils.loadAnimation(this, R.anim.zoom_in);
            }

            resultBgView.startAnimation(animation);
            // The card stays visible after this; a later check rewrites its texts and background
            // in place.
            resultLayout.setVisibility(View.VISIBLE);
        }
    }

    private void showSoftKeyboard() {

        InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 asks for the keyboard without forcing it; the box must already hold focus, which
        // the click listener gave it.
        imm.showSoftInput(accountEditText, 0);
    }
}
