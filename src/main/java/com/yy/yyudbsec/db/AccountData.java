/*
 * Maps one stored account row to an ORMLite table. The passport string is the primary key, and the
 * other annotated fields hold the account's tokens, status and lock flags, profile fields and
 * timestamps. The CN_ constants name columns so that query builders elsewhere can filter and
 * update by column without repeating the literals; tokennew, updatetimenew and gender are named
 * inline instead. clone copies every persisted field from another instance into this one, so a
 * cached object can be refreshed in place.
 */
package com.yy.yyudbsec.db;

import com.j256.ormlite.field.DataType;
import com.j256.ormlite.field.DatabaseField;

public class AccountData {
    public static final String CN_YYUID = "yyuid";

    public static final String CN_ACTIVED = "actived";

    public static final String CN_MALLLOCKSTATUS = "alllockstatus";

    public static final String CN_MYGAMELISTLOCKSTATUS = "gamelistlockstatus";

    public static final String CN_LONGINLOCKSTATUS = "longinlockstatus";

    public static final String CN_YPAYLOCKSTATUS = "ypaylockstatus";

    public static final String CN_NICK_NAME = "nick_name";

    public static final String CN_PASSPORT = "passport";

    public static final String CN_UPDATETIME = "updatetime";

    public static final String CN_IMAGE_URL = "image_url";

    public static final String CN_SESSIONDATA = "sessiondata";

    public static final String CN_YYID = "yyid";

    public static final String CN_MOBILE_MASK = "mobilemask";

    public static final String CN_STATUS = "status";

    public static final String CN_TOKEN = "token";


    /**
     * The passport is the id column, so createOrUpdate and queryForId find rows by it, and two
     * objects with the same passport write to the same row.
     */
    @DatabaseField(columnName = CN_PASSPORT,id=true)
    public String mPassport;

    @DatabaseField(columnName = CN_ACTIVED)
    public boolean mIsActive;

    @DatabaseField(columnName = "tokennew", dataType = DataType.BYTE_ARRAY)
    public byte[] mTokenNew;

    @DatabaseField(columnName = CN_TOKEN, dataType = DataType.BYTE_ARRAY)
    public byte[] mToken;

    /**
     * The column default of 1 is declared for the table; an object built in code starts at the
     * Java default of 0 until a caller sets it.
     */
    @DatabaseField(columnName = CN_STATUS,defaultValue="1")
    public int mTokenStatus;

    @DatabaseField(columnName = "updatetimenew")
    public long mUpdateTimeNew;

    @DatabaseField(columnName = CN_UPDATETIME)
    public long mUpdateTime;

    @DatabaseField(columnName = CN_LONGINLOCKSTATUS,defaultValue="2")
    public int mLoginLockStatus;

    /**
     * The Java initializer of 1 applies to objects built in code, while the column default of 0 is
     * declared separately, so the two can differ.
     */
    @DatabaseField(columnName = CN_MYGAMELISTLOCKSTATUS,defaultValue="0")
    public int mGamelistLockStatus = 1;

    @DatabaseField(columnName = CN_MALLLOCKSTATUS,defaultValue="0")
    public int mAllLockStatus = 0;

    @DatabaseField(columnName = CN_YPAYLOCKSTATUS,defaultValue="0")
    public int mYPayLockStatus;

    @DatabaseField(columnName = CN_YYID)
    public long mYyid;

    @DatabaseField(columnName = CN_YYUID)
    public long mYYUid;

    @DatabaseField(columnName = CN_NICK_NAME)
    public String mNickName;

    @DatabaseField(columnName = "gender",defaultValue="1")
    public int mGender;

    @DatabaseField(columnName = CN_IMAGE_URL)
    public String mImageUrl;

    @DatabaseField(columnName = CN_SESSIONDATA)
    public String mSessionData;

    @DatabaseField(columnName = CN_MOBILE_MASK)
    public String mMobileMask;

    /**
     * Assigns each field by reference, so the token byte arrays are shared with the source rather
     * than duplicated, and later changes to their contents show through in both objects. Copying
     * into an existing object, rather than swapping references, lets every holder of a cached
     * instance see the new values.
     */
    public void clone(AccountData accountData) {

        mPassport = accountData.mPassport;
        mNickName = accountData.mNickName;
        mIsActive = accountData.mIsActive;
        mGender = accountData.mGender;
        mImageUrl = accountData.mImageUrl;
        mToken =accountData.mToken;
        mYYUid = accountData.mYYUid;
        mTokenStatus =  accountData.mTokenStatus;
        mLoginLockStatus = accountData.mLoginLockStatus;
        mYPayLockStatus =accountData.mYPayLockStatus;
        mGamelistLockStatus = accountData.mGamelistLockStatus;
        mAllLockStatus = accountData.mAllLockStatus;
        mUpdateTime = accountData.mUpdateTime;
        mTokenNew = accountData.mTokenNew;
        mUpdateTimeNew = accountData.mUpdateTimeNew;
        mSessionData = accountData.mSessionData;
        mYyid = accountData.mYyid;
        mMobileMask = accountData.mMobileMask;
    }
}
