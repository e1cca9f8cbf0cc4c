package tv.athena.klog.hide.writer;

import android.os.Looper;
import android.os.Process;

import java.io.BufferedWriter;
import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Comparator;
import java.util.Date;
import java.util.Locale;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.locks.ReentrantLock;

/**
 * Writes the log lines to files in Java, in place of the native FileLog library. A file is named
 * {@code <tag>__pid_<pid>__date_<yyyy_MM_dd_HH_mm>__proc_<package, '.' as '-'>.txt}, the form the
 * feedback upload reads (FileFilter). Past the single-file size a new file starts; past the cache
 * size the oldest files of the directory are deleted.
 */
public final class LogWriter {
    public static final LogWriter INSTANCE = new LogWriter();

    private static final String[] LEVEL_NAMES = {"V", "D", "I", "W", "E"};

    private final ReentrantLock lock = new ReentrantLock();
    private final SimpleDateFormat lineTime = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss.SSS", Locale.US);
    private File dir;
    private String fileTag;
    private String pkg;
    private int minLevel;
    private long singleMaxSize;
    private long cacheMaxSize;
    private File file;
    private long fileSize;
    private volatile BufferedWriter out;

    private LogWriter() {
    }

    /**
     * @return the directory of the log files, null before the first open
     */
    public File getLogDir() {
        return dir;
    }

    public boolean isOpen() {
        return out != null;
    }

    /**
     * Opens a new log file in dir (closing the one open before).
     */
    public void open(File dir, String tag, String pkg, int minLevel, long singleMaxSize, long cacheMaxSize) {
        lock.lock();
        try {
            closeFile();
            this.dir = dir;
            this.fileTag = tag == null || tag.isEmpty() ? "klog" : tag.replace('.', '-').replace(':', '-');
            this.pkg = pkg == null ? "" : pkg.replace('.', '-');
            this.minLevel = minLevel;
            this.singleMaxSize = singleMaxSize;
            this.cacheMaxSize = cacheMaxSize;
            openFile();
        } finally {
            lock.unlock();
        }
    }

    /**
     * @return false when no file is open or the level is below the configured one
     */
    public boolean write(int level, String tag, String message) {
        if (out == null || level < minLevel) {
            return false;
        }
        lock.lock();
        try {
            if (out == null) {
                return false;
            }
            String line = lineTime.format(new Date()) + " " + Process.myPid() + "-" + Process.myTid()
                    + (Looper.myLooper() == Looper.getMainLooper() ? "(main)" : "") + " "
                    + LEVEL_NAMES[Math.max(0, Math.min(level, LEVEL_NAMES.length - 1))] + "/" + tag + ": " + message + "\n";
            out.write(line);
            fileSize += line.getBytes().length;
            if (singleMaxSize > 0 && fileSize >= singleMaxSize) {
                closeFile();
                openFile();
            }
            return true;
        } catch (IOException e) {
            return false;
        } finally {
            lock.unlock();
        }
    }

    /**
     * Writes the buffered lines to the file; timeoutMillis &lt; 0 waits as long as a write takes.
     */
    public void flush(long timeoutMillis) {
        try {
            if (timeoutMillis < 0) {
                lock.lock();
            } else if (!lock.tryLock(timeoutMillis, TimeUnit.MILLISECONDS)) {
                return;
            }
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
            return;
        }
        try {
            if (out != null) {
                out.flush();
            }
        } catch (IOException ignored) {
            // the next write reports the broken file
        } finally {
            lock.unlock();
        }
    }

    private void openFile() {
        if (!dir.exists() && !dir.mkdirs()) {
            return;
        }
        String date = new SimpleDateFormat("yyyy_MM_dd_HH_mm", Locale.US).format(new Date());
        String base = fileTag + "__pid_" + Process.myPid() + "__date_" + date + "__proc_" + pkg;
        File f = new File(dir, base + ".txt");
        // a file rolled over within the same minute gets a number
        for (int i = 1; f.exists() && f.length() >= singleMaxSize; i++) {
            f = new File(dir, base + "_" + i + ".txt");
        }
        try {
            out = new BufferedWriter(new FileWriter(f, true));
            file = f;
            fileSize = f.length();
        } catch (IOException e) {
            out = null;
            return;
        }
        trimCache();
    }

    private void closeFile() {
        if (out != null) {
            try {
                out.close();
            } catch (IOException ignored) {
                // nothing more can be written to it anyway
            }
            out = null;
        }
    }

    private void trimCache() {
        File[] files = dir.listFiles();
        if (files == null || cacheMaxSize <= 0) {
            return;
        }
        long total = 0;
        for (File f : files) {
            total += f.length();
        }
        Arrays.sort(files, Comparator.comparingLong(File::lastModified));
        for (File f : files) {
            if (total <= cacheMaxSize) {
                break;
            }
            if (f.isFile() && !f.equals(file)) {
                long length = f.length();
                if (f.delete()) {
                    total -= length;
                }
            }
        }
    }
}
