package tv.athena.util;

import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.os.Build;
import android.os.Process;
import android.text.TextUtils;

import java.util.List;

/**
 * The name of the process this code runs in (e.g. {@code com.x.app} or {@code com.x.app:push}).
 */
public final class ProcessUtils {
    private static volatile String processName;

    private ProcessUtils() {
    }

    /**
     * @return the current process's name, "" when it cannot be told (no app context yet)
     */
    public static String currentProcessName() {
        String name = processName;
        if (!TextUtils.isEmpty(name)) {
            return name;
        }
        if (Build.VERSION.SDK_INT >= 28) {
            name = Application.getProcessName();
        }
        Context context = RuntimeInfo.getSAppContext();
        if (TextUtils.isEmpty(name) && context != null) {
            ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
            List<ActivityManager.RunningAppProcessInfo> processes = am != null ? am.getRunningAppProcesses() : null;
            if (processes != null) {
                for (ActivityManager.RunningAppProcessInfo info : processes) {
                    if (info.pid == Process.myPid()) {
                        name = info.processName;
                        break;
                    }
                }
            }
        }
        if (TextUtils.isEmpty(name)) {
            return "";
        }
        processName = name;
        return name;
    }
}
