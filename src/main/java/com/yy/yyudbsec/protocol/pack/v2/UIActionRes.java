/*
 * Adds UI handling to responses: after the header is read, resCode is matched against a code table
 * to pick a UI status and a string resource ID. getMessage turns that ID into text through an
 * Android Context. Subclasses override getCodeTable to change the rows, and codes missing from the
 * table take their resource ID from ResultMessages.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import android.content.Context;

import com.yy.yyudbsec.protocol.ProtocolConstants;
import com.yy.yyudbsec.protocol.pack.PacketReader;

import java.io.Serializable;

/**
 * SDK UI操作处理应答决议
 *
 */
public abstract class UIActionRes extends YYRes implements Serializable {
    /** 消息状态 */
    public int uiStatus;
    /** 消息资源ID */
    public int messageResId;

    /**
     * Starts from status 1 and AQRES_UNKNOWN_ERR, then takes the first row whose code equals
     * resCode. With no matching row, status stays 1 and only the ID may change: 1270020 yields
     * AQRES_CODE_ERR, while 42 keeps AQRES_UNKNOWN_ERR.
     */
    private void resolveStatus() {
        uiStatus = 1;
        messageResId = ProtocolConstants.ResultCodes.AQRES_UNKNOWN_ERR;
        boolean exists = false;
        int[][] codeTable = getCodeTable();
        for (int[] row : codeTable) {
            // status, code, msg
            try {
                if (resCode == row[1]) {
                    uiStatus = row[0];
                    messageResId = row[2];
                    exists = true;
                    break;
                }
            } catch (Exception ignore) {
            }
        }
        if (!exists) {
            Integer msgValue = ResultMessages.findCode(resCode);
            if (msgValue != null) {
                messageResId = msgValue;
            }
        }
    }

    /**
     * 获取消息描述
     * @param context 上下文，用于定位字符串资源
     * @return 消息描述
     */
    public String getMessage(Context context) {
        // 1270100 (SERVICE_DESCRIBE) 直接使用服务端描述
        if (context != null && resCode != 1270100) {
            try {
                // Only the unknown-error text gets the code appended, ending in "(42)" for resCode
                // 42. If getString throws, the server's description is returned instead.
                if (messageResId == ProtocolConstants.ResultCodes.AQRES_UNKNOWN_ERR) {
                    return context.getString(messageResId) + "(" + resCode + ")";
                } else {
                    return context.getString(messageResId);
                }
            } catch (Exception ignore) {
                return description;
            }
        } else {
            return description;
        }
    }

    /**
     * Replaces YYRes.setCode so a locally set code also sets uiStatus: 0 for code 0, 1 otherwise.
     * messageResId is left unchanged.
     */
    @Override
    public void setCode(int code) {
        resCode = code;
        uiStatus = (code != 0) ? 1 : 0;
    }

    /**
     * Resolution runs right after the header is read, before any subclass body.
     */
    @Override
    public void read(PacketReader r) {
        super.read(r);
        resolveStatus();
    }

    /**
     * 码值表，每行为 {状态, 返回码, 消息资源ID}。
     * @return 码值表
     */

    public int[][] getCodeTable() {
        return new int[][] {
                { 0, 0, ProtocolConstants.ResultCodes.AQRES_SUCCESS },
                { 1, 1270031, ProtocolConstants.ResultCodes.AQRES_TOKEN_ERR },
                { 1, 1270091, ProtocolConstants.ResultCodes.AQRES_DB_ERR },
                { 1, 1270092, ProtocolConstants.ResultCodes.AQRES_PARAM_ERR },
                { 1, 1270100, ProtocolConstants.ResultCodes.AQRES_SERVICE_DESCRIBE },
                { 1, 1279900, ProtocolConstants.ResultCodes.AQRES_UNKNOWN_ERR },
                { 8, 1270032, ProtocolConstants.ResultCodes.AQRES_DEVICE_ERR },
                { 8, 1270033, ProtocolConstants.ResultCodes.AQRES_AIID_ERR },
        };
    }
}
