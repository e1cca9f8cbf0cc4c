/*
 * Settings screen built as a ListView of rows: account, server time, a spacer, the gesture-lock
 * switch, optionally the gesture-hide and gesture-set rows, another spacer and About. Each row's
 * values array holds a label id, an icon, a target class, display text in slot 3 and a
 * SettingAction, and the adapter is rebuilt from itemGroups whenever the rows change. Server time
 * is the local clock plus ServerClock.offsetMillis; refreshTimeDisplay redraws it and reposts
 * refreshTask every 500 ms, and the sync callbacks recalibrate the offset. onResume adds or
 * removes the gesture rows to match GestureLockManager state slot 0.
 */
package com.yy.yyudbsec.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.format.DateFormat;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.yy.android.udbsec.R;
import com.yy.yyudbsec.ConnectionManager;
import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.biz.newGesture.SetGestureLockActivity;
import com.yy.yyudbsec.db.AccountData;
import com.yy.yyudbsec.jni.ServerClock;
import com.yy.yyudbsec.utils.GestureLockManager;
import com.yy.yyudbsec.utils.Tips;
import com.yy.yyudbsec.utils.TimeOffsetPrefs;
import com.yy.yyudbsec.widget.BaseItemAdapter;
import com.yy.yyudbsec.widget.ListItem;
import com.yy.yyudbsec.widget.SlipButton;

import java.util.ArrayList;
import java.util.List;

//修改页面，跟main页面很像
@SuppressWarnings("deprecation")
public class OldSetActivity extends YYProtocolActivity implements View.OnClickListener {

	/**
	 * Rows in display order; getAccountName and refreshTimeDisplay address the account and time
	 * rows by fixed positions 0 and 1, so those two rows must stay first.
	 */
	List<ListItem<Object[]>> itemGroups = new ArrayList<ListItem<Object[]>>();
	Handler uiHandler = new Handler();
	private AccountData currentAccount = null;
	TextView timeText = null;
	TextView accountText = null;
	TextView gestureText = null;//手势锁开关文字提示
	SlipButton gestureSwitch = null;	//手势锁开关按钮
	SlipButton gestureHideSwitch = null;	//手势锁隐藏开关按钮
	private ListView listLayout;
	/**
	 * Raised when syncTimeIfLoggedIn issues a connect; the first sync or timeout callback that
	 * sees it clears it and shows one tip, so later callbacks stay silent.
	 */
	private boolean serverTimeSynchronizing;

	ImageView ivSyncOn;
	ImageView ivSyncOff;
	/**
	 * Position just after the gesture switch row (4 after onCreate's first four adds); the hide
	 * and set rows go at this index and the one after it.
	 */
	int listInsertIndex;
	/**
	 * Each row array is {label string id, icon, target activity, text at slot 3, SettingAction};
	 * slot 3 is rewritten at runtime for the account, time and gesture-set rows.
	 */
	private Object[] accountItem = new Object[] 
			{ R.string.more_item_manage_account, R.drawable.account_manage_small, ManageAccountActivity.class, "", SettingAction.SWITCH_ACCOUNT };		
	private Object[] timeItem = new Object[] 
        { R.string.more_item_check_timer, R.drawable.time_check_small, AboutActivity.class, "",  SettingAction.SYNCHRONIZATION_TIME};		
	Object[] aboutItem = new Object[] 
			{R.string.title_aboutus, R.drawable.aboutus_small,AboutActivity.class,"",SettingAction.ABOUT};
	Object[] gestureOcItem = new Object[] 
		    {R.string.set_test_gesturelock_oc, R.drawable.gesturelock_oc, AboutActivity.class, "", SettingAction.GESTURE_SWITCH};	
	Object[] gestureHideItem = new Object[] 
			{R.string.set_test_gesturelock_hide, R.drawable.gesturelock_hide, AboutActivity.class, "", SettingAction.GESTUREHIDE_SWITCH};	
	Object[] gestureSetItem = new Object[]
			{R.string.set_test_gesturelock_set_default, R.drawable.gesturelock_modify, AboutActivity.class, "", SettingAction.GESTURE_SET};
	private Object[] emptyItem = null;

