/*
 * Reads the country code of the app's current locale for feedback data, and returns an empty
 * string when the lookup fails.
 */
package tv.athena.feedback.hide.common;

import android.os.Build;

import kotlin.jvm.internal.Intrinsics;

import java.util.Locale;

import tv.athena.klog.api.KLog;
import tv.athena.util.RuntimeInfo;

public final class Util {
    public static final Util INSTANCE = new Util();

    private Util() {
    }

    public final String getSysCountry() {
        try {
            Locale locale;
            // From API 24 the configuration holds a locale list, and entry 0 is the primary
            // locale; earlier versions expose a single locale field.
            if (Build.VERSION.SDK_INT >= 24) {
                locale = RuntimeInfo.getSAppContext().getResources().getConfiguration().getLocales().get(0);
                Intrinsics.checkExpressionValueIsNotNull((Object) locale, "RuntimeInfo.sAppContext.…                  .get(0)");
            } else {
                locale = RuntimeInfo.getSAppContext().getResources().getConfiguration().locale;
                Intrinsics.checkExpressionValueIsNotNull((Object) locale, "RuntimeInfo.sAppContext.…getConfiguration().locale");
            }
            String country = locale.getCountry();
            KLog.i("feedback_FeedbackData.Builder", "country=" + country);
            Intrinsics.checkExpressionValueIsNotNull((Object) country, "country");
            return country;
        } catch (Exception e) {
            String message = e.getMessage();
            if (message == null) {
                message = "";
            }
            KLog.w("feedback_FeedbackData.Builder", message);
            return "";
        }
    }
}
