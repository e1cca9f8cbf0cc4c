/*
 * Stand-in (test infrastructure) for the HTTP(S) back ends the app reaches by URL (feedback and
 * crash-report upload, operation-log upload, statistics, update package download, avatars, the DNS
 * scanner's domain list and result post); the real servers are not to be had.
 */
package standin.http;

import com.sun.net.httpserver.Headers;
import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.UnsupportedEncodingException;
import java.net.InetSocketAddress;
import java.net.URI;
import java.net.URLDecoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.nio.file.Paths;
import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.concurrent.Executors;

/**
 * One loopback HTTP and HTTPS server that keeps what it receives and serves what it holds.
 *
 * <p>The app keeps its URLs: the JVM setting {@code -Djdk.net.hosts.file=stubs/standin/hosts} maps
 * their hosts to 127.0.0.1, and {@code -Djavax.net.ssl.trustStore=stubs/standin/http/standin-tls.jks}
 * trusts this server's certificate (a self-signed test certificate naming those hosts; key store
 * password "standin"). It listens on the URLs' ports, 80 and 443.
 *
 * <p>What it holds: files under {@code stubs/standin/http/www/<host>/<path>} and what a test
 * {@link #put}s (which wins). A GET or HEAD gets the held content (404 when there is none); a POST
 * or PUT is kept and answered with the held content for its URL, or an empty 200.
 *
 * <p>Use: {@code HttpStandIn web = new HttpStandIn().start();} (ports 80 and 443, or the properties
 * {@code standin.http.port} / {@code standin.https.port}; {@code start(0, 0)} takes free ports),
 * {@link #received()} / {@link #received(String)}, {@link #put}, {@link #clear()}, {@link #stop()}.
 * Alone: {@code java ... standin.http.HttpStandIn [httpPort httpsPort]}. Properties
 * {@code standin.http.docroot} and {@code standin.http.keystore} move the two files.
 */
public final class HttpStandIn {

    public static final String DOCROOT = "stubs/standin/http/www";
    public static final String KEYSTORE = "stubs/standin/http/standin-tls.jks";
    private static final char[] PASSWORD = "standin".toCharArray();

    /** One request as received. */
    public static final class Exchange {
        public final String method;
        public final String scheme;
        public final String host;
        public final String path;
        public final String query;
        public final Map<String, List<String>> headers;
        public final byte[] body;

        Exchange(String method, String scheme, String host, String path, String query,
                 Map<String, List<String>> headers, byte[] body) {
            this.method = method;
            this.scheme = scheme;
            this.host = host;
            this.path = path;
            this.query = query;
            this.headers = headers;
            this.body = body;
        }

        public String url() {
            return scheme + "://" + host + path + (query == null ? "" : "?" + query);
        }

        public String bodyText() {
            return new String(body, StandardCharsets.UTF_8);
        }

        public String header(String name) {
            for (Map.Entry<String, List<String>> e : headers.entrySet()) {
                if (e.getKey() != null && e.getKey().equalsIgnoreCase(name) && !e.getValue().isEmpty()) {
                    return e.getValue().get(0);
                }
            }
            return null;
        }

        /** The fields of a form-encoded body (or query). */
        public Map<String, String> formParams() {
            Map<String, String> out = new LinkedHashMap<>();
            String text = body.length > 0 ? bodyText() : query;
            if (text == null) {
                return out;
            }
            for (String pair : text.split("&")) {
                if (pair.isEmpty()) {
                    continue;
                }
                int eq = pair.indexOf('=');
                out.put(decode(eq < 0 ? pair : pair.substring(0, eq)), eq < 0 ? "" : decode(pair.substring(eq + 1)));
            }
            return out;
        }

        private static String decode(String s) {
            try {
                return URLDecoder.decode(s, "UTF-8");
            } catch (UnsupportedEncodingException | IllegalArgumentException e) {
                return s;
            }
        }

        @Override
        public String toString() {
            return method + " " + url() + " (" + body.length + " bytes)";
        }
    }

    private static final class Held {
        final String contentType;
        final byte[] body;

