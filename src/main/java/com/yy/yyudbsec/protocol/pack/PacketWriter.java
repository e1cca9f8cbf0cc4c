/*
 * Builds a little-endian binary packet in memory: each write call appends to one growing buffer
 * and returns this, so calls can be chained. PacketReader mirrors it. Values are byte-swapped with
 * EndianUtils before DataOutputStream emits them big-endian. IOExceptions are printed and
 * swallowed, so the chain keeps going.
 */
package com.yy.yyudbsec.protocol.pack;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yy.yyudbsec.protocol.util.EndianUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;

public class PacketWriter {
    private ByteArrayOutputStream buffer;
    private DataOutputStream out;

    /**
     * The size argument only sets the initial capacity; the buffer grows past it as needed.
     */
    public PacketWriter(int size) {
        out = new DataOutputStream(buffer);
        buffer = new ByteArrayOutputStream(size);
        out = new DataOutputStream(buffer);
    }

    public PacketWriter writeInt(int value) {

        int val = EndianUtils.swapIntBytes(value);
        try {
            out.writeInt(val);
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return this;
    }

    public PacketWriter writeLong(long value) {
        long val = EndianUtils.swapLongBytes(value);
        try {
            out.writeLong(val);
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return this;
    }

    public PacketWriter writeString(String value) {
        try {
            // Null and empty both become a lone zero length, which PacketReader turns back into
            // null.
            if (value == null || value.length() == 0) {
                writeShort((short) 0);
                return this;
            }
            // Bytes use the platform default charset, and the prefix counts bytes rather than
            // characters, so multibyte text gets a prefix larger than its character count.
            byte[] buffer = value.getBytes();
            writeShort((short)buffer.length);
            out.write(buffer);
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }

        return this;
    }

    public PacketWriter writeShort(short value) {
        short val = EndianUtils.swapShortBytes(value);
        try {
            out.writeShort(val);
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return this;
    }

    /**
     * With writeLength false, the raw bytes go out with no prefix, so the reader must learn the
     * length some other way.
     */
    public PacketWriter writeBytes(byte[] data, boolean writeLength){
        try {
            if (writeLength && (data == null || data.length == 0)) {
                writeShort((short)0);
                return this;
            }
            if (writeLength) {
                writeShort((short)data.length);
            }
            out.write(data);
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return this;
    }

    public byte[] toByteArray() {
        return buffer.toByteArray();
    }

    public int size() {
        return buffer.size();
    }
}
