/*
 * Receives push broadcasts and passes each message to overridable hook methods, either directly or
 * through TemplateManager. onReceive first gives handleBrocast a chance to consume intents that
 * carry a PushBroadcastType (click, arrival, offline batch, inner show). An intent that is not
 * consumed is reported, checked for token and bind/unbind result extras, and finally handed to
 * handleOther. handleOther drops unknown or repeated message ids, then picks the template path or
 * raw pass-through delivery. The static message-id list is shared by every receiver instance in
 * the process, and the database helper is fetched on the first receive.
 */
package com.yy.pushsvc;

import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.yy.config.AppConfigHolder;
import com.yy.hiidostatis.defs.model.EventProperty;
import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.report.PushTokenState;
import com.yy.pushsvc.template.TemplateCallback;
import com.yy.pushsvc.template.TemplateManager;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.NotificationUtil;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.PushThreadPool;
import com.yy.pushsvc.util.ScreenUtil;
import com.yy.pushsvc.util.StringUtil;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

import tv.athena.util.NetworkUtil;

/**
 * 消息广播
 *
 */
@SuppressLint("LongLogTag")
public class YYPushMsgBroadcastReceiver extends BroadcastReceiver {
    private static final String TAG = "YYPushMsgBroadcastReceiver";
    /**
     * Shared by all instances; isExsistMsgid adds each new nonzero MsgID here so later deliveries
     * of the same id are skipped unless they carry isNeedShow 1.
     */
    private static final List<Long> syncMsgidList = Collections.synchronizedList(new ArrayList<Long>());

    /**
     * PushBroadcastType values that handleBrocast treats as a notification click.
     */
    private static final String[] CLICK_TYPES = new String[]{
            "PushMsgClick",
            "ClickedNotificationMsgID",
            "ClickedFakeNotification",
    };
    /**
     * Arrival type; the only typed broadcast that can fall through to the rest of onReceive.
     */
    private static final String[] ARRIVE_TYPES = new String[]{
            "NotificationArrived",
    };
    /**
     * Offline batch type whose unreadMsgJson array is unpacked by handleQuicIntercept.
     */
    private static final String[] ARRIVE_OUTLINE_TYPES = new String[]{
            "OutlineMsgArrived",
    };
    /**
     * Type routed to handleInnerShow, which asks TemplateManager how to show the message.
     */
    private static final String[] INNER_SHOW_TYPES = new String[]{
            "InnerNotificationShow",
    };
    /**
     * Set lazily in onReceive; isInteruptByDelay reads the delay table through it.
     */
    private PushDBHelper mDb = null;

    @Override
    public final void onReceive(final Context context, Intent intent) {
        // Done before any handling because the template path may reach isInteruptByDelay, which
        // dereferences mDb.
        if (mDb == null) {
            mDb = PushDBHelper.getInstance(context);
        }

        // True means a typed broadcast was fully handled, so reporting, token/bind handling and
        // the duplicate check below are all skipped.
        if (handleBrocast(context, intent)) {
            return;
        }
        // Each handler below tests for its own extras, so one intent can trigger several of them;
        // token and bind results are delivered before the message itself is routed.
        reportYYPush(context, intent);
        //收到token消息
        handleTokenRes(context,intent);

        //注册回调
        handleRegPushAppRes(context, intent);
        //解注册回调
        handleUnRegPushAppRes(context, intent);
        //处理模板消息及透传消息
        handleOther(context, intent);
    }

    /**
     * Messages with MsgID 0 or an id already seen stop here; the rest go to the template path or
     * to pass-through.
     */
    private void handleOther(Context context, Intent intent) {
        if (isExsistMsgid(intent)) {
            return;
        }

        if (isSupportSpecial(intent, context)) {
            handleSpecial(context, intent);
        } else {
            handlePassThrough(context, intent);
        }
    }

