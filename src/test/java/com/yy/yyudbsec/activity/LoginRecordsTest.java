/*
 * Covers the login-records screen: its log-type menu, the day groups and their details, the detail
 * screen, and the header of online apps whose rows can be kicked. Helpers reach the
 * ExpandableListView inside the pull-to-refresh widget and read its groups from the adapter as
 * LogReport. A type is picked by clicking an item in the latest popup window. The records test
 * opens the screen from the home tools grid and walks through two types. The kick tests build two
 * screens, or refresh one, to check the server's refusal and the reloaded list.
 */
package com.yy.yyudbsec.activity;

import static com.yy.yyudbsec.AppHarness.waitFor;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ExpandableListAdapter;
import android.widget.ExpandableListView;
import android.widget.PopupWindow;
import android.widget.TableLayout;
import android.widget.TableRow;
import android.widget.TextView;

import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.yy.android.udbsec.R;
import com.yy.yyudbsec.AppHarness;
import com.yy.yyudbsec.biz.account.LogDetail;
import com.yy.yyudbsec.biz.account.LogReport;
import com.yy.yyudbsec.widget.OnlineAPPLayout;
import com.yy.yyudbsec.widget.ToolTextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import standin.securecenter.Account;
import standin.securecenter.SecureCenterServer;

/** The login records by type with their details, and the online apps that can be kicked. */
@RunWith(RobolectricTestRunner.class)
public class LoginRecordsTest {
    private SecureCenterServer server;
    /**
     * The server-side account; its onlineApps list shows which apps a kick took offline.
     */
    private Account alice;

    @Before
    public void setUp() throws Exception {
        server = AppHarness.startWithAccount("alice");
        alice = server.account("alice");
    }

    @After
    public void tearDown() {
        server.stop();
    }

    private static ExpandableListView list(LoginRecordNewActivity records) {
        // getRefreshableView gives the ExpandableListView wrapped by the pull-to-refresh widget;
        // the adapter and item clicks go through it.
        return ((PullToRefreshExpandableListView) records.findViewById(R.id.login_record_ptrlv)).getRefreshableView();
    }

    private static LogReport group(LoginRecordNewActivity records, int i) {
        // Each group is a LogReport day that holds a summary and a details list.
        return (LogReport) list(records).getExpandableListAdapter().getGroup(i);
    }

    /** Picks a log type from the title bar's menu, as a user does. */
    private static void chooseType(LoginRecordNewActivity records, int type) {
        records.findViewById(R.id.app_bar_action_layout).performClick();
        PopupWindow menu = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        // Items and dividers alternate.
        ((ViewGroup) menu.getContentView()).getChildAt(type * 2).performClick();
    }

    /** Every detail shown is of the type, and the groups are the days that have such entries. */
    private static void assertOnlyType(LoginRecordNewActivity records, String type) {
        ExpandableListAdapter adapter = list(records).getExpandableListAdapter();
        for (int g = 0; g < adapter.getGroupCount(); g++) {
            for (LogDetail d : group(records, g).details) {
                // The event is used as the failure message, so a wrong entry names itself.
                assertEquals(d.event, type, d.logType);
            }
        }
    }

    @Test
    public void recordsOfTwoTypesComeBackUnderTheirTypesWithDetails() {
        // From the home screen's login-records tool (id 1), as a user opens them.
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // This is the first row of the tools grid; its second cell is the records tool.
        TableRow tools = (TableRow) ((TableLayout) main.findViewById(R.id.main_tab_tools)).getChildAt(0);
        ((ToolTextView) tools.getChildAt(1)).performClick();
        Intent open = shadowOf(main).getNextStartedActivity();
        LoginRecordNewActivity records = Robolectric.buildActivity(LoginRecordNewActivity.class, open).setup().get();
        // A non-null first group means the first reply has filled the adapter.
        assertTrue(waitFor(() -> group(records, 0) != null, 10000));

        // Logins: today's (in the summary's reply) and yesterday's (fetched when its day opens).
        chooseType(records, 3);
        // The reply for the type replaces the list shown before it.
        assertTrue(waitFor(() -> list(records).getExpandableListAdapter().getGroupCount() == 2
                && !group(records, 0).details.isEmpty()
                && "登录 PC 客户端".equals(group(records, 0).details.get(0).event), 10000));
        // The newer day comes first, so group 0's date must sort after group 1's.
        assertTrue(group(records, 0).summary.date.compareTo(group(records, 1).summary.date) > 0);
        list(records).expandGroup(1);
        // This wait covers the fetch that expanding the group starts.
        assertTrue(waitFor(() -> !group(records, 1).details.isEmpty(), 10000));
        assertEquals("异地登录", group(records, 1).details.get(0).event);
        // Both days are checked, so a detail of another type in either one fails.
        assertOnlyType(records, "3");

        // Top-ups: one day, its entry opened in the details screen.
        chooseType(records, 4);
        assertTrue(waitFor(() -> list(records).getExpandableListAdapter().getGroupCount() == 1
                && !group(records, 0).details.isEmpty(), 10000));
        assertOnlyType(records, "4");
        ExpandableListView view = list(records);
        // The flat position counts the header (the online apps) too.
        int flat = view.getFlatListPosition(ExpandableListView.getPackedPositionForChild(0, 0));
        // The view argument is null; only the flat position and an id of 0 are passed to the click
        // handling.
        view.performItemClick(null, flat, 0);
        Intent detail = shadowOf(records).getNextStartedActivity();
        assertNotNull(detail);
        LoginRecordDetailActivity shown = Robolectric.buildActivity(LoginRecordDetailActivity.class, detail).setup().get();
        // The text, the amount and the tip label are all taken from the one top-up entry that was
        // clicked.
        assertEquals("充值", ((TextView) shown.findViewById(R.id.login_record_detail_actdesc)).getText().toString());
        assertEquals("50.00元", ((TextView) shown.findViewById(R.id.login_record_detail_optaddress)).getText().toString());
        assertEquals("充值金额", ((TextView) shown.findViewById(R.id.login_record_detail_optaddress_tip)).getText().toString());
    }

