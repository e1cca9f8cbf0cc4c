/*
 * Builds a request carrying `token`, `passport` and `loginId` strings. `write` and `read` process
 * the base fields, these three strings and then the base extra step in matching order. The request
 * uses a fixed command number, and only `passport` appears in its description.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import android.util.Log;

import com.yy.yyudbsec.protocol.pack.PacketReader;
import com.yy.yyudbsec.protocol.pack.PacketWriter;

import java.io.Serializable;
import java.util.Locale;

public class QueryLoginLockReq extends YYReq implements Serializable {
    public String token;
    public String passport;
    public String loginId;

    @Override
    public void write(PacketWriter writer) {
        // A null writer is logged and the method returns without writing anything.
        if (writer == null) {
            Log.i("pack", getClass().getSimpleName() + " pack failed");
            return;
        }

        super.write(writer);
        // The wire order is `token`, `passport`, `loginId`, and `read` follows it exactly.
        writer.writeString(token)
                .writeString(passport)
                .writeString(loginId);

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
        loginId = reader.readString();

        super.unpackExtra(reader);
    }

    @Override
    public int getCommand() {
        // A fixed command number for this request type.
        return 453017577;
    }

    @Override
    public String getDescription() {
        return String.format(Locale.getDefault(),"passport=%s", passport);
    }
}
