/*
 * Manages the local SQLite file "Token.db" through ORMLite at schema version 10. On a fresh
 * install it creates the account and token tables. On upgrade it picks one routine by the old
 * version, and that routine rebuilds the account table in a single transaction: it renames the
 * table to a temp name, creates it again from the current AccountData mapping, copies a fixed
 * column list across and drops the temp table. The DAOs are created on first use and cached until
 * close().
 */
package com.yy.yyudbsec.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.yy.yyudbsec.utils.LogUtils2;

import java.sql.SQLException;

public class DBHelper extends OrmLiteSqliteOpenHelper {

	private static final String DATABASE_NAME = "Token.db";
	/**
	 * Raising this number makes SQLiteOpenHelper call onUpgrade with the stored version as
	 * oldVersion; any old version above 9 falls into the last branch there.
	 */
	private static final int DATABASE_VERSION = 10;

	/**
	 * The migrations rename this table and then insert into this same name after recreating
	 * AccountData's table, so it has to be the table name AccountData maps to.
	 */
	private static String tableName4AccountData = "accountdata";

	/**
	 * Both DAOs stay null until their getter first runs, and close() resets them to null.
	 */
	private Dao<AccountData, String> mAccountDao = null;
	private Dao<TokenData, Integer> mTokenDao = null;

	public DBHelper(Context context) {
		super(context, DATABASE_NAME, null, DATABASE_VERSION);
	}

	@Override
	public void close() {
		super.close();

		// Clearing the DAOs after super.close() makes the getters fetch new DAOs the next time
		// they are called.
		mAccountDao = null;
		mTokenDao = null;
	}

	/**
	 * Creates the account DAO on first call and reuses it afterwards; a SQLException is logged and
	 * rethrown unchecked, so callers need no checked-exception handling.
	 */
	Dao<AccountData, String> getAccountDao() {
		if (null == mAccountDao) {
			try {
				mAccountDao = getDao(AccountData.class);
			} catch (SQLException e) {
				LogUtils2.error(this, "DB getAccount DAO error: " + e);
				throw new RuntimeException(e);
			}
		}
		return mAccountDao;
	}

	/**
	 * Works the same way for TokenData, whose DAO is keyed by the integer mId column.
	 */
	Dao<TokenData, Integer> getTokenDao() {
		if (null == mTokenDao) {
			try {
				mTokenDao = getDao(TokenData.class);
			} catch (SQLException e) {
				LogUtils2.error(this, "DB getToken DAO error: " + e);
				throw new RuntimeException(e);
			}
		}
		return mTokenDao;
	}

