package com.yy.udbauth.core.base;

import java.nio.BufferUnderflowException;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;

/**
 * Base of the messages the native channel hands up as (source, type, body). unmarshall sets up the
 * reader over the body; subclasses then pop their fields in wire order. Numbers are little-endian;
 * bytes and strings carry a 16-bit length, blobs a 32-bit one. Reading past the end gives 0 or
 * null, like the protocol layer's Unpack.
 */
public abstract class Packet {
    private ByteBuffer buffer = ByteBuffer.allocate(0);

    public Packet() {
    }

    public void unmarshall(byte[] body) {
        buffer = ByteBuffer.wrap(body == null ? new byte[0] : body).order(ByteOrder.LITTLE_ENDIAN);
    }

    public abstract int getType();

    public abstract int getSource();

    protected int popInt() {
        try {
            return buffer.getInt();
        } catch (BufferUnderflowException e) {
            return 0;
        }
    }

    /**
     * A zero length gives null, as in Unpack.
     */
    protected byte[] popBytes() {
        try {
            return popLength(buffer.getShort() & 0xFFFF);
        } catch (BufferUnderflowException e) {
            return null;
        }
    }

    protected byte[] popBlob() {
        try {
            return popLength(buffer.getInt());
        } catch (BufferUnderflowException e) {
            return null;
        }
    }

    /**
     * Platform default charset, as Unpack.popString.
     */
    protected String popString() {
        byte[] bytes = popBytes();
        return bytes == null ? null : new String(bytes);
    }

    private byte[] popLength(int len) {
        if (len <= 0) {
            return null;
        }
        if (len > buffer.remaining()) {
            buffer.position(buffer.limit());
            return null;
        }
        byte[] result = new byte[len];
        buffer.get(result);
        return result;
    }
}
