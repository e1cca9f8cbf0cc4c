/*
 * Holds the security-center reply: a byte payload and an int status sit between the YYRes base
 * fields and the extra block. After the extra block is read, read parses it as JSON to fill
 * mobileMask. write never emits mobileMask, so it is rebuilt from extra on each read.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import android.util.Log;

import com.yy.yyudbsec.protocol.pack.PacketReader;
import com.yy.yyudbsec.protocol.pack.PacketWriter;

import java.io.Serializable;
import java.util.Locale;

import org.json.JSONObject;

/**
 * <pre>
 * 进入安全中心
 * 关联req：{@link LoginSecureCenterReq}
 * res字段：
 * byte[] payload;
 * int status;
 * </pre>
 *
 * @see LoginSecureCenterReq
 */
public class LoginSecureCenterRes extends YYRes implements Serializable {
    public byte[] payload;
    public int status;

    // taken from the "mobile" field of the extra JSON
    public String mobileMask;

    @Override
    public void write(PacketWriter writer) {
        if (writer == null) {
            Log.i("pack", this.getClass().getSimpleName() + " pack failed");
            return;
        }
        super.write(writer);

        // payload goes before status, and read takes readBytes then readInt in the same order.
        writer.writeBytes(payload, true);
        writer.writeInt(status);

        super.packExtra(writer);
    }

    @Override
    public void read(PacketReader reader) {
        if (reader == null) {
            Log.i("unpack", this.getClass().getSimpleName() + " unpack failed");
            return;
        }
        super.read(reader);

        this.payload = reader.readBytes();
        this.status = reader.readInt();

        super.unpackExtra(reader);

        // A null extra skips parsing, and mobileMask then keeps whatever value it had, which is
        // null for a fresh object.
        if (extra != null) {
            // Malformed JSON or a missing "mobile" key throws an exception, which is printed and
            // leaves mobileMask unchanged.
            try {
                JSONObject json = new JSONObject(extra);
                mobileMask = json.getString("mobile");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public String getDescription() {
        return String.format(Locale.getDefault(),
                "status=%d,mobileMask=%s",
                status,
                mobileMask);
    }
}
