/*
 * Carries the reply to a login-lock request: the YYRes header, one status int, then the YYRes
 * extra trailer. It extends YYRes directly, so no UI status or message resource is resolved on
 * read.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import android.util.Log;

import com.yy.yyudbsec.protocol.pack.PacketReader;
import com.yy.yyudbsec.protocol.pack.PacketWriter;

import java.io.Serializable;
import java.util.Locale;

/**
 * 设置用户登录锁定服务的应答包
 */
public class SetLoginLockRes extends YYRes implements Serializable {
    /** 登录锁定状态 */
    public int statusRes;

    @Override
    public void write(PacketWriter w) {
        if (w == null) {
            Log.i("pack", getClass().getSimpleName() + " pack failed");
            return;
        }
        super.write(w);
        w.writeInt(statusRes);
        super.packExtra(w);
    }

    @Override
    public void read(PacketReader r) {
        if (r == null) {
            Log.i("unpack", getClass().getSimpleName() + " unpack failed");
            return;
        }
        // The single status int sits between header and trailer, matching write.
        super.read(r);
        statusRes = r.readInt();
        super.unpackExtra(r);
    }

    @Override
    public String getDescription() {
        return String.format(Locale.getDefault(), "statusRes=%d", statusRes);
    }
}
