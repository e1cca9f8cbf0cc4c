/*
 * Keeps stored accounts in step with two in-memory caches, the account list and the active
 * account, and with a single token row that holds the app install id. Reads go through the caches,
 * which are loaded from the shared DBHelper's DAOs when they are empty. Writes go to the database
 * first, then either patch the matching cached object or reload the cache. Most mutators then send
 * a broadcast intent (add, remove, update or change account) so that listeners can refresh.
 * Because mDB is static, a helper must be constructed before any method runs.
 */
package com.yy.yyudbsec.db;

import android.content.Intent;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.yy.android.udbsec.R;
import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.utils.LogUtils2;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 账号
 *
 */
public class AccountDataHelper {
    /**
     * Static, so constructing another helper replaces the database for every instance. Methods
     * dereference it without a null check.
     */
    public static DBHelper mDB;
    /**
     * Stays null until first loaded. An empty list is treated the same as unloaded, so
     * getAllAccount reloads it.
     */
    private List<AccountData> mListAccount;
    /**
     * Null means either not loaded yet or no row flagged active; getActivedAccount retries the
     * query in both cases.
     */
    private AccountData mActiveAccount;

    public AccountDataHelper(DBHelper db) {
        mDB = db;
    }

    // *****************************Account****************************************************//

    /**
     * 添加账号
     */
    public void addAccount(String userId, byte[] password, byte pwdStatus, long yyUid, String deviceID, long updateTime, long yyid) {
        // Only these fields are set, and the rest keep Java defaults. Because createOrUpdate
        // writes the whole object, re-adding an existing passport replaces that row's stored
        // nickname, image and other fields with these defaults.
        AccountData accountData = new AccountData();
        accountData.mPassport = userId;
        accountData.mToken = password;
        accountData.mTokenStatus = pwdStatus;
        accountData.mYYUid = yyUid;
        accountData.mUpdateTime = updateTime;
        accountData.mYyid = yyid;
        updateAccountData(accountData);
        // The token row is written after the account. createIfNotExists keeps the first stored
        // deviceID, so later adds do not change it.
        updateTokenData(deviceID);
        GalneDexApplication.instance.sendBroadcast(new Intent("yy.intent.action.ADD_ACCOUNT"));
    }

    /**
     * 删除账号
     */
    public int deleteAccount(long yyUid) {
        // Deletes every row with this uid, then reloads the list from the database. Unlike
        // deleteInvalidAccount, no other row is made active here; the cached active account is
        // cleared only if it had this uid.
        int res = deleteAccountInner(yyUid);
        updateAllAccount();
        if (mActiveAccount != null && mActiveAccount.mYYUid == yyUid) {
            mActiveAccount =null;
        }
        GalneDexApplication.instance.sendBroadcast(new Intent("yy.intent.action.REMOVE_ACCOUNT"));
        return res;
    }

    /**
     * 删除账号
     * 
     */
    public void deleteInvalidAccount() {
        // Reads the active row straight from the database, not from the cache.
        AccountData accountData = getActivedAccountInner();
        Dao<AccountData, String> dao = mDB.getAccountDao();

        try {
            dao.delete(accountData);
            // If accounts remain, the first one returned by queryForAll becomes active. Otherwise
            // the token row with id 1 is removed, so getAppInstId then returns "".
            if ((int) dao.countOf() > 0) {
                List<AccountData> accountList = dao.queryForAll();
                accountList.get(0).mIsActive = true;
                dao.update(accountList.get(0));
            } else {
                Dao<TokenData, Integer> tokenDao = mDB.getTokenDao();
                tokenDao.deleteById(1);
            }
        } catch (SQLException e) {
            LogUtils2.error(this, "delete account error");
        }
        // Clearing the cache makes the next getActivedAccount query again and pick up the promoted
        // row.
        mActiveAccount = null;
        updateAllAccount();
        GalneDexApplication.instance.sendBroadcast(new Intent("yy.intent.action.REMOVE_ACCOUNT"));
    }

