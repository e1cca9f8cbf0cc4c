/*
 * Turns incoming push message intents into system notifications, either built from downloadable
 * layout templates or as a plain default notification. The public templateNotificationIntercept
 * reads the intent extras, stores the per-message default title and text on the singleton, and
 * walks a decision tree. Template support plus a template id lead to sendBroadCast, which renders
 * custom views from template JSON read from PushNotModleUtil's cache, or fetched on a pool thread
 * and posted back to the main looper. Every other case, and every failure that decision tree
 * catches, falls through to sendDefaultBroadCast. When system notifications are off, both paths
 * hand the message to checkNotification instead, and TemplateCallback reports which path was
 * taken. init must run first, because the stored context, the template loader and the inner-show
 * flag are set only there.
 */
package com.yy.pushsvc.template;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.NotificationCompat;
import android.support.v4.app.NotificationManagerCompat;
import android.text.TextUtils;
import android.util.Log;

import com.yy.config.AppConfigHolder;
import com.yy.pushsvc.IImgFailCallback;
import com.yy.pushsvc.R;
import com.yy.pushsvc.facknotification.FackManager;
import com.yy.pushsvc.facknotification.NotificationEntity;
import com.yy.pushsvc.facknotification.ScreenManager;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.NotificationUtil;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.PushThreadPool;
import com.yy.pushsvc.thirdparty.ThirdPartyPushType;
import com.yy.pushsvc.util.StringUtil;

import java.util.Iterator;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Process-wide singleton reached through getInstance; all its state lives in instance fields
 * shared by every message, so the intercept paths write the per-message defaults while holding the
 * instance lock.
 */
public final class TemplateManager {
    private static final String TAG = "TemplateManager:";
    /**
     * Stored only by the first init call and used for channel ids, checkNotification, the cancel
     * in removeNotification and the click intents from getClassIntent, so it stays null until init
     * runs.
     */
    private Context context;
    private PushNotModleUtil pushUtil;
    /**
     * Resource decoded as the large icon of the default notification; initImg replaces it.
     */
    private int defaultBigImgId = R.drawable.yy_bear_logo;
    /**
     * Small icon for both the default and the template notifications.
     */
    private int defaultSmallImgId = R.drawable.yy_bear_logo;
    /**
     * Handed to YYPushCustomViewUtil.init for every template notification; stays null if
     * setIImgFailCallback was never called.
     */
    private IImgFailCallback mIImgFailCallback;
    /**
     * Bound to the main looper so template sends that had to wait for a network fetch run on the
     * main thread again.
     */
    private Handler mainHandler = new Handler(Looper.getMainLooper());
    /**
     * Fallback title and text for the message being handled now; showDefaultNotification uses them
     * when the payload's title or text is blank.
     */
    private String defaultTitle;
    private String defaultText;
    /**
     * Created and started in init; revertWatchTime forwards to it and does nothing before init has
     * run.
     */
    private PushDelayMsgWatcher watcher;
    /**
     * When true, the big template view is also used as the heads-up view on API 21 and above.
     */
    private boolean showLargeImg = false;
    /**
     * Makes init run its body only once; later calls, even with a different context, change
     * nothing.
     */
    private boolean isFirstNew = false;
    /**
     * Read from the option config once during init, so later config changes do not reach it;
     * sendDefaultBroadCast uses it to decide when a template message is shown as a plain
     * notification.
     */
    private boolean notifyInnerShow = false;

    /**
     * Only notifications built after the call are affected, since sendBroadCast reads the flag at
     * build time.
     */
    public void setShowLargeImg(boolean show) {
        showLargeImg = show;
    }

    //推送类型
    public static final String PUSH_NOTIFICATION_TYPE = "yycustompushtype";
    //推送标题
    public static final String PUSH_NOTIFICATION_TITLE = "title";
    //推送正文
    public static final String PUSH_NOTIFICATION_DESC = "desc";
    //透传数据
    public static final String PUSH_NOTIFICATION_DATA = "yycustompushdata";
    //大图模板类型
    public static final String PUSH_NOTIFICATION_LARGE_TYPE = "yycustompushlargetype";
    //大图模板数据
    public static final String PUSH_NOTIFICATION_LARGE_DATA = "yycustompushlargedata";
    //推送提示文案
    public static final String PUSH_NOTIFICATION_TICKER = "ticker";
    //跳转路由数据
    public static final String PUSH_NOTIFICATION_SKIPLNK = "skiplink";
    //跳转目标Activity
    public static final String TEMPLATE_CLASSMAP = "classmap";
    //跳转路由转换关系
    public static final String TEMPLATE_SKIPLINKMAP = "skiplinkmap";

