/*
 * Masks secrets for display by keeping a few leading and trailing characters and replacing the
 * rest with asterisks, and rates a password's strength. The three mask methods share one rule: a
 * string no longer than the kept head plus tail is starred out completely. checkStrength grades a
 * password as Weak, Normal or Strong from its length and how many character classes it mixes.
 */
package app.mask;

import android.text.TextUtils;

public class PasswordUtils {

    /**
     * A negative count makes the StringBuilder constructor throw NegativeArraySizeException.
     */
    private static CharSequence repeatStar(int count) {
        StringBuilder sb = new StringBuilder(count);
        for (int i = 0; i < count; ++i) {
            sb.append("*");
        }
        return sb.toString();
    }

    public static String maskDefault(String psd) {
        if (TextUtils.isEmpty(psd)) {
            return "";
        }

        // Strings up to five characters keep one character at each end. For example, "abc" becomes
        // "a***c" and "abcdefgh" becomes "ab****gh".
        int headerLength = 2, footerLength = 2, num = 4;
        if (psd.length() <= 5) {
            headerLength = 1;
            footerLength = 1;
            num = 3;
        }
        return maskSpan(psd, headerLength, footerLength, num);
    }

    /**
     * The number of stars equals the number of hidden characters, so the output keeps the input's
     * length. For example, "abcdefg" with 2 and 2 gives "ab***fg".
     */
    public static String maskEdges(String psd, int headerLength, int footerLength) {
        if (TextUtils.isEmpty(psd)) {
            return "";
        }
        if (psd.length() <= headerLength + footerLength) {
            // Replacing the whole string with itself turns it into a run of stars of the same
            // length.
            psd = psd.replace(psd, repeatStar(psd.length()));
            return psd;
        }
        return psd.substring(0, headerLength) + repeatStar(psd.length() - footerLength - headerLength) + psd.substring(psd.length() - footerLength);
    }

    /**
     * A fixed num stars stand in for the middle, whatever its real length, so the output does not
     * reveal the input's length. For example, "abcdefghij" with 2, 2 and 4 gives "ab****ij".
     */
    public static String maskSpan(String psd, int headerLength, int footerLength, int num) {
        if (TextUtils.isEmpty(psd)) {
            return "";
        }
        if (psd.length() <= headerLength + footerLength) {
            psd = psd.replace(psd, repeatStar(psd.length()));
            return psd;
        }
        return psd.substring(0, headerLength) + repeatStar(num) + psd.substring(psd.length() - footerLength);
    }

    public enum PasswordStrength {
        PasswordStrengthWeak,
        PasswordStrengthNormal,
        PasswordStrengthStrong
    }

    public static PasswordStrength checkStrength(String psd) {

        // A null password is treated as empty, which ends up Weak.
        psd = psd == null ? "" : psd;

        // 判断是不是一个模式
        if (psd.matches("(.)\\1+")) {
            // Two or more copies of one character, such as "aaaa", are Weak whatever their length.
            return PasswordStrength.PasswordStrengthWeak;
        }

        // The mode counts how many of four classes appear: lowercase letters, uppercase letters,
        // digits and anything else. It ranges from 0 to 4.
        int mode = 0;
        if (psd.matches(".*[a-z].*")) {
            mode++;
        }
        if (psd.matches(".*[A-Z].*")) {
            mode++;
        }
        if (psd.matches(".*[0-9].*")) {
            mode++;
        }
        if (psd.matches(".*[^a-z0-9A-Z].*")) {
            mode++;
        }

        int level = 0;
        int length = psd.length();
        // Anything shorter than eight characters keeps level 0 and so is Weak. For example,
        // "Abcdef12" is 8 long with mode 3, which gives level 2, or Normal. "Abcdefgh12345!" is 14
        // long with mode 4, which gives level 3, or Strong.
        if (length >= 8) {
            if (length >= 8 && mode <= 2) {
                // 8 <= x
                level = 1;
            } else if (length < 14 && mode > 2) {
                // 8 <= x < 14
                level = 2;
            } else if (length >= 14 && mode > 2) {
                // 14 <= x
                level = 3;
            }
        }

        // Levels 1 and 2 both map to Normal, and level 0 falls through to Weak.
        switch (level) {
            case 1:
            case 2:
                return PasswordStrength.PasswordStrengthNormal;
            case 3:
                return PasswordStrength.PasswordStrengthStrong;

        }
        return PasswordStrength.PasswordStrengthWeak;
    }
}
