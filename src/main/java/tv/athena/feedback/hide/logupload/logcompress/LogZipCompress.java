package tv.athena.feedback.hide.logupload.logcompress;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Set;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

import kotlin.Triple;
import tv.athena.feedback.hide.logupload.filter.RecordLog;
import tv.athena.klog.api.KLog;

/**
 * Zips the feedback's files into {@code <dir>/Android_<yyyy-MM-dd-HH-mm-ss>.zip}, the name by which
 * a later collection knows it as already uploaded.
 */
public final class LogZipCompress {
    public static final int OK = 0;
    public static final int ERROR_IO = 1;

    private static final String TAG = "feedback_LogZipCompress";
    private static final LogZipCompress INSTANCE = new LogZipCompress();

    private LogZipCompress() {
    }

    public static LogZipCompress getInstance() {
        return INSTANCE;
    }

    /**
     * Every direct file goes in; of the other files those that still fit in sizeLimit bytes
     * (uncompressed), in their order. The step log (RecordLog) closes the zip.
     *
     * @return (OK or ERROR_IO, the zip's path or null, the zip's size in bytes)
     */
    public Triple<Integer, String, Long> compressFiles(List<File> files, List<File> directFiles, long sizeLimit, String outDir) {
        String name = "Android_" + new SimpleDateFormat("yyyy-MM-dd-HH-mm-ss", Locale.US).format(new Date()) + ".zip";
        File zip = new File(outDir, name);
        long total = 0;
        // a name twice would fail the zip: the first file of a name goes in
        Set<String> names = new HashSet<>();
        try (ZipOutputStream zos = new ZipOutputStream(new FileOutputStream(zip))) {
            if (directFiles != null) {
                for (File file : directFiles) {
                    if (file.isFile() && names.add(file.getName())) {
                        total += addEntry(zos, file);
                    }
                }
            }
            for (File file : files) {
                if (!file.isFile() || names.contains(file.getName())) {
                    continue;
                }
                if (sizeLimit > 0 && total + file.length() > sizeLimit) {
                    KLog.i(TAG, "compressFiles skip %s, over the size limit", file.getName());
                    continue;
                }
                names.add(file.getName());
                total += addEntry(zos, file);
            }
            RecordLog.INSTANCE.addStepFileToZip(zos);
        } catch (IOException e) {
            KLog.e(TAG, "compressFiles failed", e);
            zip.delete();
            return new Triple<>(ERROR_IO, null, 0L);
        }
        return new Triple<>(OK, zip.getAbsolutePath(), zip.length());
    }

    private static long addEntry(ZipOutputStream zos, File file) throws IOException {
        zos.putNextEntry(new ZipEntry(file.getName()));
        byte[] buffer = new byte[8192];
        long length = 0;
        try (InputStream in = new FileInputStream(file)) {
            int read;
            while ((read = in.read(buffer)) > 0) {
                zos.write(buffer, 0, read);
                length += read;
            }
        }
        zos.closeEntry();
        return length;
    }
}
