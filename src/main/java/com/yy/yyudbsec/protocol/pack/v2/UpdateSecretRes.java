/*
 * Carries the reply with updated session data: after the YYRes header come a byte array, a long
 * update time and a session data string, then the YYRes extra trailer.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import android.util.Log;

import com.yy.yyudbsec.protocol.pack.PacketReader;
import com.yy.yyudbsec.protocol.pack.PacketWriter;

import java.io.Serializable;
import java.util.Locale;

/**
 * 更新用户安全sessionData的应答包
 */
public class UpdateSecretRes extends YYRes implements Serializable {
    /** 用于更新sessionData的二进制字串 */
    public byte[] sessionBytes;

    /** 更新时间戳 */
    public long updateTime;

    /** sessionData 内容 */
    public String sessionData;

    @Override
    public void write(PacketWriter w) {
        if (w == null) {
            Log.i("pack", getClass().getSimpleName() + " pack failed");
            return;
        }
        super.write(w);
        // The bytes go first, via writeBytes, and read takes them back with readBytes; the order
        // here must match read.
        w.writeBytes(sessionBytes, true).writeLong(updateTime).writeString(sessionData);
        super.packExtra(w);
    }

    @Override
    public void read(PacketReader r) {
        if (r == null) {
            Log.i("unpack", getClass().getSimpleName() + " unpack failed");
            return;
        }
        super.read(r);
        sessionBytes = r.readBytes();
        updateTime = r.readLong();
        sessionData = r.readString();
        super.unpackExtra(r);
    }

    @Override
    public String getDescription() {
        return String.format(Locale.getDefault(), "updateTime=%s,sessionData=%s", updateTime, sessionData);
    }
}
