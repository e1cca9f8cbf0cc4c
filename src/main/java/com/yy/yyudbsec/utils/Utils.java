/*
 * Collects static Android helpers: clipboard copy and paste across both clipboard APIs, version
 * and channel lookups, process name by pid, touch hit-testing, and network probes. The probes cap
 * the connect and reachability waits at 3000 ms, but the name lookup they start with has no cap
 * here. Several helpers reach the application object by casting the application context to
 * GalneDexApplication.
 */
package com.yy.yyudbsec.utils;

import android.annotation.SuppressLint;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.text.ClipboardManager;
import android.text.TextUtils;
import android.view.MotionEvent;
import android.view.View;

import com.yy.sec.yyprivacysdk.lib.DisplayHelper;
import com.yy.yyudbsec.GalneDexApplication;
import com.yy.yyudbsec.image.ImageCache;
import com.yy.yyudbsec.utils.thread.SimpleTaskExecutor;

import java.io.File;
import java.io.IOException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.UnknownHostException;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.ExecutorService;

public class Utils {
	private static final int CONNECT_TIMEOUT = 3000;
	private static final int REACHABLE_TEST_TIMEOUT = 3000;
	private static String sImei;

	@SuppressLint("NewApi")
	@SuppressWarnings("deprecation")
	public static void copyToClipboard(Context context, String text)
	{
		// API 11 added android.content.ClipboardManager, and older releases only have the
		// android.text class, hence the two casts.
		Object service = context.getSystemService(Context.CLIPBOARD_SERVICE);
		if (Build.VERSION.SDK_INT < 11)
			((ClipboardManager)service).setText(text);
		else
			((android.content.ClipboardManager) service).setPrimaryClip(ClipData.newPlainText("text", text));
	}
	
