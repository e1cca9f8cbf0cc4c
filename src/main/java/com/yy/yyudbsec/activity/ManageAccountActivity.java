/*
 * Lists the locally stored accounts and lets the user switch the active one, unbind one, or start
 * adding another. Tapping or long-pressing a row opens an action sheet. Choosing unbind deletes at
 * once for accounts BaiduLoginBinder reports as Baidu. Any other account first goes through a
 * LoginBindReq carrying the entered password and is deleted only when the server answers uiStatus
 * 0. The accounts list is shared with AccountListAdapter, so each refresh clears and refills it in
 * place and then notifies the adapter. onResume reloads the list and then sends one
 * QueryLoginLockReq per account to update each account's yyid.
 */
package com.yy.yyudbsec.activity;

import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.animation.AnimationUtils;
import android.view.animation.LayoutAnimationController;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;

import app.mask.PasswordUtils;
import com.yy.android.udbsec.R;
import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.baidu.BaiduLoginBinder;
import com.yy.yyudbsec.db.AccountData;
import com.yy.yyudbsec.logging.LogEntry;
import com.yy.yyudbsec.net.ProtoManager;
import com.yy.yyudbsec.net.ResultCallback;
import com.yy.yyudbsec.protocol.pack.BaseReq;
import com.yy.yyudbsec.protocol.pack.BaseRes;
import com.yy.yyudbsec.protocol.pack.v2.LoginBindReq;
import com.yy.yyudbsec.protocol.pack.v2.LoginBindRes;
import com.yy.yyudbsec.protocol.pack.v2.QueryLoginLockReq;
import com.yy.yyudbsec.protocol.pack.v2.QueryLoginLockRes;
import com.yy.yyudbsec.report.ActionReporter;
import com.yy.yyudbsec.report.UserAction;
import com.yy.yyudbsec.token.TokenGenerator;
import com.yy.yyudbsec.utils.CryptoUtils;
import com.yy.yyudbsec.utils.ReqHeaders;
import com.yy.yyudbsec.utils.ToastUtils;
import com.yy.yyudbsec.widget.ActionSheetDialog;
import com.yy.yyudbsec.widget.AppBar;
import com.yy.yyudbsec.widget.CommonPWEditText;
import com.yy.yyudbsec.widget.CustomDialog;
import com.yy.yyudbsec.widget.a.AccountListAdapter;

