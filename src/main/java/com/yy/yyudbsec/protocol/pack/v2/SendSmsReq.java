/*
 * Encodes and decodes the SMS-sending request under command 385908713. Its wire order is passport,
 * token, smsInfo, which puts passport first, unlike the neighbouring requests that lead with
 * token. write and read have to keep that order matched.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import android.util.Log;

import com.yy.yyudbsec.protocol.pack.PacketWriter;
import com.yy.yyudbsec.protocol.pack.PacketReader;

import java.io.Serializable;
import java.util.Locale;

/**
 * 发短信的协议
 */
public class SendSmsReq extends YYReq implements Serializable {
    public String passport;
    /**
     * Written second, after passport.
     */
    public String token;
    /**
     * 短信相关的数据
     */
    public String smsInfo;
    
    @Override
    public int getCommand() {
        return 385908713;
    }
    
    @Override
    public String getDescription() {
        // Only passport goes into the log text, for example "passport=p1".
        return String.format(Locale.getDefault(), "passport=%s", passport);
    }
    
    @Override
    public void write(PacketWriter writer) {
        if (writer == null) {
            Log.i("pack", getClass().getSimpleName() + " pack failed");
            return;
        }
        super.write(writer);
        // passport comes first here, so copying the token-first order from a sibling request would
        // break parsing.
        writer.writeString(passport)
                .writeString(token)
                .writeString(smsInfo);
        super.packExtra(writer);
    }
    
    @Override
    public void read(PacketReader reader) {
        if (reader == null) {
            Log.i("unpack", getClass().getSimpleName() + " unpack failed");
            return;
        }
        super.read(reader);
        this.passport = reader.readString();
        this.token = reader.readString();
        this.smsInfo = reader.readString();
        super.unpackExtra(reader);
    }
}
