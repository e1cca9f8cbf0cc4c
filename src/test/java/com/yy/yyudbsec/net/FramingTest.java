/*
 * Frames a reply with ProtoManager2.writeToPack and checks the little-endian header. It then reads
 * the frame back with readFromPack, which must pick the reply class from the uri alone.
 */
package com.yy.yyudbsec.net;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import com.yy.yyudbsec.protocol.pack.GetUserResourceRes;
import com.yy.yyudbsec.protocol.pack.Packable;
import com.yy.yyudbsec.protocol.pack.PacketReader;
import com.yy.yyudbsec.protocol.pack.PacketWriter;
import com.yy.yyudbsec.protocol.pack.v2.QRScanRes;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;

import org.junit.Test;

/** The MobAgent frame: length, uri and result code, little-endian, and the uri naming the reply's class. */
public class FramingTest {

    private static Packable roundTrip(Packable message, int uri) {
        PacketWriter framed = new PacketWriter(64);
        ProtoManager2.writeToPack(framed, message, uri);
        byte[] bytes = framed.toByteArray();
        ByteBuffer header = ByteBuffer.wrap(bytes).order(ByteOrder.LITTLE_ENDIAN);
        // The header holds, in order, the total frame length including the header as an int, the
        // uri as an int, and the result code 200 as a short.
        assertEquals(bytes.length, header.getInt());
        assertEquals(uri, header.getInt());
        assertEquals(200, header.getShort());
        // No class is passed in; the type of the returned object comes from the uri in the frame.
        return ProtoManager2.readFromPack(new PacketReader(bytes));
    }

    @Test
    public void replyUriGivesItsResponseClass() {
        QRScanRes sent = new QRScanRes();
        sent.context = "ctx_sec9";
        sent.stage = 2;
        sent.appInfo = "网页版登录";
        // The Chinese text checks that non-ASCII strings survive the round trip.
        Packable got = roundTrip(sent, 234910441);
        assertTrue(got instanceof QRScanRes);
        assertEquals("ctx_sec9", ((QRScanRes) got).context);
        assertEquals("网页版登录", ((QRScanRes) got).appInfo);

        // GetUserResource answers on its own uri (+0x100), without the common header.
        assertTrue(roundTrip(new GetUserResourceRes(), 26300) instanceof GetUserResourceRes);
    }
}
