/*
 * Stand-in (test infrastructure): a pending QR login held by the secure-centre stand-in server,
 * made by a test (SecureCenterServer.createQrLogin) in place of the web page that shows the code.
 */
package standin.securecenter;

public final class QrLogin {
    public static final int WAITING = 0;
    public static final int SCANNED = 1;
    public static final int CONFIRMED = 2;
    public static final int CANCELLED = 3;

    final String id;
    final String appInfo;
    final long expiresAt;
    int stage = WAITING;
    String scannedBy;
    String confirmedBy;

    QrLogin(String id, String appInfo, long expiresAt) {
        this.id = id;
        this.appInfo = appInfo;
        this.expiresAt = expiresAt;
    }

    public String id() {
        return id;
    }

    /** What the login page's QR code holds (what the app's scanner reads). */
    public String content() {
        return "https://qrlogin.example/login?qrid=" + id;
    }

    public String appInfo() {
        return appInfo;
    }

    public int stage() {
        return stage;
    }

    /** The passport that scanned it, or null. */
    public String scannedBy() {
        return scannedBy;
    }

    /** The passport whose login it confirmed, or null. */
    public String confirmedBy() {
        return confirmedBy;
    }

    /** Server time (seconds) after which the code no longer works. */
    public long expiresAt() {
        return expiresAt;
    }
}
