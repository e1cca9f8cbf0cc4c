/*
 * Shows the active account's log records in a pull-to-refresh expandable list whose groups pair a
 * label with a list of UserLogItem. On creation it parses the logs cached in ClockPrefs and
 * queries the server only if that leaves no groups, or when the intent carries a push message. A
 * query goes through NetworkManager: when offline, refreshLogs only connects, and onConnect then
 * sends the request, whose time window buildQueryParams derives from the groups already held.
 * onRecvSuccess parses a successful reply into the same groups and refreshes the adapter, while
 * the network failure callbacks stop the refresh indicator and show a tip. A title-bar popup picks
 * a log type, and loading runs on TaskExecutor.
 */
package com.yy.yyudbsec.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.util.Pair;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fasterxml.jackson.core.JsonProcessingException;
import com.fasterxml.jackson.databind.ObjectMapper;
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshExpandableListView;
import com.yy.android.udbsec.R;
import com.yy.yyudbsec.Packet;
import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.biz.log.UserLogItem;
import com.yy.yyudbsec.biz.log.UserLogParser;
import com.yy.yyudbsec.db.AccountData;
import com.yy.yyudbsec.NetworkManager;
import com.yy.yyudbsec.jni.ClockOffset;
import com.yy.yyudbsec.protocol.message.BaseMessage;
import com.yy.yyudbsec.protocol.message.body.BaseResponse;
import com.yy.yyudbsec.protocol.message.body.QueryUserLogReq;
import com.yy.yyudbsec.protocol.message.body.QueryUserLogRes;
import com.yy.yyudbsec.request.PendingRequest;
import com.yy.yyudbsec.request.RequestManager;
import com.yy.yyudbsec.service.YYPushMsg;
import com.yy.yyudbsec.stat.ActionReporter;
import com.yy.yyudbsec.stat.ActionType;
import com.yy.yyudbsec.utils.ClockPrefs;
import com.yy.yyudbsec.utils.DialogUtils;
import com.yy.yyudbsec.utils.LogUtils;
import com.yy.yyudbsec.utils.RequestHelper;
import com.yy.yyudbsec.utils.task.TaskExecutor;
import com.yy.yyudbsec.widget.RedPointItem;
import com.yy.yyudbsec.widget.ReloginDialog;
import com.yy.yyudbsec.widget.TitleBar2;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.Map;

public class LoginRecordActivity extends YYProtocolActivity {

	PullToRefreshExpandableListView refreshListView;
	LinearLayout emptyView;

	/**
	 * Keyed by passport; holds the largest numeric type filter seen, and only updateMaxId writes
	 * it.
	 */
	Map<String, Integer> maxIdByType = new HashMap<String, Integer>();

	static String todayDate = "";
	private static String yesterdayDate = "";

	private static SimpleDateFormat dayFormat = new SimpleDateFormat("yyyy-MM-dd");
	static {
		Calendar today = Calendar.getInstance();
		today.set(Calendar.HOUR, 0);
		today.set(Calendar.MINUTE, 0);
		today.set(Calendar.SECOND, 0);

		todayDate = dayFormat.format(today.getTime());

		// Subtracting one day on the same Calendar rolls back across month and year boundaries.
		today.add(Calendar.DATE, -1);
		yesterdayDate = dayFormat.format(today.getTime());
	}

	/**
	 * Static, so it is shared by every instance; loadSavedLogs compares it with the active
	 * passport to decide whether to drop the groups it holds.
	 */
	public static String lastPassport;
	boolean firstPage = true;
	RecordAdapter adapter;
	int sortType = 0;
	boolean payRedPointVisible = false;

	/**
	 * The groups being displayed; UserLogParser.parse fills it, and buildQueryParams reads its
	 * first and last items to choose the next time window.
	 */
	ArrayList<Pair<String, ArrayList<UserLogItem>>> groups = 
			new ArrayList<Pair<String, ArrayList<UserLogItem>>>(0);
	ArrayList<Pair<String, ArrayList<UserLogItem>>> cachedGroups = 
			new ArrayList<Pair<String, ArrayList<UserLogItem>>>(0);

	String selectedType = "";

	private String typeFilter = "";
	PopupWindow menuPopup = null;

