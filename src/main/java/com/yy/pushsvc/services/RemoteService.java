/*
 * An unbound service that acts on start intents according to the extra they carry. A notification
 * tap broadcasts ClickedNotificationMsgID and opens the real intent. A notification command shows
 * a notification through PushNotificationCreator and broadcasts NotificationArrived. A custom
 * message has its extras relayed as a broadcast. Every broadcast is limited to this app's package
 * and uses an action derived from the app key. Each of the three branches calls stopSelf when it
 * completes, and an intent with none of these extras leaves the service running.
 */
package com.yy.pushsvc.services;

import android.app.Service;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;

import com.yy.pushsvc.CommonHelper;
import com.yy.pushsvc.PushNotificationCreator;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.StringUtil;

public class RemoteService extends Service {
    /**
     * Created in onCreate and used by every notification command; onCreate is final, so a subclass
     * cannot skip creating it.
     */
    private PushNotificationCreator mNotificationCreator = null;

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public final void onCreate() {
        super.onCreate();
        mNotificationCreator = new PushNotificationCreator(this.getApplicationContext());
    }

    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        try {
            PushLog.inst().log("Notification test remote service onStartCommand");
            // The real-intent check comes first, so an intent that carries both this extra and a
            // command type is handled as a tap.
            if (intent != null && intent.hasExtra("PushNotificationRealIntent")) {
                PushLog.inst().log("Notification test remote service onStartCommand has real intent");
                Intent extraIntent = intent.getParcelableExtra("PushNotificationExtraIntent");
                if (extraIntent != null) {
                    // -1 is the default for a missing ID; without an ID, neither the broadcast nor
                    // the real intent is started, but the service still stops. The ID comes from
                    // the extra intent, while the payload and real intent come from the outer
                    // intent.
                    long msgID = extraIntent.getLongExtra("PushNotificationMsgID", -1);
                    if (msgID != -1) {
                        Intent i = new Intent();
                        i.setPackage(this.getApplicationContext().getPackageName());
                        i.putExtra("PushBroadcastType", "ClickedNotificationMsgID");
                        i.putExtra("MsgID", msgID);
                        i.setAction(CommonHelper.getAppKeyStringByAppID(AppPackageUtil.getAppKey(this.getApplicationContext())));
                        byte[] payload = intent.getByteArrayExtra("payload");
                        if(payload != null){
                            i.putExtra("payload", payload);
                        }
                        this.sendBroadcast(i);

                        Intent realIntent = intent.getParcelableExtra("PushNotificationRealIntent");
                        if (realIntent != null) {
                            this.startActivity(realIntent);
                        }
                    }
                }
                this.stopSelf();
            } else if (intent != null && intent.hasExtra("PushNotificationCmdType")) {
                String ntfType = intent.getStringExtra("PushNotificationCmdType");
                Intent extraIntent = intent.getParcelableExtra("PushNotificationExtraIntent");
                PushLog.inst().log("Notification test remote service onStartCommand has intent ntfType=" + ntfType + ", intent=" + intent.toString());
                // A null command type makes the string switch throw a NullPointerException, which
                // is caught at the end, so stopSelf below is skipped. An unknown type matches no
                // case and only stops the service.
                switch (ntfType) {
                    case "PushNotificationCmdStartActivity":
                        // The do/while(false) lets a failed argument check break out of this block
                        // alone, skipping the notification and the broadcast; the break after the
                        // block then leaves the switch.
                        do {
                            String ticker = intent.getStringExtra("PushNotificationArgTicker");
                            String title = intent.getStringExtra("PushNotificationArgTitle");
                            String text = intent.getStringExtra("PushNotificationArgText");
                            String activity = intent.getStringExtra("PushNotificationArgActivity");
                            String packageName = intent.getStringExtra("PushNotificationArgPkgName");
                            byte[] payload = intent.getByteArrayExtra("PushNotificationArgPayload");
                            long msgID = intent.getLongExtra("PushNotificationMsgID", -1);
                            // ticker and payload may be missing, but title, text, activity,
                            // package name and the extra intent must all be present.
                            if (StringUtil.isNullOrEmpty(title) || StringUtil.isNullOrEmpty(text) || StringUtil.isNullOrEmpty(activity) || StringUtil.isNullOrEmpty(packageName) || extraIntent == null) {
                                PushLog.inst().log("RemoteService.onStartCommand arg invalid PUSH_NOTIFICAION_CMD_START_ACTIVITY");
                                break;
                            }

                            Intent i = new Intent();
                            // Explicit component intent for the notification; it carries
                            // FLAG_ACTIVITY_NEW_TASK, which an activity started from outside an
                            // activity context requires.
                            i.setComponent(new ComponentName(packageName, activity));
                            if(payload != null){
                                i.putExtra("payload", payload);
                            }
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mNotificationCreator.popUpNotification(ticker, title, text, i, payload, extraIntent);

                            // pushID stays 0 when the PushID extra is absent; msgID may still be
                            // -1 and is broadcast as is.
                            long pushID = 0;
                            if(intent.hasExtra("PushID")) {
                                pushID = intent.getLongExtra("PushID", 0);
                            }
                            sendBroadcastWhenNotificationIsSended(msgID, pushID, payload);
                        } while (false);
                        break;
                    case "PushNotificationCmdOnly":
                        do {
                            long msgID = -1;
                            long pushID = 0;
                            String ticker = intent.getStringExtra("PushNotificationArgTicker");
                            String title = intent.getStringExtra("PushNotificationArgTitle");
                            String text = intent.getStringExtra("PushNotificationArgText");
                            msgID = intent.getLongExtra("PushNotificationMsgID", -1);
                            byte[]payload = intent.getByteArrayExtra("PushNotificationArgPayload");

                            if(StringUtil.isNullOrEmpty(title) || StringUtil.isNullOrEmpty(text)|| extraIntent == null) {
                                PushLog.inst().log("RemoteService.onStartCommand arg invalid PUSH_NOTIFICAION_CMD_ONLY");
                                break;
                            }

                            // Unlike the other commands, this one passes no target intent to
                            // popUpNotification.
                            mNotificationCreator.popUpNotification(ticker, title, text, null, payload, extraIntent);
                            if(intent.hasExtra("PushID")) {
                                pushID = intent.getLongExtra("PushID", 0);
                            }
                            sendBroadcastWhenNotificationIsSended(msgID, pushID, payload);
                        } while (false);
                        break;
                    case "PushNotificationCmdStartApp":
                        do {
                            PushLog.inst().log("Notification test remote service onStartCommand to start app");
                            String ticker = intent.getStringExtra("PushNotificationArgTicker");
                            String title = intent.getStringExtra("PushNotificationArgTitle");
                            String text = intent.getStringExtra("PushNotificationArgText");
                            String packageName = intent.getStringExtra("PushNotificationArgPkgName");
                            byte[] payload = intent.getByteArrayExtra("PushNotificationArgPayload");
                            long msgID = intent.getLongExtra("PushNotificationMsgID", -1);
                            if(StringUtil.isNullOrEmpty(title) || StringUtil.isNullOrEmpty(text)|| StringUtil.isNullOrEmpty(packageName)|| extraIntent == null) {
                                PushLog.inst().log("RemoteService.onStartCommand arg invalid PUSH_NOTIFICAION_CMD_START_APP");
                                break;
                            }
                            // getLaunchIntentForPackage returns null for a package that is not
                            // installed or has no launcher activity; null then goes to
                            // popUpNotification, as in the notification-only command.
                            Intent i = getPackageManager().getLaunchIntentForPackage(packageName);
                            if(payload != null && i != null){
                                i.putExtra("payload", payload);
                            }
                            if( i != null){
                                i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            }
                            mNotificationCreator.popUpNotification(ticker, title, text, i, payload, extraIntent);
                            long pushID = 0;
                            if(intent.hasExtra("PushID")) {
                                pushID = intent.getLongExtra("PushID", 0);
                            }
                            sendBroadcastWhenNotificationIsSended(msgID, pushID, payload);
                        } while (false);
                        break;
                    case "PushNotificationCmdOpenURL":
                        do {
                            long msgID = -1;
                            long pushID = 0;
                            String ticker = intent.getStringExtra("PushNotificationArgTicker");
                            String title = intent.getStringExtra("PushNotificationArgTitle");
                            String text = intent.getStringExtra("PushNotificationArgText");
                            String url = intent.getStringExtra("PushNotificationArgURL");
                            msgID = intent.getLongExtra("PushNotificationMsgID", -1);
                            byte[] payload = intent.getByteArrayExtra("PushNotificationArgPayload");
                            if(StringUtil.isNullOrEmpty(title) || StringUtil.isNullOrEmpty(text)|| StringUtil.isNullOrEmpty(url)|| extraIntent == null) {
                                PushLog.inst().log("RemoteService.onStartCommand arg invalid PUSH_NOTIFICAION_CMD_OPEN_URL");
                                break;
                            }
                            // ACTION_VIEW with the parsed URL, so whichever app handles that URI
                            // is the one opened.
                            Intent i = new Intent(Intent.ACTION_VIEW);
                            i.setData(Uri.parse(url));
                            i.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                            mNotificationCreator.popUpNotification(ticker, title, text, i, payload, extraIntent);

                            if(intent.hasExtra("PushID")) {
                                pushID = intent.getLongExtra("PushID", 0);
                            }
                            sendBroadcastWhenNotificationIsSended(msgID, pushID, payload);
                        } while (false);
                        break;
                }
                this.stopSelf();
            } else if (intent != null && intent.hasExtra("PushMessageType")) {
                String msgType = intent.getStringExtra("PushMessageType");
                PushLog.inst().log("RemoteService.onStartCommand has intent msgType=" + msgType + ", intent=" + intent.toString());
                do {
                    // A type other than PushCustomMessage is only logged; both paths still stop
                    // the service.
                    if(msgType == null) {
                        PushLog.inst().log("RemoteService.onStartCommand has intent msgType=null");
                        break;
                    }

                    if(msgType.equals("PushCustomMessage")) {
                        sendBroadcastToMyReceiver(intent);
                    }
                } while (false);
                this.stopSelf();
            }
        } catch (Throwable e) {
            PushLog.inst().log("RemoteService,onStartCommand ,erro =" + e);
        }
        // With START_NOT_STICKY, a killed service is not restarted by the system to redeliver an
        // intent.
        return START_NOT_STICKY;
    }

    /**
     * Tells the app's receivers that a notification was shown. The action comes from the app key,
     * setPackage keeps the broadcast inside this package, and msgID -1 or pushID 0 are sent
     * unchanged when the sender gave none.
     */
    private void sendBroadcastWhenNotificationIsSended(long msgID, long pushID, byte[] payload) {
        Intent i = new Intent(CommonHelper.getAppKeyStringByAppID(AppPackageUtil.getAppKey(this.getApplicationContext())));
        i.setPackage(this.getApplicationContext().getPackageName());
        i.putExtra("PushBroadcastType", "NotificationArrived");
        i.putExtra("MsgID", msgID);
        i.putExtra("PushID", pushID);
        if(payload != null){
            i.putExtra("payload", payload);
        }
        this.getApplicationContext().sendBroadcast(i);
    }

    /**
     * Relays every extra of the incoming intent, PushMessageType included, to this package's
     * receivers under the same app-key action.
     */
    private void sendBroadcastToMyReceiver(Intent intent) {
        PushLog.inst().log("RemoteService.sendBroadcastToMyReceiver pkg name="+this.getPackageName()+", action="+CommonHelper.getAppKeyStringByAppID(AppPackageUtil.getAppKey(this.getApplicationContext())));
        Intent i = new Intent(CommonHelper.getAppKeyStringByAppID(AppPackageUtil.getAppKey(this.getApplicationContext())));
        i.setPackage(this.getPackageName());
        i.putExtras(intent);
        this.getApplicationContext().sendBroadcast(i);
    }

}
