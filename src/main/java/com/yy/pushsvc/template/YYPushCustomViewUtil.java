/*
 * Renders template notifications in two steps. init stores the per-message fields that the click
 * intent uses. parsePushCustomContent builds the layout, fills text slots, puts placeholders in
 * image slots, and queues each image URL. A handlePushImagesAndShow overload then loads the queued
 * images into the banner or into the notification before posting it. The queue is three lists kept
 * index-aligned: an image, the RemoteViews it belongs to, and the banner View. They grow with
 * every successful parse on the same instance, and nothing here clears them.
 */
package com.yy.pushsvc.template;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RemoteViews;
import android.widget.TextView;

import com.yy.pushsvc.IImgFailCallback;
import com.yy.pushsvc.R;
import com.yy.pushsvc.facknotification.ScreenClickListener;
import com.yy.pushsvc.util.PushLog;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Renders a template notification. A template (the model JSON fetched for the payload's template
 * type) names a layout, "small" or "large", and binds the layout's slots to keys of the payload's
 * yycustompushdata: {"layout":"small","bind":{"title":"t","text":"d","icon":"img"}}. Text slots
 * (title, text) take the value, image slots (icon, image) load the URL it holds. The result is a
 * RemoteViews for the system notification and a View for the in-app banner; a tap on either goes
 * to NotificationClickReceiver.
 */
public class YYPushCustomViewUtil {

    /** Where the in-app banner is shown (set by facknotification.ViewBuilder). */
    public LinearLayout notification_view;

    private String mPushId = "";
    private JSONObject mReport;
    private String mType = "";
    private String mLargeType = "";
    private String mServiceType = "";
    /**
     * Before init is called, the click intent reports the channel as "yypush".
     */
    private String mChannelType = "yypush";
    private boolean mEnable;
    private IImgFailCallback mImgFailCallback;

    private final List<YYPushImageTarget> mImages = new ArrayList<YYPushImageTarget>();
    private final List<RemoteViews> mImageRemoteViews = new ArrayList<RemoteViews>();
    private final List<View> mImageViews = new ArrayList<View>();

    /**
     * Short form used when there is no report or layout type: the types become "" and the report
     * null.
     */
    public void init(String pushId, String channelType, boolean enable, IImgFailCallback callback) {
        init(pushId, null, "", "", "", channelType, enable, callback);
    }

    public void init(String pushId, JSONObject report, String type, String largeType, String serviceType,
                     String channelType, boolean enable, IImgFailCallback callback) {
        mPushId = pushId == null ? "" : pushId;
        mReport = report;
        mType = type == null ? "" : type;
        mLargeType = largeType == null ? "" : largeType;
        mServiceType = serviceType == null ? "" : serviceType;
        // A null channel type falls back to "yypush", and other null strings become "", so the
        // click JSON never holds null for them.
        mChannelType = channelType == null ? "yypush" : channelType;
        mEnable = enable;
        mImgFailCallback = callback;
    }

