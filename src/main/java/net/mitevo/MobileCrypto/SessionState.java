/*
 * Keeps a sliding expiry time for a session and offers static helpers for HOTP codes, Base64 and
 * random hex keys. The window runs timeOutSeconds from the last call to clear. The constructor,
 * setTimeOut and a successful checkValid(true) all call clear, and isActive compares the clock
 * with the resulting deadline. Both public HOTP overloads turn their key into raw bytes and share
 * one private path.
 */
package net.mitevo.MobileCrypto;

import java.nio.ByteBuffer;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.util.Base64;

import javax.crypto.SecretKey;

import net.mitevo.BytesUtil.BytesUtil;

/**
 * The session time window, and the HOTP and encoding helpers of a session
 */
public class SessionState {

	private long timeOutSeconds;
	private long expiresAtMillis;

	public SessionState(long timeOutSeconds) {
		this.timeOutSeconds = timeOutSeconds;
		clear();
	}

	/** Starts the window again */
	public void clear() {
		expiresAtMillis = System.currentTimeMillis() + timeOutSeconds * 1000;
	}

	public boolean isActive() {
		return System.currentTimeMillis() < expiresAtMillis;
	}

	/** @param extend renews the window while it is still active */
	public boolean checkValid(boolean extend) {
		boolean active = isActive();
		// Only a window that is still active is renewed, so checkValid(true) cannot bring back a
		// lapsed session.
		if (active && extend) {
			clear();
		}
		return active;
	}

	public void setTimeOut(long timeOutSeconds) {
		this.timeOutSeconds = timeOutSeconds;
		clear();
	}

	public long getTimeOut() {
		return timeOutSeconds;
	}

	/** RFC 4226 HOTP of the counter */
	public static String computeHOTP(SecretKey key, int counter, int digits)
			throws InvalidKeyException, NoSuchAlgorithmException {
		return computeHOTP(key.getEncoded(), counter, digits);
	}

	/** RFC 4226 HOTP with a hex key */
	public static String computeHOTP(String hexKey, int counter, int digits)
			throws InvalidKeyException, NoSuchAlgorithmException {
		return computeHOTP(BytesUtil.hexToBytes(hexKey), counter, digits);
	}

	private static String computeHOTP(byte[] key, int counter, int digits)
			throws InvalidKeyException, NoSuchAlgorithmException {
		// The counter is written as 8 big-endian bytes, so counter 5 becomes 00 00 00 00 00 00 00
		// 05 before the HMAC.
		return CommonCrypto.hMACSHA(key, ByteBuffer.allocate(8).putLong(counter).array(), digits, "HmacSHA1");
	}

	public static String encodeBytes(byte[] bytes) {
		return Base64.getEncoder().encodeToString(bytes);
	}

	public static byte[] decodeString(String s) {
		return Base64.getDecoder().decode(s);
	}

	public static String generate128bitKey() {
		byte[] key = new byte[16];
		new SecureRandom().nextBytes(key);
		return BytesUtil.bytesToHex(key);
	}
}
