/*
 * Produces a six-digit time-based token from a secret for an account. It prefers the time reported
 * by IProtoManager and falls back to a cached value or the device clock. Every fallback and
 * failure is reported through LogHelper, and errors return null instead of throwing.
 */
package com.yy.yyudbsec.jni;

import com.duowan.mobile.token.OathObject;
import com.yy.yyudbsec.log.LogHelper;
import com.yy.yyudbsec.log.LogInfo;
import com.yy.yyudbsec.network.IProtoManager;
import com.yy.yyudbsec.utils.SecurityUtil;
import com.yy.yyudbsec.utils.SharedPref;

import java.util.Locale;

/**
 * 生成口令
 */

public class TokenHelper {
    /**
     * 生成验证口令
     *
     * @param account 账号
     * @param uid     用户 uid
     * @param secret  口令密钥
     * @return 口令，出错时为 null
     */
    public static String getToken(String account, long uid, byte[] secret) {
        // Stays true unless the server time is negative, so the failure log can show which clock
        // was in use.
        boolean syncServerTime = true;
        try {

            long currentMills = IProtoManager.getInstance().getServerTime();
            if (currentMills < 0) {
                syncServerTime = false;
                long cacheTime = SharedPref.instance().getTokenOffset();
                // A cached value of zero or less is treated as absent.
                if (cacheTime > 0) {
                    LogHelper.getInstance().error(new LogInfo(account, uid, "getToken Without sync server time, but use old version time"));
                    currentMills = cacheTime;
                } else {
                    currentMills = System.currentTimeMillis();
                    LogHelper.getInstance().error(new LogInfo(account, uid, "getToken Without sync server time"));
                }
            }
            // 30 秒时间步长，6 位口令
            return OathObject.generateTimePassword(secret, currentMills / 1000, 30, 6);
        } catch (Throwable e) {
            // Only an MD5 of the secret is logged, never the raw bytes.
            String msg = String.format(Locale.getDefault(), "getToken Error with secret MD5：%s, syncServerTime=%s, reason:%s", SecurityUtil.getMD5(secret), syncServerTime ? "true" : "false", e.getMessage());
            LogHelper.getInstance().error(new LogInfo(account, uid, msg));
            return null;
        }
    }
}
