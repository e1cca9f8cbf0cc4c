/*
 * Builds a request carrying a `token`, a `passport` and an `extra2` string. `write` and `read`
 * process the base fields, these three strings and then the base extra step in identical order. It
 * defines a fixed command number but does not override `getService` here.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import android.util.Log;

import com.yy.yyudbsec.protocol.pack.PacketReader;
import com.yy.yyudbsec.protocol.pack.PacketWriter;

import java.io.Serializable;
import java.util.Locale;

public class QueryCompanyChangeInfoReq extends YYReq implements Serializable {
    public String passport;
    public String token;
    public String extra2;

    @Override
    public void write(PacketWriter writer) {
        // A null writer is logged at info level; nothing is written and the call returns normally.
        if (writer == null) {
            Log.i("pack", getClass().getSimpleName() + " pack failed");
            return;
        }

        super.write(writer);
        // The wire order is `token`, `passport`, `extra2`, which is not the order the fields are
        // declared in; `read` follows this wire order.
        writer.writeString(token)
                .writeString(passport)
                .writeString(extra2);

        super.packExtra(writer);
    }

    @Override
    public void read(PacketReader reader) {
        if (reader == null) {
            Log.i("unpack", getClass().getSimpleName() + " unpack failed");
            return;
        }

        super.read(reader);
        token = reader.readString();
        passport = reader.readString();
        extra2 = reader.readString();

        super.unpackExtra(reader);
    }

    @Override
    public int getCommand() {
        // A fixed command number identifying this request type.
        return 1056997353;
    }

    @Override
    public String getDescription() {
        return String.format(Locale.getDefault(),"passport=%s,extra=%s",passport,extra);
    }
}
