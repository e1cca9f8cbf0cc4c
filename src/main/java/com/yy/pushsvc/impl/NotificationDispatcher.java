/*
 * Routes push traffic from several channels into broadcasts to the host app's own package, and
 * records and reports each step. The traffic covers single messages, notification arrivals and
 * clicks, tokens and batches of offline messages. Single messages and offline batches are first
 * checked against the push database's duplicate and repetitive-message stores. Each message that
 * passes is recorded and added to the repetitive store. JiGuang clicks are deduplicated in a
 * static in-memory list instead. The string entry points parse JSON and delegate to the JSONObject
 * overloads, and most entry points catch and log their exceptions, so a malformed message results
 * in a false return or in nothing happening.
 */
package com.yy.pushsvc.impl;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationManagerCompat;
import android.util.Log;

import com.yy.hiidostatis.defs.model.EventProperty;
import com.yy.pushsvc.CommonHelper;
import com.yy.pushsvc.PushDBHelper;
import com.yy.pushsvc.PushMgr;
import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.PushThreadPool;
import com.yy.pushsvc.thirdparty.ThirdPartyPushType;
import com.yy.pushsvc.util.StringUtil;

import java.util.List;
import java.util.Map;
import java.util.concurrent.CopyOnWriteArrayList;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Eager singleton: the single instance is built when the class loads, and the private constructor
 * blocks any other instance.
 */
public class NotificationDispatcher {
    private static final String TAG = "NotificationDispatcher";
    private static final NotificationDispatcher ourInstance = new NotificationDispatcher();

    public static NotificationDispatcher getInstance() {
        return ourInstance;
    }

    private NotificationDispatcher() {
    }

    /**
     * Holds the instance lock while parsing and dispatching, but callers of the JSONObject
     * overload directly get no such lock. Malformed JSON is logged and yields false.
     */
    public synchronized boolean dispactherMsg(final Context context, final String type, final String json) {
        try {
            JSONObject msgobj = new JSONObject(json);
            return dispactherMsg(context, type, msgobj);
        } catch (JSONException e) {
            PushLog.inst().log("dispatcher msg (" + json + ") error: " + StringUtil.exception2String(e));
            return false;
        }
    }

    /**
     * Returns true only for a message not seen before whose broadcast, recording and reporting all
     * finish without an exception. Missing fields read as 0 or "", so a message without msgid is
     * checked and recorded as msgid 0.
     */
    public boolean dispactherMsg(final Context context, final String type, final JSONObject json) {
        try {
            long msgid = getLongFromJsonObject(json, "msgid");
            String payload = getStringFromJsonObject(json, "payload");
            long pushid = getLongFromJsonObject(json, "pushid");
            String defaultTitle = getStringFromJsonObject(json, "defaultTitle");
            String defaultText = getStringFromJsonObject(json, "defaultText");
            PushLog.inst().log("NotificationDispatcher.dispactherMsg from json msgid=" + msgid + ", msgtype = " + type + ", pushid = " + pushid);
            // Both stores are checked before any side effect, so a known msgid returns false with
            // no broadcast, database record or report.
            if (getDBHelper(context).isDuplicateMsg(msgid) || (getDBHelper(context).isRepetitiveMsg(msgid))) {
                PushLog.inst().log("NotificationDispatcher.dispactherMsg isDuplicateMsg msgid=" + msgid);
                return false;
            }

            // An empty or null-JSON payload skips only the broadcast; the message is still
            // recorded, marked repetitive and reported as arrived.
            if (!StringUtil.isNullOrEmpty(payload) && !StringUtil.isNullJSON(payload)) {
                // The action comes from the app key, and setPackage below limits delivery to this
                // app's own package.
                Intent intent = new Intent(CommonHelper.getAppKeyStringByAppID(AppPackageUtil.getAppKey(context.getApplicationContext())));
                // The pushid is written into the payload itself so that receivers of the payload
                // bytes alone still see it.
                payload = addPushid(payload, pushid);
                // getBytes() encodes with the platform default charset, which the receiver must
                // match when decoding.
                intent.putExtra("payload", payload.getBytes());
                intent.putExtra("PushID", pushid);
                intent.putExtra("MsgID", msgid);
                intent.putExtra("defaultTitle", defaultTitle);
                intent.putExtra("defaultText", defaultText);
                // The receiver gets the channel mask computed from the type name, not the name
                // itself.
                intent.putExtra("ChannelType", ThirdPartyPushType.channelToMask(type));
                // optInt gives 0 when transType is absent or not numeric.
                intent.putExtra("transType", json.optInt("transType"));
                intent.setPackage(context.getApplicationContext().getPackageName());
                context.sendBroadcast(intent);
            }
            // Stat type 2 is the same value the notification path uses for arrivals; clicks use 4.
            getDBHelper(context).recordNotification(type, 2L, pushid, msgid);
            // Recording comes before marking, and both happen after the broadcast, so a failure in
            // the broadcast leaves the msgid unmarked.
            getDBHelper(context).addMsgToRepetitive(msgid);

            PushMgr.getInstace().reportPushMsgStatInfosToPsr(type, msgid, pushid, 2L, "");

            EventProperty params = new EventProperty();
            params.put("msgid", String.valueOf(msgid));
            params.put("pushid", String.valueOf(pushid));

            // The current notification permission goes into the report as the string "true" or
            // "false".
            boolean bEnable = NotificationManagerCompat.from(context.getApplicationContext()).areNotificationsEnabled();
            params.put("NotificationPermission", String.valueOf(bEnable));
            PushReporter.getInstance().reportNotificationEventToHiido(PushMgr.getInstace().getAccount(), "PushMessageArrived", type, params);
            return true;
        } catch (Exception e) {
            PushLog.inst().log("dispatcher msg (" + json.toString() + ") error: " + StringUtil.exception2String(e));
            return false;
        }
    }

