/*
 * Reply to a mobile change. After the UIActionRes fields it carries old and new mobile, submit and
 * effect times, a request id and an extra info string, then the extension block. read mirrors
 * write's order. Unlike the other classes here, write and read use their argument without a null
 * check, so a null writer or reader throws NullPointerException.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import com.yy.yyudbsec.protocol.ProtocolConstants.ResultCodes;
import com.yy.yyudbsec.protocol.pack.PacketReader;
import com.yy.yyudbsec.protocol.pack.PacketWriter;

import java.io.Serializable;
import java.util.Locale;

public class ChangeMobileRes extends UIActionRes implements Serializable {

    public String oldMobile;
    public String newMobile;
    public long submitTime;
    public long effectTime;

    public String requestId;
    public String extraInfo;

    @Override
    public void write(PacketWriter in){
        super.write(in);
        in.writeString(oldMobile).writeString(newMobile);
        // The two longs come before requestId and extraInfo. read must keep the same string, long,
        // string sequence to stay aligned.
        in.writeLong(submitTime).writeLong(effectTime).writeString(requestId).writeString(extraInfo);

        //写入扩展参数
        super.packExtra(in);
    }

    @Override
    public void read(PacketReader out){
        super.read(out);
        oldMobile = out.readString();
        newMobile = out.readString();
        submitTime = out.readLong();
        effectTime = out.readLong();

        requestId = out.readString();
        extraInfo = out.readString();

        super.unpackExtra(out);
    }

    @Override
    public String getDescription(){
        // Both mobile numbers are formatted exactly as stored. requestId and extraInfo are left
        // out.
        return String.format(Locale.getDefault(),
                "submit_time=%d,effect_time=%d,old_mobile=%s,new_mobile=%s",
                submitTime, effectTime, oldMobile, newMobile);
    }

    @Override
    public int[][] getCodeTable(){
        // Only this reply has the 1270005 row, which maps to the resubmit error. 1270020 and
        // 1270021 cover a wrong or expired code, 1270031 maps to the token error, and the rest is
        // the shared status 1 and status 8 set.
        return new int[][]{
                //status, resultCode, defineCode
                {0, 0, ResultCodes.AQRES_SUCCESS},
                {1, 1270005, ResultCodes.AQRES_CHG_MOB_RESUBMIT_ERR},
                //通用错误码
                {1, 1270020, ResultCodes.AQRES_CODE_ERR},
                {1, 1270021, ResultCodes.AQRES_CODE_EXPIRED},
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