    private static OnlineAPPLayout header(LoginRecordNewActivity records) {
        ExpandableListView view = list(records);
        // Only attached children are scanned, so null means the header is not laid out yet; the
        // callers treat that as not loaded.
        for (int i = 0; i < view.getChildCount(); i++) {
            if (view.getChildAt(i) instanceof OnlineAPPLayout) {
                return (OnlineAPPLayout) view.getChildAt(i);
            }
        }
        return null;
    }

    /** The header's rows: the first child is the list of apps, one row per app. */
    private static ViewGroup appRows(LoginRecordNewActivity records) {
        OnlineAPPLayout header = header(records);
        // null is passed through so that callers can poll this inside waitFor.
        return header == null ? null : (ViewGroup) header.getChildAt(0);
    }

    @Test
    public void kickRefusedForAnAppAlreadyKickedElsewhereLeavesItsButtonUsable() {
        LoginRecordNewActivity stale = Robolectric.buildActivity(LoginRecordNewActivity.class).setup().get();
        // Both screens must list the same two apps before either one kicks.
        assertTrue(waitFor(() -> appRows(stale) != null && appRows(stale).getChildCount() == 2, 10000));
        // Another screen kicks the first app off first.
        LoginRecordNewActivity other = Robolectric.buildActivity(LoginRecordNewActivity.class).setup().get();
        assertTrue(waitFor(() -> appRows(other) != null && appRows(other).getChildCount() == 2, 10000));
        ((Button) ((ViewGroup) appRows(other).getChildAt(0)).getChildAt(1)).performClick();
        // Exactly one app offline at the server shows that the other screen's kick landed.
        assertTrue(waitFor(() -> alice.onlineApps().stream().filter(a -> !a.online()).count() == 1, 10000));

        // The server refuses the same kick from the stale screen: its button is usable again.
        ((Button) ((ViewGroup) appRows(stale).getChildAt(0)).getChildAt(1)).performClick();
        assertTrue(waitFor(() -> {
            // The button is looked up again on each poll, so a rebuilt row is also found.
            Button kick = (Button) ((ViewGroup) appRows(stale).getChildAt(0)).getChildAt(1);
            // Passing needs both the original label and an enabled button, so a stuck or
            // relabelled button fails.
            return "下线".contentEquals(kick.getText()) && kick.isEnabled();
        }, 10000));
    }

    @Test
    public void anOnlineAppKickedIsGoneFromTheNextList() {
        LoginRecordNewActivity records = Robolectric.buildActivity(LoginRecordNewActivity.class).setup().get();
        assertTrue(waitFor(() -> appRows(records) != null && appRows(records).getChildCount() == 2, 10000));

        ViewGroup first = (ViewGroup) appRows(records).getChildAt(0);
        // The name is kept to check that the kicked app is the one missing after the refresh.
        String name = ((TextView) first.getChildAt(0)).getText().toString();
        ((Button) first.getChildAt(1)).performClick();
        assertTrue("offline at the server",
                waitFor(() -> alice.onlineApps().stream().filter(a -> !a.online()).count() == 1, 10000));
        // After the kick and before a refresh, the row stays listed with its button disabled.
        assertTrue(waitFor(() -> !((Button) ((ViewGroup) appRows(records).getChildAt(0)).getChildAt(1)).isEnabled(), 10000));

        ((PullToRefreshExpandableListView) records.findViewById(R.id.login_record_ptrlv)).setRefreshing();
        assertTrue(waitFor(() -> appRows(records).getChildCount() == 1, 10000));
        // The one row left must be the other app.
        assertFalse(((TextView) ((ViewGroup) appRows(records).getChildAt(0)).getChildAt(0)).getText().toString().equals(name));
    }
}