    /**
     * Returns the payload with pushid set under both "pushid" and "pushId", overwriting existing
     * values. For example, {"a":1} with pushid 7 becomes {"a":1,"pushid":7,"pushId":7}. Input that
     * is not a JSON object, such as "", is returned unchanged.
     */
    private String addPushid(String json, long pushid) {
        try {
            JSONObject msgobj = new JSONObject(json);
            msgobj.put("pushid", pushid);
            msgobj.put("pushId", pushid);
            return msgobj.toString();
        } catch (Throwable throwable) {
            PushLog.inst().log("NotificationDispatcher," + throwable.toString());
            return json;
        }
    }

    /**
     * Process-wide list of JiGuang msgids whose clicks were already dispatched. The shown code
     * only adds to it, so it grows for the life of the process.
     */
    private static List<Long> mJpushCacheRecvMsg = new CopyOnWriteArrayList<Long>();

    /**
     * Only the "JiGuang" channel is deduplicated here; clicks from any other channel are forwarded
     * every time. A missing msgid reads as 0, so a second JiGuang click with no msgid is dropped.
     */
    public void dispatchJpushClick(Context context, String type, String channel, JSONObject json) {
        try {
            long msgid = getLongFromJsonObject(json, "msgid");
            if ("JiGuang".equals(channel)) {
                if (mJpushCacheRecvMsg.contains(msgid)) {
                    PushLog.inst().log("NotificationDispatcher.dispatchJpushClick: msgid=" + msgid + "" + ",aleady handle");
                    return;
                }
                mJpushCacheRecvMsg.add(msgid);
            }
            dispatcherNotification(context, type, channel, json);
        } catch (Throwable e) {
            Log.e(TAG, "dispatchJpushClick: ", e);
        }
    }

    /**
     * Same parse-then-delegate pattern as the string message entry point, but a parse failure is
     * only logged, since this method returns nothing.
     */
    public synchronized void dispatcherNotification(final Context context, final String notifType, final String channel, final String json) {
        try {
            JSONObject msgobj = new JSONObject(json);
            dispatcherNotification(context, notifType, channel, msgobj);
        } catch (JSONException e) {
            PushLog.inst().log("dispatcher notification (" + json + ") error: " + StringUtil.exception2String(e));
        }
    }

