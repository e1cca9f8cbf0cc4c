/*
 * Keeps the app's lock and display settings in one preference file. These cover the need-lock
 * flag, a gesture lock value and password, home and settings display values, a new-security tag,
 * pay-sensitive state and config text. Each getter returns a fixed default when its key is absent,
 * and each setter commits at once. An in-memory text buffer and a pause flag sit beside these and
 * are not written to the file.
 */
package com.yy.yyudbsec.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.yy.yyudbsec.GalneDexApplication;

/**
 * Enum singleton backed by the private "yyudbsec" preference file. Every accessor initialises
 * prefs lazily from GalneDexApplication.instance, so that instance must exist before the first call.
 */
public enum SettingsPrefs {

	INSTANCE;

	/**
	 * Changing this name points at a different file, and every stored setting would no longer be
	 * read.
	 */
	private String prefsName = "yyudbsec";

	/**
	 * Package-private and null until init runs, either called directly or from the first accessor.
	 */
	SharedPreferences prefs;

	/**
	 * 是否处于暂停状态
	 */
	private boolean paused = false;

	/**
	 * pause and resume lock INSTANCE, so they cannot interleave with isGestureLockSet.
	 */
	public synchronized void pause() {
		this.paused = true;
	}

	public synchronized void resume() {
		this.paused = false;
	}

	/** 是否设置了手势密码 */
	public synchronized boolean isGestureLockSet() {
		// Example: with a fresh file, need_lock defaults to true but gesturelock_key defaults to
		// 0. The result stays false until setGestureLockKey(1) is stored and a password is saved.
		SettingsPrefs pref = SettingsPrefs.INSTANCE;
		return pref.isNeedLock() && pref.getGestureLockKey(0) == 1
				&& pref.getGesturePassword(null) != null;
	}

	/**
	 * Kept only in memory and shared by every user of INSTANCE.
	 */
	private StringBuffer buffer = new StringBuffer();

	public String getText() {
		return buffer.toString();
	}

	/**
	 * A null or empty value leaves the buffer empty.
	 */
	public void setText(String value) {
		buffer.delete(0, buffer.length());
		if (!TextUtils.isEmpty(value)) {
			buffer.append(value);
		}
	}

	/**
	 * Calling init again replaces prefs with the file obtained from the new context.
	 */
	public void init(Context ctx) {
		if (ctx == null) {
			throw new NullPointerException(
					"SharedPreferencesHelper.initCreate context is null!");
		}
		// MODE_PRIVATE makes the file readable only by this app.
		prefs = ctx.getSharedPreferences(prefsName, Context.MODE_PRIVATE);
	}

	public boolean isNeedLock() {
		if (prefs == null)
			init(GalneDexApplication.instance);
		// Defaults to true, so locking stays required until setNeedLock(false) is stored.
		return prefs.getBoolean("need_lock_key01", true);
	}

	public void setNeedLock(boolean value) {
		if (prefs == null)
			init(GalneDexApplication.instance);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("need_lock_key01", value);
		edit.commit();
	}

	public int getGestureLockKey(int value) {
		if (prefs == null)
			init(GalneDexApplication.instance);
		return prefs.getInt("gesturelock_key", value);
	}

	public void setGestureLockKey(int value) {
		if (prefs == null)
			init(GalneDexApplication.instance);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt("gesturelock_key", value);
		edit.commit();
	}

	public int getGestureLockHideKey(int value) {
		if (prefs == null)
			init(GalneDexApplication.instance);
		return prefs.getInt("gesturelockhide_key", value);
	}

	public void setGestureLockHideKey(int value) {
		if (prefs == null)
			init(GalneDexApplication.instance);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt("gesturelockhide_key", value);
		edit.commit();
	}

	/** 获取手势密码 */
	public String getGesturePassword(String defaultvalue) {
		if (prefs == null)
			init(GalneDexApplication.instance);
		// The key keeps this exact spelling; changing it would stop the reading of passwords
		// already saved.
		return prefs.getString("gesturelock_passowrd", defaultvalue);
	}

	/** 设置手势密码 */
	public void setGesturePassword(String value) {
		if (prefs == null)
			init(GalneDexApplication.instance);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("gesturelock_passowrd", value);
		edit.commit();
	}

	public boolean isLongHome() {
		if (prefs == null)
			init(GalneDexApplication.instance);
		return prefs.getBoolean("is_longhome_key01", false);
	}

	public void setLongHome(boolean longhome) {
		if (prefs == null)
			init(GalneDexApplication.instance);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("is_longhome_key01", longhome);
		edit.commit();
	}

	public int getShowSetting() {
		if (prefs == null)
			init(GalneDexApplication.instance);
		return prefs.getInt("showSet_key01", 0);
	}

	public void setShowSetting(int setting) {
		if (prefs == null)
			init(GalneDexApplication.instance);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt("showSet_key01", setting);
		edit.commit();
	}

	/**
	 * 是否新版应用安全
	 * */
	public boolean isNewTagSecurity() {
		if (prefs == null)
			init(GalneDexApplication.instance);
		return prefs.getBoolean("new_tag_security_key", true);
	}

	/**
	 * 设置新版应用安全
	 * */
	public void setNewTagSecurity(boolean isNew) {
		if (prefs == null)
			init(GalneDexApplication.instance);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putBoolean("new_tag_security_key", isNew);
		edit.commit();
	}

	/**
	 * Both values go into one edit, so they are committed together.
	 */
	public void setPaySensitive(int timeStamp, boolean willShow) {
		if (prefs == null)
			init(GalneDexApplication.instance);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putInt("pay_sensitive_time_stamp", timeStamp);
		edit.putBoolean("pay_sensitive_will_show", willShow);
		edit.commit();
	}

	public void setConfigInfo(String configInfo) {
		if (prefs == null)
			init(GalneDexApplication.instance);
		SharedPreferences.Editor edit = prefs.edit();
		edit.putString("config_info_key", configInfo);
		edit.commit();
	}

	/**
	 * Example: a time stored 601000 ms before now gives 601000 > 600000, which is true, while
	 * exactly ten minutes gives false. With no stored time the default is now, so the result is
	 * false.
	 */
	public boolean isConnectExpired() {
		if (prefs == null)
			init(GalneDexApplication.instance);
		long outTime = 10 * 60 * 1000;// 十分钟
		long now = System.currentTimeMillis();
		long low = prefs.getLong("LAST_CONNECT_TIME", now);
		return now - low > outTime;
	}

}
