/*
 * Runs the push client as an Android service. onCreate loads the native libraries, opens the
 * shared database, registers the service broadcast receiver and starts the periodic timer tasks.
 * The first onStartCommand picks the push channel, builds the native transceiver, keepalive
 * manager and app message sender, and starts the native link. Events from the native side and the
 * receivers arrive through sendEventToService, which handles some event IDs itself and passes the
 * rest to the current State object; setState records TCP connect and disconnect transitions in the
 * database and sends the first ping on connect. Incoming push messages are checked, reported and
 * recorded, then shown as notification broadcasts or passed to the app.
 */
package com.yy.pushsvc;

import android.app.ActivityManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Message;
import android.os.StatFs;
import android.os.SystemClock;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.text.format.Formatter;
import android.util.Log;

import com.huawei.hms.api.HuaweiApiAvailability;
import com.yy.hiidostatis.inner.util.hdid.HdidUtil;
import com.yy.hiidostatis.defs.model.EventProperty;
import com.yy.pushsvc.impl.PushBinderSvcStub;
import com.yy.pushsvc.impl.PushEventHandler;
import com.yy.pushsvc.jni.NativeHelper;
import com.yy.pushsvc.jni.PushNativeEventHandler;
import com.yy.pushsvc.localpush.LocalPushWatchTask;
import com.yy.pushsvc.msg.APPing;
import com.yy.pushsvc.msg.InternalRegCaredAppKey;
import com.yy.pushsvc.msg.InternalServiceBroadcastMsg;
import com.yy.pushsvc.msg.PushEvtConnToAp;
import com.yy.pushsvc.msg.PushMessage;
import com.yy.pushsvc.msg.PushReqCurrentLinkReconnect;
import com.yy.pushsvc.msg.PushReqLinkReconnect;
import com.yy.pushsvc.msg.PushReqNetworkChanged;
import com.yy.pushsvc.msg.PushReqUploadTypeStates;
import com.yy.pushsvc.msg.PushSvcInfo;
import com.yy.pushsvc.receiver.PushNetworkChangeReceiver;
import com.yy.pushsvc.receiver.PushScreenChangedReceiver;
import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.report.ReportToServerByHttp;
import com.yy.pushsvc.report.YYTokenBindHttp;
import com.yy.pushsvc.report.YYTokenUnBindHttp;
import com.yy.pushsvc.simplify.TicketInfo;
import com.yy.pushsvc.sm.State;
import com.yy.pushsvc.sm.StateConnected;
import com.yy.pushsvc.sm.StateConnecting;
import com.yy.pushsvc.sm.StateConnectionBroken;
import com.yy.pushsvc.sm.StateInit;
import com.yy.pushsvc.thirdparty.ThirdPartyPushType;
import com.yy.pushsvc.timertask.PushCheckNetAccessTimerTask;
import com.yy.pushsvc.timertask.PushLinkKeepAliveTimerTask;
import com.yy.pushsvc.timertask.PushLinkMonitorTimerTask;
import com.yy.pushsvc.timertask.PushReloginTimerTask;
import com.yy.pushsvc.timertask.PushSendInfoToNativeTimerTask;
import com.yy.pushsvc.timertask.PushStateCollectionTimerTask;
import com.yy.pushsvc.timertask.PushTimerWorker;
import com.yy.pushsvc.timertask.PushUploadCollectedStatesTimerTask;
import com.yy.pushsvc.timertask.PushUploadLogTimerTask;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.AppStateTracker;
import com.yy.pushsvc.util.NetUtil;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.PushThreadPool;
import com.yy.pushsvc.util.PushTimeCalculator;
import com.yy.pushsvc.util.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.TreeMap;
import java.util.UUID;
import java.util.concurrent.atomic.AtomicInteger;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import okio.ByteString;

public class PushService extends Service {

    /**
     * Window in seconds used by checkShouldExit: a start more than 60 seconds after the previously
     * stored start resets the start counter to 1.
     */
    private static final long mStartTimeLag = 60L;
    /**
     * Number of starts counted inside the window at which checkShouldExit returns true and the
     * service exits.
     */
    private static final int mStartTimes = 5;
    private static final int mCrashTimeLag = 5 * 60;
    private static final int mCrashTimes = 2;
    private static final int mWakeUpTimeLag = 5 * 60;

    private static final String TAG = "PushService";
    /**
     * One value per process, built from a random UUID and the class-load time in milliseconds;
     * passed as the session ID in every alive event reported by updateActivityState.
     */
    public static final String AliveSessionID = UUID.randomUUID().toString() + "-" + System.currentTimeMillis();
    /**
     * Static, so a service recreated in the same process reuses the existing alive task in
     * startAliveReport instead of building a second one.
     */
    private static PushAliveTask mAliveTask;
    /**
     * Filled once in onCreate from CommonHelper; mTestEnvVal is passed to the native side only
     * when isTestEnv is true, while mUseIpv6 is always passed.
     */
    private static volatile boolean isTestEnv = false;
    private static volatile int mTestEnvVal = 0;
    private static volatile int mUseIpv6 = 0;
    
    /**
     * Platform ID written into every PushSvcInfo that setPushInfo2JniInner sends to the native
     * side.
     */
    private static byte PLATFORM_ID_ANDROID = 0;

    private PushKeepaliveMgr mKeepaliveMgr = null;
    private Push2AppMsgSender mPush2AppSender = null;
    
    /**
     * Built with the service instance at field initialisation; sendEventToServiceOnMainThread
     * posts its messages to this handler.
     */
    private PushEventHandler mEventHandler = new PushEventHandler(this);
    private NetworkTransceiver networkTransceiver = null;

    /**
     * App key to ticket map filled by onAppRegister and emptied by onAppDeregister; a repeated key
     * replaces the earlier ticket, null tickets are stored as null, and
     * getAllRegisterAppKeysToTickets hands out this live map.
     */
    private Map<Integer, byte[]> mRegisteredAppToTicketList = new TreeMap<Integer, byte[]>();
    /**
     * Written by setPushInfo2JniInner on a pool thread and cleared by resetPushDeviceInfo;
     * volatile so the getters on other threads see the latest array.
     */
    private volatile byte[] mDeviceID = null;
    private volatile byte[] mMac = null;
    /**
     * Set by the first onStartCommand that passes the exit and library checks, so
     * onStartServiceInner runs at most once per service instance.
     */
    private boolean mServiceStarted = false;
    
    public PushDBHelper mDbHelper = null;
    /**
     * True only after all three native libraries loaded in one attempt; onBind, onStartCommand and
     * the native teardown in onDestroy check it.
     */
    private boolean mLoadLibrary = false;
    /**
     * Once set, onStartCommand refuses work and onDestroy kills the process.
     */
    private boolean mShouldExit = false;
    public PushService mPushService = null;
    /**
     * Ping and pong counters, zeroed on each move to StateConnected; the increments read and then
     * write a volatile Integer, which is not an atomic update.
     */
    private volatile Integer mSendPingTimes =  0;
    private volatile Integer mRecvPongTimes = 0;
    public PushTimerWorker mTimerWorker = null;
    /**
     * Elapsed realtime in whole seconds at onCreate.
     */
    private long mSystemElapsedTimeBeforeAppStart = -1;
    /**
     * Wall-clock seconds at onCreate; initPushStatesTable uses it as both start and end of the
     * first row in each state table.
     */
    private long mPushSvcStartTimeSecond = -1;
    private boolean mReviseLocalTime = false;
    private boolean mHasAlreadyUploadLog = false;
    /**
     * Elapsed seconds at the latest onTrimMemory, or -1 if none arrived; uploadPushStatesToServer
     * only logs it.
     */
    private long mTrimMemoryTime = -1;

    /**
     * Push type in effect; starts as the default channel name and is overwritten by onChannelUse
     * from CommonHelper.getPushType.
     */
    public volatile String mPushType = "yypush";

    /**
     * Manufacturer channel token, from the start intent or the database; sent to the native side
     * in PushSvcInfo.
     */
    public volatile byte[] mThirdPartyPushToken = null;
    /**
     * Bit mask computed by getTokenTypeMask each time setPushInfo2JniInner runs.
     */
    public int mTokenTypeMask  = -1;
    /**
     * Non-system token from the start intent's "UmengToken" extra or the database; its presence
     * adds 4 to the token type mask.
     */
    public volatile byte[] mTokenNonSys = null;
    /**
     * Channel number chosen in setPushInfo2JniInner from the ForceChannel database value or the
     * push type.
     */
    public int mPushChannel = -1;
    private PushServiceBroadcastReceiver mSvcBroadcastReceiver;
    /**
     * RTT accumulators: addRTT adds samples, getRTTAverage divides, and uploadPushStatesToServer
     * sends the average as state type 6.
     */
    private long mRttSum = 0;
    private long mRttTimes = 0;
    private long mRttStartTime = 0;

    /**
     * Set in onCreate before the native library load, so instance() returns the service even when
     * that load fails.
     */
    private static PushService mInstance;
    /**
     * Counter of login responses other than 200; zeroed on each move to StateConnected.
     */
    private int mLoginResNot200Times = 0;
    /**
     * Relogin back-off delays in milliseconds, indexed by mReloginTimes and clamped to the last
     * entry, so repeated failures wait 30 s, 1, 2, 4 and then 8 minutes each time.
     */
    private long[] mReloginIntervals = new long[]{
                                        30*1000, 60*1000, 2*60*1000, 4*60*1000, 8*60*1000};
    /**
     * Number of relogin tasks scheduled since the last connect; setState zeroes it on
     * StateConnected.
     */
    private int mReloginTimes = 0;
    
    /**
     * Upload batches waiting to be sent: uploadPushStatesToServer sends the first, and
     * popTypeStatesToUpload hands out the rest one by one.
     */
    ArrayList<PushReqUploadTypeStates> mPushStateListToUpload = null;
    public static PushService instance(){
    	return mInstance;
    }
    private byte[] mTicket = null;
    private int mAppTicketType;
    private String mAppTicket;
    private String mAppver = "";

    /**
     * Counter behind getAutoBindTimes; starts at 0 and grows by one per call.
     */
    private AtomicInteger atomicInteger = new AtomicInteger(0);

