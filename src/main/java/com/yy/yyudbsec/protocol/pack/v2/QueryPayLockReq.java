/*
 * Encodes and decodes the pay-lock query request sent under command 520126441. On the wire the
 * fields go token, passport, lockInfo, which is not the order they are declared in. The write
 * chain and the read sequence, not the declarations, define the layout, and the two must stay in
 * step.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import android.util.Log;

import com.yy.yyudbsec.protocol.pack.PacketWriter;
import com.yy.yyudbsec.protocol.pack.PacketReader;

import java.io.Serializable;
import java.util.Locale;

public class QueryPayLockReq extends YYReq implements Serializable {
    /**
     * Declared before token but written and read after it.
     */
    public String passport;
    public String token;
    public String lockInfo;
    
    @Override
    public int getCommand() {
        return 520126441;
    }
    
    @Override
    public String getDescription() {
        // Only passport is logged, so token and lockInfo stay out of the description. For example,
        // passport "p1" gives "passport=p1".
        return String.format(Locale.getDefault(), "passport=%s", passport);
    }
    
    @Override
    public void write(PacketWriter writer) {
        // A null writer is logged and skipped, so the packet gets no body at all.
        if (writer == null) {
            Log.i("pack", getClass().getSimpleName() + " pack failed");
            return;
        }
        super.write(writer);
        writer.writeString(token)
                .writeString(passport)
                .writeString(lockInfo);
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
        this.lockInfo = reader.readString();
        super.unpackExtra(reader);
    }
}
