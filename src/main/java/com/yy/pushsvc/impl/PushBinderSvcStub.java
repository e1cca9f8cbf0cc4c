/*
 * Receives cross-process IPushSvc calls and turns each one into a request object for the
 * PushService. Most requests are posted to the service's main thread with
 * sendEventToServiceOnMainThread; message-stat reports go straight to its network transceiver.
 * appBind gathers tokens from three places: the call arguments, fields cached on the service and
 * its database helper. It writes the resolved values back into the service, saves the account info
 * and schedules a bind timer task. appUnbind does the reverse: it removes the saved account and
 * schedules an unbind task. Both first cancel any pending tasks of both timer classes, then add
 * their own.
 */
package com.yy.pushsvc.impl;

import android.os.Build;
import android.os.RemoteException;

import com.huawei.hms.api.HuaweiApiAvailability;
import com.yy.pushsvc.CommonHelper;
import com.yy.pushsvc.IPushSvc;
import com.yy.pushsvc.PushConfig;
import com.yy.pushsvc.PushService;
import com.yy.pushsvc.msg.InternalRegCaredAppKey;
import com.yy.pushsvc.msg.PushDelTagReq;
import com.yy.pushsvc.msg.PushMsgStateInfo;
import com.yy.pushsvc.msg.PushNewMsgStat;
import com.yy.pushsvc.msg.PushSetTagReq;
import com.yy.pushsvc.msg.RegPushAppV2Req;
import com.yy.pushsvc.msg.UnRegPushAppV2Req;
import com.yy.pushsvc.simplify.TicketInfo;
import com.yy.pushsvc.timertask.PushAppBindTimerTask;
import com.yy.pushsvc.timertask.PushAppUnbindTimerTask;
import com.yy.pushsvc.util.AppPackageUtil;
import com.yy.pushsvc.util.PushLog;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;
import java.util.Vector;

/**
 * Binder stub that keeps no state of its own: every value it reads or resolves lives on the
 * wrapped service.
 */
public class PushBinderSvcStub extends IPushSvc.Stub
{
	private static final String TAG = "PushBinderSvcStub";
    /**
     * Shared with the service: the methods read and overwrite its token, channel and type fields
     * directly. Only reportPushMsgStatInfosToPsr checks it for null.
     */
    private PushService mService;
    
    public PushBinderSvcStub(PushService service) 
    {
    	mService = service;
    }
    
    //----------------------------------------------------------------
    @Override
    public void appRegister(int appKey,byte[] ticket) throws RemoteException
    {
    	PushLog.inst().log( TAG+" IPushSvc.Stub.appRegister appkey="+appKey );

    	InternalRegCaredAppKey req = new InternalRegCaredAppKey();
    	req.mAppKey = appKey; 
    	req.mTicket = ticket;

    	// Registration is posted as event 200 carrying the key and ticket; deregistration below
    	// uses event 201 with the boxed key alone.
    	mService.sendEventToServiceOnMainThread( 200, req );
    }
    @Override
    public void appDeregister(int appKey) throws RemoteException
    {
    	PushLog.inst().log( TAG+" IPushSvc.Stub.appDeregister appkey="+appKey );
    	mService.sendEventToServiceOnMainThread( 201, appKey );
    }

