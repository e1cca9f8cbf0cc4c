/*
 * Checks that ChallengeMessage.unmarshall reads a little-endian body in order: two strings each
 * prefixed by a 16-bit length, then a 32-bit status, then a token prefixed by a 32-bit length,
 * then 32-bit flags. It also checks that the message type maps to the expected result code.
 */
package com.yy.udbauth.protocol;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.charset.StandardCharsets;

import org.junit.Test;

public class UdbMessagesTest {

    @Test
    public void challengeReadsBytesWithShortLengthAndTokenWithIntLength() {
        byte[] label = "auth".getBytes(StandardCharsets.UTF_8);
        byte[] detail = "ok".getBytes(StandardCharsets.UTF_8);
        byte[] token = "{\"pwd_login\":{}}".getBytes(StandardCharsets.UTF_8);
        // The 64-byte buffer has room for the 38 bytes written here: 2+4 for the label, 2+2 for
        // the detail, 4 for the status, 4+16 for the token and 4 for the flags.
        ByteBuffer b = ByteBuffer.allocate(64).order(ByteOrder.LITTLE_ENDIAN);
        b.putShort((short) label.length).put(label);
        b.putShort((short) detail.length).put(detail);
        b.putInt(4);
        b.putInt(token.length).put(token);
        b.putInt(7);
        // Only the bytes up to the write position go into the body, so the unused tail of the
        // buffer is not handed to unmarshall.
        byte[] body = new byte[b.position()];
        b.flip();
        b.get(body);

        UdbMessages.ChallengeMessage m = new UdbMessages.ChallengeMessage();
        m.unmarshall(body);
        assertEquals("auth", m.label);
        assertEquals("ok", m.detail);
        assertEquals(4, m.status);
        assertArrayEquals(token, m.token);
        assertEquals(7, m.flags);
        assertEquals(200002, UdbMessages.toResultCode(m.getType()));
    }
}