import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class ManageAccountActivity extends BaseActivity {

    /**
     * Backing list handed to AccountListAdapter in onCreate; it is changed in place and never
     * reassigned, so the adapter keeps seeing the same object.
     */
    private List<AccountData> accounts = new ArrayList<>();
    ListView accountListView;
    private AccountListAdapter accountAdapter;

    /**
     * Context of the in-flight unbind request; set to null when the progress dialog is cancelled,
     * so a reply arriving later is ignored by the callback.
     */
    private String pendingRequestId;

    /**
     * Sends an unbind request with bindStatus 0 and the encoded password, and on uiStatus 0
     * deletes the account locally using the yyuid from the reply. The password dialog is passed in
     * so it stays open on failure and is dismissed only on success.
     */
    private void verifyPasswordAndDelete(final DialogInterface dialog, String passport, String password) {
        // An empty password never reaches the network; the dialog stays open and a toast asks for
        // input.
        if (TextUtils.isEmpty(password)) {
            ToastUtils.showShort(R.string.tip_password_required);
            return;
        }

        LoginBindReq req = new LoginBindReq();
        ReqHeaders.populateHeaders(req);
        req.token = CryptoUtils.encodePassword(password);
        req.passport = passport;
        req.bindStatus = 0;
        // Remember this request's context before sending, so the callback can tell a cancelled
        // wait from a live one.
        pendingRequestId = req.context;

        showProgressFromRes(R.string.tip_waiting, new DialogInterface.OnCancelListener() {
            @Override
            public void onCancel(DialogInterface dialog) {
                pendingRequestId = null;
            }
        });

        ProtoManager.getInstance().send(req, new ResultCallback() {
            @Override
            public void onResult(BaseReq baseReq, BaseRes res, LogEntry logEntry) {
                logEntry.activity = ManageAccountActivity.class.getSimpleName();
                // Called before the cancel check, so it runs whether or not the user cancelled the
                // wait.
                showProgress(null, null);
                if (pendingRequestId == null) {
                    return;
                }
                LoginBindRes bindRes = (LoginBindRes) res;
                switch (bindRes.uiStatus) {
                    case 0:
                        long yyuid = bindRes.yyuid;
                        dialog.dismiss();
                        // With more than one account: delete, hand the active role to the first
                        // remaining account if the deleted one was active, and redraw. With only
                        // one, delete it and go to LoginBindActivity. The count comes from the
                        // list as last refreshed, not from storage.
                        if (accounts.size() > 1) {
                            AccountData accountData = GalneDexApplication.accountHelper.getActivedAccount();
                            GalneDexApplication.accountHelper.deleteAccount(yyuid);
                            List<AccountData> list = GalneDexApplication.accountHelper.getAllAccount();
                            // accountData was read before deleteAccount, so it still shows whether
                            // the deleted account was the active one.
                            if (accountData.mYYUid == yyuid) {
                                GalneDexApplication.accountHelper
                                        .changeActiveAccount(yyuid, list.get(0).mYYUid);
                            }
                            refreshAccounts();
                        } else {
                            GalneDexApplication.accountHelper.deleteAccount(yyuid);
                            goToLoginBind();
                        }
                        break;
                    // Any other uiStatus shows the server's message and leaves the password dialog
                    // open for another try.
                    default:
                        ToastUtils.showShort(bindRes.getMessage(ManageAccountActivity.this));
                        break;
                }
            }
        });
    }

    /**
     * Item positions match the id array: position 0 sets the account as default, position 1
     * unbinds it.
     */
    private void showAccountMenu(final AccountData account) {
        //收到点击消息后显示设置默认账号和删除账号的动作栏
        String[] items = new String[]{
                getString(R.string.manage_account_set_as_default),
                getString(R.string.manage_account_unbind)
        };
        ActionSheetDialog dlg = new ActionSheetDialog(this);
        dlg.addItems(items, new int[]{R.id.set_default_account_button_id, R.id.remove_account_id});
        dlg.setCancelText(R.string.manage_account_cancel);
        dlg.setListener(new ActionSheetDialog.OnActionItemClickListener() {
            @Override
            public void onItemClick(DialogInterface dialog, int position) {
                Log.i("ManageAccountActivity", "onActionItemClick " + position);
                if (position == 0) {
                    Log.i("ManageAccountActivity", "onActionItemClick 0");
                    switchAccount(account);
                } else if (position == 1) {
                    Log.i("ManageAccountActivity", "onActionItemClick 1");
                    // Baidu accounts are removed locally without a password check; all others must
                    // pass verifyPasswordAndDelete through the password dialog.
                    if (BaiduLoginBinder.getInstance().isBaiduAccount(account)) {
                        removeAccount(account);
                    } else {
                        showPasswordDialog(account);
                    }
                }
            }
        });
        Log.i("ManageAccountActivity", "show action sheet dialog");
        dlg.show();
    }

    /**
     * Local-only removal used for Baidu accounts. Example: with accounts A (active) and B,
     * removing A deletes it, getAllAccount returns [B], and changeActiveAccount(A, B) makes B
     * active before the list is redrawn.
     */
    private void removeAccount(AccountData account) {
        if (accounts.size() > 1) {
            long yyuid = account.mYYUid;
            AccountData accountData = GalneDexApplication.accountHelper.getActivedAccount();
            GalneDexApplication.accountHelper.deleteAccount(yyuid);
            List<AccountData> list = GalneDexApplication.accountHelper.getAllAccount();
            if (accountData.mYYUid == yyuid) {
                GalneDexApplication.accountHelper
                        .changeActiveAccount(yyuid, list.get(0).mYYUid);
            }
            refreshAccounts();
        } else {
            GalneDexApplication.accountHelper.deleteAccount(account.mYYUid);
            goToLoginBind();
        }
    }

    /**
     * The hint shows the account's passport passed through PasswordUtils.maskSpan with arguments
     * 2, 2 and 5, so the user sees which account is being unbound.
     */
    private void showPasswordDialog(final AccountData dataToDelete) {
        final LinearLayout dialogView = (LinearLayout) getLayoutInflater()
                .inflate(R.layout.delete_account_password_dialog, null);
        final CommonPWEditText passwordInput = (CommonPWEditText) dialogView.findViewById(R.id.verify_password);
        final EditText editText = passwordInput.getEditText();
        editText.setHint(getString(R.string.input_account_password,
                PasswordUtils.maskSpan(dataToDelete.mPassport, 2, 2, 5)));
        CustomDialog.CustomDialogBuilder dialogBuilder = new CustomDialog.CustomDialogBuilder(this);
        dialogBuilder.setTitleRes(R.string.manager_account_delete);
        dialogBuilder.setMessageRes(R.string.delete_account_verify_password);
        dialogBuilder.setGravity(Gravity.CENTER_VERTICAL | Gravity.CENTER_HORIZONTAL).setCustomView(dialogView);
        dialogBuilder.setNegativeButtonRes(R.string.comm_btn_cancel, new CustomDialog.EmptyClickListener() {
            @Override
            public void onClick(final DialogInterface dialog, int which) {
                dialog.dismiss();
                // Cancelling also redraws the list, which runs refreshAccounts' redirect if the
                // remaining accounts are all Baidu accounts.
                refreshAccounts();
            }
        });
        dialogBuilder.setPositiveButtonRes(R.string.comm_btn_ok, new CustomDialog.EmptyClickListener() {

            @Override
            public void onClick(final DialogInterface dialog, int which) {
                CommonPWEditText passwordInput1 =
                        (CommonPWEditText) dialogView.findViewById(R.id.verify_password);
                String password = passwordInput1.getText();
                // The dialog itself is handed on so verifyPasswordAndDelete can dismiss it only
                // after the server accepts the password.
                verifyPasswordAndDelete(dialog, dataToDelete.mPassport, password);
            }
        });
        CustomDialog dialog = dialogBuilder.create();
        dialog.show();

        // Requests the soft keyboard for the password field 600 ms after the dialog is shown; the
        // one-shot Timer cancels itself after the call.
        final Timer timer = new Timer();
        timer.schedule(new TimerTask() {
            @Override
            public void run() {
                InputMethodManager inputManager = (InputMethodManager) getSystemService(
                        Context.INPUT_METHOD_SERVICE);
                inputManager.showSoftInput(editText, 0);
                timer.cancel();
            }
        }, 600);
    }


    /**
     * Reloads the shared list from storage, treating a null result as empty, then redraws it with
     * the list layout animation.
     */
    private void refreshAccounts() {
        accounts.clear();
        List<AccountData> accounts1 = GalneDexApplication.accountHelper.getAllAccount();
        if (accounts1 != null) {
            accounts.addAll(accounts1);
        }
        // Starts as true, so an empty list also counts as all-Baidu.
        boolean allBaiduAccount = true;
        for (AccountData accountData : accounts) {
            if (!BaiduLoginBinder.getInstance().isBaiduAccount(accountData)) {
                allBaiduAccount = false;
                break;
            }
        }

        // An empty list or one holding only Baidu accounts sends the user to MainActivity and
        // finishes this screen instead of drawing the list.
        if (allBaiduAccount) {
            goToMain();
            return;
        }

        accountAdapter.notifyDataSetChanged();
        // Setting the same adapter again rebuilds the rows before the layout animation is
        // attached.
        accountListView.setAdapter(accountAdapter);
        LayoutAnimationController anim = AnimationUtils.loadLayoutAnimation(this, R.anim.list_layout_animation);
        accountListView.setLayoutAnimation(anim);
    }

    /**
     * Does nothing when the chosen account is already active; otherwise reports the swap, moves
     * the active role from the current account to the chosen one, and calls openMainOrLogin.
     */
    private void switchAccount(AccountData account) {
        if (GalneDexApplication.accountHelper.getActivedAccount().mYYUid == account.mYYUid) {
            return;
        }
        ActionReporter.reportAction(UserAction.ACTION_ACCOUNT_SWAP);

        GalneDexApplication.accountHelper.changeActiveAccount(
                GalneDexApplication.accountHelper.getActivedAccount().mYYUid, account.mYYUid);
        openMainOrLogin();
    }

    /**
     * Sends one lock query per account without waiting for the others. Each callback updates only
     * its own account's yyid and notifies the adapter only when the value actually changed; a
     * non-zero resCode leaves the account untouched.
     */
    private void queryLoginLocks() {
        for (final AccountData account : accounts) {

            QueryLoginLockReq req = new QueryLoginLockReq();
            ReqHeaders.populateHeaders(req);
            req.token = GalneDexApplication.getAppInstId();
            req.passport = account.mPassport;
            // loginId is a token built from the account's passport, yyuid and stored token.
            req.loginId = TokenGenerator
                    .generateToken(account.mPassport, account.mYYUid, account.mToken);
            ProtoManager.getInstance().send(req, new ResultCallback() {
                @Override
                public void onResult(BaseReq reqq, BaseRes res, LogEntry logEntry) {
                    QueryLoginLockRes queryLoginLockRes = (QueryLoginLockRes) res;
                    if (queryLoginLockRes.resCode != 0) {
                        //failed
                        return;
                    }
                    if (account.mYyid != queryLoginLockRes.yyid) {
                        account.mYyid = queryLoginLockRes.yyid;
                        accountAdapter.notifyDataSetChanged();
                    }
                }
            });
        }

    }

    /**
     * Finishing after the start removes this screen from the back stack.
     */
    private void goToLoginBind() {
        Intent newIntent = new Intent(this, LoginBindActivity.class);
        startActivity(newIntent);
        finish();
    }

    private void goToMain() {
        Intent newIntent = new Intent(this, MainActivity.class);
        startActivity(newIntent);
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_manage_account);

        accountListView = (ListView) findViewById(R.id.manage_account_lv_list);
        accountAdapter = new AccountListAdapter(this, accounts);
        accountListView.setAdapter(accountAdapter);
        // Long press and tap both open the same action sheet; the row index maps straight into
        // accounts because the list has no header rows.
        accountListView.setOnItemLongClickListener(new AdapterView.OnItemLongClickListener() {
            @Override
            public boolean onItemLongClick(AdapterView<?> adapterView, View view, int i, long l) {
                AccountData account = accounts.get(i);
                showAccountMenu(account);
                return true;
            }
        });
        accountListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
                AccountData account = accounts.get(i);
                showAccountMenu(account);
            }
        });

        AppBar appBar = (AppBar) findViewById(R.id.app_bar);
        appBar.setOnActionClickListener(new AppBar.OnActionClickListener() {
            @Override
            public void onActionClick(AppBar appBar, View view) {
                // The add action is reported with the current count before the cap check, so
                // refused attempts are reported too; at 10 or more accounts a toast refuses the
                // add.
                ActionReporter.reportActionWithNumber(UserAction.ACTION_ACCOUNT_ADD, accounts.size());
                if (accounts != null && accounts.size() >= 10) {
                    ToastUtils.showShort("最多只能绑定10个帐号");
                    return;
                }
                String pkgname = getPackageName();

                String classname = MainActivity.class.getName();

                // LoginBindActivity is opened with the add_build extra and is given MainActivity's
                // component under the SHOULD_GO_BACK_TO_ACTIVITY extra.
                ComponentName comp = new ComponentName(pkgname, classname);
                Intent intent = new Intent(getApplicationContext(), LoginBindActivity.class);
                intent.putExtra("add_build", "add_build");
                intent.putExtra("yy.intent.extra.SHOULD_GO_BACK_TO_ACTIVITY", comp);
                startActivity(intent);
            }
        });
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // A re-delivered intent reloads the list from storage.
        refreshAccounts();
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Lock queries go out after the refresh so they run over the freshly loaded accounts.
        refreshAccounts();
        queryLoginLocks();
    }
}