    @Override
    public void appBind(int appID,String account, String appToken,
			int tokenType,byte[] ticket,boolean multi,String appVer,
			byte[] thirdTokenForNonSys,String hdid) throws RemoteException 
	{
    	// The token map is taken before anything else, then attached to the request and written to
    	// the bind log.
    	Map<String, String> mapTokens = mService.getAllTokens();
		RegPushAppV2Req req = new RegPushAppV2Req();
		req.mHdid=hdid;
		req.mAppID = appID;
		PushConfig pushConf = PushConfig.getPushConfig();
		req.mDeviceID = pushConf.getDeviceID();
		req.mAccount = account;
		req.mTicket = ticket;
		req.mMulti = multi;
		req.mAppVer = appVer;
		req.mSdkVer = String.valueOf(CommonHelper.getVersion());
		req.mAppTicket = appToken;
		req.mAppTicketType = tokenType;
		req.mTokenMap = mapTokens;

		// The latest bind parameters are stored on the service before the request is built
		// further.
		mService.setTicket( ticket );
		mService.setAppVer( appVer );
		mService.setAppTicket( appToken );
		mService.setAppTicketType( tokenType );

		// The non-system token comes from the argument first, then the service's cached copy, then
		// the database. A token passed by the caller only fills an empty cache and never replaces
		// a cached one.
		if( thirdTokenForNonSys == null )
		{
			if( mService.mTokenNonSys != null )
			{
				req.mThirdTokenForNonSys = mService.mTokenNonSys;
				PushLog.inst().log( TAG+".appBind, thirdTokenForNonSys == null, mTokenNonSys != null." );
			}
			else
			{
				if( mService.mDbHelper!= null && mService.mDbHelper.hasStrKey( "DBKeyThirdPartyUmengToken" ) )
				{
					req.mThirdTokenForNonSys = mService.mDbHelper.getStrVal("DBKeyThirdPartyUmengToken").getBytes();
					mService.mTokenNonSys = req.mThirdTokenForNonSys;
					PushLog.inst().log( TAG+".appBind, thirdTokenForNonSys == null, mTokenNonSys == null, get the umeng token from db" );
				}
				else
				{
					// Both the cache and the database missed here, so this assigns null.
					req.mThirdTokenForNonSys = mService.mTokenNonSys;
				}
			}
		}
		else// thirdTokenForNonSys != null
		{
			req.mThirdTokenForNonSys = thirdTokenForNonSys;
			if( mService.mTokenNonSys == null )
			{
				mService.mTokenNonSys = thirdTokenForNonSys;
				PushLog.inst().log( TAG+".appBind, thirdTokenForNonSys != null, mTokenNonSys = "+new String(mService.mTokenNonSys) );
			}
		}
		// The literal text "null" is sent as a zero-length array, while a real null stays null.
		if( req.mThirdTokenForNonSys != null && new String(req.mThirdTokenForNonSys).equals("null"))
		{
			req.mThirdTokenForNonSys = "".getBytes();
		}
		// This must run after the non-system token is resolved, because the mask depends on
		// whether mTokenNonSys is null; for example "HUAWEI" with a cached token gives 6.
		mService.mTokenTypeMask = getTokenTypeMask();
		req.mTokenTypeMask = mService.mTokenTypeMask;

		// The stored ForceChannel value picks the channel. No value uses the push-type mapping.
		// "level-0" forces 0, "level-1" uses the same mapping without the case that gives 3,
		// "level-2" forces 3 and "level-100" forces 100. Any other value keeps the previous
		// mPushChannel. mPushType must be non-null, because a switch on a null String throws.
		if(mService.mDbHelper.getStrVal("ForceChannel") == null) {
			switch (mService.mPushType) {
				case "Xiaomi": {
					mService.mPushChannel = 1;
				}
				break;
				case "HUAWEI": {
					mService.mPushChannel = 2;
				}
				break;
				case "OPPO": {
					mService.mPushChannel = 11;
				}
				break;
				case "vivo": {
					mService.mPushChannel = 12;
				}
				break;
				case "Meizu": {
					mService.mPushChannel = 13;
				}
				break;
				case "Umeng": {
					mService.mPushChannel = 3;
				}
				break;
				default:
					mService.mPushChannel = 0;
			}
		}else if(mService.mDbHelper.getStrVal("ForceChannel").equals("level-0")){
			mService.mPushChannel = 0;

		}else if(mService.mDbHelper.getStrVal("ForceChannel").equals("level-1")){
			switch (mService.mPushType) {
				case "Xiaomi": {
					mService.mPushChannel = 1;
				}
				break;
				case "HUAWEI": {
					mService.mPushChannel = 2;
				}
				break;
				case "OPPO": {
					mService.mPushChannel = 11;
				}
				break;
				case "vivo": {
					mService.mPushChannel = 12;
				}
				break;
				case "Meizu": {
					mService.mPushChannel = 13;
				}
				break;
				default:
					mService.mPushChannel = 0;
			}
		}else if(mService.mDbHelper.getStrVal("ForceChannel").equals("level-2")){
			mService.mPushChannel = 3;
		}else if(mService.mDbHelper.getStrVal("ForceChannel").equals("level-100")){
			mService.mPushChannel = 100;
		}

		req.mPushChannel = mService.mPushChannel;

		PushLog.inst().log( TAG+" appBind, acc="+account+", allowed to use third party push="
				+CommonHelper.getThirdPartyPush()+", true push channel = "+req.mPushChannel
				+", mThirdPartyPushToken = "+new String((mService.mThirdPartyPushToken == null) ?"null".getBytes():mService.mThirdPartyPushToken)
				+", thirdTokenForNonSys = "+new String((req.mThirdTokenForNonSys == null) ?"null".getBytes():req.mThirdTokenForNonSys)
				+",tokens="+mapTokens);

		// A missing third-party token is loaded from the database. When the manufacturer is
		// "HUAWEI", it is loaded only if the HMS availability check returns 0; otherwise it stays
		// null. Other manufacturers load it unconditionally.
		if( mService.mThirdPartyPushToken == null )
		{
			if( mService.mDbHelper != null && mService. mDbHelper.hasStrKey( "DBKeyThirdPartyPushToken" ) )
			{
				if(Build.MANUFACTURER != null && Build.MANUFACTURER.equals("HUAWEI")) {
					// 0 means HMS is available
					if (HuaweiApiAvailability.getInstance().
							isHuaweiMobileServicesAvailable(mService.getApplicationContext()) == 0) {
						mService.mThirdPartyPushToken = mService.mDbHelper.getStrVal("DBKeyThirdPartyPushToken").getBytes();
						PushLog.inst().log(TAG + ".appBind, mThirdPartyPushToken == null, get the thirdparty token from db, mThirdPartyPushToken = "
								+ new String(mService.mThirdPartyPushToken==null?"null".getBytes():mService.mThirdPartyPushToken));
					} else {
						PushLog.inst().log(TAG + ".appBind huawei phone is not support hms");
					}
				} else {
					mService.mThirdPartyPushToken = mService.mDbHelper.getStrVal("DBKeyThirdPartyPushToken").getBytes();
					PushLog.inst().log(TAG + ".appBind, mThirdPartyPushToken == null, get the thirdparty token from db, mThirdPartyPushToken = "
							+ new String(mService.mThirdPartyPushToken==null?"null".getBytes():mService.mThirdPartyPushToken));
				}
			}
			else
			{
				PushLog.inst().log( TAG+".appBind, mThirdPartyPushToken == null,db has not save mThirdPartyPushToken");
			}
		}

		if (mService.mThirdPartyPushToken == null) {
			PushLog.inst().log(TAG + ".appBind, mThirdPartyPushToken = null");
		}else{
			PushLog.inst().log(TAG + ".appBind, mThirdPartyPushToken " + new String(mService.mThirdPartyPushToken));
		}
		// Only the request gets the "null"-to-empty conversion; the cached service field keeps the
		// "null" bytes.
		req.mToken = mService.mThirdPartyPushToken;

		if( mService.mThirdPartyPushToken != null && new String(mService.mThirdPartyPushToken).equals("null"))
		{
			req.mToken = "".getBytes();
		}

		// The same request is both posted and saved to the database, so a later load sees exactly
		// what was sent.
		mService.sendEventToServiceOnMainThread( req.getType(), req );
		mService.mDbHelper.savePushAccountInfoToDB( req );

		// Pending bind and unbind tasks are cancelled so that the newly added bind task does not
		// run alongside a stale retry of either kind.
		mService.mTimerWorker.removeThisKindOfTask(PushAppBindTimerTask.class.getName() );
		mService.mTimerWorker.removeThisKindOfTask(PushAppUnbindTimerTask.class.getName() );

		PushAppBindTimerTask task = new PushAppBindTimerTask( PushAppBindTimerTask.INTERVAL, false );
		task.setAppID(appID);
		// The account is paired with the token type and app token, so the task can rebuild its
		// request.
		task.setAccount( new TicketInfo(account,tokenType,appToken));
		mService.mTimerWorker.addTask( task );
	}
	@Override
    public void appUnbind(int appID,String account,byte[] ticket,boolean multi) throws RemoteException
    {
		UnRegPushAppV2Req req = new UnRegPushAppV2Req();
    	req.mAppID = appID;
    	req.mDeviceID = PushConfig.getPushConfig().getDeviceID();
    	req.mAccount = account;
    	req.mTicket = ticket;
    	req.mMulti = multi;

    	boolean usingThirdPartyPush = CommonHelper.getThirdPartyPush();

		if(usingThirdPartyPush){
			int channel = CommonHelper.thirdPartyPushType2Channel(CommonHelper.getPushType());
			req.mPushChannel = channel;
		}else{
			req.mPushChannel = 0;
		}

		// The request carries whatever channel the last appBind resolved through ForceChannel and
		// the push type.
		req.mPushChannel = mService.mPushChannel;

		PushLog.inst().log(TAG+" appUnbind, acc="+account+", allowed to use third party push="
				+CommonHelper.getThirdPartyPush()+", true push channel="+req.mPushChannel
				+", third party token="+ Arrays.toString(mService.mThirdPartyPushToken) );

    	// The cached token is sent as is, without the "null"-to-empty conversion that appBind
    	// applies.
    	req.mToken = mService.mThirdPartyPushToken;

    	mService.sendEventToServiceOnMainThread( req.getType(), req );

    	mService.mDbHelper.removePushAccountInfoFromDB();

		mService.mTimerWorker.removeThisKindOfTask(PushAppUnbindTimerTask.class.getName() );
		mService.mTimerWorker.removeThisKindOfTask(PushAppBindTimerTask.class.getName() );

		// The unbind task uses a fixed 60000 instead of the bind task's INTERVAL constant.
		final long interval = 60000L;
		PushAppUnbindTimerTask task = new PushAppUnbindTimerTask( interval, false );
		task.setAppID(appID);
		task.setAccount( account );
		mService.mTimerWorker.addTask( task );
    }

