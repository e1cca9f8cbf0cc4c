/*
 * Holds the reply to the online-app query, whose only payload is the string appInfo placed between
 * the base fields and the extra block. getCodeTable lists the result rows this reply knows about.
 * write and read keep appInfo at the same position so that a packed reply can be parsed back.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import android.util.Log;

import com.yy.yyudbsec.protocol.ProtocolConstants;
import com.yy.yyudbsec.protocol.pack.PacketWriter;
import com.yy.yyudbsec.protocol.pack.PacketReader;

import java.io.Serializable;

/**
 * query onlineApp Response.
 */
public class QueryOnlineAppRes extends UIActionRes implements Serializable {
    /**
     * Filled by read. A null reader leaves it at its previous value, which is null on a fresh
     * object.
     */
    public String appInfo;
    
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
        // appInfo has to sit between super.write and packExtra, because read expects it right
        // after the base fields.
        writer.writeString(appInfo);
        super.packExtra(writer);
    }
    
    @Override
    public void read(PacketReader reader) {
        if (reader == null) {
            Log.i("unpack", getClass().getSimpleName() + " unpack failed");
            return;
        }
        super.read(reader);
        this.appInfo = reader.readString();
        super.unpackExtra(reader);
    }
}
