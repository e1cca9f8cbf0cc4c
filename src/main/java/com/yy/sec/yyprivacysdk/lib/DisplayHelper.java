/*
 * Sends device queries (default display, default sensor, installed packages, one package's info
 * and running processes) through an ApiGuard with a hook for each API, and records the value
 * actually read from the platform via LocalCacheUtil. Each guarded method uses a one-element
 * runStatus array that the origin code sets to 1 just before calling the platform. After the guard
 * returns, a 1 means the platform was really queried, so the result is saved. In the catch, a 1
 * means the platform call had been reached and the method returns null rather than calling again;
 * a 0 means the failure came earlier and the platform is called directly.
 */
package com.yy.sec.yyprivacysdk.lib;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.util.Log;
import android.view.Display;
import android.view.WindowManager;

import com.yy.sec.yyprivacysdk.PrvControlManager;
import com.yy.sec.yyprivacysdk.guard.ApiGuard;
import com.yy.sec.yyprivacysdk.guard.InstalledAppsHook;
import com.yy.sec.yyprivacysdk.guard.PackageInfoHook;
import com.yy.sec.yyprivacysdk.guard.ResolutionHook;
import com.yy.sec.yyprivacysdk.guard.RunningProcessHook;
import com.yy.sec.yyprivacysdk.util.LocalCacheUtil;

import java.util.List;

public class DisplayHelper {
    /**
     * Setting the flag here lets the caller tell whether the guard ran the platform call or
     * produced the value without it.
     */
    private static Display queryDefaultDisplay(int[] runStatus, WindowManager windowManager) {
        runStatus[0] = 1;
        return windowManager.getDefaultDisplay();
    }

    @SuppressWarnings("all")
    @SuppressLint("NewApi")
    public static Display getDefaultDisplay(WindowManager windowManager) {
        if (PrvControlManager.getInstance().getPrivacyControlConfig().isDebug)
            Log.d("prv_sdk", "invoke getDefaultDisplay");
        ApiGuard<Display> apiGuard = new ApiGuard<>();
        // An array rather than a local int, because a lambda may only capture effectively final
        // variables but may change an array element.
        final int[] runStatus = {0};
        try {
            apiGuard.hook = new ResolutionHook("resolution");
            Display display = apiGuard.call(() -> queryDefaultDisplay(runStatus, windowManager));
            if (runStatus[0] == 1) {
                // Saved as text such as "width->1080, height->2340"; nothing is saved when the
                // guard supplies the display itself.
                LocalCacheUtil.save("RESOLUTION", "width->" + display.getWidth() + ", height->" + display.getHeight(), "resolution");
            }
            return display;
        } catch (Throwable throwable) {
            return runStatus[0] == 1 ? null : windowManager.getDefaultDisplay();
        }
    }

    /**
     * Unlike the other methods, this one uses no ApiGuard: the sensor is always read straight from
     * SensorManager and only its name is saved. If the lookup returns null, getName throws after
     * the flag is set, so the catch returns null.
     */
    @SuppressWarnings("all")
    public static Sensor getDefaultSensor(SensorManager sensorManager, int type) {
        if (PrvControlManager.getInstance().getPrivacyControlConfig().isDebug)
            Log.d("prv_sdk", "invoke getDefaultSensor");
        final int [] runStatus = {0};
        try {
            Sensor sensor = sensorManager.getDefaultSensor(type);
            runStatus[0] = 1;
            LocalCacheUtil.save("SENSOR", sensor.getName(), "sensor");
            return sensor;
        } catch (Throwable throwable) {
            return runStatus[0] == 1 ? null : sensorManager.getDefaultSensor(type);
        }
    }

    @SuppressWarnings("all")
    public static List<PackageInfo> getInstalledPackages(PackageManager packageManager, int flags) {
        if (PrvControlManager.getInstance().getPrivacyControlConfig().isDebug)
            Log.d("prv_sdk", "invoke PackageManager.getInstalledPackages");
        ApiGuard<List<PackageInfo>> apiGuard = new ApiGuard<>();
        final int[] runStatus = {0};
        try {
            apiGuard.hook = new InstalledAppsHook("installApps");
            List<PackageInfo> packageInfos = apiGuard.call(new ApiGuard.OriginCall<List<PackageInfo>>() {
                @Override
                public List<PackageInfo> invokeOriginMethod() {
                    runStatus[0] = 1;
                    return packageManager.getInstalledPackages(flags);
                }
            });
            if (runStatus[0] == 1) {
                // Each package name is followed by "&", so packages a and b are saved as "a&b&"; a
                // null list throws here and, with the flag already set, the method returns null.
                StringBuffer stringBuffer = new StringBuffer();
                for (PackageInfo packageInfo: packageInfos) {
                    stringBuffer.append(packageInfo.packageName);
                    stringBuffer.append("&");
                }
                LocalCacheUtil.save("INSTALL_APPS", stringBuffer.toString(), "ALlInstallApp");
            }
            return packageInfos;
        } catch (Throwable throwable) {
            return runStatus[0] == 1 ? null : packageManager.getInstalledPackages(flags);
        }
    }

