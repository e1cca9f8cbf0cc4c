/*
 * Sends usage events to the Hiido statistics SDK, tagged with the active account's uid, and prints
 * a readable line to standard output first. A ReportAction's key becomes the event id, and an
 * optional ReportResult's name becomes the result label. Count events add a number, and
 * statEventEx sends a raw key.
 */
package com.yy.yyudbsec.report;

import com.yy.hiidostatis.api.HiidoSDK;
import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.db.AccountData;

public class HiidoUtil {

	public static long getYYuid(){
		AccountData accountData = GalneDexApplication.accountHelper.getActivedAccount();
		// With no active account, events are reported under uid 0.
		return accountData != null ? accountData.mYYUid : 0;
	}

	public static void statEvent(ReportAction action) {
		statEvent(action, null);
	}

	public static void statEvent(ReportAction action, ReportResult result) {
		System.out.println("上报操作:[" + action.getName() + "]");
		if(result != null){
			System.out.println("操作结果[" + result.getName() + "]");
		}
		HiidoSDK.instance().reportTimesEvent(getYYuid(), action.getKey(), result == null ? null : result.getName());
	}
	
	/**
	 * The same args fill %s in both name and key, so ACTION_Lockpage_game_set_o with "x" sends
	 * "lock_game[x]_set_open".
	 */
	public static void statEvent(ReportAction action, ReportResult result, Object ...args) {
		System.out.println("上报操作:[" + String.format(action.getName(), args) + "]");
		if(result != null){
			System.out.println("操作结果[" + result.getName() + "]");
		}
		HiidoSDK.instance().reportTimesEvent(getYYuid(), String.format(action.getKey(), args), result == null ? null : result.getName());
	}

	public static void statEventByNumber(ReportAction action, double number) {
		statEventByNumber(action, null, number);
	}

	public static void statEventByNumber(ReportAction action, ReportResult result, double number) {
		System.out.println("上报操作带数据:[" + action.getName() + "],number[" + number + "]");
		if(result != null){
			System.out.println("操作结果[" + result.getName() + "]");
		}
		// Unlike the times events above, the number passed in is sent with the key.
		HiidoSDK.instance().reportCountEvent(getYYuid(), action.getKey(), number, result == null ? null : result.getName());
	}
	
	/**
	 * 	上报 key不属于ReportAction中的动作
	 * @param key 上报key
	 * @param result 结果
	 */
	public static void statEventEx(String key, String result){
		// Skips the console line, and the key and result go to the SDK as given.
		HiidoSDK.instance().reportTimesEvent(getYYuid(), key, result);
	}
}
