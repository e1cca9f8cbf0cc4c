/*
 * Shows system notifications and builds broadcast Intents that deliver custom messages, tokens and
 * register, unregister, set-tag and delete-tag results to the host app. The owning PushService
 * supplies the context, the notification manager and the dedup database. A custom message is first
 * checked against the database by msgId. Then any registered receiver found explicitly disabled is
 * reset to its default state, and only then is the broadcast sent, restricted to the app's own
 * package. Receivers must be added with addAppReceivers before sendCustomMsg for that re-enable
 * step to reach them.
 */
package com.yy.pushsvc;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Build;

import com.yy.pushsvc.impl.NotificationDispatcher;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.thirdparty.ThirdPartyPushType;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.Set;
import java.util.TreeSet;

public class Push2AppMsgSender {

	private PushService mPushSvc = null;
	private NotificationManager mMsgNotifyMgr = null; //消息通知

	/**
	 * Passed to notify as the notification id and incremented after each post, so each
	 * notification gets a fresh id and the first one posted uses 1.
	 */
	private int messageNotificationID = 1; //消息通知数量
	/**
	 * Built once in the constructor and shared by every notification this class posts.
	 * FLAG_CANCEL_CURRENT cancels any earlier PendingIntent for the same broadcast Intent and
	 * replaces it with this one.
	 */
	private PendingIntent messagePendingIntent; //点击通知后触发的Intent

	private boolean mSendMsgSavely = false; // 是否直接发送广播

	/**
	 * A TreeSet orders entries by ComponentName's natural ordering and drops duplicates, so adding
	 * the same receiver twice leaves one entry.
	 */
	private Set<ComponentName> mAppReceiverList = new TreeSet<ComponentName>(); // 本app注册的receiver列表

	public Push2AppMsgSender(PushService pushSvc) {
		this.mPushSvc = pushSvc;

		// 初始化消息通知sdk
		mMsgNotifyMgr = (NotificationManager) mPushSvc.getSystemService(Context.NOTIFICATION_SERVICE);

		// 设置消息通知点击后执行的intent
		messagePendingIntent = PendingIntent.getBroadcast(mPushSvc, 0,
				new Intent(CommonHelper.getBroadcastFilterStr()),
				PendingIntent.FLAG_CANCEL_CURRENT);
	}

	/**
	 * 更新本app注册的receiver列表
	 * 
	 * @param appReceiverList
	 *            要加入的receiver列表
	 */
	public void addAppReceivers(ArrayList<ComponentName> appReceiverList) {
		// Null or empty lists are ignored; otherwise the entries are merged into the existing set,
		// which is never cleared here.
		if (appReceiverList != null && appReceiverList.size() > 0) {
			mAppReceiverList.addAll(appReceiverList);
		}
	}

	/**
	 * 设置 直接发送广播 flag
	 */
	public void setMsgSavely() {
		mSendMsgSavely = true;
	}

	/**
	 * 检查receiver 是否被禁用
	 * 
	 * @return 0：被禁用，1：未被禁用，-1：无效或状态未知
	 */
	private int checkAppReceiverIsDisable(ComponentName cn) {
		// check
		if (mPushSvc == null || cn == null) {
			PushLog.inst().log("Push2AppMsgSender.checkAppReceiverIsDisable invalid");
			return -1;
		}

		// check receiver状态
		int state = mPushSvc.getApplicationContext().getPackageManager().getComponentEnabledSetting(cn);
		// DEFAULT counts as enabled because the manifest value then applies. Only an explicit
		// DISABLED gives 0; any other state, such as a user-disabled one, falls to -1 and is not
		// re-enabled by the caller.
		if (state == PackageManager.COMPONENT_ENABLED_STATE_DEFAULT || state == PackageManager.COMPONENT_ENABLED_STATE_ENABLED) {
			return 1;
		} else if (state == PackageManager.COMPONENT_ENABLED_STATE_DISABLED) {
			PushLog.inst().log("Push2AppMsgSender.checkAppReceiverIsDisable " + cn.toString() + " is disabled");
			// report event RECEIVER_BE_DISABLED
			PushInfoCollector.instance().receiverBeDisabled();
			return 0;
		} else {
			PushLog.inst().log("Push2AppMsgSender.checkAppReceiverIsDisable setting unknown");
			return -1;
		}
	}

