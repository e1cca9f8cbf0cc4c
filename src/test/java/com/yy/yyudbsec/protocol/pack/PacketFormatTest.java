/*
 * Pins the packet wire format: each string is a little-endian unsigned 16-bit byte count followed
 * by UTF-8 bytes, with a zero count for both empty and null, and numbers follow in field order. A
 * login-bind request is decoded by hand with a ByteBuffer, a login-bind response makes a round
 * trip through PacketWriter and PacketReader, and a 40000-byte field checks lengths past 32767.
 */
package com.yy.yyudbsec.protocol.pack;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.app.Application;

import com.yy.yyudbsec.protocol.pack.v2.LoginBindReq;
import com.yy.yyudbsec.protocol.pack.v2.LoginBindRes;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class PacketFormatTest {

    private static String str(ByteBuffer b) {
        // The mask reads the count as unsigned, so 40000 is not taken as the negative short
        // -25536.
        int len = b.getShort() & 0xFFFF;
        byte[] data = new byte[len];
        b.get(data);
        return len == 0 ? null : new String(data, StandardCharsets.UTF_8);
    }

    @Test
    public void requestHeaderFieldsAndTailAreLittleEndianInOrder() {
        LoginBindReq req = new LoginBindReq();
        req.context = "1700000000000_sec1";
        req.deviceId = "yyudbsec";
        req.clientToken = "";
        req.appVer = "1.0.0";
        req.opsVer = "Android 15";
        req.accountList = "[{\"yyuid\":\"7\"}]";
        req.passport = "用户a";
        req.token = "digest";
        req.bindStatus = 1;
        PacketWriter w = new PacketWriter(64);
        req.write(w);

        // Every multi-byte value is little-endian; read big-endian, a count of 5 (bytes 05 00)
        // would come out as 1280.
        ByteBuffer b = ByteBuffer.wrap(w.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("1700000000000_sec1", str(b));
        assertEquals("yyudbsec", str(b));
        assertNull(str(b)); // "" goes out as length 0
        assertNull(str(b)); // null likewise
        assertEquals("1.0.0", str(b));
        assertEquals("Android 15", str(b));
        assertEquals("[{\"yyuid\":\"7\"}]", str(b));
        // The count is in bytes, not characters: the two Chinese characters take three UTF-8 bytes
        // each, so this string goes out with a count of 7, not 3.
        assertEquals("用户a", str(b));
        assertEquals("digest", str(b));
        assertEquals(1, b.getInt());
        assertNull(str(b)); // extra
        // An unread byte here would mean a field was added or misplaced.
        assertEquals(0, b.remaining());
        assertEquals(0x03007FE9, req.getCommand());
    }

    @Test
    public void responseReadsBackAndMapsItsCodeToTheLocalMessage() {
        LoginBindRes sent = new LoginBindRes();
        sent.context = "ctx_sec2";
        sent.resCode = 1270003;
        sent.reason = "passwd_err";
        sent.description = "server text";
        sent.timestamp = 1234567890123L;
        sent.passport = "{\"mobile\":\"138****0000\"}";
        sent.securityStatus = 3;
        sent.bindData = new byte[] {1, 2, 3};
        sent.authenCode = "";
        sent.uname = "user";
        sent.yyid = 42L;
        sent.yyuid = 5000000001L;
        PacketWriter w = new PacketWriter(64);
        sent.write(w);

        LoginBindRes got = new LoginBindRes();
        got.read(new PacketReader(w.toByteArray()));
        assertEquals("ctx_sec2", got.context);
        assertEquals(1270003, got.resCode);
        assertEquals(1234567890123L, got.timestamp);
        assertEquals(sent.passport, got.passport);
        assertEquals(3, got.securityStatus);
        assertArrayEquals(new byte[] {1, 2, 3}, got.bindData);
        assertNull(got.authenCode);
        // The uid exceeds the int range, so this only passes if it travels as a full 64-bit long.
        assertEquals(5000000001L, got.yyuid);
        assertEquals(1, got.uiStatus);
        // getMessage needs the Robolectric application for its string resources and returns the
        // local text for resCode, not the server's description.
        assertEquals("用户不存在或密码错误", got.getMessage(RuntimeEnvironment.getApplication()));
    }

    @Test
    public void aFieldOf32KiBOrMoreReadsBack() {
        byte[] big = new byte[40000];
        Arrays.fill(big, (byte) 'x');
        PacketWriter w = new PacketWriter(big.length + 8);
        // The int written after the large field shows whether the reader consumed exactly its
        // length prefix and 40000 bytes, no more and no less.
        w.writeBytes(big, true).writeInt(9);
        PacketReader r = new PacketReader(w.toByteArray());
        assertArrayEquals(big, r.readBytes());
        assertEquals(9, r.readInt());
    }
}
