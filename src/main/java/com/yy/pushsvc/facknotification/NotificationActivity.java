/*
 * Full-screen activity that shows one fake notification banner for the entity passed in its
 * Intent. onCreate builds the banner view through ViewBuilder. The banner is inserted after a
 * fixed delay with a slide-down animation and finishes itself after the config's show time. A
 * gesture detector sees every touch first and closes the activity on a left, right or upward
 * fling, while plain taps reach the view's click listener. Every exit path goes through the
 * overridden finish, so the same exit animation always plays.
 */
package com.yy.pushsvc.facknotification;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

import com.yy.hiidostatis.defs.model.EventProperty;
import com.yy.pushsvc.PushMgr;
import com.yy.pushsvc.R;
import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.template.NoficationBar;
import com.yy.pushsvc.util.PushLog;

public class NotificationActivity extends Activity {

    private static final String TAG = "NotificationActivity";
    private LinearLayout notification_view;//最外层包裹view
    private static final String INTENT_ENTITY = "INTENT_ENTITY";
    private NotificationEntity entity;

    /**
     * 2000 ms pass between onCreate and the banner appearing.
     */
    private static final long NOTIFICATION_SHOW_DELAY = 2 * 1000;
    /**
     * Set in onCreate; the fling handler compares against it to ignore swipes made before the
     * banner can be visible.
     */
    private long createTime = 0;
    /**
     * Captured once per instance, so a later setFackConfig call does not affect a banner already
     * open.
     */
    private FakeNotificationConfig fackConfig = FackManager.getInstance().getFackConfig();
    /**
     * Minimum finger travel, in pixels, for a fling to count as a dismiss swipe.
     */
    private static final float FLIP_DISTANCE = 50;
    private GestureDetector mDetector;


    /**
     * FLAG_ACTIVITY_NEW_TASK lets this start from a non-activity context such as a service.
     * SINGLE_TOP with CLEAR_TOP reuses an existing instance instead of stacking a second one.
     */
    public static void startMyself(Context context, NotificationEntity mEntity) {
        if (mEntity == null)
            return;
        Intent in = new Intent(context, NotificationActivity.class);
        in.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        in.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
        in.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // The entity travels as a Serializable extra and is read back under the same key in
        // onCreate.
        in.putExtra(INTENT_ENTITY, mEntity);
        context.startActivity(in);
        PushLog.inst().log(TAG + ",startActivity()");
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        try {
            PushLog.inst().log(TAG + ",onCreate()");
            createTime = System.currentTimeMillis();

            //getIntent
            entity = (NotificationEntity) getIntent().getSerializableExtra(INTENT_ENTITY);

            //hide Nav
            hideNavigation();

            //status color
            setStatusBarColor();

            setContentView(R.layout.notification_act);

            //screen
            notification_view = (LinearLayout) findViewById(R.id.notification_view);

            // In landscape the banner width is set to the screen height, which is the shorter
            // side. This keeps the banner as wide as it would be in portrait.
            if (FackManager.getInstance().isLandscape(this)) {
                LinearLayout.LayoutParams lp = (LinearLayout.LayoutParams) notification_view.getLayoutParams();
                lp.width = getNotificationWidth();

                notification_view.setLayoutParams(lp);
            }


            //背景适配
            NoficationBar noficationBar = new NoficationBar();
            // The banner background is black or white to match whether the system notification bar
            // is dark.
            boolean isDrak = noficationBar.isDarkNotificationBar(this);
            notification_view.setBackgroundColor(isDrak ? Color.BLACK : Color.WHITE);

            //展示
            final View view = ViewBuilder.getNotificationView(entity, notification_view, this);
            // Without a view the activity closes at once and no show event is reported.
            if (view == null) {
                PushLog.inst().log(TAG + ",view=null");
                finish();
            } else {
                //延时展示
                notification_view.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        try {
                            // The check matters because the activity may have been swiped away or
                            // finished during the 2 s wait.
                            if (!isFinishing() && notification_view != null) {
                                topMoveToViewLocation(notification_view, 300);
                                notification_view.addView(view);
                                // This second timer closes the banner getShowTime() ms after it
                                // appears, so the total time open is about 2000 + showTime ms.
                                notification_view.postDelayed(new Runnable() {
                                    @Override
                                    public void run() {
                                        if (!isFinishing())
                                            finish();
                                    }
                                }, fackConfig.getShowTime());
                                PushLog.inst().log(TAG + ",showTime=" + fackConfig.getShowTime());
                            }
                        } catch (Throwable e) {
                            PushLog.inst().log(TAG + ".erro= " + e.toString());
                        }
                    }
                }, NOTIFICATION_SHOW_DELAY);

