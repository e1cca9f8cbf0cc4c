/*
 * ImageView that loads images from http(s) URLs through a process-wide memory LRU cache, a disk
 * cache in the app cache directory, then the network, showing placeholder and error drawables
 * meanwhile. loadImage checks memory, otherwise it starts an ImageLoadTask. The task's background
 * step checks disk and then downloads, and its UI-thread step fills the memory cache and the view.
 * When circle is set, onDraw clips the drawable to an oval using a mask that onSizeChanged
 * rebuilds on every size change.
 */
package com.yy.android.udbauth.open.agent;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.support.v4.util.LruCache;
import android.util.AttributeSet;
import android.webkit.URLUtil;
import android.widget.ImageView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.InputStream;
import java.lang.ref.SoftReference;
import java.net.URL;
import java.net.URLConnection;
import java.security.MessageDigest;

public class FinalImageView extends ImageView {

	/**
	 * Shared by all instances and created by the first constructor; both its limit and its entry
	 * sizes are in kilobytes.
	 */
	static LruCache<String, Bitmap> bitmapCache;

	/**
	 * Returns null for a null url, on a miss, or before any instance has created the cache.
	 */
	public static Bitmap getCachedBitmap(String url) {
		if (url == null) {
			return null;
		}
		if (bitmapCache == null) {
			return null;
		}
		if (bitmapCache.get(url) == null) {
			return null;
		}
		return bitmapCache.get(url);
	}

	public static void putCachedBitmap(String url, Bitmap bitmap) {
		if (bitmapCache == null) {
			return;
		}
		if (url == null) {
			return;
		}
		if (bitmap == null) {
			return;
		}
		bitmapCache.put(url, bitmap);
	}

	/**
	 * Holds the view through a SoftReference, so a pending download doesn't strongly keep the
	 * view. The url field is set in the background step and read later on the UI thread to fill
	 * the cache.
	 */
	private class ImageLoadTask extends AsyncTask<String, Void, Bitmap> {

		SoftReference<ImageView> viewRef;
		Context context;
		String url;
		File cacheDir = null;

		ImageLoadTask(ImageView view) {
			viewRef = new SoftReference<ImageView>(view);
			context = view.getContext();
			cacheDir = context.getCacheDir();
		}

		/**
		 * Hashes the string to 32 uppercase hex characters, used as the disk cache file name. The
		 * & 0xF after >>> 4 is needed because bytes sign-extend: byte 0xFF becomes int -1, whose
		 * >>> 4 is 0x0FFFFFFF, and masking gives 15, so 'F'.
		 */
		private String md5(String password) {
			char[] HEX_DIGITS = { '0', '1', '2', '3', '4', '5', '6', '7', '8',
					'9', 'A', 'B', 'C', 'D', 'E', 'F' };
			try {
				StringBuffer retval = new StringBuffer();
				MessageDigest digest = MessageDigest.getInstance("MD5");
				digest.update(password.getBytes());
				byte[] b = digest.digest();
				digest.reset();
				for (byte aB : b) {
					retval.append(HEX_DIGITS[aB >>> 4 & 0xF]).append(
							HEX_DIGITS[aB & 0xF]);
				}
				String md5 = retval.toString();
				return md5;
			} catch (Exception e) {
				com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
			}
			return "";
		}

		protected Bitmap loadBitmap(String... arg0) {
			if (arg0 == null || arg0.length <= 0) {
				return null;
			}
			url = arg0[0];
			// Any other string yields null, so the error drawable is shown.
			if (!URLUtil.isHttpUrl(url) && !URLUtil.isHttpsUrl(url)) {
				return null;
			}
			try {
				String hash = md5(url);
				String[] filenames = cacheDir.list();
				int length = filenames.length;
				// A matching file that fails to decode falls through to a fresh download, which
				// overwrites it.
				for (int i = 0; i < length; i++) {
					if (filenames[i].equals(hash)) {
						Bitmap bm = BitmapFactory.decodeFile(cacheDir.getAbsolutePath()
								+ File.separatorChar + hash);
						if (bm != null) {
							return bm;
						}
					}
				}
				URL thUrl;
				thUrl = new URL(url);
				URLConnection conn = thUrl.openConnection();
				conn.connect();
				InputStream is = conn.getInputStream();
				Bitmap bm = BitmapFactory.decodeStream(is);
				is.close();
				if (cacheDir != null && bm != null) {
					String filename = cacheDir.getAbsolutePath() + File.separatorChar + hash;
					FileOutputStream fos = new FileOutputStream(filename);
					// PNG ignores the quality argument, so the disk copy is lossless.
					bm.compress(Bitmap.CompressFormat.PNG, 100, fos);
					fos.flush();
					fos.close();
				}
				return bm;
			} catch (Exception e) {
				com.google.devtools.build.android.desugar.runtime.ThrowableExtension.printStackTrace(e);
			}
			return null;
		}

		/**
		 * Fills the memory cache even if the view is gone, so a later load of the same url is
		 * served at once.
		 */
		protected void applyBitmap(Bitmap arg0) {
			ImageView view = viewRef.get();
			if (arg0 != null) {
				putCachedBitmap(url, arg0);
				if (view != null) {
					view.setImageBitmap(arg0);
					view.invalidate();
				}
			} else if (view != null) {
				view.setImageDrawable(errorDrawable);
			}
			super.onPostExecute(arg0);
		}