    //推送动作
    public static final String PUSH_NOTIFICATION_ACTION = "action";
    //推送标题
    public static final String PUSH_NOTIFICATION_TITLE2 = "pushTitle";
    //推送正文
    public static final String PUSH_NOTIFICATION_DESC2 = "pushtext";

    /**
     * Private so that the one instance held by Instance is the only one.
     */
    private TemplateManager() {
    }

    /**
     * Holder class: instance is created when Instance is first loaded, which is the first
     * getInstance call, not when TemplateManager itself loads.
     */
    static class Instance {
        static TemplateManager instance = new TemplateManager();
    }

    public static TemplateManager getInstance() {
        return Instance.instance;
    }

    /**
     * Must run before any message is handled; it stores the context, starts the asynchronous
     * template-JSON load and the delay-message watcher, reads notifyInnerShow and calls
     * ScreenManager.getInstance with the same context.
     */
    public void init(Context context) {
        if (!isFirstNew) {
            isFirstNew = true;
            this.context = context;
            pushUtil = PushNotModleUtil.getInstance(context);
            pushUtil.asyncInitModleJson();
            watcher = new PushDelayMsgWatcher(context);
            watcher.onStart();

            notifyInnerShow = AppConfigHolder.getInstance().getOptionConfig().notifyInnerShow;
            ScreenManager.getInstance(context);
        }
    }

    public void revertWatchTime() {
        if (watcher != null) {
            watcher.revertTime();
        }
    }

    /**
     * Returns this so it can be chained after getInstance; both ids are read each time a
     * notification is built, not copied at this call.
     */
    public TemplateManager initImg(int defaultBigImgId, int defaultSmallImgId) {
        this.defaultBigImgId = defaultBigImgId;
        this.defaultSmallImgId = defaultSmallImgId;
        return this;
    }

    public void setIImgFailCallback(IImgFailCallback IImgFailCallback) {
        this.mIImgFailCallback = IImgFailCallback;
    }

    public int getDefaultBigImgId() {
        return defaultBigImgId;
    }

    public IImgFailCallback getIImgFailCallback() {
        return mIImgFailCallback;
    }

    /**
     * Cancels the notification a click came from: the skiplink extra must hold JSON with an
     * integer notificationId, e.g. {"notificationId":5} cancels id 5. Bad JSON, a missing key or a
     * call before init (null context) throws and is only logged.
     */
    public void removeNotification(Intent intent) {
        if (intent != null && intent.hasExtra(PUSH_NOTIFICATION_SKIPLNK)) {
            String link = intent.getStringExtra(PUSH_NOTIFICATION_SKIPLNK);
            Log.i(TAG, link);
            try {
                JSONObject skipObject = new JSONObject(link);
                int notificationId = skipObject.getInt("notificationId");
                NotificationManager notificationManager = (NotificationManager) context
                        .getSystemService(Context.NOTIFICATION_SERVICE);
                notificationManager.cancel(notificationId);
            } catch (Throwable e) {
                PushLog.inst().log("onActivityCreated removeNotification:" + Log.getStackTraceString(e));
            }
        }
    }

    /**
     * Returns true only when the payload extra decodes as UTF-8 JSON whose pushsdk object has a
     * non-zero delay, e.g. {"pushsdk":{"delay":1}}. A missing payload throws inside new String and
     * gives false, as do invalid JSON and a non-numeric delay, which optInt turns into 0.
     */
    public boolean isDelayMsgCheck(Intent messageIntent){
        boolean res = false;
        try{
            byte[] payload = messageIntent.getByteArrayExtra("payload");
            String payloadStr = null;//基础信息
            payloadStr = new String(payload, "UTF-8");
            JSONObject payloadJson = new JSONObject(payloadStr);
            JSONObject pushsdk = payloadJson.optJSONObject("pushsdk");
            int isDelay = 0;
            if(pushsdk != null && pushsdk.has("delay")){
                isDelay = pushsdk.optInt("delay", 0); //是否延时 1-是, 0-否
            }
            if(isDelay != 0){
                res = true;
            }
        }catch (Throwable e) {
            PushLog.inst().log("TemplateManager:isDelayCheck exception:" + Log.getStackTraceString(e));
        }
        return res;
    }

