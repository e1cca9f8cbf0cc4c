/*
 * Builds the request that cancels a QR login, carrying a passport and a QR id. `write` and `read`
 * handle the base fields, then `passport`, then `qrId`, then the base extra step, in matching
 * order. The request is addressed by a fixed command number and the `"lgqrlogin"` service name.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import android.util.Log;

import com.yy.yyudbsec.protocol.pack.PacketReader;
import com.yy.yyudbsec.protocol.pack.PacketWriter;

import java.io.Serializable;
import java.util.Locale;

public class QRCancelReq extends YYReq implements Serializable {
    public String passport;
    public String qrId;

    @Override
    public void write(PacketWriter writer) {
        // A null writer is only logged; the method returns with nothing written.
        if (writer == null) {
            Log.i("pack", getClass().getSimpleName() + " pack failed");
            return;
        }

        super.write(writer);
        // `passport` must precede `qrId` here and in `read`. Both are plain strings, so a swap on
        // one side would exchange their values without any error.
        writer.writeString(passport)
                .writeString(qrId);

        super.packExtra(writer);
    }

    @Override
    public void read(PacketReader reader) {
        if (reader == null) {
            Log.i("unpack", getClass().getSimpleName() + " unpack failed");
            return;
        }

        super.read(reader);
        passport = reader.readString();
        qrId = reader.readString();

        super.unpackExtra(reader);
    }

    @Override
    public int getCommand() {
        // A fixed command number; it differs from `QRScanReq`'s even though both return the same
        // service name.
        return 318796521;
    }

    @Override
    public String getService() {
        return "lgqrlogin";
    }

    @Override
    public String getDescription() {
        return String.format(Locale.getDefault(),"passport=%s,qr_id=%s",
                passport, qrId);
    }
}
