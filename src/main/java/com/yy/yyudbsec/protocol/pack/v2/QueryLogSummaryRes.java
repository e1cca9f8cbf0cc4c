/*
 * Carries a response holding `user` and `period` strings and an int `count` after the inherited
 * base fields, plus a result-code table. `write` and `read` share one order: base fields, `user`,
 * `period`, `count`, then the base extra step. The table matches `QueryLogDetailRes`'s rows plus a
 * user-not-exist row. No description override appears here.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import android.util.Log;

import com.yy.yyudbsec.protocol.ProtocolConstants;
import com.yy.yyudbsec.protocol.pack.PacketReader;
import com.yy.yyudbsec.protocol.pack.PacketWriter;

import java.io.Serializable;

public class QueryLogSummaryRes extends UIActionRes implements Serializable {
    public String user;
    public String period;
    public int count;

    @Override
    public void write(PacketWriter writer) {
        // A null writer is logged at info level and skipped without an exception.
        if (writer == null) {
            Log.i("pack", getClass().getSimpleName() + " pack failed");
            return;
        }

        super.write(writer);
        // Two strings precede the int `count`, and `read` consumes them in the same order.
        writer.writeString(user)
                .writeString(period)
                .writeInt(count);

        super.packExtra(writer);
    }

    @Override
    public void read(PacketReader reader) {
        if (reader == null) {
            Log.i("unpack", getClass().getSimpleName() + " unpack failed");
            return;
        }

        super.read(reader);
        user = reader.readString();
        period = reader.readString();
        // `count` is read last before the extra step, mirroring `write`.
        count = reader.readInt();

        super.unpackExtra(reader);
    }

    @Override
    public int[][] getCodeTable() {
        // Each row holds a leading value, a server code and an `AQRES` constant, such as 1270002
        // listed with `AQRES_USER_NOT_EXIST`. A new array is built on every call.
        return new int[][] {
                {0, 0, ProtocolConstants.ResultCodes.AQRES_SUCCESS},
                {1, 1270002, ProtocolConstants.ResultCodes.AQRES_USER_NOT_EXIST},

                {1, 1270031, ProtocolConstants.ResultCodes.AQRES_TOKEN_ERR},

                {1, 1270091, ProtocolConstants.ResultCodes.AQRES_DB_ERR},
                {1, 1270092, ProtocolConstants.ResultCodes.AQRES_PARAM_ERR},
                {1, 1270100, ProtocolConstants.ResultCodes.AQRES_SERVICE_DESCRIBE},
                {1, 1279900, ProtocolConstants.ResultCodes.AQRES_UNKNOWN_ERR},

                {8, 1270032, ProtocolConstants.ResultCodes.AQRES_DEVICE_ERR},
                {8, 1270033, ProtocolConstants.ResultCodes.AQRES_AIID_ERR}
        };
    }
}
