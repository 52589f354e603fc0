/*
 * Checks the mobile crypto library end to end, starting with registration from a shared secret
 * seed and its registration, TOTP and check-value codes. It also covers CCUMCrypto's bundle-key
 * calls, errors returned as ReturnCode values or messages, and TOTP and HOTP against fixed
 * vectors. Further tests cover Session encryption round trips, a debug log that hides key values,
 * and the byte, Luhn and error-queue helpers. register builds the bundle key that the bundle-key
 * and error tests sign in with.
 */
package net.mitevo.MobileCrypto;

import static org.junit.Assert.*;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import org.junit.Test;

import net.mitevo.BytesUtil.BytesUtil;
import net.mitevo.BytesUtil.ErrMsgQueue;

public class UMCryptoTest {

	/**
	 * The 8 matches the eight-digit codes asserted below. Element 1 of the colon-split answer is
	 * the 76-character bundle key.
	 */
	private static String[] register(String term, String uid, String pin) {
		CCUMCrypto c = new CCUMCrypto(term, 8);
		c.setX76aes(true);
		return c.CC_GenKeyPairWithSSKSeed(uid, pin, new CCUMCrypto().generateShareSecretKeySeed(uid)).split(":");
	}

	@Test
	public void registrationGivesCodeTotpAndKcv() {
		UMCrypto crypto = new UMCrypto();
		crypto.setKernelOTPLength(6);
		String seed = crypto.generateShareSecretKeySeed("testuser");
		// 0 is the success code.
		assertEquals(0, crypto.registerBySSKeySeed("testuser", "123456", seed));
		String regCode = crypto.generateRegistrationCode();
		assertTrue(regCode.matches("\\d{8}"));
		// The eighth digit is the Luhn check digit of the first seven, and subtracting '0' turns
		// the char into its digit.
		assertEquals(BytesUtil.luhnCheckDigit(regCode.substring(0, 7)), regCode.charAt(7) - '0');
		assertTrue(crypto.generateTOTP().matches("\\d{6}"));
		crypto.setStateOffset(1);
		// With offset 1 set, the no-argument form must equal the explicit call that passes the
		// stored big time step.
		assertEquals(crypto.generateBigTOTP(0, crypto.get_stateBigTimeStep(), 0), crypto.generateBigTOTP());
		assertTrue(crypto.getKCVSharedSecretKey().matches("\\d{6}"));
		// The reasons name registerBySSKeySeed even though it returned 0.
		assertTrue(crypto.getLastErrorReasons().contains("registerBySSKeySeed"));
	}

	@Test
	public void bundleKeySignsInForTotpAndCr() {
		String[] pair = register("T1", "u1", "pin1");
		assertEquals(76, pair[1].length());
		assertTrue(new BundleKey(pair[1]).validate());
		String totp = new CCUMCrypto("T1", 8).CC_GenTOTP("u1", "pin1", pair[1]);
		assertTrue(totp.matches("\\d{8}"));
		// Fresh objects with the same terminal, user, PIN and key give the same code, so no state
		// carries between them.
		assertEquals(totp, new CCUMCrypto("T1", 8).CC_GenTOTP("u1", "pin1", pair[1]));
		String cr = new CCUMCrypto("T1", 8).CC_GenCR("u1", "pin1", pair[1], "Hello_Data_to_sign");
		assertTrue(cr.matches("\\d{8}"));
		// The code depends on the challenge data.
		assertNotEquals(cr, new CCUMCrypto("T1", 8).CC_GenCR("u1", "pin1", pair[1], "ABCD"));
		// The extra argument asks for six digits instead of the object's eight.
		assertTrue(new CCUMCrypto("T1", 8).CC_GenTOTP("u1", "pin1", pair[1], 6).matches("\\d{6}"));
	}

	@Test
	public void errorsComeBackAsReturnCodes() {
		String[] pair = register("T2", "u2", "pin2");
		UMCrypto c = new CCUMCrypto("T2", 8);
		assertEquals(ReturnCode.RC_CREDENTIAL_MISMATCHED.getValue(), c.signIn("u2", "wrong", pair[1]));
		String[] zoe = register("T2", "zoé", "pin2");
		// The IDs differ only in their accent and are not treated as the same user.
		assertEquals(ReturnCode.RC_CREDENTIAL_MISMATCHED.getValue(), c.signIn("zoè", "pin2", zoe[1]));
		// generateTOTP returns a String, so after the failed sign-ins the error arrives as a
		// message, not a number.
		assertEquals(ReturnCode.ERR_INVALID_STATE.getMessage(), c.generateTOTP());
		// A wrong PIN gives null here, not an error code.
		assertNull(new CCUMCrypto("T2", 8).CC_GenTOTP("u2", "wrong", pair[1]));
		assertEquals(ReturnCode.RC_INVALID_PARAM.getValue(), c.updateSSKwithRegCode(null));
		assertEquals(ReturnCode.RC_DATA_LENGTH_INVALID.getValue(), c.registerBySSKeySeed("u", "p", "123"));
		// This seed passes the length check but fails its check value.
		assertEquals(ReturnCode.RC_KCV_SSK_MISMATCHED.getValue(), c.registerBySSKeySeed("u", "p", "12345600000000"));
		assertEquals(ReturnCode.RC_INVALID_STATE.getValue(), c.verifyPasscode("x"));
	}

