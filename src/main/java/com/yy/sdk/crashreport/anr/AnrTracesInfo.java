/*
 * Connects the native library "nativeanr" to Java, starting from init on API 24 and higher.
 * javaTraceCallback takes a newly written trace file and moves it to traces.txt in the same
 * directory. If traces.txt already exists, the new file is deleted instead; either way the message
 * is appended. The resulting path and an ANR flag are kept in static fields that the getters
 * return.
 */
package com.yy.sdk.crashreport.anr;

import android.content.Context;
import android.os.Build;
import android.text.TextUtils;
import android.util.Log;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.FileWriter;
import java.io.IOException;
import java.nio.channels.FileChannel;

public class AnrTracesInfo {
    private static final String TAG = "CrashReport";

    /**
     * Set to true just before the first rename into traces.txt is tried; nothing in this class
     * sets it back to false.
     */
    private static boolean isAnr = false;
    /**
     * Null until javaTraceCallback runs; afterwards it is the path of traces.txt, or the raw file
     * name when the rename fails or an exception occurs first.
     */
    private static String anrTraceFile = null;
    /**
     * Set in init after initialize returns, whatever its result, so getAppName works even when
     * native setup failed.
     */
    private static  String packageName;

    public static String getAppName() {
        return packageName;
    }

    public static String getTracePath() {
        return anrTraceFile;
    }

    /**
     * Returns 0 on success; initialize treats any other value as failure.
     */
    private native static int nativeInit(int apiLevel, String caton_path, boolean dumpJava, boolean checkError, boolean saveNewTrace);

    /**
     * An empty name is ignored; otherwise the file is merged into one traces.txt per directory.
     */
    private static void javaTraceCallback(String anrFileName, String message) {
        if (TextUtils.isEmpty(anrFileName)) {
            return;
        }
        FileWriter fw = null;
        File f = null;
        try {
            File anrFile = new File(anrFileName);
            // For example, "/data/x/anr_123" maps to "/data/x/traces.txt".
            String pFile = anrFile.getParent() + File.separator + "traces.txt";
            f = new File(pFile);
            if (!f.exists()) {
                String ccc = f.getAbsolutePath();
                isAnr = true;
                if (anrFile.renameTo(f)) {//anr文件重命名为 traces.txt
                    anrTraceFile = ccc;
                } else {
                    // On a failed rename the raw file name is recorded, and the message is not appended.
                    anrTraceFile = anrFileName;
                    return;
                }
            } else {
                // traces.txt already exists, so it is kept and the newly reported file is deleted
                // without its contents being copied; only message is appended.
                anrTraceFile = f.getAbsolutePath();
                anrFile.delete();
            }

            if (message != null) {
                // Opened in append mode, so the message goes after any existing trace content.
                fw = new FileWriter(f, true);
                fw.write(message);
            }
        } catch (Exception ne) {
            Log.e(TAG, "NullPointerException!", ne);
        } finally {
            try {
                if (fw != null) {
                    fw.close();
                }
            } catch (Exception e) {
                Log.e(TAG, "javaTraceCallback: ", e);
            }
        }
        // Fallback for when an exception hit before either assignment above.
        if (anrTraceFile == null) {
            anrTraceFile = anrFileName;
        }
    }

    /**
     * Appends srcPath to the end of dstPath and returns false if srcPath is null, dstPath is
     * empty, the source is missing or I/O fails.
     */
    private static boolean mergeFile(String srcPath, String dstPath) {
        if (srcPath == null || TextUtils.isEmpty(dstPath)) {
            return false;
        }
        File srcFile = new File(srcPath);
        if (!srcFile.exists()) {
            return false;
        }

        File dstFile = new File(dstPath);
        FileChannel outputChannel = null;
        FileChannel inputChannel = null;
        try {
            outputChannel = new FileOutputStream(dstFile, true).getChannel();
            inputChannel = new FileInputStream(srcFile).getChannel();
            // The position is the destination's current size, so the source bytes land after the
            // existing content.
            outputChannel.transferFrom(inputChannel, outputChannel.size(), inputChannel.size());
            inputChannel.force(true);
            outputChannel.force(true);
        } catch (FileNotFoundException e) {
            e.printStackTrace();
            return false;
        } catch (IOException e) {
            e.printStackTrace();
            return false;
        } finally {
            if (inputChannel != null) {
                try {
                    inputChannel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (outputChannel != null) {
                try {
                    outputChannel.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            // The source is deleted in finally, so it is removed even when the copy failed and
            // false is returned.
            srcFile.delete();
        }

        return true;
    }

    /**
     * Enables every native option (dumpJava, checkError, saveNewTrace) and discards initialize's
     * return code.
     */
    public static void init(Context context, String caton_path) {
        initialize(context, caton_path, true, true, true);
        packageName = context.getPackageName();
    }

    private static int initialize(Context context, String caton_path, boolean dumpJava, boolean checkError, boolean saveNewTrace) {
        // Below API 24 the library is not loaded and -1 is returned.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.N) {
            Log.w(TAG, "Android N less app can get traces");
            return -1;
        }
        try {
            System.loadLibrary("nativeanr");
        } catch (Throwable e) {
            Log.e(TAG, "NativeHandler System.loadLibrary failed", e);
            return -1;
        }
        // Stays -1 if nativeInit throws, so both a throw and a non-zero result come back as -1.
        int ret = -1;
        try {
            ret = nativeInit(Build.VERSION.SDK_INT, caton_path, dumpJava, checkError, saveNewTrace);
        } catch (Throwable e) {
            Log.e(TAG, "nativeInit init failed", e);
            return ret;
        }
        if (ret != 0) {
            Log.e(TAG, "nativeInit init failed");
            return -1;
        }
        return 0;
    }

    public static boolean isAnrChecked() {
        return isAnr;
    }
}
