/*
 * Application class that holds app-wide state and starts the app's SDKs. onCreate stores the
 * static instance, marks the platform's hidden-API warning as already shown through reflection,
 * then calls initAfterPrivacyGrant. That method starts logging, networking, the account database,
 * statistics, push, receivers, DNS scanning and the auth SDKs only when the IS_PRIVATE_ALLOW
 * preference is true, and records this in partsStarted so onTerminate releases only what was
 * started. Static helpers track open activities through weak references so all of them can be
 * finished at exit. Other static helpers cache the version name and code read from the package
 * manager, and low-memory callbacks fan out to weakly held listeners.
 */
package com.yy.yyudbsec;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.preference.PreferenceManager;
import android.util.Log;

import androidx.multidex.MultiDexApplication;

import com.baidu.sapi2.SapiAccount;
import com.baidu.sapi2.SapiAccountManager;
import com.baidu.sapi2.SapiConfiguration;
import com.baidu.sapi2.callback.GlobalCallback;
import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.renvaza.Hydra;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.mob.MobSDK;
import com.trace.config.TraceConfig;
import com.yy.android.udbauth.open.agent.AgentRegistry;
import com.yy.hiidostatis.api.StatisSdk;
import com.yy.hiidostatis.api.UidProvider;
import com.yy.pushsvc.PushController;
import com.yy.udbauth.AuthListener;
import com.yy.udbauth.LogCallback;
import com.yy.udbauth.UdbAuth;
import com.yy.udbauth.callback.UdbDefaultCallback;
import com.yy.yyudbsec.biz.bodyCheck.BodyCheckThread;
import com.yy.yyudbsec.biz.dns.DnsScanner;
import com.yy.yyudbsec.db.AccountData;
import com.yy.yyudbsec.db.AccountDataHelper;
import com.yy.yyudbsec.db.DBHelper;
import com.yy.yyudbsec.image.ImageMemoryCache;
import com.yy.yyudbsec.logging.LogHelper;
import com.yy.yyudbsec.net.ProtoManager;
import com.yy.yyudbsec.receiver.NetworkStateReceiver;
import com.yy.yyudbsec.receiver.ReceiverLifecycle;
import com.yy.yyudbsec.secret.UpdateSecretManager;
import com.yy.yyudbsec.service.YYPushAccountChangeReceiver;
import com.yy.yyudbsec.utils.DeviceUtils;
import com.yy.yyudbsec.utils.LogUtils2;
import com.yy.yyudbsec.utils.NetworkUtils;
import com.yy.yyudbsec.utils.SecLogStore;
import com.yy.yyudbsec.utils.SettingsPrefs;
import com.yy.yyudbsec.utils.ToastUtils;
import com.yy.yyudbsec.utils.thread.ThreadPool;

