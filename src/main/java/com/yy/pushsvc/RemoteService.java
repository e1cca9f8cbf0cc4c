/*
 * Handles notification work in a started service that owns its own PushCore, created in onCreate.
 * Each start command is one of three kinds, chosen by extras: a click on a shown notification
 * (PushNotificationRealIntent), a request to show a notification (PushNotificationCmdType), or a
 * custom message to relay (PushMessageType). Clicks and shown notifications are reported as
 * broadcasts on the action from BroadcastActionHelper and BroadcastConfig, tagged by
 * PushBroadcastType. The service calls stopSelf after every command except one carrying none of
 * the three extras. It is never sticky and cannot be bound.
 */
package com.yy.pushsvc;

import android.app.Service;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.os.IBinder;

import com.yy.pushsvc.util.BroadcastConfig;
import com.yy.pushsvc.util.Logger;
import com.yy.pushsvc.util.StringUtil;

public class RemoteService extends Service {

	private PushCore pushCore = null;

	@Override
	public final void onCreate() {
		super.onCreate();
		pushCore = new PushCore(getApplicationContext());
	}

	@Override
	public final int onStartCommand(Intent intent, int flags, int startId) {
		Logger.getInstance().log("Notification test remote service onStartCommand");
		// The click path is checked first, so an intent carrying both a real intent and a command
		// type is treated as a click.
		if (intent != null && intent.hasExtra("PushNotificationRealIntent")) {
			Logger.getInstance().log("Notification test remote service onStartCommand has real intent");
			Intent extraIntent = (Intent)intent.getParcelableExtra("PushNotificationExtraIntent");
			if (extraIntent != null) {
				// The message ID is read from the extra intent, not the outer one. With -1
				// (absent), nothing is broadcast or started, but the service still stops.
				long msgID = extraIntent.getLongExtra("PushNotificationMsgID", -1L);
				if (msgID != -1L) {
					Intent msgIDIntent = new Intent();
					msgIDIntent.setPackage(getApplicationContext().getPackageName());
					msgIDIntent.putExtra("PushBroadcastType", "ClickedNotificationMsgID");
					msgIDIntent.putExtra("MsgID", msgID);
					// setPackage keeps this broadcast inside the app, where the
					// ClickedNotificationMsgID type matches the click case of
					// PushServiceBroadcastReceiver. The optional payload is copied across
					// unchanged.
					msgIDIntent.setAction(BroadcastActionHelper.getBroadcastAction(BroadcastConfig.getConfig(getApplicationContext())));

					byte[] payload = intent.getByteArrayExtra("NotificationPayload");
					if (payload != null) {
						msgIDIntent.putExtra("NotificationPayload", payload);
					}

					sendBroadcast(msgIDIntent);

					extraIntent.getIntExtra("AppKey", -1);
					extraIntent
							.getStringExtra("PushNotificationPushSvcPkgName");
					Intent realIntent = (Intent) intent.getParcelableExtra("PushNotificationRealIntent");
					// The real intent is launched only after the click broadcast has been sent,
					// and only if canStartActivity accepts it.
					if (realIntent != null && canStartActivity(realIntent)) {
						startActivity(realIntent);
					}
				}
			}
			stopSelf();
		} else {
			// With neither a command type nor a message type there is nothing to do. This early
			// return is the one path that skips stopSelf.
			if (intent == null || !intent.hasExtra("PushNotificationCmdType")) {
				if (intent == null || !intent.hasExtra("PushMessageType")) {
					return Service.START_NOT_STICKY;
				}
				String msgType = intent.getStringExtra("PushMessageType");
				Logger.getInstance().log("RemoteService.onStartCommand has intent msgType=" + msgType + ", intent=" + intent.toString());
				// Only PushCustomMessage is relayed; any other message type is logged and dropped.
				if (msgType != null && msgType.equals("PushCustomMessage")) {
					sendBroadcastToMyReceiver(intent);
				}
			} else {
				String ntfType = intent.getStringExtra("PushNotificationCmdType");

				Intent extraIntent = (Intent) intent.getParcelableExtra("PushNotificationExtraIntent");
				Logger.getInstance()
						.log("Notification test remote service onStartCommand has intent ntfType=" + ntfType + ", intent=" + intent.toString());
				long msgID;
				byte[] payload;
				// Each command reads its own extras. A notification is shown only when the title,
				// the text, the extra intent and that command's specific fields (package, activity
				// or URL) are non-empty; the ticker may be empty. An unknown command type does
				// nothing apart from stopping the service.
				if (ntfType.equals("PushNotificationCmdOnly")) {
					String ticker = intent
							.getStringExtra("PushNotificationArgTicker");
					String title = intent
							.getStringExtra("PushNotificationArgTitle");
					String text = intent
							.getStringExtra("PushNotificationArgText");
				     msgID = intent.getLongExtra("PushNotificationMsgID", -1L);
				     payload = intent.getByteArrayExtra("PushNotificationArgPayload");
					if ((StringUtil.isEmpty(title)) || (StringUtil.isEmpty(text)) || (extraIntent == null)) {
						Logger.getInstance().log("RemoteService.onStartCommand arg invalid PUSH_NOTIFICAION_CMD_ONLY");
					} else {
						pushCore.showOnlyNotification(ticker, title, text, payload, extraIntent);
						// The arrival broadcast is sent only after a notification has been shown,
						// and it carries the msgID even when that is -1.
						sendNotificationArrived(msgID, payload);
					}
				} else if (ntfType.equals("PushNotificationCmdStartApp")) {
					Logger.getInstance().log("Notification test remote service onStartCommand to start app");
					String ticker = intent.getStringExtra("PushNotificationArgTicker");
					String title = intent.getStringExtra("PushNotificationArgTitle");
					String text = intent.getStringExtra("PushNotificationArgText");
					String pkgName = intent.getStringExtra("PushNotificationArgPkgName");
					payload = intent.getByteArrayExtra("PushNotificationArgPayload");
					msgID = intent.getLongExtra("PushNotificationMsgID", -1L);
					if ((StringUtil.isEmpty(title)) || (StringUtil.isEmpty(text)) || (StringUtil.isEmpty(pkgName)) || (extraIntent == null)) {
						Logger.getInstance().log("RemoteService.onStartCommand arg invalid PUSH_NOTIFICAION_CMD_START_APP");
					} else {
						pushCore.showStartAppNotification(ticker, title, text, pkgName, payload, extraIntent);
						sendNotificationArrived(msgID, payload);
					}
				} else if (ntfType.equals("PushNotificationCmdStartActivity")) {
					String ticker = intent.getStringExtra("PushNotificationArgTicker");
					String title = intent.getStringExtra("PushNotificationArgTitle");
					String text = intent.getStringExtra("PushNotificationArgText");
					String activityName = intent.getStringExtra("PushNotificationArgActivity");
					String pkgName = intent.getStringExtra("PushNotificationArgPkgName");
					payload = intent.getByteArrayExtra("PushNotificationArgPayload");
					msgID = intent.getLongExtra("PushNotificationMsgID", -1L);
					if ((StringUtil.isEmpty(title)) || (StringUtil.isEmpty(text)) || (StringUtil.isEmpty(activityName)) || (StringUtil.isEmpty(pkgName)) || (extraIntent == null)) {
						Logger.getInstance().log("RemoteService.onStartCommand arg invalid PUSH_NOTIFICAION_CMD_START_ACTIVITY");
					} else {
						pushCore.showStartActivityNotification(ticker, title, text, pkgName, activityName, payload, extraIntent);
						sendNotificationArrived(msgID, payload);
					}
				} else if (ntfType.equals("PushNotificationCmdOpenURL")) {
					String ticker = intent.getStringExtra("PushNotificationArgTicker");
					String title = intent.getStringExtra("PushNotificationArgTitle");
					String text = intent.getStringExtra("PushNotificationArgText");
					String url = intent.getStringExtra("PushNotificationArgURL");

					msgID = intent.getLongExtra("PushNotificationMsgID", -1L);
					payload = intent.getByteArrayExtra("PushNotificationArgPayload");
					if ((StringUtil.isEmpty(title)) || (StringUtil.isEmpty(text)) || (StringUtil.isEmpty(url)) || (extraIntent == null)) {
						Logger.getInstance().log("RemoteService.onStartCommand arg invalid PUSH_NOTIFICAION_CMD_OPEN_URL");
					} else {
						pushCore.showOpenUrlNotification(url, ticker, title, text, payload, extraIntent);
						sendNotificationArrived(msgID, payload);
					}
				}
			}

			stopSelf();
		}

		return Service.START_NOT_STICKY;
	}

