/*
 * Holds the fields of a mobile-token authorization request and serializes them to and from a
 * packet through PacketWriter and PacketReader. It shares the leading layout of the credit
 * request: token, mode, device and app fields, sdkVersion and yyuid. After those it writes
 * grantKey, the grant device and app ids, mobileNumber and signVersion. write and read must keep
 * the same order because that order is the wire format, and the request token serves as the
 * account.
 */
package com.yy.udbauth.protocol.pack;

import com.yy.yyudbsec.protocol.pack.BaseReq;
import com.yy.yyudbsec.protocol.pack.PacketReader;
import com.yy.yyudbsec.protocol.pack.PacketWriter;

import java.util.Locale;

public class MobtokenAuthorizationReq extends BaseReq {

    public static int MODE_FIRST = 1;
    public static int MODE_SECOND = 2;
    public static int MODE_THIRD = 3;

    public String deviceId = null;
    public String deviceInfo = null;
    public String packageName = null;
    public String appId = null;
    public String appKey = null;
    public String appSecret = null;
    public String sdkVersion = null;
    /**
     * Written as an int right after the token; it defaults to MODE_SECOND, that is 2.
     */
    public int mode = MODE_SECOND;
    public long yyuid = 0;
    /**
     * Sent right after yyuid and before grantDeviceId; the credit request has no such field.
     */
    public String grantKey = null;
    public String grantDeviceId = null;
    public String grantAppId = null;

    public String mobileNumber = null;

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
        // Fixed command number for this request type, different from the other requests here that
        // go to the same service.
        return 0x30081E9;
    }

    @Override
    public String getService() {
        return "lgsdkauthd";
    }

    @Override
    public String getDescription() {
        // Logs the same fields as the credit request; grantKey, mobileNumber, appKey, appSecret
        // and the token are not included.
        return String.format(Locale.getDefault(), "sdkVer=%s,deviceId=%s,appId=%s,yyuid=%d,grantAppId=%s,grantDeviceId=%s,signVer=%s",
                sdkVersion, deviceId, appId, yyuid, grantAppId, grantDeviceId, signVersion);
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
                .writeLong(yyuid)
                .writeString(grantKey)
                .writeString(grantDeviceId)
                .writeString(grantAppId)
                .writeString(mobileNumber)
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
        yyuid = reader.readLong();
        grantKey = reader.readString();
        grantDeviceId = reader.readString();
        grantAppId = reader.readString();
        mobileNumber = reader.readString();
        signVersion = reader.readString();
    }
}
