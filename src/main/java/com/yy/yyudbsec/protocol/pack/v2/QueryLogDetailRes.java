/*
 * Carries a response holding a `detail` string and a `status` integer after the inherited base
 * fields, plus a result-code table. `write` and `read` move the base fields, `detail`, `status`
 * and then the base extra step in one shared order. The table's rows use the `AQRES` constants
 * rather than the `QRRES` ones.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import android.util.Log;

import com.yy.yyudbsec.protocol.ProtocolConstants;
import com.yy.yyudbsec.protocol.pack.PacketReader;
import com.yy.yyudbsec.protocol.pack.PacketWriter;

import java.io.Serializable;

public class QueryLogDetailRes extends UIActionRes implements Serializable {
    public String detail;
    public int status;

    @Override
    public void write(PacketWriter writer) {
        // A null writer is only logged; the method returns with nothing written.
        if (writer == null) {
            Log.i("pack", getClass().getSimpleName() + " pack failed");
            return;
        }

        super.write(writer);
        // The string comes before the int here, and `read` takes them in the same order.
        writer.writeString(detail)
                .writeInt(status);

        super.packExtra(writer);
    }

    @Override
    public void read(PacketReader reader) {
        if (reader == null) {
            Log.i("unpack", getClass().getSimpleName() + " unpack failed");
            return;
        }

        super.read(reader);
        detail = reader.readString();
        status = reader.readInt();

        super.unpackExtra(reader);
    }

    @Override
    public int[][] getCodeTable() {
        // Each row is a leading value, a server code and an `AQRES` constant, such as 1270031
        // listed with `AQRES_TOKEN_ERR`. Only 1270032 and 1270033 carry the leading value 8.
        return new int[][] {
                {0, 0, ProtocolConstants.ResultCodes.AQRES_SUCCESS},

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
