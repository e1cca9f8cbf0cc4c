/*
 * Runs the account lock page: it shows a list of lock rows for the active account (all-lock, login
 * lock, coin lock and game lock, split by blank separators) and drives their changes through
 * server requests. Each query or change is sent through the shared NetworkManager, and the reply
 * comes back through onRecvSuccess, which dispatches on the response type. Successful replies
 * write new lock flags into the active account in the database and then rebuild the list from
 * those flags. Game rows are added after the seven base rows whenever a game list is parsed,
 * either from the saved copy or from a fresh query.
 */
package com.yy.yyudbsec.activity;

import android.content.DialogInterface;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.text.SpannableString;
import android.text.Spanned;
import android.util.Log;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.yy.android.udbsec.R;
import com.yy.yyudbsec.NetworkManager;
import com.yy.yyudbsec.Packet;
import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.request.PendingRequest;
import com.yy.yyudbsec.request.RequestManager;
import com.yy.yyudbsec.protocol.message.BaseMessage;
import com.yy.yyudbsec.protocol.message.body.BaseResponse;
import com.yy.yyudbsec.protocol.message.body.LoginSecureCenterReq;
import com.yy.yyudbsec.protocol.message.body.LoginSecureCenterRes;
import com.yy.yyudbsec.protocol.message.body.OneKeySetLockReq;
import com.yy.yyudbsec.protocol.message.body.OneKeySetLockRes;
import com.yy.yyudbsec.protocol.message.body.QueryGameLockReq;
import com.yy.yyudbsec.protocol.message.body.QueryGameLockRes;
import com.yy.yyudbsec.protocol.message.body.QueryLoginLockReq;
import com.yy.yyudbsec.protocol.message.body.QueryLoginLockRes;
import com.yy.yyudbsec.protocol.message.body.QueryPayLockReq;
import com.yy.yyudbsec.protocol.message.body.QueryPayLockRes;
import com.yy.yyudbsec.protocol.message.body.ResultCode;
import com.yy.yyudbsec.protocol.message.body.SetGameLockReq;
import com.yy.yyudbsec.protocol.message.body.SetGameLockRes;
import com.yy.yyudbsec.protocol.message.body.SetLoginLockReq;
import com.yy.yyudbsec.protocol.message.body.SetLoginLockRes;
import com.yy.yyudbsec.protocol.message.body.SetPayLockReq;
import com.yy.yyudbsec.protocol.message.body.SetPayLockRes;
import com.yy.yyudbsec.db.AccountData;
import com.yy.yyudbsec.db.GameInfoStatus;
import com.yy.yyudbsec.report.ActionReporter;
import com.yy.yyudbsec.report.ActionType;
import com.yy.yyudbsec.jni.ClockOffset;
import com.yy.yyudbsec.utils.DialogUtils;
import com.yy.yyudbsec.utils.GestureLockSettings;
import com.yy.yyudbsec.utils.LogUtils;
import com.yy.yyudbsec.utils.RequestHelper;
import com.yy.yyudbsec.utils.StringUtils;
import com.yy.yyudbsec.widget.AlertDialogBuilder;
import com.yy.yyudbsec.widget.BaseListAdapter;
import com.yy.yyudbsec.widget.ListItem;
import com.yy.yyudbsec.widget.ReloginDialog;
import com.yy.yyudbsec.widget.SlipButton;
import com.yy.yyudbsec.widget.TitleBarByPic;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LocksPageActivity extends YYProtocolActivity {
	
	TextView    gameLockText;
	/**
	 * Replaced with a new adapter on every refreshLockList call. updateRowLockState notifies it,
	 * so a refresh must have run before any row changes state.
	 */
	BaseListAdapter<Object[]> listAdapter;
	
	AccountData currentAccount;

	private ListView settingsList;
	SlipButton  loginLockSwitch;
	TextView    loginLockText;
	SlipButton  payLockSwitch;
	TextView  payLockText;
	SlipButton  gameLockSwitch;
	/**
	 * Created together with the activity, so runnables posted to it run on that thread's message
	 * queue; list rebuilds after replies go through it.
	 */
	private Handler handler = new Handler();
	
	/**
	 * Row payload layout: title string resource, icon, target class, empty text, row index (0
	 * here), then the row's LockState. updateRowLockState finds the state by its type, not by its
	 * position.
	 */
	Object lockDesc[] = {R.string.tool_text_user_lock, R.drawable.ic_dl_lock_icon,LocksPageActivity.class,"",0,LockState.unknown};

	private ListItem<Object[]> lockDescView = new ListItem<Object[]>(R.layout.view_main_item_list_alllocks_oc, lockDesc);
	
	/** 音币锁定  */
	Object ycoinLockDesc[] = {R.string.tool_text_ycoin_lock, R.drawable.ic_yy_coin,LocksPageActivity.class,"",1,LockState.unknown};
	private ListItem<Object[]> ycoinLockDescView = new ListItem<Object[]>(R.layout.view_main_item_list_alllocks_oc, ycoinLockDesc);

	/**
	 * listItems is what the adapter shows. savedItems is the snapshot of the seven base rows taken
	 * in onCreate; game-list rebuilds start again from it, so game rows are never appended twice.
	 */
	List<ListItem<Object[]>> listItems = new ArrayList<ListItem<Object[]>>();
	List<ListItem<Object[]>> savedItems = new ArrayList<ListItem<Object[]>>();

	/** 游戏锁定 */
	private Object gameLockDesc[] = {R.string.tool_text_game_locks, R.drawable.ic_game_lock_icon,LocksPageActivity.class,"",2,LockState.unknown};
	private ListItem<Object[]> gameLockDescView = new ListItem<Object[]>(R.layout.view_main_item_list_zkgamelock_oc, gameLockDesc);

	/** 一键锁定  */
	Object allLockDesc[] = {R.string.all_lock_close, R.drawable.alllock,LocksPageActivity.class,"",3,LockState.unknown};
	private ListItem<Object[]> allLockDescView = new ListItem<Object[]>(R.layout.view_main_item_list_alllocks_oc, allLockDesc);

	/** 空的View  */
	private Object loginLockDesc3[] = null;
	/**
	 * The same emptyView instance is added three times as a separator, and its payload is null.
	 */
	private ListItem<Object[]> emptyView = new ListItem<Object[]>(R.layout.view_main_item_list_empty, loginLockDesc3);

	TitleBarByPic titleBar = null;

	/**
	 * The payload holds the row's position in the game list plus its own LockState.
	 * loadGameLockList passes the same index it uses for the matching gameInfos entry, so row
	 * payload n lines up with gameInfos.get(n).
	 */
	private ListItem<Object[]> createGameLockItem(int nPosition)
	{
		Object[] objects = {nPosition, LockState.unknown};
		ListItem<Object[]> listItem = new ListItem<Object[]>(R.layout.view_main_item_list_gamelock, objects);
		return listItem;
	}
	
	/**
	 * Shallow copy: the new list holds the same ListItem objects, so changing a payload array
	 * through one list is seen through the other.
	 */
	@SuppressWarnings("unchecked")
	private List CopyList(List list)
	{
		List cpList = new ArrayList(list.size());

		for (Object object : list) {
			cpList.add(object);
		}
		
		return cpList;
	}
	
	private Matrix rotateMatrix = new Matrix();
    /**
     * Rotates the bitmap behind a drawable resource by angle degrees and shows it, with filtering
     * on. The resource must be a BitmapDrawable or the cast throws. setRotate resets the shared
     * matrix, so earlier calls leave nothing behind.
     */
    final void setRotatedImage(ImageView imgview, int resid, int angle)
    {
    	BitmapDrawable mBitmapDrawable = (BitmapDrawable) this.getResources().getDrawable(resid);

    	Bitmap map = mBitmapDrawable.getBitmap();

    	rotateMatrix.setRotate(angle);
    	map= Bitmap.createBitmap(map, 0, 0, map.getWidth(), map.getHeight(), rotateMatrix, true);
    	imgview.setImageBitmap(map);
    }

	/**
	 * 根据登录锁和消费锁同步总锁状态
	 */
	private void syncLockStatus(final AccountData account) {
		// 当登录锁和消费锁都锁定时，总锁也锁定
		if (1 == account.mLonginLockStatus && 1 == account.mYPayLockStatus) {
			account.mAllLockStatus = 1;
		}
		// 当登录锁和消费锁都解锁时，总锁也解锁定
		else if (0 == account.mLonginLockStatus && 0 == account.mYPayLockStatus) {
			account.mAllLockStatus = 0;
		}
	}
	
	/**
	 * 弹出锁定对话框提示用户
	 */
	private void showLockConfirm(final ActionType status, final CharSequence title, final CharSequence message,
			final DialogInterface.OnClickListener listener) {
		// The cancel button reports through CancelClickListener with the action type, and OK runs
		// the caller's listener. Because the dialog is cancelable, back or an outside tap closes
		// it without running either button listener.
		AlertDialogBuilder builder = new AlertDialogBuilder(LocksPageActivity.this);

		builder.setTitle(title);
		builder.setMessage(message);
		builder.setCancelable(true);
		builder.setNegativeButton(R.string.comm_btn_cancel,
				new CancelClickListener(this, status)	)
				.setPositiveButton(R.string.comm_btn_ok, listener);
		builder.create().show();
	}
	
	
	/**
	 * 加载游戏锁列表
	 */
	private void loadGameLockList(String result) {
		try {
			// Starts again from the base rows, then adds one game row per JSON element. For
			// example, three games give 7 + 3 = 10 rows, with payload positions 0, 1 and 2.
			listItems = CopyList(savedItems);

			JSONArray gameList = new JSONArray(result);
			// Cleared only after the JSON array has parsed, so malformed input leaves the previous
			// game entries in place.
			gameInfos.clear();
			int count = gameList.length();
			for (int i = 0; i < count; i++) {
				JSONObject gameInfo = (JSONObject) gameList.opt(i);
				GameInfoStatus gameInfoStatus = new GameInfoStatus(gameInfo);
				gameInfos.add(gameInfoStatus);
				listItems.add(createGameLockItem(i));
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}

		// Posted even when parsing fails, so the list is still rebuilt from whatever listItems
		// holds.
		handler.post(new UpdateListRunnable(LocksPageActivity.this));
	}
	
	/**
	 * 游戏锁按钮确认
	 */
	private void showGameLockDialog(final String gameName, final ActionType actType, final String title,
			final String message, final DialogInterface.OnClickListener listener) {
		// Unlike showLockConfirm, the cancel button carries the game name through
		// LockCancelListener.
		AlertDialogBuilder builder = new AlertDialogBuilder(LocksPageActivity.this);

		builder.setTitle(title);
		builder.setMessage(message);
		builder.setNegativeButton(R.string.comm_btn_cancel, 
				new LockCancelListener(this, actType, gameName))
				.setPositiveButton(R.string.comm_btn_ok, listener);
		builder.create().show();
	}

	
	
	/**
	 * game_id_l is both formatted into the message and passed as the game name. lockStatus is 1
	 * when open is true and 0 otherwise, and it travels with both ids into
	 * GameLockConfirmListener, which runs only after OK.
	 */
	private void toggleGameLock(String game_id, String game_id_l,boolean open,final Object[]item)
	{
		int lockStatus = 0;
		String title = "";
		String message = "";
		final ActionType actType;
		if (open)
		{
			title   = LocksPageActivity.this.getResources().getString(R.string.tool_text_game_locks_oc);
			message = String.format(LocksPageActivity.this.getResources().getString(R.string.tool_text_game_locks_c), game_id_l);
			actType = ActionType.ACTION_Lockpage_game_set_o;
			lockStatus = 1;
		} else {
			title   = LocksPageActivity.this.getResources().getString(R.string.tool_text_game_locks_oc);
			message = String.format(LocksPageActivity.this.getResources().getString(R.string.tool_text_game_locks_o), game_id_l);
			actType = ActionType.ACTION_Lockpage_game_set_c;
			lockStatus = 0;
		}
		DialogInterface.OnClickListener gameClickListener = new GameLockConfirmListener(LocksPageActivity.this, item, open, actType, game_id_l, game_id, lockStatus);
	
		showGameLockDialog(game_id_l, actType, title, message, gameClickListener);
	}

	/**
	 * Stores the game-list switch as 1 or 0 and rebuilds the list; refreshLockList reads this flag
	 * to decide whether game rows are enabled.
	 */
	private void saveGameLockStatus(boolean bLock)
	{
		LogUtils.debug(this, "update account data.");
		final AccountData accountData = GalneDexApplication.database.getActivedAccount();
		accountData.mGamelistLockStatus = (bLock)?1:0;
		// now update the current item 
		GalneDexApplication.database.updateAccountData(accountData);
		refreshLockList();
	}
	private void toggleAllLock(boolean open,final Object[]item)
	{
		final ActionType actType;
		String title   = "";
		String message = "";
		if (open)
		{
			title   = LocksPageActivity.this.getResources().getString(R.string.all_lock_close);
			message = LocksPageActivity.this.getResources().getString(R.string.all_lock_close_warring);
			actType = ActionType.ACTION_Lockpage_all_o;
		} else {
			title   = LocksPageActivity.this.getResources().getString(R.string.all_lock_open);
			message = LocksPageActivity.this.getResources().getString(R.string.all_lock_open_warring);
			actType = ActionType.ACTION_Lockpage_all_c;
		}
		// The action is reported before the dialog appears, so it is counted even if the user then
		// cancels.
		ActionReporter.report(actType);
		DialogInterface.OnClickListener dialogClickListener = new AllLockConfirmListener(LocksPageActivity.this, item, open, actType);
		showLockConfirm(actType, title, message, dialogClickListener);
	}
	
	/**
	 * Guards a row against overlapping changes. It returns true for rows with no LockState, and
	 * false while the row is opening or closing. If the row is closed and open is requested, it
	 * moves to opening and returns true; if the row is opened and close is requested, it moves to
	 * closing and returns true. Any other case, such as unknown, returns false. Example: a closed
	 * row with open=true becomes opening and returns true, and a second tap then sees opening and
	 * returns false.
	 */
	private boolean updateRowLockState(Object[]item, boolean open)
	{
		boolean  ret    = false;
		LockState state = null;
		int      index  = 0;

		// find out the LockState
		for (int j = 0; j < item.length; j ++)
		{
			// If a row held more than one LockState the last one would win; every payload shown
			// here holds exactly one.
			if (item[j] instanceof LockState )
			{
				state = (LockState)item[j];
				index = j;
			}
		}
		
		if (null == state )
		{
			ret = true;
		}
		else
		{
			if (state == LockState.closing ||
					state == LockState.opening)
			{
				ret = false;
			}
			else if (open)
			{
				if (state == LockState.closed)
				{
					item[index] = LockState.opening;
					ret = true;
					listAdapter.notifyDataSetChanged();
				}
				
			}
			else
			{
				if (state == LockState.opened)
				{
					item[index] = LockState.closing;
					ret = true;
					listAdapter.notifyDataSetChanged();
				}
			}
		}
		return ret;
	}
	
	/**
	 * Reads the active account fresh, sets the login flag, re-derives the all-lock flag, saves,
	 * then rebuilds the list.
	 */
	private void setLoginLockStatus(int bLock)
	{
		LogUtils.debug(this, "update account data.");
		final AccountData accountData = GalneDexApplication.database.getActivedAccount();
		accountData.mLonginLockStatus = bLock;
		// syncLockStatus changes the all-lock flag only when login and pay agree. With login 1 and
		// pay 0, the stored all-lock value is left as it was.
		syncLockStatus(accountData);
		// now update the current item 
		GalneDexApplication.database.updateAccountData(accountData);
		refreshLockList();
	}
	
	/**
	 * Expects a JSON object with login_lock, pay_lock and game_lock objects, each having a numeric
	 * string "status". Only the login and pay statuses are written to the account. Null input does
	 * nothing, including no refresh.
	 */
	private void handleOneKeyResponse(String result)
	{
		if (null != result)
		{	
			try {
				System.out.println("一键锁定/解锁的响应:"+result);
				final JSONObject queryLoginResultJson = new JSONObject(result);
				final JSONObject loginlock = queryLoginResultJson.getJSONObject("login_lock");
				final JSONObject paylock   = queryLoginResultJson.getJSONObject("pay_lock");
				final JSONObject gamelock  = queryLoginResultJson.getJSONObject("game_lock");

				// A missing key or a non-numeric status throws, which the catch below swallows;
				// the account is then left unchanged.
				final int        nloginlockstatus = Integer.parseInt(loginlock.getString("status"));
				final int        npaylockstatus   = Integer.parseInt(paylock.getString("status"));
				final int        ngamelockstatus   = Integer.parseInt(gamelock.getString("status"));

				final AccountData accountData = GalneDexApplication.database.getActivedAccount();
				System.out.println("一键锁定/解锁的响应 1:"+accountData.mAllLockStatus+"|"+accountData.mLonginLockStatus+"|"+accountData.mYPayLockStatus);
				if ((null != accountData ))
				{	
					accountData.mLonginLockStatus = nloginlockstatus;
					accountData.mYPayLockStatus  =  npaylockstatus;
					// 根据登录锁和消费锁同步总锁状态
					syncLockStatus(accountData);
					
					GalneDexApplication.database.updateAccountData(accountData);

				}
			} catch (Exception e) {
				e.printStackTrace();
			}

			// Runs whether or not parsing succeeded, so the list always reflects the stored
			// account afterwards.
			handler.post(new Runnable() {

				@Override
				public void run() {
					refreshLockList();
				}
			});
		}
	}
	
	/**
	 * 音币锁按钮确认
	 */

	final void toggleYcoinLock(boolean open,final Object[]item)
	{
		final ActionType actType;
		String title   = "";
		SpannableString message = null;
		
		// The span is applied to the fixed phrase in the warning text. Both warning resources must
		// contain that phrase, because indexOf would return -1 and setSpan would then throw.
		HelpLinkSpan hyperTextSpan = new HelpLinkSpan(this); 
		
		if (open)
		{
			title   = LocksPageActivity.this.getResources().getString(R.string.ycoin_lock);
			String temp = LocksPageActivity.this.getResources().getString(R.string.ycoin_lock_warning);
			int linkBegin = temp.indexOf("帮助页面");
			message = new SpannableString(temp);
			message.setSpan(hyperTextSpan,linkBegin,linkBegin + ("帮助页面").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			actType = ActionType.ACTION_Lockpage_Y_o;
		} else {
			title   = LocksPageActivity.this.getResources().getString(R.string.ycoin_unlock);
			String temp = LocksPageActivity.this.getResources().getString(R.string.ycoin_unlock_warning);
			int linkBegin = temp.indexOf("帮助页面");
			message = new SpannableString(temp);
			message.setSpan(hyperTextSpan,linkBegin,linkBegin + ("帮助页面").length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
			
			actType = ActionType.ACTION_Lockpage_Y_c;
		}
		ActionReporter.report(actType);
		DialogInterface.OnClickListener dialogClickListener = new YcoinLockConfirmListener(LocksPageActivity.this, item, open, actType);
		showLockConfirm(actType, title, message, dialogClickListener);
	}
	
	
	/**
	 * Same order as setLoginLockStatus: update the pay flag, re-derive the all-lock flag, persist,
	 * rebuild.
	 */
	private void setPayLockStatus(int ypaylockstatus)
	{
		LogUtils.debug(this, "update account data.");
		
		final AccountData accountData = GalneDexApplication.database.getActivedAccount();
		accountData.mYPayLockStatus = ypaylockstatus;
		syncLockStatus(accountData);
		GalneDexApplication.database.updateAccountData(accountData);
		refreshLockList();
	}
	
	/**
	 * Filled by loadGameLockList in the same order as the game rows it adds.
	 */
	List<GameInfoStatus> gameInfos = new ArrayList<GameInfoStatus>();

	/**
	 * Creates a Handler on the calling thread's looper, so the caller must be on a thread that has
	 * one. LockStatusUpdater then handles the string later, not inside the current callback.
	 */
	private void parseLoginLockLater(final String result)
	{
		final Handler tempHandler = new Handler();
		
		tempHandler.post(new LockStatusUpdater(LocksPageActivity.this, result));
	}
	
	/**
	 * 登录锁按钮确认
	 */
	final void toggleLoginLock(boolean open,final Object[]item)
	{
		final ActionType actType;
		String title   = "";
		String message = "";
		if (open)
		{
			title   = LocksPageActivity.this.getResources().getString(R.string.user_lock);
			message = LocksPageActivity.this.getResources().getString(R.string.user_lock_warning);
			actType = ActionType.ACTION_Lockpage_login_o;
		} else {
			title   = LocksPageActivity.this.getResources().getString(R.string.user_unlock);
			message = LocksPageActivity.this.getResources().getString(R.string.user_unlock_warning);
			actType = ActionType.ACTION_Lockpage_login_c;
		}
		// Unlike the all-lock and coin-lock toggles, nothing is reported here; actType only
		// reaches the cancel listener.
		DialogInterface.OnClickListener dialogClickListener = new LoginLockConfirmListener(LocksPageActivity.this, item, open);
		showLockConfirm(actType, title, message, dialogClickListener);
	}
	
	/**
	 * Builds the base rows, snapshots them, shows them from the stored account flags, then asks
	 * the server for current states and signs in to the secure center.
	 */
	@Override
    protected void onCreate(final Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_locks);
        
        GalneDexApplication.addActivity(this);

        this.settingsList = (ListView) this.findViewById(R.id.main_ls_setting);
        this.titleBar = (TitleBarByPic) this
				.findViewById(R.id.main_tx_title);
        this.titleBar.setTitleBarActionListener(new TitleBarActionListener(this));		

        // Row order: all-lock, login lock, coin lock, game lock, with a separator between each
        // pair.
        listItems.add(allLockDescView);
        listItems.add(emptyView);
        listItems.add(lockDescView);
        listItems.add(emptyView);
        listItems.add(ycoinLockDescView);
        listItems.add(emptyView);
        listItems.add(gameLockDescView);

        // Seven base rows at this point.
        itemCount = listItems.size();
        savedItems = CopyList(listItems);
        
        // The first refresh shows stored flags immediately; the queries below update them when
        // replies arrive.
        refreshLockList();
        loadLockStates();
        
        this.loginSecureCenter();
        
    }

	/**
	 * Game rows are loaded only when the game-list switch is 1, from the saved list if there is
	 * one or else from the server. Pay and login states are queried every time.
	 */
	private void loadLockStates()
	{
		AccountData currentAccount = GalneDexApplication.database.getActivedAccount();
		if(currentAccount!= null &&
		   currentAccount.mGamelistLockStatus == 1)
		{
			final String content = GestureLockSettings.INSTANCE.getGameList();

			if (!StringUtils.isEmpty(content))
			{
				loadGameLockList(content);
			}
			else
			{
				queryGameLock();
			}
		}
		queryPayLock();
		queryLoginLock();
	}
	
	int itemCount;
	
	/**
	 * Drops all game rows and goes back to the seven base rows.
	 */
	final void refreshGameLockList()
	{
		listItems = CopyList(savedItems);
		refreshLockList();
	}
	
	/**
	 * Builds a fresh adapter over listItems on every call and hands it to LockListBinder with the
	 * list view id. bEnable is true only when the game-list flag is 1.
	 */
	final void refreshLockList()
	{		
		if ((null == listItems) && (null != listAdapter))
			listAdapter.notifyDataSetChanged();

		loginLockText = null;
		loginLockSwitch = null;
		payLockSwitch = null;
		payLockText = null;

		{
			currentAccount = GalneDexApplication.database.getActivedAccount();
			// There must be an active account here; a null account would throw at this line.
			boolean bEnable = (currentAccount.mGamelistLockStatus == 1);
			// 设置Adapter,绑定数据
			listAdapter = new LockListAdapter(this, this, listItems,
					R.layout.view_main_item_list, 
					bEnable);

			listAdapter.notifyDataSetChanged();
			
			new LockListBinder(this, this,
					R.id.main_ls_setting, listAdapter,bEnable);
		}
	}
	
	/**
	 * Sends only while connected; when offline nothing is sent and nothing is retried. The reply
	 * arrives in onRecvSuccess as QueryGameLockRes.
	 */
	final void queryGameLock() {
		LogUtils.debug(this, "do query game lock");

		if (NetworkManager.getInstance().isConnected()) {
			final AccountData currentAccount = GalneDexApplication.database.getActivedAccount();
			if (null != currentAccount) {

				Log.i("Lock", "查询游戏列表中");

				QueryGameLockReq queryGameLockReq = new QueryGameLockReq();
				RequestHelper.init(queryGameLockReq);

				queryGameLockReq.appId = GalneDexApplication.getAppId();
				queryGameLockReq.passport = currentAccount.mPassport;
				// Every request in this class takes its token through ClockOffset.apply instead of
				// the raw stored token.
				queryGameLockReq.token = ClockOffset.apply(currentAccount.mToken);

				NetworkManager.getInstance().send(queryGameLockReq,
						"lgaqcenter", new byte[0],
						587235305);

			} else {
				LogUtils.error(this, "query  query game Err");
			}
		}
	}

	/**
	 * Same pattern as queryGameLock; a successful QueryPayLockRes is passed on to
	 * parseLoginLockLater.
	 */
	private void queryPayLock()
	{
		if (NetworkManager.getInstance().isConnected()) {
			final AccountData currentAccount = GalneDexApplication.database.getActivedAccount();
			if (null != currentAccount)
			{	
				Log.i("Lock", "查询消费锁进行中");
				QueryPayLockReq queryPayLockReq = new QueryPayLockReq();
				RequestHelper.init(queryPayLockReq);

				queryPayLockReq.appId = GalneDexApplication.getAppId();
				queryPayLockReq.passport = currentAccount.mPassport;
				queryPayLockReq.token = ClockOffset.apply(currentAccount.mToken);

				NetworkManager.getInstance().send(queryPayLockReq,
						"lgaqcenter", new byte[0],
						520126441);

			} else {
				LogUtils.error(this, "query  QueryLoginLock Err");
			}
		}
		
	}

	/**
	 * Its reply data goes through handleOneKeyResponse, so it must have the same three-lock JSON
	 * shape.
	 */
	private void queryLoginLock()
	{
		if (NetworkManager.getInstance().isConnected()) {
			final AccountData currentAccount = GalneDexApplication.database.getActivedAccount();
			if (null != currentAccount)
			{	
				{
					Log.i("Lock", "查询登入锁进行中");

					QueryLoginLockReq queryLoginLockReq = new QueryLoginLockReq();
					RequestHelper.init(queryLoginLockReq);

					queryLoginLockReq.appId = GalneDexApplication.getAppId();
					queryLoginLockReq.passport = currentAccount.mPassport;
					queryLoginLockReq.token = ClockOffset.apply(currentAccount.mToken);
					
					NetworkManager.getInstance().send(queryLoginLockReq,
							"lgaqcenter", new byte[0],
							453017577);
				}
			} else {
				LogUtils.error(this, "query  QueryLoginLock Err");
			}
		}
	}
	    
	/**
	 * 登录安全中心
	 */
	final void loginSecureCenter()
	{
		// The request is built before the connection check. When offline, connect() is called
		// instead and this request is not sent.
		LogUtils.debug(this, "login secure center");
		final AccountData currentAccount = GalneDexApplication.database.getActivedAccount();
		if(currentAccount == null)
		{
			LogUtils.debug(this, "Login secure center,default account is null");
		}
		else
		{
			LoginSecureCenterReq  loginSecCenterReq = new LoginSecureCenterReq();

			RequestHelper.init(loginSecCenterReq);

			loginSecCenterReq.appId = GalneDexApplication.getAppId();
			loginSecCenterReq.token = ClockOffset.apply(currentAccount.mToken);
			loginSecCenterReq.passport = currentAccount.mPassport;

			if(NetworkManager.getInstance().isConnected())
			{
					NetworkManager.getInstance().send(loginSecCenterReq, 
							"lgaqcenter",
							new byte[0],
							151027689);
			}
			else
			{
				NetworkManager.getInstance().connect();
			}
		}
	}

	/**
	 * Shows a timeout tip, disconnects, rebuilds the list from stored flags, then logs the timeout
	 * under the same tag onRecvSuccess uses for that request type. Unrecognized request types get
	 * no tag and are not logged; any exception during logging is caught.
	 */
	@Override
	protected void onRecvTimeout(BaseMessage baseReq) {
		super.onRecvTimeout(baseReq);

		DialogUtils.dismissProgress();
		DialogUtils.showTip(this,R.string.tip_error_timeout);
		NetworkManager.getInstance().disconnect();
		refreshLockList();
		try {
			if (null!=baseReq) {
				String tag=null;
				if (baseReq instanceof QueryGameLockReq) {
					tag="QueryGameLock";
				} else if (baseReq instanceof QueryLoginLockReq) {
					tag="QueryLoginLock";
				} else if (baseReq instanceof QueryPayLockReq) {
					tag="QueryPayLock";
				}else if(baseReq instanceof SetLoginLockReq){
					tag = "SetLoginLock";
				}else if(baseReq instanceof SetPayLockReq){
					tag = "SetPayLock";
				}else if(baseReq instanceof SetGameLockReq){
					tag = "SetGameLock";
				}else if(baseReq instanceof OneKeySetLockReq){
					tag = "OneKeySetLock";
				}else if (baseReq instanceof LoginSecureCenterReq) {
					tag = "LoginSecureCenter";
				}
				if (null!=tag) {
					RequestManager.getInstance().logRecvTimeout(tag, (BaseResponse)baseReq, LocksPageActivity.this);
				}
			}
		} catch (Exception e) {
			LogUtils.error(this, "logRecvTimeout err" + e.getMessage());
		}

	}

	/**
	 * Each response type obtains its PendingRequest by tag and logs it. The finally block releases
	 * that request even when a branch returns early.
	 */
	@Override
	protected void onRecvSuccess(BaseMessage baseReq, Packet packet) {
		super.onRecvSuccess(baseReq, packet);

		DialogUtils.dismissProgress();

		PendingRequest request = null;
		BaseMessage baseResp =  packet.getMessage();
		try {
			if(baseResp instanceof QueryGameLockRes) { 
				QueryGameLockRes queryGameLockRes =  (QueryGameLockRes)baseResp; 
				request = RequestManager.getInstance().obtain("QueryGameLock", this);
				RequestManager.getInstance().logResponse(request, (BaseResponse)baseReq, queryGameLockRes);
				Log.i("Lock", "查询游戏列表消息响应处理进行中 QueryLoginLock info: "+queryGameLockRes.resCode +" | " + queryGameLockRes.reason+" | "+queryGameLockRes.data);
				switch (queryGameLockRes.resCode) {
				case 0:
					{
			            final String result = queryGameLockRes.data;

			            // The saved copy lets later visits build game rows without a server query.
			            if (null != result)
			            {
							// save into gamelist
			            	GestureLockSettings.INSTANCE.saveGameList(result);

			            	loadGameLockList(result);
			            }
						break;
					}
				default:
					break;
				}
			}
			else if (baseResp instanceof QueryLoginLockRes) 
			{
				QueryLoginLockRes queryLoginLockRes =  (QueryLoginLockRes)baseResp; 
				request = RequestManager.getInstance().obtain("QueryLoginLock", this);
				RequestManager.getInstance().logResponse(request, (BaseResponse)baseReq, queryLoginLockRes);
				LogUtils.debug(this, "QueryLoginLock info: "+queryLoginLockRes.resCode +" | " + queryLoginLockRes.reason);
				Log.i("Lock", "查询登陆锁消息响应处理进行中 QueryLoginLock info: "+queryLoginLockRes.resCode +" | " + queryLoginLockRes.reason+"|"+queryLoginLockRes.data);
				switch (queryLoginLockRes.resCode) {
				case 0:
					// The login query reply has the same shape as the one-key reply, so it reuses
					// that parser.
					handleOneKeyResponse(queryLoginLockRes.data);
					break;

				default:
					LogUtils.error(this, "QueryLoginLock error: "+queryLoginLockRes.resCode +" | " + queryLoginLockRes.reason);
					break;
				}
			}
			else if (baseResp instanceof QueryPayLockRes)
			{
				QueryPayLockRes queryPayLockRes =  (QueryPayLockRes)baseResp; 
				request =RequestManager.getInstance().obtain("QueryPayLock", this);
				RequestManager.getInstance().logResponse(request, (BaseResponse)baseReq, queryPayLockRes);
				Log.i("Lock", "查询消费锁消息响应处理进行中 QueryPayLockRes info: "+queryPayLockRes.resCode +" | " + queryPayLockRes.reason+"|"+queryPayLockRes.data);
				switch (queryPayLockRes.resCode) {
				case 0:
	            	
	            	if (null != GalneDexApplication.database.getActivedAccount())
	            	{
	                   	// Runs only while an account is active; the data is handed on through a
	                   	// later post instead of being parsed here.
	                   	parseLoginLockLater(queryPayLockRes.data);
	               	}
					break;
				default:
					LogUtils.error(this, "QueryPayLock error: "+queryPayLockRes.resCode +" | " + queryPayLockRes.reason);
					break;
				}
			}
			else if (baseResp instanceof SetLoginLockRes) 
			{
				SetLoginLockRes setLoginLockRes =  (SetLoginLockRes)baseResp; 
				request = RequestManager.getInstance().obtain("SetLoginLock", this);
				RequestManager.getInstance().logResponse(request, (BaseResponse)baseReq, setLoginLockRes);
				Log.i("Lock", "设置登录锁消息响应处理进行中  SetLoginLockRes info: "+ResultCode.nameOf(setLoginLockRes.resCode) +" | " 
						+ setLoginLockRes.reason + "|" + setLoginLockRes.data);
				switch (setLoginLockRes.resCode) {
				case 0:
					{
						final AccountData accountData = GalneDexApplication.database.getActivedAccount();
						if ((null != accountData))
						{
							// Flips the stored login flag instead of reading one from the reply: 0
							// becomes 1 and any other value becomes 0.
							setLoginLockStatus((accountData.mLonginLockStatus == 0)?1:0);
						}
						break;
					}
				// No break, so this code logs both its own line and the generic one.
				case 1270033:
					LogUtils.error(this, "SetLoginLock error: ULRES_INVALID_AIID");
				default:
					LogUtils.error(this, "SetLoginLock error: "+setLoginLockRes.resCode +" | " + setLoginLockRes.reason);
					break;
				}
				// Posted for every result code, so a failed change shows the unchanged stored
				// state again.
				handler.post(new Runnable(){
					@Override
					public void run() {
						refreshLockList();
					}
				});
			}
			else if (baseResp instanceof SetPayLockRes) 
			{
				SetPayLockRes setPayLockRes =  (SetPayLockRes)baseResp; 
				request = RequestManager.getInstance().obtain("SetPayLock", this);
				RequestManager.getInstance().logResponse(request, (BaseResponse)baseReq, setPayLockRes);
				Log.i("Lock", "设置消费锁消息响应处理进行中 SetPayLockRes info: "+ResultCode.nameOf(setPayLockRes.resCode) +" | " + setPayLockRes.reason);
				switch (setPayLockRes.resCode) {
				case 0:
				{
					// Flips the stored pay flag: 1 becomes 0 and 0 becomes 1.
					setPayLockStatus(1 - GalneDexApplication.database.getActivedAccount().mYPayLockStatus);
					break;
				}
				case 1270033:
					LogUtils.error(this, "SetPayLock error: AIID_ERR");
				default:
					LogUtils.error(this, "SetPayLock error: "+setPayLockRes.resCode +" | " + setPayLockRes.reason);
					break;
				}
				
				
				handler.post(new Runnable() {
					@Override
					public void run() {
						refreshLockList();
					}
				});
			}
			else if (baseResp instanceof SetGameLockRes)
			{
				SetGameLockRes setGameListLockRes = (SetGameLockRes)baseResp;
				request = RequestManager.getInstance().obtain("SetGameLock", this);
				RequestManager.getInstance().logResponse(request, (BaseResponse)baseReq, setGameListLockRes);
				Log.i("Lock", "设置游戏锁消息响应处理进行中 SetGameLockRes info: "+ResultCode.nameOf(setGameListLockRes.resCode) +" | " + setGameListLockRes.reason);
				switch (setGameListLockRes.resCode)
				{
				case 0:
				{
					// Returns without an explicit refresh; the list is rebuilt when the new
					// game-list query is answered.
					queryGameLock();
	            	return;
				}
				case 1270033:
					LogUtils.error(this, "SetGameLockRes error: ULRES_INVALID_AIID");
				default:
					LogUtils.error(this, "SetGameLockRes error: "+setGameListLockRes.resCode +" | " + setGameListLockRes.reason);
					break;
				}
				handler.post(new Runnable() {
					@Override
					public void run() {
						refreshLockList();
					}
				});
			}
			else if (baseResp instanceof OneKeySetLockRes)
			{
				OneKeySetLockRes setLockRes = (OneKeySetLockRes)baseResp;
				request = RequestManager.getInstance().obtain("OneKeySetLock", this);
				RequestManager.getInstance().logResponse(request, (BaseResponse)baseReq, setLockRes);
				Log.i("Lock", "一键锁定/解锁 进行中 OneKeySetLockRes info: "+ResultCode.nameOf(setLockRes.resCode) +" | " + setLockRes.reason+" | "+setLockRes.data);
				switch (setLockRes.resCode)
				{
				case 0:
					// Returns early because handleOneKeyResponse posts its own refresh.
					handleOneKeyResponse(setLockRes.data);
	            	return;
				case 1270095:
					// A partial result still applies the statuses the server returned, then falls
					// through to the error log and a second refresh.
					handleOneKeyResponse(setLockRes.data);
					LogUtils.error(this, "OneKeySetLockRes error: LOCK_PART_ERR");
				default:
					LogUtils.error(this, "OSLRES_FAILED_PART error: "+ResultCode.nameOf(setLockRes.resCode) +" | " + setLockRes.reason);
					break;
				}

				handler.post(new Runnable() {
					@Override
					public void run() {
						refreshLockList();
					}
				});
			}
			else if ((baseResp instanceof LoginSecureCenterRes)) 
			{
				LoginSecureCenterRes loginSecCenterRes = (LoginSecureCenterRes)baseResp;
				request = RequestManager.getInstance().obtain("LoginSecureCenter", this);
				RequestManager.getInstance().logResponse(request, (BaseResponse)baseReq, loginSecCenterRes);
				final String errDesc = loginSecCenterRes.reason;
				final int    rescode = loginSecCenterRes.resCode;
				final String passport = loginSecCenterRes.passport;
				LogUtils.info(this, "LSCR: %d reason: %s", rescode, errDesc);
				switch (rescode) {
				case 0:
				{

					// Success needs no further action on this page.
					break;
				}
				case 1270001:
				{
					LogUtils.error(this, "LoginSecureCenterRes BLACKLIST!");
                	
                	final AccountData currentAccount = GalneDexApplication.database.getActivedAccount();
                	if (null != currentAccount)
                	{
                		// Acts only when the reply's passport matches the active account, and then
                		// posts that passport to LockStatusUpdater.
                		if (currentAccount.mPassport.equals(passport))
                		{
                			parseLoginLockLater(passport);
                		}
                	}
					break;
				}
				// Both codes fall into the same block and show ReloginDialog.
				case 1270032:

				case 1270033:
				{
					LogUtils.error(this, "QueryUserSecScoreRes AIID_ERR!");
					// when aiid invalid,now display re-login dlg.
					ReloginDialog loginDialog = new ReloginDialog(LocksPageActivity.this, new ReloginListener(this));
					loginDialog.show();
					
					break;
				}
				case 1270100:
				{
					LogUtils.error(this, "LoginSecureCenter SERVICE_DESCRIBE!");
					// Shows the server-supplied description as the tip.
					DialogUtils.showTip(getApplicationContext(), loginSecCenterRes.description);
					break;
				}
				default:
					LogUtils.info(this, "LoginSecureCenter rescode:%d", rescode);
					break;
				}
				
			}
		}finally{
			// request stays null for response types not listed above, so nothing is released for
			// them.
			if (null!=request) {
				RequestManager.getInstance().release(request);
			}			
		}
	}

	@Override
	protected void onError() {
		super.onError();

		DialogUtils.dismissProgress();
		DialogUtils.showTip(this,R.string.tip_net_err);
		NetworkManager.getInstance().disconnect();
	}

	@Override
	protected void onConnTimeout() {
		// Only the progress dialog and a tip; the connection is left as it is.
		super.onConnTimeout();

		DialogUtils.dismissProgress();
		DialogUtils.showTip(this,R.string.tip_net_err);
	}

	@Override
	protected void onSyncFailure() {
		super.onSyncFailure();

		DialogUtils.dismissProgress();
		DialogUtils.showTip(this,R.string.tip_net_err);
	}

	@Override
	protected void onSyncTimeout() {
		super.onSyncTimeout();

		DialogUtils.dismissProgress();
		DialogUtils.showTip(this,R.string.tip_net_err);
	}

	/**
	 * Only calls the base class; there is nothing to pause on this page.
	 */
	@Override
	protected void onPause() {
		super.onPause();
	}

}
