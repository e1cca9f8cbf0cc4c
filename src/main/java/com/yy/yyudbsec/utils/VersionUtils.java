/*
 * Compares dotted version strings and decides from the result whether to update. compareVersion
 * drops any suffix after a hyphen and compares numeric parts from left to right. needsUpdate and
 * checkUpdate both call it, with checkUpdate taking the remote version from SecLogStore;
 * showNotesIcon only reveals a view.
 */
package com.yy.yyudbsec.utils;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.ImageView;

import com.yy.android.udbsec.R;
import com.yy.yyudbsec.GalneDexApplication;

public class VersionUtils {

	/**
	 * 比较版本号 (version1 > version2 : 1 , version1 == version2 : 0, version1 < version2 : -1)
	 * return 用户当前版本，是否需要升级 (当前版本大于远程版本号：1,等于：0, 小于 ：-1)
	 * */
	public static int compareVersion(String currVersion, String newVersion) {

		// 如果远程获取的版本为空，则不需要升级
		if (TextUtils.isEmpty(newVersion))
			return 1;
		try {
			// 过滤 version1中的非法字符 如 2.0.1-BETA/2.0.1-2346
	        if (!TextUtils.isEmpty(currVersion) && currVersion.contains("-")) {
	        	currVersion = currVersion.split("-")[0];
	        }

	        // 过滤 version2中的非法字符 如 2.0.1-BETA/2.0.1-2346
	        if (!TextUtils.isEmpty(newVersion) && newVersion.contains("-")) {
	        	newVersion = newVersion.split("-")[0];
	        }
	        
			// Parts compare as integers, not as text, so 2.1.3 against 2.1.10 gives -1 because 3
			// is below 10.
			String currArr[] = currVersion.split("\\.");
			String newArr[] = newVersion.split("\\.");
			// Missing parts count as 0, so 2.0 against 2.0.1 gives -1, and
			// 2.0.1 against 2.0 gives 1.
			for (int idx = 0; idx < Math.max(currArr.length, newArr.length); idx++) {
				int currNum = idx < currArr.length ? Integer.parseInt(currArr[idx]) : 0;
				int newNum = idx < newArr.length ? Integer.parseInt(newArr[idx]) : 0;
				if (currNum < newNum) {
					return -1;
				}
				if (currNum > newNum) {
					return 1;
				}
			}

		} catch (Throwable e) {
			// Any parse or null error counts as equal, so no update is reported.
			Log.e("galnedex", "compareVersion error:" + e.getMessage(), e);
			return 0;
		}
		return 0;
	}

	public static boolean needsUpdate(String currVersion, String newVersion, int updateType) {
		int versionCompareResult = compareVersion(currVersion, newVersion);
		
		// An equal or newer current version, or any compare error, returns false here.
		if(versionCompareResult >= 0){
			return false;
		} else {
			boolean isForceUpdate = false;
			
			// 更新类型 1 和 2 都需要更新
			switch(updateType){
			case 1:
				isForceUpdate = true;
				break;
			case 2:
				isForceUpdate = true;
				break;
			}
			
			// Any other update type, including 0, returns false even when the current version is
			// older.
			return isForceUpdate;
		}
	}

	public static void showNotesIcon(Activity activity) {
		// The activity's layout must contain this view; otherwise findViewById returns null and
		// setVisibility throws NullPointerException.
		ImageView settingNotes = (ImageView) activity.findViewById(R.id.set_notes);
		settingNotes.setVisibility(View.VISIBLE);
	}
	
	
	/**
	 * 检测是否需要更新
	 * @param activity
	 * @return
	 */
	public static boolean checkUpdate(Activity activity){
		
		String appCurVersion = GalneDexApplication.getVersionName();
		SecLogStore secLogStore = SecLogStore.getInstance();
		// Unlike needsUpdate, this does not consult an update type: any older current version
		// returns true, and an empty stored version compares as 1 and so returns false.
		String appNewVersion = secLogStore.getCheckedVersion();
		int versionCompareResult = compareVersion(appCurVersion, appNewVersion);
		
		if(versionCompareResult < 0){
			return true;
		} else {
			return false;
		}
	}
}