    /**
     * Returns true whenever PushBroadcastType is nonempty, except for an arrival that counts as
     * not shown. Because the flag is set before the inner try, a failure while handling a typed
     * broadcast still stops further processing, and an unmatched type is also dropped.
     */
    private boolean handleBrocast(Context context, Intent intent) {
        boolean unNeedNextHandle = false;
        try {
            String pushPermission = intent.getStringExtra("PushBroadcastType");
            if (!StringUtil.isNullOrEmpty(pushPermission)){
                unNeedNextHandle = true;
                try {
                    PushLog.inst().log("YYPushMsgBroadcastReceiver.handleBrocast PUSH_BROADCAST_TYPE:%s", pushPermission);
                    byte[] payload = intent.getByteArrayExtra("payload");
                    // Absent MsgID and ChannelType both read as 0.
                    long msgid = intent.getLongExtra("MsgID", 0);
                    int pushChannel = intent.getIntExtra("ChannelType", 0);
                    if (Arrays.asList(CLICK_TYPES).contains(pushPermission)) {
                        //消息点击回调
                        onNotificationClicked(msgid, payload, context, pushChannel);
                    } else if (Arrays.asList(ARRIVE_TYPES).contains(pushPermission)) {
                        // With notifications enabled the arrival always counts as shown. With them
                        // disabled it counts as shown only for channels outside
                        // checkChannelSupport's list. For example, channel 0 with notifications
                        // off gives false, so the intent continues through onReceive; channel 1
                        // gives true and onNotificationArrived is called.
                        boolean showed = false;
                        if (!NotificationUtil.isNotificationEnble(context)) {
                            showed = !checkChannelSupport(pushChannel);
                        } else {
                            showed = true;
                        }
                        //未展示的通知继续交给后续流程处理
                        unNeedNextHandle = showed;

                        if (showed) {
                            //通知到达回调
                            onNotificationArrived(msgid, payload, context, pushChannel);
                        }

                    } else if (Arrays.asList(ARRIVE_OUTLINE_TYPES).contains(pushPermission)) {
                        // The whole batch is consumed here, but each entry is routed again through
                        // handleOther.
                        handleQuicIntercept(context, intent);
                    } else if (Arrays.asList(INNER_SHOW_TYPES).contains(pushPermission)) {
                        handleInnerShow(context, intent);
                    } else {
                        // Unknown types still return true, so the intent is not processed further.
                        PushLog.inst().log("YYPushMsgBroadcastReceiver- handleBrocast: UnMatch PUSH_BROADCAST_TYPE " + pushPermission);
                    }
                } catch (Throwable e) {
                    PushLog.inst().log("YYPushMsgBroadcastReceiver.handleBrocast PUSH_BROADCAST_TYPE:%s " + Log.getStackTraceString(e),
                            pushPermission+"");
                }
            }
        } catch (Throwable e) {
            PushLog.inst().log("YYPushMsgBroadcastReceiver.handleBrocast exception:" + Log.getStackTraceString(e));
        }
        PushLog.inst().log("YYPushMsgBroadcastReceiver.handleBrocast unNeedNextHandle:" + unNeedNextHandle);
        return unNeedNextHandle;
    }

    /**
     * 透传消息处理
     */
    private void handlePassThrough(final Context context, final Intent intent) {
        // Needs both payload and ChannelType extras; otherwise it only logs and nothing is
        // delivered or recorded.
        try {
            boolean payloadExsits = intent.hasExtra("payload");
            boolean typeExsits = intent.hasExtra("ChannelType");
            if (payloadExsits && typeExsits) {
                int channel = intent.getIntExtra("ChannelType", 0);
                long msgId = intent.getLongExtra("MsgID", 0);
                byte[] payload = intent.getByteArrayExtra("payload");
                PushLog.inst().log("YYPushMsgBroadcastReceiver- handlePassThrough: channel=" + channel
                        + ", msgid=" + msgId);
                // Acknowledges receipt to the push service before the app hook runs, then records
                // the message.
                sendMsgReceivedToPushService(context, msgId);
                onPushMessageReceived(msgId, payload, context, channel);
                // Only channel 0 asks recordMsg for an ACK. For example, offline entries built in
                // handleQuicIntercept carry channel 256 and are recorded without one.
                boolean needACK = channel == 0;
                PushMgr.getInstace().recordMsg(payload, msgId, needACK);
            } else {
                PushLog.inst().log("YYPushMsgBroadcastReceiver- handlePassThrough intent params invalide");
            }
        } catch (Throwable e) {
            Log.e(TAG, "handlePassThrough: ", e);
        }
    }

    /*
     * push反注册回调处理
     */
    private void handleUnRegPushAppRes( Context context,Intent intent) {
        if (intent.hasExtra("UnregPushAppRes")) {
            PushLog.inst().log("YYPushMsgBroadcastReceiver.onReceive intent contains unreg push app res.");
            // Falls back to -1 only if the extra exists but is not an int.
            int unregPushRes = intent.getIntExtra("UnregPushAppRes", -1);
            String account = intent.getStringExtra("account");
            onAppUnbindRes(unregPushRes, account, context);
        }
    }