    /**
     * 更新用户头像和昵称
     */
    public void updateUserResource(String nickName, String imageId, long yyUid) {
        Dao<AccountData, String> dao = mDB.getAccountDao();
        UpdateBuilder<AccountData, String> builder = dao.updateBuilder();
        try {
            // Null values are stored as "", but the cached objects below receive the raw
            // arguments. For example, nickName null gives column "" but a cached mNickName of null
            // until the next reload.
            builder.updateColumnValue(AccountData.CN_NICK_NAME,
                    nickName == null ? "" : nickName);
            builder.updateColumnValue(AccountData.CN_IMAGE_URL,
                    imageId == null ? "" : imageId);
            builder.where().eq(AccountData.CN_YYUID, yyUid);
            dao.update(builder.prepare());

            // getAllAccount loads the list first if it is empty. A uid missing from the cache
            // triggers a full reload instead of a patch.
            mListAccount = getAllAccount();
            boolean exist = false;
            for (AccountData a : mListAccount) {
                if (a.mYYUid == yyUid) {
                    exist = true;
                    a.mNickName  =nickName;
                    a.mImageUrl = imageId;
                    break;
                }
            }
            if (!exist) {
                updateAllAccount();
            }
            // May load the active account from the database, which already holds the new values;
            // the patch below then mainly matters for an already-cached object.
            mActiveAccount = getActivedAccount();
            if (mActiveAccount != null && mActiveAccount.mYYUid == yyUid) {
                mActiveAccount.mNickName = nickName;
                mActiveAccount.mImageUrl =imageId;
            }
            GalneDexApplication.instance.sendBroadcast(new Intent("yy.intent.action.UPDATE_ACCOUNT"));
        } catch (SQLException e) {
            LogUtils2.logException(this, e);
        }
    }

    /**
     * 根据uid 更新手机号
     */
    public void updateMobileMask(long yyUid, String mobileMask) {
        Dao<AccountData, String> dao = mDB.getAccountDao();
        UpdateBuilder<AccountData, String> builder = dao.updateBuilder();
        try {
            // Follows the same steps as updateUserResource: write the column by uid, then patch or
            // reload the list and patch the active account.
            builder.updateColumnValue(AccountData.CN_MOBILE_MASK,
                    mobileMask == null ? "" : mobileMask);
            builder.where().eq(AccountData.CN_YYUID, yyUid);
            dao.update(builder.prepare());

            mListAccount = getAllAccount();
            boolean exist = false;
            for (AccountData a : mListAccount) {
                if (a.mYYUid == yyUid) {
                    exist = true;
                    a.mMobileMask = mobileMask;

                    break;
                }
            }
            if (!exist) {
                updateAllAccount();
            }
            mActiveAccount = getActivedAccount();
            if (mActiveAccount != null && mActiveAccount.mYYUid == yyUid) {
                mActiveAccount.mMobileMask = mobileMask;
            }
            GalneDexApplication.instance.sendBroadcast(new Intent("yy.intent.action.UPDATE_ACCOUNT"));
        } catch (SQLException e) {
            LogUtils2.logException(this, e);
        }
    }

    /**
     * 切换活动账号
     */
    public void changeActiveAccount(long oldYYUid, long yyUid) {
    	// Database flags change first, the list is then reloaded, and the new active object is
    	// taken from that fresh list. If no listed account has yyUid, mActiveAccount keeps its
    	// previous value.
    	changeActiveAccountInner(oldYYUid, yyUid);
        updateAllAccount();
        Iterator<AccountData> iter =mListAccount.iterator();
         while(iter.hasNext()){
             AccountData accountData=iter.next();
            if(accountData.mYYUid==yyUid){
                mActiveAccount =accountData;
                break;
            }
        }
        // Sent even when both uids are equal and the inner method changed nothing.
        GalneDexApplication.instance.sendBroadcast(new Intent("yy.intent.action.CHANGE_ACCOUNT"));
    }

    /**
     * 根据yyuid 查找账号信息
     */
    public AccountData getAccountByUid(long yyUid) {
        // The account list cache is loaded first if it is not loaded yet.
        Iterator<AccountData> iter =getAllAccount().iterator();
        // Checks the cached list first and falls back to a direct query, which returns the first
        // row with that uid or null when there is none or the query fails.
        while(iter.hasNext()){
             AccountData accountData=iter.next();
             if(accountData.mYYUid==yyUid){
                return accountData;
             }
        }
        Dao<AccountData, String> dao = mDB.getAccountDao();
        QueryBuilder<AccountData, String> builder = dao.queryBuilder();
        try {
            builder.where().eq(AccountData.CN_YYUID, yyUid);
            List<AccountData> a = dao.query(builder.prepare());
            if (a != null && a.size() > 0) {
                return a.get(0);
            }
        } catch (SQLException e) {
            LogUtils2.errorFormat(this, "DB Query AccountData error!", e);
        }
        return null;
    }

    /**
     * @return 账号数量
     * @throws SQLException
     */
    public long getAccountSize() throws SQLException {
        // Counts database rows, not the cache. Exceptions propagate to the caller here, unlike
        // most methods in this class.
        return mDB.getAccountDao().countOf();
    }

    /**
     * @return 获取活动账号
     */
    public AccountData getActivedAccount() {
        if (mActiveAccount == null) {
            updateActiveAccount();
        }
        return mActiveAccount;
    }

