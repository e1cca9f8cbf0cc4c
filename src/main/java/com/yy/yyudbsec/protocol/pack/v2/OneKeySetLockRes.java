/*
 * Holds the one-key lock reply: a single result string sits between the YYRes base fields and the
 * extra block, written and read in that order. It has no getDescription of its own, so the
 * inherited one applies.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import android.util.Log;

import com.yy.yyudbsec.protocol.pack.PacketReader;
import com.yy.yyudbsec.protocol.pack.PacketWriter;

import java.io.Serializable;

/**
 * <pre>
 * 设置一键锁状态
 * 关联req：{@link OneKeySetLockReq}
 * res字段：
 * String result;
 * </pre>
 *
 * @see OneKeySetLockReq
 */
public class OneKeySetLockRes extends YYRes implements Serializable {

    public String result;

    @Override
    public void write(PacketWriter writer) {
        if (writer == null) {
            Log.i("pack", this.getClass().getSimpleName() + " pack failed");
            return;
        }
        super.write(writer);

        writer.writeString(this.result);

        super.packExtra(writer);
    }

    @Override
    public void read(PacketReader reader) {
        if (reader == null) {
            Log.i("unpack", this.getClass().getSimpleName() + " unpack failed");
            return;
        }
        super.read(reader);

        // result must be read before unpackExtra to mirror write.
        this.result = reader.readString();

        super.unpackExtra(reader);
    }
}