    /**
     * push注册回调处理
     */
    private void handleRegPushAppRes( Context context,Intent intent) {
        if (intent.hasExtra("RegPushAppRes")) {
            PushLog.inst().log("YYPushMsgBroadcastReceiver.onReceive intent contains reg push app res.");
            // Same -1 fallback as the unregister result.
            int regPushRes = intent.getIntExtra("RegPushAppRes", -1);
            String account = intent.getStringExtra("account");
            onAppBindRes(regPushRes, account, context);
        }
    }
    /**
    * token透传回调处理
    */
   private void handleTokenRes( Context context,Intent intent) {
       // A token with a null byte array or missing RealTokenType is only logged.
       if(intent.hasExtra("token_key_v1")) {
           byte[] token = intent.getByteArrayExtra("token_key_v1");
			String tokenType = intent.getStringExtra("RealTokenType");

           if(token == null || tokenType == null) {

               PushLog.inst().log("YYPushMsgBroadcastReceiver.onReceive invalid token or push type or token type");
           } else {
			   // Any type other than yypush counts as third-party: it is stored in PushTokenState
			   // and passed to onTokenReceived with needUploadToken true.
			   if(!tokenType.equals("yypush")) {
				   PushTokenState.getInstance().addThridpartToken(tokenType, new String(token));
			   }
               PushLog.inst().log("YYPushMsgBroadcastReceiver.onReceive intent contains token, token=" + new String(token)
				   +", tokentype = " + tokenType);
               // Called for every valid token, yypush ones included, before the app-level callback
               // below.
               onTokenReceived(tokenType, token, !tokenType.equals("yypush"), context);
				//YY Token回调，只有在PushService没有被启动的时候才回调
			   if(tokenType.equals("yypush") && null == PushService.instance()) {
				// The CommonHelper flag stops repeated onSuccess calls while it stays set. The
				// lock on this instance only serializes callers of this receiver object.
				synchronized (this) {
					if(null != YYPushCallBackManager.getInstance().getPushTokenCallBack()) {
						if(!CommonHelper.getYYTokenCallBackFlag()) {
							CommonHelper.setYYTokenCallBackFlag(true);
							PushLog.inst().log("YYPushMsgBroadcastReceiver.onReceive, call IYYPushTokenCallback.onSuccess, token = " + new String(token));
							YYPushCallBackManager.getInstance().getPushTokenCallBack().onSuccess(new String(token));
							//reportInfo
							PushReporter.getInstance().newReportSucEvtToHiido(0, "YYCallbackEvt", new String(token));
						}
					} else {
						// With no registered callback, a failure event is reported each time a
						// yypush token arrives.
						PushLog.inst().log("YYPushMsgBroadcastReceiver.onReceive, call IYYPushTokenCallback callback is null");
						PushReporter.getInstance().newReportFailEvtToHiido(0, "YYCallbackEvt", "","", new String(token));
					}
				}
			   }
           }
       }
   }

    /**
     * 模板处理逻辑
     */
    private void handleSpecial(final Context ctx, Intent intent) {
        // True means the message was queued in the delay table, so nothing is shown now.
        if(isInteruptByDelay(ctx, intent)){
            return;
        }else{

            // The wake lock duration and flags come from the option config; it is taken before
            // TemplateManager decides delivery.
            ScreenUtil.acquireWakeLock(ctx, AppConfigHolder.getInstance().getOptionConfig().wakeLockDuration,
                    AppConfigHolder.getInstance().getOptionConfig().wakeLockFlags);

            final long msgID = intent.getLongExtra("MsgID", 0);
            final byte[] payload = intent.getByteArrayExtra("payload");
            final int transType = intent.getIntExtra("transType", 0);
            final int channelType = intent.getIntExtra("ChannelType", 0);

            final TemplateCallback callback = new TemplateCallback() {
                @Override
                public void onSendDefault(int toWhere) {
                    PushLog.inst().log(TAG + "- onSendDefault: msgid=" + msgID
                            + ",channel=" + channelType + ",transType=" + transType + ", toWhere=" + toWhere);
                    // toWhere 1 goes to the arrival hook, 2 to the pass-through hook, and any
                    // other value to onPushMsgIntercept. Unlike handlePassThrough, case 2 sends no
                    // AppMsgReceived broadcast and records nothing in PushMgr.
                    switch (toWhere) {
                        case 1:
                            //交给SDK展示
                            onNotificationArrived(msgID, payload, ctx, channelType);
                            break;
                        case 2:
                            //交给透传处理
                            onPushMessageReceived(msgID, payload, ctx, channelType);
                            break;
                        default://不匹配就自定义发送
                            onPushMsgIntercept(msgID, payload, channelType, transType, ctx);
                            break;
                    }
                }

                @Override
                public void onSendCustom() {
                    PushLog.inst().log(TAG + "- onSendCustom: msgid=" +
                            msgID + ",channel=" + channelType + ",transType=" + transType);
                    onPushMsgIntercept(msgID, payload, channelType, transType, ctx);
                }
            };
            TemplateManager.getInstance().templateNotificationIntercept(ctx, intent, callback);
        }
    }