	/**
	 * Selects the window in buildQueryParams; onCreate switches it to REFRESH_RECENT when opened
	 * from a push message.
	 */
	RefreshType refreshType = RefreshType.REFRESH_INIT;
	TitleBar2 titleBar = null;

	/**
	 * onDestroy reports a viewing duration only when this is non-zero.
	 */
	long openTime = 0;
	SimpleDateFormat timeFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss E");

	/**
	 * The type string goes into the view tag, and the id lets updateRedPoint find the item later;
	 * each item starts with its red point hidden.
	 */
	private View createMenuItem(String name, String type, int id) {
		RedPointItem item = new RedPointItem(this);
		item.setId(id);
		item.setTag(type);
		item.setBackgroundResource(R.drawable.title_bar_more_selector);
		item.getRedPoint().setVisibility(View.GONE);

		TextView textView = item.getTextView();
		textView.setText(name);
		textView.setTextColor(Color.WHITE);
		return item;
	}

	/**
	 * st and et are epoch seconds (they are multiplied by 1000 only for printing). Every value is
	 * serialized as a string, e.g. {"ver":"2.0","st":"…","et":"…","mc":"20","sort":"1"}, with key
	 * order following the HashMap.
	 */
	private String buildQueryJson(long st, long et, int mc, int sort) {
		LogUtils.debug(this, "refresh login records, start = %d, end = " + "%d, max = %d, sort = %d", st, et, mc,
				sort);
		// 打印时分秒
		System.out.println("start-time:"
				+ timeFormat.format(new Date(st * 1000))
				+ ":----end-time:"
				+ timeFormat.format(new Date(et * 1000)));
		ObjectMapper mapper = new ObjectMapper();
		Map<String, String> queryParams = new HashMap<String, String>();
		queryParams.put("ver", "2.0");
		queryParams.put("st", String.valueOf(st));
		queryParams.put("et", String.valueOf(et));
		queryParams.put("mc", String.valueOf(mc));
		queryParams.put("sort", String.valueOf(sort));

		// If serialization fails, the empty string is returned and sent as the request data.
		String json = "";
		try {
			json = mapper.writeValueAsString(queryParams);
		} catch (JsonProcessingException e) {
		}
		return json;
	}

	/**
	 * Three windows, all in seconds, with thirtyDays = 2,592,000. With no groups it asks for up to
	 * 20 records from the last 30 days, sort 1. For REFRESH_RECENT it asks from the newest held
	 * item (first item of the first group) up to now, sort 0. Otherwise it pages older records,
	 * ending at the last item of the last group and starting 30 days before now. Non-empty groups
	 * must hold non-empty item lists, or the get calls throw.
	 */
	private String buildQueryParams(RefreshType refreshType2) {
		String queryParams = "";
		long et = System.currentTimeMillis() / 1000;
		long thirtyDays = 30 * 24 * 60 * 60;
		if (groups.isEmpty()) {
			queryParams = buildQueryJson(et - thirtyDays, et, 20, 1);
		} else if (refreshType2 == RefreshType.REFRESH_RECENT) {
			queryParams = buildQueryJson(groups.get(0).second.get(0).time.intValue(), et, 20, 0);
		} else {
			int lastGroupSize = (int) groups.size();
			ArrayList<UserLogItem> list = groups
					.get(lastGroupSize - 1).second;
			queryParams = buildQueryJson(et - thirtyDays, list.get(
					list.size() - 1).time.intValue(), 20, 1);
		}
		return queryParams;
	}

	/**
	 * Every selection reloads that type. The extra steps for type "4" run only while its red point
	 * is showing, so the click is reported and PayLogRunnable runs once per time the point is
	 * shown.
	 */
	private void onMenuItemSelected(View v, String type) {
		loadLogs(type);
		if ("4".equals(type) && payRedPointVisible) {
			((RedPointItem) v).getRedPoint().setVisibility(View.GONE);
			payRedPointVisible = false;
			ActionReporter.report(ActionType.ACTION_pay_log_button_click);
			TaskExecutor.execute(new PayLogRunnable(this));
		}
	}

	private void loadLogs(String type) {
		TaskExecutor.execute(new LoadLogsRunnable(this, type));
	}