	private ListItem<Object[]> accountRow = new ListItem<Object[]>(R.layout.view_main_item_list, accountItem);
	private ListItem<Object[]> timeRow = new ListItem<Object[]>(R.layout.view_main_item_list, timeItem);
	/**
	 * Spacer row with no values; this same instance is added to itemGroups twice.
	 */
	private ListItem<Object[]> emptyRow = new ListItem<Object[]>(R.layout.view_main_item_list_empty, emptyItem);
	private ListItem<Object[]> aboutRow = new ListItem<Object[]>(R.layout.view_main_item_list, aboutItem);
	private ListItem<Object[]> gestureOcRow = new ListItem<Object[]>(R.layout.view_main_item_list_gesturelock_oc, gestureOcItem);	
	private ListItem<Object[]> gestureHideRow = new ListItem<Object[]>(R.layout.view_main_item_list_gesturelock_oc, gestureHideItem);	
	private ListItem<Object[]> gestureSetRow = new ListItem<Object[]>(R.layout.view_main_item_list, gestureSetItem);

	/**
	 * 设置手势开关图片
	 */
	void updateGestureSwitch(int gestureFunction){		
	     // Mirrors state slot 2 onto the switch: any value other than 1 shows it off and stores 2,
	     // while 1 shows it on and stores 1, so the stored value ends as 1 or 2; nothing happens
	     // before gestureSwitch is set.
	     if (gestureSwitch != null){
			if(GestureLockManager.INSTANCE.getState(2)!= 1){
				gestureSwitch.setNowChoose(false);
				GestureLockManager.INSTANCE.setState(2);				
			}else {
				gestureSwitch.setNowChoose(true);
				GestureLockManager.INSTANCE.setState(1);
			}				
		}
	}
	/**
	 * 设置同步指示状态
	 */
	void setSyncIndicator(boolean on) {	
		
		// Needs both images; afterwards exactly one of them is visible, the On image when on is
		// true.
		if (ivSyncOn == null || ivSyncOff == null)
			return;
		
		if (!on) {
			ivSyncOn.setVisibility(View.INVISIBLE);	
			ivSyncOff.setVisibility(View.VISIBLE);	
		}else{
			ivSyncOff.setVisibility(View.INVISIBLE);
			ivSyncOn.setVisibility(View.VISIBLE);				
		}		
	}
	
	/**
	 * 设置手势开关的指定文字
	 */
	private String getGestureItemText(){
		// With no stored gesture password the set row gets the "set" prompt, otherwise the "reset"
		// prompt; the text is kept in slot 3 so the adapter shows it as well.
		if(GestureLockManager.INSTANCE.getPassword(null) == null)
			gestureSetItem[3] = getString(R.string.set_test_gesturelock_set_msg);
		else
			gestureSetItem[3] = getString(R.string.set_test_gesturelock_set_reset);
			
		return (String)gestureSetItem[3];		
	}
	
	//定时刷新时间显示的任务
	private Runnable refreshTask = new ClockRefreshTask(this);
	
	final void refreshTimeDisplay() {
		
		// Formats the current server time into the time row's slot 3 and pushes it to timeText if
		// bound, then schedules refreshTask 500 ms later; onDestroy removes that callback.
		long timeNow = getServerTimeMillis();
		itemGroups.get(1).values[3] = DateFormat.format(getString(R.string.dynamic_server_format), timeNow);
		if (timeText != null) {
			timeText.setText(""+itemGroups.get(1).values[3]);
		}
		
		uiHandler.postDelayed(refreshTask, 500);		
	}
	
	private long getServerTimeMillis() {
		// Local clock shifted by the offset computed in onSyncSuccess; an offset of 2000 puts the
		// shown time two seconds ahead of the device clock.
		return System.currentTimeMillis() + ServerClock.offsetMillis;
	}

