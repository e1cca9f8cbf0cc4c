/*
 * Packs fields into a little-endian ByteBuffer and unpacks them in the same order. Writing starts
 * at marshallInit, or lazily at the first push, and the buffer grows as needed; marshall() copies
 * out the bytes written so far. Reading starts with unmarshall, and each pop moves the shared
 * position forward. Collections, maps and nested Marshallables go element by element through
 * pushElem and popElem, which choose the format by the class passed in, so writer and reader must
 * pass the same classes in the same order.
 */
package com.yy.pushsvc;

import java.lang.reflect.Array;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.Charset;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Map;
import java.util.TreeMap;

/**
 * Base of every message between the push service and its long connection: a little-endian packer
 * and unpacker. Byte arrays carry a 32-bit length, strings a 16-bit one; collections and maps a
 * 32-bit count. A subclass writes its fields after marshallInit() and returns super.marshall(),
 * and reads them back in the same order after super.unmarshall().
 */
public class Marshallable {

    private static final Charset UTF8 = Charset.forName("UTF-8");

    /**
     * Shared by the push and pop methods; marshall(ByteBuffer) and unmarshall(ByteBuffer) replace
     * it with a caller's buffer, and later calls then write or read at that buffer's position.
     */
    protected ByteBuffer buffer;
    private int mType;

    public void setType(int type) {
        mType = type;
    }

    public int getType() {
        return mType;
    }

    public void marshallInit() {
        // Starts at 256 bytes; ensure grows it when a push needs more room.
        buffer = ByteBuffer.allocate(256);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
    }

    /** The bytes written since marshallInit(). */
    public byte[] marshall() {
        if (buffer == null) {
            marshallInit();
        }
        // Copies from the start of the backing array up to the position, so a buffer handed in
        // through marshall(ByteBuffer) also yields the bytes it held before.
        byte[] out = new byte[buffer.position()];
        System.arraycopy(buffer.array(), buffer.arrayOffset(), out, 0, out.length);
        return out;
    }

    /** Writes into the given buffer from here on. */
    public void marshall(ByteBuffer bf) {
        buffer = bf;
    }

    public void unmarshall(byte[] data) {
        // Null input becomes an empty buffer, so the first pop throws BufferUnderflowException
        // rather than NullPointerException.
        buffer = ByteBuffer.wrap(data == null ? new byte[0] : data);
        buffer.order(ByteOrder.LITTLE_ENDIAN);
    }

    /** Reads from the given buffer from its position on. */
    public void unmarshall(ByteBuffer bf) {
        buffer = bf;
    }

    public boolean hasRemainingBuffer() {
        return buffer != null && buffer.hasRemaining();
    }

    private void ensure(int more) {
        if (buffer == null) {
            marshallInit();
        }
        if (buffer.remaining() >= more) {
            return;
        }
        // Grows to at least double, or to the exact size needed if that is larger: a 256-byte
        // buffer at position 250 that needs 300 more becomes max(512, 550) = 550 bytes.
        int size = Math.max(buffer.capacity() * 2, buffer.position() + more);
        ByteBuffer bigger = ByteBuffer.allocate(size);
        bigger.order(ByteOrder.LITTLE_ENDIAN);
        // flip sets the limit to the position, so only the written bytes move into the new buffer,
        // whose position then sits just after them.
        buffer.flip();
        bigger.put(buffer);
        buffer = bigger;
    }

    public void pushByte(byte b) {
        ensure(1);
        buffer.put(b);
    }

    public void pushBool(boolean b) {
        pushByte((byte) (b ? 1 : 0));
    }

    public void pushShort(short s) {
        ensure(2);
        buffer.putShort(s);
    }

    public void pushInt(int i) {
        ensure(4);
        buffer.putInt(i);
    }

    public void pushInt64(long l) {
        ensure(8);
        buffer.putLong(l);
    }

    /** Length (32 bits) and bytes; null goes as empty. */
    public void pushBytes(byte[] bytes) {
        if (bytes == null) {
            bytes = new byte[0];
        }
        ensure(4 + bytes.length);
        buffer.putInt(bytes.length);
        buffer.put(bytes);
    }

    /** Length (16 bits) and UTF-8 bytes; null goes as empty. */
    public void pushString16(String s) {
        // The length counts UTF-8 bytes, not characters: "é" counts 2.
        byte[] bytes = s == null ? new byte[0] : s.getBytes(UTF8);
        ensure(2 + bytes.length);
        // Only the low 16 bits of the length are kept; popString16 reads them back unsigned, so
        // strings of up to 65535 bytes round-trip.
        buffer.putShort((short) bytes.length);
        buffer.put(bytes);
    }

