/*
 * Carries the response to a QR cancel step: the inherited base fields followed by one `stage`
 * integer, plus a result-code table. `write` emits base fields, `stage`, then the base extra step,
 * and `read` consumes them in that exact order, so the two methods must change together. The code
 * table lists the same rows as `QRBindRes`'s.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import android.util.Log;

import com.yy.yyudbsec.protocol.ProtocolConstants;
import com.yy.yyudbsec.protocol.pack.PacketReader;
import com.yy.yyudbsec.protocol.pack.PacketWriter;

import java.io.Serializable;
import java.util.Locale;

public class QRCancelRes extends UIActionRes implements Serializable {
    public int stage;

    @Override
    public void write(PacketWriter writer) {
        // A null writer is logged at info level and skipped; no exception is raised.
        if (writer == null) {
            Log.i("pack", getClass().getSimpleName() + " pack failed");
            return;
        }

        // Base fields are written before `stage` to match the position `read` expects them in.
        super.write(writer);
        writer.writeInt(stage);

        super.packExtra(writer);
    }

    @Override
    public void read(PacketReader reader) {
        // A null reader leaves `stage` and the base fields unchanged, because the method returns
        // before reading anything.
        if (reader == null) {
            Log.i("unpack", getClass().getSimpleName() + " unpack failed");
            return;
        }

        super.read(reader);
        // `stage` is read right after the base fields, mirroring the `writeInt` in `write`.
        stage = reader.readInt();

        super.unpackExtra(reader);
    }

    @Override
    public String getDescription() {
        // For example, `stage` 2 yields `"stage=2"`; using the default locale means the digits
        // follow that locale's formatting.
        return String.format(Locale.getDefault(),"stage=%d",stage);
    }

    @Override
    public int[][] getCodeTable() {
        // Each row is a leading value, a server code and a `ResultCodes` constant. Only 1140012
        // and 1140013 carry the leading value 8; success is the single row starting with 0.
        return new int[][] {
                {0, 0, ProtocolConstants.ResultCodes.QRRES_SUCCESS},
                {1, 1140003, ProtocolConstants.ResultCodes.QRRES_MISMATCH_ERR},
                {1, 1140022, ProtocolConstants.ResultCodes.QRRES_CACHE_ERR},
                {1, 1140024, ProtocolConstants.ResultCodes.QRRES_QRID_EXPIRED},
                {1, 1140025, ProtocolConstants.ResultCodes.QRRES_QRID_INVALID},
                {1, 1140026, ProtocolConstants.ResultCodes.QRRES_STAGE_ERR},

                {1, 1140011, ProtocolConstants.ResultCodes.QRRES_TOKEN_ERR},
                {1, 1140014, ProtocolConstants.ResultCodes.QRRES_SECRET_EXPIRED},

                {1, 1140021, ProtocolConstants.ResultCodes.QRRES_DB_ERR},
                {1, 1140023, ProtocolConstants.ResultCodes.QRRES_PARAM_ERR},
                {1, 1140100, ProtocolConstants.ResultCodes.QRRES_SERVICE_DESCRIBE},
                {1, 1149900, ProtocolConstants.ResultCodes.QRRES_UNKNOWN_ERR},

                {8, 1140012, ProtocolConstants.ResultCodes.QRRES_DEVICE_ERR},
                {8, 1140013, ProtocolConstants.ResultCodes.QRRES_AIID_ERR}
        };
    }
}