    /**
     * 1 or 0 copy of the last app state seen, set by the AppStateTracker callback and by
     * updateActivityState.
     */
    static volatile int mLastActivityState;
    static volatile String mLastSubSessionid;
    /**
     * Hashes "subsid" plus the current milliseconds with okio MD5 and keeps the hex string as the
     * sub-session ID; called in onCreate and on every state change.
     */
    void makeSubSessionid() {
        mLastSubSessionid = ByteString.encodeUtf8("subsid" + System.currentTimeMillis()).md5().hex();
    }
    /**
     * Does nothing until the service and the alive task exist. A change of state gets a new
     * sub-session ID, one alive event carrying both the old and new state, and a restart of the
     * alive task; a false state stores the current time as the app first-run time on a pool
     * thread, even when the state did not change.
     */
    public void updateActivityState(boolean toState) {

        if(mInstance != null && mAliveTask != null){
            PushLog.inst().log("PushService.updateActivityState wannerToState="+(toState?1:0)+ ",lastState="+mLastActivityState
                    +",sid="+AliveSessionID);
            // Compares as 1 or 0, so a repeated call with the same state reports nothing and keeps
            // the alive task running.
            if((toState?1:0) != mLastActivityState){
                makeSubSessionid();
                PushReporter.getInstance().reportAliveEvent(toState,AliveSessionID,mLastSubSessionid,mLastActivityState,(toState?1:0),false);
                // Updated after the report so the event carries the previous state as its from
                // value.
                mLastActivityState = toState?1:0;
                if(mAliveTask!=null) {
                    mAliveTask.stopTask();
                    mAliveTask.startTask();
                }
            }
            if (!toState){
                PushThreadPool.getPool().execute(new Runnable() {
                    @Override
                    public void run() {
                        PushConfig.getPushConfig().setAppFirstRunTime(getBaseContext(), System.currentTimeMillis());
                    }
                });
            }
        }
    }
    public String tokenID;
    /**
     * Static hook; records message state 2 for msgID only when a service instance with a database
     * exists, otherwise the call is dropped without a trace in the database.
     */
    public static void onAppReceiveMsg(long msgID) {
        PushLog.inst().log("PushService.onAppReceiveMsg try msgID=" + msgID);
        if (mInstance != null && mInstance.mDbHelper != null) {
            PushLog.inst().log("PushService.onAppReceiveMsg do save to db");
            mInstance.mDbHelper.addMsgState(msgID, 2L);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        PushLog.inst().log("PushService.onBind onBinder");
        if (!mLoadLibrary) {
            return null;
        }
        return mBinder;
    }

    @Override
    public boolean onUnbind(Intent intent) {

        if (intent != null && intent.hasExtra("AppID")) {
            sendEventToServiceOnMainThread(
                    201,
                    intent.getIntExtra("AppID", 0));
        }

        PushLog.inst().log("PushService.onUnbind");

        return true;
    }

    @Override
    public void onLowMemory() {
        PushLog.inst().log("PushService.onLowMemory");
        super.onLowMemory();
    }

    @Override
    public void onTrimMemory(int level) {
        PushLog.inst().log("PushService.onTrimMemory level=" + level);
        super.onTrimMemory(level);
        mTrimMemoryTime = PushTimeCalculator.getSystemElapsedSecond();
    }

    @Override
    public void onRebind(Intent intent) {
        PushLog.inst().log("PushService.onRebind");
        super.onRebind(intent);
    }

    @Override
    public void onTaskRemoved(Intent intent) {
        PushLog.inst().log("PushService.onTaskRemoved");
        super.onTaskRemoved(intent);
    }

    @Override
    public final void onCreate() {

        PushMgr.getInstace().setContext(this);
        makeSubSessionid();

        // The test and IPv6 flags must be read before the library load because they are pushed to
        // the native side right after it.
        mTestEnvVal = CommonHelper.getTestFlagValue(getBaseContext());
        isTestEnv = CommonHelper.getTestFlag(getBaseContext());
        mUseIpv6 = CommonHelper.getUseIpv6(getBaseContext());
        initPushFileHelper();
        PushReporter.getInstance().init(getApplicationContext());
        PushLog.inst().log("PushService mTestEnvVal=" + mTestEnvVal + "," + "isUseIpv6=" + mUseIpv6);
        // Elapsed time is stored in seconds, so 125400 ms of uptime becomes 125.
        mSystemElapsedTimeBeforeAppStart = SystemClock.elapsedRealtime() / 1000L;
        mPushSvcStartTimeSecond = PushTimeCalculator.getCurrentTimeSecond();
        PushPingMgr.getInstance().setPushService(this);

        // The restart flag comes from the manifest meta-data, see getRestartFlagFromMainfest.
        CommonHelper.setRestartFlag(getRestartFlagFromMainfest());
        try{
        
        	// The callback seeds mLastActivityState, so updateActivityState reports only real
        	// changes from the tracked starting state.
        	AppStateTracker.init(getBaseContext(), new AppStateTracker.AppStateChangeInitListener() {
			
				@Override
				public void onFinish(boolean currentState) {
					mLastActivityState = currentState ? 1 :0;
					if (!currentState){
						PushConfig.getPushConfig().setAppFirstRunTime(getBaseContext(), System.currentTimeMillis());
					}
				}
			});
            // Only the log line is guarded here; a failure while collecting sizes is written to
            // the Android log and setup carries on.
            PushLog.inst().log("PushService.onCreate ver="+CommonHelper.getSdkVersion()
            		+ ", manufacturer=" + Build.MANUFACTURER + ", sys ver=" + Build.VERSION.RELEASE
            		+ ", available internal sotrage size=" + Formatter.formatFileSize(getBaseContext(),getAvailableInternalStorageSize())
            		+ ", available memory=" +  Formatter.formatFileSize(getBaseContext(),getAvailMemory()));
        }catch (Throwable t){
            Log.e(TAG, "onCreate: ",t );
        }

        mInstance = this;
        mPushService = this;
        loadyyushsvcLibrary();
        
        // Setting mShouldExit makes later onStartCommand calls return START_NOT_STICKY and makes
        // onDestroy kill the process.
        if (!mLoadLibrary) {
            PushLog.inst().log("PushService- loadyyushsvcLibrary failed!! " );
            mShouldExit = true;
            stopSelf();
            return;
        }

        // The native test flag is set only in the test environment; IPv6 use is sent in both
        // cases.
        if(this.isTestEnv){
            NativeHelper.setTestFlag(mTestEnvVal);
        }
        NativeHelper.setUseIpv6(mUseIpv6);

        // The native side is started before the database and binder are built, and the native link
        // itself is started later in onStartServiceInner.
        NativeHelper.nativeStart();

        
        initPushDBHelper();
        
        setSvcBroadcastReceiver();

        // The binder and timer worker both keep a reference to this service.
        mBinder = new PushBinderSvcStub(mPushService);
        mTimerWorker = new PushTimerWorker(mPushService);

        mLocalPushWatchTask = new LocalPushWatchTask(getBaseContext(), this.isTestEnv);

        // Runs on the pool, so onStartCommand may run before this finishes; a start storm detected
        // by checkShouldExit stops the service before the state tables are seeded.
        PushThreadPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                mDbHelper.clearDirtyData();
                if(checkShouldExit()){
                    mShouldExit = true;
                    stopSelf();
                    return;
                }
                initPushStatesTable();
            }
        });

        // Timer tasks start here, even before the first onStartCommand has built the transceiver.
        addPushTimerTask();
        PushReporter.getInstance().reportRun();
        startAliveReport();
    }
    
    @Override
    public final void onDestroy() {
    	PushLog.inst().log("PushService.onDestroy service on destroy");
        destroyKeepaliveMgr();
        stopPushTimerWork();    
        stopPushService();
        unRegisterAllReceiver();
        stopAliveReport();
        stopLocalPushTask();
        super.onDestroy();
        PushLog.inst().log("PushService.onDestroy service destroy ok");

        if (mShouldExit) {
            android.os.Process.killProcess(android.os.Process.myPid());
        }
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {

        PushLog.inst()
                .log("PushService.onStartCommand package name "
                        + this.getApplicationContext().getPackageName() + ", intent="
                        + (intent == null ? "null" : "not null"));
        if (intent != null && intent.hasExtra("StarterIdenfication")) {
            PushLog.inst().log(
                    "PushService.onStartCommand start id=" + intent.getStringExtra("StarterIdenfication"));
        }
        
        if (mShouldExit) {
            PushLog.inst().log("PushService.onStartCommand should exit");
            return START_NOT_STICKY;
        }
                
        if (!mLoadLibrary) {
            PushLog.inst().log("PushService.onStartCommand load library failed" );
            return START_NOT_STICKY;
        }
        
        // onCreate normally sets the helper; this covers a start that arrives while it is still
        // null.
        if(mDbHelper == null){
            initPushDBHelper();
        }
        
        if (!mServiceStarted) {
        	mServiceStarted = true;
        	onStartServiceInner(intent);
        }
 
        // Runs on every start, so each start intent carrying AppID registers or re-registers that
        // key.
        onAppRegister(intent);
        // The screen receiver gets this instance on every start; unRegisterAllReceiver clears it
        // again.
        PushScreenChangedReceiver.setPushService(this);
        return START_STICKY;
    }

    private void onAppRegister(Intent intent)
    {  
    	try {
    		if (intent != null && intent.hasExtra("AppID")) {
	            if (intent.hasExtra("AppTicket")) {
	                byte[] ticket = intent.getByteArrayExtra("AppTicket");
	                if (ticket != null) {
	                	PushLog.inst().log("PushService.onStartCommand ticket.size="
	                			+ ticket.length);
	                }
	                else {
	                	PushLog.inst().log("PushService.onStartCommand ticket=null");
	                }
	                
	                onAppRegister(intent.getIntExtra("AppID", 0), ticket);
	            }
	            else {
	            	onAppRegister(intent.getIntExtra("AppID", 0), null);
	            }
	        }
    	} catch (Throwable t) {
            PushLog.inst().log("PushService- onAppRegister: " + t);      
        }
    }
    
    private void onStartServiceInner(final Intent intent)
    {
        int configLocalPush = PushConfig.getPushConfig().getLocalPushConfig(getBaseContext());

        // Local push starts only for a real start intent and a non-zero local push config; a
        // sticky restart with a null intent skips it.
        if (intent!=null && configLocalPush != 0) {
            try {
                mLocalPushWatchTask.onStart();
            } catch (Throwable t) {
                PushLog.inst().log("PushService- onStartCommand: StartLocalPush " + Log.getStackTraceString(t));
            }

        }

        // Channel selection reads the database and may broadcast tokens, so it runs on the pool
        // instead of the main thread.
        PushThreadPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                onChannelUse(intent);
            }
        });

        WakeUpHelper.instance().setInit();

        // A config value that is not a valid IP is ignored and the default address is used.
        String configIp = ConfigLoader.readConfig(this);
        boolean hasConfigIp = (configIp != null && StringUtil.isIp(configIp));
        // When the last saved login environment differs from the current one, the stored max
        // broadcast ID is reset.
        boolean lastLoginIsTestEnv = mDbHelper.getTestFlagFromDB();
        if(lastLoginIsTestEnv != this.isTestEnv){
            PushLog.inst().log("PushService.onStartCommand lastLoginIsTest="+lastLoginIsTestEnv
                    +", thisLoginIsTest="+this.isTestEnv+", should reset max broad id");
            PushConfig.getPushConfig().resetMaxBroadId(getBaseContext());
        }
        // The transceiver wraps a NativeHelper whose callbacks go to PushNativeEventHandler for
        // this service.
        networkTransceiver = new NetworkTransceiver(new NativeHelper(
                getApplicationContext(), new PushNativeEventHandler(this)));

        PushKeepaliveMgr mgr = new PushKeepaliveMgr(this);
        setKeepaliveMgr(mgr);
        mgr.onStartCommand();

        // setPush2AppSender also reads the SendMsgSavely manifest flag.
        Push2AppMsgSender p2aMsgSender = new Push2AppMsgSender(this);
        setPush2AppSender(p2aMsgSender);
        onReceiveListInitInner(intent);

        // A failed registration is only logged, and networkReceiver is still used below.
        try {
            networkReceiver = new PushNetworkChangeReceiver(this);
            IntentFilter filter = new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE");
            registerReceiver(networkReceiver, filter);
        } catch (Throwable t) {
            PushLog.inst().log("PushService- onStartCommand: ");      
        }
        
        setPushInfo2JNI();
    	PushLog.inst().log("PushService- onStartCommand: token=" + tokenID 
    			+ "deviceid=" + new String(mDeviceID==null? "0".getBytes(): mDeviceID)
    			+ ",maxbroad=" + PushConfig.getPushConfig().getMaxBroadId(getBaseContext()));
    	// The native side gets the current network state as the enum ordinal.
    	PushReqNetworkChanged netChangeMsg = new PushReqNetworkChanged();
    	netChangeMsg.mNetStatus = NetUtil.getNetworkState(this).ordinal();
        NativeHelper.sendRequest(netChangeMsg.getType(), netChangeMsg.marshall());

        PushLog.inst().log("PushService.onStartCommand push service class name="
                + getClass().getName()
                + ", process name=" + AppPackageUtil.getCurrentProcessName(this));
        // A configured IP overrides the AP address in any environment; the test flag alone only
        // logs here.
        if (hasConfigIp) {
            PushLog.inst().log("PushService.onStartCommand onStartCommand use config ip");
            NativeHelper.setAPIP(configIp.getBytes());
        }
        else if (this.isTestEnv) {
            PushLog.inst().log("PushService.onStartCommand onStartCommand use test flag");
        }
        // Saved after the comparison above, so the next start compares against this environment.
        mDbHelper.saveTestFlagToDB(this.isTestEnv);

        // A null token clears the stored device info and token on the pool and starts from
        // StateInit; any other value, including "", starts from StateConnecting.
        if (getTokenID() == null) {
            PushThreadPool.getPool().execute(new Runnable() {
                @Override
                public void run() {
                    mDbHelper.removePushDeviceInfo();
                    mDbHelper.removeTokenIDFromDB();
                }
            });
            state = new StateInit();
        }
        else {
            state = new StateConnecting();
        }

        // The native link starts only when the network is available; otherwise it is not started
        // here.
        if (networkReceiver.isNetworkAvailable()) {
            PushState.getInstance().setLinkConnecting(true);
            NativeHelper.startService();
        }
			
    }

    private void onChannelUse(Intent intent) {
        // Starts from the default type; each branch below may replace it.
        CommonHelper.setPushType("yypush");
        String tmp = mDbHelper.getStrVal("DBKeyUseThirdPartyPushFromSrvConfig");
        // A server setting of "false" forces the default channel and ignores every third-party
        // extra and stored token.
        if(tmp != null && tmp.equals("false")) {
            PushLog.inst().log("PushService.onStartCommand get in db, not use third party push=" + tmp);

            CommonHelper.setPushType("yypush");
            mPushType = CommonHelper.getPushType();
        } else {
            try {
                // First case: the intent names a push type and carries at least one token extra.
                // The tokens are taken from the intent, the type is saved as app config, and any
                // token the intent lacks is restored from the database and broadcast back to the
                // app.
                if(intent != null && intent.hasExtra("PushType") && (intent.hasExtra("ThirdPartyToken") || intent.hasExtra("UmengToken"))) {
                    CommonHelper.setPushType(intent.getStringExtra("PushType"));
                    mPushType = CommonHelper.getPushType();
                    if(intent.hasExtra("ThirdPartyToken")) {
                        mThirdPartyPushToken = intent.getByteArrayExtra("ThirdPartyToken");
                        PushLog.inst()
                                .log("PushService.onStartCommand use third party push, manufacturer="
                                        + mPushType + ", token=" + (mThirdPartyPushToken == null ? "null" : new String(mThirdPartyPushToken)));
                    }
                    if(intent.hasExtra("UmengToken")) {
                        mTokenNonSys = intent.getByteArrayExtra("UmengToken");
                        PushLog.inst().log("PushService.onStartCommand use umeng push, mTokenNonSYs=" + (mTokenNonSys == null ? "null" : new String(mTokenNonSys))
                                 + ", mPushType=" + mPushType);
                    }
                    mDbHelper.addOrUpdateStrKey2StrVal("DBKeyUseThirdPartyPushFromAPPConfig", "true");
                    mDbHelper.addOrUpdateStrKey2StrVal("DBKeyThirdPartyPushType", intent.getStringExtra("PushType"));
                    // A stored manufacturer token is reused only when the push type is a
                    // manufacturer channel. The broadcast value is the lower-cased type, a colon
                    // and the token, for example type "Abc" with stored "t1" gives "abc:t1",
                    // unless Build.MANUFACTURER is null.
                    if (mThirdPartyPushToken == null) {
                        String strFromDb = mDbHelper.getStrVal("DBKeyThirdPartyPushToken");
                        if(strFromDb == null) {
                            PushLog.inst().log("PushService.onStartCommand, mThirdPartyPushToken from db is null");
                        } else if(ThirdPartyPushType.isManufactureChannel(mPushType)) {
                            mThirdPartyPushToken = strFromDb.getBytes();
                            PushLog.inst().log("PushService.onStartCommand app register third party push failed, third party token from db = " + strFromDb);
                            String token = null;
                            if (Build.MANUFACTURER == null) {
                                token = strFromDb;
                            } else {
                                token = mPushType.toLowerCase() + ":" + strFromDb;
                            }
                            // The broadcast is limited to this app's package and uses the token
                            // receiver action from CommonHelper.
                            Intent intent1 = new Intent(CommonHelper.getPushMgrTokenReceiverAction());
                            intent1.setPackage(getApplicationContext().getPackageName());
                            intent1.putExtra("ThirdPartyTokenFromDb", token);
                            sendBroadcast(intent1);
                        }
                    }
                    // A stored non-system token is restored and broadcast with the "upush:"
                    // prefix, so stored "t2" is sent as "upush:t2".
                    if(mTokenNonSys == null) {
                        String umengTokenFromDb = mDbHelper.getStrVal("DBKeyThirdPartyUmengToken");
                        if(umengTokenFromDb == null) {
                            PushLog.inst().log("PushService.onStartCommand, mTokenNonSys is null");
                        } else {
                            mTokenNonSys = umengTokenFromDb.getBytes();
                            PushLog.inst().log("PushService.onStartCommand app register umeng push failed, umeng token from db = " + umengTokenFromDb);
                            String token = "upush" + ":" + umengTokenFromDb;
                            Intent intent1 = new Intent(CommonHelper.getPushMgrTokenReceiverAction());
                            intent1.setPackage(getApplicationContext().getPackageName());
                            intent1.putExtra("UmengTokenFromDb", token);
                            sendBroadcast(intent1);
                        }
                    }
                } else if(intent != null && intent.hasExtra("PushType")) {
                    // Second case: the intent names a push type but carries no token. Stored
                    // tokens are restored and broadcast, and the app config is saved as "true"
                    // with the type only if at least one token was found.
                    String tmpPushType = intent.getStringExtra("PushType");
                    CommonHelper.setPushType(tmpPushType);
                    mPushType = CommonHelper.getPushType();
                    // A null type is only logged; CommonHelper.setPushType has already been called
                    // with null above.
                    if(tmpPushType == null) {
                        PushLog.inst().log("PushService.onStartCommand use yy push, manufacturer="
                                + intent.getStringExtra("PushType"));
                    } else {
                        String umengTokenFromDb = mDbHelper.getStrVal("DBKeyThirdPartyUmengToken");
                        String thirdPartyTokenFromDb = mDbHelper.getStrVal("DBKeyThirdPartyPushToken");
                        PushLog.inst().log("PushService.onStartCommand app register umeng push failed, umeng token from db=" + umengTokenFromDb);
                        PushLog.inst().log("PushService.onStartCommand app register third party push failed, third party token from db=" + thirdPartyTokenFromDb);
                        if(thirdPartyTokenFromDb != null && ThirdPartyPushType.isManufactureChannel(mPushType)) {
                           mThirdPartyPushToken = thirdPartyTokenFromDb.getBytes();
                            String token = null;
                            if (Build.MANUFACTURER == null) {
                                token = thirdPartyTokenFromDb;
                            } else {
                                token = mPushType.toLowerCase() + ":" + thirdPartyTokenFromDb;
                            }
                            Intent intent1 = new Intent(CommonHelper.getPushMgrTokenReceiverAction());
                            intent1.setPackage(getApplicationContext().getPackageName());
                            intent1.putExtra("ThirdPartyTokenFromDb", token);
                            sendBroadcast(intent1);
                        }
                        if(umengTokenFromDb != null) {
                            mTokenNonSys = umengTokenFromDb.getBytes();
                            String token = "upush" + ":" + umengTokenFromDb;
                            Intent intent1 = new Intent(CommonHelper.getPushMgrTokenReceiverAction());
                            intent1.setPackage(getApplicationContext().getPackageName());
                            intent1.putExtra("UmengTokenFromDb", token);
                            sendBroadcast(intent1);
                        }
                        // With no token from either source, the saved config falls back to "false"
                        // and the default type so the next start does not try third-party push.
                        if (mThirdPartyPushToken == null && mTokenNonSys == null) {
                            PushLog.inst().log("PushService.onStartCommand can't get third party token and umeng token from db, use yy push, manufacturer="
                                    + intent.getStringExtra("PushType"));
                            mDbHelper.addOrUpdateStrKey2StrVal("DBKeyUseThirdPartyPushFromAPPConfig", "false");
                            mDbHelper.addOrUpdateStrKey2StrVal("DBKeyThirdPartyPushType", "yypush");
                        } else {
                            PushLog.inst().log("PushService.onStartCommand use third party push=" + tmpPushType);
                            mDbHelper.addOrUpdateStrKey2StrVal("DBKeyUseThirdPartyPushFromAPPConfig", "true");
                            mDbHelper.addOrUpdateStrKey2StrVal("DBKeyThirdPartyPushType", tmpPushType);
                        }
                    }
                } else {
                    // Third case: the intent has no push type (for example a sticky restart). The
                    // choice is restored from the database only when the app config is "true", a
                    // type is stored and at least one token exists.
                    String thirdPartyPushTokenFromDb = mDbHelper.getStrVal("DBKeyThirdPartyPushToken");
                    String umengTokenFromDb = mDbHelper.getStrVal("DBKeyThirdPartyUmengToken");
                    String tmp1 = mDbHelper.getStrVal("DBKeyUseThirdPartyPushFromAPPConfig");
                    String thirdPartyPushType = mDbHelper.getStrVal("DBKeyThirdPartyPushType");
                    if (tmp1 != null && tmp1.equals("true")
                            && thirdPartyPushType != null && (thirdPartyPushTokenFromDb != null || umengTokenFromDb != null)) {
                        PushLog.inst().log("PushService.onStartCommand use third party push, config from db: third push config=" + tmp1
                                + ", third push type=" + thirdPartyPushType + ", third push token=" + thirdPartyPushTokenFromDb
                                + ", umeng token=" + umengTokenFromDb);
                        // On one manufacturer the manufacturer token is kept only when the
                        // services availability check returns 0; otherwise only the non-system
                        // token is restored, but the stored push type is applied either way.
                        if (Build.MANUFACTURER != null && Build.MANUFACTURER.equals("HUAWEI")) {
                            int ret = HuaweiApiAvailability.getInstance().isHuaweiMobileServicesAvailable(this);
                            if (ret == 0) {
                                if(thirdPartyPushTokenFromDb != null)
                                    mThirdPartyPushToken = thirdPartyPushTokenFromDb.getBytes();
                                if(umengTokenFromDb != null)
                                    mTokenNonSys = umengTokenFromDb.getBytes();
                                CommonHelper.setPushType(thirdPartyPushType);
                                mPushType = CommonHelper.getPushType();
                            } else {
                                if(umengTokenFromDb != null)
                                    mTokenNonSys = umengTokenFromDb.getBytes();
                                CommonHelper.setPushType(thirdPartyPushType);
                                mPushType = CommonHelper.getPushType();
                            }
                        } else {
                            if(thirdPartyPushTokenFromDb != null)
                                mThirdPartyPushToken = thirdPartyPushTokenFromDb.getBytes();
                            if(umengTokenFromDb != null)
                                mTokenNonSys = umengTokenFromDb.getBytes();
                            CommonHelper.setPushType(thirdPartyPushType);
                            mPushType = CommonHelper.getPushType();
                        }
                    } else {
                        PushLog.inst().log("PushService.onStartCommand not use third party push, config from db: "
                                +"third push config=" + tmp1 + ", third push type=" + thirdPartyPushType);
                    }
                }
            } catch (Throwable th) {
                PushLog.inst().log("PushService.onStartCommand in third party push config error: " + StringUtil.exception2String(th));
            }
        }

    }

    private void onReceiveListInitInner(final Intent intent) {
        // The receiver list is handled on the pool because it writes the database.
        PushThreadPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                if (intent != null && intent.hasExtra("AppReceiverList")
                        && mPush2AppSender != null) {
                    PushLog.inst().log("PushService- onStartCommand: get app receiver list");
                    ArrayList<ComponentName> receiverList
                            = intent.getParcelableArrayListExtra("AppReceiverList");
                    // A null list from the intent does nothing. A non-empty list replaces the
                    // stored receivers row by row, and an empty list falls back to the stored
                    // ones. The list goes to the sender in both cases.
                    if (receiverList != null) {
                        PushLog.inst().log(
                                "PushService- onStartCommand: get app receiver list successfully");
                        mPush2AppSender.addAppReceivers(receiverList);
                        if (receiverList.size() > 0) {
                            mDbHelper.clearAllReceivers();

                            for (ComponentName comp : receiverList) {
                                mDbHelper.addReceiver(comp.getPackageName(), comp.getClassName());
                            }
                        } else {
                            PushLog.inst().log("PushService- onStartCommand: get app receiver list.size=0");
                            getAppReceiversFromDB();
                        }
                    }
                } else {
                    PushLog.inst().log(
                            "PushService- onStartCommand: get app receivers failed, try get receivers from db");
                    getAppReceiversFromDB();
                }
            }
        });
    }
    
    public PushKeepaliveMgr getKeepaliveMgr() {
        return mKeepaliveMgr;
    }

    public void setKeepaliveMgr(PushKeepaliveMgr mKeepaliveMgr) {
        this.mKeepaliveMgr = mKeepaliveMgr;
    }

    public Push2AppMsgSender getPush2AppSender() {
        return mPush2AppSender;
    }

    /**
     * Installs the sender and switches it to safe sending only when it is non-null and the
     * manifest meta-data "SendMsgSavely" is true.
     */
    public void setPush2AppSender(Push2AppMsgSender mPush2AppSender) {
        this.mPush2AppSender = mPush2AppSender;
        boolean msgSavelyFlag = false;
        if(mPush2AppSender != null && getSendMsgSavely()){
            msgSavelyFlag = true;
        }
        if (msgSavelyFlag) {
            PushLog.inst().log("PushService.setPush2AppSender true");
            this.mPush2AppSender.setMsgSavely();
        } else {
            PushLog.inst().log("PushService.setPush2AppSender false");
        }
    }

    /**
     * Returns the cached token, or loads and caches it from the stored device info. It returns ""
     * when the database helper is missing or no device info exists, and null when the stored token
     * itself is null.
     */
    public String getTokenID() {
        if (TextUtils.isEmpty(this.tokenID)) {
            if (mDbHelper == null) {
                return "";
            }
            PushDBHelper.PushDeviceInfo deviceInfo = mDbHelper.getPushDeviceInfo();
            if (deviceInfo == null) {
                PushLog.inst().log("PushService.getTokenID, get token failed");
                return "";
            }
            this.tokenID = deviceInfo.mToken;
        }

        return this.tokenID;
    }

    /**
     * Forwards registration results to the app; the sender is created in onStartServiceInner, so
     * calls must come after the first start.
     */
    public void regPushAppRes(int nResult,String sTicket,int nAppID) {
    	this.mPush2AppSender.sendRegPushAppRes(nAppID,sTicket,nResult);
    }



    public void unregPushAppRes(int appID,String appTicket,int nResult) {
    	this.mPush2AppSender.sendUnregPushAppRes(appID, appTicket, nResult);
    }
    
    public void setTagRes(int appID,int nReason) {
	    this.mPush2AppSender.sendSetTagRes(appID, nReason);
    }
 
    public void delTagRes(int appID, int nReason) {
    	this.mPush2AppSender.sendDelTagRes(appID, nReason);
    }

    public NetworkTransceiver getNetworkTransceiver() {
        return this.networkTransceiver;
    }
    /**
     * Message pipeline: drop messages the database rejects, report arrival with the notification
     * permission state, drop empty bodies, let special types take over, record the message, drop
     * messages for other app keys, then unmarshall the body and hand it on by app key.
     */
    public void handlePushMessage(PushMessage msg) {
        PushLog.inst().log("PushService.handlePushMessage received msgid = " + msg.msgID+",appKey = "+
                msg.appKey+",msgType = "+msg.msgType+",uid = "+msg.uid+",pushid = "+msg.pushID);
        if(!mDbHelper.checkMsgValidity(msg.msgID)){
            PushLog.inst().log("PushService.handlePushMessage pushservice " + msg.msgID+" is not valid");
            return;
        }
        try {
            // The reporter is initialised again with the service context before the arrival
            // report; a failure here is logged and the message is still processed.
            PushReporter.getInstance().init(this);
            EventProperty oReportParams = new EventProperty();
            oReportParams.put("msgid", String.valueOf(msg.msgID));
            oReportParams.put("pushid", String.valueOf(msg.pushID));
            NotificationManagerCompat notificationManagerCompat = NotificationManagerCompat.from(getApplicationContext());
            String status = String.valueOf(notificationManagerCompat.areNotificationsEnabled());
            oReportParams.put("NotificationPermission", status);
            PushReporter.getInstance().reportNotificationEventToHiido(getAccoutFromDB(), "PushMessageArrived","yypush",oReportParams);
        } catch (Throwable t) {
            PushLog.inst().log("PushService- handlePushMessage: " + Log.getStackTraceString(t));
        }
        // Checked after the arrival report, so an empty message is still counted as arrived.
        if ( msg.msgBody == null || msg.msgBody.length == 0) {
            PushLog.inst().log("PushService- handlePushMessage: msgBody is null or empty");
            return;
        }

        // Special types return before recordMsg, so they are not recorded by this method.
        if (handleSpecialPushMsg(msg)) {
            return;
        }


        // Recording happens before the app key check, so messages for other keys are stored but
        // not delivered.
        mDbHelper.recordMsg(msg,false);

        if (msg.appKey != AppPackageUtil.getAppKey(getApplicationContext()))
        {
            return;
        }
        
        InternalServiceBroadcastMsg broadCastMsg = new InternalServiceBroadcastMsg();
        broadCastMsg.unmarshall(msg.msgBody);
        handlePushMsgWithAppkey(msg, broadCastMsg);
    }


    /**
     * Returns false when there is no message or no extra fields. A message with no notification
     * control, or one flagged to notify in background, is always shown. Otherwise it is shown when
     * the foreground flag is off or the app running status is 2.
     */
    private boolean shouldShowNotification(InternalServiceBroadcastMsg broadCastMsg) {
        if (broadCastMsg == null || broadCastMsg.exMsgs == null) {
            return false;
        }

        if (broadCastMsg.notifyNoControlFlag()) {
            PushLog.inst().log("PushService- shouldShowNotification no notification_ctrl");
            return true;
        } else if (broadCastMsg.notifyWhenAppInBackGround()) {
            PushLog.inst().log("PushService- shouldShowNotification: notification_ctrl=1");
            return true;
        } else {

            // 2: the app is not in the foreground
            if (!broadCastMsg.notifyWhenAppNotInFrontGround()
                    || AppPackageUtil.getAppRunningStatus(this, getPackageName()) == 2) {
                return true;
            }

            return false;
        }
    }

    /**
     * Returns true for types 100 to 103 and 10000, which consumes the message even when no
     * notification is sent; other types return false and continue in handlePushMessage. Types 101
     * to 103 are skipped when third-party push is on and the push type is not the default one.
     */
    private boolean handleSpecialPushMsg(PushMessage msg) {

        PushLog.inst().log("PushService.handleSpecialPushMsg appid=" + msg.appKey + ", uid=" + msg.uid + ", msgID=" + msg.msgID + ", type=" + msg.msgType);

        switch (msg.msgType) {
            case 100: {
                PushLog.inst().log("PushService.handleSpecialPushMsg push service to send notificaion only");
                InternalServiceBroadcastMsg broadCastMsg = new InternalServiceBroadcastMsg();
                broadCastMsg.unmarshall(msg.msgBody);
                // A missing title or extra fields, or a false result from shouldShowNotification,
                // logs and drops the message.
                if (broadCastMsg.exMsgs == null || broadCastMsg.title == null || !shouldShowNotification(broadCastMsg)) {
                    PushLog.inst().log("PushService.handleSpecialPushMsg Notification test invalid args to notify only");
                } else {
                    // The body is replaced by the payload before startRemoteService puts msgBody
                    // into the "payload" extra.
                    msg.msgBody = broadCastMsg.payload;
                    // The broadcast action is built from this app's key.
                    Intent intent = new Intent(
                            CommonHelper.getAppKeyStringByAppID(AppPackageUtil.getAppKey(this
                                    .getApplicationContext())));
                    startRemoteService(intent, msg);
                }
                return true;
            }

            case 101: {

                if (CommonHelper.getThirdPartyPush() && !CommonHelper.getPushType().equals("yypush")) {
                    PushLog.inst().log("PushService.handleSpecialPushMsg, push service to send notificaion to open url, use third party push");
                    return true;
                }

                PushLog.inst().log("PushService.handleSpecialPushMsg push service to send notificaion to open url");
                InternalServiceBroadcastMsg broadCastMsg = new InternalServiceBroadcastMsg();
                broadCastMsg.unmarshall(msg.msgBody);
                if (broadCastMsg.exMsgs == null || broadCastMsg.title == null || !shouldShowNotification(broadCastMsg)) {
                    PushLog.inst().log("PushService.handleSpecialPushMsg Notification test invalid args to open url");
                } else {
                    Intent intent = new Intent(
                            CommonHelper.getAppKeyStringByAppID(AppPackageUtil.getAppKey(this
                                    .getApplicationContext())));
                    setSpecialPushMsgIntent(intent, "PushNotificationCmdOpenURL", broadCastMsg, msg.msgID, msg.pushID);
                    startRemoteService(intent, msg);
                }

                return true;
            }
            case 102: {

                if (CommonHelper.getThirdPartyPush() && !CommonHelper.getPushType().equals("yypush")) {
                    PushLog.inst().log("PushService.handleSpecialPushMsg, push service to send notificaion to open app, use third party push");
                    return true;
                }

                PushLog.inst().log("PushService.handleSpecialPushMsg push service to send notificaion to open app");
                InternalServiceBroadcastMsg broadCastMsg = new InternalServiceBroadcastMsg();
                broadCastMsg.unmarshall(msg.msgBody);
                if (broadCastMsg.exMsgs == null || broadCastMsg.title == null || !shouldShowNotification(broadCastMsg)) {
                    PushLog.inst().log("PushService.handleSpecialPushMsg Notification test invalid args to open app");
                } else {
                    Intent intent = new Intent(
                            CommonHelper.getAppKeyStringByAppID(AppPackageUtil.getAppKey(this
                                    .getApplicationContext())));
                    setSpecialPushMsgIntent(intent, "PushNotificationCmdStartApp", broadCastMsg, msg.msgID, msg.pushID);
                    startRemoteService(intent, msg);
                }

                return true;
            }
            case 103: {

                if (CommonHelper.getThirdPartyPush() && !CommonHelper.getPushType().equals("yypush")) {
                    PushLog.inst().log("PushService.handleSpecialPushMsg, push serviceto send notificaion to open activity, use third party push");
                    return true;
                }

                PushLog.inst().log("PushService.handleSpecialPushMsg push service to send notificaion to open activity");
                InternalServiceBroadcastMsg broadCastMsg = new InternalServiceBroadcastMsg();
                broadCastMsg.unmarshall(msg.msgBody);
                // Type 103 also needs an "activity" extra field naming an activity that exists in
                // this package.
                if (broadCastMsg.exMsgs == null || broadCastMsg.title == null
                        || !broadCastMsg.exMsgs.containsKey("activity") || !shouldShowNotification(broadCastMsg)
                        || !AppPackageUtil.isActivityExist(this,getPackageName(),broadCastMsg.exMsgs.get("activity"))) {
                    PushLog.inst().log("PushService.handleSpecialPushMsg Notification test invalid args to open activity");
                } else {
                    Intent intent = new Intent(
                            CommonHelper.getAppKeyStringByAppID(AppPackageUtil.getAppKey(this
                                    .getApplicationContext())));
                    setSpecialPushMsgIntent(intent, "PushNotificationCmdStartActivity", broadCastMsg, msg.msgID, msg.pushID);
                    startRemoteService(intent, msg);
                }

                return true;
            }
            case 10000: {
                // The HTTP task is always queued, but the queue is only run when the current
                // network is Wi-Fi.
                HttpTaskMgr.instance().addTask(msg);
                if(!this.networkReceiver.isWifi()){
                    PushLog.inst().log("PushService.handleSpecialPushMsg net is not wifi");
                }
                else {
                    HttpTaskMgr.instance().handleTasks();
                }
                return true;
            }
            default:
                return false;
        }

    }

    public byte[] getCurrentDeviceID() {
        return mDeviceID;
    }
    
    public byte[] getCurrentMac() {
        return mMac;
    }
    


    public String getModel() {
        return Build.MODEL;
    }
    
    
    public int serviceGetVersion() {
        return CommonHelper.getVersion();
    }
    
    /**
     * Posts the event to mEventHandler with the ID in what and the object in obj; does nothing
     * when there is no handler.
     */
    public void sendEventToServiceOnMainThread(int evtID, Object extraObj) {

        if (mEventHandler == null) {
            return;
        }
        Message msg = mEventHandler.obtainMessage();
        msg.what = evtID;
        msg.obj = extraObj;
        mEventHandler.sendMessage(msg);
    }

    /**
     * Event 100 logs native text, 34 stores the AP address, 32 schedules a relogin and 204 handles
     * a network probe result; these return early. Events 201, 200 and 205 run their local step and
     * then also go to the current state, as do all other IDs; without a state they are dropped.
     */
    public void sendEventToService(int evtID, Object extraObj) {

        if (evtID == 100) {
            try {
                // A wrong payload type throws here and is caught and logged.
                com.yy.pushsvc.msg.PushLog log = (com.yy.pushsvc.msg.PushLog) extraObj;
                if (log.log != null) {
                    PushLog.inst().log(new String(log.log));
                }
            } catch (Throwable t) {
                PushLog.inst().log("PushService- NativeLog," + Log.getStackTraceString(t));
            }
            return;
        } else if (evtID == 201) {
            PushLog.inst().log("PushService.sendEventToService deregister");
            // The payload must be an Integer app key, as posted by onUnbind.
            onAppDeregister((Integer) extraObj);
        } else if (evtID == 200) {
            PushLog.inst().log("PushService.sendEventToService register");
            InternalRegCaredAppKey appKeyInfo = (InternalRegCaredAppKey) extraObj;
            onAppRegister(appKeyInfo.mAppKey, appKeyInfo.mTicket);
        } else if (evtID == 34) {
            PushEvtConnToAp connToApInfo = (PushEvtConnToAp) extraObj;
            PushLog.inst().log("PushService.sendEventToService login to ap, ip=" + connToApInfo.mApIp + ", port=" + connToApInfo.mPort);
            PushState.getInstance().setApIp(connToApInfo.mApIp);
            PushPingMgr.getInstance().setApIP(connToApInfo.mApIp);
            return;
        } else if (evtID == 32) {
            // A late relogin failure is ignored once the link is already connected.
            if (state instanceof StateConnected) {
                PushLog.inst().log("PushService.sendEventToService relogin failed, state is connected now");
                return;
            }

            PushState.getInstance().increaseLinkFailedTimes();
            // Clamps the retry count to the last interval: retry 0 waits 30000 ms, retry 3 waits
            // 240000 ms, and retry 7 uses index 4 and waits 480000 ms.
            int timeIndex = mReloginTimes < mReloginIntervals.length ? mReloginTimes : mReloginIntervals.length - 1;
            // Pending relogin tasks are removed first so the new delay replaces any earlier one;
            // the else branch only runs if the worker still reports one.
            mTimerWorker.removeThisKindOfTask(PushReloginTimerTask.class.getName());
            if (!mTimerWorker.hasThisKindOfTask(PushReloginTimerTask.class.getName())) {
                PushLog.inst().log("PushService.sendEventToService relogin failed, failed times="
                        + PushState.getInstance().getLinkFailedTimes() + ", new relogin try will after "
                        + mReloginIntervals[timeIndex] + " ms");
                mTimerWorker.addTask(new PushReloginTimerTask(mReloginIntervals[timeIndex], false));
                ++mReloginTimes;
            } else {
                PushLog.inst().log("PushService.sendEventToService PushService.sendEventToService relogin failed, failed times="
                        + PushState.getInstance().getLinkFailedTimes() + ", has relogin task waiting");
            }

            // every second failure checks whether the network is reachable at all
            if (PushState.getInstance().getLinkFailedTimes() % 2 == 0) {
                // The probe runs on a pool thread and posts its result back as event 204 through
                // the handler.
                final PushService pushSvc = this;
                Runnable task = new Runnable() {
                    @Override
                    public void run() {
                        PushLog.inst().log("PushService.sendEventToService thread run, ping internet start");
                        try {
                            Thread.currentThread().setName("YY_PushSdk_LinkFail");
                            NetUtil.ENetworkAccess status = NetUtil.getAccessToCurrentNetwork(getApplicationContext());
                            pushSvc.sendEventToServiceOnMainThread(204, status);
                            PushLog.inst().log("PushService.sendEventToService thread run, ping internet end, getAccessToCurrentNetwork=" + status.toString());
                        } catch (Exception e) {
                            PushLog.inst().log("PushService.sendEventToService thread run, getAccessToCurrentNetwork has error: " + StringUtil.exception2String(e));
                        }
                    }
                };
                PushThreadPool.getPool().execute(task);
            }
            return;
        } else if (evtID == 204) {
            // The probe result is stored as the enum ordinal with the current time.
            PushLog.inst().log("PushService.sendEventToService get net access=" + extraObj.toString() + ", state=" + state.getName());
            mDbHelper.addAppNetworkAccess(((NetUtil.ENetworkAccess)extraObj).ordinal(), PushTimeCalculator.getCurrentTimeSecond());

            // A log upload is started at most once per service instance, when the network is
            // reachable, the link is broken and auto upload is enabled. It is scheduled 60 s later
            // only if a previous upload-log command time exists and is at least 86400 s old.
            if (extraObj == NetUtil.ENetworkAccess.ACCESS
                        && state instanceof StateConnectionBroken
                        && PushConfigHelper.getInstance().getAutoUploadLog()
                        && !mHasAlreadyUploadLog) {

                mHasAlreadyUploadLog = true;
                PushDBHelper.PushCmdTime pushCmdUploadLogTime = mDbHelper.getCmdTime("PushCmdUploadLog");
                if (pushCmdUploadLogTime != null && PushTimeCalculator.getCurrentTimeSecond() - pushCmdUploadLogTime.mTime >= 86400L) {
                    mTimerWorker.addTask(new PushUploadLogTimerTask(60000L, false));
                }
            }

            // A reachable network with no connected link starts a full link reconnect.
            if (extraObj == NetUtil.ENetworkAccess.ACCESS && !(state instanceof StateConnected)) {
                linkReconnect();
            }
            return;
        }  else if (evtID == 205) {
            // Marks the exit so onDestroy kills the process, then still passes the event to the
            // state.
            PushLog.inst().log("PushService.sendEventToService exit");
            mShouldExit = true;
            stopSelf();
        }

        if (state != null)
            state.handleEvent(this, evtID, extraObj);
    }
    
    /**
     * Marks the link as connecting and starts the native service; library errors are only logged.
     */
    private void enableConnectivity()
    {	
    	try {
    		PushLog.inst().log("PushService.enableConnectivity connectivity is enabled.");	
            PushState.getInstance().setLinkConnecting(true);
    		NativeHelper.startService();
    	} catch (Throwable t) {
    		PushLog.inst().log("PushService.enableConnectivity NativeHelper lib error");
    	}
    }
    
    private void disableConnectivity()
    {
    	PushLog.inst().log("PushService.disableConnectivity connectivity is disabled.");
        try{
            PushState.getInstance().setLinkConnecting(false);
            NativeHelper.stopService();
        }catch (Throwable t){
            PushLog.inst().log("PushService.disableConnectivity NativeHelper lib error");
        }
    }
    
    /**
     * true restarts the native link; false stops it and schedules a relogin after five minutes
     * when the timer worker exists.
     */
    public void resumeConnectivity(boolean bConnected)
    {
    	if(bConnected) {
            enableConnectivity();
        }
        else {
            disableConnectivity();
            if (mTimerWorker != null) {
                mTimerWorker.addTask(new PushReloginTimerTask(5*60*1000L, false));
            }
        }
    }

    /**
     * Asks the native side to reconnect (request 301) and moves to StateInit; currentLinkReconnect
     * does the same with request 302.
     */
    public void linkReconnect() {
        getNetworkTransceiver().sendRequest(301, new PushReqLinkReconnect().marshall());
        setState(new StateInit());
    }
    
    public void currentLinkReconnect() {
        getNetworkTransceiver().sendRequest(302, new PushReqCurrentLinkReconnect().marshall());
        setState(new StateInit());
    }

    /**
     * Stores the ticket for the key in the registration map; the token and sender check above it
     * only logs.
     */
    public void onAppRegister(int nAppKey, byte[] ticket) {
    	
    	PushLog.inst().log("PushService.onAppRegister");

        if(this.tokenID !=null && this.mPush2AppSender != null)
        {
            PushLog.inst().log("PushService.onAppRegister tokenID is null mPush2AppSender is null");       	
        }

        if (mRegisteredAppToTicketList != null) {
            mRegisteredAppToTicketList.put(nAppKey, ticket);
        }

    }
    
    public void onAppDeregister(Integer id) {

        if (mRegisteredAppToTicketList != null) {
            mRegisteredAppToTicketList.remove(id);
        }
    }

    /**
     * Returns the live map, so callers see later registrations and deregistrations.
     */
    public Map<Integer, byte[]> getAllRegisterAppKeysToTickets() {
        return mRegisteredAppToTicketList;
    }
    
    private State state;
    
    /**
     * Ignores null. Using the last TCP status stored in the database: leaving a connected link
     * closes the open row and adds a disconnected row, and entering StateConnected from status 0
     * does the reverse. A move to StateConnected also resets the ping, pong, login and relogin
     * counters and sends the first ping, counted as one sent.
     */
    public void setState(State newState) {
        if (newState == null) {
            return;
        }

        PushLog.inst().log("PushService.setState from " + state.getName() + ", to " + newState.getName());
        if (mDbHelper != null) {
            long currentTime = PushTimeCalculator.getCurrentTimeSecond();
            int ret = mDbHelper.getLastTcpStatus();
            // Status 1 means the last stored row is connected, and only a non-connected new state
            // closes it; other values fall to the no-change branch.
            if (ret == 1 && (!(newState instanceof StateConnected))) {
                PushLog.inst().log("PushService.setState tcp from conn to disconn, unix time stamp=" + currentTime
                        +", time=" + PushTimeCalculator.secondToDate(currentTime));
                mDbHelper.updateTcpStatusToTimetable(currentTime);
                mDbHelper.addTcpStatusToTimetable(false, currentTime, currentTime);
            } else if(ret == 0 && newState instanceof StateConnected) {
                PushLog.inst().log("PushService.setState tcp from disconn to conn, unix time stamp=" + currentTime
                        +", time=" + PushTimeCalculator.secondToDate(currentTime));
                mDbHelper.updateTcpStatusToTimetable(currentTime);
                mDbHelper.addTcpStatusToTimetable(true, currentTime, currentTime);
            } else {
                PushLog.inst().log("PushService.setState tcp no changed");
            }
        }

        if (newState instanceof StateConnected)
        {	
            resetSendPingTimes();
            resetRecvPongTimes();
            resetLoginResNot200Times();
            mReloginTimes = 0;
            PushState.getInstance().resetLinkFailedTimes();

            PushLog.inst().log("PushService.setState newState is StateConnected, " +
                    "connected to PushService and send the first ping!");
            // The first ping goes out before the state field changes, so code reading getState
            // during this call still sees the previous state.
            networkTransceiver.sendRequest(new APPing());
            increaseSendPingTimes();
        }
        
        this.state = newState;
    }
    
    public State getState()
    {
        return state;
    }
    
    /**
     * Takes the cached token or the stored one and sends it to this app's key as bytes after
     * reporting; with no token, nothing is reported or sent.
     */
    public void sendToken2App() 
    {
        String token = this.tokenID;
        if(token == null){
            PushDBHelper.PushDeviceInfo info =  mDbHelper.getPushDeviceInfo();
            if(info !=null){
                token = info.mToken;
            }
        }

        if(token != null){
            PushReporter.getInstance().reportReturnCodeToMetrics("YYTokenState","500");
            PushReporter.getInstance().newReportSucEvtToHiido(getAccoutFromDB(),"YyTokenResEventId",getTokenID());
            this.mPush2AppSender.sendToken(AppPackageUtil.getAppKey(this), token.getBytes());
        }

    }
    
    public PushDBHelper getDB() {
        return mDbHelper;
    }
    
    /**
     * Stores state 4 for the clicked message, where onAppReceivedPushMsg stores 2.
     */
    public void onClickNotification(long msgID) {
        PushLog.inst().log("PushService.onClickNotification msgID=" + msgID);
        mDbHelper.addMsgState(msgID, 4L);
    }

    public void onAppReceivedPushMsg(long msgID) {
        mDbHelper.addMsgState(msgID, 2L);
    }

    private IPushSvc.Stub mBinder;

    private LocalPushWatchTask mLocalPushWatchTask;

    /**
     * Reads the "SendMsgSavely" boolean from the application meta-data, with false when the
     * meta-data or key is missing or the package lookup fails; the lookup holds the class lock.
     */
    private boolean getSendMsgSavely()
    {
    	try {
            synchronized (PushService.class) {
                ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(),PackageManager.GET_META_DATA);
                Bundle bundle = ai.metaData;
                if (bundle == null) {
                    return false;
                }
                return bundle.getBoolean("SendMsgSavely", false);
            }
    	} 
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    	
    	return false;
    }    

    /**
     * Reads "YYPushRestart" from the application meta-data; missing meta-data or key gives true,
     * while a failed package lookup gives false.
     */
    private boolean getRestartFlagFromMainfest()
    {
        try {
            ApplicationInfo ai = getPackageManager().getApplicationInfo(getPackageName(),PackageManager.GET_META_DATA);
            Bundle bundle = ai.metaData;
            if (bundle == null) {
                return true;
            }
            return bundle.getBoolean("YYPushRestart", true);
        }
        catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        return false;
    }

    private PushNetworkChangeReceiver networkReceiver;

    // Counts starts within mStartTimeLag seconds; too many restarts in a row make the service exit.
    private boolean checkShouldExit()
    {
        // Without a database the start is not counted and the service never exits here.
        if (mDbHelper == null) {
            return false;
        }
        long startTime = mDbHelper.getLastStartTime();
        int toggle = mDbHelper.getStartTimes();
        long currentTime = PushTimeCalculator.getCurrentTimeSecond();
        PushLog.inst().log("PushService.checkShouldExit enter lastStartTime=" + startTime
        + ", restartTimes=" + toggle
        + ", currentTime=" + currentTime);
        // A negative stored time or count means no record yet, so this start counts as 1.
        if(startTime < 0 || toggle < 0){
            PushLog.inst().log("PushService.checkShouldExit first time");
            toggle = 1;
            mDbHelper.setStartTimeInfo(currentTime, toggle);
        } else {
            // Each stored time is the previous start, so a chain of starts 20 s apart keeps
            // counting: starts at 0, 20, 40, 50 and 55 s give counts 1 to 5, and the fifth returns
            // true.
            if (currentTime - startTime > mStartTimeLag) {
                PushLog.inst().log("PushService.checkShouldExit time lag is long enough");
                toggle = 1;
                mDbHelper.setStartTimeInfo(currentTime, toggle);
            } else {
                toggle = toggle + 1;
                if (toggle >= mStartTimes) {
                    PushLog.inst().log("PushService.checkShouldExit restartTimes=" + toggle + ", should exist");
                    // The record is cleared on exit, so the next start after the exit counts from
                    // 1 again.
                    mDbHelper.clearStartTimeInfo();
                    return true;
                }
                else {
                    PushLog.inst().log("PushService.checkShouldExit restartTimes=" + toggle + ", no need to exist");
                    mDbHelper.setStartTimeInfo(currentTime, toggle);
                }
            }
        }

        return false;
    }

    /**
     * Loads stored receiver components and gives them to the sender; a missing or empty list only
     * logs.
     */
    private void getAppReceiversFromDB() {
        ArrayList<ComponentName> receiverList = mDbHelper.getAppReceivers();
        if (receiverList != null && receiverList.size() > 0) {
            PushLog.inst().log("PushService.getAppReceiversFromDB get receivers from db");
            mPush2AppSender.addAppReceivers(receiverList);
        } else {
            PushLog.inst().log("PushService.getAppReceiversFromDB no receivers in db");
        }
    }

	/**
	 * Applies a server control message. It is ignored when its version differs from the local one
	 * without force, or when the info is null or empty. Each known key updates config or the
	 * database, and the collected flags are saved at the end.
	 */
	public void onReceivedCtlMsg(long ver, Map<String, String> ctlInfo, boolean force) {
        PushLog.inst().log("PushService.onReceivedCtlMsg ver=" + ver
                + ", info size=" + (ctlInfo == null ? "0" : ctlInfo.size())
                + ", local ver=" + CommonHelper.getVersion()
                + ", force=" + force);
        if ((ver != CommonHelper.getVersion() && !force) || (ctlInfo == null || ctlInfo.size() == 0)) {
            return;
        }

        PushDBHelper.PushCtlMsgFromServer pushCtlMsg = new PushDBHelper.PushCtlMsgFromServer();
        // The record always carries the local version, even when force applied a message for
        // another version.
        pushCtlMsg.mVersion = CommonHelper.getVersion();
        Iterator iter = ctlInfo.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry entry = (Map.Entry) iter.next();
            String key = (String)entry.getKey();
            String val = (String)entry.getValue();
            PushLog.inst().log("PushService.onReceivedCtlMsg ctl info: key=" + key + ", value=" + val);
        }

        // These three flags depend on key presence only; their values are not read.
        if (ctlInfo.containsKey("StopProc")) {
            PushLog.inst().log("PushService.onReceivedCtlMsg stop push");
            pushCtlMsg.mStopService = true;
        }

        if (ctlInfo.containsKey("NotRestart")) {
            PushLog.inst().log("PushService.onReceivedCtlMsg stop restart");
            pushCtlMsg.mNotRestart = true;
        }

        if (ctlInfo.containsKey("NoCrashreport")) {
            PushLog.inst().log("PushService.onReceivedCtlMsg no crashreport");
            pushCtlMsg.mNoCrashreport = true;
        }

        if (ctlInfo.containsKey("AutoUploadLog")) {
            String value = ctlInfo.get("AutoUploadLog");
            if (value != null) {
                // Boolean.valueOf treats any value other than "true", ignoring case, as false.
                boolean autoUploadLog = Boolean.valueOf(value);
                PushLog.inst().log("PushService.onReceivedCtlMsg auto upload log=" + autoUploadLog);
                PushConfigHelper.getInstance().setAutoUploadLog(autoUploadLog);
            } else {
                PushLog.inst().log("PushService.onReceivedCtlMsg auto upload log, invalid value");
            }
        }

        if (ctlInfo.containsKey("ReportStatesInterval")) {
            String value = ctlInfo.get("ReportStatesInterval");
            if (value != null) {
                // A non-numeric value throws out of this method here, before the control record is
                // saved.
                long interval = Long.valueOf(value);
                PushLog.inst().log("PushService.onReceivedCtlMsg interval of reporting collecion states=" + interval);
                PushConfigHelper.getInstance().setIntervalOfReportingCollectionStates(interval);
            } else {
                PushLog.inst().log("PushService.onReceivedCtlMsg interval of reporting collecion states, invalid value");
            }
        }

        if (ctlInfo.containsKey("UseThirdPartyPush")) {
            String value = ctlInfo.get("UseThirdPartyPush");
            switch (value) {
                case "true":
                    PushLog.inst().log("PushService.onReceivedCtlMsg use third party push: " + value);
                    CommonHelper.setThirdPartyPush(true);
                    mDbHelper.addOrUpdateStrKey2StrVal("DBKeyUseThirdPartyPushFromSrvConfig", value);
                    break;

                case "false":
                    PushLog.inst().log("PushService.onReceivedCtlMsg use third party push: " + value);
                    CommonHelper.setThirdPartyPush(false);
                    mDbHelper.addOrUpdateStrKey2StrVal("DBKeyUseThirdPartyPushFromSrvConfig", value);
                    break;

                default:
                    PushLog.inst().log("PushService.onReceivedCtlMsg use third party push: (invalid) " + value);
                    break;
            }
        }

        // The raw level is stored before the switch, and setPushInfo2JniInner later maps it to a
        // channel number. An unknown level is stored but leaves the push type unchanged.
        if(ctlInfo.containsKey("ForceChannel")){
            String value = ctlInfo.get("ForceChannel");
            mDbHelper.addOrUpdateStrKey2StrVal("ForceChannel",value);
            switch(value){
                case "level-0" :
                    PushLog.inst().log("PushService.onReceivedCtlMsg use force channel: " + value);
                    CommonHelper.setPushType("yypush");
                    break;

                // Level 1 uses the device manufacturer for two makers and the current push type
                // for three others; anything else falls back to the default channel.
                case "level-1" :
                    PushLog.inst().log("PushService.onReceivedCtlMsg use force channel: " + value);
                    if (Build.MANUFACTURER != null && Build.MANUFACTURER.equals("Xiaomi")){
                        CommonHelper.setPushType("Xiaomi");
                    }else if (Build.MANUFACTURER != null && Build.MANUFACTURER.equals("HUAWEI")) {
                        CommonHelper.setPushType("HUAWEI");
                    }else if(mPushType.equals("OPPO")){
                        CommonHelper.setPushType("OPPO");
                    }else if(mPushType.equals("Meizu")){
                        CommonHelper.setPushType("Meizu");
                    } else if(mPushType.equals("vivo")){
                        CommonHelper.setPushType("vivo");
                    }else{
                        CommonHelper.setPushType("yypush");
                    }
                    break;
                case "level-2" :
                    PushLog.inst().log("PushService.onReceivedCtlMsg use force channel: " + value);
                    CommonHelper.setPushType("Umeng");
                    break;

                case "level-100" :
                    PushLog.inst().log("PushService.onReceivedCtlMsg use force channel: " + value);
                    CommonHelper.setPushType("Mix");
                    break;
            }
        }
        // Expects a JSON array of objects with "channel" and "switch". Items missing either field,
        // or with "unchange", are skipped, and the rest are stored under the channel name from
        // CommonHelper. A JSON error abandons the remaining items, but the control record is still
        // saved.
        if(ctlInfo.containsKey("ChannelSwitch")){
            String values = ctlInfo.get("ChannelSwitch");
            try {
                JSONArray array = new JSONArray(values);
                for(int i=0;i<array.length();i++){
                    JSONObject item = (JSONObject) array.get(i);
                    int channel = -1;
                    String switchStatus = "";
                    if(item.has("channel"))
                        channel = item.getInt("channel");
                    if(item.has("switch"))
                        switchStatus = item.getString("switch");
                    if(channel!=-1&& !"".equals(switchStatus) && mDbHelper != null){
                        if(!switchStatus.equals("unchange")) {
                            mDbHelper.addOrUpdateStrKey2StrVal(CommonHelper.channle2PushChannelName(channel), switchStatus);
                        }
                    }
                }
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }

        if (mDbHelper != null) {
            mDbHelper.savePushCtlInfoFromServer(pushCtlMsg);
        }
	}

	/**
	 * The ping counter getters and setters below read and write the volatile fields without
	 * locking.
	 */
	public int getSendPingTimes() {
        return mSendPingTimes;
    }


    public void increaseSendPingTimes() {
        mSendPingTimes = mSendPingTimes + 1;
    }


    public void resetSendPingTimes() {
        mSendPingTimes = 0;
    }


    public int getRecvPongTimes() {
        return mRecvPongTimes;
    }


    public void increaseRecvPongTimes() {
        mRecvPongTimes = mRecvPongTimes + 1;
    }


    public void resetRecvPongTimes() {
        mRecvPongTimes = 0;
    }

    /**
     * Builds one upload from the stored state tables, one list per state type, splits it with
     * splitBySize(50), sends the first batch with the RTT average added, and leaves the remaining
     * batches for popTypeStatesToUpload.
     */
    public void uploadPushStatesToServer() {
        // The trim check only logs; it does not skip or delay the upload.
        long trimTime = PushTimeCalculator.getSystemElapsedSecond() - mTrimMemoryTime;
        if (mTrimMemoryTime != -1 && trimTime <= 3 * 5 * 60) {
            PushLog.inst().log("PushService.uploadPushStatesToServer trim memory " + trimTime);
        }

        PushLog.inst().log("PushService.uploadPushStatesToServer enter");
        PushReqUploadTypeStates newPush = new PushReqUploadTypeStates();

        newPush.mAppID.add(AppPackageUtil.getAppKey(getApplicationContext()));
        long currentSecond = PushTimeCalculator.getCurrentTimeSecond();
        // The upload time is stored as the upload-collection command time, and the same second
        // becomes the batch key.
        mDbHelper.updateCmdTimeTable("PushCmdUploadCollectionInfo", currentSecond, currentSecond);
        newPush.mKey = currentSecond;
        Map<Long, Long> timetable = mDbHelper.getPushSvcRunningTime();
        ArrayList<PushDBHelper.PushNetTime> netStatusTable = mDbHelper.getNetStatusTimeTable();
        ArrayList<PushDBHelper.PushTcpTime> tcpStatusTable = mDbHelper.getTcpStatusTimeTable();
        ArrayList<PushDBHelper.PushAppRunningState> appRunningTable = mDbHelper.getAppRunningStatusTimeTable();
        ArrayList<PushDBHelper.PushAppNetAccess> appNetworkAccessList = mDbHelper.getAppNetworkAccess();

        // state types: 1 service running, 2 network, 3 tcp link, 4 app running, 5 network access, 6 average rtt
        PushReqUploadTypeStates.PushReqTypeStateList svcRunningInfo = null;
        // Each running-time entry maps a start second to an end second; these rows always have
        // state 0.
        if (timetable != null && timetable.size() > 0) {
            svcRunningInfo = new PushReqUploadTypeStates.PushReqTypeStateList();
            svcRunningInfo.mType = 1;
            for (Map.Entry<Long, Long> entry : timetable.entrySet()) {
                PushReqUploadTypeStates.PushReqState state = new PushReqUploadTypeStates.PushReqState();
                state.mState = 0;
                state.mStartTime = entry.getKey();
                state.mEndTime = entry.getValue();
                svcRunningInfo.mStateList.add(state);
            }

            // A type is added to the map only when it has at least one row, so empty tables are
            // left out of the upload.
            if (svcRunningInfo.mStateList.size() > 0) {
                newPush.mTypeStateMap.put(svcRunningInfo.mType, svcRunningInfo);
            }
        }

        PushReqUploadTypeStates.PushReqTypeStateList netSatusInfo = null;
        if (netStatusTable != null && netStatusTable.size() > 0) {
            netSatusInfo = new PushReqUploadTypeStates.PushReqTypeStateList();
            netSatusInfo.mType = 2;
            for (PushDBHelper.PushNetTime entry : netStatusTable) {
                PushReqUploadTypeStates.PushReqState state = new PushReqUploadTypeStates.PushReqState();
                state.mState = entry.mType;
                state.mStartTime = entry.mStart;
                state.mEndTime = entry.mEnd;
                netSatusInfo.mStateList.add(state);
            }
            if (netSatusInfo.mStateList.size() > 0) {
                newPush.mTypeStateMap.put(netSatusInfo.mType, netSatusInfo);
            }
        }

        PushReqUploadTypeStates.PushReqTypeStateList tcpStatusInfo = null;
        if (tcpStatusTable != null && tcpStatusTable.size() > 0) {
            tcpStatusInfo = new PushReqUploadTypeStates.PushReqTypeStateList();
            tcpStatusInfo.mType = 3;
            for (PushDBHelper.PushTcpTime entry : tcpStatusTable) {
                PushReqUploadTypeStates.PushReqState state = new PushReqUploadTypeStates.PushReqState();
                // Connected rows are sent as 1 and disconnected rows as 0.
                state.mState = entry.mIsConnected ? 1 : 0;
                state.mStartTime = entry.mStart;
                state.mEndTime = entry.mEnd;
                tcpStatusInfo.mStateList.add(state);
            }
            if (tcpStatusInfo.mStateList.size() > 0) {
                newPush.mTypeStateMap.put(tcpStatusInfo.mType, tcpStatusInfo);
            }
        }

        PushReqUploadTypeStates.PushReqTypeStateList appRunningInfo = null;
        if (appRunningTable != null && appRunningTable.size() > 0) {
            appRunningInfo = new PushReqUploadTypeStates.PushReqTypeStateList();
            appRunningInfo.mType = 4;
            for (PushDBHelper.PushAppRunningState entry : appRunningTable) {
                PushReqUploadTypeStates.PushReqState state = new PushReqUploadTypeStates.PushReqState();
                state.mState = entry.mType;
                state.mStartTime = entry.mStart;
                state.mEndTime = entry.mEnd;
                appRunningInfo.mStateList.add(state);
            }
            if (appRunningInfo.mStateList.size() > 0) {
                newPush.mTypeStateMap.put(appRunningInfo.mType, appRunningInfo);
            }
        }

        PushReqUploadTypeStates.PushReqTypeStateList appNetAccess = null;
        if (appNetworkAccessList != null && appNetworkAccessList.size() > 0) {
            appNetAccess = new PushReqUploadTypeStates.PushReqTypeStateList();
            appNetAccess.mType = 5;
            for (PushDBHelper.PushAppNetAccess access : appNetworkAccessList) {
                PushReqUploadTypeStates.PushReqState state = new PushReqUploadTypeStates.PushReqState();
                state.mState = access.mStatus;
                state.mStartTime = access.mTime;
                // Access rows carry only a time, so their end time keeps the PushReqState default.
                appNetAccess.mStateList.add(state);
            }
            if (appNetAccess.mStateList.size() > 0) {
                newPush.mTypeStateMap.put(appNetAccess.mType, appNetAccess);
            }
        }

        mPushStateListToUpload = newPush.splitBySize(50);
        // A null split result ends the upload before anything is sent or logged.
        if (mPushStateListToUpload == null) {
            PushLog.inst().log("PushService.uploadPushStatesToServer failed to upload");
            return;
        }

        // Every row of every batch is written to the log before sending.
        for (PushReqUploadTypeStates states : mPushStateListToUpload) {
            Iterator typeStateList = states.mTypeStateMap.entrySet().iterator();
            while (typeStateList.hasNext()) {
                Map.Entry entry = (Map.Entry) typeStateList.next();
                StringBuilder builder = new StringBuilder("key=" + states.mKey
                        + ", type=" + ((PushReqUploadTypeStates.PushReqTypeStateList)entry.getValue()).mType + ": ");
                for (PushReqUploadTypeStates.PushReqState state : ((PushReqUploadTypeStates.PushReqTypeStateList)entry.getValue()).mStateList) {
                    builder.append("state(").append(state.mState)
                            .append("), start(").append(state.mStartTime)
                            .append("), end(").append(state.mEndTime)
                            .append("); -- ");
                }
                PushLog.inst().log("PushService.uploadPushStatesToServer, " + builder);
            }
        }

        // Only the first batch is sent here, and the RTT average rides on it, spanning from the
        // first RTT sample to now.
        PushReqUploadTypeStates upload = mPushStateListToUpload.get(0);
        if(upload!=null){
            PushLog.inst().log("PushService.uploadPushStatesToServer, upload pkg size=" + upload.containStateSize());
            if(mRttTimes>0 && mRttTimes > 0){
                PushReqUploadTypeStates.PushReqTypeStateList mRttAverage = new PushReqUploadTypeStates.PushReqTypeStateList();
                mRttAverage.mType = 6;
                PushReqUploadTypeStates.PushReqState state = new PushReqUploadTypeStates.PushReqState();
                state.mState = (int) getRTTAverage();
                state.mStartTime = mRttStartTime;
                state.mEndTime = PushTimeCalculator.getCurrentTimeSecond();
                mRttAverage.mStateList.add(state);
                if (mRttAverage.mStateList.size() > 0) {
                    upload.mTypeStateMap.put(mRttAverage.mType, mRttAverage);
                }
            }
            // The sent batch is removed from the pending list, so popTypeStatesToUpload starts
            // with the second batch.
            networkTransceiver.sendRequest(upload);
            mPushStateListToUpload.remove(0);
        }
    }

    /**
     * Removes and returns the next pending batch; when none remain it drops the list and returns
     * null.
     */
    public PushReqUploadTypeStates popTypeStatesToUpload() {
        if (mPushStateListToUpload==null || mPushStateListToUpload.size() <= 0) {
            mPushStateListToUpload = null;
            return null;
        }

        PushReqUploadTypeStates upload = mPushStateListToUpload.get(0);
        mPushStateListToUpload.remove(0);
        return upload;
    }

    public PushTimerWorker getTimerWorker() {
        return mTimerWorker;
    }

    public long getSystemElapsedTimeBeforeAppStart() {
        return mSystemElapsedTimeBeforeAppStart;
    }

    public long getPushSvcStartTimeSecond() {
        return mPushSvcStartTimeSecond;
    }

    public void setRevisedLocalTime() {
        mReviseLocalTime = true;
    }

    public boolean getRevisedLocalTime() {
        return mReviseLocalTime;
    }

	/**
	 * The first sample after a reset stamps the RTT start time used as the start of the type 6
	 * row.
	 */
	public void addRTT(long rtt) {
        if (mRttTimes == 0){
            mRttStartTime = PushTimeCalculator.getCurrentTimeSecond();
        }
		mRttSum += rtt;
        ++mRttTimes;
	}

	public void resetRTT() {
		mRttSum = 0;
		mRttTimes = 0;
        mRttStartTime = 0;
	}

	/**
	 * Integer mean of the samples, or -1 with none; samples of 100 and 301 ms give 401 / 2 = 200.
	 */
	public long getRTTAverage() {
		return (mRttTimes > 0 ? (mRttSum / mRttTimes) : -1);
	}

    /**
     * Clears the stored device info and the cached token, device ID and MAC, so the next
     * setPushInfo2JniInner falls into the no-info branch.
     */
    public void resetPushDeviceInfo() {
        PushLog.inst().log("PushService.resetPushDeviceInfo2DB enter");
        mDbHelper.removePushDeviceInfo();
        tokenID = null;
        mDeviceID = null;
        mMac = null;
    }

	/**
	 * The device info is read from the database, so it is built on the pool.
	 */
	public void setPushInfo2JNI()  {

        PushThreadPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                setPushInfo2JniInner();
            }
        });

    }

    /**
     * Collects device, version, channel and token data into a PushSvcInfo and sends it to the
     * native side. The channel comes from the stored ForceChannel level: none maps the push type
     * through CommonHelper, level-0 gives 0, level-1 maps the push type with a fallback of 0,
     * level-2 gives 3 and level-100 gives 100. Any other stored level keeps the previous
     * mPushChannel.
     */
    private void setPushInfo2JniInner() {
        PushLog.inst().log("PushService.setPushInfo2JNI enter");

        PushSvcInfo push = new PushSvcInfo();
        PushDBHelper.PushDeviceInfo info = mDbHelper.getPushDeviceInfo();
        // The mask is recomputed from the current push type and non-system token on each call.
        mTokenTypeMask = getTokenTypeMask();
        Log.e("pushchannel",""+mDbHelper.getStrVal("ForceChannel"));
        if(mDbHelper.getStrVal("ForceChannel") == null){
            mPushChannel = CommonHelper.thirdPartyPushType2Channel(mPushType);
        }else if(mDbHelper.getStrVal("ForceChannel").equals("level-0")){
            mPushChannel = 0;
        }else if(mDbHelper.getStrVal("ForceChannel").equals("level-1")){
            Map<String,Integer> map = new HashMap<String,Integer>(){
                {
                    put("Xiaomi",1);
                    put("HUAWEI",2);
                    put("OPPO",11);
                    put("Meizu",13);
                    put("vivo",12);
                    put("yypush",0);
                }
            };
            if(map.get(mPushType) == null)
                mPushChannel = 0;
            else
                mPushChannel =  map.get(mPushType);
        }else if(mDbHelper.getStrVal("ForceChannel").equals("level-2")){
            mPushChannel = 3;
        }else if(mDbHelper.getStrVal("ForceChannel").equals("level-100")){
            mPushChannel = 100;
        }
        push.mPlatformID = PLATFORM_ID_ANDROID;
        push.mDeviceModel = getModel().getBytes();
        push.mCliVer = serviceGetVersion();
        push.mLocalmaxbroadid = PushConfig.getPushConfig().getMaxBroadId(getBaseContext());
        push.mBrand = Build.BRAND;
        push.mModel = Build.MODEL;
        push.mAndroidSDKVersion = Build.VERSION.SDK;
        push.mSystemVersion = Build.VERSION.RELEASE;
        push.mPushChannelType = mPushChannel;
        push.mThirdPartyToken = this.mThirdPartyPushToken;
        push.mTokenTypeMask = mTokenTypeMask;
        push.mTokenNonSys = mTokenNonSys;
        push.mHdid = HdidUtil.getHdid(getApplicationContext()).getBytes();
        PushConfig.getPushConfig().setDeviceID(this.mDeviceID);
        if(mTokenNonSys!=null) {
            PushLog.inst().log("PushService.setPushInfo2JNI mTokenTypeMask=" + mTokenTypeMask + ",mTokenNonSys=" + new String(mTokenNonSys)+",mPushChannel="+mPushChannel);
        }
        else {
            PushLog.inst().log("PushService.setPushInfo2JNI mTokenTypeMask=" + mTokenTypeMask + ",mTokenNonSys=null ,mPushChannel="+mPushChannel);
        }

        // Stored info that passes isValid supplies token, device ID and MAC. Info with only a
        // token keeps the token and reads device ID and MAC from the device. With no usable info
        // the token is sent empty and device ID and MAC are read from the device.
        if (info != null && info.isValid()) {
        	PushLog.inst().log("PushService.onStartCommand get push device info from app");
        	this.tokenID = info.mToken;
        	push.mTokenID = info.mToken.getBytes();
            this.mDeviceID = push.mDeviceID = info.mDeviceID;
        	this.mMac = push.mMac = info.mMac;
		} else if (info != null && info.mToken != null
                && info.mMac == null && info.mDeviceID == null) {
            PushLog.inst().log("PushService.onStartCommand get push token from server");
            this.tokenID = info.mToken;
            push.mTokenID = info.mToken.getBytes();
            this.mDeviceID = push.mDeviceID = AppPackageUtil.getDeviceIDFromMobile2(getApplicationContext()).getBytes();
            this.mMac = push.mMac = AppPackageUtil.getMac(getApplicationContext()).getBytes();
        } else {
            PushLog.inst().log("PushService.onStartCommand get token from server");
            push.mTokenID = "".getBytes();
            this.mDeviceID = push.mDeviceID = AppPackageUtil.getDeviceIDFromMobile2(getApplicationContext()).getBytes();
            this.mMac = push.mMac = AppPackageUtil.getMac(getApplicationContext()).getBytes();
        }

        PushLog.inst().log("PushService.setPushInfo2JNI mDeviceID="
                + (mDeviceID == null ? "null" : new String(mDeviceID)) + ", mMac=" + (mMac == null ? "null" : new String(mMac))
                + ", mThirdPartyPushToken = " + new String(mThirdPartyPushToken == null ? "null".getBytes() : mThirdPartyPushToken)
                + ", mHdid = " + new String(push.mHdid == null?"0".getBytes():push.mHdid));
        // Only this app's key is listed, not the keys in the registration map.
        push.mAppKeys.add(AppPackageUtil.getAppKey(this));
        Log.e("PushService", "setPushInfo2JNI: appkey = " +AppPackageUtil.getAppKey(this));
        NativeHelper.sendRequest(push.getType(), push.marshall());
    }

    public void increaseLoginResNot200Times() {
        ++mLoginResNot200Times;
    }

    public int getLoginResNot200Times() {
        return mLoginResNot200Times;
    }

    public void resetLoginResNot200Times() {
        mLoginResNot200Times = 0;
    }

	/**
	 * Free internal storage in bytes as available blocks times block size, or -1 if StatFs throws.
	 */
	private long getAvailableInternalStorageSize()
    {
        try{
            File path = Environment.getDataDirectory();
            StatFs stat = new StatFs(path.getPath());
            long blockSize = stat.getBlockSize();
            long availableBlocks = stat.getAvailableBlocks();
            return availableBlocks * blockSize;

        }catch (Exception e){
            PushLog.inst().log("PushService.getAvailableInternalStorageSize error: " + StringUtil.exception2String(e));
            return -1;
        }
    }

    /**
     * Available memory in bytes; it stays at the MemoryInfo default of 0 when no ActivityManager
     * is returned, and is -1 if an exception is thrown.
     */
    private long getAvailMemory() {
        try {
            ActivityManager.MemoryInfo mi = new ActivityManager.MemoryInfo();
            ActivityManager activityManager = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
            if (activityManager != null) {
                activityManager.getMemoryInfo(mi);
            }
            return mi.availMem;
        } catch (Exception e) {
            PushLog.inst().log("PushService.getAvailMemory error: " + StringUtil.exception2String(e));
            return -1;
        }
    }

    /**
     * Bit 0 of the message type sends a simple notification with title and description; bit 1
     * alone is only logged, and when both bits are set bit 0 wins.
     */
    private void doSendNotification(PushMessage msg, InternalServiceBroadcastMsg broadCastMsg) {

        if ((msg.msgType & BROADCAST_MSG_SIMPLE_MSG_CMD_MASK) != 0 ) {
            PushLog.inst().log("PushService.handlePushMsgWithAppkey this is a simple push msg");
            mPush2AppSender.sendNotification(msg.msgID, msg.pushID,this.getApplicationContext(),
                    broadCastMsg.title.getBytes(), broadCastMsg.description.getBytes());
        } else if ((msg.msgType & BROADCAST_MSG_OPEN_URL_CMD_MASK) != 0) {
            PushLog.inst().log("PushService.handlePushMsgWithAppkey this is a push msg with an url");
        }
    }

    /**
     * Passes the payload to the app through the sender with the message's app key, uid, push ID
     * and message ID, using transport value 2.
     */
    private void doPassThroughMessage(PushMessage msg, InternalServiceBroadcastMsg broadCastMsg) {

        PushLog.inst().log("PushService.handlePushMessage pass through yy message "
                + ", msg type=" + msg.msgType
                + ", third party push=" + CommonHelper.getThirdPartyPush()
                + ", push type=" + CommonHelper.getPushType());

        mPush2AppSender.sendCustomMsg(msg.appKey, msg.uid, msg.pushID,msg.msgID, broadCastMsg.payload, 2);
    }

    public void screenOffReceivePongChangePingTimerTaskPeriod(long newPeriod) {
        mTimerWorker.screenOffReceivePongReCalculateNextTimerPeriod(newPeriod);
    }

    public void screenFromOnToOffChangePingTimerTaskPeriod(long newPeriod) {
        mTimerWorker.screenFromOnToOffReCalculateNextTimerPeriod(newPeriod);
    }

    /**
     * Parses the stored account as a long; a missing database, record or account, or an unparsable
     * value, gives 0.
     */
    public long getAccoutFromDB() {
        long accout = 0;
        if (mDbHelper != null) {
            PushDBHelper.PushAccountInfo accountInfo = mDbHelper.getPushAccountInfoFromDB();
            if (accountInfo != null) {
                if (accountInfo.mAccount != null) {
                    try {
                        accout = Long.parseLong(accountInfo.mAccount);
                    } catch (Exception e) {
                        PushLog.inst().log("PushService.getAccoutFromDB " + StringUtil.exception2String(e));
                        accout = 0;
                    }
                }
            }
        } else {
            PushLog.inst().log("PushService.getAccoutFromDB mDbHelper is null");
        }

        return accout;
    }

    /**
     * Tries up to three times to load the crypto, SSL and push libraries in that order; success in
     * any attempt sets mLoadLibrary and stops. The failure report is sent once, after the third
     * failed attempt.
     */
    private void loadyyushsvcLibrary() {

        int loadLibTimes = 0;

        while(loadLibTimes < 3)
        {
            try {

                NativeHelper.loadLibrary("crypto.1.1");
                NativeHelper.loadLibrary("ssl.1.1");
                NativeHelper.loadLibrary("yypushsvc");
                mLoadLibrary = true;
                break;
            } catch (Throwable t) {
                PushLog.inst().log("load lib error at create:" + t.getMessage());
                if(loadLibTimes >= 2){
                    loadLibFailedReport();
                }
            }
            ++loadLibTimes;
        }
    }

    /**
     * Sends a device and app description with the reason "LoadLibFailed" on a pool thread, so
     * onCreate is not blocked by the HTTP call.
     */
    private void loadLibFailedReport() {
        Runnable uploadLogTask = new Runnable() {
            @Override
            public void run() {
                try {
                    Thread.currentThread().setName("YY_Push_loadfail");

                    TreeMap<String, String> extra = new TreeMap<>();
                    extra.put("UploadReason", "LoadLibFailed");
                    extra.put("mac", AppPackageUtil.getMac(getApplicationContext()));
                    extra.put("imei", AppPackageUtil.getDeviceIDFromMobile2(getApplicationContext()));
                    extra.put("push_sdk_ver", String.valueOf(CommonHelper.getVersion()));
                    extra.put("brand", Build.BRAND);
                    extra.put("model", Build.MODEL);
                    extra.put("SDKVer", Build.VERSION.SDK);
                    extra.put("SysVer", Build.VERSION.RELEASE);
                    extra.put("PushSDKType", "0");
                    extra.put("AppPkgName", getApplicationContext().getPackageName());
                    extra.put("AppID", String.valueOf(AppPackageUtil.getAppKey(getApplicationContext())));
                    // reports up to three times until one succeeds
                    int cnt = 1;
                    int maxTry = 3;
                    // The loop calls report at most three times: with results false, false, false,
                    // cnt goes 1, 2, 3 and the third failure ends it.
                    while (!ReportToServerByHttp.report(extra) && cnt < maxTry) {
                        ++cnt;
                    }
                } catch (Exception e) {
                    PushLog.inst().log("PushService.loadyyushsvcLibrary in thread to upload info, upload failed: " + StringUtil.exception2String(e));
                }
            }

        };
        PushThreadPool.getPool().execute(uploadLogTask);
    }

    /**
     * The helper is a shared instance tied to the application context.
     */
    public void initPushDBHelper() {
        mDbHelper = PushDBHelper.getInstance(getApplicationContext());
    }

    /**
     * Seeds each state table with a zero-length row at the service start second: running time,
     * current network, a disconnected TCP link and the app running status.
     */
    public void initPushStatesTable() {
        mDbHelper.addPushSvcRunningTime(mPushSvcStartTimeSecond, mPushSvcStartTimeSecond);
        NetUtil.ENetworkState netStatus = NetUtil.getNetworkState(this);
        mDbHelper.addNetworkStatusToTimeTable(netStatus.ordinal(), mPushSvcStartTimeSecond, mPushSvcStartTimeSecond);
        mDbHelper.addTcpStatusToTimetable(false, mPushSvcStartTimeSecond, mPushSvcStartTimeSecond);
        mDbHelper.addAppRunningStatusToTimeTable(AppPackageUtil.getAppRunningStatus(this), mPushSvcStartTimeSecond, mPushSvcStartTimeSecond);
    }

    /**
     * Registers a receiver for this app's service action from CommonHelper, with the service
     * attached before registration.
     */
    public void setSvcBroadcastReceiver() {
        mSvcBroadcastReceiver =new PushServiceBroadcastReceiver();
        mSvcBroadcastReceiver.setPushService(this);
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction(CommonHelper.getPushServiceAction(AppPackageUtil.getAppKey(this)));
        registerReceiver(mSvcBroadcastReceiver, intentFilter);
    }

    /**
     * Periods in ms: info to native and state collection every 60 s, keepalive every 30 s,
     * collected-state upload every 5 s, and network access check and link monitor every 30
     * minutes; the worker starts after all six are added.
     */
    public void addPushTimerTask() {
        mTimerWorker.addTask(new PushSendInfoToNativeTimerTask(60000L, true));
        mTimerWorker.addTask(new PushStateCollectionTimerTask(60000L, true));
        mTimerWorker.addTask(new PushLinkKeepAliveTimerTask(30000L, true));
        mTimerWorker.addTask(new PushUploadCollectedStatesTimerTask(5000L, true));
        mTimerWorker.addTask(new PushCheckNetAccessTimerTask(1800000L, true));
        mTimerWorker.addTask(new PushLinkMonitorTimerTask(1800000L, true));
        mTimerWorker.start();
    }

    /**
     * The log config from file is applied before the first log line.
     */
    public void initPushFileHelper() {
        PushFileHelper.instance().init(this);
        PushFileHelper.instance().setLogConfig(
                PushFileHelper.instance().getLogConfigFromFile(this));
        PushLog.inst().log("PushService.initLog>>>>>>.");
    }

    /**
     * The network receiver is unregistered only when the libraries loaded, since it is registered
     * only after they do; the service receiver and the screen receiver link are cleared
     * separately, with errors logged.
     */
    public void unRegisterAllReceiver() {
        if (mLoadLibrary && networkReceiver != null) {
            PushLog.inst().log("PushService.unRegisterAllReceiver begin unregister receiver");
            unregisterReceiver(networkReceiver);
            networkReceiver = null;
            PushLog.inst().log("PushService.unRegisterAllReceiver end unregister receiver");
        }
       try {
           if(mSvcBroadcastReceiver != null) {
               unregisterReceiver(mSvcBroadcastReceiver);
               mSvcBroadcastReceiver = null;
           }
           PushScreenChangedReceiver.setPushService(null);
       }catch (Exception e){
            PushLog.inst().log("PushService.onDestroy unregisterReceiver mSvcBroadcastReceiver error: " + StringUtil.exception2String(e));
       }
    }

    /**
     * Stops the native service only when the libraries loaded; errors are logged.
     */
    public void stopPushService() {
        if (mLoadLibrary) {
            try {
                PushLog.inst().log("PushService.stopPushService begin stop service");
                NativeHelper.stopService();
                PushLog.inst().log("PushService.stopPushService end stop service");
            } catch (Exception e) {
                PushLog.inst().log("PushService.stopPushService NativeHelper lib error at destory");
            }
        }
    }

    public void stopPushTimerWork() {
        try {
            if(mTimerWorker != null){
                mTimerWorker.stop();
            }
        }catch (Exception e){
            PushLog.inst().log("PushService.stopPushTimerWork stop timer worker error: " + StringUtil.exception2String(e));
        }
    }

    /**
     * Keepalive teardown is likewise limited to a service whose libraries loaded.
     */
    public void destroyKeepaliveMgr() {
        if (mLoadLibrary && getKeepaliveMgr() != null) {
            PushLog.inst().log("PushService.destroyKeepaliveMgr begin destroy keepalive manager");
            getKeepaliveMgr().onDestroy();
            PushLog.inst().log("PushService.destroyKeepaliveMgr end destroy keepalive manager");
        }
    }

    /**
     * App key 0 marks a broadcast message, which goes to the notification path; any other key is
     * passed through to the app.
     */
    public void handlePushMsgWithAppkey(PushMessage msg, InternalServiceBroadcastMsg broadCastMsg) {
        if (msg.appKey == 0) {
            PushLog.inst().log("PushService.handlePushMsgWithAppkey this is a broadcast msg");
            doSendNotification(msg, broadCastMsg);
        } else {
            doPassThroughMessage(msg, broadCastMsg);
        }
    }

    /**
     * Adds the common notification extras, then the extras for the given command type; an unknown
     * type keeps only the common ones.
     */
    public void setSpecialPushMsgIntent(Intent intent, String strType, InternalServiceBroadcastMsg broadCastMsg, long msgID, long pushID) {
        PushLog.inst().log("PushService- setSpecialPushMsgIntent: type=" + strType);
        intent.setPackage(this.getApplicationContext().getPackageName());
        intent.putExtra("PushNotificationArgTicker", broadCastMsg.exMsgs.get("ticker"));
        intent.putExtra("PushNotificationArgTitle", broadCastMsg.title);
        intent.putExtra("PushNotificationArgText", broadCastMsg.description);
        intent.putExtra("PushNotificationMsgID", msgID);
        intent.putExtra("PushNotificationArgPayload", broadCastMsg.payload);
        intent.putExtra("PushID", pushID);

        switch (strType) {
            case "PushNotificationCmdOnly":
                intent.putExtra("PushNotificationCmdType", "PushNotificationCmdOnly");
                break;

            case "PushNotificationCmdOpenURL":
                intent.putExtra("PushNotificationCmdType", "PushNotificationCmdOpenURL");
                intent.putExtra("PushNotificationArgURL", broadCastMsg.url);
                break;

            case "PushNotificationCmdStartActivity":
                intent.putExtra("PushNotificationCmdType", "PushNotificationCmdStartActivity");
                intent.putExtra("PushNotificationArgPkgName", this.getPackageName());
                intent.putExtra("PushNotificationArgActivity", broadCastMsg.exMsgs.get("activity"));
                break;

            case "PushNotificationCmdStartApp":
                intent.putExtra("PushNotificationCmdType", "PushNotificationCmdStartApp");
                intent.putExtra("PushNotificationArgPkgName", this.getPackageName());
                break;

            default:
                break;
        }
    }

    /**
     * Adds the display extras and broadcasts the intent to this app's package only; failures are
     * logged.
     */
    public void startRemoteService(Intent intent, PushMessage msg) {
        PushLog.inst().log("PushService- startRemoteService: ");
        try {
            intent.setPackage(this.getApplicationContext().getPackageName());
            intent.putExtra("PushBroadcastType", "InnerNotificationShow");
            intent.putExtra("payload", msg.msgBody);
            intent.putExtra("MsgID", msg.msgID);
            intent.putExtra("PushID", msg.pushID);
            intent.putExtra("ChannelType",0);
            intent.putExtra("transType",1);
            intent.putExtra("isNeedShow",1);

            sendBroadcast(intent);
        } catch (Throwable t) {
            PushLog.inst().log("PushService- startRemoteService: " + Log.getStackTraceString(t));
        }

    }
    /**
     * Bit masks tested against the message type in doSendNotification.
     */
    private static int BROADCAST_MSG_SIMPLE_MSG_CMD_MASK = (1<<0);
    private static int BROADCAST_MSG_OPEN_URL_CMD_MASK = (1<<1);

    public void setTicket(byte[] ticket) {
        mTicket = ticket;
    }

    /**
     * Decodes the ticket bytes with the platform charset, or returns "" when no ticket is set.
     */
    public String getTicket() {
        return new String(mTicket == null ? "".getBytes(): mTicket);
    }

    public int getAppTicketType() {
        return mAppTicketType;
    }

    public void setAppTicketType(int mAppTicketType) {
        this.mAppTicketType = mAppTicketType;
    }

    public String getAppTicket() {
        return mAppTicket;
    }

    public void setAppTicket(String mAppTicket) {
        this.mAppTicket = mAppTicket;
    }

    public void setAppVer(String AppVer){
        this.mAppver = AppVer;
    }

    public String getAppVer(){
        return this.mAppver;
    }

    /**
     * Returns the count before incrementing, so the first call returns 0 and the second 1.
     */
    public synchronized int getAutoBindTimes(){
        PushLog.inst().log("PushService.getAutoBindTimes times = "+atomicInteger.get());
        return atomicInteger.getAndIncrement();
    }

    // Channel bit of the current push type, plus 4 when a non-system token is present.
    private int getTokenTypeMask(){
        // For example, a push type whose bit is 16 gives 16 without a non-system token and 20 with
        // one; an unlisted type gives 0 or 4.
        String manufacturer = this.mPushType;
        switch (manufacturer){
            case "Xiaomi":
                return mTokenNonSys == null? 1 : 5;
            case "HUAWEI":
                return mTokenNonSys == null? 2 : 6;
            case "OPPO":
                return mTokenNonSys == null? 32 : 36;
            case "Meizu":
                return mTokenNonSys == null? 16 : 20;
            case "vivo":
                return mTokenNonSys == null? 64 : 68;
            default:
                return this.mTokenNonSys == null? 0 : 4;
        }
    }

    /**
     * Fills the shared bind request and submits it asynchronously. In the test environment the URL
     * uses the configured IP when valid, otherwise a fixed address. An unparsable appID is sent as
     * 0. ticketInfo must be non-null, while a null pushService only skips the hdid value.
     */
    public void setAppBindValuebyHttp(PushService pushService, String appID, TicketInfo ticketInfo){

        String relBindURL = YYTokenBindHttp.releaseBindUrl;
        if(this.isTestEnv) {
            String configIP = ConfigLoader.readConfig(this);
            boolean hasConfigIp = (configIP != null && StringUtil.isIp(configIP));
            if(hasConfigIp)
                relBindURL = String.format(YYTokenBindHttp.testBindUrl,configIP);
            else
                relBindURL = String.format(YYTokenBindHttp.testBindUrl,"203.0.113.10");
            PushLog.inst().log("PushService,setAppBindValuebyHttp , url = "+relBindURL);
        }
        int appKey = 0;
        try {
            appKey = Integer.valueOf(appID);
        }catch (Throwable t){
            PushLog.inst().log("setAppBindValuebyHttp,appid=erro" + t);
        }

        YYTokenBindHttp.getinstance().setRequstUrl(relBindURL);
        YYTokenBindHttp.getinstance().setReportValue("appID",appKey);
        YYTokenBindHttp.getinstance().setReportValue("account",ticketInfo.uid);
        YYTokenBindHttp.getinstance().setReportValue("ticket",new String(AppPackageUtil.getAccountTicket(this)));
        YYTokenBindHttp.getinstance().setReportValue("sdkVer",String.valueOf(CommonHelper.getVersion()));
        YYTokenBindHttp.getinstance().setReportValue("appVer",this.getAppVer());
        YYTokenBindHttp.getinstance().setReportValue("term","1");
        YYTokenBindHttp.getinstance().setReportValue("multiBind",false);
        YYTokenBindHttp.getinstance().setReportValue("tokenID",this.getTokenID());
        YYTokenBindHttp.getinstance().setReportValue("appTicket",ticketInfo.appTicket);
        YYTokenBindHttp.getinstance().setReportValue("appTicketType",ticketInfo.tickType);
        // Token list built from the database by getAllTokenHttp.
        YYTokenBindHttp.getinstance().setReportValue("thirdToken",this.getAllTokenHttp(this.mDbHelper));
        if(pushService !=null) {
            YYTokenBindHttp.getinstance().setReportValue("hdid",HdidUtil.getHdid(pushService.getApplicationContext()));
        }
        YYTokenBindHttp.getinstance().asyncSubmitFrom(pushService);
    }

    /**
     * Same flow as the bind call for unbinding: URL choice by environment, appID parsed with 0 on
     * failure, values set on the shared unbind request, then an asynchronous submit.
     */
    public void setAppUnBindValuebyHttp(String appID,String uid){

        String relBindURL = YYTokenUnBindHttp.releaseUnBindUrl;
        if(this.isTestEnv) {
            String configIP = ConfigLoader.readConfig(this);
            boolean hasConfigIp = (configIP != null && StringUtil.isIp(configIP));
            if(hasConfigIp)
                relBindURL = String.format(YYTokenUnBindHttp.testUnBindUrl,configIP);
            else
                relBindURL = String.format(YYTokenUnBindHttp.testUnBindUrl,"203.0.113.10");
            PushLog.inst().log("PushService,setAppUnBindValuebyHttp , url = "+relBindURL);
        }
        int appKey = 0;
        try {
            appKey = Integer.valueOf(appID);
        }catch (Throwable t){
            PushLog.inst().log("setAppBindValuebyHttp,appid=erro" + t);
        }

        YYTokenUnBindHttp.getinstance().setRequstUrl(relBindURL);
        YYTokenUnBindHttp.getinstance().setReportValue("appID",appKey);
        YYTokenUnBindHttp.getinstance().setReportValue("account",uid);
        YYTokenUnBindHttp.getinstance().setReportValue("ticket",new String(AppPackageUtil.getAccountTicket(this)));
        YYTokenUnBindHttp.getinstance().setReportValue("term","1");
        YYTokenUnBindHttp.getinstance().setReportValue("multiBind",false);
        YYTokenUnBindHttp.getinstance().setReportValue("tokenID",this.getTokenID());
        YYTokenUnBindHttp.getinstance().setReportValue("hdid", HdidUtil.getHdid(this.getApplicationContext()));
        YYTokenUnBindHttp.getinstance().asyncSubmitFrom();
        PushLog.inst().log("PushService.setAppUnBindValuebyHttp, call asyncSubmitFrom, appid = " + appID+", account = " + uid);
    }

    /**
     * Reads the stored token for each push type name present in the database and returns it under
     * the matching token field name; failures return what was collected so far.
     */
    public Map<String, String> getAllTokens() {

        Map<String, String> tokens = new HashMap<String, String>();
        try {
            Map<String, String> thirdNicknameToTokenKeyValueMap = new HashMap<String, String>(){
                 {
                     put("Xiaomi", "TokenXiaomi");
                     put("HUAWEI", "TokenHuawei");
                     put("OPPO", "TokenOppo");
                     put("vivo", "TokenVivo");
                     put("Meizu", "TokenMeizu");
                     put("Umeng", "TokenYoumeng");
                     put("JiGuang", "TokenJiguang");
                     put("GeTui", "TokenGetui");

                 }
                };
            if (mDbHelper != null) {
                Iterator iterator = thirdNicknameToTokenKeyValueMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    String dbKey = (String) entry.getKey();
                    if (mDbHelper.hasStrKey(dbKey)) {
                        String value = mDbHelper.getStrVal(dbKey);
                        tokens.put((String) entry.getValue(), value);
                    }
                }
            }
        } catch (Throwable t) {
            PushLog.inst().log("PushService- getAllTokens: " + Log.getStackTraceString(t));
        }
        return tokens;
    }

    /**
     * Builds a JSON array of token and type pairs for each push type name present in the database;
     * the manufacturer type numbers match the bits in getTokenTypeMask. HashMap iteration means
     * the array order is not fixed.
     */
    public static JSONArray getAllTokenHttp(PushDBHelper pushDBHelper) {
        JSONArray tokens = new JSONArray();
        try {

            Map<String,Integer>  thirdNicknameToTokenKeyValueMap = new HashMap<String, Integer>(){
                {
                    put("Xiaomi", 1);
                    put("HUAWEI", 2);
                    put("OPPO", 32);
                    put("Meizu", 16);
                    put("vivo", 64);
                    put("yypush", 0);
                    put("Umeng", 4);
                    put("JiGuang", 67);
                    put("GeTui", 8);
                }
            };
            if (pushDBHelper != null) {
                Iterator iterator = thirdNicknameToTokenKeyValueMap.entrySet().iterator();
                while (iterator.hasNext()) {
                    Map.Entry entry = (Map.Entry) iterator.next();
                    String dbKey = (String) entry.getKey();
                    if (pushDBHelper.hasStrKey(dbKey)) {
                        String value = pushDBHelper.getStrVal(dbKey);
                        JSONObject object = new JSONObject();
                        object.put("token",value);
                        object.put("type",entry.getValue());
                        tokens.put(object);
                    }
                }
            }
        } catch (Throwable t) {
            PushLog.inst().log("PushService- getAllTokenHttp: " + Log.getStackTraceString(t));
        }
        return tokens;
    }

    /**
     * Creates the static alive task once per process and starts it; failures go to the Android
     * log.
     */
    private void startAliveReport() {
        try {
            if (mAliveTask == null) {
                mAliveTask = new PushAliveTask(this);
            }
            mAliveTask.startTask();
        } catch (Throwable t) {
            Log.e(TAG, "startAliveReport: ", t);
        }
    }

    /**
     * Stops the alive task but keeps the static reference, so a new service instance restarts the
     * same task.
     */
    private void stopAliveReport() {
        try {
            if (mAliveTask != null) {
                mAliveTask.stopTask();
            }
        } catch (Throwable t) {
            Log.e(TAG, "stopAliveReport: ", t);
        }
    }

    /**
     * Stops the local push watcher if it was created; failures go to the Android log.
     */
    private void stopLocalPushTask() {
        try {
            if (mLocalPushWatchTask != null) {
                mLocalPushWatchTask.onStop();
            }
        } catch (Throwable t) {
            Log.e(TAG, "stopLocalPushTask: ", t);
        }
    }
}
