/*
 * Builds the banner view for a fake notification entity. When pushModel is empty it inflates a
 * default title-and-text layout and attaches a click listener. Otherwise it delegates to the
 * custom push template parser and then loads that template's images. The payload must parse as
 * JSON on both paths. Any exception is logged and null is returned, which NotificationActivity
 * treats as "close at once".
 */
package com.yy.pushsvc.facknotification;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.yy.pushsvc.R;
import com.yy.pushsvc.template.NoficationBar;
import com.yy.pushsvc.template.TemplateManager;
import com.yy.pushsvc.template.ViewEntity;
import com.yy.pushsvc.template.YYPushCustomViewUtil;
import com.yy.pushsvc.util.PushLog;

import org.json.JSONObject;

public class ViewBuilder {
    private static final String TAG = "ViewBuilder";


    public static View getNotificationView(NotificationEntity mEntity, LinearLayout notification_view, Context context) {
        View view = null;

        YYPushCustomViewUtil customUtil = new YYPushCustomViewUtil();
        // The template utility needs the container in order to place images once they load.
        customUtil.notification_view = notification_view; //for image
        try {
            // The payload must parse as JSON even for the default layout. A parse failure ends in
            // the catch block and the method returns null.
            JSONObject payloadObject = new JSONObject(mEntity.payload);

            if (payloadObject == null)
                return null;

            //支持自定义
            if (TextUtils.isEmpty(mEntity.pushModel)) {
                String title = mEntity.title;
                String content = mEntity.desc;

                view = LayoutInflater.from(context).inflate(R.layout.view_notification_default,
                        notification_view, false);

                ImageView iv_head = (ImageView) view.findViewById(R.id.iv_head);
                // The default layout always shows the template manager's default large image as
                // its icon.
                iv_head.setImageResource(TemplateManager.getInstance().getDefaultBigImgId());

                TextView tv_title = (TextView) view.findViewById(R.id.tv_title);
                tv_title.setText(title);

                TextView tv_content = (TextView) view.findViewById(R.id.tv_content);
                tv_content.setText(content);

                NoficationBar nb = new NoficationBar();
                boolean isDark = nb.isDarkNotificationBar(context);
                // On a dark notification bar both texts turn white; otherwise the layout's own
                // colours stay.
                if (isDark) {
                    tv_title.setTextColor(Color.WHITE);
                    tv_content.setTextColor(Color.WHITE);
                }

                // Type 3 makes the click read payload and ids straight from this entity.
                defaultClick(view, mEntity, context);

            } else {
                // When the payload has no pushId, an empty string is passed to the template.
                String pushId = payloadObject.has("pushId") ?
                        payloadObject.getString("pushId") : "";


                customUtil.init(pushId, mEntity.channelType, false, TemplateManager.getInstance().getIImgFailCallback());

                // A payload without a "yycustompushdata" object throws here, so the method returns
                // null and no banner is shown.
                ViewEntity entity = customUtil.parsePushCustomContent(context, payloadObject,
                        mEntity.pushModel, payloadObject.getJSONObject("yycustompushdata"),
                        false, mEntity.notificationId, mEntity.msgId, mEntity.pushType);

                if (entity != null && entity.mView != null)
                    view = entity.mView;

                // Images are fetched only when the template actually produced a view.
                if (view != null)
                    customUtil.handlePushImagesAndShow(context);//加载并展示图片


            }
        } catch (Throwable e) {
            PushLog.inst().log(TAG + ",showNotification(),erro=" + e.toString());
        }
        return view;
    }


    private static void defaultClick(View view, NotificationEntity mEntity, Context context) {
        view.setOnClickListener(new ScreenClickListener(context, ScreenClickListener.jump_YYPushMsgDispacher, mEntity));
    }


    /**
     * This overload is for callers without the activity's layout. It inflates a detached
     * notification_act only to supply the container.
     */
    public static View getNotificationView(NotificationEntity mEntity, Context context) {
        View root = View.inflate(context, R.layout.notification_act, null);
        LinearLayout notification_view = (LinearLayout) root.findViewById(R.id.notification_view);
        return getNotificationView(mEntity, notification_view, context);

    }

}
