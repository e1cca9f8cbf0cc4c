/*
 * init registers one set of lifecycle callbacks on the Application and seeds sBackground from
 * AppPackageUtil's foreground check. From then on, the callbacks count started activities, flip
 * sBackground and call every registered listener, but only when the app crosses between foreground
 * and background. track runs init without an init listener and then adds its listener once. All
 * state is static, so every caller in the process shares one count, one flag and one listener
 * list.
 */
package com.yy.pushsvc.util;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.os.Bundle;

import java.util.concurrent.CopyOnWriteArrayList;

/**
 * Follows whether the app is in the foreground by counting its started activities.
 */
public class AppStateTracker {

    /**
     * Passed to init and called on every init call, even when callbacks were registered earlier,
     * so each caller learns the current state.
     */
    public interface AppStateChangeInitListener {
        /** Called once with whether the app is in the background now. */
        void onFinish(boolean isBackground);
    }

    public interface AppStateChangeListener {
        void appTurnIntoForeground();

        void appTurnIntoBackGround();
    }

    private static final CopyOnWriteArrayList<AppStateChangeListener> sListeners = new CopyOnWriteArrayList<AppStateChangeListener>();
    private static volatile boolean sRegistered = false;
    private static volatile int sStarted = 0;
    private static volatile boolean sBackground = true;

    public static synchronized void init(Context context, AppStateChangeInitListener listener) {
        if (!sRegistered) {
            Context app = context.getApplicationContext();
            // When the application context is not an Application, nothing registers and
            // sRegistered stays false, so a later init tries again; the listener still gets the
            // default true.
            if (app instanceof Application) {
                sRegistered = true;
                sBackground = !AppPackageUtil.isAppInFrontground(app, app.getPackageName());
                ((Application) app).registerActivityLifecycleCallbacks(new Callbacks());
            }
        }
        if (listener != null) {
            listener.onFinish(sBackground);
        }
    }

    public static void track(Context context, AppStateChangeListener listener) {
        init(context, null);
        if (listener != null && !sListeners.contains(listener)) {
            sListeners.add(listener);
        }
    }

    public static boolean isAppOnBackground() {
        return sBackground;
    }

    private static class Callbacks implements Application.ActivityLifecycleCallbacks {
        @Override
        public void onActivityStarted(Activity activity) {
            sStarted++;
            if (sBackground) {
                sBackground = false;
                for (AppStateChangeListener l : sListeners) {
                    l.appTurnIntoForeground();
                }
            }
        }

        @Override
        public void onActivityStopped(Activity activity) {
            if (sStarted > 0) {
                sStarted--;
            }
            // Example: A starts (count 1), B starts (2), A stops (1, no event), then B stops (0)
            // and every listener hears appTurnIntoBackGround.
            if (sStarted == 0 && !sBackground) {
                sBackground = true;
                for (AppStateChangeListener l : sListeners) {
                    l.appTurnIntoBackGround();
                }
            }
        }

        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
        }

        @Override
        public void onActivityResumed(Activity activity) {
        }

        @Override
        public void onActivityPaused(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    }
}
