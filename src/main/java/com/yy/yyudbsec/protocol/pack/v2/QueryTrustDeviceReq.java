/*
 * Encodes and decodes the request that lists a user's trusted devices, sent under command
 * 889225193. The body is three strings, token, user and deviceInfo, framed by the base header and
 * the extra block. read restores them in exactly the order write emitted them.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import android.util.Log;

import com.yy.yyudbsec.protocol.pack.PacketWriter;
import com.yy.yyudbsec.protocol.pack.PacketReader;

import java.io.Serializable;
import java.util.Locale;

/**
 * it is used to query device.
 */
public class QueryTrustDeviceReq extends YYReq implements Serializable {
    /**
     * Written first after the header, ahead of user and deviceInfo.
     */
    public String token;
    /** 账户账号 */
    public String user;
    /** 设备信息 */
    public String deviceInfo;
    
    @Override
    public int getCommand() {
        return 889225193;
    }
    
    @Override
    public String getDescription() {
        // Only the account appears in the log text, for example "user=u1". The token and device
        // data are left out.
        return String.format(Locale.getDefault(), "user=%s", user);
    }
    
    @Override
    public void write(PacketWriter writer) {
        if (writer == null) {
            Log.i("pack", getClass().getSimpleName() + " pack failed");
            return;
        }
        super.write(writer);
        // The order token, user, deviceInfo is part of the wire format. read depends on it string
        // by string.
        writer.writeString(token)
                .writeString(user)
                .writeString(deviceInfo);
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
        super.unpackExtra(reader);
    }
}
