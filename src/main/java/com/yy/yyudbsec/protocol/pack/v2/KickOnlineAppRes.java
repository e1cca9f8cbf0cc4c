/*
 * Holds the reply to the kick request: a kickId string sits between the UIActionRes base fields
 * and the extra block, and write and read keep that order. getCodeTable has the same nine rows as
 * the official-account reply, each pairing a listed server code with a ResultCodes constant.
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
 * 踢掉另外在线的App
 * 关联req：{@link KickOnlineAppReq}
 * res字段：
 * String kickId; // 被踢者id
 * </pre>
 *
 * @see KickOnlineAppReq
 */
public class KickOnlineAppRes extends UIActionRes implements Serializable {
    public String kickId;

    @Override
    public void write(PacketWriter writer) {
        if (writer == null) {
            Log.i("pack", this.getClass().getSimpleName() + " pack failed");
            return;
        }
        super.write(writer);
        writer.writeString(this.kickId);
        super.packExtra(writer);
    }

    @Override
    public void read(PacketReader reader) {
        if (reader == null) {
            Log.i("unpack", this.getClass().getSimpleName() + " unpack failed");
            return;
        }
        super.read(reader);
        // kickId must be read after the base fields and before unpackExtra, matching its position
        // in write.
        this.kickId = reader.readString();
        super.unpackExtra(reader);
    }

    @Override
    public String getDescription() {
        return String.format(Locale.getDefault(),
                "kickid=%s",
                this.kickId);
    }

    @Override
    public int[][] getCodeTable() {
        // The first row maps code 0 to AQRES_SUCCESS. Codes 1270032 and 1270033 are the two rows
        // whose first column is 8 rather than 1.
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
