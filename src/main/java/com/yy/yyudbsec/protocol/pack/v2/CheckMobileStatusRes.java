/*
 * Reply to the mobile-change eligibility check. After the UIActionRes fields it carries a change
 * status, old and new mobile, submit and effect times, a token and a message, then the extension
 * block. read takes the fields in write's exact order, with changeStatus first as an int and the
 * two times as longs, so the int, string and long positions must stay aligned. getDescription
 * gives a log line, and getCodeTable maps server result codes to local constants.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import android.util.Log;

import com.yy.yyudbsec.protocol.ProtocolConstants.ResultCodes;
import com.yy.yyudbsec.protocol.pack.PacketReader;
import com.yy.yyudbsec.protocol.pack.PacketWriter;

import java.io.Serializable;
import java.util.Locale;

public class CheckMobileStatusRes extends UIActionRes implements Serializable {

    public int changeStatus; //1:允许修改,其他:不允许修改
    public String oldMobile;
    public String newMobile;
    public long submitTime;
    public long effectTime;
    public String token;
    public String message;

    @Override
    public void write(PacketWriter in){
        if (in == null) {
            Log.i("pack", String.format(Locale.getDefault(), "%s pack failed",getClass().getSimpleName()));
            return ;
        }

        super.write(in);
        in.writeInt(changeStatus).writeString(oldMobile).writeString(newMobile);
        // The times are written as longs between newMobile and token. Swapping them for ints, or
        // moving them, would shift every later read.
        in.writeLong(submitTime).writeLong(effectTime).writeString(token).writeString(message);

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
        changeStatus = out.readInt();
        oldMobile = out.readString();
        newMobile = out.readString();
        submitTime = out.readLong();
        effectTime = out.readLong();

        token = out.readString();
        message = out.readString();

        super.unpackExtra(out);
    }

    @Override
    public String getDescription(){
        // Any changeStatus other than 1, such as 0 or 2, is shown as disallow. token and message
        // are not included, and both mobiles appear as stored.
        return String.format(Locale.getDefault(),
                "submit_time=%d,effect_time=%d,old_mobile=%s,new_mobile=%s,change_status=%s",
                submitTime, effectTime, oldMobile, newMobile, changeStatus == 1 ? "allow" : "disallow");
    }

    @Override
    public int[][] getCodeTable(){
        // There are no code-error rows here. 1270031 maps to the token error, and the rest is the
        // shared status 1 and status 8 set.
        return new int[][]{
                //status, resultCode, defineCode
                {0, 0, ResultCodes.AQRES_SUCCESS},
                //通用错误码
                {1, 1270031, ResultCodes.AQRES_TOKEN_ERR},
                {1, 1270091, ResultCodes.AQRES_DB_ERR},
                {1, 1270092, ResultCodes.AQRES_PARAM_ERR},
                {1, 1270100, ResultCodes.AQRES_SERVICE_DESCRIBE},
                {1, 1279900, ResultCodes.AQRES_UNKNOWN_ERR},
                {8, 1270032, ResultCodes.AQRES_DEVICE_ERR}, //设备不匹配
                {8, 1270033, ResultCodes.AQRES_AIID_ERR},
        };
    }
}
