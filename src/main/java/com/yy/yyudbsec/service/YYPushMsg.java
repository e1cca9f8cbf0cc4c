/*
 * Holds one push message decoded from JSON bytes and turns it into the app's ways of showing it:
 * an Intent for the screen chosen by type, a two-button dialog, or a system notification. Each of
 * these attaches the message itself under EXTRA_PUSH_MESSAGE, which the Serializable type allows.
 * parse is the only way to build an instance, because the constructor is private.
 */
package com.yy.yyudbsec.service;

import android.app.Activity;
import android.app.Dialog;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.yy.android.udbsec.R;
import com.yy.yyudbsec.activity.LocksActivity;
import com.yy.yyudbsec.activity.LoginProtectActivity;
import com.yy.yyudbsec.activity.LoginRecordNewActivity;
import com.yy.yyudbsec.activity.MainActivity;
import com.yy.yyudbsec.activity.ModifyPasswordActivity;
import com.yy.yyudbsec.activity.WebActivity;
import com.yy.yyudbsec.utils.NotificationChannelManager;
import com.yy.yyudbsec.widget.CustomDialog;

import java.io.IOException;
import java.io.InputStream;
import java.io.Serializable;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Description: 推送消息内容的格式
 */
public class YYPushMsg implements Serializable {

    private static final long serialVersionUID = 1L;

    public String title;
    public String ticker; // 通知栏提示语，为空时使用 title\ncontent
    public String content;//具体显示内容
    public boolean sound;//是否使用声音提醒
    public int type;//目标activity的跳转类型
    //0. 主页面 -- MainActivity
    //1. 设备保护页面-- LoginProtectActivity
    //2. 登录记录页面-- LoginRecordNewActivity
    //3. 修改密码页面-- ModifyPasswordActivity
    //4. 安全锁页面 -- LocksActivity
    //5. 推广页面 -- WebActivity, 使用固定的url
    //6/7. 自定义页面 -- WebActivity, 使用消息中的url
    public String url;

    /**
     * Parsed from the message but read by none of the methods here.
     */
    public String activity;
    public long yyuid;

    public String extra1;

    public String extra2;

    public static final String EXTRA_PUSH_MESSAGE = "extra_yypushmsg";

    private YYPushMsg() {

    }