    /** The rendered template, or null when the model cannot be used with this data. */
    public ViewEntity parsePushCustomContent(Context context, JSONObject payload, String modelJson, JSONObject data,
                                             boolean isLarge, int notificationId, long msgId, int transType) {
        try {
            // Any missing input, an unknown layout, an empty bind, an unknown slot, a slot view
            // that is neither text nor image, or any exception returns null with nothing queued.
            if (modelJson == null || modelJson.isEmpty() || data == null || payload == null) {
                return null;
            }
            JSONObject model = new JSONObject(modelJson);
            int layoutId;
            String layout = model.optString("layout");
            if ("small".equals(layout)) {
                layoutId = R.layout.push_template_small;
            } else if ("large".equals(layout)) {
                layoutId = R.layout.push_template_large;
            } else {
                PushLog.inst().log("YYPushCustomViewUtil.parsePushCustomContent unknown layout " + layout);
                return null;
            }
            JSONObject bind = model.optJSONObject("bind");
            if (bind == null || bind.length() == 0) {
                return null;
            }

            RemoteViews remoteViews = new RemoteViews(context.getPackageName(), layoutId);
            // The parent is passed only for layout parameters; attachToRoot is false, so the
            // banner view is not added to notification_view here.
            View view = LayoutInflater.from(context).inflate(layoutId, notification_view, false);
            List<YYPushImageTarget> images = new ArrayList<YYPushImageTarget>();
            Iterator<String> slots = bind.keys();
            while (slots.hasNext()) {
                String slot = slots.next();
                // Each slot reads the payload key it is bound to. With bind {"title":"t"} and data
                // {"t":"Hi"}, the title is "Hi"; a missing key gives "".
                String value = data.optString(bind.optString(slot), "");
                int viewId = slotViewId(slot);
                if (viewId == 0) {
                    PushLog.inst().log("YYPushCustomViewUtil.parsePushCustomContent unknown slot " + slot);
                    // One unknown slot name rejects the whole template, not just that slot.
                    return null;
                }
                View slotView = view.findViewById(viewId);
                if (slotView instanceof TextView) {
                    remoteViews.setTextViewText(viewId, value);
                    ((TextView) slotView).setText(value);
                } else if (slotView instanceof ImageView) {
                    // The placeholder is shown first, so the notification has an image before the
                    // download finishes. An empty URL keeps the placeholder and queues no load.
                    int placeholder = TemplateManager.getInstance().getDefaultBigImgId();
                    remoteViews.setImageViewResource(viewId, placeholder);
                    ((ImageView) slotView).setImageResource(placeholder);
                    if (!value.isEmpty()) {
                        images.add(new YYPushImageTarget(value, viewId));
                    }
                } else {
                    return null;
                }
            }

            // The click carries the first non-empty classmap and skiplink values, with action type
            // 0.
            Intent click = ClickIntentUtil.getLuluboxIntent(context, payload.toString(),
                    firstValue(data.optJSONObject(TemplateManager.TEMPLATE_CLASSMAP)),
                    firstValue(data.optJSONObject(TemplateManager.TEMPLATE_SKIPLINKMAP)),
                    mPushId, mReport, mType, mLargeType, notificationId, msgId, 0, mServiceType, mChannelType);
            // The notification id doubles as the request code, so each notification gets its own
            // PendingIntent. FLAG_UPDATE_CURRENT replaces the extras when an id is reused, and
            // FLAG_IMMUTABLE satisfies the explicit-mutability rule of newer Android versions.
            remoteViews.setOnClickPendingIntent(R.id.push_tpl_root,
                    PendingIntent.getBroadcast(context, notificationId, click, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE));
            view.setOnClickListener(new ScreenClickListener(context, false, click));

            // Images are queued only after the render succeeded, and each is paired with this
            // render's RemoteViews and View so the lists stay index-aligned.
            for (YYPushImageTarget image : images) {
                mImages.add(image);
                mImageRemoteViews.add(remoteViews);
                mImageViews.add(view);
            }
            ViewEntity entity = new ViewEntity();
            entity.mRemoteView = remoteViews;
            entity.mView = view;
            return entity;
        } catch (Throwable t) {
            PushLog.inst().log("YYPushCustomViewUtil.parsePushCustomContent failed: " + t);
            return null;
        }
    }

    /** Loads the template's images into the banner view. */
    public void handlePushImagesAndShow(Context context) {
        for (int i = 0; i < mImages.size(); i++) {
            // Loads into the banner views only: the RemoteViews argument is null, so the system
            // notification is not touched.
            mImages.get(i).load(null, mImageViews.get(i), null, mImgFailCallback, mPushId);
        }
    }

    /**
     * Posts the notification: at once when the template has no images, else once they are loaded
     * (or with the placeholders if they take too long).
     */
    public void handlePushImagesAndShow(Context context, Notification notification, int notificationId) {
        // A template without images is posted at once, under the same id used for its click
        // PendingIntent.
        if (mImages.isEmpty()) {
            NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            manager.notify(notificationId, notification);
            return;
        }
        NotificationHandler handler = new NotificationHandler(context, mImages, notificationId, notification);
        for (int i = 0; i < mImages.size(); i++) {
            handler.loadPlaceholder(notificationId, null);
            // Each image loads into the RemoteViews it was rendered into, and the handler receives
            // the results.
            mImages.get(i).load(mImageRemoteViews.get(i), null, handler, mImgFailCallback, mPushId);
        }
    }

    private static int slotViewId(String slot) {
        // Returns 0 for any name besides the four known slots (for example "subtitle"), and
        // parsePushCustomContent treats 0 as a rejected template.
        switch (slot) {
            case "title":
                return R.id.push_tpl_title;
            case "text":
                return R.id.push_tpl_text;
            case "icon":
                return R.id.push_tpl_icon;
            case "image":
                return R.id.push_tpl_image;
            default:
                return 0;
        }
    }

    /** The first non-empty value of a classmap/skiplinkmap object, or null. */
    private static String firstValue(JSONObject map) {
        if (map == null) {
            return null;
        }
        Iterator<String> keys = map.keys();
        // Values are scanned in the object's key order: {"a":"","b":"x"} gives "x", and an object
        // whose values are all empty gives null.
        while (keys.hasNext()) {
            String value = map.optString(keys.next());
            if (value != null && !value.isEmpty()) {
                return value;
            }
        }
        return null;
    }
}
