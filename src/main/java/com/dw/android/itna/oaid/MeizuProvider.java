/*
 * Reads the OAID on Meizu devices synchronously from a content provider. isSupported checks that
 * the authority resolves, and requestOaid queries it and reports to the callback on the caller's
 * thread.
 */
package com.dw.android.itna.oaid;

import android.content.Context;
import android.database.Cursor;
import android.net.Uri;

import com.dw.android.itna.OaidCallback;
import com.dw.android.itna.OaidProvider;

/**
 * Meizu: the Flyme open id content provider.
 */
public class MeizuProvider implements OaidProvider {
    private static final String AUTHORITY = "com.meizu.flyme.openidsdk";

    private final Context context;

    public MeizuProvider(Context context) {
        this.context = context;
    }

    @Override
    public boolean isSupported() {
        return context.getPackageManager().resolveContentProvider(AUTHORITY, 0) != null;
    }

    @Override
    public void requestOaid(OaidCallback callback) {
        Uri uri = Uri.parse("content://" + AUTHORITY + "/");
        // The selection args carry the name of the id asked for, with no selection string.
        // Try-with-resources closes the cursor on every path.
        try (Cursor cursor = context.getContentResolver().query(uri, null, null, new String[]{"oaid"}, null)) {
            if (cursor != null && cursor.moveToFirst()) {
                // Only the first row is read, taken from its value column.
                callback.onSuccess(cursor.getString(cursor.getColumnIndex("value")));
            } else {
                callback.onError(new IllegalStateException("no OAID from " + uri));
            }
        } catch (Exception e) {
            callback.onError(e);
        }
    }
}
