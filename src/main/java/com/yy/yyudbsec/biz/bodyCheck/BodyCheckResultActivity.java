/*
 * Shows the body-check result held in BodyCheckThread.instance: a score text, a ring, themed
 * colours and a list of items still needing attention. Each onResume animates the displayed score
 * up toward the initial score minus the sum of item deductions; a background thread steps it while
 * uiHandler applies each step to the views. The list shows type 1 items with an action button and
 * only the newest type 2 warning record. A button click records the item in pendingIndex and
 * clickedView before calling its onAction. Protocol replies are dropped once the progress dialog
 * has been cancelled. A successful token-status change marks that item resolved, greys its button
 * and re-runs the animation and the list.
 */
package com.yy.yyudbsec.biz.bodyCheck;

import android.annotation.SuppressLint;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.yy.android.udbsec.R;
import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.activity.BaseActivity;
import com.yy.yyudbsec.activity.BindPhoneActivity;
import com.yy.yyudbsec.activity.MainActivity;
import com.yy.yyudbsec.db.AccountData;
import com.yy.yyudbsec.logging.LogEntry;
import com.yy.yyudbsec.logging.LogHelper;
import com.yy.yyudbsec.net.ProtoManager;
import com.yy.yyudbsec.net.ResultCallback;
import com.yy.yyudbsec.protocol.pack.BaseReq;
import com.yy.yyudbsec.protocol.pack.BaseRes;
import com.yy.yyudbsec.protocol.pack.v2.ChangeTokenStatusReq;
import com.yy.yyudbsec.protocol.pack.v2.ChangeTokenStatusRes;
import com.yy.yyudbsec.protocol.pack.v2.LoginBindReq;
import com.yy.yyudbsec.protocol.pack.v2.LoginBindRes;
import com.yy.yyudbsec.report.ActionReporter;
import com.yy.yyudbsec.report.UserAction;
import com.yy.yyudbsec.token.TokenGenerator;
import com.yy.yyudbsec.utils.CryptoUtils;
import com.yy.yyudbsec.utils.LogUtils2;
import com.yy.yyudbsec.utils.NetworkUtils;
import com.yy.yyudbsec.utils.ReqHeaders;
import com.yy.yyudbsec.utils.ToastUtils;
import com.yy.yyudbsec.widget.AlwaysMarqueeTextView;
import com.yy.yyudbsec.widget.AppBar;
import com.yy.yyudbsec.widget.GroupedAdapter;
import com.yy.yyudbsec.widget.ListViewBinder;
import com.yy.yyudbsec.widget.Tagged;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class BodyCheckResultActivity extends BaseActivity {
    private BodyCheckResultView resultView;
    private TextView scoreView;
    private RelativeLayout scoreLayout;
    private AppBar appBar;
    private String pendingPassword;
    private int contentType;

    /**
     * Message codes handled by uiHandler: one score step, greying the clicked button, and the
     * final theme colour.
     */
    private final int scoreMessageWhat = 3001;
    private final int buttonMessageWhat = 3002;
    private final int colorMessageWhat = 3003;
    private ListViewBinder v;
    private List<Tagged<Object[]>> items = new ArrayList<Tagged<Object[]>>();
    private GroupedAdapter<Object[]> adapter = null;
    /**
     * Set from item.getId() but read as a position in getCheckItems(), so an item's id must equal
     * its index in that list.
     */
    private int pendingIndex = 0; //index of the last clicked BodyCheckItem
    /**
     * Milliseconds per score point; going from 60 to 80 posts 20 steps over about two seconds.
     */
    private final int stepDelay = 100;
    /**
     * Set in onResume and read by exitPage to report how many seconds the page was shown.
     */
    private long startTime = 0;

    @SuppressLint("HandlerLeak")
    private final Handler uiHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            // arg1 is the new displayed score; reaching the initial score means no deductions are
            // left, so the page reports full marks and goes to the main page.
            case scoreMessageWhat: {
                scoreView.setText(String.valueOf(msg.arg1));
                resultView.invalidate();
                int c = ScoreColors.getScoreColor(BodyCheckResultActivity.this, msg.arg1);
                appBar.setBarBackgroundColor(c);
                scoreLayout.setBackgroundColor(c);

                if (msg.arg1 == BodyCheckThread.instance.getInitialScore()) {
                    ActionReporter.reportAction(UserAction.ACTION_strengthen_page_full_marks);
                    exitPage(true);
                }
                break;
            }
            case buttonMessageWhat: {
                // Depends on the click listener having stored pendingIndex and the clicked Button
                // in clickedView.
                BodyCheckItem item = BodyCheckThread.instance.getCheckItems().get(pendingIndex);
                Button b = (Button) item.clickedView;
                b.setBackgroundResource(R.drawable.btn_gray_bodycheck);
                b.setTextColor(getResources().getColor(R.color.bodycheck_result_btn_dark_text));
                break;
            }
            case colorMessageWhat: {
                // Sent once when the animation reaches its goal, replacing the step colour with
                // the theme colour for that score.
                int c = ScoreColors.getScoreThemeColor(BodyCheckResultActivity.this, msg.arg1);
                appBar.setBarBackgroundColor(c);
                scoreLayout.setBackgroundColor(c);
                break;
            }
            }
        }
    };

    private void updateTokenStatus(final int tokenStatus) {
        GalneDexApplication.accountHelper.updateAccountTokenStatus(tokenStatus);
    }

    /**
     * Restores the thread's score view and reports the seconds since startTime, e.g. 12500 ms
     * gives 12.5. It does not finish the activity; with toMainPage it broadcasts the account
     * update and opens MainActivity.
     */
    private void exitPage(boolean toMainPage) {
        BodyCheckThread.instance.restoreScoreView();

        long usedTime = System.currentTimeMillis() - startTime;
        ActionReporter.reportActionWithNumber(UserAction.ACTION_strengthen_page, usedTime / 1000.0);

        if (toMainPage) {
            sendBroadcast(new Intent("yy.intent.action.UPDATE_ACCOUNT"));
            startActivity(new Intent(this, MainActivity.class));
        }
    }

    /**
     * Blocks the calling thread. An interruption is handed to ThrowableExtension.printStackTrace and not rethrown, so the pause
     * may end early.
     */
    private void sleepQuietly(int delay) {
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Rebuilds items from scratch on every call; without a thread instance or item list it logs
     * the problem and finishes the activity.
     */
    private void refreshWarningList() {
        List<Tagged<Object[]>> warnings = new ArrayList<Tagged<Object[]>>();
        List<Tagged<Object[]>> warnings_log = new ArrayList<Tagged<Object[]>>();
        String[] retmsg = null;
        SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss", Locale.getDefault());
        Date maxDate = null;
        Date tempDate = null;

        items.clear();
        if (BodyCheckThread.instance == null || BodyCheckThread.instance.getCheckItems() == null) {
            AccountData accountData = GalneDexApplication.accountHelper.getActivedAccount();
            String passport = accountData == null ? "" : accountData.mPassport;
            long yyuid = accountData == null ? 0 : accountData.mYYUid;
            LogHelper.getInstance().logError(
                    new LogEntry(passport, yyuid, "BodyCheckView.bcv.getBcc_list() is null, so finish BodyCheckResultActivity"));
            finish();
            return;
        }

        for (BodyCheckItem rd : BodyCheckThread.instance.getCheckItems()) {
            // Only actionable, unresolved items get a row, so AccountBindingItem never appears.
            if (rd.isActionable() && !rd.isResolved()) {
                if (rd.getType() == 1) {
                    // Row data is {type, description, button text, item}; bindView and the click
                    // listener read these positions.
                    warnings.add(new Tagged<Object[]>(R.layout.view_main_item_list_bodycheck_error_green,
                            new Object[] { rd.getType(), rd.getDescription(), rd.getButtonText(), rd }));
                } else if (rd.getType() == 2) {
                    // Splits the "content|area|time" text built by the log items' getDescription.
                    retmsg = rd.getDescription().split("\\|");
                    String content = retmsg[0];
                    String area = retmsg[1];

                    try {
                        String dateStr = retmsg[2];
                        // The time is read as seconds and scaled to milliseconds; text that is not
                        // a number, such as "null", leaves tempDate null and the row shows an
                        // empty time.
                        long timeStamp = Long.parseLong(dateStr) * 1000;
                        Calendar cal = Calendar.getInstance();
                        cal.setTimeInMillis(timeStamp);
                        tempDate = cal.getTime();
                    } catch (Exception e) {
                        tempDate = null;
                    }

                    // only the newest warning record is kept
                    if (warnings_log.isEmpty()) {
                        maxDate = tempDate;
                        warnings_log.add(new Tagged<Object[]>(R.layout.view_main_item_list_bodycheck_warning_log,
                                new Object[] { rd.getType(), content, area, tempDate == null ? "" : formatter.format(tempDate) }));
                    } else if (tempDate != null && (maxDate == null || maxDate.before(tempDate))) {
                        maxDate = tempDate;
                        warnings_log.clear();
                        warnings_log.add(new Tagged<Object[]>(R.layout.view_main_item_list_bodycheck_warning_log,
                                new Object[] { rd.getType(), content, area, formatter.format(tempDate) }));
                    }
                }
            }
        }

        // Type 1 rows come before the single warning row.
        if (!warnings.isEmpty()) {
            items.addAll(warnings);
        }

        if (!warnings_log.isEmpty()) {
            items.addAll(warnings_log);
        }

        // Each refresh builds a new adapter and binder. When nothing is left, the previous adapter
        // is invalidated and dropped.
        if (!items.isEmpty()) {
            adapter = new GroupedAdapter<Object[]>(this, items, R.layout.view_main_item_list) {
                @Override
                protected void bindView(View view, final Object[] data, int position, ViewGroup parent) {
                    if (data != null) {
                        // data[0] holds the type, which selects which views of the row layout are
                        // filled.
                        if ((Integer) data[0] == 1) {
                            AlwaysMarqueeTextView riskTextView = (AlwaysMarqueeTextView) view.findViewById(R.id.list_item_bodycheck_name);
                            riskTextView.setText((String) data[1]);

                            Button btn = ((Button) view.findViewById(R.id.list_item_bodycheck_btn));
                            btn.setText((String) data[2]);
                            btn.setOnClickListener(new View.OnClickListener() {
                                @Override
                                public void onClick(View v) {
                                    // pendingIndex and clickedView are stored before onAction, so
                                    // a later button message and onChangeTokenStatusSuccess find
                                    // this item.
                                    if (NetworkUtils.isNetworkAvailable(BodyCheckResultActivity.this)) {
                                        BodyCheckItem item = (BodyCheckItem) data[3];
                                        pendingIndex = item.getId();
                                        item.clickedView = v;
                                        item.onAction(BodyCheckResultActivity.this);
                                    } else {
                                        ToastUtils.showShort(R.string.bodycheck_result_network_not_available);
                                    }
                                }
                            });
                        } else if ((Integer) data[0] == 2) {
                            TextView warning_oper_content = (TextView) view.findViewById(R.id.warning_oper_content);
                            TextView warning_oper_area = (TextView) view.findViewById(R.id.warning_oper_area);
                            TextView warning_oper_time = (TextView) view.findViewById(R.id.warning_oper_time);

                            warning_oper_content.setText((String) data[1]);
                            warning_oper_area.setText((String) data[2]);
                            warning_oper_time.setText((String) data[3]);
                        }
                    }
                }
            };
            adapter.notifyDataSetChanged();
            v = new ListViewBinder(this, R.id.main_ls_bodycheck_result, adapter);
        } else if (adapter != null) {
            adapter.notifyDataSetInvalidated();
            adapter = null;
        }
    }

    /**
     * The goal is the initial score minus every item's deduction, floored at zero; e.g. 100 with
     * deductions 10 and 5 gives 85. It only animates upward from the current text, so a goal at or
     * below the displayed score changes nothing.
     */
    private void animateScoreUpdate() {
        if (BodyCheckThread.instance == null || BodyCheckThread.instance.getCheckItems() == null) {
            AccountData accountData = GalneDexApplication.accountHelper.getActivedAccount();
            String passport = accountData == null ? "" : accountData.mPassport;
            long yyuid = accountData == null ? 0 : accountData.mYYUid;
            LogHelper.getInstance().logError(
                    new LogEntry(passport, yyuid, "BodyCheckView.bcv.getBcc_list() is null, while updateScoreSmooth()"));
            return;
        }
        final int target = BodyCheckThread.instance.getInitialScore();
        int minus = 0;
        for (BodyCheckItem rd : BodyCheckThread.instance.getCheckItems()) {
            minus += rd.getScore();
        }
        int goal = target - minus >= 0 ? target - minus : 0;
        if (goal > Integer.parseInt(scoreView.getText().toString())) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    int score = Integer.parseInt(scoreView.getText().toString());
                    if (goal > score) {
                        while (true) {
                            Message msg = new Message();
                            msg.what = scoreMessageWhat;
                            score++;
                            msg.arg1 = score;
                            // The thread's score is updated before posting, because
                            // BodyCheckResultView reads that value when it redraws.
                            BodyCheckThread.instance.setScore(msg.arg1);
                            uiHandler.sendMessage(msg);

                            try {
                                Thread.sleep(stepDelay);
                            } catch (InterruptedException e) {
                                com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
                            }

                            if (score == goal) {
                                break;
                            }
                        }

                        // Reached only after the loop's break at the goal, so the theme colour
                        // message follows the last step.
                        if (score == goal) {
                            Message msg2 = new Message();
                            msg2.what = colorMessageWhat;
                            msg2.arg1 = goal;
                            BodyCheckThread.instance.setScore(msg2.arg1);
                            uiHandler.sendMessage(msg2);
                        }
                    }
                }
            }).start();
        }
    }

    /**
     * Stores token status 1, greys the button, then pauses the calling thread for 200 ms. The item
     * must be marked resolved before animateScoreUpdate and refreshWarningList, or its deduction
     * and its row would remain.
     */
    void onChangeTokenStatusSuccess(ChangeTokenStatusRes res) {
        LogUtils2.infoFormat(this, "uri: %d, ChangeTokenStatus SUCCESS!", res.resolveStatus());
        updateTokenStatus(1);
        uiHandler.sendEmptyMessage(buttonMessageWhat);
        sleepQuietly(200);
        ((BodyCheckItem) BodyCheckThread.instance.getCheckItems().get(pendingIndex)).setResolved(true);
        animateScoreUpdate();
        refreshWarningList();
        ToastUtils.showLong(R.string.bodycheck_result_tip_login_protect_success);
        sendBroadcast(new Intent("yy.intent.action.UPDATE_ACCOUNT"));
        ActionReporter.reportAction(UserAction.ACTION_login_protect_open);
    }

    /**
     * Each holds the context of the request in flight and is cleared when its progress dialog is
     * cancelled; the callbacks only test for null, so a late reply after a cancel is ignored.
     */
    private String pendingLoginRequestId = null;
    private String pendingTokenRequestId = null;

    /**
     * Sends the encoded token with bindStatus 0 and keeps contentType for the next screen. On
     * resCode 0 it opens BindPhoneActivity at step 1 with the returned uid, context and passport;
     * any other code only hides the progress dialog.
     */
    public void bindLoginPhone(String account, String token, int contentType) {
        this.pendingPassword = token;
        this.contentType = contentType;
        LoginBindReq req = new LoginBindReq();
        ReqHeaders.populateHeaders(req);
        req.token = CryptoUtils.encode(token);
        req.passport = account;
        req.bindStatus = 0;

        pendingLoginRequestId = req.context;
        showProgressFromRes(R.string.tip_waiting, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface arg0) {
                pendingLoginRequestId = null;
            }
        });
        ProtoManager.getInstance().send(req, new ResultCallback() {
            @Override
            public void onResult(BaseReq req, BaseRes res, LogEntry info) {
                info.activity = BodyCheckResultActivity.class.getSimpleName();
                showProgress(null, null);
                //the request was cancelled
                if (pendingLoginRequestId == null) {
                    return;
                }
                LoginBindRes loginRes = (LoginBindRes) res;
                if (loginRes.resCode == 0) {
                    Bundle b = new Bundle();
                    b.putByte("yy.intent.extra.STEP", (byte) 1);
                    b.putLong("yy.intent.extra.YYUID", loginRes.yyuid);
                    b.putString("yy.intent.extra.CONTEXT", loginRes.context);
                    b.putString("yy.intent.extra.PASSPORT", loginRes.uname);
                    b.putInt("from_type", 1);
                    b.putInt("AbstractBodyCheckContent", BodyCheckResultActivity.this.contentType);
                    pendingPassword = null;

                    Intent in = new Intent(BodyCheckResultActivity.this, BindPhoneActivity.class);
                    in.putExtras(b);
                    startActivity(in);
                }
            }
        });
    }

    /**
     * Without an active account it logs and sends nothing. Otherwise it asks to set status 1 using
     * a token generated from the passport, uid and stored token; uiStatus 0 counts as success.
     */
    public void openLoginProtect() {
        AccountData curAccount = GalneDexApplication.accountHelper.getActivedAccount();
        if (curAccount == null) {
            LogUtils2.error(this, "Open Protect Err");
            return;
        }
        ChangeTokenStatusReq req = new ChangeTokenStatusReq();
        ReqHeaders.populateHeaders(req);
        req.appId = GalneDexApplication.getAppInstId();
        req.passport = curAccount.mPassport;
        req.tokenValue = TokenGenerator.generateToken(curAccount.mPassport, curAccount.mYYUid, curAccount.mToken);
        req.status = 1;

        pendingTokenRequestId = req.context;
        showProgress(getString(R.string.setting_waitting), new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingTokenRequestId = null;
            }
        });
        ProtoManager.getInstance().send(req, new ResultCallback() {
            @Override
            public void onResult(BaseReq req, BaseRes res, LogEntry info) {
                info.activity = BodyCheckResultActivity.class.getSimpleName();
                showProgress(null, null);
                //the request was cancelled
                if (pendingTokenRequestId == null) {
                    return;
                }
                ChangeTokenStatusRes changeRes = (ChangeTokenStatusRes) res;
                if (changeRes.uiStatus == 0) {
                    onChangeTokenStatusSuccess(changeRes);
                } else {
                    LogUtils2.infoFormat(this, "ChangeTokenStatus rescode:%d", changeRes.getCode());
                }
            }
        });
    }

    /**
     * Unlike the other methods this assumes BodyCheckThread.instance exists; the title comes from
     * its saved result, and the score text and theme colour come from its current score.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bodycheck_result);

        scoreView = (TextView) findViewById(R.id.bodycheck_score);
        appBar = (AppBar) findViewById(R.id.app_bar);
        resultView = (BodyCheckResultView) findViewById(R.id.bodyCheckResultView);
        scoreLayout = (RelativeLayout) findViewById(R.id.bodycheck_score_layout);
        appBar.setTitle(BodyCheckThread.instance.getSavedResult());
        appBar.setOnBackClickListener(new AppBar.OnBackClickListener() {
            @Override
            public void onBackClick(AppBar appBar, View v) {
                ActionReporter.reportAction(UserAction.ACTION_strengthen_page_back_button);
                exitPage(true);
            }
        });
        scoreView.setText(String.valueOf(BodyCheckThread.instance.getScore()));

        int c = ScoreColors.getScoreThemeColor(this, BodyCheckThread.instance.getScore());
        appBar.setBarBackgroundColor(c);
        scoreLayout.setBackgroundColor(c);
    }

    /**
     * Back reports the exit without opening the main page; super still handles the key.
     */
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitPage(false);
        }

        return super.onKeyDown(keyCode, event);
    }

    /**
     * Runs on every resume, including the return from BindPhoneActivity, so the score and list
     * reflect items resolved meanwhile. It then reports the seconds since the entry timestamp
     * passed in the intent.
     */
    @Override
    protected void onResume() {
        super.onResume();
        animateScoreUpdate();
        refreshWarningList();

        startTime = System.currentTimeMillis();
        long entryTime = getIntent().getLongExtra("firstpage_to_strengthen_page", 0);
        double time = ((double) (startTime - entryTime)) / 1000.0;
        ActionReporter.reportActionWithNumber(UserAction.ACTION_firstpage_to_strengthen_page, time);
    }

}