	@Test
	public void rfc6238Vectors() throws Exception {
		assertEquals("94287082", TimeBasePassword.genTOTPLite(TimeBasePassword.genTestSharedSecretKey(
				"3132333435363738393031323334353637383930"), 0L, 30L, 0, 8, 59L, "HmacSHA1"));
		assertEquals("68084774", TimeBasePassword.genTOTPLite(TimeBasePassword.genTestSharedSecretKey(
				"3132333435363738393031323334353637383930313233343536373839303132"), 0L, 30L, 0, 8, 1111111109L, "HmacSHA256"));
	}

	@Test
	public void hotpFollowsRfc4226() throws Exception {
		assertEquals("755224", SessionState.computeHOTP("3132333435363738393031323334353637383930", 0, 6));
		// 287082 is the last six digits of the first TOTP vector's 94287082, which uses the same
		// key.
		assertEquals("287082", SessionState.computeHOTP("3132333435363738393031323334353637383930", 1, 6));
	}

	@Test
	public void sessionTotpAndDataRoundTrips() throws Exception {
		Session s = new Session();
		String seed = s.generateShareSecretKeySeed("sid");
		String passcode = CommonCrypto.derivedPasscode("sid", "sid");
		assertEquals(0, s.registerBySSKeySeed("sid", passcode, seed));
		assertEquals(0, s.updateSSKwithRegCode(s.generateRegistrationCode()));
		String bundle = s.getSessBundledKey();
		assertTrue(new Session().generateSessionTOTP("sid", bundle).matches("\\d{8}"));
		assertEquals("hello data", s.decryptData(s.encryptData("hello data")));
		// Accented text round-trips, so text is turned into bytes the same way in both directions.
		assertEquals("héllo data", s.decryptData(s.encryptData("héllo data")));
		assertEquals("héllo", s.decryptDataAES(s.encryptDataAES("héllo")));
		// The session key stays out of the debug log.
		PrintStream out = System.out;
		ByteArrayOutputStream log = new ByteArrayOutputStream();
		// Autoflush makes each print reach the buffer. The finally block restores System.out and
		// debug mode even if encryption throws.
		System.setOut(new PrintStream(log, true));
		s.setDebugModeOn(true);
		try {
			s.encryptDataAES("x");
		} finally {
			s.setDebugModeOn(false);
			System.setOut(out);
		}
		assertTrue(log.toString().contains("Key: ["));
		// (?s) lets the pattern span lines. A bracketed run of uppercase hex digits after "Key: ["
		// would mean a key value was printed.
		assertFalse(log.toString().matches("(?s).*Key: \\[[0-9A-F]+\\].*"));
		s.setSessionPreKey("0123456789ABCDEF0123");
		s.setUserID("sid");
		// The encrypted ID opens again with the same pre-key through the static getClearID.
		assertEquals("sid", UMCrypto.getClearID(s.getEncryptedID(), "0123456789ABCDEF0123"));
	}

	@Test
	public void sessionTimesOut() throws Exception {
		SessionState st = new SessionState(0);
		// A zero timeout leaves the state inactive and invalid, while the 60 set below makes
		// checkValid pass.
		assertFalse(st.isActive());
		assertFalse(st.checkValid(true));
		st.setTimeOut(60);
		assertTrue(st.checkValid(true));
	}

	@Test
	public void bytesRules() {
		// Doubling every second digit of 7992739871 from the right gives 2, 7, 6, 4 and 9 after
		// digit folding, which sum to 28. The other digits sum to 39, for a total of 67, and 10 -
		// 7 = 3.
		assertEquals(3, BytesUtil.luhnCheckDigit("7992739871"));
		assertTrue(BytesUtil.isHexString("0aF9"));
		assertFalse(BytesUtil.isHexString("0G"));
		assertFalse(BytesUtil.isHexString(""));
		// The output hex is uppercase whatever the case of the input.
		assertEquals("00FF10", BytesUtil.bytesToHex(BytesUtil.hexToBytes("00ff10")));
		// Two bytes from index 2.
		assertArrayEquals(new byte[] {3, 4}, BytesUtil.copyRange(new byte[] {1, 2, 3, 4}, 2, 2));
		assertEquals("34", BytesUtil.lastChars("1234", 2));
		assertEquals("ab", BytesUtil.trimTrailingWhitespace("ab  \n"));
	}

	@Test
	public void errorQueueKeepsTheLatest() {
		ErrMsgQueue q = new ErrMsgQueue();
		q.setQueueLength(2);
		q.enq("a");
		q.enq("b");
		q.enq("c");
		// With length 2 the oldest entry, a, is dropped, and lists joins the rest oldest first
		// with newlines.
		assertEquals("b\nc", q.lists());
		q.reset();
		// After reset the list is the empty string, not null.
		assertEquals("", q.lists());
	}

	@Test
	public void pinBlockAndKcv() throws Exception {
		javax.crypto.SecretKey k = CommonCrypto.deriveKey("u", "p");
		byte[] block = CommonCrypto.genANSI98PINBlock("1234", "4111111111111111", k);
		// The PIN block is eight bytes.
		assertEquals(8, block.length);
		assertTrue(CommonCrypto.verifyKCV(k, CommonCrypto.generateKCV(k)));
		// A wrong check value is rejected.
		assertFalse(CommonCrypto.verifyKCV(k, "000000"));
		assertNotEquals(CommonCrypto.xorhash(new String[] {"a"}), CommonCrypto.xorhash(new String[] {"b"}));
	}
}
