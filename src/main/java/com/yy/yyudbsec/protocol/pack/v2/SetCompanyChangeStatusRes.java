/*
 * Reply to the change-status update. It carries no payload, so write and read move only the base
 * fields and the extras. getCodeTable supplies its result rows, including the code-check failures
 * specific to this operation.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import android.util.Log;

import com.yy.yyudbsec.protocol.ProtocolConstants;
import com.yy.yyudbsec.protocol.pack.PacketWriter;
import com.yy.yyudbsec.protocol.pack.PacketReader;

import java.io.Serializable;

/**
 * resp of SetCompanyChangeStatusReq
 */
public class SetCompanyChangeStatusRes extends UIActionRes implements Serializable {
    
    @Override
    public String getDescription() {
        // Returns an empty string, so log lines for this reply show no detail text.
        return "";
    }
    
    @Override
    public int[][] getCodeTable() {
        return new int[][]{
          {0, 0, ProtocolConstants.ResultCodes.AQRES_SUCCESS},// 成功
          {1, 1270011, ProtocolConstants.ResultCodes.AQRES_AUTHEN_FAIL},// 校验失败
          {1, 1270020, ProtocolConstants.ResultCodes.AQRES_CODE_ERR},// code error
          {1, 1270021, ProtocolConstants.ResultCodes.AQRES_CODE_EXPIRED},// code expired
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
        // The body is only the base data plus extras. read mirrors this order.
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
