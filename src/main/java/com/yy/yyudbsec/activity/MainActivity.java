/*
 * Runs the home screen for the active bound account: a header with nickname and avatar, a cycling
 * pager with one body-check page per bound account, a tool grid, a login-protection key view,
 * QR-code login and update prompts. onCreate builds the views and registers accountReceiver;
 * broadcasts, push intents and lifecycle callbacks then re-run the refresh methods, and every
 * server call goes through ProtoManager with a ResultCallback that updates AccountData through
 * GalneDexApplication.accountHelper and then the views. The static BodyCheckThread.instance is
 * shared state: startBodyCheck replaces it, checkSecurityScore feeds it results, and
 * onAccountUnbound and onPause change its flags. QR login runs in order: the scan result goes to
 * handleScannedQr, then showQrLoginConfirm, then qrLogin or cancelQrLogin, all sharing
 * scannedQrUri and qrRequestId. setupToolGrid must run before any method that indexes toolViews.
 */
package com.yy.yyudbsec.activity;

import android.Manifest;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageInfo;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Log;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.statusbar.helper.StatusBarHelper;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.yy.android.udbsec.R;
import com.yy.yyudbsec.FeedbackManager;
import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.biz.account.LogReport;
import com.yy.yyudbsec.biz.account.LogStore;
import com.yy.yyudbsec.biz.bodyCheck.BodyCheckAnimator;
import com.yy.yyudbsec.biz.bodyCheck.BodyCheckThread;
import com.yy.yyudbsec.biz.update.UpdateChecker;
import com.yy.yyudbsec.biz.update.UpdateListener;
import com.yy.yyudbsec.biz.update.VersionInfo;
import com.yy.yyudbsec.baidu.BaiduLoginBinder;
import com.yy.yyudbsec.baidu.BaiduManager;
import com.yy.yyudbsec.db.AccountData;
import com.yy.yyudbsec.logging.LogEntry;
import com.yy.yyudbsec.net.ProtoManager;
import com.yy.yyudbsec.net.ResultCallback;
import com.yy.yyudbsec.report.ActionReporter;
import com.yy.yyudbsec.report.ActionResult;
import com.yy.yyudbsec.report.UserAction;
import com.yy.yyudbsec.image.AsyncImageView;
import com.yy.yyudbsec.protocol.pack.BaseReq;
import com.yy.yyudbsec.protocol.pack.BaseRes;
import com.yy.yyudbsec.protocol.pack.GetUserResourceReq;
import com.yy.yyudbsec.protocol.pack.GetUserResourceRes;
import com.yy.yyudbsec.protocol.pack.v2.LoginSecureCenterReq;
import com.yy.yyudbsec.protocol.pack.v2.LoginSecureCenterRes;
import com.yy.yyudbsec.protocol.pack.v2.QRBindReq;
import com.yy.yyudbsec.protocol.pack.v2.QRBindRes;
import com.yy.yyudbsec.protocol.pack.v2.QRCancelReq;
import com.yy.yyudbsec.protocol.pack.v2.QRCancelRes;
import com.yy.yyudbsec.protocol.pack.v2.QRScanReq;
import com.yy.yyudbsec.protocol.pack.v2.QRScanRes;
import com.yy.yyudbsec.protocol.pack.v2.QueryGameLockReq;
import com.yy.yyudbsec.protocol.pack.v2.QueryGameLockRes;
import com.yy.yyudbsec.protocol.pack.v2.QueryLogSummaryReq;
import com.yy.yyudbsec.protocol.pack.v2.QueryLogSummaryRes;
import com.yy.yyudbsec.protocol.pack.v2.QueryLoginLockReq;
import com.yy.yyudbsec.protocol.pack.v2.QueryLoginLockRes;
import com.yy.yyudbsec.protocol.pack.v2.QueryUserSecScoreReq;
import com.yy.yyudbsec.protocol.pack.v2.QueryUserSecScoreRes;
import com.yy.yyudbsec.service.YYPushMsg;
import com.yy.yyudbsec.token.TokenGenerator;
import com.yy.yyudbsec.utils.DialogUtils;
import com.yy.yyudbsec.utils.DateTextUtils;
import com.yy.yyudbsec.utils.LogUtils;
import com.yy.yyudbsec.utils.LogUtils2;
import com.yy.yyudbsec.utils.NetworkUtils;
import com.yy.yyudbsec.utils.ReqHeaders;
import com.yy.yyudbsec.utils.SecLogStore;
import com.yy.yyudbsec.utils.SettingsPrefs;
import com.yy.yyudbsec.utils.ToastUtils;
import com.yy.yyudbsec.utils.VersionUtils;
import com.yy.yyudbsec.utils.thread.ThreadPool;
import com.yy.yyudbsec.widget.AeSecretKeyView;
import com.yy.yyudbsec.widget.BindInvalidDialog;
import com.yy.yyudbsec.widget.CustomDialog;
import com.yy.yyudbsec.widget.CycleViewPager;
import com.yy.yyudbsec.widget.DownloadProgressDialog;
import com.yy.yyudbsec.widget.ToolTextView;
import com.yy.yyudbsec.zxing.CaptureActivity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ScheduledFuture;

/**
 * Extends BaseActivity, from which it uses setFinishEnabled, showProgress, showProgressFromRes and
 * showErrorDialog; back presses are consumed and routed to the application-wide exit handler
 * instead of finishing this activity.
 */
public class MainActivity extends BaseActivity {

    /**
     * Set to true from outside this class to force a fresh body check; onResume consumes it by
     * clearing the flag and resetting the thread's started state, so startBodyCheck restarts even
     * when the active uid is unchanged.
     */
    public static boolean refreshPending = false;

    private AsyncImageView avatarView;
    private TextView nicknameView;

    private RelativeLayout loginProtectView;
    private BodyCheckAnimator bodyCheckView;
    private AeSecretKeyView secretKeyView;
    /**
     * Columns per tool row; setupToolGrid divides the screen width by it, so with the four entries
     * in toolItems the grid is a single row and each cell is at least widthPixels / 4 wide, e.g.
     * 270 px on a 1080 px screen.
     */
    private int toolsPerRow = 4;

    /**
     * Each style's first argument is the id that toolClickListener switches on, and it equals the
     * entry's array index; code elsewhere relies on this by using toolViews.get(1), get(2) and
     * get(3) for the log badge, lock icon and security badge.
     */
    private ToolTextView.ToolTextViewStyle[] toolItems = new ToolTextView.ToolTextViewStyle[] {
            new ToolTextView.ToolTextViewStyle(0, R.drawable.ic_user_mgr, R.drawable.ic_user_mgr,
                    R.string.tool_text_user_mgr),
            new ToolTextView.ToolTextViewStyle(1, R.drawable.ic_login_logs,
                    R.drawable.ic_login_logs, R.string.tool_text_login_logs),
            new ToolTextView.ToolTextViewStyle(2, R.drawable.user_locks, R.drawable.user_locks,
                    R.string.tool_text_user_locks),
            new ToolTextView.ToolTextViewStyle(3, R.drawable.ic_security, R.drawable.ic_security,
                    R.string.security) };

    /**
     * Filled by setupToolGrid in toolItems order, so list indexes match tool ids; it is empty
     * before that, and refreshUserInfo and the log summary callback call get() on it.
     */
    private ArrayList<ToolTextView> toolViews = new ArrayList<ToolTextView>();

    private PopupWindow popupWindow = null;
    private CycleViewPager accountPager = null;
    private RelativeLayout currentPageView;

    private Map<String, String> valueCache = new ConcurrentHashMap<String, String>();

    /**
     * Records whether the current version check was started by the user; only then does the
     * listener toast when no newer version is found or the check fails.
     */
    private boolean manualCheck;

    /**
     * Run after the delay set by scheduleSecureRefresh; each run sends a fresh
     * LoginSecureCenterReq for whichever account is active when it runs, not when it was
     * scheduled.
     */
    private final Runnable refreshTask = new Runnable() {
        @Override
        public void run() {
            loginSecureCenter();
        }
    };

    /**
     * Handle of the pending refreshTask, kept so that a new schedule or onDestroy can cancel it.
     */
    private ScheduledFuture<?> refreshFuture = null;

