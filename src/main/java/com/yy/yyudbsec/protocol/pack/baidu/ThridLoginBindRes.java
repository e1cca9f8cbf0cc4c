/*
 * Holds the reply to the third-party bind request. On the wire it is the UIActionRes part written
 * by super.write, then bind token, status, two URL strings, a byte payload and an expiry time,
 * then the extension block. read takes the same sequence in the same order, so the two methods
 * must change together.
 */
package com.yy.yyudbsec.protocol.pack.baidu;

import android.util.Log;

import com.yy.yyudbsec.protocol.pack.PacketReader;
import com.yy.yyudbsec.protocol.pack.PacketWriter;
import com.yy.yyudbsec.protocol.pack.v2.UIActionRes;

import java.io.Serializable;
import java.util.Locale;

public class ThridLoginBindRes extends UIActionRes implements Serializable {


    public String bindToken;
    public int bindStatus;
    public String authUrl;
    public String redirectUrl;


    public byte[] payload;
    public long expireTime;

    @Override
    public void write(PacketWriter in){
        if (in == null) {
            Log.i("pack", String.format(Locale.getDefault(), "%s pack failed",getClass().getSimpleName()));
            return ;
        }

        super.write(in);
        in.writeString(bindToken).writeInt(bindStatus).writeString(authUrl).writeString(redirectUrl);
        // payload and expireTime follow the four leading values. readBytes and readLong in read
        // must stay at the matching positions.
        in.writeBytes(payload,true).writeLong(expireTime);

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
        bindToken = out.readString();
        bindStatus = out.readInt();
        authUrl=out.readString();
        redirectUrl = out.readString();
        payload = out.readBytes();
        expireTime = out.readLong();

        super.unpackExtra(out);
    }
}