        Held(String contentType, byte[] body) {
            this.contentType = contentType;
            this.body = body;
        }
    }

    private final Path docroot;
    private final Path keystore;
    private final Map<String, Held> held = new HashMap<>();
    private final List<Exchange> received = new ArrayList<>();
    private HttpServer http;
    private HttpsServer https;

    public HttpStandIn() {
        docroot = Paths.get(System.getProperty("standin.http.docroot", DOCROOT));
        keystore = Paths.get(System.getProperty("standin.http.keystore", KEYSTORE));
    }

    public static void main(String[] args) throws IOException, InterruptedException {
        HttpStandIn s = args.length >= 2
                ? new HttpStandIn().start(Integer.parseInt(args[0]), Integer.parseInt(args[1]))
                : new HttpStandIn().start();
        System.out.println("[http-stand-in] http on " + s.httpPort() + ", https on " + s.httpsPort());
        Thread.currentThread().join();
    }

    /** Listens on 80 and 443 (or the standin.http.port / standin.https.port properties). */
    public HttpStandIn start() throws IOException {
        return start(Integer.getInteger("standin.http.port", 80), Integer.getInteger("standin.https.port", 443));
    }

    /** Listens on 127.0.0.1 at these ports; 0 takes a free port, -1 leaves that scheme out. */
    public synchronized HttpStandIn start(int httpPort, int httpsPort) throws IOException {
        if (http != null || https != null) {
            throw new IllegalStateException("already started");
        }
        if (httpPort >= 0) {
            http = HttpServer.create(new InetSocketAddress("127.0.0.1", httpPort), 0);
            http.createContext("/", e -> handle(e, "http"));
            http.setExecutor(Executors.newCachedThreadPool(daemons()));
            http.start();
        }
        if (httpsPort >= 0) {
            https = HttpsServer.create(new InetSocketAddress("127.0.0.1", httpsPort), 0);
            https.setHttpsConfigurator(new HttpsConfigurator(sslContext()));
            https.createContext("/", e -> handle(e, "https"));
            https.setExecutor(Executors.newCachedThreadPool(daemons()));
            https.start();
        }
        return this;
    }

    public synchronized int httpPort() {
        return http == null ? -1 : http.getAddress().getPort();
    }

    public synchronized int httpsPort() {
        return https == null ? -1 : https.getAddress().getPort();
    }

    public synchronized void stop() {
        if (http != null) {
            http.stop(0);
            http = null;
        }
        if (https != null) {
            https.stop(0);
            https = null;
        }
    }

    /** Holds content for a URL (scheme and port don't matter): served to GETs, answered to POSTs. */
    public synchronized void put(String url, String contentType, byte[] body) {
        URI u = URI.create(url);
        held.put(key(u.getHost(), u.getRawPath()), new Held(contentType, body.clone()));
    }

    public void put(String url, String contentType, String body) {
        put(url, contentType, body.getBytes(StandardCharsets.UTF_8));
    }

    /** Everything received so far, oldest first. */
    public synchronized List<Exchange> received() {
        return Collections.unmodifiableList(new ArrayList<>(received));
    }

    /** What was received for URLs starting with this prefix (scheme://host/path...). */
    public synchronized List<Exchange> received(String urlPrefix) {
        List<Exchange> out = new ArrayList<>();
        for (Exchange e : received) {
            if (e.url().startsWith(urlPrefix)) {
                out.add(e);
            }
        }
        return out;
    }

    /** Forgets what was received and what tests put. */
    public synchronized void clear() {
        received.clear();
        held.clear();
    }

