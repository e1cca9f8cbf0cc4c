/*
 * Stand-in (test infrastructure) for the UDB-auth library's network channel (AuthJNI.sendToServer
 * and its reply callback; the native library is not in the tree). A later AuthJNI stand-in hands
 * (uri, body) here; the secure-centre stand-in server answers with (reply uri, body) on the
 * callback, on the connection's reader thread. Same address properties as the MobAgent stand-in
 * (securecenter.host, securecenter.port); see SecureCenterLink.
 */
package standin.securecenter;

import java.io.IOException;

public final class UdbChannel {

    /** Receives each reply: its uri (request uri + 0x01000000) and body. */
    public interface Callback {
        void onData(int uri, byte[] body);
    }

    private static volatile Callback callback;
    private static SecureCenterLink link;

    private UdbChannel() {
    }

    public static void setCallback(Callback cb) {
        callback = cb;
    }

    /** 0 when sent; -1 when the server can't be reached. Reconnects when the server went away. */
    public static synchronized int send(int uri, byte[] body) {
        for (int attempt = 0; attempt < 2; attempt++) {
            try {
                if (link == null || !link.isOpen()) {
                    link = SecureCenterLink.open(new SecureCenterLink.Receiver() {
                        @Override
                        public void onServerTime(int seconds) {
                        }

                        @Override
                        public void onMobAgentData(byte[] packet) {
                        }

                        @Override
                        public void onUdbData(int replyUri, byte[] replyBody) {
                            Callback cb = callback;
                            if (cb != null) {
                                cb.onData(replyUri, replyBody);
                            }
                        }

                        @Override
                        public void onClosed() {
                        }
                    });
                }
                link.sendUdb(uri, body);
                return 0;
            } catch (IOException e) {
                if (link != null) {
                    link.close();
                    link = null;
                }
            }
        }
        return -1;
    }

    public static synchronized void close() {
        if (link != null) {
            link.close();
            link = null;
        }
    }
}
