/*
 * Carries the reply to a game-lock request: after the YYRes header comes one status int, then the
 * YYRes extra trailer. Because it extends UIActionRes, reading it also resolves uiStatus and
 * messageResId from resCode, using the rows returned by getCodeTable.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import android.util.Log;

import com.yy.yyudbsec.protocol.ProtocolConstants;
import com.yy.yyudbsec.protocol.pack.PacketReader;
import com.yy.yyudbsec.protocol.pack.PacketWriter;

import java.io.Serializable;
import java.util.Locale;

/**
 * 设置游戏登录锁定服务的应答包
 */
public class SetGameLockRes extends UIActionRes implements Serializable {
    /** 锁定状态 */
    public int statusRes;

    @Override
    public void write(PacketWriter w) {
        if (w == null) {
            Log.i("pack", getClass().getSimpleName() + " pack failed");
            return;
        }
        super.write(w);
        w.writeInt(statusRes);
        super.packExtra(w);
    }

    @Override
    public void read(PacketReader r) {
        if (r == null) {
            Log.i("unpack", getClass().getSimpleName() + " unpack failed");
            return;
        }
        // UIActionRes.read reads the header and resolves the UI status before the body is read;
        // that is sound because resolution needs only resCode, which the header holds.
        super.read(r);
        statusRes = r.readInt();
        super.unpackExtra(r);
    }

    @Override
    public String getDescription() {
        return String.format(Locale.getDefault(), "statusRes=%d", statusRes);
    }

    /**
     * Lists the same eight rows as the UIActionRes default. For example, resCode 1270033 gives
     * uiStatus 8 and AQRES_AIID_ERR, while 1270020 is absent and falls back to ResultMessages.
     */
    @Override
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
