/*
 * Keeps push account bindings in line with the app's stored accounts. Once registered, the
 * receiver runs on the account change, add and remove broadcasts. It compares the stored accounts'
 * uids with YYPushReceiver.boundAccounts, unbinding ids that are gone and binding ids not yet
 * bound. This class only reads boundAccounts; the list changes when YYPushReceiver gets bind or
 * unbind results.
 */
package com.yy.yyudbsec.service;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

import com.yy.pushsvc.PushController;
import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.db.AccountData;
import com.yy.yyudbsec.receiver.ReceiverLifecycle;

import java.util.ArrayList;
import java.util.List;

/**
 * 当账号切换时推公会出来的相应操作
 * 绑定新的账号，解绑旧的账号
 */
public class YYPushAccountChangeReceiver extends BroadcastReceiver implements ReceiverLifecycle {
    @Override
    public ReceiverLifecycle unregister(Context context) {
        // Exceptions are caught and printed. Unregistering a receiver that is not registered makes
        // Android throw, so repeated calls only log.
        try {
            context.unregisterReceiver(this);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }

    public ReceiverLifecycle register(Context context) {
        try {
            // One filter covers three actions, so onReceive runs the same full comparison whatever
            // account event fired.
            IntentFilter intent = new IntentFilter("yy.intent.action.CHANGE_ACCOUNT");
            intent.addAction("yy.intent.action.ADD_ACCOUNT");
            intent.addAction("yy.intent.action.REMOVE_ACCOUNT");
            context.registerReceiver(this, intent);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return this;
    }


    @Override
    public void onReceive(Context context, Intent intent) {
        // The uids are converted to strings so they can be compared with the string entries in
        // boundAccounts.
        List<AccountData> allAccount = GalneDexApplication.accountHelper.getAllAccount();
        if (allAccount != null && allAccount.size() > 0) {
            List<String> strs = new ArrayList<String>();
            for (AccountData account : allAccount) {
                strs.add(String.valueOf(account.mYYUid));
            }
            // Example: stored uids {1,2} and bound {2,3} produce an unbind of 3 here and a bind of
            // 1 in the next loop.
            for (String id : YYPushReceiver.boundAccounts) {
                if (!strs.contains(id)) {
                    try {
                        // Each call's exception is swallowed so one failure does not stop the
                        // remaining ids from being processed.
                        PushController.getInstance().unbindAccount(id);
                    }catch (Exception e){}
                }
            }
            for (String id : strs) {
                if (!YYPushReceiver.boundAccounts.contains(id)) {
                    try {
                        PushController.getInstance().bindAccount(id);
                    }catch (Exception e){}
                }
            }
        } else {
            // With no stored accounts, every bound id is unbound.
            for (String id : YYPushReceiver.boundAccounts) {
                try {
                    PushController.getInstance().unbindAccount(id);
                }catch (Exception e){}
            }
        }
    }
}
