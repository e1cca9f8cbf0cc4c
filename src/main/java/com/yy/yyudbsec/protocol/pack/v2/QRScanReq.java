/*
 * Builds the request sent when a QR code is scanned, carrying a passport and a QR id. `write` and
 * `read` process the base fields, `passport`, `qrId` and then the base extra step in the same
 * order. The request shares the `"lgqrlogin"` service with `QRCancelReq` but uses its own command
 * number.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import android.util.Log;

import com.yy.yyudbsec.protocol.pack.PacketReader;
import com.yy.yyudbsec.protocol.pack.PacketWriter;

import java.io.Serializable;
import java.util.Locale;

public class QRScanReq extends YYReq implements Serializable {
    public String passport;
    public String qrId;

    @Override
    public void write(PacketWriter writer) {
        // A null writer is logged and ignored, leaving nothing written.
        if (writer == null) {
            Log.i("pack", getClass().getSimpleName() + " pack failed");
            return;
        }

        super.write(writer);
        // Field order is `passport` then `qrId`; `read` relies on the same order, since two
        // adjacent strings cannot be told apart on the wire.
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
        // A fixed command number for this request type, distinct from the cancel request's.
        return 218133225;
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
