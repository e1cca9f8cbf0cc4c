/*
 * Encodes and decodes a general SMS request under command 721453033. The body has seven values:
 * six strings and one int, smsType, in fifth place. write and read walk the same sequence, so a
 * type mismatch at any position misaligns everything after it.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import android.util.Log;

import com.yy.yyudbsec.protocol.pack.PacketWriter;
import com.yy.yyudbsec.protocol.pack.PacketReader;

import java.io.Serializable;
import java.util.Locale;

/**
 * Request to send a common sms.
 */
public class SendSmsCommonReq extends YYReq implements Serializable {
    public String token;
    /** 账户账号 */
    public String user;
    /** 要发送的手机号 */
    public String mobile;
    /** 手机号额外信息 */
    public String mobileExtra;
    /** 短信类型 */
    public int smsType;
    /** 短信信息 */
    public String smsInfo;
    /** 短信额外信息 */
    public String smsExtra;
    
    @Override
    public int getCommand() {
        return 721453033;
    }
    
    @Override
    public String getDescription() {
        // Logs the account and the SMS type but not the mobile number or message data. For
        // example, user "u1" with type 3 gives "user=u1,type=3".
        return String.format(Locale.getDefault(), "user=%s,type=%d", user, smsType);
    }
    
    @Override
    public void write(PacketWriter writer) {
        if (writer == null) {
            Log.i("pack", getClass().getSimpleName() + " pack failed");
            return;
        }
        super.write(writer);
        // The order token, user, mobile, mobileExtra, smsType, smsInfo, smsExtra is the wire
        // layout. read consumes it in this order.
        writer.writeString(token)
                .writeString(user)
                .writeString(mobile)
                .writeString(mobileExtra)
                .writeInt(smsType)
                .writeString(smsInfo)
                .writeString(smsExtra);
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
        this.mobile = reader.readString();
        this.mobileExtra = reader.readString();
        this.smsType = reader.readInt();
        this.smsInfo = reader.readString();
        this.smsExtra = reader.readString();
        super.unpackExtra(reader);
    }
}
