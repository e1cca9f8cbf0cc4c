/*
 * Encodes and decodes the request that asks for a user's online app, sent under command number
 * 822116329. write emits the base header, then the strings token, user and appName, then the extra
 * block. read consumes the same sequence in the same order, so any field added or moved has to
 * change in both methods together.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import android.util.Log;

import com.yy.yyudbsec.protocol.pack.PacketWriter;
import com.yy.yyudbsec.protocol.pack.PacketReader;

import java.io.Serializable;

/**
 * it is used to query onlineApp.
 */
public class QueryOnlineAppReq extends YYReq implements Serializable {
    /**
     * Session token, placed first on the wire right after the base header.
     */
    public String token;
    /** 账户账号 */
    public String user;
    public String appName;
    
    @Override
    public int getCommand() {
        return 822116329;
    }
    
    @Override
    public String getDescription() {
        // No Locale is passed, so the default formatting applies. A null user prints as "null",
        // and the text keeps its trailing comma, for example "user=u1,".
        return String.format("user=%s,", user);
    }
    
    @Override
    public void write(PacketWriter writer) {
        // With a null writer the method only logs and returns: nothing is written and no exception
        // reaches the caller.
        if (writer == null) {
            Log.i("pack", getClass().getSimpleName() + " pack failed");
            return;
        }
        super.write(writer);
        writer.writeString(token)
                .writeString(user)
                .writeString(appName);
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
        this.user = reader.readString();
        this.appName = reader.readString();
        super.unpackExtra(reader);
    }
}