	private boolean canStartActivity(Intent target) {
		// Clears all four URI-grant flags on the caller's intent before resolving it, so the
		// launched activity receives no URI permissions through these flags. The target counts as
		// startable only if it resolves to an exported activity.
		target.setFlags(target.getFlags() & ~(Intent.FLAG_GRANT_READ_URI_PERMISSION
				| Intent.FLAG_GRANT_WRITE_URI_PERMISSION
				| Intent.FLAG_GRANT_PERSISTABLE_URI_PERMISSION
				| Intent.FLAG_GRANT_PREFIX_URI_PERMISSION));
		ActivityInfo info = target.resolveActivityInfo(getPackageManager(), 0);
		if (info == null || !info.exported) {
			Logger.getInstance().log("RemoteService.onStartCommand real intent not startable");
			return false;
		}
		return true;
	}

	/**
	 * Announces a shown notification with type NotificationArrived, the msgID and the optional
	 * payload, limited to this app's package.
	 */
	private final void sendNotificationArrived(long msgID, byte[] payload) {
		Intent broadcastIntent = new Intent(BroadcastActionHelper.getBroadcastAction(BroadcastConfig.getConfig(getApplicationContext())));
		broadcastIntent.putExtra("PushBroadcastType", "NotificationArrived");
		broadcastIntent.putExtra("MsgID", msgID);
		if (payload != null) {
			broadcastIntent.putExtra("NotificationPayload", payload);
		}
		broadcastIntent.setPackage(getApplicationContext().getPackageName());
		getApplicationContext().sendBroadcast(broadcastIntent);
	}

	/**
	 * Copies every extra of the incoming intent, including PushMessageType, into a new broadcast
	 * on the configured action. Unlike the other two broadcasts, it sets no package.
	 */
	private final void sendBroadcastToMyReceiver(Intent intent) {
		Logger.getInstance().log("RemoteService.sendBroadcastToMyReceiver pkg name=" + getPackageName() +
				", action=" + BroadcastActionHelper.getBroadcastAction(BroadcastConfig.getConfig(getApplicationContext())));
		
		Intent broadcastIntent = new Intent(BroadcastActionHelper.getBroadcastAction(BroadcastConfig.getConfig(getApplicationContext())));
		broadcastIntent.putExtras(intent);
		getApplicationContext().sendBroadcast(broadcastIntent);
	}

	@Override
	public IBinder onBind(Intent paramIntent) {
		return null;
	}

}
