/*
 * Writes a ChangeTokenStatusReq with PacketWriter and reads it into a new instance with
 * PacketReader, so the request's read must consume passport, the int status and the extra in the
 * same order and widths that write produces.
 */
package com.yy.yyudbsec.protocol.pack.v2;

import static org.junit.Assert.assertEquals;

import android.app.Application;

import com.yy.yyudbsec.protocol.pack.PacketReader;
import com.yy.yyudbsec.protocol.pack.PacketWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;

@RunWith(RobolectricTestRunner.class)
@Config(application = Application.class)
public class ChangeTokenStatusReqTest {

    /** The server reads the status as the int the app writes, and the extra after it. */
    @Test
    public void readsBackWhatWasWritten() {
        ChangeTokenStatusReq sent = new ChangeTokenStatusReq();
        sent.passport = "alice";
        sent.status = 1;
        sent.extra = "{\"k\":1}";
        PacketWriter w = new PacketWriter(64);
        sent.write(w);

        // A fresh instance ensures the values come from the bytes alone.
        ChangeTokenStatusReq read = new ChangeTokenStatusReq();
        read.read(new PacketReader(w.toByteArray()));
        assertEquals("alice", read.passport);
        assertEquals(1, read.status);
        assertEquals("{\"k\":1}", read.extra);
    }
}