    /**
     * @return 获取全部账号信息
     */
    public List<AccountData> getAllAccount() {
        // With an empty table the list stays empty, so each call queries the database again.
        if (mListAccount == null || mListAccount.size() == 0) {
            updateAllAccount();
        }
        return mListAccount;
    }

    public List<AccountData> getAllUnactivedAccount() {
        // Always queries the database; this result is not cached.
        return getAllUnactivedAccountInner();
    }

    /**
     * 判断该账号是否已经添加
     */
    public boolean isBinded(String passport) {
        Dao<AccountData, String> dao = mDB.getAccountDao();

        try {
            // Looks up by the passport primary key. Both query errors and bad arguments are logged
            // and reported as not bound.
            AccountData data = dao.queryForId(passport);
            if (data == null) {
                return false;
            } else {
                return true;
            }
        } catch (SQLException e) {
            LogUtils2.errorFormat(this, "Query account by id:%s error!", passport);
        } catch (IllegalArgumentException e) {
            LogUtils2
                    .errorFormat(this, "Query account by id:%s IllegalArgumentException error!",
                            passport);
        }
        return false;
    }

    /**
     * 判断该账号是否已经添加
     */
    public boolean isBindedWithUid(long yyUid) {
        Dao<AccountData, String> dao = mDB.getAccountDao();

        try {
            // The literal "yyuid" is the same column that CN_YYUID names.
            List<AccountData> list = dao.queryForEq("yyuid", yyUid);
            if (list == null || list.size() == 0) {
                return false;
            } else {
                return true;
            }
        } catch (SQLException e) {
            LogUtils2.errorFormat(this, "Query account by uid:%s error!", yyUid);
        } catch (IllegalArgumentException e) {
            LogUtils2.errorFormat(this, "Query account by uid:%s IllegalArgumentException error!",
                    yyUid);
        }
        return false;
    }

    public void updateActiveAccount() {
        mActiveAccount = getActivedAccountInner();
    }

    public void updateAllAccount() {
        mListAccount = getAllAccountInner();
    }

    /**
     * @param accountData 更新账号信息至数据库 并更新缓存
     */
    public synchronized void updateAccountData(AccountData accountData) {
        LogUtils2.info(this, "update account data.");
        try {
            Dao<AccountData, String> dao = mDB.getAccountDao();
            // The first account stored becomes active. For example, with an empty table, adding A
            // sets A active; adding B next leaves B's flag as the caller gave it.
            if (dao.countOf() == 0) {
                accountData.mIsActive = true;
            }
            dao.createOrUpdate(accountData);
            boolean exist = false;
            // An empty cache is reloaded whole from the database, which already contains the new
            // row.
            if (mListAccount == null || mListAccount.size() == 0) {
                updateAllAccount();
                updateActiveAccount();
            } else {
                // Matched by uid and copied in place with clone, so existing references to the
                // cached object see the update.
                for (AccountData a : mListAccount) {
                    if (a.mYYUid == accountData.mYYUid) {
                        exist = true;
                        a.clone(accountData);
                        break;
                    }
                }
                if (!exist) {
                    updateAllAccount();
                }
            }
            // Here the cached active account becomes the passed object itself rather than a copy,
            // so later changes the caller makes to it affect the cache.
            if (mActiveAccount == null) {
                updateActiveAccount();
            } else {
                if (mActiveAccount.mYYUid == accountData.mYYUid) {
                    mActiveAccount = accountData;
                }
            }
        } catch (SQLException e) {
            LogUtils2.logException(this, e);
        }
    }

    public void updateAccountTokenStatus(int status) {
        LogUtils2.info(this, "update account data.");
        try {
            Dao<AccountData, String> dao = mDB.getAccountDao();
            // Loads the active account if it is not cached; does nothing when there is none.
            if (getActivedAccount() == null) {
                return;
            }
            // Changes the cached object, then writes the whole object back by its passport key.
            mActiveAccount.mTokenStatus = status;
            dao.createOrUpdate(mActiveAccount);
        } catch (SQLException e) {
            LogUtils2.logException(this, e);
        }
    }

    public void updateAccountStatus(String pwd, byte status) {
        Dao<AccountData, String> dao = mDB.getAccountDao();
        UpdateBuilder<AccountData, String> builder = dao.updateBuilder();
        try {
            // The pwd argument is matched against the passport column. This method sends no
            // broadcast.
            builder.updateColumnValue(AccountData.CN_STATUS, status);
            builder.where().eq(AccountData.CN_PASSPORT, pwd);
            dao.update(builder.prepare());
            mListAccount = getAllAccount();
            for (AccountData a : mListAccount) {
                if (a.mPassport.equals(pwd)) {
                    a.mTokenStatus = status;
                    break;
                }
            }
            AccountData data = getActivedAccount();
            if (data != null && pwd.equals(data.mPassport)) {
                // data and mActiveAccount are the same object after getActivedAccount, so this
                // sets the status on the cached active account.
                mActiveAccount.mTokenStatus = status;
            }

        } catch (SQLException e) {
            LogUtils2.logException(this, e);
        }
    }

