/*
 * Builds a request carrying `token`, `user` and `date` strings and an int `logType`. `write` and
 * `read` process the base fields, those four values and then the base extra step in the same
 * order. The request uses a fixed command number, and its description shows `user` and `logType`.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import android.util.Log;

import com.yy.yyudbsec.protocol.pack.PacketReader;
import com.yy.yyudbsec.protocol.pack.PacketWriter;

import java.io.Serializable;
import java.util.Locale;

public class QueryLogSummaryReq extends YYReq implements Serializable {
    public String token;
    public String user;
    public String date;
    public int logType;

    @Override
    public void write(PacketWriter writer) {
        // A null writer is logged and the method returns; nothing is written.
        if (writer == null) {
            Log.i("pack", getClass().getSimpleName() + " pack failed");
            return;
        }

        super.write(writer);
        // Three strings then one int. `read` must follow the same sequence, or `logType` would be
        // read from the wrong bytes.
        writer.writeString(token)
                .writeString(user)
                .writeString(date)
                .writeInt(logType);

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
        date = reader.readString();
        logType = reader.readInt();

        super.unpackExtra(reader);
    }

    @Override
    public int getCommand() {
        // A fixed command number for this request type.
        return 956334057;
    }

    @Override
    public String getDescription(){
        // For example, `user` `"u"` with `logType` 3 formats as `"user=u,log_type=3"`.
        return String.format(Locale.getDefault(),"user=%s,log_type=%d",
                user, logType);
    }
}