    /**
     * Unlike message dispatch, this path does no duplicate check: every call broadcasts (when the
     * payload is non-empty), records and reports. PushBroadcastType lets the receiver tell arrival
     * from click.
     */
    public void dispatcherNotification(Context context, String notifType, String channel, JSONObject json) {
        try {
            long msgid = getLongFromJsonObject(json, "msgid");
            String payload = getStringFromJsonObject(json, "payload");
            long pushid = getLongFromJsonObject(json, "pushid");
            PushLog.inst().log("NotificationDispatcher.dispatcherNotification from json msgid=" + msgid + " broadcast type = " + notifType + ", channeltype = " + channel + ", pushid = " + pushid + ", payload = " + payload);
            if (!StringUtil.isNullOrEmpty(payload) && !StringUtil.isNullJSON(payload)) {
                Intent intent = new Intent(CommonHelper.getAppKeyStringByAppID(AppPackageUtil.getAppKey(context.getApplicationContext())));
                payload = addPushid(payload, pushid);
                intent.putExtra("PushBroadcastType", notifType);
                intent.putExtra("payload", payload.getBytes());
                intent.putExtra("MsgID", msgid);
                intent.putExtra("PushID", pushid);
                intent.putExtra("ChannelType", ThirdPartyPushType.channelToMask(channel));
                intent.putExtra("transType", json.optInt("transType", 0));
                intent.setPackage(context.getApplicationContext().getPackageName());
                context.sendBroadcast(intent);
            }

            String event;
            long stattype;
            // Any notifType other than "NotificationArrived" is treated as a click, giving stat
            // type 4 and the event PushNotificationClicked. A null notifType throws here, which is
            // caught and logged after the broadcast has already gone out.
            if (notifType.equals("NotificationArrived")) {
                stattype = 2L;
                event = "PushNotificationArrived";
            } else {
                stattype = 4L;
                event = "PushNotificationClicked";
            }

            getDBHelper(context).recordNotification(channel, stattype, pushid, msgid);
            PushMgr.getInstace().reportPushMsgStatInfosToPsr(channel, msgid, pushid, stattype, "");

            EventProperty params = new EventProperty();
            params.put("msgid", String.valueOf(msgid));
            params.put("pushid", String.valueOf(pushid));

            boolean bEnable = NotificationManagerCompat.from(context.getApplicationContext()).areNotificationsEnabled();
            params.put("NotificationPermission", String.valueOf(bEnable));
            PushReporter.getInstance().reportNotificationEventToHiido(PushMgr.getInstace().getAccount(), event, channel, params);
        } catch (Exception e) {
            PushLog.inst().log("dispatcher msg (" + json.toString() + ") error: " + StringUtil.exception2String(e));
        }
    }

    /**
     * Map variant: absent keys default to msgid "0", pushid "0" and payload "". This path always
     * broadcasts, even with an empty payload, and sends no transType. A non-numeric or null id
     * makes parseLong throw before any broadcast, and the Throwable catch logs it.
     */
    public void dispatcherNotification(Context context, String broadcasetype, String channel, Map<String, String> stringStringMap) {
        try {
            String msgidstr = "0";
            String pushidstr = "0";
            String payloadstr = "";
            if (stringStringMap.containsKey("msgid")) {
                msgidstr = stringStringMap.get("msgid");
            }
            if (stringStringMap.containsKey("pushid")) {
                pushidstr = stringStringMap.get("pushid");
            }
            if (stringStringMap.containsKey("payload")) {
                payloadstr = stringStringMap.get("payload");
            }
            long msgid = Long.parseLong(msgidstr);
            long pushid = Long.parseLong(pushidstr);
            // An empty payload passes through addPushid unchanged, because "" is not a JSON
            // object.
            String payload = addPushid(payloadstr, pushid);

            PushLog.inst().log("NotificationDispatcher.dispatcherNotification from Map msgid=" + msgid + " broadcast type = " + broadcasetype + ", channeltype = " + channel + ", pushid = " + pushid + ", payload = " + payload);
            Intent intent = new Intent(CommonHelper.getAppKeyStringByAppID(AppPackageUtil.getAppKey(context.getApplicationContext())));
            intent.putExtra("PushBroadcastType", broadcasetype);
            intent.putExtra("payload", payload.getBytes());
            intent.putExtra("MsgID", msgid);
            intent.putExtra("PushID", pushid);
            intent.putExtra("ChannelType", ThirdPartyPushType.channelToMask(channel));
            intent.setPackage(context.getApplicationContext().getPackageName());

            context.sendBroadcast(intent);

            String event;
            long stattype;
            if (broadcasetype.equals("NotificationArrived")) {
                stattype = 2L;
                event = "PushNotificationArrived";
            } else {
                stattype = 4L;
                event = "PushNotificationClicked";
            }

            getDBHelper(context).recordNotification(channel, stattype, pushid, msgid);
            PushMgr.getInstace().reportPushMsgStatInfosToPsr(channel, msgid, pushid, stattype, "");

            // Unlike the JSON path, this report carries no NotificationPermission entry.
            EventProperty params = new EventProperty();
            params.put("msgid", String.valueOf(msgid));
            params.put("pushid", String.valueOf(pushid));
            PushReporter.getInstance().reportNotificationEventToHiido(PushMgr.getInstace().getAccount(), event, channel, params);
        } catch (Throwable throwable) {
            PushLog.inst().log("NotificationDispatcher,dispatcherNotification ,erro =" + throwable);
        }
    }

