/*
 * Translates raw server result codes into local result constants and short text labels through one
 * static lookup table. The static block fills the table once when the class loads, and describe
 * and findCode only read it, so lookups need no setup call. UIActionRes falls back to findCode
 * when a response's own code table has no row for the returned code. describe gives a printable
 * label for any code, known or not.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import com.yy.yyudbsec.protocol.ProtocolConstants;

import java.util.HashMap;
import java.util.Map;

/**
 * SDK 结果消息处理
 */
public class ResultMessages {

    /**
     * Maps each server code to its constant and label, and every key is distinct. Nothing in this
     * class changes the map after the static block. For a code missing from it, describe falls
     * back to the bare number and findCode returns null.
     */
    private static Map<Integer, ResultEntry> entries = new HashMap<>();

    static {
        // Key 0 is the success code and the only key outside the 127xxxx and 114xxxx blocks. It
        // maps to AQRES_SUCCESS, which matches the first row of the UIActionRes code tables.
        entries.put(0, new ResultEntry(ProtocolConstants.ResultCodes.AQRES_SUCCESS, "success"));
        entries.put(1270001, new ResultEntry(ProtocolConstants.ResultCodes.AQRES_BLACKLIST, "blacklist"));
        entries.put(1270002, new ResultEntry(ProtocolConstants.ResultCodes.AQRES_USER_NOT_EXIST, "user_not_exist"));
        entries.put(1270003, new ResultEntry(ProtocolConstants.ResultCodes.AQRES_PASSWD_ERR, "passwd_err"));
        entries.put(1270004, new ResultEntry(ProtocolConstants.ResultCodes.AQRES_ACCOUNT_REBIND_ERR, "ACCOUNT_REBIND_ERR"));
        entries.put(1270005, new ResultEntry(ProtocolConstants.ResultCodes.AQRES_CHG_MOB_RESUBMIT_ERR, "HG_MOB_RESUBMIT_ERR"));

        entries.put(1270010, new ResultEntry(ProtocolConstants.ResultCodes.AQRES_NOT_SECURITY, "NOT_SECURITY"));
        entries.put(1270011, new ResultEntry(ProtocolConstants.ResultCodes.AQRES_AUTHEN_FAIL, "AUTHEN_FAIL"));
        entries.put(1270012, new ResultEntry(ProtocolConstants.ResultCodes.AQRES_MODIFY_PSW_SAME_ERR, "MODIFY_PSW_SAME_ERR"));
        entries.put(1270013, new ResultEntry(ProtocolConstants.ResultCodes.AQRES_MODIFY_PSW_TIMES_LIMIT, "MODIFY_PSW_TIMES_LIMIT"));
        entries.put(1270014, new ResultEntry(ProtocolConstants.ResultCodes.AQRES_MOBILE_INVALID, "MOBILE_INVALID"));
        entries.put(1270015, new ResultEntry(ProtocolConstants.ResultCodes.AQRES_MOBILE_SAME_ERR, "MOBILE_SAME_ERR"));

        entries.put(1270020, new ResultEntry(ProtocolConstants.ResultCodes.AQRES_CODE_ERR, "CODE_ERR"));
        entries.put(1270021, new ResultEntry(ProtocolConstants.ResultCodes.AQRES_CODE_EXPIRED, "CODE_EXPIRED"));
        entries.put(1270022, new ResultEntry(ProtocolConstants.ResultCodes.AQRES_SENT_SMSCODE_LIMIT, "SENT_SMSCODE_LIMIT"));
        entries.put(1270023, new ResultEntry(ProtocolConstants.ResultCodes.AQRES_SENT_SMSCODE_RATE, "SENT_SMSCODE_RATE"));

        entries.put(1270031, new ResultEntry(ProtocolConstants.ResultCodes.AQRES_TOKEN_ERR, "TOKEN_ERR"));
        entries.put(1270032, new ResultEntry(ProtocolConstants.ResultCodes.AQRES_DEVICE_ERR, "DEVICE_ERR"));
        entries.put(1270033, new ResultEntry(ProtocolConstants.ResultCodes.AQRES_AIID_ERR, "AIID_ERR"));
        entries.put(1270034, new ResultEntry(ProtocolConstants.ResultCodes.AQRES_SECRET_EXPIRED, "SECRET_EXPIRED"));

        entries.put(1270091, new ResultEntry(ProtocolConstants.ResultCodes.AQRES_DB_ERR, "DB_ERR"));
        entries.put(1270092, new ResultEntry(ProtocolConstants.ResultCodes.AQRES_PARAM_ERR, "PARAM_ERR"));
        entries.put(1270093, new ResultEntry(ProtocolConstants.ResultCodes.AQRES_SESSION_DATA_ERR, "SESSION_DATA_ERR"));
        entries.put(1270094, new ResultEntry(ProtocolConstants.ResultCodes.AQRES_AUTHEN_CODE_ERR, "AUTHEN_CODE_ERR"));
        entries.put(1270095, new ResultEntry(ProtocolConstants.ResultCodes.AQRES_LOCK_PART_ERR, "LOCK_PART_ERR"));

        entries.put(1270100, new ResultEntry(ProtocolConstants.ResultCodes.AQRES_SERVICE_DESCRIBE, "SERVICE_DESCRIBE"));
        entries.put(1279900, new ResultEntry(ProtocolConstants.ResultCodes.AQRES_UNKNOWN_ERR, "UNKNOWN_ERR"));

        // The 114xxxx block maps to QRRES_ constants, while the 127xxxx block above maps to AQRES_
        // constants. Labels such as TOKEN_ERR appear in both blocks, each tied to a differently
        // named constant.
        entries.put(1140001, new ResultEntry(ProtocolConstants.ResultCodes.QRRES_BLACKLIST, "BLACKLIST"));
        entries.put(1140002, new ResultEntry(ProtocolConstants.ResultCodes.QRRES_USER_NOT_EXIST, "USER_NOT_EXIST"));
        entries.put(1140003, new ResultEntry(ProtocolConstants.ResultCodes.QRRES_MISMATCH_ERR, "MISMATCH_ERR"));
        entries.put(1140004, new ResultEntry(ProtocolConstants.ResultCodes.QRRES_LOGINLOCK, "LOGINLOCK"));

        entries.put(1140011, new ResultEntry(ProtocolConstants.ResultCodes.QRRES_TOKEN_ERR, "TOKEN_ERR"));
        entries.put(1140012, new ResultEntry(ProtocolConstants.ResultCodes.QRRES_DEVICE_ERR, "DEVICE_ERR"));
        entries.put(1140013, new ResultEntry(ProtocolConstants.ResultCodes.QRRES_AIID_ERR, "AIID_ERR"));
        entries.put(1140014, new ResultEntry(ProtocolConstants.ResultCodes.QRRES_SECRET_EXPIRED, "SECRET_EXPIRED"));

        entries.put(1140021, new ResultEntry(ProtocolConstants.ResultCodes.QRRES_DB_ERR, "DB_ERR"));
        entries.put(1140022, new ResultEntry(ProtocolConstants.ResultCodes.QRRES_CACHE_ERR, "CACHE_ERR"));
        entries.put(1140023, new ResultEntry(ProtocolConstants.ResultCodes.QRRES_PARAM_ERR, "PARAM_ERR"));
        entries.put(1140024, new ResultEntry(ProtocolConstants.ResultCodes.QRRES_QRID_EXPIRED, "QRID_EXPIRED"));
        entries.put(1140025, new ResultEntry(ProtocolConstants.ResultCodes.QRRES_QRID_INVALID, "QRID_INVALID"));
        entries.put(1140026, new ResultEntry(ProtocolConstants.ResultCodes.QRRES_STAGE_ERR, "STAGE_ERR"));
        entries.put(1140027, new ResultEntry(ProtocolConstants.ResultCodes.QRRES_SESSION_ID_ERR, "SESSION_ID_ERR"));

        entries.put(1140100, new ResultEntry(ProtocolConstants.ResultCodes.QRRES_SERVICE_DESCRIBE, "SERVICE_DESCRIBE"));
        entries.put(1149900, new ResultEntry(ProtocolConstants.ResultCodes.QRRES_UNKNOWN_ERR, "UNKNOWN_ERR"));
    }

    /**
     * Pairs a local result constant with a text label; both fields are package-private and read
     * directly by describe and findCode.
     */
    public static class ResultEntry {
        int code;
        String message;
        public ResultEntry(int code, String message) {
            this.code = code;
            this.message = message;
        }
    }

    /**
     * Prefixes the label and a colon only for a known code and always ends with the number itself.
     * So describe(1270020) gives "CODE_ERR:1270020", and an unmapped describe(42) gives just "42".
     */
    public static String describe(int code) {
        return (entries.containsKey(code) ? entries.get(code).message + ":" : "") + code;
    }

    /**
     * Returns the mapped constant boxed, or null for an unmapped code. Callers must test for null
     * before unboxing, as UIActionRes does, because unboxing null into an int throws
     * NullPointerException.
     */
    public static Integer findCode(int code) {
        if (entries.containsKey(code)) {
            return entries.get(code).code;
        } else {
            return null;
        }
    }
}
