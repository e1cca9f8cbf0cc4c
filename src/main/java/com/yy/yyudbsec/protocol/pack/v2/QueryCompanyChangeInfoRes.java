/*
 * Carries a company change record after the inherited base fields: a long `timestamp2`, an int
 * `changeType` and six strings describing the company, old and new values, operator, remark and
 * change time. `write` and `read` move these values in the same fixed sequence, followed by the
 * base extra step. The description override reports none of them.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import android.util.Log;

import com.yy.yyudbsec.protocol.pack.PacketReader;
import com.yy.yyudbsec.protocol.pack.PacketWriter;

import java.io.Serializable;

public class QueryCompanyChangeInfoRes extends UIActionRes implements Serializable {
    public long timestamp2;
    public int changeType;
    public String companyName;
    public String oldValue;
    public String newValue;
    public String operator;
    public String remark;
    public String changeTime;

    @Override
    public void write(PacketWriter writer) {
        // A null writer is logged and the method returns, so no partial record is written.
        if (writer == null) {
            Log.i("pack", getClass().getSimpleName() + " pack failed");
            return;
        }

        super.write(writer);
        // The order is one long, one int, then six strings. A new field must be inserted at the
        // same spot here and in `read`, or every value after it shifts.
        writer.writeLong(timestamp2)
                .writeInt(changeType)
                .writeString(companyName)
                .writeString(oldValue)
                .writeString(newValue)
                .writeString(operator)
                .writeString(remark)
                .writeString(changeTime);

        super.packExtra(writer);
    }

    @Override
    public void read(PacketReader reader) {
        if (reader == null) {
            Log.i("unpack", getClass().getSimpleName() + " unpack failed");
            return;
        }

        super.read(reader);
        // Reads mirror the write sequence exactly, starting with the long `timestamp2`.
        timestamp2 = reader.readLong();
        changeType = reader.readInt();
        companyName = reader.readString();
        oldValue = reader.readString();
        newValue = reader.readString();
        operator = reader.readString();
        remark = reader.readString();
        changeTime = reader.readString();

        super.unpackExtra(reader);
    }

    @Override
    public String getDescription() {
        // Returns an empty description, so none of the change fields appear in logged text.
        return "";
    }
}
