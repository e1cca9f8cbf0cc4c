/*
 * Stand-in for Baidu's pass SDK context: the current Baidu account, the one the account manager
 * holds.
 */
package com.baidu.sapi2;

public class SapiContext {
    private static final SapiContext INSTANCE = new SapiContext();

    public static SapiContext getInstance() {
        return INSTANCE;
    }

    public SapiAccount getCurrentAccount() {
        return SapiAccountManager.getInstance().getSession();
    }
}
