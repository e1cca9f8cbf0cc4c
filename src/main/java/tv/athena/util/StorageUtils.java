package tv.athena.util;

import android.content.Context;

import java.io.File;

/**
 * The app's own storage directory that holds the SDKs' files (logs/ and the feedback's work).
 */
public final class StorageUtils {
    private StorageUtils() {
    }

    /**
     * @return the app's external files directory, or its internal one when there is no external
     */
    public static File getStorageDir(Context context) {
        File dir = context.getExternalFilesDir(null);
        return dir != null ? dir : context.getFilesDir();
    }
}