import java.io.File;
import java.lang.ref.WeakReference;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class GalneDexApplication extends MultiDexApplication implements ContextProvider {
    /**
     * Time in milliseconds of the last exit press. It starts at 0, so the first press always lands
     * outside the two-second window and shows the hint.
     */
    private static long lastExitClickTime;

    public interface LowMemoryListener {
        void onMemoryLow();
    }

    /**
     * Weak references let finished activities be garbage collected; removeActivity prunes the
     * cleared entries.
     */
    public static void addActivity(Activity activity) {
        activityRefs.add(new WeakReference(activity));
    }

    @Override
    public Context getContext() {
        return getApplicationContext();
    }

    /**
     * Listeners are held weakly, so a caller must keep its own strong reference or it stops being
     * notified once collected. Null is ignored.
     */
    public void addLowMemoryListener(LowMemoryListener listener) {
        if (listener != null) {
            this.lowMemoryListeners.add(new WeakReference(listener));
        }
    }

    /**
     * Set first thing in onCreate; static helpers such as getVersionName and the statistics init
     * dereference it, so they need onCreate to have run.
     */
    public static GalneDexApplication instance;
    private ImageMemoryCache imageManager;
    public static List<WeakReference<Activity>> activityRefs = new ArrayList();
    /**
     * Assigned only in initAfterPrivacyGrant when consent has been given, so static helpers that
     * use it, such as getYYUid and getAppInstId, must run after that step.
     */
    public static AccountDataHelper accountHelper;

    private ArrayList<WeakReference<LowMemoryListener>> lowMemoryListeners = new ArrayList();

    /**
     * Holds every registered receiver lifecycle, including the push account receiver, so
     * releaseReceivers can unregister them all together.
     */
    private List<ReceiverLifecycle> networkReceivers = new ArrayList();

    private void registerNetworkReceiver() {
        networkReceivers.add(new NetworkStateReceiver().register(this));
    }

    /**
     * In one pass, removes the given activity and every entry whose activity has already been
     * collected.
     */
    public static void removeActivity(Activity activity) {
        Iterator<WeakReference<Activity>> iterator = activityRefs.iterator();
        while (iterator.hasNext()) {
            Activity act = iterator.next().get();
            if (act == null || act == activity)
                iterator.remove();
        }
    }

    // The first press only shows a hint; a second press within two seconds exits.
    public static void handleExitPress() {
        // For example, a last press at 10000 ms and a next press at 11500 ms gives 1500, which is
        // not over 2000, so the app exits. A press at 13000 ms instead shows the hint again and
        // restarts the window.
        if (System.currentTimeMillis() - lastExitClickTime > 2000) {
            ToastUtils.showShort("再按一次退出程序");
            lastExitClickTime = System.currentTimeMillis();
        } else {
            // Any running body check is stopped before the activities close: its ready and started
            // flags are cleared and it is marked cancelled.
            BodyCheckThread thread = BodyCheckThread.instance;
            if (thread != null) {
                thread.setResultReady(false);
                BodyCheckThread.instance.setCancelled(true);
                BodyCheckThread.instance.setStarted(false);
            }
            clearActivities();
        }
    }

    /**
     * Marks the lock as needed in SettingsPrefs, then finishes every live activity not already
     * finishing. The entries themselves stay in activityRefs until removeActivity prunes them.
     */
    public static void finishAllActivities() {
        SettingsPrefs.INSTANCE.setNeedLock(true);

        for (WeakReference<Activity> activityRef : activityRefs) {
            Activity act = activityRef.get();
            if (act != null && !act.isFinishing())
                act.finish();
        }
        // Only a request to the VM, which may ignore it.
        System.gc();
    }

    public static String getAppInstId() {
        return accountHelper.getAppInstId();
    }

    /**
     * Returns 0 when no account is active, so callers cannot tell that case apart from a real uid
     * of 0.
     */
    public static long getYYUid() {
        AccountData account = accountHelper.getActivedAccount();
        if (account != null) {
            return account.mYYUid;
        }

        return 0;
    }

    /**
     * Reads the version name once and caches it. If the lookup fails, the cache stays null and the
     * next call tries again.
     */
    public static String getVersionName() {
        if (cachedVersionName == null) {
            try {
                PackageInfo pi = instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0);
                cachedVersionName = pi.versionName;
            } catch (PackageManager.NameNotFoundException e) {
                cachedVersionName = null;
            }
        }
        return cachedVersionName;
    }

    /**
     * -1 marks "not read yet", so a failed lookup leaves -1 and is retried on the next call, while
     * a successful read is kept for the life of the process.
     */
    public static int getVersionCode() {
        if (cachedVersionCode < 0) {
            try {
                PackageInfo pi = instance.getPackageManager().getPackageInfo(instance.getPackageName(), 0);
                cachedVersionCode = pi.versionCode;
            } catch (PackageManager.NameNotFoundException e) {
                cachedVersionCode = -1;
            }
        }
        return cachedVersionCode;
    }

    /**
     * The two reflective steps are independent, and each failure is only printed, so startup goes
     * on where these classes or fields differ. The first only looks up the String constructor of
     * PackageParser$Package and makes it accessible. The second sets mHiddenApiWarningShown to
     * true on the current ActivityThread object.
     */
    private void disableHiddenApiWarning() {
        try {
            Class<?> aClass = Class.forName("android.content.pm.PackageParser$Package");
            Constructor<?> declaredConstructor = aClass.getDeclaredConstructor(String.class);
            declaredConstructor.setAccessible(true);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

        try {
            Class clazz = Class.forName("android.app.ActivityThread");
            Method currentActivityThread = clazz.getDeclaredMethod("currentActivityThread");
            currentActivityThread.setAccessible(true);
            Object activityThread = currentActivityThread.invoke(null);
            Field mHiddenApiWarningShown = clazz.getDeclaredField("mHiddenApiWarningShown");
            mHiddenApiWarningShown.setAccessible(true);
            mHiddenApiWarningShown.setBoolean(activityThread, true);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
        }

    }

    /**
     * instance must be set before anything else, because initAfterPrivacyGrant and the static
     * getters read it.
     */
    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;

        disableHiddenApiWarning();

        initAfterPrivacyGrant();
    }

    /**
     * Walks the listeners once, dropping those already collected and notifying the rest.
     */
    @Override
    public void onLowMemory() {
        super.onLowMemory();

        Iterator<WeakReference<LowMemoryListener>> iterator = lowMemoryListeners.iterator();
        while (iterator.hasNext()) {
            LowMemoryListener listener = iterator.next().get();
            if (listener == null)
                iterator.remove();
            else
                listener.onMemoryLow();
        }
    }

    /**
     * Unregister failures are swallowed so one failing receiver cannot stop the rest. The list is
     * then cleared, so a second call does nothing.
     */
    private void releaseReceivers() {
        for (ReceiverLifecycle receiver : networkReceivers) {
            try {
                receiver.unregister(this);
            } catch (Exception e) {
            }
        }

        networkReceivers.clear();
    }

    @Override
    public void onTerminate() {
        super.onTerminate();

        releaseReceivers();

        // Log upload, the request transport and Token.db run only once the user has consented.
        if (partsStarted) {
            LogHelper.getInstance().release();
            ProtoManager.getInstance().shutdown();
            OpenHelperManager.releaseHelper();
        }
    }

    /**
     * Ensures the app's files directory and its image subdirectory exist. mkdir makes only one
     * level, which is enough because the parent is made first; its results are ignored.
     */
    private void createStorageDirs() {
        String path = getFilesDir().getAbsolutePath() + "";
        File file = new File(path);
        if (!file.exists()) {
            file.mkdir();
        }

        path = path + "/image/";
        file = new File(path);

        if (!file.exists()) {
            file.mkdir();
        }
    }

    /**
     * Same steps as finishAllActivities; this is the path handleExitPress takes on the confirming
     * second press.
     */
    private static void clearActivities() {

        SettingsPrefs.INSTANCE.setNeedLock(true);

        for (WeakReference<Activity> activityRef : activityRefs) {
            Activity act = activityRef.get();
            if (act != null && !act.isFinishing())
                act.finish();
        }
        System.gc();
    }

    /**
     * Registers a global callback for the Sapi account manager. When that manager reports it needs
     * initialising, the callback runs initPassSdk, so its setup happens on demand rather than
     * here.
     */
    private void setupSapiCallback() {

        GlobalCallback mGlobalCallback = new GlobalCallback() {

            @Override
            public void onNeedInitPassSdk() {
                initPassSdk();
            }

            @Override
            public void onLogoutSuccess(SapiAccount sapiAccount) {
                super.onLogoutSuccess(sapiAccount);
                Log.e("pass", "logout out success");
            }

            @Override
            public void onLoginStatusChange() {
                Log.e("pass", "login status change");

                if (SapiAccountManager.getInstance().isLogin()) {
                    Log.e("pass", "login status change bduss:" +
                            SapiAccountManager.getInstance().getSession().username);
                }
            }
        };

        SapiAccountManager.setGlobalCallback(mGlobalCallback);
    }

    /**
     * Builds the Sapi configuration with debug off and a custom action bar, then initialises the
     * account manager with it.
     */
    private void initPassSdk() {
        SapiConfiguration sapiconfig = new SapiConfiguration.Builder(GalneDexApplication.this)
                .setProductLineInfo(
                        "",
                        "1", "")
                .debug(false)
                .customActionBar(true)
                .build();
        SapiAccountManager.getInstance().init(sapiconfig);
    }

    /**
     * Attaches the UDB login listener first, then initialises the transport, tracing and UdbAuth.
     */
    private void initSdks() {
        initUdbAuth();
        initHydra();
    }

    UdbDefaultCallback udbListener;

    private void initUdbAuth() {
        udbListener = new UdbDefaultCallback();
        UdbAuth.getLogin2().addListener(udbListener);
    }

    private void initHydra() {
        // Transport options: IPv6 preferred, with faction and terminal type both 0.
        Hydra.SvcInitExtendParam extendParam = new Hydra.SvcInitExtendParam();
        extendParam.appFaction = 0;
        extendParam.useIPv6Preference = true;//enable ipv6 prefered
        extendParam.terminalType = 0;
        Hydra.initSvc(getApplicationContext(), "", getVersionName(), extendParam);
        TraceConfig.getInstance().setEnabled(true);

        String result;
        // The rest of the UdbAuth setup runs only when init returns true. On success, a log
        // callback forwards SDK messages to Logcat, two verify app ids are registered, and the
        // verify view is enabled with a listener that only logs each event.
        boolean initOk = UdbAuth.init(this, "", "", "", true, "");
        if (initOk) {
            UdbAuth.setLogCallback(new LogCallback() {
                @Override
                public void onLog(String s) {
                    Log.e("udbauth", s);
                }
            });
            UdbAuth.insertVerifyAppid("");
            UdbAuth.insertVerifyAppid("");
            AuthListener listener = new AuthListener() {
                @Override
                public void onStatus(int i) {
                    Log.e("", "xxxx onVerifyCancel " + i + "");
                }

                @Override
                public void onCode(int i, int i1) {
                    Log.e("", "" + i + "");
                }

                @Override
                public void onMessage(int i, String s) {
                    Log.e("", "xxxx onVerifyStart " + i + "");
                }

                @Override
                public void onError(int i, String s) {
                    Log.e("", "xxxx onVerifyResult " + i + "");
                }
            };
            UdbAuth.setVerifyViewEnable(true, listener);
            result = "";
        } else {
            result = "";
        }

        Log.e("", result);
    }

    /**
     * Does nothing unless the IS_PRIVATE_ALLOW preference is true; it defaults to false when the
     * preference was never written.
     */
    public void initAfterPrivacyGrant() {
        SharedPreferences sPref = PreferenceManager.getDefaultSharedPreferences(this);
        boolean isPrivacyAllow = sPref.getBoolean("IS_PRIVATE_ALLOW", false);
        if (isPrivacyAllow) {
            // Set first so onTerminate will release the log helper, the transport and the database
            // helper started below.
            partsStarted = true;
            MobSDK.submitPolicyGrantResult(true, null);
            setupSapiCallback();
            // The context providers are installed before logging, the crash handler and the other
            // steps below start.
            ToastUtils.setContextProvider(this);
            SecLogStore.getInstance().setContextProvider(this);

            LogHelper.getInstance().init(this);

            LogUtils2.installCrashHandler();

            ProtoManager.getInstance().init(this);

            AgentRegistry.setInstance(new UdbAgentCallback());

            // The account helper is built on the database helper from OpenHelperManager, which
            // onTerminate releases. It refreshes all accounts and the active one before the steps
            // below use it.
            accountHelper = new AccountDataHelper(OpenHelperManager.getHelper(this, DBHelper.class));
            accountHelper.updateAllAccount();
            accountHelper.updateActiveAccount();
            NetworkUtils.init();

            // Statistics setup, storage directories and SettingsPrefs init run on the thread pool.
            // So SettingsPrefs is not guaranteed to be initialised when this method returns.
            ThreadPool.execute(new Runnable() {
                @Override
                public void run() {
                    String channel = DeviceUtils.getChannel(GalneDexApplication.this.getApplicationContext());
                    String appkey = GalneDexApplication.this.getPackageName();
                    // A missing channel falls back to "official".
                    if (channel == null) {
                        channel = "official";
                    }
                    StatisSdk.Options settings = new StatisSdk.Options();
                    settings.enabled = true;
                    StatisSdk.getInstance().setOptions(settings);
                    // The uid provider reads the active account on every call and returns 0 if
                    // there is none or the lookup throws.
                    StatisSdk.getInstance().init(GalneDexApplication.instance, "", appkey, channel, new UidProvider() {
                        @Override
                        public long getUid() {
                            AccountData data = null;

                            try {
                                data = accountHelper.getActivedAccount();
                            } catch (Exception e) {

                            }

                            if (data == null)
                                return 0;

                            return data.mYYUid;
                        }
                    });

                    createStorageDirs();
                    SettingsPrefs.INSTANCE.init(GalneDexApplication.this.getApplicationContext());
                }
            });

            registerNetworkReceiver();

            // Push binds the accounts the account receiver hears of, so it starts first.
            PushController.getInstance().init(this);
            // Push is initialised on the line above, before this receiver is added to
            // networkReceivers, so releaseReceivers also unregisters it.
            networkReceivers.add(new YYPushAccountChangeReceiver().register(this));

            UpdateSecretManager.getInstance().startSecretUpdate();

            // The DNS scan runs on the thread pool and does not hold up the auth SDK setup that
            // follows.
            ThreadPool.execute(new DnsScanner());

            initSdks();
        }
    }

    /**
     * True only after the consent-gated init has run; onTerminate checks it before releasing those
     * parts.
     */
    private boolean partsStarted = false;

    private static int cachedVersionCode = -1;
    private static String cachedVersionName;

    /**
     * Creates the image cache on the first call and returns the same object afterwards.
     */
    public ImageMemoryCache getImageManager() {
        if (imageManager == null) {
            imageManager = new ImageMemoryCache(this);
        }
        return imageManager;
    }
}