    /**
     * Last account shown by refreshUserInfo; switchAccount treats it as the account being switched
     * away from, falling back to the helper's active account while it is still null.
     */
    AccountData cachedAccount = null;

    private int selectedIndex = -1;

    /**
     * Becomes true after the animator's first onResult; until then updateAccountViews does not
     * make loginProtectView visible for accounts not flagged by isBaiduAccount.
     */
    private boolean bodyCheckShown = false;
    /**
     * Uid of the account the current BodyCheckThread was started for; startBodyCheck skips a
     * restart while this matches and the thread reports it is started.
     */
    private long lastUid = 0;

    /**
     * Keeps the version check to one run per activity: either in onCreate when online, or on the
     * first connectivity broadcast that finds the device connected.
     */
    private boolean firstNetworkCheck = true;

    /**
     * Returns the list index of the newly activated account. The current index is found by
     * matching mYYUid against cachedAccount, or the active account; if no uid matches it stays 0.
     */
    private int switchAccount(List<AccountData> allAccountData, int currentPosition) {
        AccountData account = null;
        if (cachedAccount == null) {
            account = GalneDexApplication.accountHelper.getActivedAccount();
        } else {
            account = cachedAccount;
        }

        int i = 0;
        int currentIndex = 0;
        for (i = 0; i < allAccountData.size(); i++) {
            if (account.mYYUid == allAccountData.get(i).mYYUid) {
                currentIndex = i;
                break;
            }
        }
        // wrap a negative index around until it falls inside the list
        i = currentIndex;
        // The inner loop subtracts the list size while the index is too large; a negative index
        // skips it, and setting currentPosition to the size makes the next pass add one full
        // length. With 3 accounts: from index 0 with offset -1, i becomes -1, then 2, so account 2
        // is activated; from index 1 with offset 4, i becomes 5, then 2.
        while (true) {
            i += currentPosition;
            for (; i >= 0; i -= allAccountData.size()) {
                if (i < allAccountData.size()) {
                    // The first argument is the uid being replaced and the second the new one; the
                    // body check is then restarted for the new account and the switch is reported.
                    GalneDexApplication.accountHelper.changeActiveAccount(account.mYYUid,
                                    allAccountData.get(i).mYYUid);
                    startBodyCheck(allAccountData.get(i));
                    ActionReporter.reportAction(UserAction.ACTION_firstpage_change_account);
                    return i;
                }
            }
            currentPosition = allAccountData.size();
        }
    }