    /**
     * The origin method declares no checked exception, so it records NameNotFoundException in
     * notFound and returns null; an empty name is saved first, and only then is the exception
     * thrown again to the caller.
     */
    @SuppressWarnings("all")
    public static PackageInfo getPackageInfo(PackageManager packageManager, String packageName, int flags) throws PackageManager.NameNotFoundException {
        if (PrvControlManager.getInstance().getPrivacyControlConfig().isDebug) {
            Log.d("prv_sdk", "invoke PackageManager.getPackageInfo");
        }
        ApiGuard<PackageInfo> apiGuard = new ApiGuard<>();
        final int[] runStatus = {0};
        try {
            // The hook key joins the package name and the flags, so "pkg" with flags 128 becomes
            // "pkg128" and each pair is guarded on its own.
            apiGuard.hook = new PackageInfoHook(packageName + flags);
            final PackageManager.NameNotFoundException[] notFound = {null};
            PackageInfo packageInfo = apiGuard.call(new ApiGuard.OriginCall<PackageInfo>() {
                @Override
                public PackageInfo invokeOriginMethod() {
                    // NameNotFoundException is recorded here and yields null; it is thrown again
                    // once the result has been cached.
                    try {
                        runStatus[0] = 1;
                        return packageManager.getPackageInfo(packageName, flags);
                    } catch (PackageManager.NameNotFoundException e) {
                        notFound[0] = e;
                        e.printStackTrace();
                    }
                    return null;
                }
            });
            if (runStatus[0] == 1) {
                LocalCacheUtil.save("INSTALL_APPS", packageInfo == null ? "" : packageInfo.packageName, "installApp");
            }
            if (notFound[0] != null) {
                throw notFound[0];
            }
            return packageInfo;
        } catch (Throwable throwable) {
            // Without this check, the NameNotFoundException thrown again above would be swallowed
            // and turned into a null return, since runStatus is already 1.
            if (throwable instanceof PackageManager.NameNotFoundException) {
                throw (PackageManager.NameNotFoundException) throwable;
            }
            return runStatus[0] == 1 ? null : packageManager.getPackageInfo(packageName, flags);
        }
    }

    @SuppressWarnings("all")
    public static List<ActivityManager.RunningAppProcessInfo> getRunningAppProcesses(ActivityManager activityManager) {
        if (PrvControlManager.getInstance().getPrivacyControlConfig().isDebug)
            Log.d("prv_sdk", "invoke ActivityManager.getRunningAppProcesses");
        ApiGuard<List<ActivityManager.RunningAppProcessInfo>> apiGuard = new ApiGuard<>();
        final int[] runStatus = {0};
        try {
            apiGuard.hook = new RunningProcessHook("runningProcess");
            List<ActivityManager.RunningAppProcessInfo> infos = apiGuard.call(new ApiGuard.OriginCall<List<ActivityManager.RunningAppProcessInfo>>() {
                @Override
                public List<ActivityManager.RunningAppProcessInfo> invokeOriginMethod() {
                    runStatus[0] = 1;
                    return activityManager.getRunningAppProcesses();
                }
            });
            if (runStatus[0] == 1) {
                // Only the list size and the first process name are saved, for example
                // "RunningAppProcesses.size->3, first-> name"; a null or empty list is saved as
                // "".
                LocalCacheUtil.save("RUNNING_PROCESS",
                        infos == null || infos.isEmpty() ? "" : "RunningAppProcesses.size->" + infos.size() + ", first-> " + infos.get(0).processName,
                        "runningProcess");
            }
            return infos;
        } catch (Throwable throwable) {
            return runStatus[0] == 1 ? null : activityManager.getRunningAppProcesses();
        }
    }
}
