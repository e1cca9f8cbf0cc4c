/*
 * Request asking whether the account may change its mobile number. appId, user and token follow
 * the YYReq base fields and are written and read in that order, then the extension block.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import android.util.Log;

import com.yy.yyudbsec.protocol.pack.PacketReader;
import com.yy.yyudbsec.protocol.pack.PacketWriter;

import java.io.Serializable;
import java.util.Locale;

/**
 * 查询是否满足修改手机号的条件
 */
public class CheckMobileStatusReq extends YYReq implements Serializable {

    public String appId;
    public String user;
    public String token;

    @Override
    public void write(PacketWriter in){
        if (in == null) {
            Log.i("pack", String.format(Locale.getDefault(), "%s pack failed",getClass().getSimpleName()));
            return ;
        }

        super.write(in);
        in.writeString(appId).writeString(user).writeString(token);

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
        user = out.readString();
        token = out.readString();

        super.unpackExtra(out);
    }

    @Override
    public int getCommand(){
        return 687898601;
    }

    @Override
    public String getDescription(){
        // Only user is described; appId and token are left out.
        return String.format(Locale.getDefault(), "user=%s",user);
    }

}
