/*
 * Static text helpers: millisecond times rendered through one shared formatter, lenient int
 * parsing, and null-safe trimming and truncation.
 */
package com.yy.yyudbsec.utils;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;

public class DateTextUtils {
	/**
	 * SimpleDateFormat is not thread-safe, which is why both methods that use it are synchronized.
	 */
	private static SimpleDateFormat dateFormat = new SimpleDateFormat("yyyy:MM:dd HH:mm:ss.SSS", Locale.getDefault());

	/**
	 * Example: "12" gives 12, while "abc" or null make parseInt throw and give def.
	 */
	public static int parseIntOrDefault(String txt, int def) {
		try {
			return Integer.parseInt(txt);
		} catch (Throwable e) {
			return def;
		}
	}

	public static synchronized String now() {
		return dateFormat.format(new Date());
	}

	/**
	 * Zero or negative times give "" instead of a formatted date.
	 */
	public static synchronized String formatTime(long time) {
		if (time > 0) {
			return dateFormat.format(new Date(time));
		} else {
			return "";
		}
	}

	public static String trimOrEmpty(String s) {
		if (s == null) {
			return "";
		} else {
			return s.trim();
		}
	}

	/**
	 * Example: ("abcdef", 3) gives "abc…", max+1 characters, because the ellipsis is one
	 * character; s must be non-null.
	 */
	public static String ellipsize(String s, int max) {
		if (s.length() <= max) {
			return "" + s;
		} else {
			return s.substring(0, max) + "\u2026";
		}
	}

}
