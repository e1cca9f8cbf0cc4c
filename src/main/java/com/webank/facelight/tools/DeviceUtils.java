package com.webank.facelight.tools;

import android.content.Context;
import android.os.Environment;
import android.os.StatFs;
import android.telephony.TelephonyManager;
import android.util.Base64;

import java.security.KeyFactory;
import java.security.PublicKey;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

/**
 * Device facts sent with the login, and the wrapping of the session key for the KYC server.
 */
public class DeviceUtils {

    /**
     * The KYC server's RSA public key (Base64 of X.509). Empty, so wrapping a key throws, and the
     * login goes out without a wrapped key.
     */
    private static final String KYC_PUBLIC_KEY = "";

    /** The device id, or "" where the app may not read it. */
    public static String getImei(Context context) {
        try {
            TelephonyManager tm = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            String imei = tm == null ? null : tm.getDeviceId();
            return imei == null ? "" : imei;
        } catch (SecurityException e) {
            return "";
        }
    }

    /** Free and total internal storage in MB, as "free/total". */
    public static String getStorageInfo(Context context) {
        StatFs stat = new StatFs(Environment.getDataDirectory().getPath());
        long mb = 1024L * 1024L;
        return stat.getAvailableBytes() / mb + "/" + stat.getTotalBytes() / mb;
    }

    /** The session key encrypted for the KYC server (RSA), as Base64. */
    public static String encryptAesKey(byte[] key) throws Exception {
        PublicKey publicKey = KeyFactory.getInstance("RSA")
                .generatePublic(new X509EncodedKeySpec(Base64.decode(KYC_PUBLIC_KEY, Base64.NO_WRAP)));
        Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
        cipher.init(Cipher.ENCRYPT_MODE, publicKey);
        return Base64.encodeToString(cipher.doFinal(key), Base64.NO_WRAP);
    }
}
