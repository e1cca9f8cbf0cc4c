/*
 * Carries a response holding one `lockStatus` integer after the `YYRes` base fields. `write` and
 * `read` mirror each other: base fields, `lockStatus`, then the base extra step.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import android.util.Log;

import com.yy.yyudbsec.protocol.pack.PacketReader;
import com.yy.yyudbsec.protocol.pack.PacketWriter;

import java.io.Serializable;
import java.util.Locale;

public class QueryLoginLockRes extends YYRes implements Serializable {
    public int lockStatus;

    @Override
    public void write(PacketWriter writer) {
        // A null writer is only logged; nothing is written.
        if (writer == null) {
            Log.i("pack", getClass().getSimpleName() + " pack failed");
            return;
        }
        super.write(writer);

        writer.writeInt(lockStatus);

        super.packExtra(writer);
    }

    @Override
    public void read(PacketReader reader) {
        if (reader == null) {
            Log.i("unpack", getClass().getSimpleName() + " unpack failed");
            return;
        }
        super.read(reader);

        // `lockStatus` is read right after the base fields, matching `write`.
        lockStatus = reader.readInt();

        super.unpackExtra(reader);
    }

    @Override
    public String getDescription() {
        // The label is `statusRes`, not the field name; for example, `lockStatus` 1 yields
        // `"statusRes=1"`.
        return String.format(Locale.getDefault(),"statusRes=%d",lockStatus);
    }
}
