/*
 * Reads the OAID on nubia devices by a synchronous call on a content provider client. Support is
 * judged only by the Android version, not by whether the provider exists.
 */
package com.dw.android.itna.oaid;

import android.content.ContentProviderClient;
import android.content.Context;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;

import com.dw.android.itna.OaidCallback;
import com.dw.android.itna.OaidProvider;

/**
 * nubia: the identity content provider's "getOAID" call (Android 10 and later).
 */
public class NubiaProvider implements OaidProvider {
    private static final Uri URI = Uri.parse("content://cn.nubia.identity/identity");

    private final Context context;

    public NubiaProvider(Context context) {
        this.context = context;
    }

    @Override
    public boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q;
    }

    @Override
    public void requestOaid(OaidCallback callback) {
        try (ContentProviderClient client = context.getContentResolver().acquireContentProviderClient(URI)) {
            // A null client, when nothing answers the URI, leads to a null result and so to the
            // error branch.
            Bundle result = client == null ? null : client.call("getOAID", null, null);
            // Success needs code 0. A missing code reads as -1, so a Bundle without it counts as a
            // failure, and its message, possibly null, becomes the error text.
            if (result != null && result.getInt("code", -1) == 0) {
                callback.onSuccess(result.getString("id"));
            } else {
                callback.onError(new IllegalStateException(result == null ? "no OAID from " + URI : result.getString("message")));
            }
        } catch (Exception e) {
            callback.onError(e);
        }
    }
}
