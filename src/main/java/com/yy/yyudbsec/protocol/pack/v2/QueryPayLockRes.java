/*
 * Carries the pay-lock status as a single int after the base reply fields, and formats it for
 * logging. write and read put that int in the same place, between the base data and the extras.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import android.util.Log;

import com.yy.yyudbsec.protocol.pack.PacketWriter;
import com.yy.yyudbsec.protocol.pack.PacketReader;

import java.io.Serializable;
import java.util.Locale;

/**
 * resp of QueryPayLockReq
 */
public class QueryPayLockRes extends YYRes implements Serializable {
    public int status;
    
    @Override
    public String getDescription() {
        // A status of 2 gives "statusRes=2". Because the default locale is used, the digits follow
        // the device's locale.
        return String.format(Locale.getDefault(), "statusRes=%d", status);
    }
    
    @Override
    public void write(PacketWriter writer) {
        if (writer == null) {
            Log.i("pack", getClass().getSimpleName() + " pack failed");
            return;
        }
        super.write(writer);
        writer.writeInt(status);
        super.packExtra(writer);
    }
    
    @Override
    public void read(PacketReader reader) {
        if (reader == null) {
            Log.i("unpack", getClass().getSimpleName() + " unpack failed");
            return;
        }
        super.read(reader);
        // This read must stay before unpackExtra, matching write, which packs the int ahead of the
        // extras.
        this.status = reader.readInt();
        super.unpackExtra(reader);
    }
}
