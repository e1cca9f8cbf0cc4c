/*
 * Request asking whether an account is valid. appId, passport and token follow the YYReq base
 * fields, in the same order in write and read, then the extension block.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import android.util.Log;

import com.yy.yyudbsec.protocol.pack.PacketReader;
import com.yy.yyudbsec.protocol.pack.PacketWriter;

import java.io.Serializable;
import java.util.Locale;

/**
 * 检测YY账号是否有效
 */
public class CheckDWAccountReq extends YYReq implements Serializable {

    /** 检测appId*/
    public String appId;
    /** 待检测的账号*/
    public String passport;
    public String token;
    @Override
    public void write(PacketWriter in){
        if(in == null){
            Log.i("pack", String.format(Locale.getDefault(), "%s pack failed", getClass().getSimpleName()));
            return;
        }
        super.write(in);
        in.writeString(appId).writeString(passport).writeString(token);
        super.packExtra(in);
    }

    @Override
    public void read(PacketReader out){
        if(out == null){
            Log.i("unpack", String.format(Locale.getDefault(), "%s unpack failed", getClass().getSimpleName()));
            return;
        }
        super.read(out);
        appId =  out.readString();
        passport = out.readString();
        token = out.readString();
        super.unpackExtra(out);
    }

    @Override
    public int getCommand(){
        return 1023442921;
    }

    @Override
    public String getDescription(){
        // Only passport goes into the text; appId and token are left out.
        return String.format(Locale.getDefault(), "passport=%s", passport);
    }
}
