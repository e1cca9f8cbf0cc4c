/*
 * Builds a request carrying `token`, `user`, `logId` and `data` strings. `write` and `read`
 * process the base fields, these four strings and then the base extra step in the same order. The
 * request uses a fixed command number, and its description shows only `user` and `data`.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import android.util.Log;

import com.yy.yyudbsec.protocol.pack.PacketReader;
import com.yy.yyudbsec.protocol.pack.PacketWriter;

import java.io.Serializable;
import java.util.Locale;

public class QueryLogDetailReq extends YYReq implements Serializable {
    public String token;
    public String user;
    public String logId;
    public String data;

    @Override
    public void write(PacketWriter writer) {
        // A null writer is logged at info level; nothing is written and no exception propagates.
        if (writer == null) {
            Log.i("pack", getClass().getSimpleName() + " pack failed");
            return;
        }

        super.write(writer);
        // The four strings go out as `token`, `user`, `logId`, `data`. `read` must keep this
        // order, since adjacent strings are indistinguishable on the wire.
        writer.writeString(token)
                .writeString(user)
                .writeString(logId)
                .writeString(data);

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
        user = reader.readString();
        logId = reader.readString();
        data = reader.readString();

        super.unpackExtra(reader);
    }

    @Override
    public int getCommand() {
        // A fixed command number for this request type.
        return 989888489;
    }

    @Override
    public String getDescription() {
        // For example, `user` `"a"` with a null `data` yields `"user=a,data=null"`; `token` and
        // `logId` are left out.
        return String.format(Locale.getDefault(),"user=%s,data=%s",user,data);
    }

}
