/*
 * Carries the reply to an app-name query: token, result code and message, then the app name, app
 * id, a user id and extraInfo. write and read keep that order, which is the wire layout shared
 * with the sender.
 */
package com.yy.udbauth.protocol.pack;

import com.yy.yyudbsec.protocol.pack.BaseRes;
import com.yy.yyudbsec.protocol.pack.PacketReader;
import com.yy.yyudbsec.protocol.pack.PacketWriter;

public class QueryAppNameRes extends BaseRes {
    public String requestToken = null;
    public int resultCode;
    public String message;

    /**
     * Filled only by read or by direct assignment; until then it is Java's default null.
     */
    public String appName;
    public String appId = null;
    public long yyuid = 0;
    public String extraInfo = null;

    @Override
    public String getAccount() {
        return requestToken;
    }

    @Override
    public void setAccount(String token) {
        requestToken = token;
    }

    @Override
    public int getCode() {
        return resultCode;
    }

    @Override
    public void setCode(int code) {
        resultCode = code;
    }

    @Override
    public String getMessage() {
        return message;
    }

    @Override
    public void setMessage(String message) {
        this.message = message;
    }

    @Override
    public void write(PacketWriter writer) {

        writer.writeString(requestToken)
                .writeInt(resultCode)
                .writeString(message)
                .writeString(appName)
                .writeString(appId)
                .writeLong(yyuid)
                .writeString(extraInfo);
    }

    @Override
    public void read(PacketReader reader) {

        requestToken = reader.readString();
        resultCode = reader.readInt();
        message = reader.readString();

        appName = reader.readString();
        appId = reader.readString();
        // yyuid is a long read between appId and extraInfo; reading it at any other width would
        // shift extraInfo.
        yyuid = reader.readLong();
        extraInfo = reader.readString();

    }

    @Override
    public String getStatus() {
        return message;
    }

    @Override
    public String getDescription() {
        return "";
    }
}
