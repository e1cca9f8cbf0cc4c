/*
 * Builds a request carrying a `token`, a `passport` and a `gameId`. `write` and `read` process the
 * base fields, these three strings and then the base extra step in the same order. The request is
 * identified by a fixed command number.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import android.util.Log;

import com.yy.yyudbsec.protocol.pack.PacketReader;
import com.yy.yyudbsec.protocol.pack.PacketWriter;

import java.io.Serializable;
import java.util.Locale;

public class QueryGameLockReq extends YYReq implements Serializable {
    public String token;
    public String passport;
    public String gameId;

    @Override
    public void write(PacketWriter writer) {
        // A null writer is logged and skipped; nothing is written.
        if (writer == null) {
            Log.i("pack", getClass().getSimpleName() + " pack failed");
            return;
        }

        super.write(writer);
        // The order is `token`, `passport`, `gameId`, and `read` must take the three strings back
        // in that same order.
        writer.writeString(token)
                .writeString(passport)
                .writeString(gameId);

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
        passport= reader.readString();
        gameId = reader.readString();

        super.unpackExtra(reader);
    }

    @Override
    public int getCommand() {
        // A fixed command number for this request type.
        return 587235305;
    }

    @Override
    public String getDescription() {
        // Only `passport` is formatted, so `token` and `gameId` stay out of the description.
        return String.format(Locale.getDefault(),"passport=%s",passport);
    }
}