	/**
     * app使用yypush，并且支持权限判断的通知回调上报
     */
	private void reportYYPush( Context context,Intent pushIntent) {
		// Runs for every intent not consumed by handleBrocast and before the duplicate check, so a
		// repeated MsgID is reported each time it arrives.
		try {
			if(pushIntent.hasExtra("payload")
				&& pushIntent.hasExtra("ChannelType")) {
				// Defaults to 1 so a non-int ChannelType never counts as channel 0.
				int channel = pushIntent.getIntExtra("ChannelType", 1);
				if(channel == 0) {
					long pushid = pushIntent.getLongExtra("PushID", 0);
					long msgid = pushIntent.getLongExtra("MsgID", 0);
					EventProperty eventInfo = new EventProperty();
					eventInfo.put("msgid", msgid+"");
					eventInfo.put("pushid", pushid+"");
					//notification permission
					boolean notificationEnble = NotificationManagerCompat.from(context.getApplicationContext()).areNotificationsEnabled();
					// Permission is sent as the text true or false, read straight from
					// NotificationManagerCompat.
					eventInfo.put("NotificationPermission", notificationEnble + "");
					PushReporter.getInstance().reportNotificationEventToHiido(PushMgr.getInstace().getAccount(), "PushMessageArrived", "yypush",eventInfo);
				}
			}
		} catch (Throwable e) {
			PushLog.inst().log("YYPushMsgBroadcastReceiver,reportYYPush,erro="+e);
		}

	}

    /**
     * Unlike handleSpecial, there is no delay check, wake lock or duplicate check here, and every
     * default send goes to onNotificationArrived whatever target value it carries.
     */
    private void handleInnerShow(final Context context, Intent intent) {
        try {
            final byte[] payload = intent.getByteArrayExtra("payload");
            final long msgID = intent.getLongExtra("MsgID", 0);
            final int transType = intent.getIntExtra("transType", 0);
            final int chanelType = intent.getIntExtra("ChannelType", 0);
            TemplateManager.getInstance().templateNotificationIntercept(context, intent, new TemplateCallback() {
                @Override
                public void onSendCustom() {
                    onPushMsgIntercept(msgID, payload, chanelType, transType, context);
                }

                @Override
                public void onSendDefault(int i) {
                    onNotificationArrived(msgID, payload, context, chanelType);
                }
            });
        } catch (Throwable t) {
            PushLog.inst().log("YYPushMsgBroadcastReceiver- handleInnerShow: " + Log.getStackTraceString(t));
        }
    }

    /**
     * 处理离线消息拦截
     */
    @SuppressLint("LongLogTag")
    private void handleQuicIntercept(Context ctx, Intent intent) {
        try {
            if(intent.hasExtra("unreadMsgJson")){
                // Each array element becomes a synthetic intent with ChannelType 256 and transType
                // 2. With notifications on, 256 is supported and transType 2 matches, so
                // isSupportSpecial sends these entries to the template path. A missing msgid reads
                // as 0 through optLong, and handleOther drops it. One bad element, such as a
                // non-object that fails the cast, ends the loop for all later entries.
                JSONArray jsonArray = new JSONArray(intent.getStringExtra("unreadMsgJson"));
                if(jsonArray!=null&&jsonArray.length()>0){
                    for (int i = 0; i < jsonArray.length(); i++) {
                        JSONObject jsonObject = (JSONObject) jsonArray.get(i);
                        PushLog.inst().log("YYPushMsgBroadcastReceiver.quicIntercept\uff0cjsonObject= " + jsonObject);
                        //这里取出json并塞入handleOther
                        long msgid =jsonObject.optLong("msgid");
                        long pushid =jsonObject.optLong("pushid",0);
                        String payload =jsonObject.optString("payload");
                        Intent dataIntent =new Intent();
                        dataIntent.putExtra("ChannelType", 256);
                        dataIntent.putExtra("MsgID", msgid);
                        dataIntent.putExtra("PushID", pushid);
                        // Bytes use the platform default charset.
                        dataIntent.putExtra("payload", payload.getBytes());
                        dataIntent.putExtra("transType", 2);
                        handleOther(ctx,dataIntent);

                    }
                }
            }
        } catch (Throwable throwable) {
            Log.e(TAG, "quicIntercept: ", throwable);
        }
    }

