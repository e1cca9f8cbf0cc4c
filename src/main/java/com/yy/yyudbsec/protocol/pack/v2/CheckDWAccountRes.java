/*
 * Reply to the account check, adding one boolean after the UIActionRes fields. The boolean is sent
 * as an int. read takes the tail differently from write, as noted at that step.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import android.util.Log;

import com.yy.yyudbsec.protocol.ProtocolConstants.ResultCodes;
import com.yy.yyudbsec.protocol.pack.PacketReader;
import com.yy.yyudbsec.protocol.pack.PacketWriter;

import java.io.Serializable;
import java.util.Locale;

public class CheckDWAccountRes extends UIActionRes implements Serializable {
    public boolean accountExists = false;


    @Override
    public void write(PacketWriter in){
        if (in == null) {
            Log.i("pack", String.format(Locale.getDefault(), "%s pack failed",getClass().getSimpleName()));
            return ;
        }

        super.write(in);

        // true is written as 1 and false as 0.
        in.writeInt(accountExists ? 1 : 0);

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

        // Only exactly 1 counts as true; 0, 2 or -1 all read as false.
        accountExists = (out.readInt() == 1);
        // read takes the tail as one string into the inherited extra field instead of calling
        // unpackExtra, while write still uses packExtra.
        extra = out.readString();

    }

    @Override
    public int[][] getCodeTable(){
        // This is the shared status 1 and status 8 set plus 1270031 for a token error. It has no
        // rows for a wrong or expired code.
        return new int[][]{
                //status, resultCode, defineCode
                {0, 0, ResultCodes.AQRES_SUCCESS},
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
