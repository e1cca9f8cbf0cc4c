/*
 * Encodes and decodes the security-score query request under command 184582121. Although passport
 * is declared first, the wire order is token, passport, scoreInfo. write and read must keep that
 * sequence identical, or each string lands in the wrong field.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import android.util.Log;

import com.yy.yyudbsec.protocol.pack.PacketWriter;
import com.yy.yyudbsec.protocol.pack.PacketReader;

import java.io.Serializable;
import java.util.Locale;

public class QueryUserSecScoreReq extends YYReq implements Serializable {
    /**
     * Sent second, after token, despite being declared first.
     */
    public String passport;
    public String token;
    public String scoreInfo;
    
    @Override
    public int getCommand() {
        return 184582121;
    }
    
    @Override
    public String getDescription() {
        // Logs passport alone, for example "passport=p1". The token is not included.
        return String.format(Locale.getDefault(), "passport=%s", passport);
    }
    
    @Override
    public void write(PacketWriter writer) {
        if (writer == null) {
            Log.i("pack", getClass().getSimpleName() + " pack failed");
            return;
        }
        super.write(writer);
        // The string order here is the one read relies on.
        writer.writeString(token)
                .writeString(passport)
                .writeString(scoreInfo);
        super.packExtra(writer);
    }
    
    @Override
    public void read(PacketReader reader) {
        if (reader == null) {
            Log.i("unpack", getClass().getSimpleName() + " unpack failed");
            return;
        }
        super.read(reader);
        this.token = reader.readString();
        this.passport = reader.readString();
        this.scoreInfo = reader.readString();
        super.unpackExtra(reader);
    }
}