	/**
	 * 设置listview适配器
	 */
	final void setupListAdapter() {
		BaseItemAdapter adapter;
		// A new adapter is made on every call, so rows added to or removed from itemGroups appear
		// only after this runs again.
		adapter = new MainItemAdapter(this, this, itemGroups, R.layout.view_main_item_list);
		adapter.notifyDataSetChanged();
		new SettingsListBinder(this, this, R.id.main_ls_setting, adapter);		
	}

	/*更改服务器时间*/
	private void syncClock() {
			// Posted rather than run inline, so SyncTask runs on the UI thread after the current
			// click handling returns.
			uiHandler.post(new SyncTask(this));
	}	
	final void syncTimeIfLoggedIn() {

		@SuppressWarnings("static-access")
		boolean connected = ConnectionManager.getInstance().isConnected();
		// Only when a connection exists is a connect issued for the current user id and the tip
		// flag raised; otherwise the connection is dropped and no tip follows.
		if (connected) {
			serverTimeSynchronizing = true;
			
			String account = GalneDexApplication.getUserId();
			ConnectionManager.getInstance().connect(account);	
		}
		else {
			ConnectionManager.getInstance().disconnect();
		}		
	}
	
	@Override
	protected void onSyncSuccess(long serverTimeSeconds) {		
		
		super.onSyncSuccess(serverTimeSeconds);
		
		setSyncIndicator(false);
				
		// Offset in milliseconds from a server time in seconds: a server time of 1,000,000 s with
		// a local clock at 999,998,000 ms gives 1,000,000,000 − 999,998,000 = 2000 ms, which is
		// then saved through TimeOffsetPrefs.
		ServerClock.offsetMillis = 1000*serverTimeSeconds - System.currentTimeMillis();
		TimeOffsetPrefs.saveOffset(this, ServerClock.offsetMillis);
		
		// Redraws at once with the new offset; this also posts another refreshTask.
		refreshTimeDisplay();
		
		if (serverTimeSynchronizing) {
			serverTimeSynchronizing = false;
			Tips.showTip(this, R.string.tip_sync_clock_success);
		}	
	}

	protected void startActivityIfPresent(Class<?> cls, int gestureLockFunction) {
		// A null class starts nothing.
		if (cls != null){
			Intent intent = new Intent(this, cls);
			startActivity(intent);
		}		
	}	
	
	@Override
	protected void onConnect() {
		super.onConnect();		
		
		// Each new connection re-checks the connection state and may start a server time sync.
		syncTimeIfLoggedIn();
	}
	
	@Override
	protected void onConnTimeout() {
		super.onConnTimeout();
		
		// The connection is reset before the indicator is cleared and the tip shown, the same
		// order as in the other failure callbacks.
		ConnectionManager.getInstance().reset();
		
		setSyncIndicator(false);
		
		if (serverTimeSynchronizing) {
			serverTimeSynchronizing = false;
			Tips.showTip(this, R.string.tip_error_network_disable);
		}	
	}
	public String getAccountName(){
		
		// Display name rule: no active account gives the bind prompt; otherwise the nickname is
		// used, falling back to the passport when the nickname is null or only whitespace ("  "
		// trims to length 0).
		this.currentAccount = GalneDexApplication.instance.getActivedAccount();
		if (currentAccount == null) {
			itemGroups.get(0).values[3] = "请绑定帐户";					
		}
		else {		
			itemGroups.get(0).values[3] = 
					(currentAccount.mNickName == null || currentAccount.mNickName.trim().length() == 0) ? 
							currentAccount.mPassport : currentAccount.mNickName;
		}
		// Concatenating with "" turns the stored slot value into a String for the caller.
		return itemGroups.get(0).values[3]+"";
	}
	@Override
	protected void onSyncFailure() {
		
		super.onSyncFailure();
		
		ConnectionManager.getInstance().reset();
		
		setSyncIndicator(false);
		
		if (serverTimeSynchronizing) {
			serverTimeSynchronizing = false;
			Tips.showTip(this, R.string.tip_sync_clock_failure);
		}
	}
	
