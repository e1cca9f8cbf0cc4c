/*
 * Carries the reply to a credit authorization request: the echoed request token, a result code and
 * message, then a user id and two extra strings. write and read use the same order (token, code,
 * message, yyuid, extraData, extraInfo), which must stay in step with the sender.
 */
package com.yy.udbauth.protocol.pack;

import com.yy.yyudbsec.protocol.pack.BaseRes;
import com.yy.yyudbsec.protocol.pack.PacketReader;
import com.yy.yyudbsec.protocol.pack.PacketWriter;

public class CreditAuthorizationRes extends BaseRes {
    public String requestToken = null;
    /**
     * Stays 0, and message stays null, until read or setCode and setMessage fill them.
     */
    public int resultCode;
    public String message;

    public long yyuid = 0;
    public String extraData = null;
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
                .writeLong(yyuid)
                .writeString(extraData)
                .writeString(extraInfo);
    }

    @Override
    public void read(PacketReader reader) {
        requestToken = reader.readString();
        resultCode = reader.readInt();
        message = reader.readString();

        yyuid = reader.readLong();
        extraData = reader.readString();
        extraInfo = reader.readString();

    }

    @Override
    public String getStatus() {
        // The status text is the message itself, and getDescription gives an empty string, so this
        // reply adds nothing to a description.
        return message;
    }

    @Override
    public String getDescription() {
        return "";
    }
}
