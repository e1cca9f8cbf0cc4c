/*
 * Holds the version-update reply: update status, latest version string and download URL, placed
 * between the YYRes base fields and the extra block. write chains the three writes through the
 * returned PacketWriter, and read pulls them back in exactly that order.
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
 * 关联req：{@link CheckVersionInfoReq}
 * res字段：
 *  uint32  update_status;          // 新版本升级状态
 *  string  latest_version;         // 最新版本号
 *  string  update_url;             // APP下载地址
 * </pre>
 *
 * @see CheckVersionInfoReq
 */
public class CheckVersionInfoRes extends YYRes implements Serializable {
    /**
     * The class comment gives this field as uint32, but it is kept in a signed int, so any value
     * from 2147483648 up reads back as negative.
     */
    public int updateStatus;
    public String latestVersion;
    public String updateUrl;

    @Override
    public void write(PacketWriter writer) {
        if (writer == null) {
            Log.i("pack", this.getClass().getSimpleName() + " pack failed");
            return;
        }
        super.write(writer);
        writer.writeInt(updateStatus)
                .writeString(latestVersion)
                .writeString(updateUrl);
        super.packExtra(writer);
    }

    @Override
    public void read(PacketReader reader) {
        if (reader == null) {
            Log.i("unpack", this.getClass().getSimpleName() + " unpack failed");
            return;
        }
        super.read(reader);
        updateStatus = reader.readInt();
        latestVersion = reader.readString();
        updateUrl = reader.readString();
        super.unpackExtra(reader);
    }

    @Override
    public String getDescription() {
        // Only the status is described, and the version string and URL are left out of the text.
        return String.format(Locale.getDefault(),
                "update_status=%d",
                updateStatus);
    }

}
