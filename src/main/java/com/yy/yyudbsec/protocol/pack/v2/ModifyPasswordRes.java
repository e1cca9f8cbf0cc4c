/*
 * Holds the reply to a password change, which has no fields of its own: write and read handle only
 * the UIActionRes base fields and the extra block. getCodeTable pairs the server result codes
 * listed in the class comment with ResultCodes constants, ten rows in all. These run from a
 * repeated new password and a change limit through token, database and parameter errors to the
 * device failures.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import android.util.Log;

import com.yy.yyudbsec.protocol.pack.PacketReader;
import com.yy.yyudbsec.protocol.pack.PacketWriter;

import java.io.Serializable;

import static com.yy.yyudbsec.protocol.ProtocolConstants.ResultCodes.*;

/**
 * <pre>
 * 修改密码
 * 关联req：{@link ModifyPasswordReq}
 *
 * resultCode:
 * 1270012 新密码重复
 * 1270013 修改密码次数超过限制
 * 1270031 令牌不合法
 * 1270091 DB错误
 * 1270092 参数错误
 * 1270100 服务描述符错误
 * 1279900 未知错误
 * 1270032 解密用户设备失败
 * 1270033 无法拉取设备指纹
 * </pre>
 *
 * @see ModifyPasswordReq
 */
public class ModifyPasswordRes extends UIActionRes implements Serializable {
    @Override
    public void write(PacketWriter writer) {
        if (writer == null) {
            Log.i("pack", this.getClass().getSimpleName() + " pack failed");
            return;
        }
        super.write(writer);

        super.packExtra(writer);
    }

    @Override
    public void read(PacketReader reader) {
        if (reader == null) {
            Log.i("unpack", this.getClass().getSimpleName() + " unpack failed");
            return;
        }
        super.read(reader);

        // unpackExtra follows super.read directly, since no reply fields sit between them.
        super.unpackExtra(reader);
    }

    @Override
    public int[][] getCodeTable() {
        // Code 0 maps to AQRES_SUCCESS. The two device codes, 1270032 and 1270033, carry 8 in the
        // first column where the rest carry 1.
        return new int[][]{
                {0, 0, AQRES_SUCCESS},
                {1, 1270012, AQRES_MODIFY_PSW_SAME_ERR},
                {1, 1270013, AQRES_MODIFY_PSW_TIMES_LIMIT},
                {1, 1270031, AQRES_TOKEN_ERR},
                {1, 1270091, AQRES_DB_ERR},
                {1, 1270092, AQRES_PARAM_ERR},
                {1, 1270100, AQRES_SERVICE_DESCRIBE},
                {1, 1279900, AQRES_UNKNOWN_ERR},
                {8, 1270032, AQRES_DEVICE_ERR},
                {8, 1270033, AQRES_AIID_ERR}
        };
    }
}
