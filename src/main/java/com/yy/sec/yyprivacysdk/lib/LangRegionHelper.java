/*
 * Routes Locale.getCountry and Locale.getLanguage through an ApiGuard keyed "REGION" and "LANG",
 * and records each value the platform returns under the "LANG_REGION" cache category. As in the
 * other helpers, the flag set inside the read method decides whether a result is saved. On failure
 * it also decides between returning an empty string and asking the Locale directly.
 */
package com.yy.sec.yyprivacysdk.lib;

import android.util.Log;

import com.yy.sec.yyprivacysdk.PrvControlManager;
import com.yy.sec.yyprivacysdk.guard.ApiGuard;
import com.yy.sec.yyprivacysdk.guard.MacKeyStrategy;
import com.yy.sec.yyprivacysdk.util.LocalCacheUtil;

import java.util.Locale;

public class LangRegionHelper {
    /**
     * The flag is set before the read, so a Locale call that throws still counts as reached.
     */
    private static String readCountry(int[] runStatus, Locale locale) {
        runStatus[0] = 1;
        return locale.getCountry();
    }

    @SuppressWarnings("all")
    public static String getCountry(Locale locale) {
        if (PrvControlManager.getInstance().getPrivacyControlConfig().isDebug)
            Log.d("prv_sdk", "invoke LangRegionHelper Locale.getCountry");
        ApiGuard<String> apiGuard = new ApiGuard();
        final int [] runStatus = {0};
        try {
            apiGuard.hook = new MacKeyStrategy("REGION");
            String countryStr = apiGuard.call(() -> readCountry(runStatus, locale));
            if (runStatus[0] == 1) {
                LocalCacheUtil.save("LANG_REGION", countryStr, "REGION");
            }
            return countryStr;
        } catch (Throwable throwable) {
            // Once the Locale call had been reached, failure yields an empty string rather than
            // null or a second read.
            return runStatus[0] == 1 ? "" : locale.getCountry();
        }
    }


    private static String readLanguage(int[] runStatus, Locale locale) {
        runStatus[0] = 1;
        return locale.getLanguage();
    }

    public static String getLanguage(Locale locale) {
        if (PrvControlManager.getInstance().getPrivacyControlConfig().isDebug)
            Log.d("prv_sdk", "invoke LangRegionHelper Locale.getLang");
        ApiGuard<String> apiGuard = new ApiGuard<>();
        final int[] runStatus = {0};
        try {
            apiGuard.hook = new MacKeyStrategy("LANG");
            String langStr = apiGuard.call(() -> readLanguage(runStatus, locale));
            if (runStatus[0] == 1) {
                // Country and language use separate guard keys but share the LANG_REGION category,
                // told apart by the last argument.
                LocalCacheUtil.save("LANG_REGION", langStr, "LANG");
            }
            return langStr;
        } catch (Throwable throwable) {
            return runStatus[0] == 1 ? "" : locale.getLanguage();
        }
    }
}
