/*
 * Serialises an authentication request that carries a passport, a code and a secret after the
 * YYReq base fields. It parses them back in the same order before the extension block.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import android.util.Log;

import com.yy.yyudbsec.protocol.pack.PacketReader;
import com.yy.yyudbsec.protocol.pack.PacketWriter;

import java.io.Serializable;
import java.util.Locale;

public class AuthenSecurityReq extends YYReq implements Serializable {


    public String passport;
    public String authenCode;
    public String authenSecret;

    @Override
    public void write(PacketWriter in){
        if (in == null) {
            Log.i("pack", String.format(Locale.getDefault(), "%s pack failed",getClass().getSimpleName()));
            return ;
        }

        super.write(in);
        in.writeString(passport).writeString(authenCode).writeString(authenSecret);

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
        passport = out.readString();
        authenCode = out.readString();
        authenSecret = out.readString();

        super.unpackExtra(out);
    }

    @Override
    public int getCommand(){
        return 83918825;
    }

    /**
     * The text includes passport and code but never authenSecret. A null authenCode is shown as
     * the word null.
     */
    @Override
    public String getDescription(){
        return String.format(Locale.getDefault(), "passport=%s, authenCode=%s",
                passport, authenCode == null ? "null":authenCode);
    }
}
