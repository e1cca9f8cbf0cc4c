/*
 * Converts between files, strings and Base64 text with Android's Base64 DEFAULT flags, which wrap
 * lines and append a newline. Errors are printed and become a null result or a skipped write
 * instead of being thrown.
 */
package com.yy.yyudbsec.utils;

import android.util.Base64;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

public class Base64Utils {

    /**
     * 文件转base64字符串
     *
     * @param path 文件所在路径
     * @return
     */
    public static String fileToBase64(String path) {
        String base64 = null;
        InputStream in = null;
        try {
            File file = new File(path);
            in = new FileInputStream(file);
            // The whole file goes into one array sized by its length, so memory use matches the
            // file size.
            byte[] bytes = new byte[(int) file.length()];
            in.read(bytes);
            base64 = Base64.encodeToString(bytes, Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // in stays null when the file cannot be opened, so close is skipped in that case.
            if (in != null) {
                try {
                    in.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return base64;
    }

    /**
     * base64字符串转文件
     *
     * @param path 文件所在目录
     * @param base64 文件内容（转换成base64过的）
     * @param fileName 文件名
     */
    public static void base64ToFile(String path, String base64, String fileName) {
        File file = null;
        File fileDir = new File(path);
        // The mkdirs result is not checked; if the directory still does not exist, opening the
        // stream fails and the catch below handles it.
        if (!fileDir.exists() && !fileDir.isDirectory()) {// 目录不存在的情况下，创建目录。
            fileDir.mkdirs();
        }
        FileOutputStream out = null;
        BufferedOutputStream bos = null;
        try {
            // Decoding comes first, so malformed Base64 throws before any file is created or
            // truncated.
            byte[] bytes = Base64.decode(base64, Base64.DEFAULT);
            file = new File(path + "/" + fileName);
            // An existing file with this name is overwritten.
            out = new FileOutputStream(file);
            bos = new BufferedOutputStream(out);
            bos.write(bytes);
        } catch (Exception e) {
            e.printStackTrace();
        } finally {
            // Closing bos flushes its buffer and also closes out; the second close on out then
            // does nothing.
            if (bos != null) {
                try {
                    bos.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
            if (out != null) {
                try {
                    out.close();
                } catch (IOException e1) {
                    e1.printStackTrace();
                }
            }
        }
    }

    /**
     * 字符串转base64
     * @param str
     * @return
     */
    public static String stringToBase64(String str){
        String base64 = null;
        try {
            // Uses the platform default charset; "ab" becomes "YWI=" plus a trailing newline, and
            // a null str is caught and returns null.
            base64 = Base64.encodeToString(str.getBytes(), Base64.DEFAULT);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return base64;
    }

}
