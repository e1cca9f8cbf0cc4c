/*
 * Encodes and decodes the request that removes one trusted device, under command 922779625. The
 * body is four strings in fixed order, token, user, deviceInfo and removeId, between the base
 * header and the extra block. read mirrors write item for item.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import android.util.Log;

import com.yy.yyudbsec.protocol.pack.PacketWriter;
import com.yy.yyudbsec.protocol.pack.PacketReader;

import java.io.Serializable;
import java.util.Locale;

/**
 * it is used to remove a trusted device.
 */
public class RemoveTrustDeviceReq extends YYReq implements Serializable {
    public String token;
    /** 账户账号 */
    public String user;
    /** 设备信息 */
    public String deviceInfo;
    /**
     * Last string in the body, after deviceInfo.
     */
    public String removeId;
    
    @Override
    public int getCommand() {
        return 922779625;
    }
    
    @Override
    public String getDescription() {
        // Logs both the account and the id being removed, for example "user=u1,removeId=d7". A
        // null value prints as "null".
        return String.format(Locale.getDefault(), "user=%s,removeId=%s", user, removeId);
    }
    
    @Override
    public void write(PacketWriter writer) {
        if (writer == null) {
            Log.i("pack", getClass().getSimpleName() + " pack failed");
            return;
        }
        super.write(writer);
        // Four strings in this exact order. read assigns them by position, so reordering here has
        // to be matched there.
        writer.writeString(token)
                .writeString(user)
                .writeString(deviceInfo)
                .writeString(removeId);
        super.packExtra(writer);
    }
    
    @Override
    public void read(PacketReader reader) {
        if (reader == null) {
            Log.i("unpack", getClass().getSimpleName() + " unpack failed");
            return;
        }
        super.read(reader);
        this.token = reader.readString();
        this.user = reader.readString();
        this.deviceInfo = reader.readString();
        this.removeId = reader.readString();
        super.unpackExtra(reader);
    }
}
