/*
 * Maps numeric server result codes to an Android string resource id and a short ASCII tag, filled
 * once in the static initializer and read through two lookups. getCodeDesc builds a "tag:code"
 * label, while getCodeStringRes returns the resource for display. Codes fall into two families,
 * one starting with 127 and one with 114, which share 0 for success.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import com.yy.yyudbsec.protocol.R;

import java.util.HashMap;
import java.util.Map;

public class ResCode {

    /**
     * Each AQRES value other than success is 1270000 plus a small number, matching
     * MK_BUSERR_CODE(LM_AQCENTER, n); for example AQRES_PASSWD_ERR is 127 * 10000 + 3 = 1270003.
     */
    public static final int AQRES_SUCCESS = 0;
    public static final int AQRES_BLACKLIST = 1270001;
    public static final int AQRES_USER_NOT_EXIST = 1270002;
    public static final int AQRES_PASSWD_ERR = 1270003;
    public static final int AQRES_ACCOUNT_REBIND_ERR = 1270004;
    public static final int AQRES_CHG_MOB_RESUBMIT_ERR = 1270005;
    public static final int AQRES_NOT_SECURITY = 1270010;
    public static final int AQRES_AUTHEN_FAIL = 1270011;
    public static final int AQRES_MODIFY_PSW_SAME_ERR = 1270012;
    public static final int AQRES_MODIFY_PSW_TIMES_LIMIT = 1270013;
    public static final int AQRES_MOBILE_INVALID = 1270014;
    public static final int AQRES_MOBILE_SAME_ERR = 1270015;
    public static final int AQRES_CODE_ERR = 1270020;
    public static final int AQRES_CODE_EXPIRED = 1270021;
    public static final int AQRES_SENT_SMSCODE_LIMIT = 1270022;
    public static final int AQRES_SENT_SMSCODE_RATE = 1270023;
    public static final int AQRES_TOKEN_ERR = 1270031;
    public static final int AQRES_DEVICE_ERR = 1270032;
    public static final int AQRES_AIID_ERR = 1270033;
    public static final int AQRES_SECRET_EXPIRED = 1270034;
    public static final int AQRES_DB_ERR = 1270091;
    public static final int AQRES_PARAM_ERR = 1270092;
    public static final int AQRES_SESSION_DATA_ERR = 1270093;
    public static final int AQRES_AUTHEN_CODE_ERR = 1270094;
    public static final int AQRES_LOCK_PART_ERR = 1270095;
    public static final int AQRES_SERVICE_DESCRIBE = 1270100;
    public static final int AQRES_UNKNOWN_ERR = 1279900;

    /**
     * The QRRES values other than success are 114 * 10000 plus a number, so QRRES_QRID_EXPIRED is
     * 1140000 + 24 = 1140024.
     */
    public static final int QRRES_SUCCESS = 0;
    public static final int QRRES_BLACKLIST = 1140001;
    public static final int QRRES_USER_NOT_EXIST = 1140002;
    public static final int QRRES_MISMATCH_ERR = 1140003;
    public static final int QRRES_LOGINLOCK = 1140004;
    public static final int QRRES_TOKEN_ERR = 1140011;
    public static final int QRRES_DEVICE_ERR = 1140012;
    public static final int QRRES_AIID_ERR = 1140013;
    public static final int QRRES_SECRET_EXPIRED = 1140014;
    public static final int QRRES_DB_ERR = 1140021;
    public static final int QRRES_CACHE_ERR = 1140022;
    public static final int QRRES_PARAM_ERR = 1140023;
    public static final int QRRES_QRID_EXPIRED = 1140024;
    public static final int QRRES_QRID_INVALID = 1140025;
    public static final int QRRES_STAGE_ERR = 1140026;
    public static final int QRRES_SESSION_ID_ERR = 1140027;
    public static final int QRRES_SERVICE_DESCRIBE = 1140100;
    public static final int QRRES_UNKNOWN_ERR = 1149900;

    /**
     * Keyed by result code and written only in the static block below, so after class loading the
     * table stays fixed; a second put with an existing key would replace the earlier entry.
     */
    private static Map<Integer, CodeInfo> codeDesc = new HashMap<>();

    /**
     * Module numbers for the first argument of the MK_ helpers; LM_AQCENTER 127 and LM_QR_LOGIN
     * 114 match the prefixes of the two code families above.
     */
    private static final int SERVERLOGIN_SVID = 233;
    private static final int LM_USERLOCK = 131;
    private static final int LM_AQCENTER = 127;
    private static final int LM_QR_LOGIN = 114;

    static {
        // Each entry pairs a resource id from R.string with the tag that getCodeDesc prints; a
        // code missing here falls back to its bare number and a null resource.
        codeDesc.put(AQRES_SUCCESS, new CodeInfo(R.string.AQRES_SUCCESS, "success"));
        codeDesc.put(AQRES_BLACKLIST, new CodeInfo(R.string.AQRES_BLACKLIST, "blacklist"));
        codeDesc.put(AQRES_USER_NOT_EXIST, new CodeInfo(R.string.AQRES_USER_NOT_EXIST, "user_not_exist"));
        codeDesc.put(AQRES_PASSWD_ERR, new CodeInfo(R.string.AQRES_PASSWD_ERR, "passwd_err"));
        codeDesc.put(AQRES_ACCOUNT_REBIND_ERR, new CodeInfo(R.string.AQRES_ACCOUNT_REBIND_ERR, "ACCOUNT_REBIND_ERR"));

        codeDesc.put(AQRES_CHG_MOB_RESUBMIT_ERR, new CodeInfo(R.string.AQRES_CHG_MOB_RESUBMIT_ERR, "HG_MOB_RESUBMIT_ERR"));
        codeDesc.put(AQRES_NOT_SECURITY, new CodeInfo(R.string.AQRES_NOT_SECURITY, "NOT_SECURITY"));
        codeDesc.put(AQRES_AUTHEN_FAIL, new CodeInfo(R.string.AQRES_AUTHEN_FAIL, "AUTHEN_FAIL"));
        codeDesc.put(AQRES_MODIFY_PSW_SAME_ERR, new CodeInfo(R.string.AQRES_MODIFY_PSW_SAME_ERR, "MODIFY_PSW_SAME_ERR"));
        codeDesc.put(AQRES_MODIFY_PSW_TIMES_LIMIT, new CodeInfo(R.string.AQRES_MODIFY_PSW_TIMES_LIMIT, "MODIFY_PSW_TIMES_LIMIT"));

        codeDesc.put(AQRES_MOBILE_INVALID, new CodeInfo(R.string.AQRES_MOBILE_INVALID, "MOBILE_INVALID"));
        codeDesc.put(AQRES_MOBILE_SAME_ERR, new CodeInfo(R.string.AQRES_MOBILE_SAME_ERR, "MOBILE_SAME_ERR"));
        codeDesc.put(AQRES_CODE_ERR, new CodeInfo(R.string.AQRES_CODE_ERR, "CODE_ERR"));
        codeDesc.put(AQRES_CODE_EXPIRED, new CodeInfo(R.string.AQRES_CODE_EXPIRED, "CODE_EXPIRED"));
        codeDesc.put(AQRES_SENT_SMSCODE_LIMIT, new CodeInfo(R.string.AQRES_SENT_SMSCODE_LIMIT, "SENT_SMSCODE_LIMIT"));

        codeDesc.put(AQRES_SENT_SMSCODE_RATE, new CodeInfo(R.string.AQRES_SENT_SMSCODE_RATE, "SENT_SMSCODE_RATE"));
        codeDesc.put(AQRES_TOKEN_ERR, new CodeInfo(R.string.AQRES_TOKEN_ERR, "TOKEN_ERR"));
        codeDesc.put(AQRES_DEVICE_ERR, new CodeInfo(R.string.AQRES_DEVICE_ERR, "DEVICE_ERR"));
        codeDesc.put(AQRES_AIID_ERR, new CodeInfo(R.string.AQRES_AIID_ERR, "AIID_ERR"));
        codeDesc.put(AQRES_SECRET_EXPIRED, new CodeInfo(R.string.AQRES_SECRET_EXPIRED, "SECRET_EXPIRED"));

        codeDesc.put(AQRES_DB_ERR, new CodeInfo(R.string.AQRES_DB_ERR, "DB_ERR"));
        codeDesc.put(AQRES_PARAM_ERR, new CodeInfo(R.string.AQRES_PARAM_ERR, "PARAM_ERR"));
        codeDesc.put(AQRES_SESSION_DATA_ERR, new CodeInfo(R.string.AQRES_SESSION_DATA_ERR, "SESSION_DATA_ERR"));
        codeDesc.put(AQRES_AUTHEN_CODE_ERR, new CodeInfo(R.string.AQRES_AUTHEN_CODE_ERR, "AUTHEN_CODE_ERR"));
        codeDesc.put(AQRES_LOCK_PART_ERR, new CodeInfo(R.string.AQRES_LOCK_PART_ERR, "LOCK_PART_ERR"));

        codeDesc.put(AQRES_SERVICE_DESCRIBE, new CodeInfo(R.string.AQRES_SERVICE_DESCRIBE, "SERVICE_DESCRIBE"));
        codeDesc.put(AQRES_UNKNOWN_ERR, new CodeInfo(R.string.AQRES_UNKNOWN_ERR, "UNKNOWN_ERR"));

        // There is no put for QRRES_SUCCESS: it equals 0, a key that already holds the AQRES
        // success entry, so a QR success code gets the AQRES text and the tag "success".
        codeDesc.put(QRRES_BLACKLIST, new CodeInfo(R.string.QRRES_BLACKLIST, "BLACKLIST"));
        codeDesc.put(QRRES_USER_NOT_EXIST, new CodeInfo(R.string.QRRES_USER_NOT_EXIST, "USER_NOT_EXIST"));
        codeDesc.put(QRRES_MISMATCH_ERR, new CodeInfo(R.string.QRRES_MISMATCH_ERR, "MISMATCH_ERR"));
        codeDesc.put(QRRES_LOGINLOCK, new CodeInfo(R.string.QRRES_LOGINLOCK, "LOGINLOCK"));
        codeDesc.put(QRRES_TOKEN_ERR, new CodeInfo(R.string.QRRES_TOKEN_ERR, "TOKEN_ERR"));

        codeDesc.put(QRRES_DEVICE_ERR, new CodeInfo(R.string.QRRES_DEVICE_ERR, "DEVICE_ERR"));
        codeDesc.put(QRRES_AIID_ERR, new CodeInfo(R.string.QRRES_AIID_ERR, "AIID_ERR"));
        codeDesc.put(QRRES_SECRET_EXPIRED, new CodeInfo(R.string.QRRES_SECRET_EXPIRED, "SECRET_EXPIRED"));
        codeDesc.put(QRRES_DB_ERR, new CodeInfo(R.string.QRRES_DB_ERR, "DB_ERR"));
        codeDesc.put(QRRES_CACHE_ERR, new CodeInfo(R.string.QRRES_CACHE_ERR, "CACHE_ERR"));

        codeDesc.put(QRRES_PARAM_ERR, new CodeInfo(R.string.QRRES_PARAM_ERR, "PARAM_ERR"));
        codeDesc.put(QRRES_QRID_EXPIRED, new CodeInfo(R.string.QRRES_QRID_EXPIRED, "QRID_EXPIRED"));
        codeDesc.put(QRRES_QRID_INVALID, new CodeInfo(R.string.QRRES_QRID_INVALID, "QRID_INVALID"));
        codeDesc.put(QRRES_STAGE_ERR, new CodeInfo(R.string.QRRES_STAGE_ERR, "STAGE_ERR"));
        codeDesc.put(QRRES_SESSION_ID_ERR, new CodeInfo(R.string.QRRES_SESSION_ID_ERR, "SESSION_ID_ERR"));

        codeDesc.put(QRRES_SERVICE_DESCRIBE, new CodeInfo(R.string.QRRES_SERVICE_DESCRIBE, "SERVICE_DESCRIBE"));
        codeDesc.put(QRRES_UNKNOWN_ERR, new CodeInfo(R.string.QRRES_UNKNOWN_ERR, "UNKNOWN_ERR"));
    }

    /**
     * Value kept per code: resId is the string resource id and eagleCode the tag that getCodeDesc
     * prefixes. The fields are package-private and read directly by both lookups.
     */
    public static class CodeInfo{
        int resId;
        String eagleCode;

        public CodeInfo(int resId, String eagleCode) {
            this.resId = resId;
            this.eagleCode = eagleCode;
        }
    }

    /**
     * Builds a system-level code as internal_code * 10000 + aqerrcode * 100, so
     * MK_SYSERR_CODE(233, 5) gives 2330000 + 500 = 2330500. The int product overflows once
     * internal_code passes about 214748.
     */
    private static int MK_SYSERR_CODE(int internal_code, int aqerrcode)
    {
        return (internal_code * 10000 + aqerrcode * 100);
    }

    /**
     * Builds a business code as module * 10000 + aqerrcode, so MK_BUSERR_CODE(127, 1) gives
     * 1270001, the value of AQRES_BLACKLIST; an aqerrcode above 9999 spills into the module
     * digits.
     */
    private static int MK_BUSERR_CODE(int module, int aqerrcode)
    {
        return module * 10000 + aqerrcode;
    }

    /**
     * Produces "tag:code" for known codes and the bare number otherwise: 1270003 gives
     * "passwd_err:1270003", 1140024 gives "QRID_EXPIRED:1140024", and 42 gives "42".
     */
    public static String getCodeDesc(int code){
        return (codeDesc.containsKey(code) ? (codeDesc.get(code).eagleCode + ":") : "") + code;
    }

    /**
     * Returns null, not 0, for an unknown code, so a caller that unboxes the result to int must
     * check for null first.
     */
    public static Integer getCodeStringRes(int code){
        return codeDesc.containsKey(code) ? codeDesc.get(code).resId : null;
    }

}
