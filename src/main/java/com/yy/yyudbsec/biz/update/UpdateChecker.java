/*
 * Asks the server whether a newer app version exists and turns the reply into a VersionInfo for an
 * UpdateListener. checkVersion sends a CheckVersionInfoReq for the active account through
 * ProtoManager. The callback passes the response to handleCheckResult, which either reports
 * failure or parses the JSON in latestVersion and builds the version data. Results reach the
 * caller only through the listener given to the constructor.
 */
package com.yy.yyudbsec.biz.update;

import android.content.Context;
import android.text.TextUtils;

import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.db.AccountData;
import com.yy.yyudbsec.logging.LogEntry;
import com.yy.yyudbsec.net.ProtoManager;
import com.yy.yyudbsec.net.ResultCallback;
import com.yy.yyudbsec.protocol.pack.BaseReq;
import com.yy.yyudbsec.protocol.pack.BaseRes;
import com.yy.yyudbsec.protocol.pack.v2.CheckVersionInfoReq;
import com.yy.yyudbsec.protocol.pack.v2.CheckVersionInfoRes;
import com.yy.yyudbsec.secret.UpdateSecretManager;
import com.yy.yyudbsec.utils.LogUtils2;
import com.yy.yyudbsec.utils.ReqHeaders;
import com.yy.yyudbsec.utils.SecLogStore;
import com.yy.yyudbsec.utils.SettingsPrefs;

import org.json.JSONObject;

public class UpdateChecker {

    public UpdateChecker(Context context, UpdateListener listener) {
        this.context = context;
        this.listener = listener;
    }

    private UpdateListener listener;

    private Context context;

    /**
     * Holds the four update_info strings; optString stores any missing key as an empty string.
     */
    private static class ParsedUpdate {
        public String content;
        public String version;
        public String size;
        public String url;
    }

    /**
     * Returns null for null input, for text without an update_info object, or when parsing throws;
     * otherwise {"update_info":{"version":"2.1.0"}} gives version "2.1.0" with empty content, size
     * and url.
     */
    private ParsedUpdate parseUpdateInfo(String str) {
        if (str == null) {
            return null;
        }

        ParsedUpdate u = null;
        JSONObject j = null;
        try {
            j = new JSONObject(str);
            j = j.optJSONObject("update_info");
            if (j == null) {
                return null;
            }

            u = new ParsedUpdate();
            u.content = j.optString("content");
            u.version = j.optString("version");
            u.size = j.optString("size");
            u.url = j.optString("url");
        } catch (Throwable e) {
            LogUtils2.info(this, e.getMessage());
            return null;
        }

        return u;
    }

    /**
     * A nonzero resCode ends here with onCheckFailed, so onUpdateInfo is not called for that
     * check.
     */
    private void handleCheckResult(CheckVersionInfoRes res) {
        if (res.resCode != 0) {
            listener.onCheckFailed();
            LogUtils2.errorFormat(this, " CheckVersionInfo failed yyuid: %d, code: %d, reason: %s", res.yyuid,
                res.resCode, res.reason);
            return;
        }
        ParsedUpdate update = parseUpdateInfo(res.latestVersion);
        VersionInfo info = new VersionInfo();
        // An update is offered only when parsing worked and updateStatus is positive: status 1
        // gives updateType 1 and forceUpdate false, while status 2 gives 2 and true.
        if ((update != null) && (res.updateStatus > 0)) {
            info.version = update.version;
            info.downloadUrl = update.url;
            info.content = update.content;
            info.packageSize = update.size;
            info.updateType = res.updateStatus;
            info.forceUpdate = (res.updateStatus == 2);
            info.updateFlag = 1;
        } else {
            info.version = "0.0.0";
            info.downloadUrl = "";
            info.content = "";
            info.packageSize = "";
            info.updateType = 0;
            info.forceUpdate = false;
            info.updateFlag = 0;
            LogUtils2.error(this, "json to UpdateInfoSub failed");
        }
        // The checked version is recorded before the listener runs, including the 0.0.0
        // placeholder.
        SecLogStore.getInstance().setCheckedVersion(info.version);

        listener.onUpdateInfo(info);

        // updateUrl is stored only when non-empty, so an empty reply leaves the saved config
        // unchanged.
        if (!TextUtils.isEmpty(res.updateUrl))
            SettingsPrefs.INSTANCE.setConfigInfo(res.updateUrl);

        LogUtils2.infoFormat(this, " CheckVersionInfo success yyuid: %d, update_status: %d:",
            Long.valueOf(res.yyuid), Integer.valueOf(res.updateStatus));
    }

    public void checkVersion() {
        // Without an active account the request goes out with yyuid 0.
        AccountData act = GalneDexApplication.accountHelper.getActivedAccount();
        long yyuid = 0;
        if (act != null) {
            yyuid = act.mYYUid;
        }

        CheckVersionInfoReq req = new CheckVersionInfoReq();
        ReqHeaders.populateHeaders(req);
        req.yyuid = yyuid;

        ProtoManager.getInstance().send(req, new ResultCallback() {
            @Override
            public void onResult(BaseReq request, BaseRes result, LogEntry log) {
                log.activity = UpdateSecretManager.class.getSimpleName();
                handleCheckResult((CheckVersionInfoRes) result);
            }
        });
    }
}
