package tv.athena.util;

import android.content.Context;

/**
 * What the SDKs know of the running app, set once at start through the fluent setters of INSTANCE
 * (e.g. {@code RuntimeInfo.INSTANCE.appContext(ctx).packageName(pkg).processName(name)}).
 */
public final class RuntimeInfo {
    public static final RuntimeInfo INSTANCE = new RuntimeInfo();

    public static volatile Context sAppContext;
    public static volatile String sPackageName = "";
    public static volatile String sProcessName = "";
    public static volatile boolean sIsDebuggable;
    public static volatile boolean sIsMainProcess;

    private RuntimeInfo() {
    }

    public static Context getSAppContext() {
        return sAppContext;
    }

    /** Keeps the application context of the one given. */
    public RuntimeInfo appContext(Context context) {
        Context app = context.getApplicationContext();
        sAppContext = app != null ? app : context;
        return this;
    }

    public RuntimeInfo packageName(String packageName) {
        sPackageName = packageName;
        return this;
    }

    public RuntimeInfo processName(String processName) {
        sProcessName = processName;
        return this;
    }

    public RuntimeInfo isDebuggable(boolean debuggable) {
        sIsDebuggable = debuggable;
        return this;
    }

    public RuntimeInfo isMainProcess(boolean mainProcess) {
        sIsMainProcess = mainProcess;
        return this;
    }
}
