/*
 * Shows the login-protection page for the active account: an umbrella image that reflects its
 * token status, a toggle that asks for confirmation and then sends a ChangeTokenStatusReq, a
 * secret-key view and a link to trusted devices. refreshUi reads the active account from
 * accountHelper and keeps protectState in step with it, so it can tell a real switch, which
 * animates, from a plain redraw. Account broadcasts, onNewIntent and onActivityResult all lead
 * back to refreshUi and refreshSecretKey. A request id saved before sending lets a cancelled
 * progress dialog cause the late response to be ignored. onCreate and onDestroy report the entry
 * time and the time spent on the page.
 */
package com.yy.yyudbsec.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import com.yy.android.udbsec.R;
import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.db.AccountData;
import com.yy.yyudbsec.report.ActionReporter;
import com.yy.yyudbsec.report.UserAction;
import com.yy.yyudbsec.report.ActionResult;
import com.yy.yyudbsec.protocol.pack.BaseReq;
import com.yy.yyudbsec.protocol.pack.BaseRes;
import com.yy.yyudbsec.protocol.pack.v2.ChangeTokenStatusReq;
import com.yy.yyudbsec.protocol.pack.v2.ChangeTokenStatusRes;
import com.yy.yyudbsec.utils.ToastUtils;
import com.yy.yyudbsec.utils.LogUtils2;
import com.yy.yyudbsec.utils.ReqHeaders;
import com.yy.yyudbsec.widget.AppBar;
import com.yy.yyudbsec.widget.SecretKeyView;
import com.yy.yyudbsec.widget.CustomDialog;
import com.yy.yyudbsec.token.TokenGenerator;
import com.yy.yyudbsec.net.ProtoManager;
import com.yy.yyudbsec.net.ResultCallback;
import com.yy.yyudbsec.logging.LogEntry;

/**
 * 该类用来 显示 和处理"安全防护" 的页面 认证码显示，保护状态 状态值说明 0 未保护  ，1 已保护
 */
public class LoginProtectActivity extends BaseActivity {

  private View umbrellaView = null;
  private TextView switchText = null;
  private SecretKeyView secretKeyView = null;
  private AppBar appBar = null;
  private AccountData accountData;
  /**
   * Last state drawn by refreshUi, 0 off and 1 on. Because it starts at 0, an account that is
   * already protected plays the opening animation the first time the page is shown.
   */
  private int protectState = 0;
  private long pageStartTime = 0;  // 页面打点时间起始值
  /**
   * Read only in onCreate: while it is 0 no entry cost is reported, and otherwise the gap from it
   * to onCreate is reported.
   */
  public static long lastEnterTime = 0;  // 上一次进入的时间戳
  /**
   * The req.context of the change in flight. Cancelling the progress dialog sets it to null, and
   * the callback then ignores the response.
   */
  private String pendingRequestId = null;

  /**
   * The positive slot carries the cancel label and only dismisses and reports a cancel. onOk is
   * attached to the negative slot, which carries the ok label.
   */
  private void showConfirmDialog(String title, String msg, DialogInterface.OnClickListener onOk) {
    new CustomDialog.CustomDialogBuilder(this)
        .setTitle(title)
        .setMessage(msg)
        .setPositiveButtonRes(R.string.comm_btn_cancel, new DialogInterface.OnClickListener() {
          @Override
          public void onClick(DialogInterface dialog, int which) {
            dialog.dismiss();
            ActionReporter.reportActionResult(UserAction.ACTION_LoginProtect, ActionResult.ACTION_CANCEL);
          }
        })
        .setNegativeButtonRes(R.string.comm_btn_ok, onOk)
        .create().show();
  }

  /**
   * An account switch redraws the whole page and the key, while a secret change refreshes only the
   * key.
   */
  private BroadcastReceiver accountChangeReceiver = new BroadcastReceiver() {
    @Override
    public void onReceive(Context context, Intent intent) {
      String action = intent.getAction();
      if ("yy.intent.action.CHANGE_ACCOUNT".equals(action)) {
        refreshUi();
        refreshSecretKey();
      } else if ("yy.intent.action.CHANGE_SECRET".equals(action)) {
        refreshSecretKey();
      }
    }
  };

  /**
   * Called once from onCreate and paired with unregisterAccountReceiver in onDestroy.
   * Unregistering a receiver that was never registered throws IllegalArgumentException.
   */
  private void registerAccountReceiver() {
    IntentFilter filter = new IntentFilter();
    filter.addAction("yy.intent.action.CHANGE_ACCOUNT");
    filter.addAction("yy.intent.action.CHANGE_SECRET");
    registerReceiver(accountChangeReceiver, filter);
  }

  private void unregisterAccountReceiver() {
    unregisterReceiver(accountChangeReceiver);
  }

