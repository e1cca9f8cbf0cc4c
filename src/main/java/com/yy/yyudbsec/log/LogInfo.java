/*
 * Builds one log record from device and app details, optionally enriched with a request and its
 * response, and turns it into a JSONObject through toJson. The single-string constructor fills the
 * device fields and is the base that both other constructors call first. The request/response
 * constructor then adds the active account, timing, a short uri, the result code and extra detail
 * chosen by that code. The static serialNo is shared by every instance and grows only when a
 * record is built with a non-null response.
 */
package com.yy.yyudbsec.log;

import android.os.Build;

import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.db.AccountData;
import com.yy.yyudbsec.protocol.pack.BaseError;
import com.yy.yyudbsec.protocol.pack.BaseReq;
import com.yy.yyudbsec.protocol.pack.BaseRes;
import com.yy.yyudbsec.protocol.pack.v2.ResCode;
import com.yy.yyudbsec.utils.DeviceHelper;
import com.yy.yyudbsec.utils.NetworkUtils;
import com.yy.yyudbsec.utils.SecurityUtil;
import com.yy.yyudbsec.utils.StringUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

import org.json.JSONObject;

public class LogInfo {

    /**
     * One formatter is shared by all instances; SimpleDateFormat is not thread-safe, so its only
     * use, in the base constructor, locks on LogInfo.class.
     */
    private static SimpleDateFormat sSimpleDateFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.getDefault());

    private String json_ver = "1.0"; // 日志格式版本
    private String sys = "android"; // 操作系统类型
    /**
     * These device fields stay null until the single-string constructor fills them, which every
     * constructor path does.
     */
    private String sys_ver = null; // 操作系统版本
    private String app_ver = null; // app 的版本
    private String model = null; // 手机型号
    private String device_id = null;
    public String networktype = "";
    private String client_ip = "";
    public String server_ip = "";

    /**
     * Stays "0" unless the response code is one of the four listed in the switch below, where it
     * becomes ResCode's description of that code.
     */
    public String eagle_code = "0"; // 入库时 eagle的返回码
    public String level = "info"; // warnning error info
    public String uri = ""; // 服务以及名字
    public String context = "";
    public int res_code = 0; // 结果的错误码
    public String res_reason = ""; // 错误信息
    /**
     * Epoch milliseconds as given by the caller; toJson writes it as a date string through
     * StringUtils.formatDate, not as a number.
     */
    public long req_time = 0; // 请求发出的时间
    public long cost_time = 0; // 耗时 单位毫秒
    public String local_time = ""; // 写入本地文件的时间
    public String user = ""; // 当前用户
    public long uid = -1; // 当前用户的uid
    public String detail = "";
    public String activity = "";

    /**
     * seq_send_time becomes req_time and the start point for cost_time; normalServerTime is only
     * written into detail for a few result codes.
     */
    public LogInfo(final BaseReq req, final BaseRes res, long seq_send_time, long normalServerTime) {
        this("");
        this.req_time = seq_send_time;
        // With no active account, user and uid keep "" and -1.
        AccountData accountData = GalneDexApplication.sDB.getActivedAccount();
        if (accountData != null) {
            user = accountData.mPassport;
            uid = accountData.mYYUid;
        }
        if (req != null) {
            this.context = req.getContext();
            this.detail = req.getLogDetail();
            // Measured when this record is built, so it is the time from the send to the moment
            // the log is created.
            this.cost_time = System.currentTimeMillis() - req_time;
            // The simple class name minus its last "Req": "LoginReq" gives "Login"; a name without
            // "Req", or starting with it, is kept whole because index must be above 0.
            this.uri = req.getClass().getSimpleName();
            int index = this.uri.lastIndexOf("Req");
            if (index > 0) {
                this.uri = this.uri.substring(0, index);
            }
        }
        if (null != res) {
            this.res_code = res.getResCode();
            String logDetail = res.getLogDetail();
            // Joined with a comma; if req was null, detail is still "" here, so the result starts
            // with ",".
            if (logDetail != null && logDetail.trim().length() > 0) {
                detail = detail + "," + logDetail;
            }
            this.res_reason = res.getDesc();
            // An empty desc is kept; reason is used only when desc is null.
            if (this.res_reason == null) {
                res_reason = res.getReason();
            }

            switch (res.getResCode()) {
            // Adds the server time and an MD5 of the account token, not the token itself, and only
            // when an account is active.
            case 1140011:
            case 1270031:{
                if (accountData != null) {
                    detail = detail + ",serverTime=" + normalServerTime;
                    detail = detail + ",secretMd5=" + SecurityUtil.getMD5(accountData.mToken);
                }
            }
            break;
            
            case 1140021:
            case 1149900:
            case 1270091:
            case 1279900:
                eagle_code = ResCode.getCodeDesc(res.getResCode());
            break;
            
            // Same as the first group, but adds the secret's update time instead of its MD5.
            case 1270034: {
                if (accountData != null) {
                    detail = detail + ",serverTime=" + normalServerTime;
                    detail = detail + ",secretUpdateTime=" + accountData.mUpdateTime;
                }
            }
            break;
            }
            // Counts records built with a response: the first gets ",serialNo=1", the next
            // ",serialNo=2", and so on; records without a response don't advance it.
            ++serialNo;
            detail = detail + ",serialNo=" + serialNo;
        }
    }

    /**
     * 构造普通的日志数据
     * 
     * 
     * @param log_detail 用户发生行为
     */
    public LogInfo(String log_detail) {
        // Device, network and time data are read at construction, so they describe the moment the
        // record was made.
        sys_ver = Build.VERSION.RELEASE;
        app_ver = GalneDexApplication.getVersionName();
        model = Build.MANUFACTURER + " " + Build.MODEL;
        device_id = DeviceHelper.getDeviceID(GalneDexApplication.sContext);
        networktype = NetworkUtils.getNetworkTypeWithName(GalneDexApplication.sContext);
        client_ip = NetworkUtils.getLocalIpAddress();
        synchronized (LogInfo.class) {
            local_time = sSimpleDateFormat.format(new Date());
        }
        detail = log_detail;
    }

    /**
     * 构造普通的日志数据
     * 
     * @param user 当前用户
     * @param uid 当前用户id
     * @param log_detail 用户发生行为
     */
    public LogInfo(String user, long uid, String log_detail) {
        // The base constructor runs first, and user and uid are then overwritten with the given
        // values.
        this(log_detail);
        this.user = user;
        this.uid = uid;
    }

    /**
     * Static and never reset in this class, so numbering runs across every record for the life of
     * the process.
     */
    private static long serialNo = 0L;
    /**
     * Marks the record as having no network and turns a TimeOut code into NetWork_Unavailable; any
     * other code stays as it is.
     */
    public void onHttpUploadFailed() {
        networktype = "none"; 
        if(this.res_code == BaseError.TimeOut.getCode()) {
            this.res_code = BaseError.NetWork_Unavailable.getCode();
        }
    }

    /**
     * 转换成json对象
     * 
     * @return json 对象
     */
    JSONObject toJson() {
        try {
            JSONObject json = new JSONObject();
            json.put("json_ver", this.json_ver);
            json.put("sys", this.sys);
            json.put("sys_ver", this.sys_ver);
            json.put("app_ver", this.app_ver);
            json.put("model", this.model);
            json.put("device_id", this.device_id);
            json.put("networktype", this.networktype);
            json.put("client_ip", this.client_ip);
            json.put("server_ip", this.server_ip);
            json.put("eagle_code", this.eagle_code);
            json.put("level", this.level);
            json.put("uri", this.uri);
            json.put("context", this.context);
            json.put("res_code", this.res_code);
            json.put("res_reason", this.res_reason);
            json.put("req_time", StringUtils.formatDate(this.req_time));
            json.put("cost_time", this.cost_time);
            json.put("local_time", this.local_time);
            json.put("user", this.user);
            json.put("uid", this.uid);
            json.put("detail", this.detail);
            json.put("activity", this.activity);

            return json;
        } catch (Exception e) {
            return null;
        }
    }
}
