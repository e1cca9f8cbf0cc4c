/*
 * Walks the gesture lock through settings, the return to the app, wrong attempts and the sign-in
 * agent, all against a SecureCenterServer started with one account before each test.
 * settingsWithGesture switches the lock on, signs in again and draws the pattern twice. It returns
 * the settings controller so that leaveAndReturn can send the screen to the background, broadcast
 * why it left and bring it back. The activity started on return, if any, is then built and drawn
 * on with draw, which fakes a finger path over the lock view.
 */
package com.yy.yyudbsec.biz.newGesture;

import static com.yy.yyudbsec.AppHarness.idle;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.widget.TextView;

import com.yy.android.udbsec.R;
import com.yy.yyudbsec.AppHarness;
import com.yy.yyudbsec.UdbAgentCallback;
import com.yy.yyudbsec.activity.GestureLoginActivity;
import com.yy.yyudbsec.activity.MainActivity;
import com.yy.yyudbsec.activity.SetActivity;
import com.yy.yyudbsec.utils.SettingsPrefs;
import com.yy.yyudbsec.widget.CommonPWEditText;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

import standin.securecenter.SecureCenterServer;

/** Settings and the gesture lock: set it (drawn twice), asked for on the app's return, switched off. */
@RunWith(RobolectricTestRunner.class)
public class GestureLockTest {
    /**
     * Cells are numbered row * 3 + column, so this path is the whole top row and then down to the
     * middle of the right column. Its digits, joined, are what the prefs store.
     */
    private static final int[] PATTERN = {0, 1, 2, 5};
    /**
     * Four cells like PATTERN, down the left column and then one step right, so it differs only in
     * its cells.
     */
    private static final int[] WRONG = {0, 3, 6, 7};

    private SecureCenterServer server;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startWithAccount("alice");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** Draws through the centres of these cells (row * 3 + column) and lifts the finger. */
    private static void draw(Activity screen, int viewId, int... cells) {
        GestureLockView view = (GestureLockView) screen.findViewById(viewId);
        long t = SystemClock.uptimeMillis();
        float w = view.getWidth() / 3f;
        float h = view.getHeight() / 3f;
        // There is one more event than cells. For four cells: DOWN on cell 0, MOVE on cells 1, 2
        // and 5, then UP again on cell 5, with the index clamped by Math.min.
        for (int i = 0; i <= cells.length; i++) {
            int cell = cells[Math.min(i, cells.length - 1)];
            int action = i == 0 ? MotionEvent.ACTION_DOWN : i == cells.length ? MotionEvent.ACTION_UP : MotionEvent.ACTION_MOVE;
            // This is the centre of a cell. Cell 5 is column 2 and row 1, so x is 2.5 and y is 1.5
            // times a third of the view's width and height.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t, action, w * (cell % 3 + 0.5f), h * (cell / 3 + 0.5f), 0));
        }
        idle();
    }

    private static Intent next(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        assertNotNull(intent);
        return intent;
    }

    private static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /**
     * Settings, switch the lock on, sign in again, draw a pattern too short (refused), then the
     * pattern twice: the lock is set.
     */
    private static ActivityController<SetActivity> settingsWithGesture() {
        ActivityController<SetActivity> settings = Robolectric.buildActivity(SetActivity.class).setup();
        settings.get().findViewById(R.id.set_sb_gesture_toggle).performClick();
        GestureLoginActivity login = open(GestureLoginActivity.class, next(settings.get()));
        ((CommonPWEditText) login.findViewById(R.id.set_act_bind_ed_password)).setText("Alice#2024");
        login.findViewById(R.id.set_act_bind_btn_bind).performClick();
        // Sign-in answers asynchronously. The wait's result is ignored because next() then asserts
        // that an activity was started.
        AppHarness.waitFor(() -> shadowOf(login).peekNextStartedActivity() != null, 10000);
        Intent toSet = next(login);
        assertEquals(SetGestureLockActivity.class.getName(), toSet.getComponent().getClassName());

        SetGestureLockActivity set = open(SetGestureLockActivity.class, toSet);
        // Three cells are refused, so only the two matching draws that follow set the lock.
        draw(set, R.id.gestureLockView_create, 0, 1, 2);
        draw(set, R.id.gestureLockView_create, PATTERN);
        draw(set, R.id.gestureLockView_create, PATTERN);
        assertTrue(set.isFinishing());
        return settings;
    }