	@Override
	public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
		try {
			LogUtils2.debug(this, "create database");
			// Because of IfNotExists, onUpgrade can reuse onCreate for old versions up to 1
			// without failing on tables that already exist.
			TableUtils.createTableIfNotExists(connectionSource, AccountData.class);
			TableUtils.createTableIfNotExists(connectionSource, TokenData.class);
		} catch (SQLException e) {
			LogUtils2.error(this, "DB create table error: " + e);
			throw new RuntimeException(e);
		}
	}

	@Override
	public void onOpen(SQLiteDatabase db) {

	}

	@Override
	public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
		LogUtils2.infoFormat(this, "old version = %d, new version = %d", oldVersion, newVersion);

		// Databases at version 1 or below get their tables created first, and then fall through to
		// the V1–V6 copy below, so onCreate and updateV1ToV6AccountData both run.
		if (oldVersion <= 1) {
            onCreate(database, connectionSource);
		}
		// Exactly one copy routine runs, chosen by oldVersion: up to 6 the first, 7 the second, 8
		// and 9 the third, and anything higher the V10 one; for example, oldVersion 8 runs only
		// updateV8ToV9AccountData.
		if (oldVersion <= 6) {

			updateV1ToV6AccountData(database, connectionSource);
		}else if (oldVersion <= 7) {
			updateV7AccountData(database, connectionSource);
		} else if (oldVersion <= 9) {
			updateV8ToV9AccountData(database, connectionSource);
		} else {
			updateV10AccountData(database, connectionSource);
		}

	}

	/**
	 * Copies only the seven base columns; any column that the current AccountData mapping adds
	 * beyond these gets the new table's default.
	 */
	private void updateV1ToV6AccountData(SQLiteDatabase database, ConnectionSource connectionSource) {
		LogUtils2.debug(this, "updateV1ToV6AccountData");
		try {

			// The transaction covers the rename, create, copy and drop; if any step throws,
			// setTransactionSuccessful is skipped and endTransaction rolls everything back,
			// leaving the table under its old name.
			database.beginTransaction();

            // Renaming first frees the name, so the next call really builds a table with the
            // current columns; otherwise the old table would satisfy IfNotExists and stay
            // unchanged.
            String strsql = "ALTER TABLE " + tableName4AccountData + " RENAME TO " + tableName4AccountData + "_temp";
            database.execSQL(strsql);

            TableUtils.createTableIfNotExists(connectionSource, AccountData.class);
            LogUtils2.debug(this, "Create new table:" + strsql);

            // The INSERT and SELECT column lists pair up by position, so both must list the same
            // columns in the same order; a column missing from the old table makes this statement
            // throw.
            strsql = "INSERT INTO "
                    + tableName4AccountData
                    + "(passport,nick_name,actived,gender,image_url,token,yyuid) SELECT "
                    + "passport,nick_name,actived,gender,image_url,token,yyuid"
                    + " FROM " + tableName4AccountData + "_temp";

            database.execSQL(strsql);
            LogUtils2.debug(this, "insert data to new database");

            strsql = "DROP TABLE IF EXISTS " + tableName4AccountData + "_temp";
            database.execSQL(strsql);
            LogUtils2.debug(this, "drop old database");

			database.setTransactionSuccessful();
		} catch (Exception e) {
			// The exception is printed rather than rethrown, so onUpgrade still returns normally.
			ThrowableExtension.printStackTrace(e);
		} finally {
			database.endTransaction();
		}
	}

	/**
	 * For version 7 tables the copy list also carries status and the three lock-status columns.
	 */
	private void updateV7AccountData(SQLiteDatabase database, ConnectionSource connectionSource) {
		LogUtils2.debug(this, "updateV7AccountData");
		try {

			database.beginTransaction();

			String strsql = "ALTER TABLE " + tableName4AccountData + " RENAME TO " + tableName4AccountData + "_temp";
			database.execSQL(strsql);

			TableUtils.createTableIfNotExists(connectionSource, AccountData.class);
			LogUtils2.debug(this, "Create new table:" + strsql);

			strsql = "INSERT INTO "
					+ tableName4AccountData
					+ "(passport,nick_name,actived,gender,image_url,token,yyuid,status,longinlockstatus,ypaylockstatus,gamelistlockstatus)"
					+ " SELECT "
					+ "passport,nick_name,actived,gender,image_url,token,yyuid,status,longinlockstatus,ypaylockstatus,gamelistlockstatus"
					+ " FROM " + tableName4AccountData + "_temp";

			database.execSQL(strsql);
			LogUtils2.debug(this, "insert data to new database");

			strsql = "DROP TABLE IF EXISTS " + tableName4AccountData + "_temp";
			database.execSQL(strsql);
			LogUtils2.debug(this, "drop old database");

			database.setTransactionSuccessful();
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		} finally {
			database.endTransaction();
		}
	}
	/**
	 * Versions 8 and 9 also carry updatetime, tokennew, updatetimenew and sessiondata.
	 */
	private void updateV8ToV9AccountData(SQLiteDatabase database, ConnectionSource connectionSource) {
		LogUtils2.debug(this, "updateV8ToV9AccountData");
		try {

			database.beginTransaction();

			String strsql = "ALTER TABLE " + tableName4AccountData + " RENAME TO " + tableName4AccountData + "_temp";
			database.execSQL(strsql);

			TableUtils.createTableIfNotExists(connectionSource, AccountData.class);
			LogUtils2.debug(this, "Create new table:" + strsql);

			strsql = "INSERT INTO "
					+ tableName4AccountData
					+ "(passport,nick_name,actived,gender,image_url,token,yyuid,status,longinlockstatus,ypaylockstatus,gamelistlockstatus,updatetime,tokennew,updatetimenew,sessiondata)"
					+ " SELECT "
					+ "passport,nick_name,actived,gender,image_url,token,yyuid,status,longinlockstatus,ypaylockstatus,gamelistlockstatus,updatetime,tokennew,updatetimenew,sessiondata"
					+ " FROM " + tableName4AccountData + "_temp";

			database.execSQL(strsql);
			LogUtils2.debug(this, "insert data to new database");

			strsql = "DROP TABLE IF EXISTS " + tableName4AccountData + "_temp";
			database.execSQL(strsql);
			LogUtils2.debug(this, "drop old database");

			database.setTransactionSuccessful();
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		} finally {
			database.endTransaction();
		}
	}
	/**
	 * Copies every column of the previous list plus mobilemask.
	 */
	private void updateV10AccountData(SQLiteDatabase database, ConnectionSource connectionSource) {
		LogUtils2.debug(this, "updateV10AccountData");
		try {

			database.beginTransaction();

			String strsql = "ALTER TABLE " + tableName4AccountData + " RENAME TO " + tableName4AccountData + "_temp";
			database.execSQL(strsql);

			TableUtils.createTableIfNotExists(connectionSource, AccountData.class);
			LogUtils2.debug(this, "Create new table:" + strsql);

			strsql = "INSERT INTO "
					+ tableName4AccountData
					+ "(passport,nick_name,actived,gender,image_url,token,yyuid,status,longinlockstatus,ypaylockstatus,gamelistlockstatus,updatetime,tokennew,updatetimenew,sessiondata, mobilemask)"
					+ " SELECT "
					+ "passport,nick_name,actived,gender,image_url,token,yyuid,status,longinlockstatus,ypaylockstatus,gamelistlockstatus,updatetime,tokennew,updatetimenew,sessiondata, mobilemask"
					+ " FROM " + tableName4AccountData + "_temp";

			database.execSQL(strsql);
			LogUtils2.debug(this, "insert data to new database");

			strsql = "DROP TABLE IF EXISTS " + tableName4AccountData + "_temp";
			database.execSQL(strsql);
			LogUtils2.debug(this, "drop old database");

			database.setTransactionSuccessful();
		} catch (Exception e) {
			ThrowableExtension.printStackTrace(e);
		} finally {
			database.endTransaction();
		}
	}

}
