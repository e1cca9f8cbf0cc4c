/*
 * Small string helpers: hex text to bytes, an IPv4 format check, reading a stream into a string,
 * and checks for empty strings, empty JSON and Activity class names.
 */
package com.yy.pushsvc.util;

import android.app.Activity;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

public class StringUtil {
    /**
     * Reads ASCII hex digits in pairs into bytes and skips any other character, so "4F" and "4 f"
     * both give the single byte 0x4F. Letters count from 10, so 'a' or 'A' is 10 and 'f' or 'F' is
     * 15. A trailing unpaired digit is dropped.
     */
    public static byte[] hexStringConvert(byte[] src){
        int index = 0;
        byte high = 0;
        byte[] tmpBytes = new byte[src.length];
        boolean flag = true;

        for(int i = 0;i < src.length;i++){
            int c = src[i];

            if(c >= 48 && c <= 57){
                c -= 48;
            }else if(c >= 97 && c <= 122){
                c -= 97;
                c += 10;
            }else if(c >= 65 && c <= 90){
                c -= 65;
                c += 10;
            }else{
                continue;
            }
            if(flag){
                high = (byte) (c << 4);
                flag = false;
            }else{
                byte low = (byte) (c & 0x0f);
                byte tmp = (byte)(high | low);
                tmpBytes[index] = (byte)(tmp & 0xff);
                index++;
                flag = true;
                high = 0;
            }
        }
        // tmpBytes was sized for the worst case, so only the index bytes actually filled are
        // copied.
        byte[] inputBytes = new byte[index];

        for(int i = 0;i < index;i++){
            inputBytes[i] = tmpBytes[i];
        }
        return inputBytes;
    }

    private static String removeAll(String regex){
        Pattern p = Pattern.compile("\\s*|\t|\r|\n");
        Matcher m = p.matcher(regex);
        String strNoBlank = m.replaceAll("");
        return strNoBlank;
    }

    public static boolean isIp(String ip){
        String ipRegex = removeAll(ip);
        boolean ipFlag = ipRegex.matches("\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}\\.\\d{1,3}");
        String[] arr = ipRegex.split("\\.");
        if(ipFlag
                &&Integer.parseInt(arr[0])<=255
                &&Integer.parseInt(arr[1])<=255
                &&Integer.parseInt(arr[2])<=255
                &&Integer.parseInt(arr[3])<=255)
            return true;
        return false;
    }

    static public boolean isNullOrEmpty(String str){
        return str == null || str.equals("");
    }
    static public String exception2String(Throwable e){
         return Log.getStackTraceString(e);
    }

    static public String inStream2String(InputStream in)throws Exception{
        ByteArrayOutputStream bos = new ByteArrayOutputStream();
        byte[] buf = new byte[1024];
        int len;
        try {
            while ((len = in.read(buf)) != -1) {
                bos.write(buf, 0, len);
            }
        } finally {
            // The stream is closed here even on success, so callers get it back already closed.
            // The bytes are decoded with the platform default charset.
            in.close();
        }
        byte[] b = bos.toByteArray();
        bos.close();
        return new String(b);
    }

     static public boolean isNullJSON(String moduleJSON){
        // Only an exact {} after trimming counts as empty: "  {} " is true, but "{ }" is false.
        return moduleJSON == null || moduleJSON.trim().equals("{}");
    }

    static public boolean isActivityPath(String pkgPath){
        boolean result = false;
        try {
            if (!StringUtil.isNullOrEmpty(pkgPath)){
                // Class.forName loads and initialises the named class; a name that cannot be
                // loaded, or any error while loading it, yields false.
                Class clz = Class.forName(pkgPath);
                if (Activity.class.isAssignableFrom(clz)){
                    result = true;
                }
            }
        }catch (Throwable e){
            e.printStackTrace();
        }
        return result;
    }
}