    /** The user leaves with this key ("homekey", "recentapps") and the screen comes back. */
    private static Intent leaveAndReturn(ActivityController<? extends Activity> screen, String reason) {
        screen.pause().stop();
        // The reason extra tells the app how the user left; it is broadcast while the screen is
        // stopped, before the screen comes back.
        RuntimeEnvironment.getApplication().sendBroadcast(
                new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", reason));
        idle();
        screen.restart().start().resume();
        idle();
        // This is null when the return started nothing, which the switched-off case relies on.
        return shadowOf(screen.get()).getNextStartedActivity();
    }

    @Test
    public void gestureSetFromSettingsIsAskedOnReturnAndTheRightOneOpensTheMainPage() {
        ActivityController<SetActivity> settings = settingsWithGesture();
        // The key value 1 and the joined cells of PATTERN show the lock is stored as set.
        assertEquals(1, SettingsPrefs.INSTANCE.getGestureLockKey(0));
        assertEquals("0125", SettingsPrefs.INSTANCE.getGesturePassword(null));

        Intent ask = leaveAndReturn(settings, "recentapps");
        assertNotNull("the lock is asked for on return", ask);
        InputGestureLockActivity input = open(InputGestureLockActivity.class, ask);
        draw(input, R.id.gestureLockView_input, PATTERN);
        assertTrue(input.isFinishing());
        assertEquals(MainActivity.class.getName(), next(input).getComponent().getClassName());
        assertFalse(SettingsPrefs.INSTANCE.isNeedLock());
    }

    @Test
    public void fiveWrongGesturesEndInTheForgetDialogThatLeadsToSignIn() {
        ActivityController<SetActivity> settings = settingsWithGesture();
        InputGestureLockActivity input = open(InputGestureLockActivity.class, leaveAndReturn(settings, "homekey"));
        Dialog shown = ShadowDialog.getLatestDialog();
        for (int i = 0; i < 4; i++) {
            draw(input, R.id.gestureLockView_input, WRONG);
        }
        // The dialog shown before the wrong draws, possibly null, must still be the latest after
        // four misses.
        assertEquals("no dialog before the fifth miss", shown, ShadowDialog.getLatestDialog());
        draw(input, R.id.gestureLockView_input, WRONG);

        assertEquals(input.getString(R.string.validation_show_error),
                ((TextView) input.findViewById(R.id.showErrorMsg)).getText().toString());
        Dialog forget = ShadowDialog.getLatestDialog();
        assertTrue(forget.isShowing());
        forget.findViewById(R.id.custom_dlg_negative_btn).performClick();
        idle();
        Intent signIn = next(input);
        assertEquals(GestureLoginActivity.class.getName(), signIn.getComponent().getClassName());
        // The forget path starts sign-in with target 1, while switching the lock off below uses 3.
        assertEquals(1, signIn.getIntExtra("target", 0));
        assertTrue(input.isFinishing());
    }

    @Test
    public void lockSwitchedOffIsNotAsked() {
        ActivityController<SetActivity> settings = settingsWithGesture();
        // A second tap on the toggle, with the lock set, asks for the gesture instead of a
        // sign-in.
        settings.get().findViewById(R.id.set_sb_gesture_toggle).performClick();
        Intent off = next(settings.get());
        assertEquals(3, off.getIntExtra("target", 0));
        InputGestureLockActivity input = open(InputGestureLockActivity.class, off);
        draw(input, R.id.gestureLockView_input, PATTERN);
        assertTrue(input.isFinishing());
        // Drawing the right pattern here removes the stored pattern entirely.
        assertNull(SettingsPrefs.INSTANCE.getGesturePassword(null));

        assertNull("no lock asked for", leaveAndReturn(settings, "homekey"));
    }

    @Test
    public void signInAgentGetsTheKeyForTheRightGestureOnly() {
        settingsWithGesture();
        // The login intent from UdbAgentCallback opens the same input screen, which hands back a
        // key as its result.
        Intent verify = new UdbAgentCallback().getLoginIntent(Robolectric.buildActivity(Activity.class).get());
        InputGestureLockActivity input = open(InputGestureLockActivity.class, verify);
        draw(input, R.id.gestureLockView_input, WRONG);
        assertFalse(input.isFinishing());
        draw(input, R.id.gestureLockView_input, PATTERN);

        assertEquals(Activity.RESULT_OK, shadowOf(input).getResultCode());
        String key = shadowOf(input).getResultIntent().getStringExtra("auth_login_key");
        assertTrue(UdbAgentCallback.verifyKey(key));
        // Appending one character makes verifyKey fail, so it checks the key as a whole, not only
        // a prefix.
        assertFalse(UdbAgentCallback.verifyKey(key + "0"));
    }
}