	/**
	 * try enable app receiver
	 * 
	 * @param cn
	 *            本app的receiver
	 */
	private void tryEnableAppReceiver(ComponentName cn) {
		// Only components whose package equals this app's package are reset. Setting DEFAULT hands
		// control back to the manifest's enabled value rather than forcing ENABLED, and
		// DONT_KILL_APP keeps the running process alive. Any exception is caught and logged.
		try {
			// check
			if (cn == null || mPushSvc == null
					|| !mPushSvc.getApplicationContext().getPackageName().equals(cn.getPackageName())) {
				PushLog.inst().log("Push2AppMsgSender.tryEnableAppReceiver invalid");
				return;
			}

			// 恢复receiver的默认启用状态
			mPushSvc.getApplicationContext().getPackageManager()
					.setComponentEnabledSetting(cn, PackageManager.COMPONENT_ENABLED_STATE_DEFAULT, PackageManager.DONT_KILL_APP);
		} catch (Exception e) {
			PushLog.inst().log("Push2AppMsgSender.tryEnableAppReceiver error: " + (e != null ? e.toString() : ""));
		}
	}

	/**
	 * 检查receiver 是否被禁用，如果被禁用则尝试启用
	 */
	private void tryEnableAppReceivers() {
		if (mAppReceiverList != null && mAppReceiverList.size() > 0) {
			// 逐个检查并启用
			Iterator<ComponentName> it = mAppReceiverList.iterator();
			while (it.hasNext()) {
				ComponentName cn = it.next();
				if (cn == null) {
					continue;
				}

				// 检查Receiver状态，0：被禁用
				if (checkAppReceiverIsDisable(cn) == 0) {
					// Only result 0 (explicitly disabled) triggers a reset; -1 for invalid or
					// unknown states leaves the receiver as it is.
					tryEnableAppReceiver(cn);
				}
			}
		}
	}