    /**
     * Requires a payload. With notifications off, any channel in checkChannelSupport qualifies
     * whatever transType is. With them on, the channel must be supported and transType must equal
     * 2. For example, c=0 and t=1 returns false with notifications on (pass-through) but true with
     * them off. Any exception returns false.
     */
    private boolean isSupportSpecial(Intent intent, Context context) {
        boolean ret = false;
        try {
            if (intent != null && intent.hasExtra("payload")) {
                final Integer[] supportChannels = new Integer[]{2, 1};
                int c = intent.getIntExtra("ChannelType", 0);
                int t = intent.getIntExtra("transType", 0);
                boolean support = checkChannelSupport(c);

                PushLog.inst().log(TAG + "- isSupportSpecial: c=%d, t=%d, support=%b", c, t, support);

                if (!NotificationUtil.isNotificationEnble(context)) {
                    ret = support;
                } else if (support && t == supportChannels[0]) {
                    ret = true;
                }
            }
        } catch (Throwable e) {
            PushLog.inst().log("YYPushMsgBroadcastReceiver,isSupportSpecial ,ERRO= " + e);
        }
        return ret;
    }

    private boolean checkChannelSupport(int c) {
        final Integer[] supportChannels = new Integer[]{
                256,
                257,
                0,
                8,
                67,
                4,
        };
        // The values are boxed to Integer, so contains compares by value.
        return Arrays.asList(supportChannels).contains(c);
    }

    private void sendMsgReceivedToPushService(Context ctx, long msgId) {
        Intent intent = new Intent();
        // setPackage limits delivery to receivers inside this app.
        intent.setPackage(ctx.getApplicationContext().getPackageName());
        intent.putExtra("PushBroadcastType", "AppMsgReceived");
        intent.putExtra("MsgID", msgId);
        // The action comes from the app key, so the broadcast reaches the push service action for
        // this app.
        intent.setAction(CommonHelper.getPushServiceAction(AppPackageUtil.getAppKey(ctx.getApplicationContext())));
        ctx.getApplicationContext().sendBroadcast(intent);
        //records msg
        PushMgr.getInstace().onMsgReceived(msgId);
    }

    /**
     * token接收回调方法
     *
     * @param type token类型
     * @param token token内容
     * @param needUploadToken 是否为第三方推送平台的token，YY推送服务的token为false
     */
    public void onTokenReceived(String type, byte token[], boolean needUploadToken, Context context) {

    }

    /**
     * 透传消息回调
     *
     * @param msgId   msgId
     * @param payload 透传数据
     * @param channelType 渠道类型
     */
    public void onPushMessageReceived(long msgId, byte[] payload, Context context, int channelType) {
        // Default only writes to the system log; subclasses override it to consume pass-through
        // data.
        Log.i("Receiver", "onPushMessageReceived:" + msgId);
    }

    /**
     * 注册回调
     *
     * @param resCode 注册结果
     * @param account 注册用户名
     */
    public void onAppBindRes(int resCode, String account, Context context) {

    }

    /**
     * 解注册回调
     *
     * @param resCode 解注册结果
     * @param account 用户名
     */
    public void onAppUnbindRes(int resCode, String account, Context context) {

    }

    /**
     * 通知到达回调
     *
     * @param msgId   msgId
     * @param payload 透传数据
     * @param channelType 渠道类型
     */
    public void onNotificationArrived(long msgId, byte[] payload, Context context, int channelType) {
    }

    /**
     * 通知点击回调
     * @param msgId   msgId
     * @param payload 透传数据
     * @param channelType 渠道类型
     */
    public void onNotificationClicked(long msgId, byte[] payload, Context context, int channelType) {
    }

    /**
     * 模板阻断的通知处理
     * @param msgId   msgId
     * @param payload 透传数据
     * @param channelType 渠道类型
     * @param transType 传输类型
     */
    public void onPushMsgIntercept(long msgId, byte[] payload, int channelType, int transType, Context context) {
    }


