/*
 * Stand-in (test infrastructure): the framing between the MobAgent SDK stand-in / the UDB-auth
 * channel stand-in and the secure-centre stand-in server. It stands in for the SDKs' own transport,
 * which is not in the tree.
 *
 * A frame is: u32 LE length of what follows, u8 kind, then the kind's content (numbers LE):
 *   1 TIME      server -> client: i32 server time in seconds (sent once, on connect)
 *   2 MOB_SEND  client -> server: u16 service-name length, service name (ASCII), the app's packet
 *   3 MOB_DATA  server -> client: one reply packet in the app's own framing
 *   4 UDB_SEND  client -> server: i32 uri, body (no 10-byte header)
 *   5 UDB_DATA  server -> client: i32 uri, body
 */
package standin.securecenter;

import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

public final class Frames {
    public static final int TIME = 1;
    public static final int MOB_SEND = 2;
    public static final int MOB_DATA = 3;
    public static final int UDB_SEND = 4;
    public static final int UDB_DATA = 5;

    private static final int MAX_FRAME = 16 * 1024 * 1024;

    private Frames() {
    }

    /** One frame as read: its kind and its content. */
    public static final class Frame {
        public final int kind;
        public final byte[] content;

        Frame(int kind, byte[] content) {
            this.kind = kind;
            this.content = content;
        }

        /** The i32 that starts TIME, UDB_SEND and UDB_DATA frames. */
        public int leadingInt() {
            return ByteBuffer.wrap(content, 0, 4).order(ByteOrder.LITTLE_ENDIAN).getInt();
        }

        /** The bytes after the leading i32. */
        public byte[] afterInt() {
            byte[] rest = new byte[content.length - 4];
            System.arraycopy(content, 4, rest, 0, rest.length);
            return rest;
        }

        /** MOB_SEND: the service name. */
        public String service() {
            int n = (content[0] & 0xFF) | (content[1] & 0xFF) << 8;
            return new String(content, 2, n, StandardCharsets.US_ASCII);
        }

        /** MOB_SEND: the packet after the service name. */
        public byte[] packet() {
            int n = (content[0] & 0xFF) | (content[1] & 0xFF) << 8;
            byte[] rest = new byte[content.length - 2 - n];
            System.arraycopy(content, 2 + n, rest, 0, rest.length);
            return rest;
        }
    }

    /** Reads one frame; an EOFException when the peer closed. */
    public static Frame read(DataInputStream in) throws IOException {
        byte[] len = new byte[4];
        in.readFully(len);
        int n = ByteBuffer.wrap(len).order(ByteOrder.LITTLE_ENDIAN).getInt();
        if (n < 1 || n > MAX_FRAME) {
            throw new IOException("bad frame length " + n);
        }
        int kind = in.readUnsignedByte();
        byte[] content = new byte[n - 1];
        in.readFully(content);
        return new Frame(kind, content);
    }

    public static void write(OutputStream out, int kind, byte[] content) throws IOException {
        ByteBuffer b = ByteBuffer.allocate(5 + content.length).order(ByteOrder.LITTLE_ENDIAN);
        b.putInt(1 + content.length).put((byte) kind).put(content);
        synchronized (out) {
            out.write(b.array());
            out.flush();
        }
    }

    public static byte[] intThen(int value, byte[] rest) {
        if (rest == null) {
            rest = new byte[0];
        }
        return ByteBuffer.allocate(4 + rest.length).order(ByteOrder.LITTLE_ENDIAN)
                .putInt(value).put(rest).array();
    }

    public static byte[] serviceThen(byte[] service, byte[] packet) {
        if (packet == null) {
            packet = new byte[0];
        }
        return ByteBuffer.allocate(2 + service.length + packet.length).order(ByteOrder.LITTLE_ENDIAN)
                .putShort((short) service.length).put(service).put(packet).array();
    }
}
