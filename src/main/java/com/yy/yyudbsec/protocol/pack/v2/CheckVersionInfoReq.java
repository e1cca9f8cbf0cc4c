/*
 * Serialises a request for version-update information for one user: the YYReq base fields, then
 * yyuid as a long, then the extra block. read consumes them in that same order, and getCommand
 * supplies the fixed command number the request is sent under.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import android.util.Log;

import com.yy.yyudbsec.protocol.pack.PacketReader;
import com.yy.yyudbsec.protocol.pack.PacketWriter;

import java.io.Serializable;
import java.util.Locale;

/**
 * <pre>
 * 获取版本更新信息
 * 关联res：{@link CheckVersionInfoRes}
 * req字段：
 *  long yyuid;
 * </pre>
 *
 * @see CheckVersionInfoRes
 */
public class CheckVersionInfoReq extends YYReq implements Serializable {
    public long yyuid;

    @Override
    public void write(PacketWriter writer) {
        if (writer == null) {
            Log.i("pack", this.getClass().getSimpleName() + " pack failed");
            return;
        }
        super.write(writer);
        writer.writeLong(yyuid);
        super.packExtra(writer);
    }

    @Override
    public void read(PacketReader reader) {
        if (reader == null) {
            Log.i("unpack", this.getClass().getSimpleName() + " unpack failed");
            return;
        }
        super.read(reader);
        // This read must stay between super.read and unpackExtra to mirror write, or the extra
        // block would be read from the wrong bytes.
        yyuid = reader.readLong();
        super.unpackExtra(reader);
    }

    @Override
    public int getCommand() {
        return 419463145;
    }

    @Override
    public String getDescription() {
        return String.format(Locale.getDefault(),
                "yyuid=%s",
                yyuid
        );
    }
}