    /**
     * Returns true only when the message was queued for later: a delay mode is configured and its
     * condition holds, isNeedShow is 0, TemplateManager marks it a delay message, and the delay
     * table is empty. If the table already has rows, the message proceeds normally. For example,
     * flag 2 on mobile data with an empty table gets intercepted; the same message on wifi does
     * not.
     */
    private final boolean isInteruptByDelay(final Context context, Intent intent) {
    	try{
			//1:不亮屏，2:非wifi
			int optDelayPush = AppConfigHolder.getInstance().getOptionConfig().pushDelayFlag;
			int isNeedShow = intent.getIntExtra("isNeedShow", 0);
			boolean isScreenOn = ScreenUtil.isScreenOn(context);
			boolean isWifiOn = NetworkUtil.getNetworkType(context) == 1;
            boolean isDelayMsg = TemplateManager.getInstance().isDelayMsgCheck(intent);
			boolean isIntercept = false;
			switch (optDelayPush) {
			case 1:
				isIntercept = !isScreenOn;
				break;
			case 2:
				isIntercept = !isWifiOn;
				break;
			default:
				break;
			}

			PushLog.inst().log("YYPushMsgBroadcastReceiver.onReceive , optDelayPush=" + optDelayPush
					+ ", isNeedShow=" + isNeedShow + ", isScreenOn=" + isScreenOn
					+ ", isWifiOn=" + isWifiOn
					+", isIntercept=" + isIntercept
					+", isDelayMsg=" + isDelayMsg);

			
			// All three conditions must hold. With pushDelayFlag 0 or an unknown value,
			// isIntercept stays false and nothing is delayed.
			if(isIntercept && isNeedShow == 0 && isDelayMsg){
                boolean isEmptyDelay = mDb.isEmptyDelayTable();
                PushLog.inst().log("YYPushMsgBroadcastReceiver.onReceive isEmptyDelay="+isEmptyDelay);
                if(isEmptyDelay){
                    final long msgid = intent.getLongExtra("MsgID", 0);
                    final long pushid = intent.getLongExtra("PushID", 0);
                    final int channel = intent.getIntExtra("ChannelType", 0);
                    final byte[] payload = intent.getByteArrayExtra("payload");
					final int transType = intent.getIntExtra("transType", 0);
                    // A null payload throws here, and the outer catch then returns false so the
                    // message continues normally.
                    final String payloadStr = new String(payload);
                    final long curTime = System.currentTimeMillis();
                    // The save runs on a pool thread, so true is returned before any row is
                    // written.
                    PushThreadPool.getPool().execute(new Runnable() {
                        @Override
                        public void run() {
                            // An id of 0 or empty payload text skips the save, though the caller
                            // has already been told the message was intercepted.
                            if(msgid != 0 && !StringUtil.isNullOrEmpty(payloadStr)) {
                                PushDBHelper.PushDelayMsg delayMsg = new PushDBHelper.PushDelayMsg(pushid, msgid, payloadStr, curTime, channel, transType);
                                PushLog.inst().log("YYPushMsgBroadcastReceiver.savePushDelayMsgToDB " + delayMsg);
                                mDb.savePushDelayMsgToDB(delayMsg);
                                TemplateManager.getInstance().revertWatchTime();
                            }
                        }
                    });
                    return true;
                }
			}
	    	}catch(Throwable e){
	    		PushLog.inst().log("YYPushMsgBroadcastReceiver.isInteruptByDelay "+Log.getStackTraceString(e));
			}
    	
    	return false;
    }

    /**
     * Returns true, meaning skip, for MsgID 0 or a repeated id. For example, id 42 is added and
     * passes the first time. A second delivery is skipped when isNeedShow is 0 and passes again
     * when it is 1, without being added twice.
     */
    private final boolean isExsistMsgid(Intent intent) {
        long msgid = intent.getLongExtra("MsgID", 0);
        if (msgid == 0) {
            PushLog.inst().log("YYPushMsgBroadcastReceiver.onReceive no push!!");
            return true;
        }

        if (syncMsgidList.contains(msgid)) {
          int isNeedShow = intent.getIntExtra("isNeedShow", 0);
            if (isNeedShow == 1) {
                PushLog.inst().log("YYPushMsgBroadcastReceiver.onReceive needHandle msgid=" + msgid);
                return false;
            } else {
                PushLog.inst().log("YYPushMsgBroadcastReceiver.onReceive already exsits msgid=" + msgid);
                return true;
            }
        } else {
            // Only first sightings are added, so the list holds each id once.
            syncMsgidList.add(msgid);
        }
        return false;
    }
}
