/*
 * Stand-in (test infrastructure) for the secure-centre back end the app reaches through the
 * MobAgent SDK (services lgaqcenter, lgqrlogin, lgmobagent, lgsdkauthd) and through the
 * UDB-auth channel (ThridLoginBind). The real back end is not in the tree.
 */
package standin.securecenter;

import com.google.gson.Gson;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.io.Reader;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.util.HashSet;
import java.util.Set;

/**
 * The secure-centre stand-in server: a loopback TCP server that answers the app's requests in its
 * own wire format (decoded with the app's request classes, encoded with its response classes),
 * from state held in memory and seeded from {@code stubs/standin/securecenter/accounts.json}.
 *
 * <p>Alone: {@code java -cp <target/classes and the class path> standin.securecenter.SecureCenterServer
 * [port [seed-file]]} (default port {@value #DEFAULT_PORT}). In-process (tests):
 * {@code SecureCenterServer s = new SecureCenterServer().start(0); ... s.getPort(); s.stop();}
 *
 * <p>System properties: {@code securecenter.host} / {@code securecenter.port} (read by the clients,
 * MobAgentClient and UdbChannel: where to connect, default 127.0.0.1 and {@value #DEFAULT_PORT}; a
 * test that starts the server on port 0 sets securecenter.port to {@link #getPort()}),
 * {@code securecenter.seed} (the seed file, default the path above, relative to the working
 * directory).
 *
 * <p>Framing between the clients and this server: {@link Frames}. On connect the server sends its
 * time; a MobAgent packet (u32 LE length = 10 + body, u32 LE uri, u16 LE rescode, body) is answered
 * with one packet whose uri is the request's + 0x01000000 (GetUserResource 26044: 26300) and whose
 * context echoes the request's; a UDB-channel message (uri, body) is answered with (uri + 0x01000000,
 * body).
 *
 * <p>State for tests: {@link #account(String)} (passport, or yy number), {@link #lastSmsCode()},
 * {@link #lastEmailCode()}, {@link #codeSentTo(String)}, {@link #createQrLogin(String)},
 * {@link #qrLogin(String)}, {@link #expectedCode(String, String)}. The server's clock is real time
 * plus {@link #setTimeOffsetMillis(long)}; move it together with Robolectric's clock. Dynamic codes
 * are checked with TOTP (RFC 6238, HMAC-SHA1, 30 s, 6 digits; the current and the previous step).
 */
public final class SecureCenterServer {

    public static final int DEFAULT_PORT = 40990;
    public static final String DEFAULT_SEED = "stubs/standin/securecenter/accounts.json";

    private final SecureCenter center;
    private final Set<Socket> clients = new HashSet<>();
    private ServerSocket serverSocket;

    /** Seeded from the securecenter.seed property, or the default seed file. */
    public SecureCenterServer() throws IOException {
        this(Paths.get(System.getProperty("securecenter.seed", DEFAULT_SEED)));
    }

    public SecureCenterServer(Path seedFile) throws IOException {
        Seed seed;
        try (Reader r = openSeed(seedFile)) {
            seed = new Gson().fromJson(r, Seed.class);
        }
        center = new SecureCenter(seed);
    }

    private static Reader openSeed(Path seedFile) throws IOException {
        if (Files.exists(seedFile)) {
            return Files.newBufferedReader(seedFile, StandardCharsets.UTF_8);
        }
        InputStream in = SecureCenterServer.class.getResourceAsStream("accounts.json");
        if (in == null) {
            throw new IOException("no seed file at " + seedFile.toAbsolutePath());
        }
        return new InputStreamReader(in, StandardCharsets.UTF_8);
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        int port = args.length > 0 ? Integer.parseInt(args[0]) : DEFAULT_PORT;
        SecureCenterServer server = args.length > 1 ? new SecureCenterServer(Paths.get(args[1]))
                : new SecureCenterServer();
        server.start(port);
        SecureCenter.log("listening on 127.0.0.1:%d", server.getPort());
        Thread.currentThread().join();
    }

    /** Listens on 127.0.0.1:port (0: a free port). */
    public synchronized SecureCenterServer start(int port) throws IOException {
        if (serverSocket != null) {
            throw new IllegalStateException("already started");
        }
        final ServerSocket ss = new ServerSocket();
        ss.setReuseAddress(true);
        ss.bind(new InetSocketAddress(InetAddress.getLoopbackAddress(), port));
        serverSocket = ss;
        Thread acceptor = new Thread(() -> {
            while (!ss.isClosed()) {
                try {
                    Socket s = ss.accept();
                    synchronized (clients) {
                        clients.add(s);
                    }
                    Thread t = new Thread(() -> serve(s), "securecenter-conn");
                    t.setDaemon(true);
                    t.start();
                } catch (IOException e) {
                    // closed by stop()
                }
            }
        }, "securecenter-accept");
        acceptor.setDaemon(true);
        acceptor.start();
        return this;
    }

