/*
 * Collects one log record. Every constructor captures device, OS, network and client IP details.
 * The request/response constructor also adds account, request name, timing and result code, and
 * builds a detail string from comma-separated parts. LogHelper overwrites level and local time and
 * calls toJson on its background thread. After a failed upload it calls markNetworkUnavailable and
 * then serializes the entry again for local storage.
 */
package com.yy.yyudbsec.logging;

import android.os.Build;

import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.db.AccountData;
import com.yy.yyudbsec.protocol.pack.BaseReq;
import com.yy.yyudbsec.protocol.pack.BaseRes;
import com.yy.yyudbsec.protocol.pack.ProtoError;
import com.yy.yyudbsec.protocol.pack.v2.ResultMessages;
import com.yy.yyudbsec.utils.DateTextUtils;
import com.yy.yyudbsec.utils.DeviceIdUtils;
import com.yy.yyudbsec.utils.Md5Util;
import com.yy.yyudbsec.utils.NetworkUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

/**
 * 日志实体对象，自动格式化生成日志明细
 */
public class LogEntry {

    private static SimpleDateFormat dateFormat = new SimpleDateFormat("", Locale.getDefault());

    /**
     * A process-wide counter shared by all entries. It advances only when an entry is built with a
     * non-null response, so the first such entry gets serialNo=1.
     */
    private static long serialCounter = 0;
    private String version = "1.0";
    private String platform = "android";
    private String osVersion = null;
    private String channel = null;
    private String deviceModel = null;
    private String deviceId = null;
    public String networkType = "";
    public String eagleCode = "0";
    public String uri = "";

    public String requestContext = "";
    public int resCode = 0;
    public String resReason = "";

    public long requestTime = 0;
    public long costTime = 0;
    public String localTime = "";
    public String passport = "";
    /**
     * Stays -1 when no account is active and none is passed in.
     */
    public long uid = -1;

    private String clientIp = "";
    public String serverIp = "";
    public String detail = "";
    public String activity = "";

    /**
     * This is the default level; LogHelper.logInfo and logError overwrite it before upload.
     */
    public String level = "info";

    public LogEntry(BaseReq req, BaseRes res, long reqSendTime, long serverTime) {
        // Delegating fills the device and network fields and leaves detail empty before the
        // request and response parts are appended.
        this("");

        this.requestTime = reqSendTime;

        //初始化账号相关信息
        AccountData acc = GalneDexApplication.accountHelper.getActivedAccount();
        if (acc != null) {
            this.passport = acc.mPassport;
            this.uid = acc.mYYUid;
        }

        //添加请求信息
        if (req != null) {
            this.requestContext = req.getAccount();
            this.detail = req.getDescription();
            // Elapsed time is measured when this entry is built. For example, sent at 1000 ms and
            // built at 1350 ms gives 350.
            this.costTime = System.currentTimeMillis() - this.requestTime;
            this.uri = req.getClass().getSimpleName();
            // The request class name minus its last "Req" becomes the uri, e.g. LoginReq gives
            // Login. A name starting with Req (idx 0) or lacking it is kept whole.
            int idx = this.uri.lastIndexOf("Req");
            if (idx > 0) {
                this.uri = this.uri.substring(0, idx);
            }
        }

        //添加请求返回信息
        if (res != null) {

            this.resCode = res.getCode();
            String resDesc = res.getDescription();
            // A blank response description adds nothing. Otherwise it is joined with a comma, so
            // when req is null, detail starts with a leading comma.
            if (resDesc != null && resDesc.trim().length() > 0) {
                this.detail = this.detail + "," + resDesc;
            }

            this.resReason = res.getMessage();
            // Falls back to the status when the message is null.
            if (this.resReason == null) {
                this.resReason = res.getStatus();
            }

            //接口返回码处理
            switch (res.getCode()) {
                //记录服务器时间和手机秘钥摘要
                case 1140011:
                case 1270031:
                    // For either of the two codes above, detail gets the server time passed in.
                    // When an account is active, it also gets the MD5 hex of that account's token.
                    this.detail = this.detail + ",serverTime=" + serverTime;

                    if (acc != null) {
                        this.detail = this.detail + ",secretMd5=" + Md5Util.md5Hex(acc.mToken);
                    }
                    break;
                case 1270034:
                    // Without an active account, nothing is appended for this code.
                    if (acc != null) {
                        //记录服务器时间和秘钥更新时间
                        this.detail = this.detail + ",serverTime=" + serverTime;
                        this.detail = this.detail + ",secretUpdateTime=" + acc.mUpdateTime;
                    }
                    break;
                case 1140021:
                case 1149900:
                case 1270091:
                case 1279900:
                    // For these four codes the eagle code becomes ResultMessages' description of
                    // the code; any other code keeps "0".
                    this.eagleCode = ResultMessages.describe(res.getCode());

                    break;

            }
            // Every entry that has a response ends its detail with the next serial number, after
            // any code-specific parts.
            this.detail = this.detail + ",serialNo=" + (++serialCounter);
        }

    }

