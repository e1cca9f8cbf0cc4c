/*
 * Holds the reply to the secret-protection check, which has no fields of its own: write and read
 * handle only the YYRes base fields and the extra block, in that order.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import android.util.Log;

import com.yy.yyudbsec.protocol.pack.PacketReader;
import com.yy.yyudbsec.protocol.pack.PacketWriter;

import java.io.Serializable;

/**
 * <pre>
 * 校验密保
 * 关联req：{@link ConfirmSecretReq}
 * </pre>
 *
 * @see ConfirmSecretReq
 */
public class ConfirmSecretRes extends YYRes implements Serializable {

    @Override
    public void write(PacketWriter writer) {
        if (writer == null) {
            Log.i("pack", this.getClass().getSimpleName() + " pack failed");
            return;
        }
        super.write(writer);

        super.packExtra(writer);
    }

    @Override
    public void read(PacketReader reader) {
        if (reader == null) {
            Log.i("unpack", this.getClass().getSimpleName() + " unpack failed");
            return;
        }
        // Nothing sits between the base fields and extra, so unpackExtra follows super.read
        // directly.
        super.read(reader);

        super.unpackExtra(reader);
    }

}