    /**
     * 自定义通知拦截
     */
    public void templateNotificationIntercept(Context context, Intent messageIntent, TemplateCallback callback) {
        // A missing payload extra makes new String throw; that is only logged here, so the
        // callback is never called for that message.
        try{
            String channelType =null;//上报、埋点使用
            String payloadStr = null;//基础信息
            byte[] payload = messageIntent.getByteArrayExtra("payload");
            long msgID = messageIntent.getLongExtra("MsgID", 0);
            int transType = messageIntent.getIntExtra("transType", 0);
            // The ChannelType bit mask is turned into a channel name, which isSupportTemplate and
            // the click intents use.
            channelType = ThirdPartyPushType.maskToChannel(messageIntent.getIntExtra("ChannelType", 0));
            payloadStr = new String(payload, "UTF-8");
            // The defaults are stored on the singleton and overwritten by every intercepted
            // intent. Paths that run later put this message's values back before using them.
            synchronized (this) {
                defaultTitle = messageIntent.getStringExtra("defaultTitle");
                defaultText = messageIntent.getStringExtra("defaultText");

                templateNotificationIntercept(context, channelType, payloadStr, msgID, transType, callback);
            }
        }catch (Throwable e){
            PushLog.inst().log("templateNotificationIntercept:" + Log.getStackTraceString(e));
        }
    }