    /**
     * LogHelper calls this after a failed upload, before the entry is serialized again for
     * storage. Only a timeout result code is rewritten; any other code is kept.
     */
    public void markNetworkUnavailable() {

        this.networkType = "none";
        if (this.resCode == ProtoError.TimeOut.getCode()) {
            this.resCode = ProtoError.NetWork_Unavailable.getCode();
        }
    }

    public LogEntry(String logContent) {
        // Device and network details are read at construction, not at upload, so they describe the
        // moment the entry was created.
        this.osVersion = android.os.Build.VERSION.RELEASE;
        this.channel = GalneDexApplication.getVersionName();
        this.deviceModel = Build.MANUFACTURER + " " + Build.MODEL;
        this.deviceId = DeviceIdUtils.getDeviceId(GalneDexApplication.instance);
        this.networkType = NetworkUtils.getNetworkTypeWithName(GalneDexApplication.instance);
        this.clientIp = NetworkUtils.getLocalIpAddress();
        // LogHelper.logInfo or logError replaces this value when the entry is queued.
        this.localTime = dateFormat.format(new Date());


        this.detail = logContent;
    }

    public LogEntry(String passport, long uid, String logContent) {
        // Delegates first so the device fields are filled, then sets the account fields that the
        // request constructor would otherwise read from the active account.
        this(logContent);
        this.passport = passport;
        this.uid = uid;
    }

    /**
     * Any exception while building the object makes this return null, and LogHelper then drops the
     * entry. req_time is formatted through DateTextUtils, while cost_time stays in milliseconds.
     */
    JSONObject toJson() {

        try {
            JSONObject jsob = new JSONObject();
            jsob.put("", this.version);
            jsob.put("", this.platform);
            jsob.put("", this.osVersion);
            jsob.put("", this.channel);
            jsob.put("model", this.deviceModel);
            jsob.put("device_id", this.deviceId);
            jsob.put("networktype", this.networkType);
            jsob.put("client_ip", this.clientIp);
            jsob.put("server_ip", this.serverIp);
            jsob.put("eagle_code", this.eagleCode);
            jsob.put("level", this.level);
            jsob.put("uri", this.uri);
            jsob.put("context", this.requestContext);
            jsob.put("res_code", this.resCode);
            jsob.put("res_reason", this.resReason);
            jsob.put("req_time", DateTextUtils.formatTime(this.requestTime));
            jsob.put("cost_time", this.costTime);
            jsob.put("local_time", this.localTime);
            jsob.put("user", this.passport);
            jsob.put("uid", this.uid);
            jsob.put("detail", this.detail);
            jsob.put("activity", this.activity);

            return jsob;
        } catch (Exception e) {
            return null;
        }


    }

}
