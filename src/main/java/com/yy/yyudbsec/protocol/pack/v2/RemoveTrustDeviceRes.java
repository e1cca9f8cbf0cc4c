/*
 * Holds the reply to a trusted-device removal: a single string, result, between the base reply
 * fields and the extras. getCodeTable supplies the rows for this command, and write and read keep
 * result at the same position.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import android.util.Log;

import com.yy.yyudbsec.protocol.ProtocolConstants;
import com.yy.yyudbsec.protocol.pack.PacketWriter;
import com.yy.yyudbsec.protocol.pack.PacketReader;

import java.io.Serializable;

/**
 * remove TrustDevice Response.
 */
public class RemoveTrustDeviceRes extends UIActionRes implements Serializable {
    /**
     * Filled from the single payload string. A null reader leaves it unchanged.
     */
    public String result;
    
    @Override
    public int[][] getCodeTable() {
        return new int[][]{
          {0, 0, ProtocolConstants.ResultCodes.AQRES_SUCCESS},
          {1, 1270002, ProtocolConstants.ResultCodes.AQRES_USER_NOT_EXIST},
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
        // result has to stay between super.write and packExtra so that read finds it after the
        // base fields.
        writer.writeString(result);
        super.packExtra(writer);
    }
    
    @Override
    public void read(PacketReader reader) {
        if (reader == null) {
            Log.i("unpack", getClass().getSimpleName() + " unpack failed");
            return;
        }
        super.read(reader);
        this.result = reader.readString();
        super.unpackExtra(reader);
    }
}