    private void handle(HttpExchange ex, String scheme) throws IOException {
        try {
            byte[] body = readAll(ex.getRequestBody());
            String host = ex.getRequestHeaders().getFirst("Host");
            if (host == null) {
                host = "localhost";
            }
            if (host.startsWith("[")) {
                host = host.substring(0, host.indexOf(']') + 1);
            } else if (host.indexOf(':') >= 0) {
                host = host.substring(0, host.indexOf(':'));
            }
            host = host.toLowerCase(Locale.ROOT);
            URI uri = ex.getRequestURI();
            String path = uri.getRawPath() == null || uri.getRawPath().isEmpty() ? "/" : uri.getRawPath();
            String method = ex.getRequestMethod().toUpperCase(Locale.ROOT);
            Exchange got = new Exchange(method, scheme, host, path, uri.getRawQuery(),
                    copy(ex.getRequestHeaders()), body);
            Held h;
            synchronized (this) {
                received.add(got);
                h = held.get(key(host, path));
            }
            if (h == null) {
                h = fromDocroot(host, path);
            }
            System.out.println("[http-stand-in] " + got + (h == null ? "" : " -> held " + h.body.length + " bytes"));
            boolean read = method.equals("GET") || method.equals("HEAD");
            if (h == null) {
                h = read ? null : new Held("text/plain; charset=UTF-8", new byte[0]);
            }
            if (h == null) {
                ex.sendResponseHeaders(404, -1);
                return;
            }
            ex.getResponseHeaders().set("Content-Type", h.contentType);
            if (method.equals("HEAD")) {
                ex.sendResponseHeaders(200, -1);
                return;
            }
            ex.sendResponseHeaders(200, h.body.length == 0 ? -1 : h.body.length);
            if (h.body.length > 0) {
                try (OutputStream out = ex.getResponseBody()) {
                    out.write(h.body);
                }
            }
        } finally {
            ex.close();
        }
    }

    private Held fromDocroot(String host, String rawPath) throws IOException {
        Path base = docroot.resolve(host).normalize();
        Path file = base.resolve(URLDecoder.decode(rawPath, "UTF-8").replaceFirst("^/+", "")).normalize();
        if (!file.startsWith(base) || !Files.isRegularFile(file)) {
            return null;
        }
        byte[] body = Files.readAllBytes(file);
        return new Held(contentType(file.getFileName().toString(), body), body);
    }

    private static String contentType(String name, byte[] body) {
        String n = name.toLowerCase(Locale.ROOT);
        if (n.endsWith(".png")) {
            return "image/png";
        } else if (n.endsWith(".jpg") || n.endsWith(".jpeg")) {
            return "image/jpeg";
        } else if (n.endsWith(".gif")) {
            return "image/gif";
        } else if (n.endsWith(".apk")) {
            return "application/vnd.android.package-archive";
        } else if (n.endsWith(".html") || n.endsWith(".htm")) {
            return "text/html; charset=UTF-8";
        } else if (body.length > 0 && (body[0] == '{' || body[0] == '[')) {
            return "application/json; charset=UTF-8";
        } else if (n.endsWith(".txt")) {
            return "text/plain; charset=UTF-8";
        }
        return "application/octet-stream";
    }

    private SSLContext sslContext() throws IOException {
        try (InputStream in = Files.newInputStream(keystore)) {
            KeyStore ks = KeyStore.getInstance("JKS");
            ks.load(in, PASSWORD);
            KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(ks, PASSWORD);
            SSLContext ctx = SSLContext.getInstance("TLS");
            ctx.init(kmf.getKeyManagers(), null, null);
            return ctx;
        } catch (GeneralSecurityException e) {
            throw new IOException("key store " + keystore, e);
        }
    }

    private static String key(String host, String rawPath) {
        return (host == null ? "" : host.toLowerCase(Locale.ROOT)) + (rawPath == null || rawPath.isEmpty() ? "/" : rawPath);
    }

    private static Map<String, List<String>> copy(Headers h) {
        Map<String, List<String>> out = new LinkedHashMap<>();
        for (Map.Entry<String, List<String>> e : h.entrySet()) {
            out.put(e.getKey(), new ArrayList<>(e.getValue()));
        }
        return out;
    }

    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) {
            out.write(buf, 0, n);
        }
        return out.toByteArray();
    }

    private static java.util.concurrent.ThreadFactory daemons() {
        return r -> {
            Thread t = new Thread(r, "http-stand-in");
            t.setDaemon(true);
            return t;
        };
    }
}
