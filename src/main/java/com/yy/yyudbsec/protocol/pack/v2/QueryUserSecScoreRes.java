/*
 * Holds the security-score reply: an int score followed by the strings level and detail. read
 * takes them in the same order write packs them, between the base fields and the extras. Only
 * score shows up in the description.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import android.util.Log;

import com.yy.yyudbsec.protocol.pack.PacketWriter;
import com.yy.yyudbsec.protocol.pack.PacketReader;

import java.io.Serializable;
import java.util.Locale;

/**
 * resp of QueryUserSecScoreReq
 */
public class QueryUserSecScoreRes extends YYRes implements Serializable {
    /** 安全分 */
    public int score;
    /** 安全等级 */
    public String level;
    /**
     * Third payload item, read after level.
     */
    public String detail;
    
    @Override
    public String getDescription() {
        // For example, a score of 85 yields "score=85", with digits formatted for the default
        // locale.
        return String.format(Locale.getDefault(), "score=%d", score);
    }
    
    @Override
    public void write(PacketWriter writer) {
        if (writer == null) {
            Log.i("pack", getClass().getSimpleName() + " pack failed");
            return;
        }
        super.write(writer);
        // The int comes first. Reading a string in its place would misalign every later value.
        writer.writeInt(score)
                .writeString(level)
                .writeString(detail);
        super.packExtra(writer);
    }
    
    @Override
    public void read(PacketReader reader) {
        if (reader == null) {
            Log.i("unpack", getClass().getSimpleName() + " unpack failed");
            return;
        }
        super.read(reader);
        this.score = reader.readInt();
        this.level = reader.readString();
        this.detail = reader.readString();
        super.unpackExtra(reader);
    }
}
