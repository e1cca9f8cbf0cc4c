/*
 * Reply to the SMS-sending request with no payload of its own. The packet is just the base reply
 * fields followed by the extras, and its meaning comes from the result rows in getCodeTable.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import android.util.Log;

import com.yy.yyudbsec.protocol.ProtocolConstants;
import com.yy.yyudbsec.protocol.pack.PacketWriter;
import com.yy.yyudbsec.protocol.pack.PacketReader;

import java.io.Serializable;

/**
 * response of SendSmsReq.
 */
public class SendSmsRes extends UIActionRes implements Serializable {
    
    @Override
    public int[][] getCodeTable() {
        return new int[][]{
          {0, 0, ProtocolConstants.ResultCodes.AQRES_SUCCESS},// 成功
          {1, 1270014, ProtocolConstants.ResultCodes.AQRES_MOBILE_INVALID},// 手机格式无效
          {1, 1270022, ProtocolConstants.ResultCodes.AQRES_SENT_SMSCODE_LIMIT},// 达到发送上限
          {1, 1270031, ProtocolConstants.ResultCodes.AQRES_TOKEN_ERR},// token 错误
          {1, 1270091, ProtocolConstants.ResultCodes.AQRES_DB_ERR},// 数据库错误
          {1, 1270092, ProtocolConstants.ResultCodes.AQRES_PARAM_ERR},// 参数错误
          {1, 1270100, ProtocolConstants.ResultCodes.AQRES_SERVICE_DESCRIBE},// 服务内部错误
          {1, 1279900, ProtocolConstants.ResultCodes.AQRES_UNKNOWN_ERR},// 未知错误
          
          {8, 1270032, ProtocolConstants.ResultCodes.AQRES_DEVICE_ERR},// 设备信息错误
          {8, 1270033, ProtocolConstants.ResultCodes.AQRES_AIID_ERR},// aiid无效
        };
    }
    
    @Override
    public void write(PacketWriter writer) {
        if (writer == null) {
            Log.i("pack", getClass().getSimpleName() + " pack failed");
            return;
        }
        // No fields of its own, so the body is only the base data plus extras. read mirrors this.
        super.write(writer);
        super.packExtra(writer);
    }
    
    @Override
    public void read(PacketReader reader) {
        if (reader == null) {
            Log.i("unpack", getClass().getSimpleName() + " unpack failed");
            return;
        }
        super.read(reader);
        super.unpackExtra(reader);
    }
}
