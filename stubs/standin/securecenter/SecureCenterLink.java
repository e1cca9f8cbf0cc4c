/*
 * Stand-in (test infrastructure): the client end of a connection to the secure-centre stand-in
 * server, shared by the MobAgent SDK stand-in (com.yy.mobagentsdk.MobAgentClient) and the UDB-auth
 * channel stand-in (UdbChannel). It stands in for those SDKs' own network code.
 *
 * The address comes from the system properties securecenter.host (default 127.0.0.1) and
 * securecenter.port (default 40990; SecureCenterServer.DEFAULT_PORT). Frames: see Frames.
 */
package standin.securecenter;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Socket;

public final class SecureCenterLink {

    /** What arrives from the server; called on the link's reader thread. */
    public interface Receiver {
        void onServerTime(int seconds);

        void onMobAgentData(byte[] packet);

        void onUdbData(int uri, byte[] body);

        void onClosed();
    }

    private final Socket socket;
    private final OutputStream out;
    private volatile boolean closed;

    private SecureCenterLink(Socket socket) throws IOException {
        this.socket = socket;
        this.out = new BufferedOutputStream(socket.getOutputStream());
    }

    public static String host() {
        return System.getProperty("securecenter.host", "127.0.0.1");
    }

    public static int port() {
        return Integer.getInteger("securecenter.port", SecureCenterServer.DEFAULT_PORT);
    }

    /** Connects to the configured address and starts the reader thread; IOException if nobody listens. */
    public static SecureCenterLink open(final Receiver receiver) throws IOException {
        Socket s = new Socket();
        try {
            s.connect(new InetSocketAddress(host(), port()), 2000);
            s.setTcpNoDelay(true);
        } catch (IOException e) {
            s.close();
            throw e;
        }
        final SecureCenterLink link = new SecureCenterLink(s);
        final DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
        Thread reader = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (true) {
                        Frames.Frame f = Frames.read(in);
                        switch (f.kind) {
                            case Frames.TIME:
                                receiver.onServerTime(f.leadingInt());
                                break;
                            case Frames.MOB_DATA:
                                receiver.onMobAgentData(f.content);
                                break;
                            case Frames.UDB_DATA:
                                receiver.onUdbData(f.leadingInt(), f.afterInt());
                                break;
                            default:
                                break;
                        }
                    }
                } catch (IOException e) {
                    // closed by either side
                } finally {
                    link.close();
                    receiver.onClosed();
                }
            }
        }, "securecenter-link-reader");
        reader.setDaemon(true);
        reader.start();
        return link;
    }

    public boolean isOpen() {
        return !closed;
    }

    public void sendMobAgent(byte[] service, byte[] packet) throws IOException {
        Frames.write(out, Frames.MOB_SEND, Frames.serviceThen(service, packet));
    }

    public void sendUdb(int uri, byte[] body) throws IOException {
        Frames.write(out, Frames.UDB_SEND, Frames.intThen(uri, body));
    }

    public void close() {
        closed = true;
        try {
            socket.close();
        } catch (IOException ignore) {
        }
    }
}
