/*
 * Writes a SetLoginLockRes and a SetGameLockRes with PacketWriter and reads each back into a fresh
 * object with PacketReader. Matching uname and yyuid after statusRes show that read consumes
 * exactly the fields write emits, so the fields after the status are not shifted.
 */
package com.yy.yyudbsec.protocol.pack;

import static org.junit.Assert.assertEquals;

import com.yy.yyudbsec.protocol.pack.v2.SetGameLockRes;
import com.yy.yyudbsec.protocol.pack.v2.SetLoginLockRes;

import org.junit.Test;

/** The lock replies read back every field their write emits, so the tail after them stays in place. */
public class LockReplyFormatTest {

    @Test
    public void setLockRepliesReadTheirStatusAndTheTailAfterIt() {
        SetLoginLockRes login = new SetLoginLockRes();
        login.statusRes = 1;
        login.uname = "alice";
        login.yyuid = 1100001L;
        PacketWriter w = new PacketWriter(64);
        login.write(w);
        SetLoginLockRes loginRead = new SetLoginLockRes();
        loginRead.read(new PacketReader(w.toByteArray()));
        assertEquals(1, loginRead.statusRes);
        assertEquals("alice", loginRead.uname);
        assertEquals(1100001L, loginRead.yyuid);

        // The game lock reply is checked the same way, on a new writer.
        SetGameLockRes game = new SetGameLockRes();
        game.statusRes = 1;
        game.uname = "alice";
        game.yyuid = 1100001L;
        w = new PacketWriter(64);
        game.write(w);
        SetGameLockRes gameRead = new SetGameLockRes();
        gameRead.read(new PacketReader(w.toByteArray()));
        assertEquals(1, gameRead.statusRes);
        assertEquals("alice", gameRead.uname);
        assertEquals(1100001L, gameRead.yyuid);
    }
}
