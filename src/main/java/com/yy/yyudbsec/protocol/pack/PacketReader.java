/*
 * Decodes a byte array field by field through a single DataInputStream, so fields must be read in
 * the order they were written. Numbers arrive little-endian: each read takes the big-endian value
 * that DataInputStream yields and reverses its bytes with EndianUtils. Failures never throw;
 * numeric reads fall back to -1, and byte or string reads fall back to null.
 */
package com.yy.yyudbsec.protocol.pack;

import com.google.devtools.build.android.desugar.runtime.ThrowableExtension;
import com.yy.yyudbsec.protocol.util.EndianUtils;

import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.IOException;

public class PacketReader {
    private DataInputStream in;
    private ByteArrayInputStream buffer;

    public PacketReader(byte[] data){
        buffer = new ByteArrayInputStream(data);
        in = new DataInputStream(buffer);
    }

    public byte readByte(){
        try {
            return in.readByte();
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
            return -1;
        }
    }

    public short readShort(){
        try {
            short value = in.readShort();
            // For example, the bytes 01 00 read as 0x0100 and are swapped to 1.
            return EndianUtils.swapShortBytes(value);
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return -1;
    }

    public int readInt(){
        try {
            int value = in.readInt();
            return EndianUtils.swapIntBytes(value);
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return -1;
    }

    public long readLong(){
        try {
            long value = in.readLong();
            return EndianUtils.swapLongBytes(value);
        } catch (IOException e) {
            ThrowableExtension.printStackTrace(e);
        }
        return -1;
    }

    public String readString(){
        byte[] value = readBytes();
        // An empty string and a null one share the zero-length encoding, so both decode as null.
        if (value == null || value.length == 0) {
            return null;
        } else {
            return new String(value);
        }
    }

    public byte[] readBytes(){
        try {
            // The two-byte unsigned length prefix is little-endian, so a body can be at most 65535
            // bytes.
            int len = EndianUtils.swapShortBytes((short)in.readUnsignedShort()) & 0xFFFF;
            if (len == 0) {
                return null;
            }
            byte[] data = new byte[len];
            in.readFully(data);
            return data;

        } catch (IOException e) {
            return null;
        }
    }
}