    /**
     * Stores the token under its channel type as the key, on the push thread pool. The write
     * therefore runs asynchronously and may finish after the broadcasts below.
     */
    private void saveTokenTodDB(final Context context, final String type, final String token) {
        PushThreadPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                getDBHelper(context).addOrUpdateStrKey2StrVal(type, token);
            }
        });
    }

    /**
     * Broadcasts every token to the app's own receiver with its real type, then conditionally
     * sends a second broadcast and persists the token under a shared key. A null token throws at
     * getBytes after the async save has already been queued.
     */
    public synchronized void dispatcherToken(final Context context, final String type, final String token) {
        PushLog.inst().log("NotificationDispatcher.dispatcherToken, token from " + type);
        try {
            saveTokenTodDB(context, type, token);
            String action = CommonHelper.getAppKeyStringByAppID(AppPackageUtil.getAppKey(context.getApplicationContext()));
            Intent intent = new Intent(action);
            intent.setPackage(context.getApplicationContext().getPackageName());
            intent.putExtra("token_key_v1", token.getBytes());
            intent.putExtra("RealTokenType", type);
            context.sendBroadcast(intent);

            // Only types other than GeTui, Umeng, yypush and JiGuang also reach the push manager's
            // token receiver. For example, "Mix" gets this second broadcast.
            if (!type.equals("GeTui") && !type.equals("Umeng") && !type.equals("yypush") && !type.equals("JiGuang")) {
                Intent intent2 = new Intent(CommonHelper.getPushMgrTokenReceiverAction());
                intent2.setPackage(context.getApplicationContext().getPackageName());
                intent2.putExtra("ThirdPartyToken", token.getBytes());
                context.sendBroadcast(intent2);
            }
            // GeTui, yypush, Mix and JiGuang skip this persistence. Umeng has its own key, and
            // every other type overwrites the single shared third-party key. So "Mix" is broadcast
            // but not stored here, while "Umeng" is stored but gets no second broadcast.
            if (!type.equals("GeTui") && !type.equals("yypush") && !type.equals("Mix") && !type.equals("JiGuang")) {
                PushDBHelper db = getDBHelper(context);
                if (!type.equals("Umeng")) {
                    PushLog.inst().log("NotificationDispatcher.dispatcherToken initDb addOrUpdateThirdpartyToken type:" + type);
                    db.addOrUpdateStrKey2StrVal("DBKeyThirdPartyPushToken", token);
                } else {
                    PushLog.inst().log("NotificationDispatcher.dispatcherToken initDb addOrUpdateUmengToken type:" + type);
                    db.addOrUpdateStrKey2StrVal("DBKeyThirdPartyUmengToken", token);
                }
            }
        } catch (Exception e) {
            PushLog.inst().log("NotificationDispatcher.dispatchToken exception:" + e.toString());
        }
    }

    /**
     * Returns "" when the key is absent or the read throws, so callers test for emptiness rather
     * than null.
     */
    private String getStringFromJsonObject(JSONObject json, String key) {
        if (json.has(key)) {
            try {
                return json.getString(key);
            } catch (JSONException e) {
                e.printStackTrace();
                return "";
            }
        } else {
            return "";
        }
    }

    /**
     * Returns 0 when the key is absent or the value cannot be read as a long, so 0 stands for a
     * missing id in every caller.
     */
    private long getLongFromJsonObject(JSONObject json, String key) {
        if (json.has(key)) {
            try {
                return json.getLong(key);
            } catch (JSONException e) {
                e.printStackTrace();
                return 0;
            }
        } else {
            return 0;
        }
    }

    /**
     * Looked up on every call: PushMgr's database is preferred, and PushDBHelper.getInstance is
     * used when PushMgr has none.
     */
    private PushDBHelper getDBHelper(Context c) {
        PushDBHelper db = PushMgr.getInstace().getDB();
        if (db == null) {
            db = PushDBHelper.getInstance(c);
        }
        return db;
    }

    /**
     * Only reports a NotificationDismiss event, with no broadcast and no database write, which is
     * why it needs no Context. Malformed JSON is printed and otherwise ignored.
     */
    public void dispatchDismissNotification(String notifType, String channel, String jsonStr) {
        try {
            JSONObject jsonObject = new JSONObject(jsonStr);
            long msgid = getLongFromJsonObject(jsonObject, "msgid");
            long pushid = getLongFromJsonObject(jsonObject, "pushid");
            PushLog.inst().log("NotificationDispatcher.dispatchDismissNotification from json msgid=" + msgid + ", broadcast type = " + notifType + ", channeltype = " + channel + ", pushid = " + pushid);
            EventProperty params = new EventProperty();
            params.put("msgid", String.valueOf(msgid));
            params.put("pushid", String.valueOf(pushid));
            PushReporter.getInstance().reportNotificationEventToHiido(PushMgr.getInstace().getAccount(), "NotificationDismiss", channel, params);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Every element is reported, but only messages not already known are recorded and collected
     * into one batch broadcast. An exception on any element stops the loop and skips the
     * broadcast, even though earlier fresh elements were already recorded and marked repetitive.
     */
    public synchronized void dispacthUnreadMsg(Context context, String channelType, JSONArray jsonArray) {
        try {
            JSONArray jsonArray1 = new JSONArray();
            PushLog.inst().log("NotificationDispatcher.dispatchUnreadMsg unreadMsg size:" + jsonArray.length());
            // The reporter is initialised with the application context before the loop makes its
            // first report.
            PushReporter.getInstance().init(context.getApplicationContext());
            for (int i = 0; i < jsonArray.length(); i++) {
                // Each element is read as a string and re-parsed, so elements may be stored either
                // as JSON text or as objects.
                JSONObject jsonObject = new JSONObject(jsonArray.getString(i));
                // "msgid" wins when present; otherwise "msgId" is tried, and 0 results if neither
                // exists. Pushid uses the same rule.
                long msgid = getLongFromJsonObject(jsonObject, (jsonObject.has("msgid") ? "msgid" : "msgId"));
                long pushid = getLongFromJsonObject(jsonObject, (jsonObject.has("pushid") ? "pushid" : "pushId"));
                String title = getStringFromJsonObject(jsonObject, "defaultTitle");
                String text = getStringFromJsonObject(jsonObject, "defaultText");
                // This report runs before the duplicate check, so duplicates are counted as
                // received too.
                reportAllUnreadMsg(channelType, msgid, pushid);

                if (getDBHelper(context).isDuplicateMsg(msgid) || (getDBHelper(context).isRepetitiveMsg(msgid))) {
                    PushLog.inst().log("NotificationDispatcher.reportUnreadMsg from json msgid=" + msgid + ", db has same msgid and fiter the pushmsg.");
                } else {
                    String payload = addPushid(getStringFromJsonObject(jsonObject, "payload"), pushid);

                    // The outgoing entry renames defaultTitle and defaultText to title and text,
                    // and carries the payload with pushid injected.
                    JSONObject jsonObject1 = new JSONObject();
                    jsonObject1.put("msgid", msgid);
                    jsonObject1.put("payload", payload);
                    jsonObject1.put("pushid", pushid);
                    jsonObject1.put("title", title);
                    jsonObject1.put("text", text);
                    jsonArray1.put(jsonObject1);

                    reportUnreadMsg(context, channelType, msgid, pushid);
                    getDBHelper(context).recordNotification(channelType, 2L, pushid, msgid);
                    getDBHelper(context).addMsgToRepetitive(msgid);
                }
            }
            // For example, a batch of three with one known msgid yields a two-entry array in a
            // single broadcast. A batch of zero new messages is only logged.
            if (jsonArray1.length() > 0) {
                PushLog.inst().log("NotificationDispatcher.dispatchUnreadMsg has newJsonArray=" + jsonArray1);
                String action = CommonHelper.getAppKeyStringByAppID(AppPackageUtil.getAppKey(context.getApplicationContext()));
                Intent intent = new Intent(action);
                intent.putExtra("PushBroadcastType", "OutlineMsgArrived");
                // The batch broadcast always uses ChannelType 256 and transType 2, whatever
                // channelType was passed in.
                intent.putExtra("ChannelType", 256);
                intent.putExtra("unreadMsgJson", jsonArray1.toString());
                intent.putExtra("transType", 2);
                intent.setPackage(context.getApplicationContext().getPackageName());
                context.sendBroadcast(intent);
            } else {
                PushLog.inst().log("NotificationDispatcher.dispatchUnreadMsg has no unreadMsg");
            }
        } catch (Exception e) {
            PushLog.inst().log("NotificationDispatcher.dispacthUnreadMsg msg (" + jsonArray.toString() + ") error: " + StringUtil.exception2String(e));
        }
    }

    /**
     * Sends receiver_all_outline_push with numeric ids and the channel name. A JSON failure is
     * printed and ignored, so the batch loop continues.
     */
    private void reportAllUnreadMsg(String channelType, long msgid, long pushid) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("pushid", pushid);
            jsonObject.put("msgid", msgid);
            jsonObject.put("channeltype", channelType);
            PushReporter.getInstance().reportEvent("receiver_all_outline_push", jsonObject.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Called only for new offline messages: it reports the fetch events and then a
     * PushMessageArrived event with the permission flag. Any Throwable is logged, not rethrown, so
     * one failed report does not stop the batch.
     */
    private void reportUnreadMsg(Context context, String channelType, long msgid, long pushid) {
        try {
            reportFetchOutlineUnreadMsgToHiido(context, String.valueOf(pushid), String.valueOf(msgid));
            EventProperty params = new EventProperty();
            params.put("msgid", String.valueOf(msgid));
            params.put("pushid", String.valueOf(pushid));
            boolean bEnable = NotificationManagerCompat.from(context.getApplicationContext()).areNotificationsEnabled();
            params.put("NotificationPermission", String.valueOf(bEnable));
            PushReporter.getInstance().reportNotificationEventToHiido(PushMgr.getInstace().getAccount(), "PushMessageArrived", channelType, params);
        } catch (Throwable throwable) {
            PushLog.inst().log("NotificationDispatcher,reportUnreadMsg ,erro =" + throwable);
        }
    }

    /**
     * Ids arrive as strings, so they appear as JSON strings in these events.
     * fetchOutlineMsgReceive is always sent, and fetchOutlineMsgShow only when notifications are
     * currently enabled.
     */
    private void reportFetchOutlineUnreadMsgToHiido(Context context, String pushid, String msgid) {
        try {
            JSONObject jsonObject = new JSONObject();
            jsonObject.put("pushid", pushid);
            jsonObject.put("msgid", msgid);
            jsonObject.put("msgfrom", "quic");
            PushReporter.getInstance().reportEvent("fetchOutlineMsgReceive", jsonObject.toString());
            boolean bEnable = NotificationManagerCompat.from(context.getApplicationContext()).areNotificationsEnabled();
            if (bEnable) {
                PushReporter.getInstance().reportEvent("fetchOutlineMsgShow", jsonObject.toString());
            }
        } catch (Throwable e) {
            PushLog.inst().log("NotificationDispatcher.erro= " + e.toString());
        }
    }
}