	@Override
	public String getToken() throws RemoteException {
		// Returns the service's tokenID field directly, which may be null.
		return mService.tokenID;
	}

    /*
     * tags为要订阅的 tag list,最多支持10个tag
     * ticket为用户的票据
     */
	@Override
	@Deprecated
    public void setTag( List<String> tags, byte[] ticket,String clientVer,boolean bAppend ) throws RemoteException
    {
    	PushLog.inst().log( TAG+" setTag" );

    	// Validation rules: the list holds 1 to 10 tags, the app key is above 0, and each non-null
    	// tag has at most 50 chars and no 0x20 byte in its default-charset encoding. Any failure
    	// logs and returns without sending. Null entries pass, and so do 11 nulls? No: 11 entries
    	// of any kind fail the size check, and "a b" fails the space check.
    	if( tags == null || tags.size() == 0 || tags.size()> 10 )
    	{
    		PushLog.inst().log( TAG+" setTag invalid tags: "+(tags == null?"tags == null":(tags.size()==0?"no tag in tags":"tags.size is "+tags.size()+", it should not be more than 10")) );
    		return;
    	}
    	int appID = AppPackageUtil.getAppKey(mService.mPushService);
    	if(appID<=0)
    	{
    		PushLog.inst().log( TAG+" setTag invalid appID"+appID );
    		return;
    	}
    	for( String tag : tags )
    	{
    		if( tag != null )
    		{
	    		if( tag.length() > 50 )
	    		{
	    			PushLog.inst().log( TAG+" setTag tag.length="+tag.length() );
	    			return;
	    		}
	    		for(byte b:tag.getBytes())
	    		{
	    			if( b == 0x20 )
	    			{
		    			PushLog.inst().log( TAG+" setTag space in tag" );
		    			return;
	    			}
	    		}
    		}
    	}

    	PushSetTagReq req = new PushSetTagReq();
    	req.mAppID = appID;
    	// Copies the caller's list, so later changes to it do not reach the queued request.
    	req.mTags = new ArrayList<>(tags);
    	req.mAppend = bAppend;
    	req.mTicket = ticket;
    	req.mAppVer = clientVer;
		mService.sendEventToServiceOnMainThread( req.getType(), req );
    }
    /*
     * tags为要删除的 tag list,最多支持10个tag
     * ticket为用户的票据
     */
	@Override
	@Deprecated
    public void delTag( List<String> tags, byte[] ticket ) throws RemoteException
    {
    	PushLog.inst().log( TAG+" delTag" );

    	// Applies the same checks as setTag; the request differs only in having no append flag and
    	// no app version.
    	if( tags == null || tags.size() == 0 || tags.size()> 10 )
    	{
    		PushLog.inst().log( TAG+" delTag invalid tags: "+(tags == null?"tags == null":(tags.size()==0?"no tag in tags":"tags.size is "+tags.size()+", it should not be more than 10")) );
    		return;
    	}
    	int appID = AppPackageUtil.getAppKey(mService.mPushService);
    	if(appID<=0)
    	{
    		PushLog.inst().log( TAG+" delTag invalid appID"+appID );
    		return;
    	}
    	for( String tag : tags )
    	{
    		if( tag != null )
    		{
	    		if( tag.length() > 50 )
	    		{
	    			PushLog.inst().log( TAG+" delTag tag.length="+tag.length() );
	    			return;
	    		}
	    		for(byte b:tag.getBytes())
	    		{
	    			if( b == 0x20 )
	    			{
		    			PushLog.inst().log( TAG+" delTag space in tag" );
		    			return;
	    			}
	    		}
    		}
    	}
    	PushDelTagReq req = new PushDelTagReq();
    	req.mAppID = appID;
    	req.mTags = new ArrayList<>(tags);
    	req.mTicket = ticket;
    	mService.sendEventToServiceOnMainThread( req.getType(), req );
    }

