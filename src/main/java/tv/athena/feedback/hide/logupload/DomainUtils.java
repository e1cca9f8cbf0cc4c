/*
 * Picks a host string for the running app. The app's package name is read once from a Context and
 * cached in a static field, then looked up in a fixed table keyed by package name. The entry
 * stored under the "default" key is returned when the context is null, the package name is empty
 * or the package has no entry. Several package names share the same host.
 */
package tv.athena.feedback.hide.logupload;

import android.content.Context;
import android.text.TextUtils;

import java.util.HashMap;
import java.util.Map;

public class DomainUtils {

    private static final Map<String, String> domainMap;
    private static final String DEFAULT_KEY = "default";
    /**
     * Cached package name. Once it is non-empty it is never refreshed, so contexts passed in later
     * calls are ignored.
     */
    private static String sPackageName = "";

    static {
        domainMap = new HashMap<>();
        domainMap.put("com.duowan.mobile", "host-a.example");
        domainMap.put("com.yy.yomi", "host-b.example");
        domainMap.put("com.baidu.baizhan.client", "host-c.example");
        domainMap.put("com.bdgame.assist", "host-d.example");
        domainMap.put("com.baidu.searchbox", "host-e.example");
        domainMap.put("com.baidu.tieba", "host-e.example");
        domainMap.put("com.baidu.minivideo", "host-e.example");
        domainMap.put("com.baidu.searchbox.lite", "host-e.example");
        domainMap.put("com.baidu.baijia", "host-e.example");
        domainMap.put("com.baidu.hkvideo", "host-e.example");
        domainMap.put("com.baidu.searchbox.tomas", "host-e.example");
        domainMap.put("com.hihonor.baidu.browser", "host-e.example");
        domainMap.put("com.yy.dreamer", "host-f.example");
        domainMap.put("com.yy.android.udbsec", "host-g.example");
        domainMap.put("com.yy.mshowpro", "host-h.example");
        domainMap.put("com.yy.android.yykf", "host-i.example");
        domainMap.put(DEFAULT_KEY, "host-j.example");
    }

    private static String getCurrentPackageName(Context context) {
        if (TextUtils.isEmpty(sPackageName)) {
            sPackageName = context.getPackageName();
        }
        return sPackageName;
    }

    /**
     * For example, a package missing from the table gets null from the map, which
     * TextUtils.isEmpty treats as empty, so the default host is returned. The result is non-null
     * as long as the default entry exists.
     */
    public static String getValueByPackage(Context context) {
        String value = domainMap.get(DEFAULT_KEY);
        if (context == null) {
            return value;
        }
        String currentAppPackageName = getCurrentPackageName(context);
        if (TextUtils.isEmpty(currentAppPackageName)) {
            return value;
        }
        String val = domainMap.get(currentAppPackageName);
        if (TextUtils.isEmpty(val)) {
            val = value;
        }
        return val;
    }
}
