/*
 * Serialises a QR-code bind request: account, passport, token and qrId go as strings after the
 * YYReq base fields, then the extra block, and read mirrors that order. Unlike the other requests
 * here, it overrides getService to name its own service alongside its fixed command number, and
 * its reply is a plain YYRes.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import android.util.Log;

import com.yy.yyudbsec.protocol.pack.PacketReader;
import com.yy.yyudbsec.protocol.pack.PacketWriter;

import java.io.Serializable;
import java.util.Locale;

/**
 * <pre>
 * 二维码绑定密保帐号
 * 关联res：{@link YYRes}
 * req字段：
 * account/passport/token/qr_id
 * </pre>
 *
 * @see YYRes
 */
public class QRBindReq extends YYReq implements Serializable {
    public String account;
    public String passport;
    public String token;
    public String qrId;

    @Override
    public void write(PacketWriter writer) {
        if (writer == null) {
            Log.i("pack", this.getClass().getSimpleName() + " pack failed");
            return;
        }
        super.write(writer);

        // Each writeString returns the writer, so the four calls chain, and the chain order is the
        // wire order that read expects.
        writer.writeString(account)
                .writeString(passport)
                .writeString(token)
                .writeString(qrId);

        super.packExtra(writer);
    }

    @Override
    public void read(PacketReader reader) {
        if (reader == null) {
            Log.i("unpack", this.getClass().getSimpleName() + " unpack failed");
            return;
        }
        super.read(reader);

        this.account = reader.readString();
        this.passport = reader.readString();
        this.token = reader.readString();
        this.qrId = reader.readString();

        super.unpackExtra(reader);
    }

    @Override
    public String getService() {
        return "lgqrlogin";
    }

    @Override
    public int getCommand() {
        return 251687657;
    }

    @Override
    public String getDescription() {
        // account and token stay out of the description.
        return String.format(Locale.getDefault(),
                "passport=%s,qr_id=%s",
                this.passport,
                this.qrId);
    }
}
