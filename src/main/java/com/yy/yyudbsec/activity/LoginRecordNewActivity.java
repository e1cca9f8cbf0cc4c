/*
 * Shows the active account's login records as day groups in a pull-to-refresh expandable list,
 * with a header listing online apps that can be kicked offline and a popup menu that filters the
 * records by log type. onCreate sets up the views, then requests online apps, loads the cached
 * groups and requests the log summary. Summary results go through LogStore.loadFromJson into
 * summaryGroups. Detail results go through LogStore.mergeDetails into the same list. Each change
 * is filtered by refreshDisplayGroups into displayGroups, which the adapter draws. initTitleBar
 * and initListView must run before any request, because the callbacks use titleBar, refreshLayout,
 * adapter and onlineAppLayout.
 */
package com.yy.yyudbsec.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.AbsListView;
import android.widget.ExpandableListView;
import android.widget.TextView;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.yy.android.udbsec.R;
import com.yy.yyudbsec.AppConstants;
import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.adapter.LoginRecordAdapter;
import com.yy.yyudbsec.biz.account.LogDetail;
import com.yy.yyudbsec.biz.account.LogQuery;
import com.yy.yyudbsec.biz.account.LogReport;
import com.yy.yyudbsec.biz.account.LogStore;
import com.yy.yyudbsec.biz.account.OnlineApp;
import com.yy.yyudbsec.db.AccountData;
import com.yy.yyudbsec.logging.LogEntry;
import com.yy.yyudbsec.net.ProtoManager;
import com.yy.yyudbsec.net.ResultCallback;
import com.yy.yyudbsec.protocol.pack.BaseReq;
import com.yy.yyudbsec.protocol.pack.BaseRes;
import com.yy.yyudbsec.protocol.pack.v2.KickOnlineAppReq;
import com.yy.yyudbsec.protocol.pack.v2.KickOnlineAppRes;
import com.yy.yyudbsec.protocol.pack.v2.QueryLogDetailReq;
import com.yy.yyudbsec.protocol.pack.v2.QueryLogDetailRes;
import com.yy.yyudbsec.protocol.pack.v2.QueryLogSummaryReq;
import com.yy.yyudbsec.protocol.pack.v2.QueryLogSummaryRes;
import com.yy.yyudbsec.protocol.pack.v2.QueryOnlineAppReq;
import com.yy.yyudbsec.protocol.pack.v2.QueryOnlineAppRes;
import com.yy.yyudbsec.report.ActionReporter;
import com.yy.yyudbsec.report.ActionResult;
import com.yy.yyudbsec.report.UserAction;
import com.yy.yyudbsec.token.TokenGenerator;
import com.yy.yyudbsec.utils.DateTextUtils;
import com.yy.yyudbsec.utils.DateUtils;
import com.yy.yyudbsec.utils.GsonHolder;
import com.yy.yyudbsec.utils.LogUtils2;
import com.yy.yyudbsec.utils.RapidCallGuard;
import com.yy.yyudbsec.utils.ReqHeaders;
import com.yy.yyudbsec.utils.SecLogStore;
import com.yy.yyudbsec.utils.SettingsPrefs;
import com.yy.yyudbsec.utils.ToastUtils;
import com.yy.yyudbsec.utils.thread.ThreadPool;
import com.yy.yyudbsec.widget.AppBar;
import com.yy.yyudbsec.widget.BindInvalidDialog;
import com.yy.yyudbsec.widget.OnlineAPPLayout;
import com.yy.yyudbsec.widget.PopupMenuHelper;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LoginRecordNewActivity extends BaseActivity {
    /**
     * Shared by all instances and used only in the static block. It keeps only the date part, so
     * the zeroed time fields do not change the resulting string.
     */
    private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy-MM-dd", Locale.getDefault());
    /**
     * Formatted once, when the class loads. onGroupExpand compares each group's summary date with
     * it to tell today's logs from other days.
     */
    private static String todayDate = "";

    static {
        // HOUR is the 12-hour field, so setting it to 0 keeps AM/PM and the calendar day. The
        // formatted date matches the current day.
        Calendar calendar = Calendar.getInstance();
        calendar.set(Calendar.HOUR, 0);
        calendar.set(Calendar.MINUTE, 0);
        calendar.set(Calendar.SECOND, 0);
        todayDate = dateFormat.format(calendar.getTime());
    }

    /**
     * loadCachedData compares this with the active account's passport and drops the in-memory
     * groups when they differ.
     */
    public static String lastPassport;
    private PullToRefreshExpandableListView refreshLayout;
    private ExpandableListView listView;
    private OnlineAPPLayout onlineAppLayout;
    AppBar titleBar;

    private PopupMenuHelper logTypeMenu;
    /**
     * It is built over the displayGroups instance. For that reason displayGroups is only cleared
     * and refilled, never reassigned.
     */
    private LoginRecordAdapter adapter;

    /**
     * Only used as the first argument written to SettingsPrefs.setPaySensitive when log type 4 is
     * picked.
     */
    private int loadedCount = 0;
    /**
     * When set, onResume shows a red point on menu item 4. Picking item 4 clears it and reports
     * the pay-log button action.
     */
    private boolean pendingPayLogLoad = false;

    /**
     * Set by pullLogSummary and cleared by refreshDisplayGroups after it expands group 0. While
     * set, onGroupExpand does not request details, so the automatic expansion does not trigger a
     * fetch.
     */
    private boolean expandFirstGroup = false;
    /**
     * Every day group as fetched and merged, with all of its details. The LogStore callbacks
     * replace this reference, and it is persisted only while logType is 0.
     */
    private ArrayList<LogReport> summaryGroups = new ArrayList<LogReport>(0);
    /**
     * Per-type view of summaryGroups, rebuilt by refreshDisplayGroups. Groups that have details
     * get new LogReport objects holding only matching details.
     */
    private ArrayList<LogReport> displayGroups = new ArrayList<LogReport>(0);

    /**
     * The same list object is handed to onlineAppLayout. updateOnlineApps and the kick callbacks
     * change it in place and then call refresh on the layout.
     */
    private List<OnlineApp> onlineApps = new ArrayList<OnlineApp>(0);

    /**
     * Index into AppConstants.values and into the popup menu. 0 means all types and disables
     * detail filtering. 4 is the type whose viewing time is reported under the pay-log action.
     */
    private int logType = 0;

    /**
     * Wall-clock millis of the previous refreshDisplayGroups call. 0 means none yet, so no stay
     * time is reported.
     */
    private long lastPageTime = 0;

    /**
     * Type shown since lastPageTime. The stay time is attributed to this type when the page
     * changes or the activity is destroyed.
     */
    private int lastPageType = 0;

    /**
     * Any index outside AppConstants.values, negative included, gives an empty label instead of
     * throwing.
     */
    private String getLogTypeName(int type) {
        if (type >= 0 && type < AppConstants.values.length) {
            return AppConstants.values[type];
        }
        return "";
    }

    /**
     * allInOneDay says whether the request covered a full day rather than a page ending at a
     * detail timestamp. LogStore may merge the two cases differently.
     */
    private void loadLogDetails(String details, int uiStatus, boolean allInOneDay) {
        // 合并日志，并通知界面刷新
        LogStore.mergeDetails(
                details,
                uiStatus,
                allInOneDay,
                summaryGroups,
                new LogStore.LogCallback() {
                    @Override
                    public void onResult(ArrayList<LogReport> mergedList, boolean modified) {
                        // The callback's list replaces summaryGroups even when nothing changed.
                        // Redraw and persistence happen only when LogStore reports a modification.
                        summaryGroups = mergedList;
                        // Saving only under type 0 means the stored cache only ever holds results
                        // fetched while all types were shown.
                        if (modified) {
                            refreshDisplayGroups(LoginRecordNewActivity.this.logType);
                            if (logType == 0) {
                                LogStore.save(summaryGroups, null);
                            }
                        }
                    }
                },
                false
        );
    }

    /**
     * timestamp -1 asks for the whole day of date. Any other value pages older records, ending at
     * that timestamp. The reply is merged into summaryGroups through loadLogDetails.
     */
    private void pullLogDetail(String date, long timestamp) {
        AccountData account = GalneDexApplication.accountHelper.getActivedAccount();
        if (account == null) {
            LogUtils2.error(this, "pullUserLoginLogDetail account data is null");
            return;
        }

        QueryLogDetailReq queryLogDetailReq = new QueryLogDetailReq();
        ReqHeaders.populateHeaders(queryLogDetailReq);
        queryLogDetailReq.token = GalneDexApplication.getAppInstId();
        // Which field carries the generated token differs per request: logId here, date in the
        // summary request, token in the kick request and appName in the online-app query.
        queryLogDetailReq.logId = TokenGenerator.generateToken(account.mPassport, account.mYYUid, account.mToken);
        queryLogDetailReq.user = account.mPassport;

        queryLogDetailReq.data = buildLogDetailJson(date, timestamp);

        ProtoManager.getInstance().send(queryLogDetailReq, new ResultCallback() {
            @Override
            public void onResult(BaseReq req, BaseRes res, LogEntry entry) {
                entry.activity = LoginRecordNewActivity.class.getSimpleName();
                QueryLogDetailRes detailRes = (QueryLogDetailRes) res;
                // uiStatus 0 merges the reply. 1 is an error, where resCode 1270031 opens the
                // expired-binding dialog and any other code shows a toast. 8 shows the exit
                // dialog. Any other value is ignored.
                if (detailRes.uiStatus == 0) {
                    loadLogDetails(detailRes.detail, detailRes.status, isWholeDayRange((QueryLogDetailReq) req));
                } else if (detailRes.uiStatus == 1) {
                    // This dialog's button does nothing here, unlike the kick path where it
                    // finishes the activity.
                    if (detailRes.resCode == 1270031) {
                        new BindInvalidDialog(LoginRecordNewActivity.this, "帐号过期", "当前绑定已过期，请重新绑定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
                    } else {
                        ToastUtils.showLong(detailRes.getMessage(getApplicationContext()));
                        // Rebinds the rows so the adapter redraws the load-more row whose text
                        // onChildClick set to the loading message.
                        adapter.notifyDataSetChanged();
                    }
                } else if (detailRes.uiStatus == 8) {

                    showExitDialog();
                }
            }
        });
    }

    /**
     * Turns summary response fields into groups through LogStore. Unlike loadLogDetails, it always
     * redraws, and it saves under type 0 whether or not anything changed.
     */
    private void loadLocalLogs(String period, String user, int count) {
        // 加载日志汇总，并通知界面刷新
        LogStore.loadFromJson(
                user,
                period,
                count,
                summaryGroups,
                new LogStore.LogCallback() {
                    @Override
                    public void onResult(ArrayList<LogReport> localList, boolean modified) {
                        // Replaces the list reference. displayGroups is rebuilt from this new
                        // list, so the adapter sees the update.
                        summaryGroups = localList;
                        refreshDisplayGroups(logType);
                        if (logType == 0) {
                            LogStore.save(summaryGroups, null);
                        }
                    }
                }
        );
    }

    /**
     * Reads the range back from the request's JSON. For a start of 1000 and an end of 87399 the
     * difference is 86399, so it returns true. A paging request ending at a detail timestamp
     * normally differs and returns false.
     */
    private boolean isWholeDayRange(QueryLogDetailReq queryLogDetailReq) {
        Gson gson = GsonHolder.getGson();
        LogQuery logQuery = gson.fromJson(queryLogDetailReq.data, LogQuery.class);
        long startTime = Long.parseLong(logQuery.startTime);
        long endTime = Long.parseLong(logQuery.endTime);
        long day1Start = startTime;//当天0点
        long day1End = endTime;
        // 24 * 3600 - 1 = 86399 seconds, the span buildLogDetailJson uses when timestamp is -1.
        return ((day1End - day1Start) == (24 * 3600 - 1));

    }

    /**
     * Returns the query JSON sent as the detail request's data. Start and end are in seconds, and
     * the current logType is put in lowerBound.
     */
    private String buildLogDetailJson(String date, long timestamp) {
        //先转换成当天的开始和结束区间 时间戳
        Date dateTimestamp = DateUtils.parseDate(date, "yyyy-MM-dd");
        // An unparseable date yields an empty JSON object instead of a range.
        if (dateTimestamp == null) {
            return "{}";
        }
        long day1Start = dateTimestamp.getTime() / 1000;//当天0点
        long day1End;
        // Any value at or below -1 selects the whole day. With a day start of 1000 the end becomes
        // 87399.
        if (timestamp <= -1) {
            //加载当天
            day1End = day1Start + 24 * 3600 - 1;//当天23,59,59时
        } else {
            // Paging: the window runs from the day's start up to the given timestamp, taken as it
            // stands.
            day1End = timestamp;
        }
        try {
            LogQuery query = new LogQuery();
            query.version = "2.0";
            // Sends the type currently selected, so the server can limit details to that type.
            query.lowerBound = String.valueOf(logType);
            query.startTime = String.valueOf(day1Start);
            query.endTime = String.valueOf(day1End);
            query.moduleCode = String.valueOf(50);
            query.sort = "0";
            Gson gson = new Gson();
            return gson.toJson(query);
        } catch (Exception e) {
            ThrowableExtension.printStackTrace(e);
            return "{}";
        }
    }

    /**
     * Requests the day summaries for pageType. Showing or hiding the progress and ending the pull
     * refresh happen around the request whatever the outcome.
     */
    private void pullLogSummary(int pageType) {
        AccountData account = GalneDexApplication.accountHelper.getActivedAccount();
        if (account == null) {
            LogUtils2.error(this, "pullUserLoginLogSummary account data is null");
            return;
        }

        // 是否需要展开第1组
        expandFirstGroup = true;

        QueryLogSummaryReq queryLogSummaryReq = new QueryLogSummaryReq();
        ReqHeaders.populateHeaders(queryLogSummaryReq);
        queryLogSummaryReq.token = GalneDexApplication.getAppInstId();
        queryLogSummaryReq.date = TokenGenerator.generateToken(account.mPassport, account.mYYUid, account.mToken);
        queryLogSummaryReq.user = account.mPassport;
        queryLogSummaryReq.logType = pageType;

        // Hidden again at the start of the callback, before uiStatus is checked, so an error also
        // clears the indicator and the pull-to-refresh spinner.
        titleBar.showProgress();

        ProtoManager.getInstance().send(queryLogSummaryReq, new ResultCallback() {
            @Override
            public void onResult(BaseReq req, BaseRes res, LogEntry entry) {
                entry.activity = LoginRecordNewActivity.class.getSimpleName();
                // Ends the pull animation. Needed because onRefresh in initListView starts this
                // request.
                refreshLayout.onRefreshComplete();
                titleBar.hideProgress();
                QueryLogSummaryRes summaryRes = (QueryLogSummaryRes) res;
                if (summaryRes.uiStatus == 0) {
                    loadLocalLogs(summaryRes.period, summaryRes.user, summaryRes.count);
                } else if (summaryRes.uiStatus == 1) {
                    if (summaryRes.resCode == 1270031) {
                        new BindInvalidDialog(LoginRecordNewActivity.this, "帐号过期", "当前绑定已过期，请重新绑定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {

                            }
                        }).show();
                    } else {
                        ToastUtils.showLong(summaryRes.getMessage(getApplicationContext()));
                    }
                } else if (summaryRes.uiStatus == 8) {
                    showExitDialog();
                }
            }
        });
    }

    /**
     * Asks the server to log out the online app whose appId is kickId. The caller has already
     * marked that entry WAITING, and this callback settles it as OFFLINE or back to ONLINE.
     */
    private void kickOnlineApp(String kickId) {
        final AccountData account = GalneDexApplication.accountHelper.getActivedAccount();
        if (account == null) {
            LogUtils2.error(this, "kickOnlineApp account data is null");
            return;
        }
        KickOnlineAppReq req = new KickOnlineAppReq();
        ReqHeaders.populateHeaders(req);
        // In this request the app instance id goes in account and the generated token goes in
        // token, the reverse of the field names used by the other requests.
        req.account = GalneDexApplication.getAppInstId();
        req.token = TokenGenerator.generateToken(account.mPassport, account.mYYUid, account.mToken);
        req.user = account.mPassport;
        req.kickId = kickId;

        ProtoManager.getInstance().send(req, new ResultCallback() {
            @Override
            public void onResult(BaseReq req, BaseRes res, LogEntry entry) {
                entry.activity = LoginRecordNewActivity.class.getSimpleName();
                KickOnlineAppRes kickRes = (KickOnlineAppRes) res;
                if (kickRes.uiStatus == 0) {
                    //定位kickId在哪里
                    int pos = -1;
                    int count = onlineApps.size();
                    for (int i = 0; i < count; i++) {
                        // Success is matched by the kickId echoed in the response. If the list was
                        // reloaded and no entry matches, nothing is updated or reported.
                        if (onlineApps.get(i).appId.equals(kickRes.kickId)) {
                            pos = i;
                            break;
                        }
                    }


                    // The matched entry is changed in place. onlineApps is the list the header
                    // layout holds, so refresh redraws it.
                    if (pos >= 0) {
                        onlineApps.get(pos).status = OnlineApp.Status.OFFLINE;
                        onlineAppLayout.refresh();

                        ToastUtils.showShort("您已成功下线 " + onlineApps.get(pos).appInfo);
                        ActionReporter.reportActionResultFormatted(UserAction.ACTION_onlineapp_kicked_app, ActionResult.ACTION_SUCCESS, onlineApps.get(pos).appId);
                    }

                } else if (kickRes.uiStatus == 1) {
                    if (kickRes.resCode == 1270031) {
                        new BindInvalidDialog(LoginRecordNewActivity.this, "帐号过期", "当前绑定已过期，请重新绑定", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // Here the expired-binding dialog closes the whole activity,
                                // unlike the log requests.
                                finish();
                            }
                        }).show();
                    } else {
                        ToastUtils.showLong(kickRes.getMessage(getApplicationContext()));
                        for (OnlineApp item : onlineApps) {
                            // On failure the entry matching the request's kickId goes back to
                            // ONLINE, undoing the WAITING state. The header is refreshed afterwards.
                            if (item.appId != null && item.appId.equals(((KickOnlineAppReq) req).kickId)) {
                                item.status = OnlineApp.Status.ONLINE;
                                break;
                            }
                        }
                        onlineAppLayout.refresh();
                    }

                } else if (kickRes.uiStatus == 8) {

                    showExitDialog();
                }
            }
        });
    }

    /**
     * Rebuilds displayGroups from summaryGroups for pageType, redraws, reports the stay time for
     * the type being left and records pageType as the current logType. When a summary refresh
     * asked for it, this also expands the first group.
     */
    private void refreshDisplayGroups(int pageType) {
        // 展现对当前类型有用的日志详情
        displayGroups.clear();
        for (LogReport group : summaryGroups) {
            // A group whose detail list is missing or empty is shown as is.
            if (group.details == null || 0 >= group.details.size()) {
                displayGroups.add(group);
                continue;
            }

            ArrayList<LogDetail> details = new ArrayList<LogDetail>();
            for (LogDetail detail : group.details) {
                if (0 != pageType) {// 如果是“全部”，则不对日志详情过滤
                    // A logType that does not parse counts as 0. For pageType 4 with detail types
                    // "4", "1" and "x", only the "4" entry is kept. A group whose details all fail
                    // the filter is still added, with an empty list.
                    if (pageType != DateTextUtils.parseIntOrDefault(detail.logType, 0)) {
                        continue;
                    }
                }
                details.add(detail);
            }

            // A new LogReport is created so that filtering never shortens the detail lists held in
            // summaryGroups.
            LogReport displayGroup = new LogReport(group.summary, details);
            displayGroups.add(displayGroup);
        }
        adapter.notifyDataSetChanged();

        // 埋点
        long currentTime = System.currentTimeMillis();
        // Reports the time since the previous refresh, only if the type being left was 4.
        // lastPageType is updated afterwards so the time goes to the old type. The first call only
        // records the time.
        if (0 != lastPageTime) {
            // Stay time in millis. For example, 9500 ms is reported as 9.5 seconds.
            long staytimeMilliSecond = currentTime - lastPageTime;

            if (4 == lastPageType) {
                ActionReporter.reportActionWithNumber(UserAction.ACTION_pay_log_page, staytimeMilliSecond / 1000.0);
            }
        }
        lastPageTime = currentTime;
        lastPageType = pageType;

        // logType is set here as well as in the menu handler, so it matches what displayGroups now
        // holds.
        this.logType = pageType;

        // If there are no groups, the flag stays set. Manual expansions then skip the detail fetch
        // until a later refresh finds groups.
        if (expandFirstGroup && 0 < adapter.getGroupCount()) {
            listView.expandGroup(0);
            // Cleared only after expandGroup(0), so onGroupExpand still sees the flag during that
            // expansion and skips the detail request.
            expandFirstGroup = false;

            int groupCount = adapter.getGroupCount();
            for (int i = 1; i < groupCount; i++) {
                listView.collapseGroup(i);
            }
        }
    }

    /**
     * Replaces onlineApps with the JSON array in response. The header layout shares that list, so
     * each path that changes it calls refresh.
     */
    private void updateOnlineApps(String response) {
        if (TextUtils.isEmpty(response)) {
            // An empty response clears the list, but redraws only if there was something to
            // remove.
            if (onlineApps.size() > 0) {
                onlineApps.clear();
                onlineAppLayout.refresh();
            }
            return;
        }
        try {
            Gson gson = new Gson();
            List<OnlineApp> deserializedResult = gson.fromJson(response, new TypeToken<List<OnlineApp>>() {
            }.getType());
            // A JSON null or an empty array both leave the list empty.
            if (deserializedResult == null || deserializedResult.size() == 0) {
                onlineApps.clear();
            } else {
                onlineApps.clear();
                onlineApps.addAll(deserializedResult);
            }
            onlineAppLayout.refresh();
        } catch (Exception e) {
            // On a parse failure the previous entries stay as they were and the layout is not
            // refreshed.
            LogUtils2.error(this, "gson.fromJson error online_list:" + response);
        }
    }

    /**
     * Builds the type menu from AppConstants.values, so menu positions equal logType values. It
     * also wires the title bar: tapping the title scrolls to the top and the action button toggles
     * the menu.
     */
    private void initTitleBar() {
        logTypeMenu = new PopupMenuHelper(this, AppConstants.values);
        logTypeMenu.setSelectedIndex(0);
        logTypeMenu.setOnItemClickListener(new PopupMenuHelper.MenuItemClickListener() {
            @Override
            public void onItemClick(int position, final String title) {
                onlineAppLayout.setLogTypeName(title);
                logTypeMenu.setSelectedIndex(position);
                logTypeMenu.setRedPointVisible(position, false); // 清除相应菜单项的红点
                logTypeMenu.dismiss();
                logType = position;
                pullLogSummary(logType);

                // pendingPayLogLoad is cleared before the runnable is queued, so the background
                // write stores it as false together with loadedCount.
                if (4 == logType && pendingPayLogLoad) {
                    pendingPayLogLoad = false;
                    ActionReporter.reportAction(UserAction.ACTION_pay_log_button_click);
                    ThreadPool.execute(new Runnable() {
                        @Override
                        public void run() {
                            // Runs on ThreadPool, off the UI thread that handles the menu click.
                            SettingsPrefs.INSTANCE.setPaySensitive(loadedCount, pendingPayLogLoad);
                        }
                    });
                }
            }
        });

        titleBar = (AppBar) findViewById(R.id.titleBar);
        titleBar.setTitleLayoutClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Only a tap that RapidCallGuard rates as rapid scrolls to the top. Otherwise the
                // toast tells the user to double-tap.
                if (RapidCallGuard.isRapidCall()) {
                    refreshLayout.getRefreshableView().setSelection(0);
                } else {
                    ToastUtils.showShort("双击回到顶部");
                }
            }
        });

        titleBar.setOnActionClickListener(new AppBar.OnActionClickListener() {
            @Override
            public void onActionClick(AppBar titleBar, View v) {
                if (logTypeMenu.isShowing()) {
                    logTypeMenu.dismiss();
                } else {
                    logTypeMenu.show(v);
                }
            }
        });
    }

    /**
     * Sets up the list, with the online-app header above the day groups. It also wires pull
     * refresh, lazy detail loading on expand and child taps that either load more or open a
     * record.
     */
    private void initListView() {
        refreshLayout = (PullToRefreshExpandableListView) findViewById(R.id.login_record_ptrlv);
        listView = refreshLayout.getRefreshableView();
        //去掉小三角

        listView.setGroupIndicator(null);
        //加头部
        onlineAppLayout = new OnlineAPPLayout(this);
        onlineAppLayout.setLogTypeName(getLogTypeName(logType));
        onlineAppLayout.setOnLineApp(onlineApps);
        onlineAppLayout.setLayoutParams(new AbsListView.LayoutParams(AbsListView.LayoutParams.MATCH_PARENT,
                AbsListView.LayoutParams.WRAP_CONTENT));
        onlineAppLayout.setOnKickOffClickListener(new OnlineAPPLayout.OnKickOffClickListener() {
            @Override
            public void onKickOffClick(int position, OnlineApp app) {
                // The WAITING status is set after the request is handed to ProtoManager. The kick
                // callback later changes it to OFFLINE on success, or back to ONLINE on failure.
                kickOnlineApp(app.appId);
                //设置状态为等待结果
                app.status = OnlineApp.Status.WAITING;
                onlineAppLayout.refresh();
                ActionReporter.reportAction(UserAction.ACTION_onlineapp_kickoff_click);
            }
        });
        listView.addHeaderView(onlineAppLayout);
        // The adapter keeps this list instance, which is why refreshDisplayGroups only clears and
        // refills it.
        adapter = new LoginRecordAdapter(LoginRecordNewActivity.this, displayGroups);
        listView.setAdapter(adapter);
        refreshLayout.setMode(PullToRefreshBase.Mode.PULL_FROM_START);
        refreshLayout.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener<ExpandableListView>() {
            @Override
            public void onRefresh(PullToRefreshBase<ExpandableListView> refreshView) {
                ActionReporter.reportAction(UserAction.ACTION_LOG_Refresh_dowm);
                // A pull refresh reloads both the summaries and the online apps for the current
                // type.
                pullLogSummary(logType);
                pullOnlineApps();
            }
        });
        listView.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
            @Override
            public void onGroupExpand(int groupPosition) {
                // These guards skip placeholder groups and positions beyond displayGroups. They
                // also skip the automatic expansion started by refreshDisplayGroups, which would
                // otherwise request details after every summary refresh.
                if (adapter.isEmptyPlaceholder(groupPosition)) {
                    // 空占位or无用组
                    return;
                } else if (groupPosition + 1 > displayGroups.size()) {
                    // 组数变动
                    return;
                } else if (expandFirstGroup) {
                    // 由刷新导致的自动展开第1组时，不向服务端请求日志
                    return;
                }

                LogReport group = displayGroups.get(groupPosition);

                //埋点
                if ("2".equals(group.summary.level)) {// 异常
                    ActionReporter.reportAction(UserAction.ACTION_show_abnormal_log);
                }

                if (!todayDate.equals(group.summary.date)) {
                    ActionReporter.reportAction(UserAction.ACTION_show_other_date_log);
                }

                // Fetches the whole day when the shown group has no details, which after filtering
                // can also mean none of the chosen type, or when the summary says more are
                // available.
                if (null == group.details || 0 == group.details.size() ||
                        group.summary.hasMore) {// 等待加载 日志详情
                    pullLogDetail(group.summary.date, -1);
                }
            }
        });
        //日志详情 点击
        listView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {
            @Override
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition,
                                        int childPosition, long id) {
                UserAction tag;
                // The last child is the load-more row. Its text is set directly to show loading,
                // until the merge or an error rebinds the rows.
                if (adapter.isLastChild(groupPosition, childPosition)) {
                    ((TextView) v).setText("正在加载…");
                    LogReport group = displayGroups.get(groupPosition);
                    // The row before load-more is the oldest loaded detail, and its timestamp ends
                    // the next page. At position 0 there is no detail, so no request is sent.
                    int lastIndex = childPosition - 1;
                    if (lastIndex >= 0) {
                        pullLogDetail(group.summary.date, group.details.get(lastIndex).timestamp);
                    }
                    tag = UserAction.ACTION_userlog_showmore_click;
                } else {
                    // Indexes the filtered details in displayGroups, matching what the adapter
                    // shows at this position.
                    LogDetail item = displayGroups.get(groupPosition).details.get(childPosition);
                    tag = UserAction.ACTION_userlog_showdetail_click;
                    Intent startIntent = new Intent(LoginRecordNewActivity.this, LoginRecordDetailActivity.class);
                    startIntent.putExtra("loginRecord", item);
                    startActivity(startIntent);
                }
                ActionReporter.reportAction(tag);
                return true;
            }
        });
    }

    /**
     * Fills summaryGroups from the per-passport cache in SecLogStore, so the list shows data
     * before the summary reply arrives. Any exception, including a JSON parse failure, is logged
     * and leaves the list as it was.
     */
    private void loadCachedData() {
        try {
            AccountData account = GalneDexApplication.accountHelper.getActivedAccount();
            if (account == null) {
                return;
            }
            // Groups held for a different passport are dropped before the cached ones are
            // appended.
            if (!lastPassport.equals(account.mPassport)) {
                summaryGroups.clear();
            }

            String contents = SecLogStore.getInstance().getRawLog(account.mPassport);
            if (TextUtils.isEmpty(contents)) {
                return;
            }
            Gson gson = new Gson();
            List<LogReport> report = gson.fromJson(
                    contents,
                    new
                            TypeToken<List<LogReport>>() {
                            }.getType());
            // Cached groups are appended, not merged. The later summary callback replaces the list
            // through LogStore.
            if (report != null && report.size() > 0) {
                summaryGroups.addAll(report);
                refreshDisplayGroups(logType);
            }
        } catch (Exception e) {
            // The message names initCachedData, not this method, which helps when searching the
            // logs.
            LogUtils2.error(this, "initCachedData fail");
        }
    }

    /**
     * Loads the account's online apps into the header. Only a uiStatus of 0 changes anything; the
     * other statuses are accepted without any UI.
     */
    private void pullOnlineApps() {
        AccountData account = GalneDexApplication.accountHelper.getActivedAccount();
        if (account == null) {
            LogUtils2.error(this, "pullOnlineApp account data is null");
            return;
        }

        //查询在线APP
        QueryOnlineAppReq queryOnlineAppReq = new QueryOnlineAppReq();
        ReqHeaders.populateHeaders(queryOnlineAppReq);
        queryOnlineAppReq.token = GalneDexApplication.getAppInstId();
        queryOnlineAppReq.appName = TokenGenerator.generateToken(account.mPassport, account.mYYUid, account.mToken);
        queryOnlineAppReq.user = account.mPassport;

        ProtoManager.getInstance().send(queryOnlineAppReq, new ResultCallback() {
            @Override
            public void onResult(BaseReq req, BaseRes res, LogEntry entry) {
                entry.activity = LoginRecordNewActivity.class.getSimpleName();
                QueryOnlineAppRes queryOnlineAppRes = (QueryOnlineAppRes) res;
                // The online-app list arrives as a JSON string in appInfo and is parsed by
                // updateOnlineApps.
                if (queryOnlineAppRes.uiStatus == 0) {
                    updateOnlineApps(queryOnlineAppRes.appInfo);
                } else if (queryOnlineAppRes.uiStatus == 1) {

                } else if (queryOnlineAppRes.uiStatus == 8) {

                }
            }
        });
    }

    /**
     * The views must exist before the requests and the cache load, because their callbacks use the
     * header, the adapter and the title bar. loadCachedData runs before pullLogSummary, so cached
     * groups are shown first and summaryGroups already holds them when the summary arrives.
     */
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login_record_new);
        initTitleBar();
        initListView();
        pullOnlineApps();
        loadCachedData();
        pullLogSummary(logType);
    }

    /**
     * Reports the time spent on the final type, using the same rule as refreshDisplayGroups: only
     * when that type was 4 and a refresh has already happened.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        // 埋点
        long currentTime = System.currentTimeMillis();
        if (0 != lastPageTime) {
            long staytimeMilliSecond = currentTime - lastPageTime;

            if (4 == lastPageType) {
                ActionReporter.reportActionWithNumber(UserAction.ACTION_pay_log_page, staytimeMilliSecond / 1000.0);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();

        // Restores the red point each time the screen returns while the pay-log prompt is still
        // pending.
        if (pendingPayLogLoad) {
            logTypeMenu.setRedPointVisible(4, true);
        }
    }
}
