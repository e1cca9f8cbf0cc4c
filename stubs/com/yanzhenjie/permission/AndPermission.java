/*
 * Stand-in for AndPermission: checks runtime permissions with the platform, runs the granted
 * action at once when every permission is held, else asks the platform for the missing ones;
 * installs an APK through the platform's package installer,
 * handing the file over through the app's FileProvider.
 */
package com.yanzhenjie.permission;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import java.io.File;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AndPermission {
    private static final int REQUEST_CODE = 0x5e1;

    public static boolean hasPermissions(Context context, String... permissions) {
        return missing(context, permissions).isEmpty();
    }

    private static List<String> missing(Context context, String... permissions) {
        List<String> denied = new ArrayList<String>();
        for (String permission : permissions) {
            if (context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                denied.add(permission);
            }
        }
        return denied;
    }

    public static Options with(Context context) {
        return new Options(context);
    }

    public static class Options {
        private final Context context;

        Options(Context context) {
            this.context = context;
        }

        public Runtime runtime() {
            return new Runtime(context);
        }

        public Install install() {
            return new Install(context);
        }
    }

    public static class Runtime {
        private final Context context;
        private String[] permissions = new String[0];
        private Action<List<String>> granted;

        Runtime(Context context) {
            this.context = context;
        }

        public Runtime permission(String... permissions) {
            this.permissions = permissions;
            return this;
        }

        public Runtime onGranted(Action<List<String>> action) {
            this.granted = action;
            return this;
        }

        public void start() {
            List<String> missing = missing(context, permissions);
            if (missing.isEmpty()) {
                if (granted != null) {
                    granted.onAction(Arrays.asList(permissions));
                }
                return;
            }
            // Missing permissions are only requested here. AndPermission calls back once the user
            // answers, but this stub never runs the granted action afterwards. From a context that
            // is not an Activity, it asks for nothing at all.
            if (context instanceof Activity) {
                ((Activity) context).requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
            }
        }
    }

    public static class Install {
        private final Context context;
        private File file;

        Install(Context context) {
            this.context = context;
        }

        public Install file(File file) {
            this.file = file;
            return this;
        }

        public void start() {
            // From Android 7 a file: URI may not leave the app: the file goes out through the
            // app's FileProvider (manifest, authority <package>.fileprovider).
            Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N
                    ? FileProvider.getUriForFile(context, context.getPackageName() + ".fileprovider", file)
                    : Uri.fromFile(file);
            Intent intent = new Intent(Intent.ACTION_VIEW);
            intent.setDataAndType(uri, "application/vnd.android.package-archive");
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
            context.startActivity(intent);
        }
    }
}
