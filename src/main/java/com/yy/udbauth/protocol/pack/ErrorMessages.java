/*
 * Maps a numeric result code to a user-facing Chinese message, falling back to the caller's text
 * when no fixed message exists.
 */
package com.yy.udbauth.protocol.pack;

public class ErrorMessages {
    /**
     * Code 0, 1299900, and 1290001 through 1290011 except 1290003 return fixed text; 1290003 and
     * any unlisted code return defalutMessage unchanged, even when it is null. For example,
     * getErrorMessage(1290003, "x") returns "x". Codes 1290004 and 1290005 share one text, and so
     * do 1290006 and 1290007.
     */
    public static String getErrorMessage(int code, String defalutMessage){
        String errorMsg;
        switch (code) {
            case 0:
                errorMsg = "成功\t";
                break;
            case 1299900:
                errorMsg = "未知错误\t";
                break;
            case 1290001:
                errorMsg = "应用签名错误，不合法的应用";
                break;
            case 1290002:
                errorMsg = "该应用未注册，请先注册";
                break;
            case 1290003:
                errorMsg = defalutMessage;
                break;
            case 1290004:
                errorMsg = "该帐号已在其它设备登录，请到Example安全中心处理";
                break;
            case 1290005:
                errorMsg = "该帐号已在其它设备登录，请到Example安全中心处理";
                break;
            case 1290006:
                errorMsg = "凭证错误，请重试";
                break;
            case 1290007:
                errorMsg = "凭证错误，请重试";
                break;
            case 1290008:
                errorMsg = "用户不存在";
                break;
            case 1290009:
                errorMsg = "服务错误";
                break;
            case 1290010:
                errorMsg = "参数错误\t";
                break;
            case 1290011:
                errorMsg = "授权登录被封禁，暂不可用";
                break;
            default:
                errorMsg = defalutMessage;
                break;
        }
        return errorMsg;
    }
}
