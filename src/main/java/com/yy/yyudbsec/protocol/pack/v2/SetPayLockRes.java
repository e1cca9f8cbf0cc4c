/*
 * Carries the reply to a pay-lock request, which has no body of its own: on the wire the YYRes
 * header is followed directly by the YYRes extra trailer.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import android.util.Log;

import com.yy.yyudbsec.protocol.pack.PacketReader;
import com.yy.yyudbsec.protocol.pack.PacketWriter;

import java.io.Serializable;

/**
 * 设置资金安全锁服务的应答包
 */
public class SetPayLockRes extends YYRes implements Serializable {
    @Override
    public void write(PacketWriter w) {
        if (w == null) {
            Log.i("pack", getClass().getSimpleName() + " pack failed");
            return;
        }
        // Header then trailer with nothing between; read consumes them in the same order.
        super.write(w);
        super.packExtra(w);
    }

    @Override
    public void read(PacketReader r) {
        if (r == null) {
            Log.i("unpack", getClass().getSimpleName() + " unpack failed");
            return;
        }
        super.read(r);
        super.unpackExtra(r);
    }
}
