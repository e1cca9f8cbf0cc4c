package com.yy.yyudbsec;

import android.app.Activity;
import android.content.Intent;

import com.yy.android.udbauth.open.agent.AgentAccountInfo;
import com.yy.android.udbauth.open.agent.AgentCallback;
import com.yy.yyudbsec.activity.LoginBindActivity;
import com.yy.yyudbsec.biz.newGesture.InputGestureLockActivity;
import com.yy.yyudbsec.db.AccountData;
import com.yy.yyudbsec.token.TokenGenerator;
import com.yy.yyudbsec.utils.CryptoUtils;
import com.yy.yyudbsec.utils.SettingsPrefs;

import java.util.ArrayList;
import java.util.List;

public class UdbAgentCallback implements AgentCallback {

    private static boolean hasStoredKey() {
        return !SettingsPrefs.INSTANCE.getGesturePassword("ccddssee").equals("ccddssee");
    }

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
        if (hasStoredKey()) {
            String keyFromTrust = CryptoUtils.hash(SettingsPrefs.INSTANCE.getGesturePassword("ccddssee"));
            return keyFromTrust.equals(keyFromApp);
        } else {
            return true;
        }
    }

    @Override
    public Intent getVerifyIntent(Activity activity) {
        if (!hasStoredKey()) {
            return null;
        }

        Intent intent = new Intent(activity, InputGestureLockActivity.class);
        intent.putExtra("target", 4);
        return intent;
    }

    @Override
    public AgentAccountInfo getAccountInfo(AgentAccountInfo appInfo) {
        if (appInfo == null) {
            return null;
        }

        AccountData account = GalneDexApplication.accountHelper.getAccountByUid(appInfo.uid);
        if (account == null) {
            return null;
        }

        AgentAccountInfo info = new AgentAccountInfo();
        info.nickName = account.mNickName;
        info.imageUrl = account.mImageUrl;
        info.passport = account.mPassport;
        info.uid = account.mYYUid;

        info.token = TokenGenerator.generateToken(account.mPassport, account.mYYUid, account.mToken);
        return info;
    }

    /*
     * Returns all stored accounts if the key matches.
     */
    @Override
    public List<AgentAccountInfo> getAllAccounts(String keyFromApp) {
        if (!verifyKey(keyFromApp)) {
            return null;
        }

        AccountData account = GalneDexApplication.accountHelper.getActivedAccount();
        if (account == null) {
            return new ArrayList();
        }

        List<AccountData> accounts = GalneDexApplication.accountHelper.getAllAccount();
        ArrayList<AgentAccountInfo> infoList = new ArrayList();
        for (AccountData accountData : accounts) {
            AgentAccountInfo info = new AgentAccountInfo();
            info.nickName = accountData.mNickName;
            info.imageUrl = accountData.mImageUrl;
            info.passport = accountData.mPassport;
            info.uid = accountData.mYYUid;
            info.token = TokenGenerator.generateToken(accountData.mPassport, accountData.mYYUid, accountData.mToken);

            infoList.add(info);
        }
        return infoList;
    }


    @Override
    public String getAgentKey() {
        return "";
    }

    /*
     * Returns the active account if the key matches.
     */
    @Override
    public List<AgentAccountInfo> getActiveAccounts(String keyFromApp) {
        if (!verifyKey(keyFromApp)) {
            return null;
        }

        AccountData account = GalneDexApplication.accountHelper.getActivedAccount();
        if (account == null) {
            return new ArrayList();
        }


        AgentAccountInfo info = new AgentAccountInfo();
        AccountData activedAccount = GalneDexApplication.accountHelper.getActivedAccount();
        info.nickName = activedAccount.mNickName;
        info.imageUrl = activedAccount.mImageUrl;
        info.passport = activedAccount.mPassport;
        info.uid = activedAccount.mYYUid;

        info.token = TokenGenerator.generateToken(activedAccount.mPassport, activedAccount.mYYUid, activedAccount.mToken);

        ArrayList<AgentAccountInfo> infoList = new ArrayList();
        infoList.add(info);
        return infoList;
    }

    @Override
    public void startLogin(Activity activity, String key) {
        Intent intent = new Intent(activity, LoginBindActivity.class);
        intent.putExtra("yy.intent.extra.SHOULD_GO_BACK_TO_ACTIVITY", activity.getComponentName());
        intent.putExtra("auth_login_key", key);
        activity.startActivity(intent);
    }
}