    @Override
    public void reportPushMsgStatInfosToPsr(String channel,long uMsgid,long uPushid, long uStat, String strExt) {

		// Each guard returns silently after logging, so a stat report is dropped while the
		// service, the transceiver or the token is missing.
		if (mService == null) {
			PushLog.inst().log(TAG + ".reportPushMsgStatInfosToPsr, mService is null");
			return ;
		}
 		if (mService.getNetworkTransceiver() == null) {
			PushLog.inst().log(TAG + ".reportPushMsgStatInfosToPsr, networkTransceiver is null");
			return ;
		}
		PushMsgStateInfo info = new PushMsgStateInfo();
		PushNewMsgStat stat = new PushNewMsgStat();
		Vector<PushMsgStateInfo> infolist = new Vector<>();
		if (mService.getTokenID() == null) {
			PushLog.inst().log(TAG + ".reportPushMsgStatInfosToPsr, yytoken is null");
			return;
		} else {
			 // The channel name is mapped to a short code, and the single record is wrapped in a
			 // one-element Vector.
			 info.uChannel = getShortValueFromStr(channel);
			 info.uAppId = AppPackageUtil.getAppKey(mService.getApplicationContext());
			 info.uMsgid = uMsgid;
			 info.uPushid = uPushid;
			 info.uStat = uStat;
			 info.strExt = strExt;
			infolist.add(info);
			stat.token = mService.getTokenID();
			stat.mVecMsgStat = infolist;
			PushLog.inst().log(TAG + ".reportPushMsgStatInfosToPsr, report to push server, channel:" + channel
					+ ", msgid:" + uMsgid);
			// Sent directly over the transceiver, bypassing the main-thread event queue the other
			// calls use.
			mService.getNetworkTransceiver().sendRequest(stat.getType(), stat.marshall());
		}
    }

