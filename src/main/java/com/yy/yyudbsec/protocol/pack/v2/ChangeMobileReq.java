/*
 * Request to change the account's mobile number. After the YYReq base fields it writes a third
 * session id, user, token, submitted mobile and verification code, and read takes them back in
 * that order before the extension block.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import android.util.Log;

import com.yy.yyudbsec.protocol.pack.PacketReader;
import com.yy.yyudbsec.protocol.pack.PacketWriter;
import com.yy.yyudbsec.protocol.util.PhoneMasker;

import java.io.Serializable;
import java.util.Locale;

/**
 * 修改手机号
 */
public class ChangeMobileReq extends YYReq implements Serializable {

    public String sessionId3;
    public String user;
    public String token;
    public String submitMobile;
    public String code;

    @Override
    public void write(PacketWriter in){
        if (in == null) {
            Log.i("pack", String.format(Locale.getDefault(), "%s pack failed",getClass().getSimpleName()));
            return ;
        }

        super.write(in);
        in.writeString(sessionId3).writeString(user).writeString(token).writeString(submitMobile).writeString(code);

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
        sessionId3 = out.readString();
        user = out.readString();
        token = out.readString();
        submitMobile = out.readString();
        code = out.readString();

        super.unpackExtra(out);
    }

    @Override
    public int getCommand(){
        return 755007465;
    }

    @Override
    public String getDescription(){
        // The submitted mobile passes through PhoneMasker.mask. token, code and sessionId3 are not
        // included, so the description carries only the user and the processed mobile.
        return String.format(Locale.getDefault(), "user=%s,submit_mobile=%s",user,PhoneMasker.mask(submitMobile));
    }
}