    /**
     * Null or empty data returns null; malformed JSON still returns a message holding whatever
     * fields were read before the exception, without the ticker fallback.
     */
    public static YYPushMsg parse(byte[] data) {
        if (data == null || data.length <= 0) {
            return null;
        }

        // Decoded with the platform default charset.
        String jstr = new String(data);
        YYPushMsg msg = new YYPushMsg();
        try {
            JSONObject json = new JSONObject(jstr);
            msg.title = json.optString("title");
            // optString gives an empty string for a missing key, so the ticker fallback below
            // fires, e.g. title "A" and content "B" give the ticker "A\nB".
            msg.ticker = json.optString("ticker");
            msg.content = json.optString("content");
            msg.sound = json.optBoolean("sound", false);
            // A missing type reads as 0, which opens MainActivity.
            msg.type = json.optInt("type");
            msg.url = json.optString("url");
            msg.activity = json.optString("activity");
            msg.yyuid = json.optLong("yyuid", 0);
            msg.extra1 = json.optString("extra1");
            msg.extra2 = json.optString("extra2");

            if (msg.ticker == null || msg.ticker.length() <= 0) {
                msg.ticker = msg.title + "\n" + msg.content;
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return msg;
    }

    /**
     * Returns null for any type outside 0 to 7, so callers must check before starting it.
     */
    public Intent getIntentForActivity(Context context) {
        Intent intent = null;
        switch (type) {
            case 0: {
                intent = new Intent(context, MainActivity.class);
                break;
            }

            case 1: {
                intent = new Intent(context, LoginProtectActivity.class);
                break;
            }

            case 2: {
                intent = new Intent(context, LoginRecordNewActivity.class);
                break;
            }

            case 3: {
                intent = new Intent(context, ModifyPasswordActivity.class);
                break;
            }

            case 4: {
                intent = new Intent(context, LocksActivity.class);
                break;
            }

            case 5: {
                // Overwrites this message's url field, so the attached serialized message carries
                // the fixed url as well.
                url = "http://cnsecapp-aq.yy.com/p/galnedex/activity/index.do";
            }
            // 继续执行，与 6、7 一样打开 WebActivity

            case 6:
            case 7: {
                intent = new Intent(context, WebActivity.class);
                intent.putExtra("OPEN_URL", url);
                break;
            }

            default:
                break;
        }

        if (intent != null) {
            // setFlags replaces any flags already on the intent instead of adding to them.
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                intent.putExtra(EXTRA_PUSH_MESSAGE, this);
        }

        return intent;
    }

    /**
     * Builds a non-cancelable dialog whose ignore button only dismisses and whose detail button
     * opens MainActivity with this message; any exception during building returns null.
     */
    public Dialog makeDialog(final Activity activity) {
        try {
            CustomDialog.CustomDialogBuilder builder =
                    new CustomDialog.CustomDialogBuilder(activity);

        builder.setTitle("收到新的推送消息");
        builder.setMessage(content);
        builder.setCancelable(false);
        builder.setNegativeButtonRes(R.string.comm_btn_ignore,
                        new DialogInterface.OnClickListener() {
                        public void onClick(
                                    DialogInterface dialog,
                                int which) {
                            dialog.dismiss();
                        }
                    });

        builder.setPositiveButtonRes(R.string.comm_btn_see_detail,
                        new DialogInterface.OnClickListener() {
                        public void onClick(
                                    DialogInterface dialog,
                                int which) {
                            dialog.dismiss();
                            Intent intent = new Intent(activity, MainActivity.class);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            intent.putExtra(EXTRA_PUSH_MESSAGE, YYPushMsg.this);
                            activity.startActivity(intent);
                            }
                    });

        return builder.create();
        } catch (Exception e) {
        }
        return null;
        }

    /**
     * Builds an auto-cancelling notification that opens MainActivity with this message; any
     * exception returns null instead of a notification.
     */
    public Notification makeNotification(final Context context, int requestCode) {
        try {
            NotificationCompat.Builder mNotifyBuilder =
                    new NotificationCompat.Builder(context);

            // Channels exist only from API 26, so older devices get no channel id.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                mNotifyBuilder.setChannelId(NotificationChannelManager.getInstance().getDefaultNotificationChannelId(context));
            }

            mNotifyBuilder.setAutoCancel(true);
        mNotifyBuilder.setSmallIcon(R.drawable.notification_yy_logo);
            // The raw resource stream is closed in finally, even when decoding the large icon
            // throws.
            InputStream iconStream = context.getResources().openRawResource(R.drawable.ic_launcher);
            try {
                mNotifyBuilder.setLargeIcon(BitmapFactory.decodeStream(iconStream));
            } finally {
                try {
                    iconStream.close();
                } catch (IOException ignored) {
                }
            }
            mNotifyBuilder.setTicker(ticker);
            mNotifyBuilder.setContentTitle((CharSequence) title);
            // The collapsed text joins title and content, while the expanded big-text style below
            // shows the content alone under the title.
            mNotifyBuilder.setContentText(title + "\n" + content);
            // Sound replaces the default lights, so a sound message gets no default light.
            mNotifyBuilder.setDefaults(sound ? Notification.DEFAULT_SOUND : Notification.DEFAULT_LIGHTS);

        NotificationCompat.BigTextStyle style =
                new NotificationCompat.BigTextStyle();

            style.setBigContentTitle(title);
            style.bigText(content);
            mNotifyBuilder.setStyle(style);

        Intent intent = new Intent(context, MainActivity.class);
            intent.putExtra(EXTRA_PUSH_MESSAGE, this);
            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        // Each notification's own request code keeps its own PendingIntent and extras.
        PendingIntent pendingIntent = PendingIntent.getActivity(context, requestCode, intent, PendingIntent.FLAG_UPDATE_CURRENT);
            Notification notification = mNotifyBuilder.build();
        notification.contentIntent = pendingIntent;
            return notification;
        } catch (Exception e) {
            e.printStackTrace();
        }

        return null;
        }
    }