		@Override
		protected Bitmap doInBackground(String... params) {
			return loadBitmap(params);
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			applyBitmap(result);
		}

		@Override
		protected void onPreExecute() {
			ImageView view = viewRef.get();
			if (view != null) {
				view.setImageDrawable(placeholderDrawable);
			}
			super.onPreExecute();
		}
	}

	ImageLoadTask loadTask = null;

	Drawable placeholderDrawable = null;
	Drawable errorDrawable = null;

	boolean circle = false;
	Paint paint;
	Bitmap maskBitmap;
	Rect paddingRect;
	Rect bitmapRect;

	public FinalImageView(Context context) {
		super(context);
		init();
	}

	public FinalImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		if (bitmapCache == null) {
			// Example: a 256 MB heap limit gives 262144 KB, so the cache holds up to 32768 KB of
			// bitmaps.
			final int maxMemory = (int) (Runtime.getRuntime().maxMemory() / 1024);
			final int cacheSize = maxMemory / 8;
			bitmapCache = new LruCache<String, Bitmap>(cacheSize) {

				protected int bitmapSize(String key, Bitmap bitmap) {
					// A 200 x 200 ARGB_8888 bitmap has 800 row bytes, so it counts as 800 * 200 /
					// 1024 = 156 KB.
					int size = bitmap.getRowBytes() * bitmap.getHeight() / 1024;
					return size;
				}

				@Override
				protected int sizeOf(String key, Bitmap value) {
					return bitmapSize(key, value);
				}
			};
		}
		paint = new Paint();
		// DST_IN keeps already drawn pixels only where the mask is opaque, which cuts the drawable
		// down to the oval.
		PorterDuffXfermode pdfm = new PorterDuffXfermode(
				PorterDuff.Mode.DST_IN);
		paint.setXfermode(pdfm);
		paint.setShadowLayer(5, 3, 3, 0x66000000);
	}

	/**
	 * Draws an opaque oval filling the whole view into a new bitmap. It also records the
	 * whole-mask source rect and the padded target rect that onDraw uses, so it needs the view's
	 * final size.
	 */
	public Bitmap makeCircleBitmap() {
		int width = getWidth();
		int height = getHeight();
		RectF rect = new RectF(0, 0, width, height);
		Bitmap maskbitmap = Bitmap.createBitmap(width, height,
				Bitmap.Config.ARGB_8888);
		Canvas maskCanvas = new Canvas(maskbitmap);
		Paint maskPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
		maskPaint.setColor(0xffff0000);
		maskCanvas.drawOval(rect, maskPaint);
		paddingRect = new Rect(getPaddingLeft(), getPaddingTop(), width
				- getPaddingRight(), height - getPaddingBottom());
		bitmapRect = new Rect(0, 0, width, height);
		return maskbitmap;
	}

	public void loadImageResources(String url, int addrDrawableRes,
			int errorDrawableRes) {
		placeholderDrawable = getResources().getDrawable(addrDrawableRes);
		errorDrawable = getResources().getDrawable(errorDrawableRes);
		loadImage(url, placeholderDrawable, errorDrawable);
	}

	public void loadImage(String url, Drawable addrDrawable,
			Drawable errorDrawable) {
		// An earlier load still running would later overwrite what this call shows.
		if (loadTask != null && loadTask.getStatus() == AsyncTask.Status.RUNNING) {
			// A cancelled AsyncTask skips onPostExecute, so the old result won't be applied.
			loadTask.cancel(true);
		}
		if (url == null) {
			setImageDrawable(errorDrawable);
			return;
		}
		// A memory hit is shown synchronously, with no placeholder step.
		Bitmap cache = getCachedBitmap(url);
		if (cache != null) {
			setImageBitmap(cache);
			return;
		}
		placeholderDrawable = addrDrawable;
		this.errorDrawable = errorDrawable;
		loadTask = new ImageLoadTask(this);
		loadTask.execute(url);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (!circle) {
			super.onDraw(canvas);
			return;
		}
		Drawable drawable = getDrawable();
		if (drawable == null) {
			super.onDraw(canvas);
			return;
		}
		// The offscreen layer keeps the DST_IN mask from cutting into what lies under the view;
		// restoreToCount then composites the masked result.
		int sc = canvas.saveLayer(0, 0, getWidth(), getHeight(),
				null, Canvas.ALL_SAVE_FLAG);
		// paddingRect, bitmapRect and maskBitmap are set by onSizeChanged.
		drawable.setBounds(paddingRect);
		drawable.draw(canvas);
		canvas.drawBitmap(maskBitmap, bitmapRect, paddingRect, paint);
		canvas.restoreToCount(sc);
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		maskBitmap = makeCircleBitmap();
		super.onSizeChanged(w, h, oldw, oldh);
	}

	/**
	 * Passes no drawables, so a null url or a failed load clears the image.
	 */
	public void setImageURL(String url) {
		loadImage(url, null, null);
	}

	/**
	 * Invalidates so onDraw switches between plain and oval drawing.
	 */
	public void setIsCircle(boolean isCircle) {
		this.circle = isCircle;
		invalidate();
	}

}
