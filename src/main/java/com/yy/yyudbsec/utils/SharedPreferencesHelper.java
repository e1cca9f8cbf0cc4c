/*
 * Stores app settings in one preferences file: the gesture lock status and password, notice flags,
 * a start counter, the last connect time, a config JSON, per-user nicknames and a pay reminder
 * pair. It also keeps a game info string and a work flag in memory only. Every setter uses its own
 * Editor and calls commit, so a getter called afterwards on the same instance reads the new value.
 * checkNeedLock combines three stored values into one decision. getConfigInfoByPath walks the JSON
 * text that updateConfigInfo stored.
 */
package com.yy.yyudbsec.utils;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.text.TextUtils;

import com.yy.yyudbsec.GalneDexApplication;

import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Enum singleton: INSTANCE is the only object, so sp, the cached game info and the work flag are
 * shared across the process. Every accessor opens the file lazily from GalneDexApplication.instance
 * while sp is still null.
 */
public enum SharedPreferencesHelper {
    
    INSTANCE;
    /**
     * The accessors below pass these same strings as literals rather than through the constants,
     * so renaming a key here means changing every literal use as well.
     */
    private static final String APP_START_TIMES = "app_start_times";
    private static final String CONFIG_INFO_KEY = "config_info_key";
    private static final String GESTURELOCKHIDE_KEY = "gesturelockhide_key";
    /**
     * Status values 1 and 2 record an open or closed choice, and lock status 0 means never set,
     * which insert() writes. In the shown code only checkNeedLock tests a status, and it compares
     * against 1.
     */
    public static final int GESTURELOCKHIDE_KEY_STATUS_SET_CLOSE = 2;
    public static final int GESTURELOCKHIDE_KEY_STATUS_SET_OPEN = 1;
    private static final String GESTURELOCK_KEY = "gesturelock_key";
    public static final int GESTURELOCK_KEY_STATUS_SET_CLOSE = 2;
    public static final int GESTURELOCK_KEY_STATUS_SET_OPEN = 1;
    public static final int GESTURELOCK_KEY_STATUS_UNSET = 0;
    private static final String GESTURELOCK_PASSWORD = "gesturelock_passowrd";
    private static final String IS_LONGHOME_KEY = "is_longhome_key01";
    private static final String LAST_CONNECT_TIME = "LAST_CONNECT_TIME";
    private static final String LOGIN_PROTECT_USER_GUIDE = "";
    private static final String NEED_LOCK_KEY = "need_lock_key01";
    private static final String NEW_TAG_SECURITY_KEY = "new_tag_security_key";
    private static final String NICK_NAME = "nickName";
    private static final String PAY_SENSITIVE_TIME_STAMP = "pay_sensitive_time_stamp";
    private static final String PAY_SENSITIVE_WILL_SHOW = "pay_sensitive_will_show";
    private static final String PWOERSET_KEY = "power_new_key01";
    private static final String SHOWSET_KEY = "showSet_key01";
    private Context context;
    /**
     * This is held only in memory and never written to the preferences file. A reset is two
     * separate buffer calls, so a concurrent reader can see the buffer empty between them.
     */
    private StringBuffer cachedGameInfo = new StringBuffer();
    /**
     * This is the name of the preferences file that initCreate opens.
     */
    private String fileName = "yyudbsec";
    /**
     * This field is package-private and stays null until initCreate runs, which is why every
     * accessor checks it first.
     */
    SharedPreferences sp;
    /**
     * This flag is changed only by the synchronized setWorkNow and setWorkEnd.
     */
    private boolean isWork = false;

    private SharedPreferencesHelper() {
    }

    /**
     * Stores the value that getPowerSetNotesStatus reads back, and that getter defaults to 0 when
     * nothing has been stored.
     */
    public void UpdatePowerSetNotesStatus(int status) {
        if (this.sp == null) {
            initCreate(GalneDexApplication.instance);
        }
        Editor editor = this.sp.edit();
        editor.putInt("power_new_key01", status);
        // commit writes synchronously and returns only after the write finishes, so the calling
        // thread waits on disk I/O.
        editor.commit();
    }

