/*
 * Provides static string helpers: truncation with an ellipsis, trimming that tolerates null,
 * integer parsing with a fallback, and timestamp formatting through one shared SimpleDateFormat.
 */
package com.yy.yyudbsec.utils;

import android.text.TextUtils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class StringUtils {
	/**
	 * SimpleDateFormat is not thread-safe, so both format methods are synchronized to share this
	 * instance. The default locale is fixed when the class loads.
	 */
	private static SimpleDateFormat mDataFormat = new SimpleDateFormat(
			"yyyy:MM:dd HH:mm:ss.SSS", Locale.getDefault());

	/**
	 * Returns texts of at most maxLength characters unchanged and cuts longer ones to maxLength
	 * characters plus "…". For example, "abcdef" with 3 gives "abc…". Null or empty input gives
	 * "".
	 */
	public static String cutTooLongStr(String text, int maxLength) {
		String str = "";
		if (TextUtils.isEmpty(text))
			return str;
		if (text.length() <= maxLength) {
			StringBuilder shortBuilder = new StringBuilder(String
					.valueOf(str));
			shortBuilder.append(text);
			str = shortBuilder.toString();
			return str;
		}
		StringBuilder cutBuilder = new StringBuilder(String
				.valueOf(text.substring(0, maxLength)));
		cutBuilder.append("…");
		str = cutBuilder.toString();
		return str;
	}

	/**
	 * A time of zero or below returns "" instead of a formatted epoch.
	 */
	public static synchronized String formatDate(long time) {
		if (time > 0L)
			return mDataFormat.format(new Date(time));
		return "";
	}

	public static synchronized String formatNow() {
		return mDataFormat.format(new Date());
	}

	/**
	 * Any failure, including null text, returns defaultValue.
	 */
	public static int toInt(String text, int defaultValue) {
		try {
			defaultValue = Integer.parseInt(text);
			return defaultValue;
		} catch (Throwable e) {
		}
		return defaultValue;
	}

	public static String trim(String text) {
		String str = "";
		if (text != null)
			str = text.trim();
		return str;
	}
}
