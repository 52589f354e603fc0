/*
 * Holds a bundle key as three hex parts, an encrypted shared secret key and two 6-character check
 * values, and joins them back into one string. The one-string constructor splits by fixed offsets.
 * The part constructors accept only a 48-character encrypted part, and the setters accept
 * anything, so validate checks the joined text for length and hex.
 */
package net.mitevo.MobileCrypto;

import net.mitevo.BytesUtil.BytesUtil;

public class BundleKey {

	private String eSharedSecretKey;
	private String kCVSharedSecretKey;
	private String kCVKeyEncryptionKey;

	/**
	 * Splits a serial bundle key into eSharedSecretKey (encrypted), kCVSharedSecretKey (6 characters) and kCVKeyEncryptionKey (6 characters).
	 * eSharedSecretKey is 48 characters long for a 60-character bundle key and 64 characters long for a 76-character bundle key.
	 * @param bundleKey hex string of 60 or 76 characters
	 */
	public BundleKey(String bundleKey) {
		if (bundleKey.length() == 60 || bundleKey.length() == 76) {
			if (BytesUtil.isHexString(bundleKey)) {
				// IP moves the check values past the longer encrypted part: 76 characters split at
				// 0-64, 64-70 and 70-76, while 60 characters split at 0-48, 48-54 and 54-60.
				int IP = bundleKey.length() == 76 ? 16 : 0;
				eSharedSecretKey = bundleKey.substring(0, IP + 48);
				kCVSharedSecretKey = bundleKey.substring(IP + 48, IP + 54);
				kCVKeyEncryptionKey = bundleKey.substring(IP + 54, IP + 60);
			}else {
				throw new IllegalArgumentException("Length must be 60 or 76 and hex character 0..9A..F Only");
			}
		}else{
			throw new IllegalArgumentException("Length must be 60 or 76 and hex character 0..9A..F Only");
		}
	}
	
	public BundleKey(String eSharedSecretKey,String kCVSharedSecretKey) {
		// Only the encrypted part is checked for hex; the check values are checked for length
		// alone.
		if ((eSharedSecretKey.length() != 48 || !BytesUtil.isHexString(eSharedSecretKey)) || kCVSharedSecretKey.length() != 6) {
			throw new IllegalArgumentException("Invalid Format and hex character 0..9A..F Only");
		}
		this.eSharedSecretKey = eSharedSecretKey;
		this.kCVSharedSecretKey = kCVSharedSecretKey;
		// With no key-encryption-key check value given, "000000" is stored, keeping the joined key
		// 60 characters long.
		this.kCVKeyEncryptionKey = "000000";
	}
	
	public BundleKey(String eSharedSecretKey,String kCVSharedSecretKey,String kCVKeyEncryptionKey) {
		if ((eSharedSecretKey.length() != 48 || !BytesUtil.isHexString(eSharedSecretKey)) || kCVSharedSecretKey.length() != 6 || kCVKeyEncryptionKey.length() != 6) {
			throw new IllegalArgumentException("Invalid Format and hex character 0..9A..F Only");
		}
		this.eSharedSecretKey = eSharedSecretKey;
		this.kCVSharedSecretKey = kCVSharedSecretKey;
		this.kCVKeyEncryptionKey = kCVKeyEncryptionKey;
	}
	
	public BundleKey() {
	}

	/**
	 * Plain concatenation: a null part appears as the text "null", whereas toString returns null
	 * in that case.
	 */
	public String getBundleKey() { 
		return eSharedSecretKey+kCVSharedSecretKey+kCVKeyEncryptionKey;
	}
	public String geteSharedSecretKey() {
		return eSharedSecretKey;
	}
	public void seteSharedSecretKey(String eSharedSecretKey) {
		this.eSharedSecretKey = eSharedSecretKey;
	}
	public String getkCVSharedSecretKey() {
		return kCVSharedSecretKey;
	}
	public void setkCVSharedSecretKey(String kCVSharedSecretKey) {
		this.kCVSharedSecretKey = kCVSharedSecretKey;
	}
	public String getkCVKeyEncryptionKey() {
		return kCVKeyEncryptionKey;
	}
	public void setkCVKeyEncryptionKey(String kCVKeyEncryptionKey) {
		this.kCVKeyEncryptionKey = kCVKeyEncryptionKey;
	}
	
	/**
	 * Relies on toString returning null for an incomplete key; only the total length and hex
	 * content are checked, not the length of each part.
	 */
	public boolean validate() {
		String bundleKey = this.toString();
		return(bundleKey != null && (bundleKey.length() == 60 || bundleKey.length() == 76) && BytesUtil.isHexString(bundleKey));
	}
	
	@Override
	public String toString() {
		if (eSharedSecretKey!=null && kCVSharedSecretKey!=null && kCVKeyEncryptionKey!=null) {
			return eSharedSecretKey+kCVSharedSecretKey+kCVKeyEncryptionKey;
		}else {
			return null;
		}
	}
	
}
