/*
 * Wraps String.format and returns the text unchanged when no arguments are given, so a lone % in a
 * plain message never throws.
 */
package tv.athena.util.format;

import java.util.Arrays;

public final class StringFormatKt {
    // 格式化失败时返回原字符串
    public static final String formatCompat(String $this$formatCompat, Object... args) {
        try {
            if (args.length == 0) {
                return $this$formatCompat;
            }

            return String.format($this$formatCompat, Arrays.copyOf(args, args.length));
        } catch (Exception e) {
            return $this$formatCompat;
        }
    }
}
