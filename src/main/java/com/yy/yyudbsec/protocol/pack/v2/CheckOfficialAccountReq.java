/*
 * Request asking whether a given formal account is linked to the passport. appId, user, token and
 * the account to query follow the YYReq base fields, and read takes them back in that order before
 * the extension block.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import android.util.Log;

import com.yy.yyudbsec.protocol.pack.PacketReader;
import com.yy.yyudbsec.protocol.pack.PacketWriter;

import java.io.Serializable;
import java.util.Locale;

/**
 * 验证正式账号是否与passport有关联
 */
public class CheckOfficialAccountReq extends YYReq implements Serializable {

    public String appId;
    public String user;
    public String token;

    public String queryAccount; //待验证正式账号


    @Override
    public void write(PacketWriter in){
        if (in == null) {
            Log.i("pack", String.format(Locale.getDefault(), "%s pack failed",getClass().getSimpleName()));
            return ;
        }

        super.write(in);
        in.writeString(appId).writeString(user).writeString(token).writeString(queryAccount);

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
        queryAccount = out.readString();

        super.unpackExtra(out);
    }

    @Override
    public int getCommand(){
        return 788561897;
    }

    @Override
    public String getDescription(){
        // The text shows user and queryAccount but not appId or token. A null in either field
        // prints as the word null.
        return String.format(Locale.getDefault(), "user=%s,queryAccount=%s",user,queryAccount);
    }
}
