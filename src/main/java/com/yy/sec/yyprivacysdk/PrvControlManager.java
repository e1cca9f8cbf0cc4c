/*
 * Holds SDK state for the whole process in a lazily created singleton: the application context,
 * app id, test flag and a host-supplied login callback, all set once by init. It also holds the
 * PrivacyControlConfig whose isDebug switch every lib helper reads before logging. The
 * policy-consent flag is static and lives apart from the instance. gotoDoubleListUserPage and
 * triggerReportWhenLoginSuccess both depend on init having stored a callback; before that, the
 * first reports a parameter error and the second does nothing.
 */
package com.yy.sec.yyprivacysdk;

import android.annotation.SuppressLint;
import android.content.Context;

import com.yy.sec.yyprivacysdk.util.LoginSuccessEvent;
import com.yy.sec.yyprivacysdk.ui.DoubleListActivity;
import com.yy.sec.yyprivacysdk.ui.IDoubleListCallBack;

import org.greenrobot.eventbus.EventBus;

import tv.athena.klog.api.KLog;

public class PrvControlManager {
    /**
     * 24 * 60 * 60 * 1000 = 86,400,000 ms, one day; the product fits in int before it is widened
     * to long.
     */
    public static final long EXPIRATION_TIME = 24 * 60 * 60 * 1000;
    private static final int STATE_SUCCESS = 0;
    private static final int STATE_PARAM_ERROR = -1;
    private static final int STATE_NOT_LOGIN_ERROR = -2;
    public static final String TAG = "prv_debug";
    private static boolean agreePolicy = false;
    private boolean isTest;
    @SuppressLint("StaticFieldLeak")
    private Context mContext;
    private String mAppId;
    private ICallBack mCallBack = null;
    /**
     * Built at construction, so readers see null only after setPrivacyControlConfig(null);
     * getPrivacyControlConfig then rebuilds the default with debug off and caching on.
     */
    public PrivacyControlConfig mConfig = createDefaultConfig();
    private boolean mInit;
    private PrivacyControlConfig createDefaultConfig() {
        PrivacyControlConfig.Builder builder = new PrivacyControlConfig.Builder();
        builder.setDebugModel(false);
        builder.setCacheSwitch(true);
        return builder.build();
    }
    /**
     * volatile, so the unlocked null check in getInstance never sees a partly constructed object.
     */
    private static volatile PrvControlManager sInstance;

    public static PrvControlManager getInstance() {
        if (sInstance == null) {
            synchronized (PrvControlManager.class) {
                if (sInstance == null) sInstance = new PrvControlManager();
            }
        }
        return sInstance;
    }
    private PrvControlManager() {

    }

    public void gotoDoubleListUserPage(Context context, IDoubleListCallBack doubleListCallBack){
        // doubleListCallBack is dereferenced on every path, so it must be non-null; mCallBack
        // stays null until init runs with a callback.
        if (context == null || mCallBack == null) {
            doubleListCallBack.onStatus(STATE_PARAM_ERROR, "param error");
            KLog.e(TAG, "param error");
            return;
        }
        if (mCallBack.isLogin()) {
            // Login state, uid and ticket are read from the host callback at call time, so a login
            // or logout since init is reflected here.
            DoubleListActivity.loadPage(context, mCallBack.getUid(), mCallBack.getTicket());
            doubleListCallBack.onStatus(STATE_SUCCESS, "");
        } else {
            doubleListCallBack.onStatus(STATE_NOT_LOGIN_ERROR, "not login");
            KLog.e(TAG, "not login");
        }
    }

    public static boolean isAgreePolicy() {
        return agreePolicy;
    }

    public static void setAgreePolicy(boolean agreePolicy) {
        PrvControlManager.agreePolicy = agreePolicy;
    }

    public String getAppId() {
        return mAppId;
    }

    public ICallBack getCallBack() {
        return mCallBack;
    }

    public Context getContext() {
        return mContext;
    }

    public PrivacyControlConfig getPrivacyControlConfig() {
        if (mConfig == null) {
            mConfig = createDefaultConfig();
        }
        return mConfig;
    }

    public void init(Context context, String appId, boolean isTest, ICallBack callBack) {
        synchronized (this) {
            // A null context returns without setting mInit, so a later call can still initialise;
            // once mInit is true, every later call is ignored, even with a different appId or
            // callback.
            if (context == null || mInit) {
                return;
            }
            mInit = true;
            // The application context is kept rather than the one passed in, so the singleton does
            // not hold an Activity for the life of the process.
            this.mContext = context.getApplicationContext();
            this.mAppId = appId;
            this.isTest = isTest;
            this.mCallBack = callBack;
        }
    }

    public boolean isTest() {
        return isTest;
    }

    public void setPrivacyControlConfig(PrivacyControlConfig config) {
        this.mConfig = config;
    }

    public void triggerReportWhenLoginSuccess() {
        // Posts only when the host reports a logged-in user; with no callback stored yet, nothing
        // is posted.
        if (mCallBack != null && mCallBack.isLogin()) {
            EventBus.getDefault().post(new LoginSuccessEvent());
        }
    }

    public interface ICallBack {
        String getUid();
        String getTicket();
        boolean isLogin();
    }
}
