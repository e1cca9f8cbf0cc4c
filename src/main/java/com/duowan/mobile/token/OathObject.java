/*
 * Computes a time-based one-time password. The timestamp is divided by the step to get a counter,
 * which is packed big-endian into eight bytes and signed with HMAC-SHA1 under the secret. The hash
 * is then truncated to a 31-bit integer and reduced to the requested number of decimal digits,
 * with zeros added on the left.
 */
package com.duowan.mobile.token;

import java.security.GeneralSecurityException;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

/**
 * OATH time-based one-time password (TOTP, RFC 6238 over HOTP, RFC 4226, HMAC-SHA1). The callers
 * pass (secret, unix seconds, 30-second step, 6 digits).
 */
public final class OathObject {

	public static String generateTimePassword(byte[] secret, long timestamp, int TOTP_DELAY, int TOTP_LENGTH) {
		// For example, timestamp 1234567890 with a 30-second step gives counter 41152263. A step
		// of zero throws ArithmeticException here.
		long counter = timestamp / TOTP_DELAY;
		byte[] message = new byte[8];
		for (int i = 7; i >= 0; i--) {
			message[i] = (byte) (counter & 0xFF);
			counter >>>= 8;
		}
		byte[] hash;
		try {
			Mac mac = Mac.getInstance("HmacSHA1");
			mac.init(new SecretKeySpec(secret, "HmacSHA1"));
			hash = mac.doFinal(message);
		} catch (GeneralSecurityException e) {
			throw new IllegalStateException(e);
		}
		// dynamic truncation
		int offset = hash[hash.length - 1] & 0x0F;
		// Masking the top byte with 0x7F clears the sign bit, so binary is non-negative and the
		// remainder below is never negative.
		int binary = ((hash[offset] & 0x7F) << 24) | ((hash[offset + 1] & 0xFF) << 16)
				| ((hash[offset + 2] & 0xFF) << 8) | (hash[offset + 3] & 0xFF);
		long modulus = 1;
		for (int i = 0; i < TOTP_LENGTH; i++) {
			modulus *= 10;
		}
		StringBuilder code = new StringBuilder(Long.toString(binary % modulus));
		while (code.length() < TOTP_LENGTH) {
			code.insert(0, '0');
		}
		return code.toString();
	}
}