	/**
	 * Keeps the maximum per passport: with passport→2 stored, "3" stores 3 and "1" leaves 2. A
	 * non-numeric filter makes parseInt throw NumberFormatException.
	 */
	private void updateMaxId(String passport, String typeFilter) {
		if (TextUtils.isEmpty(passport) || TextUtils.isEmpty(typeFilter)) {
			return;
		}

		int maxLogId = Integer.parseInt(typeFilter);
		if (!maxIdByType.containsKey(passport)) {
			maxIdByType.put(passport, maxLogId);
		} else {
			int localMaxId = maxIdByType.get(passport);
			if (maxLogId > localMaxId) {
				maxIdByType.put(passport, maxLogId);
			}
		}
	}

	/**
	 * Shared by the cached and server paths: the parser merges data into groups, then the adapter
	 * is told to redraw.
	 */
	private void requestLogs(String data) {
		UserLogParser.parse(data, groups,
				new FetchLogsCallback(this));
		adapter.notifyDataSetChanged();
	}

	/**
	 * With no active account nothing loads. The held groups are cleared only when lastPassport is
	 * a different reference from the active passport, and the cached logs are then parsed on top.
	 */
	private void loadSavedLogs() {
		AccountData account = GalneDexApplication.accountDb.getActivedAccount();
		if (account != null) {
			if (lastPassport != account.mPassport) {
				groups.clear();
			}
			String logData = ClockPrefs.getUserLogs(this, account.mPassport);
			requestLogs(logData);
		}
	}

	/**
	 * When offline it only starts connecting; the query is sent later from onConnect.
	 */
	final void refreshLogs() {
		if (NetworkManager.getInstance().isConnected()) {
			sendQueryRequest();
		} else {
			NetworkManager.getInstance().connect();
		}
	}

	/**
	 * Does nothing without an active account. The timestamp is in milliseconds, unlike the seconds
	 * in the query data, and the token is derived from the account token through
	 * ClockOffset.generate on every send.
	 */
	private void sendQueryRequest() {
		AccountData account = GalneDexApplication.accountDb.getActivedAccount();
		if (account != null) {
			QueryUserLogReq request = new QueryUserLogReq();
			RequestHelper.fillHeader(request);
			request.timestamp = String.valueOf(System.currentTimeMillis());
			request.appId = GalneDexApplication.getAppId();
			request.data = buildQueryParams(refreshType);
			request.token = ClockOffset.generate(account.mToken);
			request.passport = account.mPassport;
			NetworkManager.getInstance().send(request, "lgaqcenter", new byte[0], 251690985);
		}
	}
	
