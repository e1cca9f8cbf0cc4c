/*
 * Launches the app once under Robolectric and prints what its first screen shows instead of
 * asserting anything. It starts a SecureCenterServer on a free port and publishes that port in the
 * securecenter.port system property before launching, and it also starts an HttpStandIn web
 * server. It resolves the launcher activity from the package manager's launch intent and builds
 * it. After the main looper idles, texts walks the view tree of a showing dialog, if there is one,
 * and then the activity's, collecting visible non-empty TextView texts. Both servers are stopped
 * in finally even when the launch throws.
 */
package com.yy.yyudbsec;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import standin.http.HttpStandIn;
import standin.securecenter.SecureCenterServer;

/**
 * The start command (README, "Start"): starts the stand-in servers, launches the app from its
 * launcher intent under Robolectric and prints the screen it reaches, the activity and the texts
 * it shows (those of a dialog over it first). Not part of the test suite: run it with
 * {@code mvn -q test -Dtest=StartCommand}.
 */
@RunWith(RobolectricTestRunner.class)
public class StartCommand {

    @Test
    public void start() throws Exception {
        SecureCenterServer secureCenter = new SecureCenterServer().start(0);
        // The property is set before the activity is built, so code that reads securecenter.port
        // during launch sees this server's port.
        System.setProperty("securecenter.port", String.valueOf(secureCenter.getPort()));
        HttpStandIn web = new HttpStandIn().start();
        try {
            Intent launcher = RuntimeEnvironment.getApplication().getPackageManager()
                    .getLaunchIntentForPackage(RuntimeEnvironment.getApplication().getPackageName());
            // The launcher class is looked up by name from the intent, so the command follows
            // whichever activity the manifest declares as launcher.
            Class<? extends Activity> launcherActivity =
                    Class.forName(launcher.getComponent().getClassName()).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(launcherActivity, launcher).setup().get();
            // Runs queued main-thread tasks, so anything the launch posted, such as a dialog, is
            // in place before the views are read.
            shadowOf(Looper.getMainLooper()).idle();

            StringBuilder screen = new StringBuilder("Screen: ").append(activity.getClass().getName()).append('\n');
            // Only the most recently created dialog is printed, and only while it is still
            // showing.
            Dialog dialog = ShadowDialog.getLatestDialog();
            if (dialog != null && dialog.isShowing()) {
                screen.append("Dialog:\n");
                texts(dialog.getWindow().getDecorView(), screen);
            }
            screen.append("Activity:\n");
            texts(activity.getWindow().getDecorView(), screen);
            System.out.println(screen);
        } finally {
            web.stop();
            secureCenter.stop();
        }
    }

    private static void texts(View view, StringBuilder out) {
        // A view that is not VISIBLE is skipped together with its whole subtree. Texts come out in
        // depth-first order of the children.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            out.append("  ").append(((TextView) view).getText()).append('\n');
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                texts(((ViewGroup) view).getChildAt(i), out);
            }
        }
    }
}
