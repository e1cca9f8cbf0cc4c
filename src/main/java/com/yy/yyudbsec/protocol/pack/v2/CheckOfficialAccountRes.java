/*
 * Holds the server's reply to the official-account check: one int status sits between the
 * UIActionRes base fields and the extra block. write and read emit and consume the same order
 * (base fields, status, extra), so both methods must change together. getDescription turns status
 * into a word, and getCodeTable pairs the server result codes from the class comment with local
 * ResultCodes constants.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import android.util.Log;

import com.yy.yyudbsec.protocol.pack.PacketReader;
import com.yy.yyudbsec.protocol.pack.PacketWriter;

import java.io.Serializable;
import java.util.Locale;

import static com.yy.yyudbsec.protocol.ProtocolConstants.ResultCodes.*;

/**
 * <pre>
 * 验证是否官方账号
 * 关联req：{@link CheckOfficialAccountReq}
 * res字段：
 *  int status; // 1为官方账号
 * resultCode:
 *  1270002 用户信息不存在
 *  1270031 令牌不合法
 *  1270091 DB错误
 *  1270092 参数错误
 *  1270100 服务描述符错误
 *  1279900 未知错误
 * </pre>
 *
 * @see CheckOfficialAccountReq
 */
public class CheckOfficialAccountRes extends UIActionRes implements Serializable {
    public int status;

    @Override
    public void write(PacketWriter writer) {
        // A null writer is logged and nothing at all is written, not even the base fields.
        if (writer == null) {
            Log.i("pack", this.getClass().getSimpleName() + " pack failed");
            return;
        }
        super.write(writer);
        writer.writeInt(status);
        super.packExtra(writer);
    }

    @Override
    public void read(PacketReader reader) {
        // A null reader is logged and every field, inherited ones included, keeps its previous
        // value.
        if (reader == null) {
            Log.i("unpack", this.getClass().getSimpleName() + " unpack failed");
            return;
        }
        super.read(reader);
        status = reader.readInt();
        super.unpackExtra(reader);
    }

    @Override
    public String getDescription() {
        // Only status 1 counts as official, while 0, 2 or any other value prints "not official".
        return String.format(Locale.getDefault(), "status=%s", status == 1 ? "official" : "not official");
    }

    @Override
    public int[][] getCodeTable() {
        return new int[][]{
                {0, 0, AQRES_SUCCESS},
                {1, 1270002, AQRES_USER_NOT_EXIST},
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
