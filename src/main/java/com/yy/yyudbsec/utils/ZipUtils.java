/*
 * Writes a single file, or a directory tree read recursively, into a new ZIP archive whose entry
 * names start at the source's own name. Each directory adds its name plus "/" to the prefix passed
 * to its children. An empty directory gets its own entry so that it appears in the archive. All
 * entries go through one ZipOutputStream, which zip closes even when writing fails.
 */
package com.yy.yyudbsec.utils;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.util.zip.CRC32;
import java.util.zip.CheckedOutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipOutputStream;

public class ZipUtils {
    public static void zip(File srcFile, File zipFile) throws Exception {
        // Closing zos also closes the CheckedOutputStream and the file stream beneath it.
        CheckedOutputStream cos = new CheckedOutputStream(new FileOutputStream(zipFile),
 new CRC32());
        ZipOutputStream zos = new ZipOutputStream(cos);
        try {
            addToZip(srcFile, zos, "");
            zos.flush();
        } finally {
            zos.close();
        }
    }

    public static void zip(File srcFile, String zipPath) throws Exception {
        File zipFile = new File(zipPath);
        zip(srcFile, zipFile);
    }

    /**
     * Example: a directory "logs" holding "a.txt" and an empty "old" gives entries "logs/a.txt"
     * and "logs/old/". A plain file "x.log" gives the single entry "x.log".
     */
    private static void addToZip(File file, ZipOutputStream zos, String parenPath) throws Exception {
        if (file.isDirectory()) {
            addDirectory(file, zos, parenPath);
        } else {
            addFile(file, zos, parenPath);
        }
    }

    private static void addDirectory(File file, ZipOutputStream zos, String parenPath)
            throws Exception {
        File[] subFiles = file.listFiles();
        // The loop below adds nothing for an empty directory, so without this entry the directory
        // would be absent from the archive.
        if (subFiles.length < 1) {
            zos.putNextEntry(new ZipEntry(parenPath + file.getName() + "/"));
            zos.closeEntry();
        }

        for (File subFile : subFiles) {
            addToZip(subFile, zos, parenPath + file.getName() + "/");
        }
    }

    private static void addFile(File file, ZipOutputStream zos, String path) throws Exception {
        ZipEntry entry = new ZipEntry(path + file.getName());
        zos.putNextEntry(entry);
        int bufferLen = 1024;
        byte[] buffer = new byte[1024];

        // Copies in 1024-byte chunks. The input is closed in finally, and the entry is closed only
        // after a complete copy.
        BufferedInputStream bi = new BufferedInputStream(new FileInputStream(file));
        try {
            int read = 0;
            while ((read = bi.read(buffer, 0, bufferLen)) != -1) {
                zos.write(buffer, 0, read);
            }
        } finally {
            bi.close();
        }
        zos.closeEntry();
    }
}
