/*
 * Holds a request that asks the lgsdkauthd service for an application name, and serializes it
 * through PacketWriter and PacketReader. The layout is the token, mode as an int, seven strings of
 * device, package, app and SDK data, then signVersion. write and read list these in the same order
 * and must stay matched. Unlike the authorization requests, it carries no user id and no grant
 * fields.
 */
package com.yy.udbauth.protocol.pack;

import com.yy.yyudbsec.protocol.pack.BaseReq;
import com.yy.yyudbsec.protocol.pack.PacketReader;
import com.yy.yyudbsec.protocol.pack.PacketWriter;

import java.util.Locale;

public class QueryAppNameReq extends BaseReq {

    public static int MODE_FIRST = 1;
    public static int MODE_SECOND = 2;
    public static int MODE_THIRD = 3;

    /**
     * Written as an int just after the token; it defaults to 2.
     */
    public int mode = MODE_SECOND;

    public String deviceId = null;
    public String deviceInfo = null;
    public String packageName = null;
    public String appId = null;
    public String appKey = null;
    public String appSecret = null;
    public String sdkVersion = null;

    public String requestToken = null;
    public String signVersion = "2";


    @Override
    public String getAccount() {
        return requestToken;
    }

    @Override
    public void setAccount(String token) {
        requestToken = token;
    }

    @Override
    public int getCommand() {
        // Fixed command number for this request type; the two authorization requests use different
        // ones.
        return 0x10081E9;
    }

    @Override
    public String getService() {
        return "lgsdkauthd";
    }

    @Override
    public String getDescription() {
        // The log line holds only the SDK version, device id, app id and sign version.
        return String.format(Locale.getDefault(), "sdkVer=%s,deviceId=%s,appId=%s,signVer=%s",
                sdkVersion, deviceId, appId, signVersion);
    }

    @Override
    public void write(PacketWriter writer) {
        writer.writeString(requestToken)
                .writeInt(mode)
                .writeString(deviceId)
                .writeString(deviceInfo)
                .writeString(packageName)
                .writeString(appId)
                .writeString(appKey)
                .writeString(appSecret)
                .writeString(sdkVersion)
                .writeString(signVersion);
    }

    @Override
    public void read(PacketReader reader) {
        requestToken = reader.readString();
        mode = reader.readInt();
        deviceId = reader.readString();
        deviceInfo = reader.readString();
        packageName = reader.readString();
        appId = reader.readString();
        appKey = reader.readString();
        appSecret = reader.readString();
        sdkVersion = reader.readString();
        signVersion = reader.readString();
    }
}