	@Override
	public void updateActivityState(boolean isAppBackground) throws RemoteException {
		mService.updateActivityState(isAppBackground);
	}

	/**
	 * The codes match getTokenTypeMask's base values for the same names, not the mPushChannel
	 * numbers. For example, the entry giving 16 here also gives 16 as a mask but 13 as a channel.
	 * Unknown names give -1.
	 */
	private Short getShortValueFromStr(String channel){

		switch (channel) {
			case "Meizu":
				return (short) 16;
			case "Xiaomi":
				return (short) 1;
			case "HUAWEI":
				return (short) 2;
			case "OPPO":
				return (short) 32;
			case "vivo":
				return (short) 64;
			case "JiGuang":
				return (short) 67;
			case "GeTui":
				return (short) 8;
			case "Umeng":
				return (short) 4;
			case "yypush":
				return (short) 0;
			default: return (short) -1;
		}
	}

	/**
	 * Each push type has a base value, and 4 is added when a non-system token is cached. For
	 * example 1 becomes 5 and 32 becomes 36; the default is 0 or 4.
	 */
	private int getTokenTypeMask(){
		int result;
		switch(mService.mPushType) {
			case "Xiaomi": {
				result = mService.mTokenNonSys == null ? 1 : 5;
			}
			break;
			case "HUAWEI": {
				result = mService.mTokenNonSys == null ? 2 : 6;
			}
			break;
			case "OPPO": {
				result = mService.mTokenNonSys == null ? 32 : 36;
			}
			break;
			case "vivo": {
				result = mService.mTokenNonSys == null ? 64 : 68;
			}
			break;
			case "Meizu": {
				result = mService.mTokenNonSys == null ? 16 : 20;
			}
			break;
			default:
				result = mService.mTokenNonSys == null ? 0 : 4;
		}
		return result;
	}
}
