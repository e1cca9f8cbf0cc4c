/*
 * Carries a response holding one `lockInfo` string after the `YYRes` base fields. `write` and
 * `read` mirror each other: base fields, `lockInfo`, then the base extra step. Unlike the
 * `UIActionRes` responses in this package, this class defines no code table or description here.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import android.util.Log;

import com.yy.yyudbsec.protocol.pack.PacketReader;
import com.yy.yyudbsec.protocol.pack.PacketWriter;

import java.io.Serializable;

public class QueryGameLockRes extends YYRes implements Serializable {
    public String lockInfo;

    @Override
    public void write(PacketWriter writer) {
        // A null writer is logged and the method returns without writing.
        if (writer == null) {
            Log.i("pack", getClass().getSimpleName() + " pack failed");
            return;
        }
        super.write(writer);

        writer.writeString(lockInfo);

        super.packExtra(writer);
    }

    @Override
    public void read(PacketReader reader) {
        if (reader == null) {
            Log.i("unpack", getClass().getSimpleName() + " unpack failed");
            return;
        }
        super.read(reader);

        // `lockInfo` is read directly after the base fields, matching its position in `write`.
        lockInfo = reader.readString();

        super.unpackExtra(reader);
    }
}
