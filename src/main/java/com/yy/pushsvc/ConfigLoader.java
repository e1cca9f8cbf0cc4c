package com.yy.pushsvc;

import android.content.Context;

import com.yy.pushsvc.util.PushLog;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;

/**
 * Reads the server address a tester put in the SDK's config folder
 * (cache/&lt;push identification&gt;/&lt;package&gt;/config/ServerIp.txt); it overrides the access
 * point and the test hosts. Null when there is none.
 */
public class ConfigLoader {

    public static String readConfig(Context context) {
        if (context == null) {
            return null;
        }
        File file = new File(context.getCacheDir(), CommonHelper.getPushIdentification() + File.separator
                + context.getPackageName() + File.separator + "config" + File.separator + "ServerIp.txt");
        if (!file.isFile()) {
            return null;
        }
        try (BufferedReader reader = new BufferedReader(new FileReader(file))) {
            String line = reader.readLine();
            return line == null || line.trim().isEmpty() ? null : line.trim();
        } catch (Throwable t) {
            PushLog.inst().log("ConfigLoader.readConfig failed: " + t);
            return null;
        }
    }
}
