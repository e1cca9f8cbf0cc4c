/*
 * Encodes and decodes a request that binds a third-party platform login to an account. It carries
 * the inherited session fields, the platform identity and two string maps. write and read walk the
 * same order: seven base strings, then platform user id, name and type, then each map as a count
 * followed by key/value string pairs, then the extension block through packExtra and unpackExtra.
 * A change to the order in one method must be made in the other, or every later field is misread.
 */
package com.yy.yyudbsec.protocol.pack.baidu;

import android.util.Log;

import com.yy.yyudbsec.protocol.pack.PacketReader;
import com.yy.yyudbsec.protocol.pack.PacketWriter;
import com.yy.yyudbsec.protocol.pack.v2.YYReq;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

/**
 * 百度3方绑定YY的请求
 */
public class ThridLoginBindReq extends YYReq implements Serializable {

    public String accessToken;

    public String platformUserId;
    public String platformName;
    public int platformType;
    /**
     * Both maps go on the wire as a count followed by pairs. HashMap iteration order is not fixed,
     * so the pair order can differ between writes. If either map is set to null, write throws on
     * size().
     */
    public Map<String,String> extraParams = new HashMap<String,String>();
    public Map<String,String> extraHeaders = new HashMap<String,String>();

    @Override
    public void write(PacketWriter in){
        // A null writer is only logged, and nothing is written.
        if (in == null) {
            Log.i("pack", String.format(Locale.getDefault(), "%s pack failed",getClass().getSimpleName()));
            return ;
        }

        // The base fields are written here one by one instead of through super.write. accessToken
        // sits between sessionId and appVer, so this request's layout differs from requests that
        // call super.write.
        in.writeString(context)
                .writeString(deviceId).writeString(clientToken)
                .writeString(sessionId).writeString(accessToken)
                .writeString(appVer).writeString(opsVer);
        in.writeString(platformUserId).writeString(platformName).writeInt(platformType);

        in.writeInt(extraParams.size());
        for(Map.Entry<String,String> entry : extraParams.entrySet())
        {
            in.writeString(entry.getKey());
            in.writeString(entry.getValue());
        }

        in.writeInt(extraHeaders.size());
        for(Map.Entry<String,String> entry : extraHeaders.entrySet())
        {
            in.writeString(entry.getKey());
            in.writeString(entry.getValue());
        }

        //写入扩展参数
        super.packExtra(in);
    }

    @Override
    public void read(PacketReader out){
        if (out == null) {
            Log.i("unpack", String.format(Locale.getDefault(), "%s unpack failed",getClass().getSimpleName()));
            return ;
        }

        context = out.readString();
        deviceId = out.readString();
        clientToken = out.readString();
        sessionId = out.readString();
        accessToken = out.readString();
        appVer = out.readString();
        opsVer = out.readString();
        platformUserId = out.readString();
        platformName = out.readString();
        platformType = out.readInt();

        // Clearing first stops a reused object from keeping entries from an earlier decode. With a
        // count of 0 the map ends empty, and a key that arrives twice keeps its last value.
        extraParams.clear();
        int nCount = out.readInt();
        for(int i = 0; i < nCount; ++i)
        {
            String key = out.readString();
            String value = out.readString();
            extraParams.put(key,value);
        }
        extraHeaders.clear();
        nCount = out.readInt();
        for(int i = 0; i < nCount; ++i)
        {
            String key = out.readString();
            String value = out.readString();
            extraHeaders.put(key,value);
        }

        super.unpackExtra(out);
    }

    @Override
    public int getCommand()
    {
        return 1124106217;
    }


}
