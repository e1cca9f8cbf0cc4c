/*
 * Reads the OAID on OPPO and OnePlus devices through the shared bind flow. It replaces the raw
 * transaction with the IOpenID proxy and names the caller by package name and signature digest.
 */
package com.dw.android.itna.oaid;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.IBinder;
import android.os.RemoteException;

import com.heytap.openid.IOpenID;

import java.security.MessageDigest;

/**
 * OPPO and OnePlus: the HeyTap open id service, asked through IOpenID for the "OUID" (its name for
 * the OAID) with the caller's package and the SHA-1 of its signature.
 */
public class OppoProvider extends BinderOaidProvider {

    public OppoProvider(Context context) {
        super(context);
    }

    @Override
    Intent serviceIntent() {
        Intent intent = new Intent("action.com.heytap.openid.OPEN_ID_SERVICE");
        intent.setComponent(new ComponentName("com.heytap.openid", "com.heytap.openid.IdentifyService"));
        return intent;
    }

    @Override
    String readOaid(IBinder service) throws RemoteException {
        String packageName = context.getPackageName();
        // asInterface wraps the Binder in a proxy; the call passes the package name, the lowercase
        // hex SHA-1 and the id type.
        return IOpenID.Stub.asInterface(service).getOpenId(packageName, signatureSha1(packageName), "OUID");
    }

    @SuppressWarnings("deprecation")
    private String signatureSha1(String packageName) {
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_SIGNATURES);
            // Only the first signature is hashed; an app with several signers is represented by
            // that one.
            byte[] digest = MessageDigest.getInstance("SHA1").digest(info.signatures[0].toByteArray());
            StringBuilder sb = new StringBuilder();
            for (byte b : digest) {
                // Masking to 0..255 and padding to two hex digits make each byte two characters,
                // so the 20 digest bytes give 40: byte -1 becomes ff and byte 10 becomes 0a.
                sb.append(String.format("%02x", b & 0xff));
            }
            return sb.toString();
        } catch (Exception e) {
            // Any failure yields an empty digest rather than an error, and the request still goes
            // out with it.
            return "";
        }
    }
}
