package com.duowan.mobile.token;

/**
 * The native library loads once, before generateTimePassword can be used.
 */
public final class OathObject {

	static {
		System.loadLibrary("oath");
	}

	public static native String generateTimePassword(byte[] secret, long timestamp, int TOTP_LENGTH, int TOTP_DELAY);
}
