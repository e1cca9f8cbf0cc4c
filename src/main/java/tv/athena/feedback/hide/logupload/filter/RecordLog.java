/*
 * Collects step messages in one process-wide buffer. When a zip is being built, it writes them to
 * stepLocal.txt under the storage directory's logs folder and adds that file to the zip. recordLog
 * appends lines and clear empties the buffer directly. addStepFileToZip empties the buffer only
 * after the whole copy succeeds, so a failed attempt keeps the steps for the next one.
 */
package tv.athena.feedback.hide.logupload.filter;

import android.util.Log;

import kotlin.jvm.internal.Intrinsics;
import kotlin.jvm.internal.Ref;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileWriter;
import java.io.IOException;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import tv.athena.klog.api.KLog;
import tv.athena.util.RuntimeInfo;
import tv.athena.util.StorageUtils;

public final class RecordLog {
    private static String TAG = "feedback_RecordLog";
    public static final RecordLog INSTANCE;
    private static StringBuffer buffer;

    static {
        RecordLog recordLog = new RecordLog();
        INSTANCE = recordLog;
        TAG = "feedback_RecordLog";
        buffer = new StringBuffer();
    }

    private RecordLog() {
    }

    /**
     * Replaces any earlier step file with the current buffer contents and returns it. If any step
     * throws, it logs the error and returns null, and then nothing is added to the zip.
     */
    private final File writeToLog() {
        try {
            File file = new File(StorageUtils.getStorageDir(RuntimeInfo.getSAppContext()).getAbsolutePath() + File.separator + "logs" + File.separator + "stepLocal.txt");
            if (!file.getParentFile().exists()) {
                file.mkdirs();
            }
            if (file.exists()) {
                file.delete();
            }
            BufferedWriter bufferedWriter = new BufferedWriter(new FileWriter(file));
            bufferedWriter.write(buffer.toString());
            bufferedWriter.close();
            return file;
        } catch (Exception e) {
            KLog.e(TAG, "writeToLog error: " + e.getMessage());
            return null;
        }
    }

    /**
     * The entry is not closed here; a later putNextEntry or finish on the stream closes it. On any
     * I/O failure the method logs to both Logcat and KLog and returns without clearing the buffer.
     */
    public final void addStepFileToZip(ZipOutputStream zipOutputStream) {
        Intrinsics.checkParameterIsNotNull(zipOutputStream, "zos");
        File stepFile = writeToLog();
        if (stepFile != null) {
            byte[] bytes = new byte[1024];
            ZipEntry zipEntry = new ZipEntry(stepFile.getName());
            try {
                zipOutputStream.putNextEntry(zipEntry);
            } catch (IOException e) {
                Log.e(TAG, "printStackTrace", e);
                KLog.e(TAG, "compressFiles zos.putNextEntry(ze)", (Throwable) e, new Object[0]);
                return;
            }
            FileInputStream fileInputStream;
            try {
                fileInputStream = new FileInputStream(stepFile);
            } catch (FileNotFoundException e) {
                Log.e(TAG, "printStackTrace", e);
                KLog.e(TAG, "compressFiles in = new FileInputStream(file)", (Throwable) e, new Object[0]);
                return;
            }
            Ref.IntRef readLength = new Ref.IntRef();
            try {
                // read returns -1 at end of file, which ends the loop. Each pass copies up to 1024
                // bytes.
                while ((readLength.element = fileInputStream.read(bytes)) > 0) {
                    zipOutputStream.write(bytes, 0, readLength.element);
                }
            } catch (IOException e) {
                Log.e(TAG, "printStackTrace", e);
                KLog.e(TAG, "compressFiles zos.write(buffer, 0, len)", (Throwable) e, new Object[0]);
                return;
            }
            try {
                fileInputStream.close();
            } catch (IOException e) {
                Log.e(TAG, "printStackTrace", e);
                KLog.e(TAG, "compressFiles in.close()", (Throwable) e, new Object[0]);
                return;
            }
            clear();
        }
    }

    public final void clear() {
        buffer.setLength(0);
    }

    public final void recordLog(String content) {
        Intrinsics.checkParameterIsNotNull(content, "content");
        // Each call adds one line prefixed with the tag. For example, recordLog("start") appends
        // "feedback_RecordLog: start\n".
        buffer.append(TAG).append(": ").append(content).append("\n");
    }
}