	/**
	 * 发送消息通知，使用pushsdk默认通知样式
	 * 
	 * @param title
	 *            通知标题
	 * @param content
	 *            通知内容
	 */
	public void sendNotification(long pushId, long msgId, Context context, byte[] title, byte[] content) {
		try {
			// UTF-8 decoding replaces malformed bytes, so any byte array decodes without error. It
			// is a standard charset, so the catch below is never reached for it.
			String title_str = title == null ? "" : new String(title, "UTF-8");
			String content_str = content == null ? "" : new String(content, "UTF-8");

			// 设置通知样式
			Notification msg_notification;
			Notification.Builder builder;
			// On Android O and later a notification needs a registered channel to show, so the
			// channel is created on every call. Creating a channel whose id already exists does
			// not add a second one.
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
				NotificationChannel channel = new NotificationChannel("default",
						"自建通道", NotificationManager.IMPORTANCE_HIGH);
				builder = new Notification.Builder(context, "default");
				// 注册通道，注意id要和builder中设置的id一致
				if (mMsgNotifyMgr != null) {
					mMsgNotifyMgr.createNotificationChannel(channel);
				}
			} else {
				builder = new Notification.Builder(context);
			}
			builder.setContentTitle(title_str); // 消息推送title
			builder.setContentText(content_str); // 消息推送内容
			// The small icon comes from this library's own R class.
			int icon = R.drawable.ic_launcher;
			builder.setSmallIcon(icon); // 推送消息图标
			builder.setContentIntent(messagePendingIntent);
			builder.setWhen(System.currentTimeMillis());
			builder.setAutoCancel(true);

			// getNotification is the older name for build and returns the built Notification.
			msg_notification = builder.getNotification();

			// This flag repeats setAutoCancel(true) on the built object. The defaults line below
			// is an assignment, not an OR, so it clears any vibrate or lights default bits.
			msg_notification.flags |= Notification.FLAG_AUTO_CANCEL;

			// 仅启用默认声音
			msg_notification.defaults = Notification.DEFAULT_SOUND;

			PushLog.inst().log("Push2AppMsgSender start notify notification");
			mMsgNotifyMgr.notify(messageNotificationID, msg_notification);
			// Because the id increases after each notify, notifications stack instead of replacing
			// one another.
			messageNotificationID++;
		} catch (UnsupportedEncodingException e) {
			e.printStackTrace();
		}
	}

	/**
	 * 分发token，仅在app运行时进行
	 * 
	 * @param appId
	 *            业务id
	 * @param token
	 *            token内容
	 */
	public void sendToken(int appId, byte[] token) {
		// The token is dispatched only while the app's own process is running; otherwise it is
		// dropped with a log line, and nothing here retries it.
		if (!AppPackageUtil.isPackageRunning(mPushSvc, mPushSvc.getPackageName())) {
			PushLog.inst().log("Push2AppMsgSender.sendToken app not running");
		} else {
			// 封装token信息
			PushLog.inst().log("Push2AppMsgSender.sendToken");
			// The token bytes are decoded with the platform default charset and dispatched under
			// the channel name "yypush".
			NotificationDispatcher.getInstance().dispatcherToken(mPushSvc, "yypush", new String(token));
		}
	}

	/**
	 * 发送自定义消息广播给本app
	 * 
	 * @param appId
	 *            业务id
	 * @param uid
	 *            uid
	 * @param pushId
	 *            push id
	 * @param msgId
	 *            消息id，用于去重
	 * @param payload
	 *            消息内容
	 * @param transType
	 *            传输类型
	 */
	public void sendCustomMsg(int appId, long uid, long pushId, long msgId, byte[] payload, int transType) {
		// 消息去重机制
		try {
			// A msgId already in the database ends the call with nothing sent; otherwise the id is
			// recorded first, so a second delivery of the same msgId is dropped. If the database
			// throws, the error is logged and sending goes on.
			if (mPushSvc.getDB().isRepetitiveMsg(msgId)) {
				PushLog.inst().log("Push2AppMsgSender.isRepetitiveMsg msgID =" + msgId);
				return;
			}
			mPushSvc.getDB().addMsgToRepetitive(msgId);
		} catch (Throwable e) {
			PushLog.inst().log("Push2AppMsgSender.sendCustomMsg send msg erro =" + e);
		}
		// 构建Intent
		String strAction = CommonHelper.getAppKeyStringByAppID(appId);
		Intent intent = new Intent(strAction);
		intent.putExtra("payload", payload);
		intent.putExtra("uid", uid);
		intent.putExtra("PushID", pushId);
		intent.putExtra("MsgID", msgId);
		// ChannelType carries the bit mask that ThirdPartyPushType gives for "yypush".
		intent.putExtra("ChannelType", ThirdPartyPushType.channelToMask("yypush"));
		// After the extras are set, receivers are re-enabled, and only then is the broadcast sent,
		// so a receiver that was disabled can still get this message.
		intent.putExtra("transType", transType);
		// 检查app receiver
		tryEnableAppReceivers();

		try {
			PushLog.inst().log("Push2AppMsgSender.sendCustomMsg send msg savely to " + strAction);
			// sendBroadcastToMyReceiver copies only these extras into a new Intent whose action
			// comes from the app key, so strAction built from appId is used here only in the log
			// text.
			sendBroadcastToMyReceiver(intent);
		} catch (Exception e) {
			// A failed send is logged and the message is not retried, although its msgId is
			// already recorded as delivered.
			PushLog.inst().log(
					"Push2AppMsgSender.sendCustomMsg send msg savely to " + strAction + " failed, used normal broadcast exception:" + e);
		}
	}

	/**
	 * 发送注册结果广播
	 * 
	 * @param appId
	 *            业务id
	 * @param account
	 *            账号
	 * @param res
	 *            结果
	 */
	public void sendRegPushAppRes(int appId, String account, int res) {
		PushLog.inst().log("Push2AppMsgSender.sendRegPushAppRes res=" + res);
		String strAction = CommonHelper.getAppKeyStringByAppID(appId);
		Intent intent = new Intent(strAction);
		// Setting the package limits delivery to receivers in this app. If the context or package
		// name is null, the broadcast goes out without that limit.
		if (mPushSvc.getApplicationContext() != null && mPushSvc.getApplicationContext().getPackageName() != null) {
			intent.setPackage(mPushSvc.getApplicationContext().getPackageName());
		}
		// Each result type uses its own extra key (RegPushAppRes, UnregPushAppRes, SetTagRes,
		// DelTagRes) under the same appId action, so one receiver can tell them apart.
		intent.putExtra("RegPushAppRes", res);
		intent.putExtra("account", account);
		mPushSvc.sendBroadcast(intent);
	}

	public void sendUnregPushAppRes(int appId, String account, int res) {
		PushLog.inst().log("Push2AppMsgSender.sendUnregPushAppRes res=" + res);
		String strAction = CommonHelper.getAppKeyStringByAppID(appId);
		Intent intent = new Intent(strAction);
		if (mPushSvc.getApplicationContext() != null && mPushSvc.getApplicationContext().getPackageName() != null) {
			intent.setPackage(mPushSvc.getApplicationContext().getPackageName());
		}
		intent.putExtra("UnregPushAppRes", res);
		intent.putExtra("account", account);
		mPushSvc.sendBroadcast(intent);
	}

	public void sendSetTagRes(int appId, int res) {
		PushLog.inst().log("Push2AppMsgSender.sendSetTagRes appid=" + appId + ", res=" + res);
		String strAction = CommonHelper.getAppKeyStringByAppID(appId);
		Intent intent = new Intent(strAction);
		if (mPushSvc.getApplicationContext() != null && mPushSvc.getApplicationContext().getPackageName() != null) {
			intent.setPackage(mPushSvc.getApplicationContext().getPackageName());
		}
		intent.putExtra("SetTagRes", res);
		mPushSvc.sendBroadcast(intent);
	}

	public void sendDelTagRes(int appId, int res) {
		PushLog.inst().log("Push2AppMsgSender.sendDelTagRes appid=" + appId + ", res=" + res);
		String strAction = CommonHelper.getAppKeyStringByAppID(appId);
		Intent intent = new Intent(strAction);
		if (mPushSvc.getApplicationContext() != null && mPushSvc.getApplicationContext().getPackageName() != null) {
			intent.setPackage(mPushSvc.getApplicationContext().getPackageName());
		}
		intent.putExtra("DelTagRes", res);
		mPushSvc.sendBroadcast(intent);
	}

	/**
	 * The action comes from the app key of the application context, so every custom message uses
	 * the same action whatever appId the caller passed.
	 */
	private void sendBroadcastToMyReceiver(Intent intent) {
		String strAction = CommonHelper.getAppKeyStringByAppID(AppPackageUtil.getAppKey(mPushSvc.getApplicationContext()));
		PushLog.inst().log("Push2AppMsgSender.sendBroadcastToMyReceiver pkg name=" + mPushSvc.getApplicationContext().getPackageName() + ", action=" + strAction);

		Intent broadcastIntent = new Intent(strAction);
		broadcastIntent.setPackage(mPushSvc.getApplicationContext().getPackageName());
		// putExtras(Intent) copies the source's extras but not its action or package, so only the
		// action and package set above apply.
		broadcastIntent.putExtras(intent);
		mPushSvc.getApplicationContext().sendBroadcast(broadcastIntent);
	}
}
