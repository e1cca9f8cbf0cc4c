// Stand-in for the networking library Umeng push bundles: it is told when the app comes to the
// foreground.
package anet.channel.util;

/**
 * Stand-in for the networking library Umeng push bundles: it is told when the app comes to the
 * foreground.
 */
public class AppLifecycle {
    private static volatile boolean sForeground = false;

    public static void onForeground() {
        sForeground = true;
    }

    public static boolean isForeground() {
        return sForeground;
    }
}
