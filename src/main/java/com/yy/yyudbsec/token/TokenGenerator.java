/*
 * Produces a time-based token from a secret. It prefers server time, then a stored value, then the
 * phone clock, and logs through LogHelper whenever server time is missing or generation fails.
 */
package com.yy.yyudbsec.token;

import com.duowan.mobile.token.OathObject;
import com.yy.yyudbsec.logging.LogEntry;
import com.yy.yyudbsec.logging.LogHelper;
import com.yy.yyudbsec.net.ProtoManager;
import com.yy.yyudbsec.utils.Md5Util;
import com.yy.yyudbsec.utils.SecLogStore;

import java.util.Locale;

/**
 * token生成器
 */
public class TokenGenerator {


    /**
     * 已知密钥，生成令牌
     *
     * @param secret 密钥
     * @return 返回token
     */
    public static String generateToken(String passport, long uid, byte[] secret) {
        // Stays true only when the server time was used; the error log reports it.
        boolean syncServerTime = true;
        try {
            //同步服务器时间，避免手机时间与服务器时间不同步
            long time = ProtoManager.getInstance().getServerTime();

            if (time < 0) {
                //如果没有服务器时间，就用本地保存的时间
                time = SecLogStore.getInstance().getTokenOffset();
                syncServerTime = false;

                StringBuilder eagleLog = new StringBuilder();

                // A stored positive value is used as the time. Otherwise the phone clock is used.
                if (time > 0) {
                    eagleLog.append("getToken Without sync server time, but use old version time");
                } else {
                    //如果没有服务器时间，同时本地的时间也带不来，只能用手机本地时间
                    time = System.currentTimeMillis();
                    eagleLog.append("getToken Without sync server time");
                }
                // Either fallback is logged as an error before the token is made. The time is then
                // divided by 1000, so e.g. 90,500 ms is passed on as 90.
                LogHelper.getInstance().logError(new LogEntry(passport, uid, eagleLog.toString()));
            }
            // 执行算法
            return OathObject.generateTimePassword(secret, time / 1000, 30, 6);
        } catch (Throwable e) {
            // Any Throwable, including one from the password routine, is logged with the secret's
            // MD5 hex instead of the secret itself, and the caller gets null.
            String errmsg = String.format(Locale.getDefault(), "getToken Error with secret MD5：%s, syncServerTime=%s, reason:%s", Md5Util.md5Hex(secret), syncServerTime ? "true" : "false", e.getMessage());
            LogEntry logEntry = new LogEntry(passport, uid, errmsg);
            LogHelper.getInstance().logError(logEntry);
            return null;

        }
    }


}
