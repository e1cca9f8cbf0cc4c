/*
 * Holds the reply to a general SMS request. Its body is written out field by field rather than
 * through the extras helpers. After the base fields come the inherited uname, yyid and yyuid, then
 * smsResult, then the inherited extra. getCodeTable adds the mobile and rate rows that only this
 * SMS reply uses.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import android.util.Log;

import com.yy.yyudbsec.protocol.ProtocolConstants;
import com.yy.yyudbsec.protocol.pack.PacketWriter;
import com.yy.yyudbsec.protocol.pack.PacketReader;

import java.io.Serializable;

/**
 * Response of SendSmsCommonReq.
 */
public class SendSmsCommonRes extends UIActionRes implements Serializable {
    /**
     * Read in fourth place, after the two longs and before extra.
     */
    public String smsResult;
    
    @Override
    public int[][] getCodeTable() {
        return new int[][]{
          {0, 0, ProtocolConstants.ResultCodes.AQRES_SUCCESS},
          {1, 1270014, ProtocolConstants.ResultCodes.AQRES_MOBILE_INVALID},
          {1, 1270015, ProtocolConstants.ResultCodes.AQRES_MOBILE_SAME_ERR},
          {1, 1270022, ProtocolConstants.ResultCodes.AQRES_SENT_SMSCODE_LIMIT},
          {1, 1270023, ProtocolConstants.ResultCodes.AQRES_SENT_SMSCODE_RATE},
          {1, 1270031, ProtocolConstants.ResultCodes.AQRES_TOKEN_ERR},
          {1, 1270091, ProtocolConstants.ResultCodes.AQRES_DB_ERR},
          {1, 1270092, ProtocolConstants.ResultCodes.AQRES_PARAM_ERR},
          {1, 1270100, ProtocolConstants.ResultCodes.AQRES_SERVICE_DESCRIBE},
          {1, 1279900, ProtocolConstants.ResultCodes.AQRES_UNKNOWN_ERR},
          
          {8, 1270032, ProtocolConstants.ResultCodes.AQRES_DEVICE_ERR},
          {8, 1270033, ProtocolConstants.ResultCodes.AQRES_AIID_ERR},
        };
    }
    
    @Override
    public void write(PacketWriter writer) {
        if (writer == null) {
            Log.i("pack", getClass().getSimpleName() + " pack failed");
            return;
        }
        super.write(writer);
        // These values are written explicitly and packExtra is not called. The order is uname,
        // then two longs, then smsResult, then extra.
        writer.writeString(uname)
                .writeLong(yyid)
                .writeLong(yyuid)
                .writeString(smsResult)
                .writeString(extra);
    }
    
    @Override
    public void read(PacketReader reader) {
        if (reader == null) {
            Log.i("unpack", getClass().getSimpleName() + " unpack failed");
            return;
        }
        super.read(reader);
        // Mirrors write exactly: one string, two longs, two strings. unpackExtra is not called
        // here either.
        this.uname = reader.readString();
        this.yyid = reader.readLong();
        this.yyuid = reader.readLong();
        this.smsResult = reader.readString();
        this.extra = reader.readString();
    }
}