	@Override
	protected void onSyncTimeout() {
		
		super.onSyncTimeout();
		
		ConnectionManager.getInstance().reset();
		
		// Unlike the failure path, a timeout also dismisses any open Tips dialog.
		Tips.dismissDialog();
		
		setSyncIndicator(false);
		
		if (serverTimeSynchronizing) {
			serverTimeSynchronizing = false;
			Tips.showTip(this, R.string.tip_sync_clock_failure);
		}
	}	
	@Override
	public void onClick(View v) {
		 // Every click routed here starts a clock sync, whichever view was clicked.
		 syncClock();	
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		GalneDexApplication.init(this);
		setContentView(R.layout.activity_set);
		listLayout = (ListView) findViewById(R.id.main_ls_setting);
		// Placeholder text; getAccountName below overwrites the account row's slot 3 before the
		// adapter is built.
		accountItem[3] = "张三";
		// Gives the time row text for the first adapter pass before refreshTimeDisplay runs.
		timeItem[3] = DateFormat.format(getString(R.string.dynamic_server_format), getServerTimeMillis());
		itemGroups.add(accountRow);
		itemGroups.add(timeRow);
		itemGroups.add(emptyRow);
		itemGroups.add(gestureOcRow);		
		getGestureItemText();
		// Recorded before the optional gesture rows are added, so onResume inserts and removes
		// them at the same position.
		listInsertIndex = itemGroups.size();
		// State slot 0 equal to 1 means the hide and set rows are shown.
		if (GestureLockManager.INSTANCE.getState(0) == 1){				
			itemGroups.add(gestureHideRow);		
			itemGroups.add(gestureSetRow);
		}		
		itemGroups.add(emptyRow);
		itemGroups.add(aboutRow);
		getAccountName();
		setupListAdapter();

		refreshTimeDisplay();		
	}
	@Override
	protected void onDestroy() {
		Log.i("onDestroy", "关闭set");
		// Drops the pending redraw so refreshTask does not run after the activity is destroyed.
		uiHandler.removeCallbacks(refreshTask);
		super.onDestroy();

	}
	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {

		return super.onKeyDown(keyCode, event);
	}
	

	@Override
	protected void onResume() {
		if(accountText!= null)
		accountText.setText(getAccountName());
		
		getGestureItemText();
		if (gestureText != null)
			gestureText.setText(getGestureItemText());
		
		/* 打开开关，显示组件 */
		if (GestureLockManager.INSTANCE.getState(0) == 1){
			
			// contains keeps repeated resumes from inserting a row twice; hide goes at
			// listInsertIndex and set right after it, restoring onCreate's order.
			if (!itemGroups.contains(gestureHideRow)){				
			    itemGroups.add(listInsertIndex, gestureHideRow);				
			}
			if (!itemGroups.contains(gestureSetRow)){				
			    itemGroups.add(listInsertIndex + 1, gestureSetRow);
			}			
		}else {
			if (itemGroups.contains(gestureHideRow)){				
				// Removal is by position: the hide row sits at listInsertIndex, and once it is
				// gone the set row shifts into that index, so the second removal uses the same
				// index; gesture state slot 2 is cleared along with the hide row.
				itemGroups.remove(listInsertIndex);
				GestureLockManager.INSTANCE.clearState(2);
			}
			if (itemGroups.contains(gestureSetRow)){				
				itemGroups.remove(listInsertIndex);		
			}
		}
		setupListAdapter();
		// With the lock enabled but no password stored, the user is sent to
		// SetGestureLockActivity; this check runs on every resume.
		if (GestureLockManager.INSTANCE.getState(0) == 1) {		
			if (GestureLockManager.INSTANCE.getPassword(null) == null) {
				Intent setIntent = new Intent(this, SetGestureLockActivity.class);
				startActivity(setIntent);
			}
		}
		
		super.onResume();
	}
}
