/*
 * Asks the server whether a newer app version exists and reports the answer to a listener.
 * checkUpdate builds a version request tagged with the active account's uid, registers a response
 * callback for it and sends the packed bytes. The callback decodes a matching reply and passes it
 * to handleResult. handleResult turns the reply into an UpdateInfo, saves the version name in
 * shared preferences, notifies the listener and then stores any config text that came with it.
 */
package com.yy.yyudbsec.biz.verupdate;

import android.content.Context;
import android.text.TextUtils;

import com.yy.udbauth.d_2;
import com.yy.udbauth.g;
import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.db.AccountData;
import com.yy.yyudbsec.protocol.pack.Pack;
import com.yy.yyudbsec.protocol.pack.Unpack;
import com.yy.yyudbsec.protocol.pack.v2.CheckVersionInfoReq;
import com.yy.yyudbsec.protocol.pack.v2.CheckVersionInfoRes;
import com.yy.yyudbsec.utils.AuthJNIManager;
import com.yy.yyudbsec.utils.SharedPref;
import com.yy.yyudbsec.utils.SharedPreferencesHelper;
import com.yy.yyudbsec.utils.YLog;
import com.yy.yyudbsec.utils.YYReqInitUtil;

import org.json.JSONObject;

public class UpdateCheckerNew {
    private Context mContext = null;
    private OnUpdateCheckerListener mCheckerListener = null;

    public UpdateCheckerNew(Context context, OnUpdateCheckerListener checkerListener) {
        mContext = context;
        mCheckerListener = checkerListener;
    }

    public void checkUpdate() {
        // Zero is sent when no account is active.
        long yyuid = 0L;
        AccountData ad = GalneDexApplication.sDB.getActivedAccount();
        if (ad != null) {
            yyuid = ad.mYYUid;
        }
        CheckVersionInfoReq req = new CheckVersionInfoReq();
        YYReqInitUtil.initCommon(req);
        req.yyuid = yyuid;

        Pack pack = new Pack(200);
        req.marshal(pack);
        AuthJNIManager.instance.setHandleResCallback(req, new g() {
            @Override
            public void onUdbCallback(int uri, byte[] data) {
                // Only replies carrying this uri are decoded; any other uri is ignored and the
                // listener is not called.
                if (uri == 436240361) {
                    CheckVersionInfoRes res = new CheckVersionInfoRes();
                    Unpack unpack = new Unpack(data);
                    res.unmarshal(unpack);
                    handleResult(res);
                }
            }
        });
        d_2.a(req.getUri(), pack.data());
    }

    private void handleResult(CheckVersionInfoRes res) {
        // Any nonzero result code counts as failure: the listener gets onFailure, and no version
        // or config is saved.
        if (res.resCode != 0) {
            mCheckerListener.onFailure();
            YLog.error(this, " CheckVersionInfo failed yyuid: %d, code: %d, reason: %s",
                    res.yyuid, res.resCode, res.reason);
            return;
        }
        UpdateInfoSub updateInfo = jsonToInfo(res.update_info);
        UpdateInfo info = new UpdateInfo();
        // A missing or unparsable update_info, or an update_status of zero or below, gives a
        // no-update result with version "0.0.0" and empty strings.
        if (updateInfo == null || res.update_status <= 0) {
            info.mVersionName = "0.0.0";
            info.mApkUrl = "";
            info.mInfo = "";
            info.mSize = "";
            info.mUpdateStatus = 0;
            info.mForce = false;
            info.mForceMinVersionId = 0;
            YLog.error(this, "json to UpdateInfoSub failed");
        } else {
            info.mVersionName = updateInfo.version;
            info.mApkUrl = updateInfo.url;
            info.mInfo = updateInfo.content;
            info.mSize = updateInfo.size;
            info.mUpdateStatus = res.update_status;
            // Status 2 marks a forced update; status 1, for example, gives an optional one.
            info.mForce = res.update_status == 2;
            info.mForceMinVersionId = 1;
        }
        // The version name is saved before the listener runs, including the "0.0.0" placeholder.
        SharedPref.instance().setCheckedVersion(info.mVersionName);
        mCheckerListener.onUpdate(info);
        // Config text is applied after the listener is notified, and only when non-empty.
        if (!TextUtils.isEmpty(res.config_info)) {
            SharedPreferencesHelper.INSTANCE.updateConfigInfo(res.config_info);
        }
        YLog.info(this, " CheckVersionInfo success yyuid: %d, update_status: %d:",
                res.yyuid, res.update_status);
    }

    /**
     * Expects a JSON object holding a nested "update_info" object. Missing fields become empty
     * strings through optString. Null input, a missing nested object or any parse error gives
     * null.
     */
    private UpdateInfoSub jsonToInfo(String jsonData) {
        UpdateInfoSub updateInfo;
        try {
            if (jsonData == null) return null;
            JSONObject jb = new JSONObject(jsonData);
            JSONObject jb2 = jb.optJSONObject("update_info");
            if (jb2 == null) return null;
            updateInfo = new UpdateInfoSub();
            updateInfo.content = jb2.optString("content");
            updateInfo.version = jb2.optString("version");
            updateInfo.size = jb2.optString("size");
            updateInfo.url = jb2.optString("url");
            return updateInfo;
        } catch (Throwable t) {
            YLog.info(this, t.getMessage());
        }
        return null;
    }

    /**
     * Raw strings read from the nested JSON, which handleResult copies into UpdateInfo.
     */
    private static class UpdateInfoSub {
        public String content;
        public String version;
        public String size;
        public String url;
    }
}
