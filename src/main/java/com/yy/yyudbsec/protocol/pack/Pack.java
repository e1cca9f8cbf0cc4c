/*
 * Serialises fields into a growing in-memory byte buffer through a DataOutputStream, one push call
 * per field, and hands the bytes out with data(). Every push returns this so calls chain, and
 * multi-byte numbers pass through XHTONUtils before writing. Strings and headed byte arrays get a
 * two-byte length prefix that Unpack.popBytes reads back.
 */
package com.yy.yyudbsec.protocol.pack;

import com.yy.yyudbsec.protocol.utils.XHTONUtils;

import java.io.ByteArrayOutputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.util.Collection;
import java.util.Iterator;

public class Pack {

    public static final String TAG = "pack";

    private ByteArrayOutputStream mByteOutStream;
    private DataOutputStream dos;

    /**
     * cap is only the initial buffer capacity; the buffer grows as pushes exceed it.
     */
    public Pack(int cap) {
        dos = new DataOutputStream(mByteOutStream);
        mByteOutStream = new ByteArrayOutputStream(cap);
        dos = new DataOutputStream(mByteOutStream);
    }

    /**
     * Returns a copy of everything written so far, and still works after destroy because closing a
     * ByteArrayOutputStream leaves its contents readable.
     */
    public byte[] data() {
        return mByteOutStream.toByteArray();
    }

    public void destroy() {
        if (dos != null) {
            try {
                dos.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * An IOException in any push is only printed; the call still returns this, so a chain carries
     * on.
     */
    public Pack push(byte b) {
        try {
            dos.write(b);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return this;
    }

    public Pack push(int i) {
        i = XHTONUtils.XHTONL(i);
        try {
            dos.writeInt(i);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return this;
    }

    public Pack push(long l) {
        l = XHTONUtils.XHTONLL(l);
        try {
            dos.writeLong(l);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * The object writes its fields inline with no length or type prefix, so the reader must
     * unmarshal them in the same order.
     */
    public Pack push(IMarshallable obj) {
        obj.marshal(this);
        return this;
    }

    /**
     * Example: "abc" writes a two-byte length 3 then three bytes, five in all; null and "" both
     * write only a zero length, which Unpack.popString returns as null. Bytes come from getBytes,
     * the platform default charset.
     */
    public Pack push(String s) {
        try {
            if (s == null || s.length() == 0) {
                this.push((short) 0);
                return this;
            }

            byte[] bs = s.getBytes();
            this.push((short) bs.length);
            dos.write(bs);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * A null or empty collection writes nothing, not even a zero count; otherwise a four-byte
     * count precedes the strings.
     */
    public Pack push(Collection<String> ss) {
        if (ss != null && ss.size() > 0) {
            this.push(ss.size());
            Iterator<String> iter = ss.iterator();
            while (iter.hasNext()) {
                String s = iter.next();
                push(s);
            }
        }

        return this;
    }

    public Pack push(short i) {
        i = XHTONUtils.XHTONS(i);
        try {
            dos.writeShort(i);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return this;
    }

    public Pack push(boolean b) {
        try {
            dos.writeBoolean(b);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return this;
    }

    /**
     * With hasHead false the bytes go out raw, so the reader must already know how many to take.
     */
    public Pack push(byte[] bs, boolean hasHead) {
        try {
            if (hasHead && (bs == null || bs.length == 0)) {
                this.push((short) 0);
                return this;
            }

            if (hasHead) {
                this.push((short) bs.length);
            }
            dos.write(bs);

        } catch (IOException e) {
            e.printStackTrace();
        }
        return this;
    }

    public int size() {
        return mByteOutStream.size();
    }
}
