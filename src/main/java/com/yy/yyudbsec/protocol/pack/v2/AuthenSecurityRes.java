/*
 * Reply to the authentication request. It adds no fields of its own, so the wire form is the
 * UIActionRes part followed by the extension block. getCodeTable maps each pair of status and
 * server result code to a ResultCodes constant for this reply type.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import android.util.Log;

import com.yy.yyudbsec.protocol.ProtocolConstants.ResultCodes;
import com.yy.yyudbsec.protocol.pack.PacketReader;
import com.yy.yyudbsec.protocol.pack.PacketWriter;

import java.io.Serializable;
import java.util.Locale;

public class AuthenSecurityRes extends UIActionRes implements Serializable {


    @Override
    public void write(PacketWriter in){
        if (in == null) {
            Log.i("pack", String.format(Locale.getDefault(), "%s pack failed",getClass().getSimpleName()));
            return ;
        }

        super.write(in);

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

        super.unpackExtra(out);
    }

    @Override
    public int[][] getCodeTable(){
        // Each row is status, server resultCode and local code. Status 0 with code 0 is success.
        // Status 1 rows are ordinary failures, for example 1270020 for a wrong code and 1270021
        // for an expired one. Status 8 rows cover the device and aiid mismatch cases.
        return new int[][]{
                //status, resultCode, defineCode
                {0, 0, ResultCodes.AQRES_SUCCESS},
                //通用错误码
                {1, 1270011, ResultCodes.AQRES_AUTHEN_FAIL},
                {1, 1270020, ResultCodes.AQRES_CODE_ERR},
                {1, 1270021, ResultCodes.AQRES_CODE_EXPIRED},
                {1, 1270091, ResultCodes.AQRES_DB_ERR},
                {1, 1270092, ResultCodes.AQRES_PARAM_ERR},
                {1, 1270100, ResultCodes.AQRES_SERVICE_DESCRIBE},
                {1, 1279900, ResultCodes.AQRES_UNKNOWN_ERR},
                {8, 1270032, ResultCodes.AQRES_DEVICE_ERR}, //设备不匹配
                {8, 1270033, ResultCodes.AQRES_AIID_ERR},
        };
    }

    @Override
    public String getDescription(){
        // The description is empty because the reply has no fields of its own to show.
        return "";
    }
}
