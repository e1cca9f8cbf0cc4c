/*
 * Carries the response to a QR scan: a `stage` integer and an `appInfo` string after the inherited
 * base fields, plus a result-code table. `write` and `read` follow one sequence: base fields,
 * `stage`, `appInfo`, then the base extra step. Changing either side alone would misalign every
 * later value. The table differs from the bind and cancel tables: it adds user-not-exist,
 * login-lock and blacklist rows and has no token or device rows.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import android.util.Log;

import com.yy.yyudbsec.protocol.ProtocolConstants;
import com.yy.yyudbsec.protocol.pack.PacketReader;
import com.yy.yyudbsec.protocol.pack.PacketWriter;

import java.io.Serializable;
import java.util.Locale;

public class QRScanRes extends UIActionRes implements Serializable {
    public int stage;
    public String appInfo;

    @Override
    public void write(PacketWriter writer) {
        // A null writer is only logged; the method returns without writing.
        if (writer == null) {
            Log.i("pack", getClass().getSimpleName() + " pack failed");
            return;
        }

        super.write(writer);
        // The int comes before the string here, and `read` takes them in that same order.
        writer.writeInt(stage)
                .writeString(appInfo);

        super.packExtra(writer);
    }

    @Override
    public void read(PacketReader reader) {
        if (reader == null) {
            Log.i("unpack", getClass().getSimpleName() + " unpack failed");
            return;
        }

        super.read(reader);
        stage = reader.readInt();
        // `appInfo` is read right after `stage`, mirroring `write`.
        appInfo = reader.readString();

        super.unpackExtra(reader);
    }

    @Override
    public String getDescription() {
        // For example, `stage` 1 with a null `appInfo` formats as `"stage=1,appInfo=null"`,
        // because `%s` prints null as the text `null`.
        return String.format(Locale.getDefault(),"stage=%d,appInfo=%s",stage, appInfo);
    }

    @Override
    public int[][] getCodeTable() {
        // Each row holds a leading value, a server code and a `ResultCodes` constant, such as
        // 1140004 listed with `QRRES_LOGINLOCK`. A new array is returned on every call.
        return new int[][] {
                {0, 0, ProtocolConstants.ResultCodes.QRRES_SUCCESS},
                {1, 1140002, ProtocolConstants.ResultCodes.QRRES_USER_NOT_EXIST},
                {1, 1140024, ProtocolConstants.ResultCodes.QRRES_QRID_EXPIRED},
                {1, 1140025, ProtocolConstants.ResultCodes.QRRES_QRID_INVALID},
                {1, 1140026, ProtocolConstants.ResultCodes.QRRES_STAGE_ERR},
                {1, 1140004, ProtocolConstants.ResultCodes.QRRES_LOGINLOCK},
                {1, 1140022, ProtocolConstants.ResultCodes.QRRES_CACHE_ERR},
                {1, 1140001, ProtocolConstants.ResultCodes.QRRES_BLACKLIST},

                {1, 1140021, ProtocolConstants.ResultCodes.QRRES_DB_ERR},
                {1, 1140023, ProtocolConstants.ResultCodes.QRRES_PARAM_ERR},
                {1, 1140100, ProtocolConstants.ResultCodes.QRRES_SERVICE_DESCRIBE},
                {1, 1149900, ProtocolConstants.ResultCodes.QRRES_UNKNOWN_ERR}
        };
    }
}
