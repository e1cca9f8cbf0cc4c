/*
 * Reply to the security-centre bind. After the YYRes base fields it carries a bind id, a
 * certificate byte array and an update time. read takes them back in the same order before the
 * extension block. It extends YYRes directly, not UIActionRes, and declares no code table.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import android.util.Log;

import com.yy.yyudbsec.protocol.pack.PacketReader;
import com.yy.yyudbsec.protocol.pack.PacketWriter;

import java.io.Serializable;
import java.util.Locale;

public class BindSecureCenterRes extends YYRes implements Serializable {


    public String bindId;
    public byte[] certificate;
    public long updateTime;

    @Override
    public void write(PacketWriter in){
        if (in == null) {
            Log.i("pack", String.format(Locale.getDefault(), "%s pack failed",getClass().getSimpleName()));
            return ;
        }

        super.write(in);
        in.writeString(bindId).writeBytes(certificate, true).writeLong(updateTime);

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
        bindId =  out.readString();
        certificate = out.readBytes();
        updateTime = out.readLong();

        super.unpackExtra(out);
    }

    @Override
    public String getDescription(){
        // Only updateTime appears; bindId and the certificate bytes are kept out of the text.
        return String.format(Locale.getDefault(), "updateTime=%d",
                updateTime);
    }
}
