package com.yy.b;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

/**
 * File helpers of the log upload: find a file, create one afresh, zip one, and test a path.
 */
public class LogFileUtil {

    /** The existing file path/name, or null. */
    public static File findFile(String path, String name) {
        File file = new File(path, name);
        return file.isFile() ? file : null;
    }

    /** An empty file path/name, created anew (an old one is replaced); null on failure. */
    public static File createNewFile(String path, String name) {
        try {
            File dir = new File(path);
            if (!dir.isDirectory() && !dir.mkdirs()) {
                return null;
            }
            File file = new File(dir, name);
            if (file.exists() && !file.delete()) {
                return null;
            }
            return file.createNewFile() ? file : null;
        } catch (Throwable t) {
            return null;
        }
    }

    /** Zips srcPath/srcName into zipPath/zipName; false on failure. */
    public static boolean zip(String srcPath, String srcName, String zipPath, String zipName) {
        File src = new File(srcPath, srcName);
        if (!src.isFile()) {
            return false;
        }
        File zip = new File(zipPath, zipName);
        if (zip.getParentFile() != null) {
            zip.getParentFile().mkdirs();
        }
        try (ZipOutputStream out = new ZipOutputStream(new FileOutputStream(zip));
             InputStream in = new FileInputStream(src)) {
            out.putNextEntry(new ZipEntry(srcName));
            byte[] buf = new byte[8192];
            int n;
            while ((n = in.read(buf)) > 0) {
                out.write(buf, 0, n);
            }
            out.closeEntry();
            return true;
        } catch (Throwable t) {
            return false;
        }
    }

    public static boolean exists(String path) {
        return path != null && new File(path).exists();
    }
}
