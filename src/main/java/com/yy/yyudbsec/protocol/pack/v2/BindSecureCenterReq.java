/*
 * Builds the request that binds an account to the security centre. After the YYReq base fields it
 * appends a second session id, passport, user token, submitted mobile and bind code, then the
 * extension block. Both write and read place passport between sessionId2 and userToken, which
 * differs from the field declaration order.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import android.util.Log;

import com.yy.yyudbsec.protocol.pack.PacketReader;
import com.yy.yyudbsec.protocol.pack.PacketWriter;
import com.yy.yyudbsec.protocol.util.PhoneMasker;

import java.io.Serializable;
import java.util.Locale;

/**
 * 绑定安全中心
 */
public class BindSecureCenterReq extends YYReq implements Serializable {

    public String sessionId2;
    public String userToken;


    public String passport;
    public String submitMobile;
    public String bindCode;

    @Override
    public void write(PacketWriter in){
        if (in == null) {
            Log.i("pack", String.format(Locale.getDefault(), "%s pack failed",getClass().getSimpleName()));
            return ;
        }

        super.write(in);
        in.writeString(sessionId2).writeString(passport).writeString(userToken)
                .writeString(submitMobile).writeString(bindCode);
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
        sessionId2 = out.readString();
        passport=out.readString();
        userToken = out.readString();

        submitMobile = out.readString();
        bindCode = out.readString();

        super.unpackExtra(out);
    }

    @Override
    public int getCommand(){
        return 117473257;
    }

    @Override
    public String getDescription(){
        // The mobile goes through PhoneMasker.mask before formatting. sessionId2, userToken and
        // bindCode are not part of the text.
        return String.format(Locale.getDefault(), "passport=%s,submit_mobile=%s",
                passport, PhoneMasker.mask(submitMobile));
    }

}