    public synchronized int getPort() {
        return serverSocket == null ? -1 : serverSocket.getLocalPort();
    }

    /** Stops listening and closes every connection. */
    public synchronized void stop() {
        if (serverSocket == null) {
            return;
        }
        try {
            serverSocket.close();
        } catch (IOException ignore) {
        }
        serverSocket = null;
        synchronized (clients) {
            for (Socket s : clients) {
                try {
                    s.close();
                } catch (IOException ignore) {
                }
            }
            clients.clear();
        }
    }

    private void serve(Socket s) {
        String peer = s.getInetAddress().getHostAddress();
        try {
            s.setTcpNoDelay(true);
            OutputStream out = new BufferedOutputStream(s.getOutputStream());
            DataInputStream in = new DataInputStream(new BufferedInputStream(s.getInputStream()));
            Frames.write(out, Frames.TIME, Frames.intThen((int) center.now(), null));
            while (true) {
                Frames.Frame f = Frames.read(in);
                try {
                    if (f.kind == Frames.MOB_SEND) {
                        byte[] reply = center.handleMobAgent(f.service(), f.packet(), peer);
                        if (reply != null) {
                            Frames.write(out, Frames.MOB_DATA, reply);
                        }
                    } else if (f.kind == Frames.UDB_SEND) {
                        SecureCenter.UdbReply reply = center.handleUdb(f.leadingInt(), f.afterInt(), peer);
                        if (reply != null) {
                            Frames.write(out, Frames.UDB_DATA, Frames.intThen(reply.uri, reply.body));
                        }
                    }
                } catch (RuntimeException e) {
                    SecureCenter.log("request failed: %s", e);
                }
            }
        } catch (IOException e) {
            // the client went away, or stop()
        } finally {
            synchronized (clients) {
                clients.remove(s);
            }
            try {
                s.close();
            } catch (IOException ignore) {
            }
        }
    }

    // ------------------------------------------------------------------ state for tests

    /** The account with this passport (or yy number), or null. */
    public Account account(String passport) {
        return center.account(passport);
    }

    /** The code of the last SMS "sent", or null. */
    public String lastSmsCode() {
        return center.lastSmsCode();
    }

    /** The code of the last email "sent", or null. */
    public String lastEmailCode() {
        return center.lastEmailCode();
    }

    /** The unused code sent to this mobile ("+86...") or email, or null. */
    public String codeSentTo(String mobileOrEmail) {
        return center.codeSentTo(mobileOrEmail);
    }

    /** A new pending QR login for the given application text; its content() is what to scan. */
    public QrLogin createQrLogin(String appInfo) {
        return center.createQrLogin(appInfo);
    }

    /** The QR login with this id (or scanned content), or null. */
    public QrLogin qrLogin(String idOrContent) {
        return center.qrLogin(idOrContent);
    }

    /** Binds a new device (with a new secret) to the account, as a finished bind flow leaves it. */
    public Account.Binding bindDevice(String passport, String appInstId, String deviceId) {
        return center.bindDevice(passport, appInstId, deviceId);
    }

    /** The dynamic code the server expects now from this account on this app instance, or null. */
    public String expectedCode(String passport, String appInstId) {
        return center.expectedCode(passport, appInstId);
    }

    public void setTimeOffsetMillis(long offset) {
        center.setOffsetMillis(offset);
    }

    public long getTimeOffsetMillis() {
        return center.offsetMillis();
    }

    /** The clock the server reads (real time unless a test hands it its host's clock). */
    public void setClock(java.util.function.LongSupplier millis) {
        center.setClock(millis);
    }

    /** The server's clock: real time plus the offset. */
    public long currentTimeMillis() {
        return center.nowMillis();
    }

    /** How long a bound secret lasts before the app is to rotate it (seed: secretLifetimeSeconds). */
    public void setSecretLifetimeSeconds(long seconds) {
        center.setSecretLifetimeSeconds(seconds);
    }

    /** How long UpdateSecret's session data stays good for ConfirmSecret (seed: secretSessionSeconds). */
    public void setSecretSessionSeconds(long seconds) {
        center.setSecretSessionSeconds(seconds);
    }

    /** How long after ChangeMobile the new mobile takes effect (seed: mobileChangeDelaySeconds). */
    public void setMobileChangeDelaySeconds(long seconds) {
        center.setMobileChangeDelaySeconds(seconds);
    }

    /** The uid of the account a MobtokenAuthorization issued this credit to for this app, or 0. */
    public long creditHolder(String appId, String credit) {
        return center.creditHolder(appId, credit);
    }

    /** The newest version CheckVersionInfo offers (seed: version.latest). */
    public void setNewestVersion(String latest) {
        center.setNewestVersion(latest);
    }
}