	/**
	 * Runs on every onResume: turns the right title text into an empty 44dp-wide "more" button
	 * whose taps go to TitleBarActionListener2.
	 */
	private void setupTitleBar() {
		TitleBar2 titleBar = (TitleBar2) findViewById(R.id.titleBar);
		titleBar.setTitleBarActionListener(new TitleBarActionListener2(this));
		TextView rightBtn = (TextView) titleBar.findViewById(R.id.title_bar_right_text);
		rightBtn.setText("");
        rightBtn.setTextSize(15);
        rightBtn.setTextColor(Color.WHITE);
		rightBtn.setVisibility(View.VISIBLE);
		ViewGroup.LayoutParams layoutParams = rightBtn.getLayoutParams();
		int widthInPixel = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 44, getResources().getDisplayMetrics());
		layoutParams.width = widthInPixel;
		rightBtn.setBackgroundResource(R.drawable.title_bar_more);
	}

	/**
	 * The popup is built once and reused. Items are created as all, "1", "2", "3", "4" but laid
	 * out as all, "2", "3", "4", "1", with 1px dividers between them. One listener serves all five
	 * and gets every item, and "all" starts selected. After building, the red point is refreshed
	 * each time, and the popup drops below the right title text unless it is already showing.
	 */
	final void showMenu() {
		if (menuPopup == null) {
			LinearLayout ll = new LinearLayout(this);
			View allLogsView = createMenuItem("全部日志", "", 0xfffff1);
			View payLogs = createMenuItem("消费日志", "1", 0xfffff2);
			View behaviorLogs = createMenuItem("行为日志", "2", 0xfffff3);
			View loginLogs = createMenuItem("登录日志", "3", 0xfffff4);
			View chargeLogs = createMenuItem("充值日志", "4", 0xfffff5);
			ll.setId(0xfffff0);
			menuPopup = new PopupWindow(ll, LinearLayout.LayoutParams.WRAP_CONTENT,
					LinearLayout.LayoutParams.WRAP_CONTENT, true);

			DisplayMetrics metrics = getResources().getDisplayMetrics();
			int width = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 150, metrics);
			int height = (int) TypedValue.applyDimension(
					TypedValue.COMPLEX_UNIT_DIP, 45, metrics);

			View.OnClickListener listener = new MenuClickListener(this,
					allLogsView, payLogs, behaviorLogs, loginLogs,
					chargeLogs);

			allLogsView.setOnClickListener(listener);
			payLogs.setOnClickListener(listener);
			behaviorLogs.setOnClickListener(listener);
			loginLogs.setOnClickListener(listener);
			chargeLogs.setOnClickListener(listener);
			allLogsView.setSelected(true);

			ll.setOrientation(LinearLayout.VERTICAL);
			LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(width, height);

			ll.addView(allLogsView, params);
			// Each divider is as wide as the items and 1 pixel high.
			ll.addView(createDivider(), width, 1);
			ll.addView(behaviorLogs, params);
			ll.addView(createDivider(), width, 1);
			ll.addView(loginLogs, params);
			ll.addView(createDivider(), width, 1);
			ll.addView(chargeLogs, params);
			ll.addView(createDivider(), width, 1);
			ll.addView(payLogs, params);

			menuPopup.setOutsideTouchable(true);
			// Gives the popup a transparent background.
			menuPopup.setBackgroundDrawable(new ColorDrawable(0));
		}
		updateRedPoint();

		if (!menuPopup.isShowing()) {
			View headBar = this.findViewById(R.id.title_bar_right_text);
			menuPopup.showAsDropDown(headBar);
		}
	}

	private View createDivider() {
		View divider = new View(this);
		divider.setBackgroundResource(R.color.title_bar_more_menu_item_pressed);
		return divider;
	}

	/**
	 * Only ever shows the point on the type "4" item (id 0xfffff5); hiding it happens in
	 * onMenuItemSelected. It needs menuPopup built, which showMenu does first.
	 */
	private void updateRedPoint() {
		if (payRedPointVisible) {
			View contentView = menuPopup.getContentView();
			RedPointItem target = (RedPointItem) contentView.findViewById(0xfffff5);
			target.getRedPoint().setVisibility(View.VISIBLE);
		}
	}

	/**
	 * Stops the refresh indicator and drops the connection; a timeout is reported to
	 * RequestManager only for a QueryUserLogReq.
	 */
	@Override
	protected void onRecvTimeout(BaseMessage message) {
		super.onRecvTimeout(message);
		refreshListView.onRefreshComplete();
		NetworkManager.getInstance().disconnect();
		
		if (message instanceof QueryUserLogReq) {
			BaseResponse res = (BaseResponse) message;
			RequestManager.getInstance().reportTimeout("QueryUserLog", res, this);
		}
	}

	/**
	 * Only QueryUserLogRes replies are handled. The finally block ends the record opened by
	 * startRecord even though every case returns early.
	 */
	@Override
	protected void onRecvSuccess(BaseMessage message, Packet packet) {
		super.onRecvSuccess(message, packet);
		refreshListView.onRefreshComplete();
		
		BaseMessage res = packet.getResponse();
		if (res instanceof QueryUserLogRes) {
			PendingRequest pr = RequestManager.getInstance().startRecord("QueryUserLog", this);
			try {
				QueryUserLogRes result = (QueryUserLogRes) res;
				BaseResponse req = (BaseResponse) message;
				RequestManager.getInstance().recordResponse(pr, req, result);
				String errMsg = result.reason;
				int rescode = result.resCode;
				
				LogUtils.debug(this, "MPRES: %d reason: %s", rescode, errMsg);
				// The meaning of each code is as the log messages name it; a code not listed shows
				// the unknown-error text with the code appended.
				switch (rescode) {
				case 0:
					LogUtils.info(this, "QueryUserLogRes SUCCESS!");
					requestLogs(result.data);
					System.out.println("拉取日志>>>" + result.data);
					return;
				// A token error only shows a tip; no retry follows.
				case 1270031:
					LogUtils.warn(this, "QueryUserLogRes TOKEN_ERR!");
					DialogUtils.showTip(this, R.string.tip_pull_userlog_err);
					return;
				case 1270032:
				// Device or AIID errors offer a relogin dialog, and RetryDialogListener handles
				// its result.
				case 1270033:
					LogUtils.warn(this, "QueryUserLogRes AIID_ERR or DEVICE_ERR try again!");
					new ReloginDialog(this, new RetryDialogListener(this))
							.show();
					return;
				case 1270091:
					LogUtils.info(this, "QueryUserLogRes DB_ERR");
					DialogUtils.showTip(this, R.string.tip_error_db_error);
					return;
				case 1270092:
					LogUtils.info(this, "QueryUserLogRes PARAM_ERR");
					DialogUtils.showTip(this, R.string.tip_error_params_error);
					return;
				case 1270100:
					LogUtils.warn(this, "QueryUserLogRes SERVICE_DESCRIBE!");
					DialogUtils.showText(this, result.description);
					return;
				case 1279900:
					LogUtils.info(this, "QueryUserLogRes UNKNOWN_ERR");
					DialogUtils.showTip(this, R.string.tip_error_unknown);
					return;
				default:
					LogUtils.debug(this, "QueryUserLogRes rescode:%d", rescode);
					DialogUtils.showText(this,
							getString(R.string.tip_error_unknown) + "," + rescode);
				}
			} finally {
				RequestManager.getInstance().endRecord(pr);
			}
		}
	}

	@Override
	protected void onDisconnect() {
		super.onDisconnect();
		refreshListView.onRefreshComplete();
		DialogUtils.showTip(this, R.string.tip_net_err);
	}

	@Override
	protected void onConnect() {
		super.onConnect();
		sendQueryRequest();
	}

	@Override
	protected void onError() {
		super.onError();
		refreshListView.onRefreshComplete();
		DialogUtils.showTip(this, R.string.tip_net_err);
		NetworkManager.getInstance().disconnect();
	}

	@Override
	protected void onConnTimeout() {
		super.onConnTimeout();
		refreshListView.onRefreshComplete();
		DialogUtils.showTip(this, R.string.tip_net_err);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_login_record);
		titleBar = (TitleBar2) findViewById(R.id.titleBar);
		emptyView = (LinearLayout) getLayoutInflater().inflate(R.layout.record_no_log, null);

		refreshListView = (PullToRefreshExpandableListView) findViewById(R.id.login_record_ptrlv);
		// Removes the default group expand arrow.
		refreshListView.getRefreshableView().setGroupIndicator(null);

		adapter = new RecordAdapter(this);
		refreshListView.getRefreshableView().setAdapter(adapter);

		refreshListView.setMode(PullToRefreshBase.Mode.BOTH);
		refreshListView.setOnRefreshListener(new RefreshListener(this));

		refreshListView.getRefreshableView().setOnGroupExpandListener(
				new GroupExpandListener(this));
		
		titleBar.setTitle2("全部日志");
		TitleClickListener listener = new TitleClickListener(this);
		titleBar.setTitleClicked(listener);
		titleBar.setTitleLayoutClicked(listener);
		loadSavedLogs();
		// The server is queried only when the cache produced no groups.
		if (groups.isEmpty()) {
			refreshLogs();
		}

		// A push message extra forces a recent-window query. If groups are still empty,
		// buildQueryParams ignores refreshType and asks for the last 30 days.
		Intent intent = getIntent();
		YYPushMsg pushMsg;
		if (intent == null
				|| (pushMsg = (YYPushMsg) intent.getSerializableExtra("extra_yypushmsg")) == null)
		{
             return;
		}
		refreshType = RefreshType.REFRESH_RECENT;
		refreshLogs();
		return;

	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (0 != openTime) {
			long duration = System.currentTimeMillis() - openTime;
			if ("4".equals(selectedType)) {
				ActionReporter.reportDuration(ActionType.ACTION_pay_log_page,
						duration / 1000.0);
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		setupTitleBar();
	}
}
