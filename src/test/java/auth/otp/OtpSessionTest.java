/*
 * Checks OtpSession end to end. Registering a user returns a code and a record joined by a colon,
 * and signing in with that record yields TOTP and challenge-response codes. The failure cases
 * cover a wrong PIN, a wrong session secret, a user id differing only in an accent, bad seeds, a
 * TOTP request before sign-in and a record with a non-hex character.
 */
package auth.otp;

import static org.junit.Assert.*;

import org.junit.Test;

import auth.util.HexUtil;

public class OtpSessionTest {

	private static String register(String uid, String pin) throws Exception {
		return new OtpSession("secret", 6).registerAndExportRecord(uid, pin, OtpExample.makeSeed(uid));
	}

	@Test
	public void registerExportsCodeAndRecord() throws Exception {
		String[] out = register("alice", "1234").split(":");
		assertTrue(out[0].matches("\\d{8}"));
		// The eighth digit of the code must equal HexUtil.checksumDigit of the first seven.
		assertEquals(HexUtil.checksumDigit(out[0].substring(0, 7)), out[0].charAt(7) - '0');
		assertEquals(60, out[1].length());
		// Parsing the record and printing it back must give the same 60 characters.
		assertEquals(out[1], new TokenRecord(out[1]).toString());
	}

	@Test
	public void recordSignsInForTotpAndCr() throws Exception {
		String record = register("bob", "1234").split(":")[1];
		String totp = new OtpSession("secret", 6).signInAndGenerateTotp("bob", "1234", record);
		assertTrue(totp.matches("\\d{6}"));
		// A second session signing in with the same record right afterwards must produce the same
		// TOTP.
		assertEquals(totp, new OtpSession("secret", 6).signInAndGenerateTotp("bob", "1234", record));
		String cr = new OtpSession("secret", 6).signInAndGenerateCr("bob", "1234", record, "0A1B");
		assertTrue(cr.matches("\\d{6}"));
		assertNotEquals(cr, new OtpSession("secret", 6).signInAndGenerateCr("bob", "1234", record, "0A1C"));
	}

	@Test
	public void failuresTakeTheErrorPath() throws Exception {
		String record = register("carol", "1234").split(":")[1];
		assertNull(new OtpSession("secret", 6).signInAndGenerateTotp("carol", "9999", record));
		assertNull(new OtpSession("other", 6).signInAndGenerateTotp("carol", "1234", record));
		String zoe = register("zoé", "1234").split(":")[1];
		assertNull(new OtpSession("secret", 6).signInAndGenerateTotp("zoè", "1234", zoe));
		assertEquals(2, new OtpSession("secret", 6).registerBySeed("", "1234", "123"));
		assertEquals(12, new OtpSession("secret", 6).registerBySeed("carol", "1234", "12345600000000"));
		assertEquals("INVSTATE", new OtpSession("secret", 6).generateTotp());
		try {
			new TokenRecord("12G4");
			fail();
		} catch (IllegalArgumentException expected) {
		}
	}

	@Test
	public void validityWindowExpires() {
		assertFalse(new ValidityWindow(0).isValid());
		assertTrue(new ValidityWindow(60).checkValid(true));
	}
}