    /**
     * 自定义通知拦截
     */
    private void templateNotificationIntercept(final Context ctx,
                                               final String channelType,
                                               final String payloadStr,
                                               final long msgID,
                                               int transType,
                                               final TemplateCallback callback) {

        // The same id is used for the notification, its PendingIntent request code and the click
        // intents, so two messages that map to one id post under one notification id.
        final int notificationId = createNotificationId(msgID);
        // Copied into finals so the anonymous runnables below can reach this message's defaults
        // after the shared fields have changed.
        final String msgDefaultTitle = defaultTitle;
        final String msgDefaultText = defaultText;
        try {
            PushLog.inst().log("TemplateManager:.templateNotificationIntercept, payloadStr=" + payloadStr);

            // An empty payload string ends handling silently, with no notification and no
            // callback.
            if (!TextUtils.isEmpty(payloadStr)) {
                final JSONObject payloadObj = new JSONObject(payloadStr);

                // Templates are tried only when isSupportTemplate allows them and the payload
                // carries a template type; anything else goes to the default path.
                if (isSupportTemplate(channelType, transType) && payloadObj.has(PUSH_NOTIFICATION_TYPE)) {

                    int modelId = payloadObj.getInt(PUSH_NOTIFICATION_TYPE);
                    int largeModelId = 0;
                    boolean isLarge = false;

                    JSONObject onlinePayload;
                    // The big layout is used only when both the large type and large data keys
                    // exist and the large id is positive. A large-data value that is not a JSON
                    // object makes getJSONObject throw, which lands in the outer catch and the
                    // default path.
                    if (payloadObj.has(PUSH_NOTIFICATION_LARGE_TYPE) && payloadObj.has(PUSH_NOTIFICATION_LARGE_DATA)) {
                        largeModelId = payloadObj.getInt(PUSH_NOTIFICATION_LARGE_TYPE);
                        onlinePayload = payloadObj.getJSONObject(PUSH_NOTIFICATION_LARGE_DATA);
                        if (largeModelId > 0 && onlinePayload != null) {
                            isLarge = true;
                        }
                    }

                    if (isLarge) {
                        // A template id of zero or below cannot be looked up, so the default path
                        // is taken even when a valid large template is present.
                        if (modelId > 0) {
                            final PushNotModleUtil pm = PushNotModleUtil.getInstance(ctx);
                            // getFromData is keyed by the id as a string; an empty result means
                            // that template is not cached yet.
                            String modleJson = pm.getFromData(modelId + "");
                            String largeModelJson = pm.getFromData(largeModelId + "");

                            PushLog.inst().log("TemplateManager:.modleJson:" + modleJson + "/largeModleJson=" + largeModelJson);
                            // Both templates must be cached to send at once; if either is missing,
                            // both are fetched again from the network.
                            if (!TextUtils.isEmpty(modleJson) && !TextUtils.isEmpty(largeModelJson)) {
                                sendBroadCast(ctx, modleJson, payloadObj, largeModelJson, notificationId, true, msgID, transType, channelType, callback);
                            } else {
                                final int finalLargeModelId = largeModelId;
                                // The fetch runs on the shared pool and the result is posted to
                                // the main handler; if a view cannot be built from what was
                                // fetched, sendBroadCast falls back to the default path.
                                PushThreadPool.getPool().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            final String modleJson = pm.syncModleFromNet(modelId + "");
                                            final String largeModelJson = pm.syncModleFromNet(finalLargeModelId + "");
                                            PushLog.inst().log("TemplateManager:.Thread.modleJson:" + modleJson + "/largeModleJson=" + largeModelJson);
                                            mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    synchronized (TemplateManager.this) {
                                                        defaultTitle = msgDefaultTitle;
                                                        defaultText = msgDefaultText;
                                                        sendBroadCast(ctx, modleJson, payloadObj, largeModelJson, notificationId, true, msgID, transType, channelType, callback);
                                                    }
                                                }
                                            });
                                        } catch (Throwable e) {
                                            // A failed fetch sends the default path right here on
                                            // the pool thread, still under the lock and with this
                                            // message's defaults written back first.
                                            PushLog.inst().log("TemplateManager:.onReceive exception:" + Log.getStackTraceString(e));
                                            synchronized (TemplateManager.this) {
                                                defaultTitle = msgDefaultTitle;
                                                defaultText = msgDefaultText;
                                                sendDefaultBroadCast(ctx, notificationId, msgID, channelType, payloadStr, transType, callback);
                                            }
                                        }
                                    }
                                });
                            }
                        } else {
                            sendDefaultBroadCast(ctx, notificationId, msgID, channelType, payloadStr, transType, callback);
                        }

                    } else {
                        // Same flow as the large branch, but with one template and no big view.
                        if (modelId > 0) {
                            final PushNotModleUtil pm = PushNotModleUtil.getInstance(ctx);
                            String modleJson = pm.getFromData(modelId + "");
                            PushLog.inst().log("TemplateManager:.modleJson:" + modleJson);
                            // A cached template is sent at once; only a missing one is fetched off
                            // the main thread.
                            if (TextUtils.isEmpty(modleJson)) {
                                PushThreadPool.getPool().execute(new Runnable() {
                                    @Override
                                    public void run() {
                                        try {
                                            final String modleJson = pm.syncModleFromNet(modelId + "");
                                            PushLog.inst().log("TemplateManager:.Thread.modleJson:" + modleJson);
                                            mainHandler.post(new Runnable() {
                                                @Override
                                                public void run() {
                                                    synchronized (TemplateManager.this) {
                                                        defaultTitle = msgDefaultTitle;
                                                        defaultText = msgDefaultText;
                                                        sendBroadCast(ctx, modleJson, payloadObj, null, notificationId, false, msgID, transType, channelType, callback);
                                                    }
                                                }
                                            });
                                        } catch (Throwable e) {
                                            PushLog.inst().log("TemplateManager:.onReceive exception:" + Log.getStackTraceString(e));
                                            synchronized (TemplateManager.this) {
                                                defaultTitle = msgDefaultTitle;
                                                defaultText = msgDefaultText;
                                                sendDefaultBroadCast(ctx, notificationId, msgID, channelType, payloadStr, transType, callback);
                                            }
                                        }
                                    }
                                });
                            } else {
                                sendBroadCast(ctx, modleJson, payloadObj, null, notificationId, false, msgID, transType, channelType, callback);
                            }
                        } else {
                            sendDefaultBroadCast(ctx, notificationId, msgID, channelType, payloadStr, transType, callback);
                        }

                    }
                } else {
                    // Covers unsupported devices, channels or transTypes, and payloads without a
                    // template type.
                    sendDefaultBroadCast(ctx, notificationId, msgID, channelType, payloadStr, transType, callback);
                }
            }
        }catch (Throwable e){
            PushLog.inst().log("TemplateManager:.templateNotificationIntercept() exception:" + Log.getStackTraceString(e));
            // Any parse or lookup failure above, such as a non-numeric template type, ends in the
            // default path with the defaults the caller just stored.
            sendDefaultBroadCast(ctx, notificationId, msgID, channelType, payloadStr, transType, callback);
        }
    }

    /**
     * Templates need API 23 or higher, AppPackageUtil.isMiUi() returning false, transType other
     * than 1 and, for the channel named by the literal below, the supportTemplate option. Example:
     * API 28, isMiUi false, transType 2 and any other channel give true; any exception gives
     * false.
     */
    private boolean isSupportTemplate(final String channelType ,int transType) {
        boolean isOEMCompt = Build.VERSION.SDK_INT >= 23;
        boolean result = false;

        try {
            // 非米系
            boolean isXiaoMi = AppPackageUtil.isMiUi();
            boolean isXmIntentCompat = isOEMCompt && !isXiaoMi;
            // yypush 通道由配置决定是否开启
            boolean enable = true;
            if("yypush".equalsIgnoreCase(channelType)) {
                enable = AppConfigHolder.getInstance().getOptionConfig().supportTemplate;
            }

            boolean isSupport = isXmIntentCompat && enable && transType != 1;
            PushLog.inst().log(TAG + "- isSupportTemplate: " + isSupport);
            result = isSupport;
        } catch (Throwable e) {
            PushLog.inst().log(TAG + "- isSupportTemplate failed: " + false);
        }
        return result;
    }


    /**
     * Chooses what the default path does from transType: 1 shows a plain notification and reports
     * 1, 2 shows nothing and reports 2, and other values do nothing and call no callback. Two
     * cases override this and show a plain notification reporting 3: notifications disabled, or
     * transType 2 with notifyInnerShow on and a template type in the payload.
     */
    private void sendDefaultBroadCast(Context context, int notificationId, long msgID, final String channelType, String payloadStr, int transType, TemplateCallback callback) {
        boolean isHastemplate = false;
        try {
            // An unparsable payload leaves isHastemplate false, so the inner-show override cannot
            // apply.
            isHastemplate = new JSONObject(payloadStr).has(TemplateManager.PUSH_NOTIFICATION_TYPE);
        } catch (Throwable e) {
        }
        try {
            PushLog.inst().log(TAG + "- sendDefaultBroadCast: transType=" + transType);
            // With notifications disabled, showDefaultNotification forwards to checkNotification,
            // so report 3 does not mean that a system notification was posted.
            if (((transType == 2 && notifyInnerShow)
                    && isHastemplate) || !NotificationUtil.isNotificationEnble(this.context)) {
                // 按配置前台展示模板消息，或通知不可用时走默认展示
                showDefaultNotification(context, notificationId, msgID, channelType, payloadStr);
                callback.onSendDefault(3);
            } else {
                switch (transType) {
                    case 1:
                        showDefaultNotification(context, notificationId, msgID, channelType, payloadStr);
                        callback.onSendDefault(1);
                        break;
                    case 2:
                        callback.onSendDefault(2);
                        break;
                    default:
                }
            }
        } catch (Throwable e) {
            Log.e(TAG, "sendDefaultBroadCast failed:" + Log.getStackTraceString(e));
        }
    }

    /**
     * Builds a plain notification from the payload's title and text keys, the stored defaults and
     * a click intent from getClassIntent. When notifications are disabled, it passes the same
     * title and text to checkNotification with empty template JSON and transType 1.
     */
    private void showDefaultNotification(Context context, int notificationId, long msgID, final String channelType, String payloadStr) {
        try {
            boolean enble = NotificationUtil.isNotificationEnble(context);
            JSONObject payload = new JSONObject(payloadStr);

            String titleColon;
            // The "title" key wins whenever it is present, even if empty; only then does the
            // "pushTitle" key get ignored. An empty result falls back to the stored defaultTitle
            // for this message.
            if (payload.has(PUSH_NOTIFICATION_TITLE)) {
                titleColon = payload.optString(PUSH_NOTIFICATION_TITLE);
            } else {
                titleColon = payload.optString(PUSH_NOTIFICATION_TITLE2);
            }
            String title = StringUtil.isNullOrEmpty(titleColon) ? defaultTitle : titleColon;
            String textColon;
            if (payload.has(PUSH_NOTIFICATION_DESC)) {
                textColon = payload.optString(PUSH_NOTIFICATION_DESC);
            } else {
                textColon = payload.optString(PUSH_NOTIFICATION_DESC2);
            }
            String text = StringUtil.isNullOrEmpty(textColon) ? defaultText : textColon;

            //不可能为null 使用title代替
            if (enble) {
                // The ticker falls back to the title only when the ticker key is absent, not when
                // it is empty.
                String ticker = payload.optString(PUSH_NOTIFICATION_TICKER, title);
                NotificationCompat.Builder builder = new NotificationCompat.Builder(context, null);

                // The click intent gets actionType 0 and the payload's serviceType; a null result
                // makes a tap launch the app instead.
                Intent classIntent = getClassIntent(payload, notificationId, msgID, 0, getServiceType(payload), channelType);
                boolean launchApp = classIntent == null;
                if (launchApp) {
                    // 启动应用
                    classIntent = context.getPackageManager().getLaunchIntentForPackage(context.getPackageName());
                }

                // notificationId is the request code, and FLAG_CANCEL_CURRENT replaces any earlier
                // PendingIntent for the same id, so a repeated id carries the newest payload. The
                // click intent goes to NotificationClickReceiver; the launch intent opens the app.
                PendingIntent contentIntent = launchApp
                        ? PendingIntent.getActivity(context, notificationId, classIntent, PendingIntent.FLAG_CANCEL_CURRENT)
                        : PendingIntent.getBroadcast(context, notificationId, classIntent, PendingIntent.FLAG_CANCEL_CURRENT);

                // 大图标
                Bitmap b = BitmapFactory.decodeResource(context.getResources(), defaultBigImgId);

                builder.setContentIntent(contentIntent)
                        .setWhen(System.currentTimeMillis())
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setOngoing(false)
                        .setContentTitle(title) //消息标题
                        .setContentText(text) //消息正文
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                        .setTicker(ticker)
                        .setLargeIcon(b)
                        .setSmallIcon(defaultSmallImgId);

                // 展示消息
                NotificationManagerCompat notificationManager =
                        NotificationManagerCompat.from(context);


                // The channel id is the app key of the init context, so these notifications share
                // one high-importance channel; creating a channel that already exists does not
                // reset the importance the user set for it.
                if (android.os.Build.VERSION.SDK_INT >= 26) {
                    // Android 8.0 以上需要通知渠道
                    NotificationManager notificationManager26 = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    String channelId = String.valueOf(AppPackageUtil.getAppKey(this.context));
                    NotificationChannel channel = new NotificationChannel(channelId, "Default", NotificationManager.IMPORTANCE_HIGH);
                    notificationManager26.createNotificationChannel(channel);
                    builder.setChannelId(channelId);
                }
                // Auto-cancel is set just before build so a tap removes the notification.
                notificationManager.notify(notificationId, builder.setAutoCancel(true).build());

                PushLog.inst().log("TemplateManager:showDefaultNotification//payload=" + payload.toString());
            } else {
                PushLog.inst().log("TemplateManager:showDefaultNotification//turnTo checkNotification");
                checkNotification(this.context, "", payload, "", notificationId, false, msgID, 1, channelType, title, text, payload.optString("pushId"));
            }
        } catch (Throwable e) {
            PushLog.inst().log("TemplateManager:showDefaultNotification failed!" + Log.getStackTraceString(e));
        }
    }

    /**
     * Renders the template notification: the small view comes from modleJson and yycustompushdata,
     * and the big view from largeModelJson and the large data when isLarge is set. If either view
     * cannot be built, the message goes to the default path. Title and text come only from
     * pushTitle and pushtext, unlike the default path, and reach checkNotification when
     * notifications are disabled.
     */
    private void sendBroadCast(Context ctx, String modleJson, JSONObject payload, String largeModelJson, int notificationId, boolean isLarge, long msgID, int transType, final String channelType, TemplateCallback callback) {
        try {
            boolean enble = NotificationUtil.isNotificationEnble(ctx);
            YYPushCustomViewUtil yyPushCustomViewUtil = new YYPushCustomViewUtil();
            // A null payload returns before any callback is called.
            if (payload == null) {
                return;
            }
            String title = payload.optString(PUSH_NOTIFICATION_TITLE2);
            String text = payload.optString(PUSH_NOTIFICATION_DESC2);
            if (enble) {

                // init must precede parsePushCustomContent; it gives the view util the pushId,
                // report object, both template type strings, serviceType, channel and image-fail
                // callback for this notification.
                yyPushCustomViewUtil.init(payload.optString("pushId"), payload.optJSONObject("report"), payload.optString(PUSH_NOTIFICATION_TYPE), payload.optString(PUSH_NOTIFICATION_LARGE_TYPE), getServiceType(payload), channelType, enble, mIImgFailCallback);

                ViewEntity viewEntity = yyPushCustomViewUtil.parsePushCustomContent(ctx, payload, modleJson, payload.optJSONObject(PUSH_NOTIFICATION_DATA), false, notificationId, msgID, transType);

                // The fallback passes the payload as a string, so sendDefaultBroadCast parses it
                // again.
                if (viewEntity == null) {
                    sendDefaultBroadCast(ctx, notificationId, msgID, channelType, payload.toString(), transType, callback);
                    return;
                }

                ViewEntity bigViewEntity = null;
                if (isLarge) {
                    bigViewEntity = yyPushCustomViewUtil.parsePushCustomContent(ctx, payload, largeModelJson, payload.getJSONObject(PUSH_NOTIFICATION_LARGE_DATA), isLarge, notificationId, msgID, transType);
                    if (bigViewEntity == null) {
                        sendDefaultBroadCast(ctx, notificationId, msgID, channelType, payload.toString(), transType, callback);
                        return;
                    }
                }

                NotificationCompat.Builder builder = new NotificationCompat.Builder(ctx, null);
                if (bigViewEntity != null) {
                    builder.setCustomBigContentView(bigViewEntity.mRemoteView);
                    // The heads-up view is set only after setShowLargeImg(true) and only on API 21
                    // or higher.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.LOLLIPOP && showLargeImg) {
                        builder.setCustomHeadsUpContentView(bigViewEntity.mRemoteView);
                    }
                }
                builder.setAutoCancel(true);
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
                    builder.setShowWhen(true);
                }

                builder.setCustomContentView(viewEntity.mRemoteView)
                        .setWhen(System.currentTimeMillis())
                        .setPriority(Notification.PRIORITY_HIGH)
                        .setOngoing(false)
                        .setDefaults(Notification.DEFAULT_SOUND | Notification.DEFAULT_VIBRATE | Notification.DEFAULT_LIGHTS)
                        .setAutoCancel(true)
                        .setContentTitle(title)
                        .setContentText(text)
                        .setSmallIcon(defaultSmallImgId);

                // Sets the default notification sound explicitly, on top of DEFAULT_SOUND in
                // setDefaults.
                builder.setSound(RingtoneManager.getDefaultUri(RingtoneManager.TYPE_NOTIFICATION));
                NotificationManagerCompat notificationManager =
                        NotificationManagerCompat.from(ctx);


                // Android 8.0 以上需要通知渠道
                if (android.os.Build.VERSION.SDK_INT >= 26) {
                    NotificationManager notificationManager26 = (NotificationManager) ctx.getSystemService(Context.NOTIFICATION_SERVICE);
                    // Same channel id as showDefaultNotification, so template and plain
                    // notifications share one channel.
                    String channelId = String.valueOf(AppPackageUtil.getAppKey(this.context));
                    NotificationChannel channel = new NotificationChannel(channelId, "Default", NotificationManager.IMPORTANCE_HIGH);
                    notificationManager26.createNotificationChannel(channel);
                    builder.setChannelId(channelId);
                }
                Notification notification = builder.build();

                PushLog.inst().log("TemplateManager:sendBroadCast//payload=" + payload.toString());

                // The notification is posted through handlePushImagesAndShow with the id from
                // createNotificationId, rather than by a notify call here.
                yyPushCustomViewUtil.handlePushImagesAndShow(ctx, notification, notificationId);

                // onSendCustom is reported as soon as handlePushImagesAndShow returns.
                callback.onSendCustom();
            } else {
                // No callback is called on this branch.
                checkNotification(this.context, modleJson, payload, largeModelJson, notificationId, isLarge, msgID, transType, channelType, title, text, payload.optString("pushId"));
            }
        } catch (Throwable e) {
            PushLog.inst().log("sendBroadCast exception!!" + Log.getStackTraceString(e));
        }

    }

    /**
     * Picks the click target. When the payload has yycustompushdata, it takes the first non-empty
     * value in its classmap and in its skiplinkmap; otherwise it uses the top-level skiplink. A
     * class value selects type 1, which also passes the template type, while type 2 passes empty
     * template strings. A null payload or any exception returns null.
     */
    private Intent getClassIntent(JSONObject payload, int notificationId, long msgID, int actionType, String serviceType, final String channelType) {
        Intent intent = null;
        int notifyIntentType = 0;
        try {
            String classMap = null;
            String skipLink = null;

            if (payload != null && payload.has(TemplateManager.PUSH_NOTIFICATION_DATA)) {
                JSONObject yycustompushdata = payload.getJSONObject(TemplateManager.PUSH_NOTIFICATION_DATA);

                if (yycustompushdata != null && yycustompushdata.has(TemplateManager.TEMPLATE_CLASSMAP)) {
                    JSONObject classmap = yycustompushdata.getJSONObject(TemplateManager.TEMPLATE_CLASSMAP);

                    // If every value is empty, classMap ends as the last empty value and type 2 is
                    // chosen.
                    Iterator keys = classmap.keys();
                    while (keys.hasNext()) {
                        classMap = classmap.getString((String) keys.next());
                        if (classMap != null && !classMap.equals("")) {
                            break;
                        }
                    }
                }
                if (yycustompushdata != null && yycustompushdata.has(TemplateManager.TEMPLATE_SKIPLINKMAP)) {
                    JSONObject skiplinkmap = yycustompushdata.getJSONObject(TemplateManager.TEMPLATE_SKIPLINKMAP);

                    Iterator keys = skiplinkmap.keys();
                    while (keys.hasNext()) {
                        skipLink = skiplinkmap.getString((String) keys.next());
                        if (skipLink != null && !skipLink.equals("")) {
                            break;
                        }
                    }
                }
                if (StringUtil.isNullOrEmpty(classMap) == false) {
                    notifyIntentType = 1;
                } else {
                    notifyIntentType = 2;
                }
            } else if (payload != null) {
                skipLink = payload.optString(PUSH_NOTIFICATION_SKIPLNK);

                notifyIntentType = 2;
            }
            PushLog.inst().log("TemplateManager:getClassIntent notifyIntentType=" + notifyIntentType);
            switch (notifyIntentType) {
                case 1:
                    intent = ClickIntentUtil.getLuluboxIntent(context, payload.toString(), classMap, skipLink, payload.optString("pushId"), payload.optJSONObject("report"), payload.optString(TemplateManager.PUSH_NOTIFICATION_TYPE), payload.optString(TemplateManager.PUSH_NOTIFICATION_TYPE), notificationId, msgID, actionType, serviceType, channelType);
                    break;
                case 2:
                    intent = ClickIntentUtil.getLuluboxIntent(context, payload.toString(), classMap, skipLink, payload.optString("pushId"), payload.optJSONObject("report"), "", "", notificationId, msgID, actionType, serviceType, channelType);
                    break;

            }
        } catch (Throwable e) {
            Log.e(TAG, "getClassIntent exception:" + Log.getStackTraceString(e));
        }
        return intent;
    }

    /**
     * Folds a 64-bit message id into an int notification id. Ids below Integer.MAX_VALUE are cast
     * directly, and larger ones take the remainder: 2147483648 gives 1, and Integer.MAX_VALUE
     * itself gives 0. Negative ids are cast too, keeping only the low 32 bits when they fall below
     * Integer.MIN_VALUE.
     */
    private int createNotificationId(long msgID) {
        int id = 0;
        if (msgID >= Integer.MAX_VALUE) {
            try {
                id = (int) (msgID % Integer.MAX_VALUE);
            } catch (Exception e) {
                id = (int) msgID;
            }
        } else {
            id = (int) msgID;
        }
        return id;
    }

    /**
     * Returns the serviceType value, or "" when the key is absent or cannot be read.
     */
    private String getServiceType(JSONObject payload) {
        if (payload.has("serviceType")) {
            try {
                return payload.getString("serviceType");
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
        return "";
    }

    /**
     * Used when system notifications are disabled: all data needed to show the message, with the
     * payload serialized to a string, goes into a NotificationEntity that is passed to
     * FackManager.showNotification with false. Both callers pass the init context, not the context
     * they received.
     */
    private void checkNotification(
            Context ctx,
            String modelJson,
            JSONObject payloadObj,
            String largeModelJson,
            int notificationId,
            boolean isLarge,
            long msgID,
            int transType,
            final String channelType,
            String title,
            String text,
            String pushId) {
        PushLog.inst().log(TAG + "- checkNotification: pushid=" + pushId + ",msgid=" + msgID);
        NotificationEntity entity = new NotificationEntity(
                modelJson,
                payloadObj.toString(),
                largeModelJson,
                notificationId,
                isLarge,
                msgID,
                transType,
                channelType,
                title,
                text,
                pushId
        );
        FackManager.getInstance().showNotification(ctx, entity, false);
    }


}