	/**
	 * Returns null when the package lookup throws NameNotFoundException, whereas getAppVersionCode
	 * falls back to 1.
	 */
	public static String getAppVersion(Context context) {
		try {
			PackageInfo packageInfo = DisplayHelper.getPackageInfo(
					context.getPackageManager(), context.getPackageName(), 0);
			return packageInfo.versionName;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return null;
	}

	public static int getAppVersionCode(Context context) {
		try {
			PackageInfo packageInfo = DisplayHelper.getPackageInfo(
					context.getPackageManager(),
					context.getPackageName(), 0);
			return packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		}
		return 1;
	}

	public static GalneDexApplication getApplication(Context context) {
		// Throws ClassCastException if the application context is not a GalneDexApplication.
		return (GalneDexApplication) context.getApplicationContext();
	}

	public static ExecutorService getExecutor() {
		return SimpleTaskExecutor.getExecutor();
	}

	/**
	 * Catching Throwable also covers missing meta-data, because a null metaData bundle throws
	 * NullPointerException here and the method then returns null.
	 */
	public static String getHiidoChannelName(Context context) {
		try {
			return context
					.getPackageManager()
					.getApplicationInfo(context.getPackageName(),
							PackageManager.GET_META_DATA).metaData
					.getString("HIIDO_CHANNEL");
		} catch (Throwable e) {
			e.printStackTrace();
		}
		return null;
	}

	public static String getIMEI(Context context) {
		return sImei;
	}

	public static ImageCache getImageCache(Context context) {
		return getApplication(context).getImageCache();
	}

	public static String getOSVer() {
		// Produces "Android " followed by Build.VERSION.RELEASE, for example "Android 9".
		StringBuilder builder = new StringBuilder();
		builder.append("Android ").append(Build.VERSION.RELEASE)
				.toString();
		return builder.toString();
	}

	/**
	 * Returns the name of the first running process whose pid matches, or null when the list is
	 * null or no entry matches.
	 */
	public static String getProcessName(Context context, int pid) {
		ActivityManager am = (ActivityManager) context
				.getSystemService(Context.ACTIVITY_SERVICE);
		List<ActivityManager.RunningAppProcessInfo> runningAppList = DisplayHelper
				.getRunningAppProcesses(am);
		if (runningAppList == null)
			return null;
		Iterator<ActivityManager.RunningAppProcessInfo> iterator = runningAppList
				.iterator();
		do {
			if (!iterator.hasNext())
				return null;
			ActivityManager.RunningAppProcessInfo procInfo = iterator
					.next();
			if (procInfo.pid != pid)
				continue;
			return procInfo.processName;
		} while (true);
	}

	@Deprecated
	public static void installApk(String apkPath, Context context) {
		Intent intent = new Intent("android.intent.action.VIEW");
		intent.setFlags(268435456);
		// Does nothing when the file is missing, and no error reaches the caller.
		if (new File(apkPath).exists()) {
			intent.setDataAndType(
					Uri.fromFile(new File(apkPath)),
					"application/vnd.android.package-archive");
			context.startActivity(intent);
		}
	}

	/**
	 * Compares raw screen coordinates with the view's on-screen rectangle, edges included. For
	 * example, for a view at (100,200) that is 50 wide and 40 tall, raw (150,240) is inside and
	 * (151,240) is not.
	 */
	public static boolean isEventInBound(MotionEvent event,
			View view) {
		float rawX = event.getRawX();
		float rawY = event.getRawY();
		int[] location = { 0, 0 };
		view.getLocationOnScreen(location);
		int width = view.getWidth();
		int height = view.getHeight();
		boolean inX = (rawX >= location[0]) && (rawX <= location[0] + width);
		boolean inY = (rawY >= location[1]) && (rawY <= location[1] + height);
		boolean inBound = false;
		if (inX) {
			inBound = false;
			if (inY)
				inBound = true;
		}
		return inBound;
	}

	/**
	 * Returns the text after the last "/", so "dir/a/b.apk" gives "b.apk". A url with no slash has
	 * index -1 and comes back whole. An empty url or a trailing slash gives "".
	 */
	public static String parseFilenameFromUrl(String url) {
		if (TextUtils.isEmpty(url))
			return "";
		int index = url.lastIndexOf("/");
		if (index == url.length() - 1)
			return "";
		return url.substring(index + 1, url.length());
	}

	@SuppressWarnings("deprecation")
	@SuppressLint("NewApi")
	public static String pasteFromClipboard(Context context)
	{
		Object service = context.getSystemService(Context.CLIPBOARD_SERVICE);
		CharSequence text;
		if (Build.VERSION.SDK_INT < 11)
		{
			ClipboardManager clipboard = (ClipboardManager)service;
			if (!clipboard.hasText())
				return "";
			text = clipboard.getText();
		}
		else
		{
			android.content.ClipboardManager clipboard = (android.content.ClipboardManager)service;
			if (!clipboard.hasPrimaryClip())
				return "";
			// Reads only the first item of the clip, and a non-text item gives null, which the
			// return maps to "".
			text = clipboard.getPrimaryClip().getItemAt(0).getText();
		}
		return text == null ? "" : text.toString();
	}

	/**
	 * Parses through int, so text outside the int range returns 0 like any non-numeric text.
	 */
	public static long str2li(String str) {
		try {
			int value = Integer.parseInt(str);
			return value;
		} catch (NumberFormatException e) {
		}
		return 0L;
	}

	/**
	 * Probes port 80 of a fixed public host and only logs the result.
	 */
	public static void testNetwork() {
		boolean connectible = testServerPortConnectible("www.baidu.com", 80);
		YLog.debug(Utils.class, "Can connect to baidu.com: %B", Boolean.valueOf(connectible));
	}

	/**
	 * Resolves the name and passes it to the InetAddress overload, while an unresolvable name is
	 * logged and returns false.
	 */
	public static boolean testServerPortConnectible(String host,
			int port) {
		try {
			InetAddress address = InetAddress.getByName(host);
			if (address != null)
				return testServerPortConnectible(address, port);
		} catch (UnknownHostException e) {
			YLog.error("Utils", "UnknownHostException in testServerPortConnectible(String addr, int port) addr: %s, port: %d.", host, Integer.valueOf(port));
		}
		return false;
	}

	public static boolean testServerPortConnectible(InetAddress address, int port) {
		// The connect waits up to 3000 ms, and any IOException or IllegalArgumentException is
		// logged and returns false.
		Socket socket = new Socket();
		InetSocketAddress socketAddress = new InetSocketAddress(address, port);
		try {
			socket.connect(socketAddress, 3000);
			return true;
		} catch (IOException e) {
			YLog.error(Utils.class, "testServerPortConnectible(InetAddress, int) connect %s, %d exception %s.", address, Integer.valueOf(port), e);
			return false;
		} catch (IllegalArgumentException e) {
			YLog.error(Utils.class, "testServerPortConnectible(InetAddress, int) connect %s, %d exception %s.", address, Integer.valueOf(port), e);
			return false;
		} finally {
			try
			{
				socket.close();
			} catch (IOException e) {
			}
		}
	}

	/**
	 * getByAddress accepts 4 bytes for IPv4 or 16 for IPv6, and any other length throws
	 * UnknownHostException, which is logged and returns false.
	 */
	public static boolean testServerPortConnectible(byte[] ipAddress, int port) {
		try {
			InetAddress address = InetAddress.getByAddress(ipAddress);
			if (address != null)
				return testServerPortConnectible(address, port);
		} catch (UnknownHostException e) {
			YLog.error("Utils", "UnknownHostException in testServerPortConnectible(byte[] ipAddress, int port), ipAddress: %s, port: %d.", ipAddress, Integer.valueOf(port));
		}
		return false;
	}

	/**
	 * isReachable waits up to REACHABLE_TEST_TIMEOUT, and failure to resolve or to probe is logged
	 * and returns false.
	 */
	public static boolean testServerReachable(String hostName) {
		boolean reachable = false;
		try {
			reachable = InetAddress.getByName(hostName).isReachable(
					REACHABLE_TEST_TIMEOUT);
		} catch (UnknownHostException e) {
			YLog.error("Utils", "UnknownHostException in testServerReachable(String addr) addr: " + hostName);
		} catch (IOException e) {
			YLog.error(Utils.class, "connect %s, exception %s.", hostName,
					e);
		}
		return reachable;

	}

	public static boolean testServerReachable(byte[] ipAddress) {
		boolean reachable = false;
		try {
			reachable = InetAddress.getByAddress(ipAddress).isReachable(
					REACHABLE_TEST_TIMEOUT);
		} catch (UnknownHostException e) {
			YLog.error("Utils", "UnknownHostException in testServerReachable(byte[] ipAddress) ipAddress: " + ipAddress);
		} catch (IOException e) {
			YLog.error(Utils.class, "connect %s, exception %s.", ipAddress,
					e);
		}
		return reachable;
	}
}
