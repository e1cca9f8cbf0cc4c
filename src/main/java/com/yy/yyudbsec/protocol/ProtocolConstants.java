/*
 * Holds the numeric result codes that protocol responses are compared against, split into an AQRES
 * family and a QRRES family inside the nested ResultCodes class. Every value is a large positive
 * int, so none collides with the negative codes of ProtoError. Within each family the values form
 * one run with no gaps, and that run follows the alphabetical order of the constant names rather
 * than the order in which they are declared.
 */
package com.yy.yyudbsec.protocol;

public final class ProtocolConstants {

    /**
     * Nested holder accessed as ProtocolConstants.ResultCodes.X. The 28 AQRES constants cover
     * 2131230924 through 2131230951 and the 18 QRRES constants cover 2131230952 through
     * 2131230969, with each value used exactly once.
     */
    public static final class ResultCodes {
        /**
         * Success is not zero in this table, so a check such as code == 0 never matches it;
         * compare against this constant instead.
         */
        public static final int AQRES_SUCCESS = 2131230948;                                //成功
        public static final int AQRES_PARAM_ERR = 2131230941;                                //参数错误
        public static final int AQRES_DB_ERR = 2131230933;                                //DB错
        public static final int AQRES_CODE_ERR = 2131230931;                                //验证码错误
        public static final int AQRES_MOBILE_INVALID = 2131230936;                             //手机号不可使用
        public static final int AQRES_MOBILE_SAME_ERR = 2131230937;                               //手机号相同
        public static final int AQRES_SENT_SMSCODE_RATE = 2131230945;                                 //获取验证码频率过高
        public static final int AQRES_SENT_SMSCODE_LIMIT = 2131230944;                                //获取验证码次数超限
        public static final int AQRES_AIID_ERR = 2131230926;                                   //AIID错误
        public static final int AQRES_BLACKLIST = 2131230929;                                //帐号已列入黑名单
        public static final int AQRES_UNKNOWN_ERR = 2131230950;                                //未知错误
        public static final int AQRES_AUTHEN_CODE_ERR = 2131230927;                             //双重验证码错误
        public static final int AQRES_AUTHEN_FAIL = 2131230928;                                 //双重认证失败
        public static final int AQRES_DEVICE_ERR = 2131230934;
        public static final int AQRES_TOKEN_ERR = 2131230949;                                //账号券错误
        public static final int AQRES_SESSION_DATA_ERR = 2131230947;
        public static final int AQRES_ACCOUNT_REBIND_ERR = 2131230925;
        public static final int AQRES_USER_NOT_EXIST = 2131230951;                              //帐号不存在
        public static final int AQRES_SECRET_EXPIRED = 2131230943;                             //SECRET过期
        public static final int AQRES_NOT_SECURITY = 2131230940;
        /**
         * The AQRES2 prefix sorts before AQRES_, which is why this constant holds the lowest value
         * of the whole AQRES run.
         */
        public static final int AQRES2_USER_NOT_EXIST_OR_PASSWORD_ERROR = 2131230924;       //用户不存在或密码错误
        public static final int AQRES_CHG_MOB_RESUBMIT_ERR = 2131230930;                          //换绑重提交错误
        public static final int AQRES_LOCK_PART_ERR = 2131230935;
        public static final int AQRES_SERVICE_DESCRIBE = 2131230946;
        public static final int AQRES_PASSWD_ERR = 2131230942;                                                     //密码错误
        public static final int AQRES_CODE_EXPIRED = 2131230932;                                               //验证码过期
        public static final int AQRES_MODIFY_PSW_TIMES_LIMIT = 2131230939;                                 //密码修改次数超过设置的上限
        public static final int AQRES_MODIFY_PSW_SAME_ERR = 2131230938;                                     //要修改的密码和原密码相同

        /**
         * The QRRES run starts right after the last AQRES value, so a new constant in either
         * family needs a value outside both runs to keep every code distinct.
         */
        public static final int QRRES_SUCCESS = 2131230966;                        //成功
        public static final int QRRES_PARAM_ERR = 2131230959;                        //参数错误
        public static final int QRRES_DB_ERR = 2131230955;                        //DB错
        public static final int QRRES_DEVICE_ERR = 2131230956;
        public static final int QRRES_TOKEN_ERR = 2131230967;                        //账号券错误
        public static final int QRRES_AIID_ERR = 2131230952;                       //AIID错误
        public static final int QRRES_STAGE_ERR = 2131230965;                        //STAGE错误
        public static final int QRRES_BLACKLIST = 2131230953;                        //在黑名单中
        public static final int QRRES_SECRET_EXPIRED = 2131230962;                        //SECRET过期
        public static final int QRRES_CACHE_ERR = 2131230954;                        //CACHE错
        public static final int QRRES_QRID_INVALID = 2131230961;                        //QRID非法
        /**
         * QRRES_QRID_EXPIRED sorts before QRRES_QRID_INVALID in name order, hence its value is one
         * lower.
         */
        public static final int QRRES_QRID_EXPIRED = 2131230960;
        public static final int QRRES_MISMATCH_ERR = 2131230958;
        public static final int QRRES_SESSION_ID_ERR = 2131230964;
        public static final int QRRES_LOGINLOCK = 2131230957;                        //登录锁定
        public static final int QRRES_SERVICE_DESCRIBE = 2131230963;
        public static final int QRRES_UNKNOWN_ERR = 2131230968;                        //未知错误
        public static final int QRRES_USER_NOT_EXIST = 2131230969;

    }
}
