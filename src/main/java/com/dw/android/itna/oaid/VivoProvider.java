/*
 * Reads the OAID on vivo devices synchronously from a content provider. Support is gated on a
 * system property rather than on the provider resolving.
 */
package com.dw.android.itna.oaid;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dw.android.itna.DeviceUtils;
import com.dw.android.itna.OaidCallback;
import com.dw.android.itna.OaidProvider;

/**
 * vivo: the system id content provider, when the identifier property says it is there.
 */
public class VivoProvider implements OaidProvider {
    private final Context context;

    public VivoProvider(Context context) {
        this.context = context;
    }

    @Override
    public boolean isSupported() {
        // The default "0" counts as unsupported, and so does any value other than exactly "1".
        return "1".equals(DeviceUtils.getSystemProperty("persist.sys.identifierid.supported", "0"));
    }

    @Override
    public void requestOaid(OaidCallback callback) {
        Uri uri = Uri.parse("content://com.vivo.vms.IdProvider/IdentifierId/OAID");
        // The URI path names the id, so no projection, selection or arguments are passed;
        // try-with-resources closes the cursor on every path.
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, null, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                callback.onSuccess(cursor.getString(cursor.getColumnIndex("value")));
            } else {
                callback.onError(new IllegalStateException("no OAID from " + uri));
            }
        } catch (Exception e) {
            callback.onError(e);
        }
    }
}