    /**
     * Handles the push extra of a launch or new intent: pushes for uids that are not bound are
     * ignored, a push for a different bound uid first switches the active account, and then the
     * activity that the message maps to is started.
     */
    private void handlePushIntent(Intent intent) {
        if (intent == null) {
            return;
        }

        try {
            // A missing extra gives null and ends handling; any exception in this block, such as a
            // failed cast, is caught below and only printed.
            YYPushMsg msg = (YYPushMsg) intent
                    .getSerializableExtra(YYPushMsg.EXTRA_PUSH_MESSAGE);
            if (msg != null && msg.yyuid > 0) {
                if (!GalneDexApplication.accountHelper.isBindedWithUid(msg.yyuid)) {
                    return;
                }
                long currentYYUid = GalneDexApplication.getYYUid();
                // A current uid of 0 or less means there is no active uid, so the active account
                // is left as it is.
                if (currentYYUid > 0 && currentYYUid != msg.yyuid) {
                    GalneDexApplication.accountHelper.changeActiveAccount(currentYYUid, msg.yyuid);
                }
                Intent pushIntent = msg.getIntentForActivity(this);
                if (pushIntent != null) {
                    ComponentName mainActivityCompon = new ComponentName(this,
                            MainActivity.class);
                    // When the message maps to this activity itself nothing is started, since it
                    // is already running; only a log line is written.
                    if (!pushIntent.getComponent().equals(mainActivityCompon)) {
                        startActivity(msg.getIntentForActivity(this));
                    } else {
                        Log.i(MainActivity.class.getSimpleName(), "不重复打开");
                    }
                }
            }
        } catch (Exception e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Builds the message text from the VersionInfo: updateType 2 gives a fixed short message, 1
     * gives the version, package size and change notes, and any other type leaves the text empty.
     */
    private void showUpdateDialog(final VersionInfo info) {
        StringBuilder message = new StringBuilder();
        if (2 == info.updateType) {
            message.append("当前版本过低，请升级后使用");
        } else if (1 == info.updateType) {
            message.append("最新版本：").append(info.version).append("\n");
            message.append("安装包大小：").append(info.packageSize).append("\n");
            message.append("更新内容：").append("\n");
            message.append(info.content);
        }

        TextView tvContent = new TextView(MainActivity.this);
        tvContent.setText(message.toString());
        tvContent.setTextColor(0xFF333333);
        tvContent.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16.5f);
        // Left padding of 30 dp converted to pixels by the display density, e.g. 90 px at density
        // 3.0.
        tvContent.setPadding((int) (30f * getResources().getDisplayMetrics().density), 0, 0, 0);

        // A forced update makes the dialog non-cancelable and turns the positive button into an
        // exit that finishes every activity; otherwise it is a later button that only closes the
        // dialog.
        new CustomDialog.CustomDialogBuilder(this).setTitleRes(R.string.title_dialog_new_version)
                .setCancelable(!info.forceUpdate).setCustomView(tvContent)
                .setPositiveButtonRes(info.forceUpdate ? R.string.exit : R.string.comm_btn_later,
                        new DialogInterface.OnClickListener() {

                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                ActionReporter
                                        .reportAction(info.forceUpdate ? UserAction.ACTION_force_update_cancel
                                                : UserAction.ACTION_advice_update_cancel);

                                if (info.forceUpdate) {
                                    GalneDexApplication.finishAllActivities();
                                }
                                dialog.dismiss();
                            }
                        })
                .setNegativeButtonRes(R.string.update, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        ActionReporter
                                .reportAction(info.forceUpdate ? UserAction.ACTION_force_update_update_now
                                        : UserAction.ACTION_advice_update_update_now);

                        // A forced update leaves this dialog open while the download dialog is
                        // shown on top; an optional update dismisses it first.
                        if (!info.forceUpdate) {
                            dialog.dismiss();
                        }

                        new DownloadProgressDialog(MainActivity.this, info).show();
                    }
                }).create().show();
    }

    /**
     * Starts a new BodyCheckThread for the given account, stopping any live one, unless a gesture
     * lock is set. A restart happens only when the uid differs from lastUid, there is no thread,
     * or the existing one reports it is not started; a null account does nothing.
     */
    private void startBodyCheck(AccountData account) {
        if (SettingsPrefs.INSTANCE.isGestureLockSet()) {
            return;
        }

        if (account != null
                && (lastUid != account.mYYUid
                || BodyCheckThread.instance == null
                || !BodyCheckThread.instance.isStarted())) {

            lastUid = account.mYYUid;

            // Falls back to the passport when no nickname is stored, then shortens it with
            // DateTextUtils.ellipsize to a limit of 10.
            String nickName = TextUtils.isEmpty(account.mNickName) ? account.mPassport
                                : account.mNickName;
            nickName = DateTextUtils.ellipsize(nickName, 10);

            // stop
            if (BodyCheckThread.instance != null && BodyCheckThread.instance.isAlive()) {
                // The old thread is signalled through its flags rather than joined, so it may
                // still run briefly after the new instance has replaced it.
                BodyCheckThread.instance.setFinished(true);
                BodyCheckThread.instance.setResultReady(false);
                BodyCheckThread.instance.setCancelled(true);
            }

            // reset
            BodyCheckThread.instance = new BodyCheckThread();
            // onScanReady triggers the score request; onRetry clears started so the recursive
            // startBodyCheck call passes the restart test even for the same uid.
            BodyCheckThread.instance.setListener(new BodyCheckThread.ScanListener() {
                @Override
                public void onScanReady() {
                    checkSecurityScore();
                }

                @Override
                public void onRetry() {
                    BodyCheckThread.instance.setStarted(false);
                    startBodyCheck(GalneDexApplication.accountHelper.getActivedAccount());
                }
            });

            // The new thread draws into the current pager page, so currentPageView must already be
            // set.
            BodyCheckThread.instance.bindViews(currentPageView);
            BodyCheckThread.instance.setSavedResult(nickName);
            BodyCheckThread.instance.setCancelled(false);
            BodyCheckThread.instance.setResultReady(true);
            BodyCheckThread.instance.start();

            // The full animator run plays once: the first time, showBodyCheck hides the page and
            // starts it; once completed, later restarts show the page directly with a progress
            // animation when connected, or the network error when not.
            if (!bodyCheckView.completed) {
                if (!bodyCheckView.started) {
                    bodyCheckView.started = true;
                    showBodyCheck();
                }
            } else {
                // show network available
                if (NetworkUtils.isConnected(this)) {
                    currentPageView.setVisibility(View.VISIBLE);
                    BodyCheckThread.instance.setNetworkErrorVisible(false);
                    BodyCheckThread.instance.setViewsVisibility(View.VISIBLE);
                    BodyCheckThread.instance.startProgressAnimation();

                } else {
                    // show network error
                    BodyCheckThread.instance.showNetworkError();
                }
            }
        }
    }

    /**
     * Handles result code 0 of the secure-center login: stores the returned token status and
     * mobile mask, refreshes the header locally and from the server, and loads game lock info when
     * needed.
     */
    private void handleLoginSecure(LoginSecureCenterReq request, LoginSecureCenterRes response) {
        String passport = response.uname;
        byte tokenStatus = (byte) response.status;
        LogUtils2.infoFormat(this, "LoginSecure Success! tokenStatus = %d", Byte.valueOf(tokenStatus));

        updateTokenStatus(passport, tokenStatus);

        GalneDexApplication.accountHelper.updateMobileMask(response.yyuid, response.mobileMask);

        fetchUserResource();
        refreshUserInfo();

        AccountData account = GalneDexApplication.accountHelper.getActivedAccount();

        // Game locks are queried only when the active account has mGamelistLockStatus 1 and no
        // lock text is cached; refreshUserInfo, called just above, passes null to setText, the
        // same store that queryGameLocks fills.
        if (account != null && account.mGamelistLockStatus == 1) {

            String staticText = SettingsPrefs.INSTANCE.getText();
            if (TextUtils.isEmpty(staticText)) {
                queryGameLocks();
            }
        }
    }

    /**
     * Finds the first stored account whose passport equals the given one and persists the new
     * status; accounts are matched by passport string, not uid, and no match means nothing is
     * written.
     */
    private void updateTokenStatus(String passport, int status) {
        LogUtils2.debug(this, "update account data.");

        List<AccountData> accountList = GalneDexApplication.accountHelper.getAllAccount();
        AccountData target = null;
        for (AccountData data : accountList) {
            if (data.mPassport.equals(passport)) {
                target = data;
                break;
            }
        }

        if (target != null) {
            target.mTokenStatus = status;
            GalneDexApplication.accountHelper.updateAccountData(target);
        }
    }

    /**
     * Asks for confirmation in a non-cancelable dialog; only the OK button calls removeAccount,
     * after dismissing the dialog.
     */
    private void confirmRemoveAccount(final AccountData account) {
        DialogUtils.showDialog(this, R.layout.baidu_remove_account, new DialogUtils.DialogInitializer() {
            @Override
            public void initView(AlertDialog alert, View dialogView) {
                final AlertDialog myAlert = alert;
                myAlert.setCancelable(false);
                Button cancel = (Button) dialogView.findViewById(R.id.cacelButton);
                Button ok = (Button) dialogView.findViewById(R.id.okButton);
                cancel.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myAlert.dismiss();
                    }
                });
                ok.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        myAlert.dismiss();
                        removeAccount(account);
                    }
                });
            }
        });
    }

    /**
     * With more than one account, deletes the given one and, if it was the active one, activates
     * the first remaining account; deleting the last account sends the user to LoginBindActivity
     * and finishes this screen.
     */
    private void removeAccount(AccountData account) {
        if (GalneDexApplication.accountHelper.getAllAccount().size() > 1) {
            long yyUid = account.mYYUid;
            AccountData curAccount = GalneDexApplication.accountHelper.getActivedAccount();
            GalneDexApplication.accountHelper.deleteAccount(yyUid);
            List<AccountData> allAccountData = GalneDexApplication.accountHelper.getAllAccount();
            if (curAccount.mYYUid == yyUid) {
                // The deleted uid is passed as the old active uid, because curAccount was read
                // before the delete.
                GalneDexApplication.accountHelper.changeActiveAccount(yyUid, allAccountData.get(0)
                        .mYYUid);
            }
        } else {
            long yyUid = account.mYYUid;
            GalneDexApplication.accountHelper.deleteAccount(yyUid);
            startActivity(new Intent(this, LoginBindActivity.class));
            finish();
        }
    }

    /**
     * First step of QR login: stores the scanned string for the later bind or cancel request and
     * asks the server about it. uiStatus 0 leads to the confirmation dialog, 1 to a toast with the
     * server's message, and any other value to nothing.
     */
    private void handleScannedQr(String qrUriString) {
        scannedQrUri = qrUriString; // save the uri

        AccountData account = GalneDexApplication.accountHelper.getActivedAccount();
        if (account == null) {
            LogUtils2.warn(this, "scanQRPicNotify account null");
            return;
        }

        QRScanReq req = new QRScanReq();
        ReqHeaders.populateHeaders(req);
        req.passport = account.mPassport;
        req.qrId = qrUriString;

        // qrRequestId marks a pending QR request; cancelling the progress dialog nulls it, so the
        // callback drops a response that arrives afterwards. Only whether it is null is tested,
        // not the stored value.
        qrRequestId = req.context;
        showProgressFromRes(R.string.tip_waiting, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                qrRequestId = null;
            }
        });

        ProtoManager.getInstance().send(req, new ResultCallback() {
            @Override
            public void onResult(BaseReq req, BaseRes response, LogEntry logEntry) {
                logEntry.activity = MainActivity.class.getSimpleName();

                // showProgress is called before the null check, so it runs whether or not the
                // request was cancelled.
                showProgress((String) null, (DialogInterface.OnCancelListener) null);
                if (qrRequestId == null) {
                    return;
                }

                QRScanRes res = (QRScanRes) response;
                if (res.uiStatus == 0) {
                    showQrLoginConfirm(res.appInfo);
                } else if (res.uiStatus == 1) {
                    ToastUtils.showLong(res.getMessage(getApplicationContext()));
                }
            }
        });
    }

    /**
     * Second step after the user confirms: binds the scanned QR id to the active account with a
     * token built from passport, uid and stored token. Success toasts a message formatted with the
     * app info, uiStatus 1 or 8 toasts the server's message, and other values show nothing.
     */
    private void qrLogin(String appInfo) {
        AccountData account = GalneDexApplication.accountHelper.getActivedAccount();
        if (account == null) {
            LogUtils2.warn(this, "qrLoginWithCurrAccount account null");
            return;
        }

        QRBindReq req = new QRBindReq();
        ReqHeaders.populateHeaders(req);

        req.account = GalneDexApplication.getAppInstId();
        req.passport = account.mPassport;
        req.token = TokenGenerator.generateToken(account.mPassport, account.mYYUid, account.mToken);
        // Relies on handleScannedQr having stored scannedQrUri; nothing here clears it afterwards.
        req.qrId = scannedQrUri;

        final String info = appInfo;

        qrRequestId = req.context;
        showProgressFromRes(R.string.qrcode_logining, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                qrRequestId = null;
            }
        });

        ProtoManager.getInstance().send(req, new ResultCallback() {
            @Override
            public void onResult(BaseReq req, BaseRes response, LogEntry logEntry) {
                logEntry.activity = MainActivity.class.getSimpleName();

                showProgress((String) null, (DialogInterface.OnCancelListener) null);
                if (qrRequestId == null) {
                    return;
                }

                QRBindRes res = (QRBindRes) response;
                String toast = null;
                if (res.uiStatus == 0) {
                    String format = getString(R.string.qrcode_login_success);
                    toast = String.format(Locale.getDefault(), format, info);
                } else if (res.uiStatus == 1 || res.uiStatus == 8) {
                    toast = res.getMessage(getApplicationContext());
                }

                if (toast != null)
                    ToastUtils.showLong(toast);
            }
        });
    }

    /**
     * Cancels a pending refresh without interrupting one already running, then schedules
     * refreshTask 2000 ms out. Several calls within that window collapse into one
     * loginSecureCenter run: an add broadcast followed 500 ms later by a change broadcast gives a
     * single request about 2.5 s after the first.
     */
    private void scheduleSecureRefresh() {
        if (refreshFuture != null) {
            refreshFuture.cancel(false);
        }

        refreshFuture = ThreadPool.schedule(2000L, refreshTask);
    }

    /**
     * Shows the error dialog for the passport and, if a check thread is alive, marks the animator
     * completed, shows the thread's views without the progress animation, and flags the thread
     * finished and cancelled.
     */
    private void onAccountUnbound(String passport) {
        showErrorDialog(passport);

        if (BodyCheckThread.instance != null && BodyCheckThread.instance.isAlive()) {
            if (bodyCheckView != null)
                bodyCheckView.completed = true;
            BodyCheckThread.instance.setNetworkErrorVisible(false);
            BodyCheckThread.instance.setViewsVisibility(View.VISIBLE);
            BodyCheckThread.instance.stopProgressAnimation();
            BodyCheckThread.instance.setFinished(true);
            BodyCheckThread.instance.setResultReady(false);
            BodyCheckThread.instance.setCancelled(true);
        }
    }

    /**
     * Keeps the screen in step with account and network changes. It is registered in onCreate only
     * after an active account exists and unregistered in onDestroy; its handlers run on the main
     * thread, after onCreate has built the pager and views they use.
     */
    private BroadcastReceiver accountReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent data) {
            String action = data.getAction();
            // A change of active account redraws the tool and page views, the header and the key
            // view, and queues a secure-center refresh.
            if ("yy.intent.action.CHANGE_ACCOUNT".equals(action)) {
                updateAccountViews();
                refreshUserInfo();
                refreshSecretKeyView();
                scheduleSecureRefresh();

            } else if ("yy.intent.action.CHANGE_SECRET".equals(action)) {
                refreshSecretKeyView();

            } else if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
                // CONNECTIVITY_ACTION is a sticky broadcast, so registering may deliver it at
                // once; firstNetworkCheck keeps the version check to one run whether it happens
                // here or in onCreate.
                if (NetworkUtils.isConnected(context)) {
                    LogUtils2.debug(this, "net state changed");
                    if (firstNetworkCheck) {
                        checkVersion(false);
                        firstNetworkCheck = false;
                    }
                }

            } else if ("yy.intent.action.ADD_ACCOUNT".equals(action)) {
                // Adding or removing an account resizes the pager to the new account count.
                accountPager.setItemCount(GalneDexApplication.accountHelper.getAllAccount().size());
                scheduleSecureRefresh();

            } else if ("yy.intent.action.REMOVE_ACCOUNT".equals(action)) {
                accountPager.setItemCount(GalneDexApplication.accountHelper.getAllAccount().size());
                scheduleSecureRefresh();

                // When one account is left, the check restarts for it, unless that uid is already
                // being checked by a started thread.
                if (GalneDexApplication.accountHelper.getAllAccount().size() == 1) {
                    startBodyCheck(GalneDexApplication.accountHelper.getAllAccount().get(0));
                }
            } else if ("yy.intent.action.UPDATE_ACCOUNT".equals(action)) {
                refreshUserInfo();

            } else if ("yy.intent.action.START_BODY_CHECK".equals(action)) {
                startBodyCheck(GalneDexApplication.accountHelper.getActivedAccount());
            }
        }
    };

    /**
     * Routes grid taps by the tool's id: 0, 1 and 2 open their screens through the shared
     * startActivity below, while 3 clears both the on-screen and the stored new tag, starts its
     * screen and returns. Tapping id 1 also clears the log badge that pullLoginLogSummary may have
     * lit.
     */
    private View.OnClickListener toolClickListener = new View.OnClickListener() {

        @Override
        public void onClick(View v) {
            ToolTextView view = (ToolTextView) v;
            if (view == null) {
                return;
            }

            Intent intent = null;
            switch (view.getTTD().id) {
                case 0:
                    intent = new Intent(MainActivity.this, UserMgrActivity.class);
                    break;
                case 1:
                    toolViews.get(1).setNewsOn(false);
                    intent = new Intent(MainActivity.this, LoginRecordNewActivity.class);
                    break;
                case 2:
                    intent = new Intent(MainActivity.this, LocksActivity.class);
                    break;
                case 3:
                    toolViews.get(3).setNewsOn(false);
                    SettingsPrefs.INSTANCE.setNewTagSecurity(false);
                    startActivity(new Intent(MainActivity.this, SecurityActivity.class));
                    return;
                default:
                    break;
            }

            if (intent != null) {
                startActivity(intent);
            }
        }
    };

    private UpdateListener versionCheckListener = new UpdateListener() {

        // Called by UpdateChecker with the server's VersionInfo; it does nothing once the activity
        // is finishing.
        @Override
        public void onUpdateInfo(final VersionInfo info) {
            if (isFinishing()) {
                return;
            }

            String localVersion = GalneDexApplication.getVersionName();
            LogUtils2.debug("localVersion>>", localVersion);
            LogUtils2.debug("checkVersion>>", info.toString());

            // A newer remote version shows the notes icon; the dialog appears only for updateType
            // 2, or for updateType 1 on Wi-Fi, since && binds tighter than ||. For example, type 1
            // on mobile data shows only the icon.
            if ((VersionUtils.compareVersion(localVersion, info.version)) < 0) {
                VersionUtils.showNotesIcon(MainActivity.this);

                int networkType = NetworkUtils.getNetworkType(getApplicationContext());
                boolean isWiFiType = (networkType == ConnectivityManager.TYPE_WIFI);
                if (info.updateType == 1 && isWiFiType || info.updateType == 2) {
                    showUpdateDialog(info);
                }
            } else if (manualCheck) {
                ToastUtils.showShort(R.string.tip_nonew_version);
            }
        }

        @Override
        public void onCheckFailed() {
            if (manualCheck) {
                ToastUtils.showShort(R.string.tip_nonew_version);
            }
        }
    };

    /**
     * Returns the first launcher activity of an installed package, or null when the package is
     * missing (getPackageInfo throws and the throw is caught), has no launcher activity, or the
     * query returns null.
     */
    private ResolveInfo findLauncherActivity(String pkg) {
        PackageInfo packageInfo = null;
        try {
            packageInfo = getPackageManager().getPackageInfo(pkg, 0);
        } catch (Throwable e) {
        }

        if (packageInfo == null) {
            return null;
        }

        Intent intentToResolve = new Intent(Intent.ACTION_MAIN, null);
        intentToResolve.addCategory(Intent.CATEGORY_LAUNCHER);
        intentToResolve.setPackage(packageInfo.packageName);
        List<ResolveInfo> list = getPackageManager().queryIntentActivities(intentToResolve, 0);

        if (list != null) {
            if (list.size() == 0) {
                return null;
            } else {
                return list.iterator().next();
            }
        }

        return null;
    }

    /**
     * Binds the cycling pager and sizes it to the account count. Page changes become relative
     * moves: the listener compares the real item index, not the raw position the pager reports,
     * with the last one seen and passes the difference to switchAccount. With 3 accounts, going
     * from real index 2 to 0 passes -2.
     */
    private void setupAccountPager() {
        accountPager = (CycleViewPager) findViewById(R.id.bodycheck_view_viewpager);
        accountPager.setOnPageChangeListener(
                new ViewPager.OnPageChangeListener() {
                    // Starts at 0, taken as the real index before the first page change.
                    private int lastPosition = 0;

                    @Override
                    public void onPageSelected(int position) {
                        // currentPageView is updated before switchAccount, so the restarted check
                        // binds to the page now shown.
                        currentPageView = (RelativeLayout) accountPager.getCurrentItemView();
                        position = accountPager.getRealCurrentItemIndex();

                        List<AccountData> allAccounts =
                                GalneDexApplication.accountHelper.getAllAccount();
                        int offset = position - lastPosition;
                        if (offset != 0) {
                            switchAccount(allAccounts, offset);
                        }

                        lastPosition = position;
                    }

                    @Override
                    public void onPageScrolled(int arg0, float arg1, int arg2) {
                    }

                    @Override
                    public void onPageScrollStateChanged(int state) {
                    }
                }
        );

        int accountCount = GalneDexApplication.accountHelper.getAllAccount().size();
        accountPager.setItemCount(accountCount);
    }

    /**
     * Lays out toolItems in a table with toolsPerRow cells per row, each at least a screen-width
     * share wide, and collects the views into toolViews. For an account flagged by isBaiduAccount
     * every tool except id 2 is hidden; the tool at index 3 shows the stored new-tag flag.
     */
    private void setupToolGrid() {
        DisplayMetrics dm = new DisplayMetrics();
        getWindowManager().getDefaultDisplay().getMetrics(dm);
        int stepWidth = dm.widthPixels / toolsPerRow;
        TableLayout toolLayout = (TableLayout) findViewById(R.id.main_tab_tools);
        TableRow tableRow = null;
        AccountData account = GalneDexApplication.accountHelper.getActivedAccount();
        BaiduLoginBinder baiduBinder = BaiduLoginBinder.getInstance();
        boolean isBaiduAccount = baiduBinder.isBaiduAccount(account);
        for (int i = 0; i < toolItems.length; ++i) {
            // A new row starts at indexes 0, 4, 8 and so on; tableRow is null only before the
            // first row is made.
            if (i % toolsPerRow == 0) {
                tableRow = new TableRow(this);
                toolLayout.addView(tableRow);
            }

            if (tableRow != null) {
                ToolTextView textView = new ToolTextView(this, toolItems[i]);
                tableRow.addView(textView);
                textView.setMinWidthPx(stepWidth);
                textView.setOnClickListener(toolClickListener);
                if (isBaiduAccount && toolItems[i].id != 2) {
                    textView.setVisibility(View.GONE);
                }

                toolViews.add(textView);
                if (i == 3) {
                    textView.setNewsOn(SettingsPrefs.INSTANCE.isNewTagSecurity());
                }
            }
        }
    }

    /**
     * If a crash log file exists at LogUtils's path, submits it through FeedbackManager at FATAL
     * level.
     */
    private void checkCrashLog() {
        String crashLog = LogUtils.getLogFilePath();
        File f = new File(crashLog);
        if (f.exists()) {
            LogUtils2.debug(this, "crash log exists,start feedback!");
            FeedbackManager.getInstance().submitFeedback(this, "yyudbsecapp feedback",
                    FeedbackManager.LogLevel.FATAL, crashLog);
        }
    }

    /**
     * The toast only warns that the camera permission is missing; the request runs either way, and
     * the scanner opens with request code 100 only once the permission is granted.
     */
    private void openQrScanner() {
        if (!com.yanzhenjie.permission.AndPermission.hasPermissions(this, com.yanzhenjie.permission.Permission.Group.CAMERA)) {
            ToastUtils.showShort(R.string.notice_open_camera_permission);
        }
        com.yanzhenjie.permission.AndPermission.with(this)
                .runtime().permission(Manifest.permission.CAMERA)
                .onGranted(new com.yanzhenjie.permission.Action<List<String>>() {
                    @Override
                    public void onAction(List<String> list) {
                        Intent intent = new Intent(MainActivity.this, CaptureActivity.class);
                        startActivityForResult(intent, 100);
                    }
                }).start();
    }

    /**
     * Tells the server that the scanned QR login was declined, using scannedQrUri; the response is
     * only logged.
     */
    private void cancelQrLogin() {
        AccountData account = GalneDexApplication.accountHelper.getActivedAccount();
        if (account == null) {
            LogUtils2.warn(this, "cancelQRLogin account null");
            return;
        }

        QRCancelReq req = new QRCancelReq();
        ReqHeaders.populateHeaders(req);
        req.passport = account.mPassport;
        req.qrId = scannedQrUri;

        ProtoManager.getInstance().send(req, new ResultCallback() {

            @Override
            public void onResult(BaseReq request, BaseRes response, LogEntry entry) {
                entry.activity = MainActivity.class.getSimpleName();

                QRCancelRes resp = (QRCancelRes) response;
                if (resp.uiStatus == 0) {
                    LogUtils2.debug(this, "QRCancelRes SUCCESS");
                } else {
                    LogUtils2.warn(this, "QRCancelRes error: " + resp.resCode + " | " + resp.reason);
                }
            }
        });
    }

    /**
     * Fetches lock info for the active account and caches it with SettingsPrefs.setText when
     * resCode is 0 and lockInfo is non-null; any other result leaves the cache unchanged.
     */
    private void queryGameLocks() {
        AccountData account = GalneDexApplication.accountHelper.getActivedAccount();
        if (account == null) {
            LogUtils2.warn(this, "queryGameLocks account null");
            return;
        }

        QueryGameLockReq req = new QueryGameLockReq();
        ReqHeaders.populateHeaders(req);
        req.token = GalneDexApplication.getAppInstId();
        req.passport = account.mPassport;
        req.gameId = TokenGenerator.generateToken(account.mPassport, account.mYYUid, account.mToken);

        ProtoManager.getInstance().send(req, new ResultCallback() {

            @Override
            public void onResult(BaseReq request, BaseRes response, LogEntry entry) {
                entry.activity = MainActivity.class.getSimpleName();
                QueryGameLockRes resp = (QueryGameLockRes) response;
                LogUtils2.debug("Lock", "On Main QueryGameLockReq info: "
                        + resp.resCode + " | " + resp.reason + " | " + resp.lockInfo);

                if (resp.resCode == 0) {
                    if (resp.lockInfo != null) {
                        SettingsPrefs.INSTANCE.setText(resp.lockInfo);
                    }
                }
            }
        });
    }

    /**
     * Merges the server's login-log summary with the copy stored locally for the account. On
     * uiStatus 0 the stored JSON is parsed into localList and passed with the server's user,
     * period and count to LogStore.loadFromJson; when its callback reports needSave, localList is
     * saved and the log tool's badge is lit.
     */
    private void pullLoginLogSummary() {
        final AccountData account = GalneDexApplication.accountHelper.getActivedAccount();
        if (account == null) {
            LogUtils2.warn(this, "pullUserLoginLogSummary account data is null");
            return;
        }

        QueryLogSummaryReq req = new QueryLogSummaryReq();
        ReqHeaders.populateHeaders(req);
        req.token = GalneDexApplication.getAppInstId();
        req.date = TokenGenerator.generateToken(account.mPassport, account.mYYUid, account.mToken);
        req.user = account.mPassport;
        req.logType = 0;

        ProtoManager.getInstance().send(req, new ResultCallback() {

            @Override
            public void onResult(BaseReq request, BaseRes baseResponse, LogEntry entry) {
                entry.activity = MainActivity.class.getSimpleName();
                QueryLogSummaryRes response = (QueryLogSummaryRes) baseResponse;
                if ((response.uiStatus) != 0) {
                    return;
                }

                final ArrayList<LogReport> localList = new ArrayList<LogReport>();

                String rawLog = SecLogStore.getInstance().getRawLog(account.mPassport);
                if (!TextUtils.isEmpty(rawLog)) {
                    Gson gson = new Gson();
                    // The anonymous TypeToken subclass carries the full List<LogReport> type,
                    // which Gson needs to build LogReport elements; a null or empty result leaves
                    // localList empty.
                    List<LogReport> logs = gson.fromJson(rawLog,
                                new TypeToken<List<LogReport>>() {
                                }.getType());
                    if (logs != null && logs.size() > 0) {
                        localList.addAll(logs);
                    }
                }

                LogStore.loadFromJson(response.user, response.period, response.count, localList,
                        new LogStore.LogCallback() {

                            @Override
                            public void onResult(ArrayList<LogReport> newList, boolean needSave) {
                                if (needSave) {
                                    LogStore.save(localList, account);
                                    toolViews.get(1).setNewsOn(true);
                                }
                            }
                        }
                );
            }
        });
    }

    /**
     * Requests nickname and avatar for the active uid, stores them for the uid echoed back in the
     * response, then redraws the header. The request's account field is set to the current time in
     * milliseconds as a string.
     */
    private void fetchUserResource() {
        AccountData account = GalneDexApplication.accountHelper.getActivedAccount();
        if (account == null) {
            LogUtils2.warn(this, "queryGameLocks account null");
            return;
        }

        GetUserResourceReq req = new GetUserResourceReq();
        req.setAccount(String.valueOf(System.currentTimeMillis()));
        req.setYyuid(account.mYYUid);

        ProtoManager.getInstance().send(req, new ResultCallback() {
            @Override
            public void onResult(BaseReq request, BaseRes response, LogEntry entry) {
                entry.activity = MainActivity.class.getSimpleName();
                GetUserResourceRes result = (GetUserResourceRes) response;
                long yyuid = result.getYyuid();
                final String nickName = result.getNickname();
                final String imagePath = result.getAvatar();
                GalneDexApplication.accountHelper.updateUserResource(nickName, imagePath, yyuid);
                refreshUserInfo();

                LogUtils2.debug(this, "NickName: %s , ImagePath: %s , id: %s",
                        nickName, imagePath, String.valueOf(yyuid));
            }
        });
    }

    /**
     * Redraws the header for the active account and records it in cachedAccount and
     * LoginRecordNewActivity.lastPassport. It indexes toolViews, so setupToolGrid must have run;
     * the lock tool shows locked only when mLoginLockStatus is 1.
     */
    private void refreshUserInfo() {
        AccountData account = GalneDexApplication.accountHelper.getActivedAccount();
        if (account == null) {
            LogUtils2.warn(this, "updateUserInfo account null");
            return;
        }

        cachedAccount = account;

        LoginRecordNewActivity.lastPassport = account.mPassport;

        if (account.mLoginLockStatus == 1) {
            toolViews.get(2).setLockOn(true);
        } else {
            toolViews.get(2).setLockOn(false);
        }

        // Clears the cached game lock text on every refresh; handleLoginSecure may query it again
        // and queryGameLocks fills it.
        SettingsPrefs.INSTANCE.setText(null);

        String nickName = TextUtils.isEmpty(account.mNickName) ? account.mPassport
                            : account.mNickName;
        nickName = DateTextUtils.ellipsize(nickName, 10);

        nicknameView.setText(nickName);
        avatarView.setUrl(account.mImageUrl);
    }

    /**
     * Sends the secure-center login for the active account and dispatches on the result code. A
     * response is dropped when no account is active any more or its uname differs from the active
     * passport, so a reply for an account switched away from meanwhile has no effect.
     */
    private void loginSecureCenter() {
        final AccountData currAccount = GalneDexApplication.accountHelper.getActivedAccount();
        if (currAccount == null) {
            LogUtils2.debug(this, "loginSecureCenter account is null");
            return;
        }

        LoginSecureCenterReq request = new LoginSecureCenterReq();
        ReqHeaders.populateHeaders(request);

        request.account = GalneDexApplication.getAppInstId();
        request.token = TokenGenerator.generateToken(currAccount.mPassport, currAccount.mYYUid,
                            currAccount.mToken);
        request.passport = currAccount.mPassport;

        ProtoManager.getInstance().send(request, new ResultCallback() {
            @Override
            public void onResult(BaseReq request, BaseRes response, LogEntry entry) {
                entry.activity = MainActivity.class.getSimpleName();

                AccountData activeAccount = GalneDexApplication.accountHelper.getActivedAccount();
                if (activeAccount == null) {
                    LogUtils2.debug(this, "onLoginSecureCenter account is null");
                    return;
                }
                final LoginSecureCenterRes result = (LoginSecureCenterRes) response;

                if (result.uname == null || !result.uname.equals(activeAccount.mPassport)) {
                    return;
                }

                int rescode = result.resCode;
                final String passport = result.uname;

                // 0 runs handleLoginSecure; 1270001 goes to onAccountUnbound; 1270100 toasts the
                // server's description; 1270031 shows a BindInvalidDialog with a fixed title and
                // message; 1270032 and 1270033 show the default BindInvalidDialog; any other code
                // is only logged.
                switch (rescode) {
                    case 0:
                        handleLoginSecure((LoginSecureCenterReq) request, result);
                        break;

                    case 1270001:
                        onAccountUnbound(passport);
                        break;

                    case 1270100:
                        ToastUtils.showShort(result.description);
                        break;

                    case 1270031:
                        BindInvalidDialog invalidDialog;
                        invalidDialog = new BindInvalidDialog(MainActivity.this, "帐号过期",
                                "当前绑定已过期，请重新绑定",
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                });
                        invalidDialog.show();
                        break;

                    case 1270032:
                    case 1270033:
                        new BindInvalidDialog(MainActivity.this,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
                        break;

                    default:
                        LogUtils2.infoFormat(this, "LoginSecureCenter rescode:%d", Integer.valueOf(rescode));
                        break;
                }
            }
        });
    }

    /**
     * scannedQrUri holds the last scanned QR string for the bind and cancel requests; qrRequestId
     * is non-null while a QR request waits and is nulled when its progress dialog is cancelled.
     */
    private String scannedQrUri;
    private String qrRequestId;

    /**
     * Requests the security level that the body check displays; it is called from the thread's
     * onScanReady.
     */
    private void checkSecurityScore() {
        final AccountData currAccount = GalneDexApplication.accountHelper.getActivedAccount();
        if (currAccount == null) {
            LogUtils2.debug(this, "loginSecureCenter account is null");
            return;
        }
        BodyCheckThread.startTime = System.currentTimeMillis();
        // The current time in milliseconds serves as the request context and is stored on the
        // thread; the callback applies the result only if the response context equals the thread's
        // stored value, so a reply meant for a replaced thread is ignored.
        String context = String.valueOf(System.currentTimeMillis());
        BodyCheckThread.instance.setReportData(context);
        QueryUserSecScoreReq request = new QueryUserSecScoreReq();
        ReqHeaders.populateHeaders(request);
        request.context = context;
        request.token = GalneDexApplication.getAppInstId();
        request.scoreInfo = TokenGenerator.generateToken(currAccount.mPassport, currAccount.mYYUid,
                currAccount.mToken);
        request.passport = currAccount.mPassport;
        ProtoManager.getInstance().send(request, new ResultCallback() {
            @Override
            public void onResult(BaseReq request, BaseRes response, LogEntry entry) {
                entry.activity = MainActivity.class.getSimpleName();
                QueryUserSecScoreRes res = (QueryUserSecScoreRes) response;
                int resCode = res.resCode;
                String level;

                // On success the level and detail go to the thread and setResultReady(false)
                // follows; 1270031 to 1270033 show BindInvalidDialog; other codes are logged and
                // the thread shows its network error.
                switch (resCode) {
                    case 0:
                        level = ((QueryUserSecScoreRes) response).level;
                        if (BodyCheckThread.instance != null
                            && BodyCheckThread.instance.getReportData() != null
                            && BodyCheckThread.instance.getReportData()
                            .equals(((QueryUserSecScoreRes) response).context)) {
                            BodyCheckThread.instance.onResultsReceived(level, res.detail);
                            BodyCheckThread.instance.setResultReady(false);
                        }
                        break;

                    case 1270031:
                    case 1270032:
                    case 1270033:
                        new BindInvalidDialog(MainActivity.this,
                                new DialogInterface.OnClickListener() {
                                    @Override
                                    public void onClick(DialogInterface dialog, int which) {
                                    }
                                }).show();
                        break;

                    default:
                        LogUtils2.warn(this, "QueryUserSecScoreRes error: " + res.resCode + " | "
                                + res.reason);
                        BodyCheckThread.instance.showNetworkError();
                        break;
                }
            }
        });
    }

    /**
     * Hides the page while the animator runs; the animator's onResult shows it again.
     */
    private void showBodyCheck() {
        currentPageView.setVisibility(View.INVISIBLE);

        bodyCheckView.setNetworkVisibility(View.VISIBLE);
        bodyCheckView.start();
    }

    /**
     * Redraws the key view only when an account is active and the view exists; any Throwable is
     * printed and not propagated to the lifecycle or broadcast code that called it.
     */
    private void refreshSecretKeyView() {
        try {
            AccountData account = GalneDexApplication.accountHelper.getActivedAccount();
            if (account == null) {
                return;
            }
            if (secretKeyView != null) {
                secretKeyView.refresh();
            }
        } catch (Throwable e) {
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Called on every onResume; only 1270032 and 1270033 get a reaction, a BindInvalidDialog, and
     * every other result is ignored. Exceptions from building or sending the request are printed
     * and swallowed.
     */
    private void queryLoginLock() {
        try {
            AccountData account = GalneDexApplication.accountHelper.getActivedAccount();
            if (account == null) {
                return;
            }
            QueryLoginLockReq request = new QueryLoginLockReq();
            ReqHeaders.populateHeaders(request);
            request.token = GalneDexApplication.getAppInstId();
            request.passport = account.mPassport;
            request.loginId = TokenGenerator.generateToken(account.mPassport, account.mYYUid,
                    account.mToken);
            ProtoManager.getInstance().send(request, new ResultCallback() {
                @Override
                public void onResult(BaseReq request, BaseRes response, LogEntry entry) {
                    QueryLoginLockRes res = (QueryLoginLockRes) response;

                    int resCode = res.resCode;
                    switch (resCode) {
                        case 1270032:
                        case 1270033:
                            new BindInvalidDialog(MainActivity.this,
                                    new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                        }
                                    }).show();
                            break;
                    }
                }
            });
        } catch (Throwable e){
            com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
        }
    }

    /**
     * Applies the active account's type to the screen: tool visibility, the settings button and
     * its dot, loginProtectView and, if the current page is visible, which of its two inner
     * layouts is shown. It runs on account change and after each animator result.
     */
    private void updateAccountViews() {
        AccountData activedAccount = GalneDexApplication.accountHelper.getActivedAccount();
        if (activedAccount == null) {
            return;
        }
        BaiduLoginBinder baiduBinder = BaiduLoginBinder.getInstance();
        boolean isBaiduAccount = baiduBinder.isBaiduAccount(activedAccount);
        for (ToolTextView toolTextView : toolViews) {
            if (isBaiduAccount && toolTextView.getTTD().id != 2) {
                toolTextView.setVisibility(View.GONE);
            } else {
                toolTextView.setVisibility(View.VISIBLE);
            }
        }

        ImageView setNotes = (ImageView) findViewById(R.id.set_notes);
        // A stored showSetting of 0 means the settings dot is still shown; the settings click
        // handler in onCreate stores 1.
        if (SettingsPrefs.INSTANCE.getShowSetting() != 0) {
            setNotes.setVisibility(View.INVISIBLE);
        } else {
            setNotes.setVisibility(View.VISIBLE);
        }
        ImageButton set = (ImageButton) findViewById(R.id.image_setting);
        if (isBaiduAccount) {
            setNotes.setVisibility(View.INVISIBLE);
            set.setVisibility(View.INVISIBLE);
        } else {
            set.setVisibility(View.VISIBLE);
        }

        if (isBaiduAccount) {
            loginProtectView.setVisibility(View.GONE);
        } else {
            // For other accounts loginProtectView is made visible only after the first body-check
            // result; before that its visibility is left as it is.
            if (bodyCheckShown) {
                loginProtectView.setVisibility(View.VISIBLE);
            }
        }
        if (currentPageView.getVisibility() == View.VISIBLE) {
            RelativeLayout innerBaidu = (RelativeLayout) currentPageView
                    .findViewById(R.id.baidu_rl_body_view);
            RelativeLayout innerYY = (RelativeLayout) currentPageView
                    .findViewById(R.id.yy_rl_body_view);

            if (isBaiduAccount) {
                innerBaidu.setVisibility(View.VISIBLE);
                innerYY.setVisibility(View.GONE);
                final AccountData baiduAccount = activedAccount;
                Button btnRemoveAccount = (Button) innerBaidu
                        .findViewById(R.id.baidu_btn_remove_acount);
                Button btnJumpBaiduSecCenter = (Button) innerBaidu
                        .findViewById(R.id.baidu_btn_jump_baidumgr);
                // hasOnClickListeners keeps each button at one listener across repeated calls; the
                // remove listener keeps the account that was active when it was attached.
                if (!btnRemoveAccount.hasOnClickListeners()) {
                    btnRemoveAccount.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            confirmRemoveAccount(baiduAccount);
                        }
                    });
                }
                if (!btnJumpBaiduSecCenter.hasOnClickListeners()) {
                    btnJumpBaiduSecCenter.setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            openBaiduSecurityCenter();
                        }
                    });
                }
            } else {
                innerBaidu.setVisibility(View.GONE);
                innerYY.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Opens the companion app's launcher activity in a new task when that app is installed;
     * otherwise opens the service's web page in a browser. Any Throwable, such as no activity
     * being able to handle the view intent, is swallowed.
     */
    private void openBaiduSecurityCenter() {
        try {
            ResolveInfo info = findLauncherActivity("com.baidu.passport.securitycenter");
            if (info != null) {
                String className = info.activityInfo.name;
                Intent i = new Intent(Intent.ACTION_MAIN);
                i.addCategory(Intent.CATEGORY_LAUNCHER);
                i.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
                i.setComponent(new ComponentName("com.baidu.passport.securitycenter", className));
                startActivity(i);
            } else {
                Uri uri = Uri.parse("https://passport.baidu.com/export/app/index.html");
                Intent intent1 = new Intent(Intent.ACTION_VIEW, uri);
                intent1.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(intent1);
            }
        } catch (Throwable e) {
        }
    }

    /**
     * Stores whether the user asked for this check before starting a new UpdateChecker, so
     * versionCheckListener knows whether to toast a no-update result.
     */
    public void checkVersion(boolean manual) {
        manualCheck = manual;
        UpdateChecker apkChecker = new UpdateChecker(this.getApplicationContext(),
                versionCheckListener);
        apkChecker.checkVersion();
    }

    /**
     * Shows the scanned app info for confirmation. The positive button carries the cancel text and
     * declines via cancelQrLogin; the negative button carries OK and proceeds with qrLogin. Both
     * report the second QR step with their outcome.
     */
    public void showQrLoginConfirm(final String appInfo) {
        String message = String.format(getString(R.string.qrcode_saomiao_success), appInfo);

        CustomDialog.CustomDialogBuilder builder = new CustomDialog.CustomDialogBuilder(this);
        builder.setTitleRes(R.string.qrcode_title);
        builder.setMessage(message);
        builder.setGravity(Gravity.CENTER);
        builder.setPositiveButtonRes(R.string.comm_btn_cancel, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ActionReporter
                        .reportActionResult(UserAction.ACTION_QR_code_step2, ActionResult.ACTION_CANCEL);
                cancelQrLogin();
            }
        });
        builder.setNegativeButtonRes(R.string.comm_btn_ok, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                ActionReporter
                        .reportActionResult(UserAction.ACTION_QR_code_step2, ActionResult.ACTION_SUBMIT);
                qrLogin(appInfo);
            }
        });
        builder.create().show();
    }

    public void exitApp() {
        GalneDexApplication.handleExitPress();
    }

    /**
     * requestCode and resultCode are not checked: any non-null data Intent is treated as a scan,
     * and its uri extra is passed to handleScannedQr.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        if (data != null) {
            String uri = data.getStringExtra("uri");
            ActionReporter.reportAction(UserAction.ACTION_QR_code_step1);
            handleScannedQr(uri);
        }
    }

    /**
     * Sets up the screen in an order later steps rely on: redirect when no account is active,
     * register the receiver and handle a push, inflate the layout, wire the header, build the
     * pager and animator, build the tool grid before refreshUserInfo and pullLoginLogSummary index
     * it, check the version, then schedule the first secure refresh.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setFinishEnabled(false);
        // A pending long-home flag is consumed here; otherwise needLock is set to true.
        if (SettingsPrefs.INSTANCE.isLongHome()) {
            SettingsPrefs.INSTANCE.setLongHome(false);
        } else {
            SettingsPrefs.INSTANCE.setNeedLock(true);
        }

        // Without an active account the user goes to binding and nothing below runs, including
        // receiver registration; the try block in onDestroy absorbs the unregister call that then
        // fails.
        if (GalneDexApplication.accountHelper.getActivedAccount() == null) {
            startActivity(new Intent(this, LoginBindActivity.class));
            finish();
            return;
        }
        LoginRecordNewActivity.lastPassport = GalneDexApplication.accountHelper.getActivedAccount()
                .mPassport;

        BaiduManager.getInstance().tryShowCompanyChangeTips(this);
        BaiduLoginBinder baiduBinder = BaiduLoginBinder.getInstance();
        boolean isBaiduAccount = baiduBinder
                .isBaiduAccount(GalneDexApplication.accountHelper.getActivedAccount());

        IntentFilter filter = new IntentFilter();
        filter.addAction("yy.intent.action.CHANGE_ACCOUNT");
        filter.addAction("yy.intent.action.CHANGE_SECRET");
        filter.addAction("yy.intent.action.ADD_ACCOUNT");
        filter.addAction("yy.intent.action.REMOVE_ACCOUNT");
        filter.addAction("yy.intent.action.UPDATE_ACCOUNT");
        filter.addAction("yy.intent.action.START_BODY_CHECK");
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(accountReceiver, filter);

        // for push
        handlePushIntent(getIntent());
        setContentView(R.layout.activity_main);

        StatusBarHelper.with(this).titleBar(findViewById(R.id.main_title_tv)).init();

        final ImageView setNotes = (ImageView) findViewById(R.id.set_notes);
        if (SettingsPrefs.INSTANCE.getShowSetting() != 0) {
            setNotes.setVisibility(View.INVISIBLE);
        } else {
            setNotes.setVisibility(View.VISIBLE);
        }
        ImageButton set = (ImageButton) findViewById(R.id.image_setting);
        set.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Clicking settings hides the dot and stores 1, so the dot stays hidden on later
                // launches.
                setNotes.setVisibility(View.INVISIBLE);
                SettingsPrefs.INSTANCE.setShowSetting(1);
                Intent intent = new Intent(MainActivity.this, SetActivity.class);
                startActivity(intent);
            }
        });

        if (isBaiduAccount) {
            setNotes.setVisibility(View.INVISIBLE);
            set.setVisibility(View.INVISIBLE);
        }

        nicknameView = (TextView) findViewById(R.id.main_title_name_show);
        avatarView = (AsyncImageView) findViewById(R.id.image_user);
        avatarView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The user center opens only for accounts not flagged by isBaiduAccount.
                if (!BaiduLoginBinder.getInstance().isBaiduAccount(
                        GalneDexApplication.accountHelper.getActivedAccount())) {
                    WebActivity.openUserCenter(MainActivity.this);
                }
            }
        });

        setupAccountPager();
        currentPageView = (RelativeLayout) accountPager.getCurrentItemView();

        // The animator runs three steps. When progress ends offline it shows the unavailable state
        // and turns the progress red after a 1 s delay; onResult reveals the page and login
        // protection, starts the scan animation only if the network was available, and sets
        // bodyCheckShown.
        bodyCheckView = new BodyCheckAnimator(this);
        bodyCheckView.setTotalSteps(3);
        bodyCheckView.setListener(new BodyCheckAnimator.BodyCheckListener() {
            @Override
            public void onProgressDone(BodyCheckAnimator view) {
                bodyCheckView.setRunning(false);
                if (NetworkUtils.isConnected(MainActivity.this)) {
                    bodyCheckView.hideNetworkAvailable();
                } else {
                    bodyCheckView.hideNetworkAvailable();
                    bodyCheckView.showNetworkUnavailable();

                    getWindow().getDecorView().postDelayed(new Runnable() {
                        @Override
                        public void run() {
                            bodyCheckView.setProgressColor(getResources().getColor(
                                    R.color.bodycheck_score_red));
                        }
                    }, 1000L);
                }
            }

            @Override
            public void onResult(BodyCheckAnimator view, boolean isNetworkAvailable) {
                bodyCheckView.setNetworkVisibility(View.INVISIBLE);
                currentPageView.setVisibility(View.VISIBLE);
                loginProtectView.setVisibility(View.VISIBLE);

                refreshSecretKeyView();

                if (isNetworkAvailable) {
                    BodyCheckThread.instance.startScanAnimation();
                }
                bodyCheckShown = true;
                updateAccountViews();
            }
        });

        loginProtectView = (RelativeLayout) findViewById(R.id.rl_login_protect);
        secretKeyView = (AeSecretKeyView) findViewById(R.id.login_protect_view_secret_key);

        findViewById(R.id.trust_device_btn_link).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opened with request code 0; onActivityResult does not filter on that code.
                startActivityForResult(new Intent(MainActivity.this,
                        ManageTrustDeviceActivity.class), 0);
                ActionReporter.reportAction(UserAction.ACTION_trustdev_show_click);
            }
        });

        // scan qr code
        findViewById(R.id.iv_qr_code).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                openQrScanner();
            }
        });

        setupToolGrid();

        refreshUserInfo();
        pullLoginLogSummary();

        // Offline, the notes icon still appears when the version last recorded by SecLogStore is
        // newer than the local one; online, a fresh check runs and firstNetworkCheck is cleared.
        String localVersion = GalneDexApplication.getVersionName();
        String checkedVersion = SecLogStore.getInstance().getCheckedVersion();
        if (NetworkUtils.isConnected(MainActivity.this)) {
            checkVersion(false);
            firstNetworkCheck = false;
        } else {
            if (VersionUtils.compareVersion(localVersion, checkedVersion) < 0) {
                VersionUtils.showNotesIcon(MainActivity.this);
            }
        }

        checkCrashLog();
        // A needbuild extra opens the binding screen in add mode on top of this one, without
        // finishing it.
        if (getIntent().getBooleanExtra("needbuild", false)) {
            Intent intent = new Intent(MainActivity.this, LoginBindActivity.class);
            intent.putExtra("add_build", "add_build");
            startActivity(intent);
        }

        scheduleSecureRefresh();
    }

    /**
     * Cancels the pending refresh, stops the key view and dismisses the popup if it is showing;
     * unregisterReceiver throws when the receiver was never registered, which the empty catch
     * absorbs.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (refreshFuture != null) {
            refreshFuture.cancel(false);
            refreshFuture = null;
        }

        if (secretKeyView != null) {
            secretKeyView.stop();
        }

        if (accountReceiver != null) {
            try {
                unregisterReceiver(accountReceiver);
            } catch (Exception e) {
            }
        }

        if (popupWindow != null && popupWindow.isShowing()) {
            popupWindow.dismiss();
            popupWindow = null;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back is consumed and handed to the application's exit handling instead of the default
        // finish.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            exitApp();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * A FORCE_LOGOUT action replaces this screen with the binding screen; any other new intent
     * re-runs the tips check and push handling and refreshes the log summary and key view.
     */
    @Override
    protected void onNewIntent(Intent intent) {
        LogUtils2.debug(this, "MainActivity onNewIntent");
        if (intent == null) {
            return;
        }

        if ("yy.intent.action.FORCE_LOGOUT".equals(intent.getAction())) {
            startActivity(new Intent(this, LoginBindActivity.class));
            finish();
        } else {
            BaiduManager.getInstance().tryShowCompanyChangeTips(this);

            // for push
            handlePushIntent(intent);
            pullLoginLogSummary();
            refreshSecretKeyView();
            super.onNewIntent(intent);
        }
    }

    /**
     * Sets the thread's result-ready flag back to true, the same state startBodyCheck gives a new
     * thread, and reports the pause to the HiidoSDK statistics library.
     */
    @Override
    protected void onPause() {
        super.onPause();
        if (BodyCheckThread.instance != null) {
            BodyCheckThread.instance.setResultReady(true);
        }
        com.yy.hiidostatis.api.HiidoSDK.instance().onPause(this, com.yy.hiidostatis.api.HiidoSDK.PageActionReportOption.REPORT_ON_FUTURE_RESUME);
    }

    /**
     * Toasts when the network is down on returning to this screen, then calls
     * SettingsPrefs.resume.
     */
    @Override
    protected void onRestart() {
        super.onRestart();
        if (!NetworkUtils.isConnected(this)) {
            ToastUtils.showShort(R.string.current_network_not_available);
        }
        SettingsPrefs.INSTANCE.resume();
    }

    /**
     * Each resume re-queries the login lock, refreshes the key view and calls startBodyCheck; a
     * restart happens only when its conditions hold, or when refreshPending forced one by clearing
     * the thread's started flag.
     */
    @Override
    protected void onResume() {
        super.onResume();
        queryLoginLock();
        refreshSecretKeyView();
        if (refreshPending) {
            refreshPending = false;
            if (BodyCheckThread.instance != null) {
                BodyCheckThread.instance.setStarted(false);
            }
        }
        startBodyCheck(GalneDexApplication.accountHelper.getActivedAccount());

        com.yy.hiidostatis.api.HiidoSDK.instance().onResume(0L, this);
    }
}
