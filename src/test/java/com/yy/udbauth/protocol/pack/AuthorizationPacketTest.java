/*
 * Checks the byte layout of the mobile-token authorization request and its reply. The request is
 * written with PacketWriter and then decoded field by field from a little-endian ByteBuffer. The
 * reply is encoded by hand and read back with PacketReader. Strings on the wire carry an unsigned
 * 16-bit length prefix, and the helpers str and putStr decode and encode that form, so each test
 * can walk the fields in table order.
 */
package com.yy.udbauth.protocol.pack;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.yy.yyudbsec.protocol.pack.PacketReader;
import com.yy.yyudbsec.protocol.pack.PacketWriter;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

/**
 * The lgsdkauthd packets in the layout of the uri table: the request the agent sends and the reply
 * it reads.
 */
public class AuthorizationPacketTest {

    /**
     * Masking with 0xFFFF keeps lengths above 32767 from turning negative. A zero length yields
     * null, so an empty field and an unset one read the same.
     */
    private static String str(ByteBuffer b) {
        int len = b.getShort() & 0xFFFF;
        byte[] data = new byte[len];
        b.get(data);
        return len == 0 ? null : new String(data, StandardCharsets.UTF_8);
    }

    private static void putStr(ByteBuffer b, String s) {
        byte[] data = s.getBytes(StandardCharsets.UTF_8);
        b.putShort((short) data.length).put(data);
    }

    @Test
    public void mobtokenRequestIsWrittenInTableOrder() {
        MobtokenAuthorizationReq req = new MobtokenAuthorizationReq();
        req.requestToken = "1700000000000_sec3";
        req.deviceId = "dev";
        req.deviceInfo = "info";
        req.appId = "app1";
        req.appKey = "key1";
        req.appSecret = "SIGN";
        req.sdkVersion = "12";
        req.yyuid = 50000123L;
        req.grantKey = "inst";
        req.grantDeviceId = "gdev";
        req.grantAppId = "agent";
        req.mobileNumber = "123456";
        PacketWriter w = new PacketWriter(64);
        req.write(w);

        ByteBuffer b = ByteBuffer.wrap(w.toByteArray()).order(ByteOrder.LITTLE_ENDIAN);
        assertEquals("1700000000000_sec3", str(b));
        // A mode int sits between the token and the device id. None of the fields set above sets
        // it, and the test expects MODE_SECOND there.
        assertEquals(MobtokenAuthorizationReq.MODE_SECOND, b.getInt());
        assertEquals("dev", str(b));
        assertEquals("info", str(b));
        assertNull(str(b)); // packageName
        assertEquals("app1", str(b));
        assertEquals("key1", str(b));
        assertEquals("SIGN", str(b));
        assertEquals("12", str(b));
        assertEquals(50000123L, b.getLong());
        assertEquals("inst", str(b));
        assertEquals("gdev", str(b));
        assertEquals("agent", str(b));
        assertEquals("123456", str(b));
        // A last string, "2", follows the mobile number although no field above was set to it, and
        // nothing may come after it.
        assertEquals("2", str(b));
        assertEquals(0, b.remaining());
        assertEquals(0x030081E9, req.getCommand());
        assertEquals("lgsdkauthd", req.getService());
    }

    @Test
    public void mobtokenReplyIsReadInTableOrder() {
        // 128 bytes holds the reply fields written below; only the written prefix is copied into
        // data.
        ByteBuffer b = ByteBuffer.allocate(128).order(ByteOrder.LITTLE_ENDIAN);
        putStr(b, "1700000000000_sec3");
        b.putInt(1290006);
        putStr(b, "bad token");
        b.putLong(50000123L);
        putStr(b, "credit-x");
        putStr(b, "{}");
        byte[] data = new byte[b.position()];
        b.flip();
        b.get(data);

        MobtokenAuthorizationRes res = new MobtokenAuthorizationRes();
        res.read(new PacketReader(data));
        assertEquals("1700000000000_sec3", res.getAccount());
        assertEquals(1290006, res.getCode());
        assertEquals("bad token", res.getMessage());
        assertEquals(50000123L, res.yyuid);
        assertEquals("credit-x", res.extraData);
        assertEquals("{}", res.extraInfo);
    }
}
