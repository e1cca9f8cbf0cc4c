/*
 * Stand-in (test infrastructure): the secure-centre server's dynamic-code check, the same
 * algorithm as the app's token (RFC 6238 TOTP: HMAC-SHA1, 30-second step, 6 digits).
 */
package standin.securecenter;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;
import java.nio.ByteBuffer;
import java.security.GeneralSecurityException;

public final class Totp {
    public static final int STEP_SECONDS = 30;

    private Totp() {
    }

    /** The 6-digit code of secret at the given time (seconds). */
    public static String code(byte[] secret, long seconds) {
        try {
            Mac mac = Mac.getInstance("HmacSHA1");
            mac.init(new SecretKeySpec(secret, "HmacSHA1"));
            byte[] h = mac.doFinal(ByteBuffer.allocate(8).putLong(seconds / STEP_SECONDS).array());
            int off = h[h.length - 1] & 0x0F;
            int bin = (h[off] & 0x7F) << 24 | (h[off + 1] & 0xFF) << 16 | (h[off + 2] & 0xFF) << 8
                    | (h[off + 3] & 0xFF);
            return String.format("%06d", bin % 1000000);
        } catch (GeneralSecurityException e) {
            throw new IllegalStateException(e);
        }
    }

    /** True when code is secret's code of the current or the previous step. */
    public static boolean check(byte[] secret, String code, long nowSeconds) {
        if (secret == null || secret.length == 0 || code == null || !code.trim().matches("\\d{1,6}")) {
            return false;
        }
        int given = Integer.parseInt(code.trim());
        return given == Integer.parseInt(code(secret, nowSeconds))
                || given == Integer.parseInt(code(secret, nowSeconds - STEP_SECONDS));
    }
}
