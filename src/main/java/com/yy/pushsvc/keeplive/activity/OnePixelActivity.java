/*
 * Keeps a 1x1 window in the top-left corner while the device is locked and closes once the user
 * can use the screen. onCreate records the start time and shrinks the window. onResume and
 * onRestart call checkScreenOn, which finishes at once when the screen is on and unlocked. When
 * the screen is on but locked, it registers a listener with PushScreenChangedReceiver that
 * finishes on user-present. onDestroy removes that listener and reports the lifetime in seconds
 * from a pool thread.
 */
package com.yy.pushsvc.keeplive.activity;

import android.app.Activity;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;

import com.yy.pushsvc.receiver.PushScreenChangedReceiver;
import com.yy.pushsvc.report.PushReporter;
import com.yy.pushsvc.util.PushLog;
import com.yy.pushsvc.util.PushThreadPool;

public class OnePixelActivity extends Activity {
    private static final String TAG = "OnePixelActivity";

    private PushScreenChangedReceiver.ScreenStateListener screenStateListener;

    /**
     * startTime is static and shared by all instances. If a second instance is created before the
     * first is destroyed, the first reports the time since the newer creation.
     */
    private static long startTime;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        startTime = System.currentTimeMillis();
        PushLog.inst().log(TAG + ".onCreate time:" + startTime);

        int type;
        // TYPE_APPLICATION_OVERLAY is used from API 26 (O) on and TYPE_PHONE below it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            type = WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY;
        }else{
            type = WindowManager.LayoutParams.TYPE_PHONE;
        }

        Window window = getWindow();
        window.setGravity(Gravity.START | Gravity.TOP);

        WindowManager.LayoutParams params = window.getAttributes();
        params.x = 0;
        params.y = 0;
        params.height = 1;
        params.width = 1;

        params.type = type;
        // Assigning flags replaces every existing window flag with FLAG_NOT_TOUCH_MODAL alone, so
        // touches outside the 1x1 window go to the windows behind it.
        params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL;
        window.setAttributes(params);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        checkScreenOn();
    }

    @Override
    protected void onResume() {
        super.onResume();
        checkScreenOn();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // screenStateListener is still null here if checkScreenOn never found the screen on and
        // locked.
        PushScreenChangedReceiver.delScreenStateListener(screenStateListener);
        final long previousTime = startTime;
        long endTime = System.currentTimeMillis();
        // Integer division truncates; e.g. created at 1,000,000 ms and destroyed at 1,065,500 ms
        // gives 65,500 / 1000 = 65 seconds.
        final long keepAliveSeconds = (endTime - previousTime) / 1000;
        PushLog.inst().log(TAG + ".onDestroy time:" + endTime + ", keeplive:"+keepAliveSeconds);
        PushThreadPool.getPool().execute(new Runnable() {
            @Override
            public void run() {
                PushReporter.getInstance().reportEvent("OnePixelKeepLiveTime",  String.valueOf(keepAliveSeconds));
            }
        });
    }

    private void checkScreenOn(){
        PowerManager pm = (PowerManager) getSystemService(Context.POWER_SERVICE);
        // A null PowerManager counts as screen off. Nothing happens then, and the activity stays
        // until a later check.
        boolean isScreenOn = (pm != null && pm.isScreenOn());
        if (isScreenOn) {//如果为真，则当前状态为亮屏
            KeyguardManager keyguardManager = (KeyguardManager) getBaseContext().getSystemService(Context.KEYGUARD_SERVICE);
            boolean isLock = keyguardManager.inKeyguardRestrictedInputMode();//如果为真，则状态为锁屏
            if (!isLock) {//屏幕没有被锁，直接finish
                finish();
            } else {//屏幕被锁
                // The listener is created once and reused, but it is passed to
                // addScreenStateListener on every locked check in onResume or onRestart.
                if (null == screenStateListener) {
                    screenStateListener = new PushScreenChangedReceiver.ScreenStateListener() {
                        @Override
                        public void onScreenOn() {
                        }

                        @Override
                        public void onScreenOff() {
                        }

                        @Override
                        public void onUserPresent() {
                            finish();
                        }
                    };
                }
                PushScreenChangedReceiver.addScreenStateListener(screenStateListener);
            }
        }
    }
}