    /**
     * This is the writing counterpart of getSetNotesStatus, using the showSet_key01 key.
     */
    public void UpdateSetNotesStatus(int status) {
        if (this.sp == null) {
            initCreate(GalneDexApplication.instance);
        }
        Editor editor = this.sp.edit();
        editor.putInt("showSet_key01", status);
        editor.commit();
    }

    /**
     * Returns "" until resetCachedGameListInfo receives non-empty text, and nothing here checks
     * that the content is JSON.
     */
    public String cachedGameInfoJson() {
        return this.cachedGameInfo.toString();
    }

    /**
     * Returns true only when all three conditions hold: need_lock_key01 is true (default true),
     * the lock status equals 1 (default 0), and a password is stored (default null). For example,
     * status 1 with no stored password gives false. The method is synchronized on INSTANCE, like
     * setWorkNow and setWorkEnd.
     */
    public synchronized boolean checkNeedLock() {
        boolean needLock = false;
        if ((getNeedLock()) && (getGesturelockStatus(0) == 1) && (getGesturelockPasswords(null) != null)) {
            needLock = true;
        }
        return needLock;
    }

    /**
     * Returns "" when no config has been stored, and getConfigInfoByPath treats that as missing.
     */
    public String getConfigInfo() {
        if (this.sp == null) {
            initCreate(GalneDexApplication.instance);
        }
        return this.sp.getString("config_info_key", "");
    }

    /**
     * Looks up a value in the stored config JSON by a "|"-separated path of up to four keys.
     */
    public String getConfigInfoByPath(String path, String defaultValue) {
        // Each level is parsed again from the string that optString returned, so every
        // intermediate value must itself be JSON object text. For example, config {"a":{"b":"x"}}
        // with path "a|b" first gives "{\"b\":\"x\"}" and then "x". A missing key yields "" and
        // stops the walk. A level that is not an object throws JSONException, which leaves result
        // null, so defaultValue is returned. Keys after the fourth are ignored.
        String result = null;
        String value = getConfigInfo();
        if (!TextUtils.isEmpty(value)) {
            // The "|" character is a regex metacharacter, so it has to be escaped for split.
            String[] keys = path.split("\\|");
            try {
                JSONObject root = new JSONObject(value);
                if (keys.length > 0) {
                    value = root.optString(keys[0]);
                } else {
                    value = null;
                }
                if ((keys.length > 1) && (!TextUtils.isEmpty(value))) {
                    value = new JSONObject(value).optString(keys[1]);
                }
                if ((keys.length > 2) && (!TextUtils.isEmpty(value))) {
                    value = new JSONObject(value).optString(keys[2]);
                }
                if ((keys.length > 3) && (!TextUtils.isEmpty(value))) {
                    result = new JSONObject(value).optString(keys[3]);
                } else {
                    result = value;
                }
            } catch (JSONException e) {
            }
        }
        // An empty final value falls back to defaultValue, the same as a parse failure or a
        // missing config.
        if (TextUtils.isEmpty(result)) {
            result = defaultValue;
        }
        return result;
    }

    /**
     * Reads the same gesturelock_passowrd key as getGesturelockPasswords.
     */
    public String getGesturePassword(String defaultValue) {
        if (this.sp == null) {
            initCreate(GalneDexApplication.instance);
        }
        return this.sp.getString("gesturelock_passowrd", defaultValue);
    }

    /**
     * Returns the hide status written by updateGesturelockHideStatus, or defaultValue when none is
     * stored.
     */
    public int getGesturelockHideStatus(int defaultValue) {
        if (this.sp == null) {
            initCreate(GalneDexApplication.instance);
        }
        return this.sp.getInt("gesturelockhide_key", defaultValue);
    }

    public String getGesturelockPasswords(String defaultValue) {
        if (this.sp == null) {
            initCreate(GalneDexApplication.instance);
        }
        return this.sp.getString("gesturelock_passowrd", defaultValue);
    }

    public int getGesturelockStatus(int defaultValue) {
        if (this.sp == null) {
            initCreate(GalneDexApplication.instance);
        }
        return this.sp.getInt("gesturelock_key", defaultValue);
    }

