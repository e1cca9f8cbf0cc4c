/*
 * Bitmap helpers for downsampled decoding, circular cropping and saving to a file.
 * decodeSampledBitmap runs a bounds-only decode, passes the measured size to
 * calculateInSampleSize, and then decodes again with the chosen power-of-two factor; the other two
 * methods stand alone.
 */
package com.yy.yyudbsec.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.text.TextUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

public class BitmapUtils {
    /**
     * 计算最适合的inSampleSize大小 （2的次幂）
     * <p/>
     */
    public static int calculateInSampleSize(BitmapFactory.Options options, int re_width, int re_height) {
        // outWidth and outHeight must already hold the image size from a bounds-only decode.
        // Example: a 4000x3000 image asked for at 1000x750 halves to 2000x1500, so the loop
        // doubles the factor once to 2 and stops because 2000/2 is not above 1000. The result is a
        // 2000x1500 decode that still covers the request.
        int width = options.outWidth;
        int height = options.outHeight;
        int inSampleSize = 1;


        // An image already within both limits keeps factor 1; doubling stops as soon as either
        // half-size divided by the factor is no longer above its limit.
        if (height > re_height || width > re_width) {
            int halfHeight = height / 2;
            int halfWidth = width / 2;
            while ((halfWidth / inSampleSize) > re_width && (halfHeight / inSampleSize) > re_height) {
                inSampleSize *= 2;
            }
        }
        return inSampleSize;
    }

    public static Bitmap toCircleBitmap(Bitmap source) {
        Paint paint = new Paint();
        paint.setAntiAlias(true);
        final int width = source.getWidth();
        final int height = source.getHeight();

        // The circle's diameter is the shorter side and the circle is anchored at the top-left
        // corner. For a 200x100 source, r is 50 and the circle is centered at (50,50); the output
        // stays 200x100 and is transparent outside the circle.
        int size = (width>height)?height:width;

        int r = size/2;

        Bitmap output = Bitmap.createBitmap(width,height, Bitmap.Config.ARGB_8888);

        Canvas canvas = new Canvas(output);
        canvas.drawCircle(r,r,r,paint);

        // SRC_IN keeps source pixels only where the circle was already drawn, so the circle must
        // be painted before the source.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        canvas.drawBitmap(source, 0,0, paint);
        return output;
    }

    /**
     * 获取decode 后的bitmap
     */
    public static Bitmap decodeSampledBitmap(String path, int re_width, int re_height, BitmapFactory.Options options) {
        if (options == null) options = new BitmapFactory.Options();
        // This first decode only fills outWidth and outHeight; the caller's options object is
        // modified here and reused for the real decode.
        options.inJustDecodeBounds = true;
        BitmapFactory.decodeFile(path, options);

        options.inSampleSize = calculateInSampleSize(options, re_width, re_height);


        options.inJustDecodeBounds = false;
        return BitmapFactory.decodeFile(path, options);
    }

    /**
     * 将Bitmap保存至指定路径
     *
     * @param bitmap  转换后的bitamp
     * @param oriPath 保存路径
     * @param format  压缩格式
     * @return 是否保存成功
     */
    public static boolean saveBitmap(Bitmap bitmap, String oriPath, Bitmap.CompressFormat format) {
        if (null == bitmap) {
            return false;
        }

        if (TextUtils.isEmpty(oriPath)) {
            return false;
        }

        File file = new File(oriPath);
        // A path naming an existing directory is rejected with a warning instead of being written
        // into.
        if (file.isDirectory()) {
            file.mkdirs();
            LogUtils2.warnFormat("", "The savePath:%s is dir!", oriPath);
            return false;
        }
        file.getParentFile().mkdirs();

        FileOutputStream fos = null;
        try {
            fos = new FileOutputStream(oriPath);
            // If close in the finally block throws, the return there replaces this result with
            // false.
            return bitmap.compress(format, 100, fos);
        } catch (FileNotFoundException e) {
            LogUtils2.logException("", e);
        } finally {
            try {
                if (null != fos) {
                    fos.close();
                }
            } catch (IOException e) {
                return false;
            }
        }
        return false;
    }
}
