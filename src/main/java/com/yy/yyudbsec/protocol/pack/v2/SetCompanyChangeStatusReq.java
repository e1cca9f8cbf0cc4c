/*
 * Encodes and decodes the request that updates an account's change status, under command
 * 1090551785. The body is three strings, token, passport and companyInfo, followed by the int
 * changeStatus. read expects those four values in that order, between the base header and the
 * extras.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import android.util.Log;

import com.yy.yyudbsec.protocol.pack.PacketWriter;
import com.yy.yyudbsec.protocol.pack.PacketReader;

import java.io.Serializable;
import java.util.Locale;

/**
 * 更新账号换主状态
 */
public class SetCompanyChangeStatusReq extends YYReq implements Serializable {
    public String passport;
    public String token;
    public String companyInfo;
    /**
     * The one int in the body, written last, after companyInfo.
     */
    public int changeStatus;
    
    @Override
    public int getCommand() {
        return 1090551785;
    }
    
    @Override
    public String getDescription() {
        // Uses the inherited extra field rather than companyInfo or changeStatus. For example,
        // passport "p1" with a null extra gives "passport=p1,extra=null".
        return String.format(Locale.getDefault(), "passport=%s,extra=%s", passport, extra);
    }
    
    
    @Override
    public void write(PacketWriter writer) {
        if (writer == null) {
            Log.i("pack", getClass().getSimpleName() + " pack failed");
            return;
        }
        super.write(writer);
        // The strings come first and then the int. read relies on the same sequence and types.
        writer.writeString(token)
                .writeString(passport)
                .writeString(companyInfo)
                .writeInt(changeStatus);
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
        this.passport = reader.readString();
        this.companyInfo = reader.readString();
        this.changeStatus = reader.readInt();
        super.unpackExtra(reader);
    }
}
