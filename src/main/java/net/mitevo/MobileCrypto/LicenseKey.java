/*
 * Declares a final class whose only member is an empty main method.
 */
package net.mitevo.MobileCrypto;

public final class LicenseKey {
	
	public static void main(String[] args) {
	}
	
}