                //stastics
                reportShow(entity.msgId, entity.pushId, entity.channelType);
            }
            // The detector is set up even on the null-view path, after finish() has been called.
            initDetector();
        } catch (Throwable e) {
            finish();
            PushLog.inst().log(TAG + ",onCreate(),erro=" + e.toString());
        }
    }


    private void reportShow(long msgId, String pushId, String channelType) {
        EventProperty param = new EventProperty();
        param.put("msgid", String.valueOf(msgId));
        param.put("pushid", String.valueOf(pushId));
        PushReporter.getInstance().reportNotificationEventToHiido(PushMgr.getInstace().getAccount(),
                "PushFackNotificationShow", channelType, param);
    }


    /**
     * 横屏时，view width : use screen height
     */
    private int getNotificationWidth() {
        WindowManager wm = (WindowManager) this
                .getSystemService(this.WINDOW_SERVICE);
        DisplayMetrics dm = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(dm);
        boolean isL = FackManager.getInstance().isLandscape(this);
        // The activity only calls this inside its landscape branch, where it returns heightPixels.
        return isL ? dm.heightPixels : dm.widthPixels;

    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        try {
            // Every touch goes to the detector before any child view. A recognised fling consumes
            // the event, and anything else, such as a tap, is dispatched normally.
            if (mDetector != null && mDetector.onTouchEvent(ev))
                return true;
        } catch (Throwable e) {
            PushLog.inst().log(TAG + ".erro= " + e.toString());
        }
        return super.dispatchTouchEvent(ev);
    }

    private void initDetector() {
        mDetector = new GestureDetector(this, new GestureDetector.SimpleOnGestureListener() {
            @Override
            public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
                // Flings within 2000 ms of creation are ignored because the banner is not shown
                // until NOTIFICATION_SHOW_DELAY has passed.
                if (System.currentTimeMillis() - createTime > 2000) {
                    // Despite their names, eX, velX and velY are travel distances in pixels, not
                    // velocities. For example, with e1.x=300 and e2.x=200, velX is 100, which
                    // exceeds 50, so it counts as a left swipe. Downward swipes are not handled.
                    float eX = e2.getX() - e1.getX();
                    float velX = e1.getX() - e2.getX();
                    float velY = e1.getY() - e2.getY();
                    if (velX > FLIP_DISTANCE) {
                        PushLog.inst().log(TAG + ",向左滑...");
                        finish();
                        return true;
                    } else if (eX > FLIP_DISTANCE) {
                        PushLog.inst().log(TAG + ",向右滑...");
                        finish();
                        return true;
                    } else if (velY > FLIP_DISTANCE) {
                        PushLog.inst().log(TAG + ",向上滑...");
                        finish();
                        return true;
                    }
                }
                return false;
            }

        });

    }


    /**
     * The animation moves the view from one full view-height above its place (-1.0 relative to
     * self) down to 0, so the banner slides in from the top.
     */
    public void topMoveToViewLocation(View view, long duration) {
        view.setVisibility(View.VISIBLE);
        TranslateAnimation mHiddenAction = null;
        mHiddenAction = new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
                -1.0f, Animation.RELATIVE_TO_SELF, 0.0f);

        mHiddenAction.setDuration(duration);
        view.clearAnimation();
        view.setAnimation(mHiddenAction);
    }


    private void hideNavigation() {
        final WindowManager.LayoutParams attrs = getWindow().getAttributes();
        final int navUiFlag = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION; //hide navigation bar

        // This replaces the window's whole systemUiVisibility value rather than adding to the
        // existing flags.
        final int newUiOptions = navUiFlag | View.SYSTEM_UI_FLAG_IMMERSIVE;


        attrs.systemUiVisibility = newUiOptions;
        getWindow().setAttributes(attrs);


    }

    private void setStatusBarColor() {
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
        getWindow().clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        // Window.setStatusBarColor exists only from API 21, so older devices keep their default
        // status bar.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            getWindow().setStatusBarColor(Color.TRANSPARENT);

        }
    }


    @Override
    protected void onDestroy() {
        super.onDestroy();
        PushLog.inst().log(TAG + ",onDestroy");
    }


    /**
     * Every dismissal path goes through here: swipe, timeout, click and errors. None has an enter
     * animation, and all use the same exit animation.
     */
    @Override
    public void finish() {
        super.finish();
        overridePendingTransition(0, R.anim.notification_finish_exit);
    }
}