    public void pushCollection(Collection<?> collection, Class<?> elemClass) {
        if (collection == null) {
            pushInt(0);
            return;
        }
        pushInt(collection.size());
        for (Object e : collection) {
            pushElem(e, elemClass);
        }
    }

    public void pushMap(Map<?, ?> map, Class<?> valueClass) {
        if (map == null) {
            pushInt(0);
            return;
        }
        pushInt(map.size());
        for (Map.Entry<?, ?> e : map.entrySet()) {
            Object key = e.getKey();
            // Each key is written by its own runtime class, while every value uses valueClass; a
            // null key is written as an empty string.
            pushElem(key, key == null ? String.class : key.getClass());
            pushElem(e.getValue(), valueClass);
        }
    }

    private void pushElem(Object e, Class<?> cls) {
        if (cls == Integer.class) {
            pushInt(e == null ? 0 : (Integer) e);
        } else if (cls == Long.class) {
            pushInt64(e == null ? 0L : (Long) e);
        } else if (cls == Short.class) {
            pushShort(e == null ? 0 : (Short) e);
        } else if (cls == Byte.class) {
            pushByte(e == null ? 0 : (Byte) e);
        } else if (cls == Boolean.class) {
            pushBool(e != null && (Boolean) e);
        } else if (cls == String.class) {
            pushString16((String) e);
        } else if (cls == byte[].class) {
            pushBytes((byte[]) e);
        } else if (Marshallable.class.isAssignableFrom(cls)) {
            // A nested Marshallable is written as its bare bytes with no length prefix, and a null
            // element writes nothing. popElem reads the element from the same buffer, so its
            // unmarshall must consume exactly what its marshall wrote.
            byte[] bytes = e == null ? new byte[0] : ((Marshallable) e).marshall();
            ensure(bytes.length);
            buffer.put(bytes);
        } else {
            // Any other class fails here, before this element is written, though a collection's or
            // map's count has already been pushed.
            throw new IllegalArgumentException("cannot marshall " + cls);
        }
    }

    public byte popByte() {
        return buffer.get();
    }

    public boolean popBool() {
        return buffer.get() != 0;
    }

    public short popShort() {
        return buffer.getShort();
    }

    public int popInt() {
        return buffer.getInt();
    }

    public long popInt64() {
        return buffer.getLong();
    }

    public byte[] popBytes() {
        int len = buffer.getInt();
        byte[] bytes = new byte[len];
        buffer.get(bytes);
        return bytes;
    }

    public String popString16() {
        return popString16("utf-8");
    }

    public String popString16(String charset) {
        // The mask reads the 16-bit length as unsigned, 0 to 65535.
        int len = buffer.getShort() & 0xFFFF;
        byte[] bytes = new byte[len];
        buffer.get(bytes);
        return new String(bytes, Charset.forName(charset));
    }

    public <T> ArrayList<T> popCollection(Class<T> elemClass) {
        int n = popInt();
        ArrayList<T> list = new ArrayList<T>();
        for (int i = 0; i < n; i++) {
            list.add(popElem(elemClass));
        }
        return list;
    }

    public <K, V> Map<K, V> popMap(Class<K> keyClass, Class<V> valueClass) {
        int n = popInt();
        // A TreeMap, so keys come back sorted and must be Comparable; a repeated key keeps the
        // last value read.
        Map<K, V> map = new TreeMap<K, V>();
        for (int i = 0; i < n; i++) {
            K key = popElem(keyClass);
            map.put(key, popElem(valueClass));
        }
        return map;
    }

    @SuppressWarnings("unchecked")
    private <T> T popElem(Class<T> cls) {
        Object v;
        if (cls == Integer.class) {
            v = popInt();
        } else if (cls == Long.class) {
            v = popInt64();
        } else if (cls == Short.class) {
            v = popShort();
        } else if (cls == Byte.class) {
            v = popByte();
        } else if (cls == Boolean.class) {
            v = popBool();
        } else if (cls == String.class) {
            v = popString16("utf-8");
        } else if (cls == byte[].class) {
            v = popBytes();
        } else if (Marshallable.class.isAssignableFrom(cls)) {
            try {
                // Each nested element class needs a no-argument constructor; the new object is
                // handed this object's buffer and reads from its current position.
                Marshallable m = (Marshallable) cls.getDeclaredConstructor().newInstance();
                m.unmarshall(buffer);
                v = m;
            } catch (ReflectiveOperationException e) {
                throw new IllegalArgumentException("cannot unmarshall " + cls, e);
            }
        } else {
            throw new IllegalArgumentException("cannot unmarshall " + cls);
        }
        return (T) v;
    }
}
