package com.yy.yyudbsec.utils;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.media.ExifInterface;
import android.net.Uri;

import java.io.FileOutputStream;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Turns a photo upright by its EXIF orientation and writes it back as JPEG.
 */
public class ImageRotateUtil {
    private static final String TAG = "ImageRotateUtil";
    private static final ImageRotateUtil INSTANCE = new ImageRotateUtil();

    public static ImageRotateUtil of() {
        return INSTANCE;
    }

    /** A photo the camera wrote to uri (a content or file uri of this app). */
    public void correctImage(Context context, Uri uri) {
        try {
            int degrees;
            InputStream in = context.getContentResolver().openInputStream(uri);
            try {
                degrees = toDegrees(new ExifInterface(in).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                        ExifInterface.ORIENTATION_NORMAL));
            } finally {
                in.close();
            }
            if (degrees == 0) {
                return;
            }
            in = context.getContentResolver().openInputStream(uri);
            Bitmap bitmap;
            try {
                bitmap = BitmapFactory.decodeStream(in);
            } finally {
                in.close();
            }
            OutputStream out = context.getContentResolver().openOutputStream(uri);
            try {
                rotate(bitmap, degrees).compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            LogUtils2.logException(TAG, e);
        }
    }

    /** A photo picked from the album, given by its file path. */
    public void correctImageWithAlbum(Context context, String path) {
        if (path == null) {
            return;
        }
        try {
            int degrees = toDegrees(new ExifInterface(path).getAttributeInt(ExifInterface.TAG_ORIENTATION,
                    ExifInterface.ORIENTATION_NORMAL));
            if (degrees == 0) {
                return;
            }
            Bitmap bitmap = BitmapFactory.decodeFile(path);
            FileOutputStream out = new FileOutputStream(path);
            try {
                rotate(bitmap, degrees).compress(Bitmap.CompressFormat.JPEG, 100, out);
            } finally {
                out.close();
            }
        } catch (Exception e) {
            LogUtils2.logException(TAG, e);
        }
    }

    private static int toDegrees(int orientation) {
        switch (orientation) {
            case ExifInterface.ORIENTATION_ROTATE_90:
                return 90;
            case ExifInterface.ORIENTATION_ROTATE_180:
                return 180;
            case ExifInterface.ORIENTATION_ROTATE_270:
                return 270;
            default:
                return 0;
        }
    }

    private static Bitmap rotate(Bitmap bitmap, int degrees) {
        Matrix matrix = new Matrix();
        matrix.postRotate(degrees);
        return Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(), matrix, true);
    }
}