    public boolean getIsLongHome() {
        if (this.sp == null) {
            initCreate(GalneDexApplication.instance);
        }
        return this.sp.getBoolean("is_longhome_key01", false);
    }

    /**
     * The default is true, so checkNeedLock treats a fresh install as needing the lock until
     * setNeedLock(false) is stored.
     */
    public boolean getNeedLock() {
        if (this.sp == null) {
            initCreate(GalneDexApplication.instance);
        }
        return this.sp.getBoolean("need_lock_key01", true);
    }

    /**
     * The userId itself is the key, so nicknames share one key space with the fixed keys in the
     * same file. Returns "" when no nickname is stored.
     */
    public String getNickName(String userId) {
        if (this.sp == null) {
            initCreate(GalneDexApplication.instance);
        }
        return this.sp.getString(userId, "");
    }

    /**
     * Appends two entries in order to whatever the list already holds: the timestamp as an Integer
     * (default 0), then the will-show flag as a Boolean (default false).
     */
    public void getPaySensitive(List<Object> result) {
        if (this.sp == null) {
            initCreate(GalneDexApplication.instance);
        }
        result.add(Integer.valueOf(this.sp.getInt("pay_sensitive_time_stamp", 0)));
        result.add(Boolean.valueOf(this.sp.getBoolean("pay_sensitive_will_show", false)));
    }

    public int getPowerSetNotesStatus() {
        if (this.sp == null) {
            initCreate(GalneDexApplication.instance);
        }
        return this.sp.getInt("power_new_key01", 0);
    }

    /**
     * Returns true until setSecurityNewTag stores false.
     */
    public boolean getSecurityNewTag() {
        if (this.sp == null) {
            initCreate(GalneDexApplication.instance);
        }
        return this.sp.getBoolean("new_tag_security_key", true);
    }

    public int getSetNotesStatus() {
        if (this.sp == null) {
            initCreate(GalneDexApplication.instance);
        }
        return this.sp.getInt("showSet_key01", 0);
    }

    /**
     * Sets back to 0 the counter that updateAppStartTimes moves.
     */
    public void initAppStartTimes() {
        if (this.sp == null) {
            initCreate(GalneDexApplication.instance);
        }
        this.sp.edit().putInt("app_start_times", 0).commit();
    }

    /**
     * Throws NullPointerException on a null context, and calling it again replaces sp. The lazy
     * paths pass GalneDexApplication.instance, so they throw here if that is still null.
     */
    public void initCreate(Context context) {
        if (context == null) {
            throw new NullPointerException("SharedPreferencesHelper.initCreate context is null!");
        }
        this.sp = context.getSharedPreferences(this.fileName, 0);
    }

    /**
     * Writes lock status 0, the unset value, so checkNeedLock returns false from then on.
     */
    public void insert() {
        updateGesturelockStatus(0);
    }

    /**
     * Returns true when more than 600000 ms (ten minutes) have passed since updateLastConnectTime
     * stored a time. For example, stored 1,000,000 and now 1,700,000 gives 700000, which is
     * greater, so true. When nothing is stored, the default is now itself, the difference is 0 and
     * the result is false.
     */
    public boolean isNeedReconnect() {
        if (this.sp == null) {
            initCreate(GalneDexApplication.instance);
        }
        long now = System.currentTimeMillis();
        if (now - this.sp.getLong("LAST_CONNECT_TIME", now) > 600000L) {
            return true;
        }
        return false;
    }

    /**
     * Returns true until updateLoginProtectGuide stores false.
     */
    public boolean isNeedShowLoginProtectGuide() {
        if (this.sp == null) {
            initCreate(GalneDexApplication.instance);
        }
        return this.sp.getBoolean("", true);
    }

    /**
     * Clears the buffer first and appends only non-empty text, so null or "" leaves the cache
     * empty.
     */
    public void resetCachedGameListInfo(String info) {
        this.cachedGameInfo.delete(0, this.cachedGameInfo.length());
        if (!TextUtils.isEmpty(info)) {
            this.cachedGameInfo.append(info);
        }
    }