    // *****************************Token****************************************************//

    public String getAppInstId() {
        // Returns "" when there is no token row or the query fails.
        String appInstId = "";
        Dao<TokenData, Integer> dao = mDB.getTokenDao();
        try {
            List<TokenData> list = dao.queryForAll();
            if (list != null && list.size() > 0) {
                appInstId = list.get(0).mAppInstId;
            }
        } catch (SQLException e) {
        }
        return appInstId;
    }

    public String showToken() {
        Dao<TokenData, Integer> dao = mDB.getTokenDao();
        try {
            // Falls back to a string resource when there is no token row or the query fails.
            List<TokenData> list = dao.queryForAll();
            if (list.size() > 0) {
                return list.get(0).mAppInstId;
            }
        } catch (SQLException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return GalneDexApplication.instance.getString(R.string.more_item_show_uid);
    }

    private void updateTokenData(String deviceID) {
        LogUtils2.info(this, "update token data.");
        try {
            Dao<TokenData, Integer> dao = mDB.getTokenDao();
            // The token table is used as a single row with id 1, so only the first deviceID stored
            // is kept.
            TokenData data = new TokenData();
            data.mId = 1;
            data.mAppInstId = deviceID;
            dao.createIfNotExists(data);
        } catch (SQLException e) {
            LogUtils2.logException(this, e);
        }
    }

    private AccountData getActivedAccountInner() {
        Dao<AccountData, String> dao = mDB.getAccountDao();
        QueryBuilder<AccountData, String> builder = dao.queryBuilder();
        try {
            // Returns the first row flagged active, or null when none exists or the query fails.
            builder.where().eq(AccountData.CN_ACTIVED, true);
            List<AccountData> a = dao.query(builder.prepare());
            if (a != null && a.size() > 0) {
                return a.get(0);
            }
        } catch (SQLException e) {
            LogUtils2.errorFormat(this, "DB Query AccountData error!", e);
        }
        return null;
    }

    private synchronized List<AccountData> getAllAccountInner() {
        Dao<AccountData, String> dao = mDB.getAccountDao();
        List<AccountData> list = null;
        try {
            // Never returns null; a failed query yields an empty list, which makes getAllAccount
            // retry on its next call.
            list = dao.queryForAll();
        } catch (SQLException e) {
            LogUtils2.errorFormat(this, "DB Query All AccountData error!", e);
        }

        if (list != null) {
            return list;
        }
        return new ArrayList<AccountData>(0);
    }

    private List<AccountData> getAllUnactivedAccountInner() {
        List<AccountData> list = new ArrayList<AccountData>(0);
        Dao<AccountData, String> dao = mDB.getAccountDao();
        QueryBuilder<AccountData, String> builder = dao.queryBuilder();
        try {
            // Returns an empty list when no row is inactive or the query fails.
            builder.where().eq(AccountData.CN_ACTIVED, false);
            List<AccountData> a = dao.query(builder.prepare());
            if (a != null && a.size() > 0) {
                list = a;
            }
        } catch (SQLException e) {
            LogUtils2.errorFormat(this, "DB Query AccountData error!", e);
        }
        return list;
    }

    private void changeActiveAccountInner(long oldYYUid, long newYYUid) {
        // Same uid means nothing to change. Otherwise the new row is marked active before the old
        // one is cleared.
        if (oldYYUid == newYYUid) {
            return;
        }
        try {
            Dao<AccountData, String> dao = mDB.getAccountDao();
            UpdateBuilder<AccountData, String> builder = dao.updateBuilder();
            builder.updateColumnValue(AccountData.CN_ACTIVED,true);
            builder.where().eq(AccountData.CN_YYUID, newYYUid);
            dao.update(builder.prepare());
            builder = dao.updateBuilder();
            builder.updateColumnValue(AccountData.CN_ACTIVED,false);
            builder.where().eq(AccountData.CN_YYUID, oldYYUid);
            dao.update(builder.prepare());
        } catch (SQLException e) {
            LogUtils2.errorFormat(this, "DB Update AccountData error!", e);
        }
    }

    private synchronized int deleteAccountInner(long yyUid) {
        int res = 0;
        Dao<AccountData, String> dao = mDB.getAccountDao();
        DeleteBuilder<AccountData, String> builder = dao.deleteBuilder();
        try {
            // Deletes all rows with this uid and returns how many were removed, or 0 if the delete
            // throws.
            builder.where().eq(AccountData.CN_YYUID, yyUid);
            res = dao.delete(builder.prepare());
        } catch (SQLException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return res;
    }
}
