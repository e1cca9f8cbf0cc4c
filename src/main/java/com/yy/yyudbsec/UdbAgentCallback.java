package com.yy.yyudbsec;

import android.app.Activity;
import android.content.Intent;

import com.yy.android.udbauth.open.agent.AccountInfo;
import com.yy.android.udbauth.open.agent.AuthorityProvider;
import com.yy.yyudbsec.activity.LoginBindActivity;
import com.yy.yyudbsec.biz.newGesture.InputGestureLockActivity;
import com.yy.yyudbsec.db.AccountData;
import com.yy.yyudbsec.token.TokenGenerator;
import com.yy.yyudbsec.utils.CryptoUtils;
import com.yy.yyudbsec.utils.SettingsPrefs;

import java.util.ArrayList;
import java.util.List;

/**
 * Answers the UDB auth agent's requests for accounts, tokens and login; the application class
 * installs it through AgentRegistry. A gesture password read from SettingsPrefs acts as the access
 * key. When the getter returns the default passed in, "ccddssee", no password is stored. Otherwise
 * callers must pass the hash of the stored password to list or find accounts. Account data comes
 * from the application's static accountHelper, and each returned AccountInfo carries a token built
 * from the account's passport, uid and stored token.
 */
public class UdbAgentCallback implements AuthorityProvider {

    /**
     * True when getGesturePassword returns anything other than the default passed in, meaning a
     * password is stored.
     */
    private static boolean hasStoredKey() {
        return !SettingsPrefs.INSTANCE.getGesturePassword("ccddssee").equals("ccddssee");
    }

    /**
     * Returns the hash that verifyKey compares against, or null when no password is stored.
     */
    public static String getStoredKey() {
        String key = SettingsPrefs.INSTANCE.getGesturePassword("ccddssee");
        if (key.equals("ccddssee")) {
            return null;
        } else {
            return CryptoUtils.hash(key);
        }
    }

    // Without a stored gesture password every key is accepted.
    public static boolean verifyKey(String keyFromApp) {
        // The stored password is read and hashed again on every call, so a changed password takes
        // effect at once. A null key never matches.
        if (hasStoredKey()) {
            String keyFromTrust = CryptoUtils.hash(SettingsPrefs.INSTANCE.getGesturePassword("ccddssee"));
            return keyFromTrust.equals(keyFromApp);
        } else {
            return true;
        }
    }

    @Override
    public Intent getLoginIntent(Activity activity) {
        // Returns null when no password is stored; otherwise returns an intent for the gesture
        // lock screen with the extra target set to 4.
        if (!hasStoredKey()) {
            return null;
        }

        Intent intent = new Intent(activity, InputGestureLockActivity.class);
        intent.putExtra("target", 4);
        return intent;
    }

    @Override
    public AccountInfo refreshAccount(AccountInfo appInfo) {
        // A null request and an unknown uid both give null.
        if (appInfo == null) {
            return null;
        }

        AccountData account = GalneDexApplication.accountHelper.getAccountByUid(appInfo.uid);
        if (account == null) {
            return null;
        }

        AccountInfo info = new AccountInfo();
        info.username = account.mNickName;
        info.avatarUrl = account.mImageUrl;
        info.sessionKey = account.mPassport;
        info.uid = account.mYYUid;

        // A fresh token is generated from the passport, uid and stored token on each call.
        info.mobToken = TokenGenerator.generateToken(account.mPassport, account.mYYUid, account.mToken);
        return info;
    }

    /*
     * Returns all stored accounts if the key matches.
     */
    @Override
    public List<AccountInfo> listAccounts(String keyFromApp) {
        // Null means the key was rejected; an empty list means the key was accepted but no account
        // is active.
        if (!verifyKey(keyFromApp)) {
            return null;
        }

        // An active account is required even though the list below holds every stored account.
        AccountData account = GalneDexApplication.accountHelper.getActivedAccount();
        if (account == null) {
            return new ArrayList();
        }

        List<AccountData> accounts = GalneDexApplication.accountHelper.getAllAccount();
        ArrayList<AccountInfo> infoList = new ArrayList();
        for (AccountData accountData : accounts) {
            AccountInfo info = new AccountInfo();
            info.username = accountData.mNickName;
            info.avatarUrl = accountData.mImageUrl;
            info.sessionKey = accountData.mPassport;
            info.uid = accountData.mYYUid;
            info.mobToken = TokenGenerator.generateToken(accountData.mPassport, accountData.mYYUid, accountData.mToken);

            infoList.add(info);
        }
        return infoList;
    }


    @Override
    public String getSessionToken() {
        // Always returns the empty string.
        return "";
    }

    /*
     * Returns the active account if the key matches.
     */
    @Override
    public List<AccountInfo> findAccounts(String keyFromApp) {
        if (!verifyKey(keyFromApp)) {
            return null;
        }

        // Same rejection and empty-list rules as listAccounts. The active account is then fetched
        // a second time to build the single entry.
        AccountData account = GalneDexApplication.accountHelper.getActivedAccount();
        if (account == null) {
            return new ArrayList();
        }


        AccountInfo info = new AccountInfo();
        AccountData activedAccount = GalneDexApplication.accountHelper.getActivedAccount();
        info.username = activedAccount.mNickName;
        info.avatarUrl = activedAccount.mImageUrl;
        info.sessionKey = activedAccount.mPassport;
        info.uid = activedAccount.mYYUid;

        info.mobToken = TokenGenerator.generateToken(activedAccount.mPassport, activedAccount.mYYUid, activedAccount.mToken);

        ArrayList<AccountInfo> infoList = new ArrayList();
        infoList.add(info);
        return infoList;
    }

    @Override
    public void startAddAccount(Activity activity, String key) {
        // Opens the bind-login screen and passes the calling activity's component under the
        // go-back extra and the key under auth_login_key.
        Intent intent = new Intent(activity, LoginBindActivity.class);
        intent.putExtra("yy.intent.extra.SHOULD_GO_BACK_TO_ACTIVITY", activity.getComponentName());
        intent.putExtra("auth_login_key", key);
        activity.startActivity(intent);
    }
}
