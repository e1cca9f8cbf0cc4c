/*
 * Request to switch the token on or off. After the YYReq base fields it writes appId, passport,
 * the token value and an int status, and read takes them back in that order before the extension
 * block.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import android.util.Log;

import com.yy.yyudbsec.protocol.pack.PacketReader;
import com.yy.yyudbsec.protocol.pack.PacketWriter;

import java.io.Serializable;
import java.util.Locale;

/**
 * 开启/关闭令牌
 */
public class ChangeTokenStatusReq extends YYReq implements Serializable {


    public String appId;
    public String passport;
    public String tokenValue;
    public int status;


    @Override
    public void write(PacketWriter in){
        if (in == null) {
            Log.i("pack", String.format(Locale.getDefault(), "%s pack failed",getClass().getSimpleName()));
            return ;
        }

        super.write(in);
        in.writeString(appId).writeString(passport).writeString(tokenValue).writeInt(status);

        //写入扩展参数
        super.packExtra(in);
    }

    @Override
    public void read(PacketReader out){
        if (out == null) {
            Log.i("unpack", String.format(Locale.getDefault(), "%s unpack failed",getClass().getSimpleName()));
            return ;
        }

        super.read(out);
        appId =  out.readString();
        passport = out.readString();
        tokenValue = out.readString();
        status = out.readInt();

        super.unpackExtra(out);
    }

    @Override
    public int getCommand(){
        return 218136553;
    }

    @Override
    public String getDescription(){
        // appId and tokenValue are not included. status prints as its raw number, for example
        // status=1.
        return String.format(Locale.getDefault(), "passport=%s,status=%d",passport,status);
    }
}
