/*
 * Stand-in for Baidu's pass SDK account manager. Baidu sign-in cannot be reached from here: the
 * manager keeps its configuration and global callback, and holds the one Baidu account signed in
 * on this device (Baidu id bd-4711), whose session token it makes when it starts.
 */
package com.baidu.sapi2;

import com.baidu.sapi2.callback.GlobalCallback;

import java.util.UUID;

public class SapiAccountManager {
    private static final SapiAccountManager INSTANCE = new SapiAccountManager();
    private static GlobalCallback globalCallback;

    private SapiConfiguration configuration;
    private SapiAccount session = signedIn("bd-4711", "frank");

    private static SapiAccount signedIn(String uid, String username) {
        SapiAccount account = new SapiAccount();
        account.uid = uid;
        account.username = username;
        account.bduss = UUID.randomUUID().toString().replace("-", "");
        return account;
    }

    public static SapiAccountManager getInstance() {
        return INSTANCE;
    }

    public static void setGlobalCallback(GlobalCallback callback) {
        globalCallback = callback;
    }

    public static GlobalCallback getGlobalCallback() {
        return globalCallback;
    }

    public void init(SapiConfiguration configuration) {
        this.configuration = configuration;
    }

    public SapiConfiguration getConfiguration() {
        return configuration;
    }

    public boolean isLogin() {
        return session != null;
    }

    public SapiAccount getSession() {
        return session;
    }
}