  /**
   * Returns early when no account is active, so the key view is refreshed only while an account
   * exists.
   */
  private void refreshSecretKey() {
    if (GalneDexApplication.accountHelper.getActivedAccount() == null) {
      return;
    }
    // 刷新 认证码
    if (secretKeyView != null) {
      secretKeyView.refresh();
    }
  }

  private void initViews() {
    umbrellaView = findViewById(R.id.login_protect_img_umbrella);
    switchText = (TextView) findViewById(R.id.login_protect_txt_switch);
    secretKeyView = (SecretKeyView) findViewById(R.id.login_protect_view_secret_key);
    appBar = (AppBar) findViewById(R.id.app_bar);
    appBar.setOnActionClickListener(new AppBar.OnActionClickListener() {

      @Override
      public void onActionClick(AppBar appbar, View btn4) {
        WebActivity.openSafeCoefficient(LoginProtectActivity.this);
      }
    });
    findViewById(R.id.login_protect_layout_switch).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        onSwitchClicked();
      }
    });
    // 信任设备
    findViewById(R.id.trust_device_btn_link).setOnClickListener(new View.OnClickListener() {
      @Override
      public void onClick(View v) {
        // Started for a result so that onActivityResult redraws the protection state on return.
        // The request code 0 is not checked.
        startActivityForResult(new Intent(LoginProtectActivity.this, ManageTrustDeviceActivity.class), 0);
        ActionReporter.reportAction(UserAction.ACTION_trustdev_show_click);
      }
    });
  }

  /**
   * Stores the active account in accountData on every call, and onSwitchClicked and
   * onChangeStatusSuccess use that field later. With no active account the field becomes null and
   * nothing is redrawn.
   */
  private void refreshUi() {
    accountData = GalneDexApplication.accountHelper.getActivedAccount();
    if (accountData == null) {
      return;
    }

    // Example: after a successful enable, protectState is 0 and mTokenStatus is 1, so the open
    // animation plays once. protectState then becomes 1, and later redraws show the static open
    // image.
    if (1 == accountData.mTokenStatus) {
      if (1 == protectState) {
        // 已是开状态，直接显示开伞图
        umbrellaView.setBackgroundResource(R.drawable.login_protect_umbrella_1);
      } else {
        // 状态切换，播放开伞动画
        AnimationDrawable umbrellaAnim = (AnimationDrawable) getResources()
            .getDrawable(R.drawable.login_protect_umbrella_open);
        umbrellaView.setBackgroundDrawable(umbrellaAnim);
        umbrellaAnim.start();
      }

      protectState = 1;
      // 开伞 显示"关闭安全防护"
      switchText.setText(R.string.close_login_protect);
    } else {
      if (0 == protectState) {
        // 已是关状态，直接显示收伞图
        umbrellaView.setBackgroundResource(R.drawable.login_protect_umbrella_7);
      } else {
        // 状态切换，播放收伞动画
        AnimationDrawable umbrellaAnim = (AnimationDrawable) getResources()
            .getDrawable(R.drawable.login_protect_umbrella_close);
        umbrellaView.setBackgroundDrawable(umbrellaAnim);
        umbrellaAnim.start();
      }

      protectState = 0;
      // 收伞 显示"开启安全防护"
      switchText.setText(R.string.open_login_protect);
    }
    // 优先显示昵称。
    if (TextUtils.isEmpty(accountData.mNickName)) {
      appBar.setTitle(accountData.mPassport);
    } else {
      appBar.setTitle(accountData.mNickName);
    }
  }

  /**
   * "安全防护"状态 切换按钮被点击，弹出窗口提示用户确认
   */
  private void onSwitchClicked() {
    ActionReporter.reportAction(UserAction.ACTION_firstpage_login_protect_button);
    // Null when refreshUi found no active account. The tap has already been reported above.
    if (accountData == null) {
      return;
    }
    String title;
    String content;
    // The dialog text describes the opposite of the current status, because confirming flips it.
    if (accountData.mTokenStatus == 1) {
      // 关闭保护
      title = getResources().getString(R.string.close_login_protect);
      content = getResources().getString(R.string.close_login_protect_warnning);
    } else {
      // 开启保护
      title = getResources().getString(R.string.open_login_protect);
      content = getResources().getString(R.string.open_login_protect_warnning);
    }

    ActionReporter.reportAction(UserAction.ACTION_LoginProtect_c);

    showConfirmDialog(title, content, new DialogInterface.OnClickListener() {
      @Override
      public void onClick(DialogInterface dialog, int which) {
        // 点击 开启/关闭 登录保护
        dialog.dismiss();
        ActionReporter.reportActionResult(UserAction.ACTION_LoginProtect,ActionResult.ACTION_SUBMIT);
        submitStatusChange();
      }
    });
  }

  /**
   * Reads the active account again instead of using accountData. The token value is generated from
   * the passport, the uid and the stored token.
   */
  private void submitStatusChange() {
    LogUtils2.info(this, "do change login Protect");
    final AccountData account = GalneDexApplication.accountHelper.getActivedAccount();
    if (account == null) {
      LogUtils2.error(this, "change Protect Err");
      return;
    }

    ChangeTokenStatusReq req = new ChangeTokenStatusReq();
    ReqHeaders.populateHeaders(req);
    req.appId = GalneDexApplication.getAppInstId();
    req.passport = account.mPassport;
    req.tokenValue = TokenGenerator.generateToken(account.mPassport, account.mYYUid,
        account.mToken);
    // A current status of 1 requests 0, and any other value requests 1.
    req.status = (byte) (account.mTokenStatus == 1 ? 0 : 1);

    // The id is stored in the field and also in a final local. A cancel, or a newer request,
    // changes the field, so a stale response fails the comparison in the callback.
    pendingRequestId = req.context;
    final String requestId = req.context;
    DialogInterface.OnCancelListener cancelListener = new DialogInterface.OnCancelListener() {
      @Override
      public void onCancel(DialogInterface dialog) {
        pendingRequestId = null;
      }
    };
    showProgress(getString(R.string.setting_waitting), cancelListener);
    ProtoManager.getInstance().send(req, new ResultCallback() {
      @Override
      public void onResult(BaseReq requestObject, BaseRes responseObject,
          LogEntry logEntry) {
        logEntry.activity = LoginProtectActivity.class.getSimpleName();
        // Runs before the id check, so it also happens for responses that are then ignored.
        showProgress(null, null);
        if (pendingRequestId == null || !pendingRequestId.equals(requestId)) {
          return;
        }
        ChangeTokenStatusRes res = (ChangeTokenStatusRes) responseObject;
        // 0 applies the change, 1 shows the server message as a toast, and 8 shows the exit
        // dialog. Any other value does nothing.
        if (res.uiStatus == 0) {
          onChangeStatusSuccess(res);
        } else if (res.uiStatus == 1) {
          ToastUtils.showLong(res.getMessage(getApplicationContext()));
        } else if (res.uiStatus == 8) {
          showExitDialog();
        }
      }
    });
  }

  void onChangeStatusSuccess(ChangeTokenStatusRes res) {
    LogUtils2.infoFormat(this, "uri: %d, ChangeTokenStatus SUCCESS!", Integer.valueOf(res.resolveStatus()));
    // 重置 accountdata 的状态值
    int newState = 1 - accountData.mTokenStatus;
    GalneDexApplication.accountHelper.updateAccountTokenStatus(newState);
    sendBroadcast(new Intent("yy.intent.action.UPDATE_ACCOUNT"));

    // 刷新 UI
    refreshUi();
    ActionReporter.reportAction((1 == newState) ? UserAction
        .ACTION_login_protect_open : UserAction.ACTION_login_protect_close);

    // Together with the UPDATE_ACCOUNT broadcast above, this lets the main page pick up the new
    // status.
    MainActivity.refreshPending = true;
  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    super.onActivityResult(requestCode, resultCode, data);
    refreshUi();
  }

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.activity_login_protect);
    initViews();
    refreshUi();
    refreshSecretKey();
    registerAccountReceiver();

    // 记录打点：
    // 进入页面耗时
    if (lastEnterTime != 0) {
      // Milliseconds are divided by 1000.0, so a gap of 1500 ms is reported as 1.5 seconds.
      // lastEnterTime is not reset here.
      long enterCost = System.currentTimeMillis() - lastEnterTime;
      ActionReporter.reportActionWithNumber(UserAction.ACTION_firstpage_to_login_protect_page,
        enterCost / 1000.0);
    }
    // The start of the stay, which onDestroy subtracts from the current time in the same way.
    pageStartTime = System.currentTimeMillis();
  }

  @Override
  protected void onDestroy() {
    super.onDestroy();
    // Stops the key view's countdown before the page goes away.
    secretKeyView.cancelCountdown();
    unregisterAccountReceiver();

    // 记录打点：
    // 页面停留时间
    long pageCost = System.currentTimeMillis() - pageStartTime;
    ActionReporter.reportActionWithNumber(UserAction.ACTION_login_protect_page,
        pageCost / 1000.0);
  }

  @Override
  protected void onNewIntent(Intent intent) {
    super.onNewIntent(intent);
    // 更换账号处理
    long yyuid = intent.getLongExtra("yy.intent.extra.YYUID", 0);
    if (yyuid != 0) {
      if (accountData != null && accountData.mYYUid != yyuid) {
        accountData = GalneDexApplication.accountHelper.getActivedAccount();
        refreshUi();
        refreshSecretKey();
        ToastUtils.showShort(R.string.mainpage_change_account_success);
      }
    }
  }
}