    public void setIsLongHome(boolean isLongHome) {
        if (this.sp == null) {
            initCreate(GalneDexApplication.instance);
        }
        Editor editor = this.sp.edit();
        editor.putBoolean("is_longhome_key01", isLongHome);
        editor.commit();
    }

    public void setNeedLock(boolean needLock) {
        if (this.sp == null) {
            initCreate(GalneDexApplication.instance);
        }
        Editor editor = this.sp.edit();
        editor.putBoolean("need_lock_key01", needLock);
        editor.commit();
    }

    /**
     * The userId is the key, so a later call with the same id overwrites the earlier nickname.
     */
    public void setNickName(String userId, String nickName) {
        if (this.sp == null) {
            initCreate(GalneDexApplication.instance);
        }
        this.sp.edit().putString(userId, nickName).commit();
    }

    /**
     * Both values go into one Editor and a single commit, so they are stored together.
     */
    public void setPaySensitive(int timeStamp, boolean willShow) {
        if (this.sp == null) {
            initCreate(GalneDexApplication.instance);
        }
        Editor editor = this.sp.edit();
        editor.putInt("pay_sensitive_time_stamp", timeStamp);
        editor.putBoolean("pay_sensitive_will_show", willShow);
        editor.commit();
    }

    public void setSecurityNewTag(boolean isNew) {
        if (this.sp == null) {
            initCreate(GalneDexApplication.instance);
        }
        this.sp.edit().putBoolean("new_tag_security_key", isNew).commit();
    }

    public synchronized void setWorkEnd() {
        this.isWork = false;
    }

    public synchronized void setWorkNow() {
        this.isWork = true;
    }

    /**
     * Returns the new count. For example, stored 3 becomes 4 when increase is true and 2 when it
     * is false. There is no lower bound, so decreasing from 0 stores -1.
     */
    public int updateAppStartTimes(boolean increase) {
        if (this.sp == null) {
            initCreate(GalneDexApplication.instance);
        }
        int times = this.sp.getInt("app_start_times", 0);
        int newTimes;
        if (increase) {
            newTimes = 1 + times;
            this.sp.edit().putInt("app_start_times", newTimes).commit();
        } else {
            newTimes = -1 + times;
            this.sp.edit().putInt("app_start_times", newTimes).commit();
        }
        return newTimes;
    }

    /**
     * Replaces the whole JSON text that getConfigInfoByPath parses, and nothing is validated here.
     */
    public void updateConfigInfo(String configInfo) {
        if (this.sp == null) {
            initCreate(GalneDexApplication.instance);
        }
        Editor editor = this.sp.edit();
        editor.putString("config_info_key", configInfo);
        editor.commit();
    }

    public void updateGesturelockHideStatus(int status) {
        if (this.sp == null) {
            initCreate(GalneDexApplication.instance);
        }
        Editor editor = this.sp.edit();
        editor.putInt("gesturelockhide_key", status);
        editor.commit();
    }

    public void updateGesturelockPasswords(String password) {
        if (this.sp == null) {
            initCreate(GalneDexApplication.instance);
        }
        Editor editor = this.sp.edit();
        editor.putString("gesturelock_passowrd", password);
        editor.commit();
    }

    public void updateGesturelockStatus(int status) {
        if (this.sp == null) {
            initCreate(GalneDexApplication.instance);
        }
        Editor editor = this.sp.edit();
        editor.putInt("gesturelock_key", status);
        editor.commit();
    }

    /**
     * Stores wall-clock milliseconds, which isNeedReconnect later compares against.
     */
    public void updateLastConnectTime() {
        if (this.sp == null) {
            initCreate(GalneDexApplication.instance);
        }
        long now = System.currentTimeMillis();
        this.sp.edit().putLong("LAST_CONNECT_TIME", now).commit();
    }

    /**
     * Sets the guide flag to false, so isNeedShowLoginProtectGuide returns false from then on.
     */
    public void updateLoginProtectGuide() {
        if (this.sp == null) {
            initCreate(GalneDexApplication.instance);
        }
        Editor editor = this.sp.edit();
        editor.putBoolean("", false);
        editor.commit();
    }
}
