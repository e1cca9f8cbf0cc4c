/*
 * Exposes static native calls from libyyauth to store a ticket and fetch token bytes; a failed
 * library load is only logged, so later native calls throw.
 */
package com.duowan.mobile.uauth;

import android.util.Log;

public class UAuth {
	public static native void setTicket(String key, String skey, byte[] ticket);

	public static native byte[] getTokenB(String s);
	
	static {
		try {
			System.loadLibrary("yyauth");
		} catch (UnsatisfiedLinkError e) {
			Log.e("UAuth", "load libyyauth fail, " + e);
			e.printStackTrace();
		}
	}
}
