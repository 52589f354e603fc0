package net.mitevo.MobileCrypto;

/**
 * Result codes of the crypto calls, and the strings returned in place of an OTP on failure
 */
public enum ReturnCode {
	RC_SUCCESS(0, "SUCCESS"),
	RC_DATA_LENGTH_INVALID(2, "DATALENGTH"),
	RC_KCV_SSK_MISMATCHED(12, "KCVSSK"),
	RC_CREDENTIAL_MISMATCHED(14, "CREDENTIAL"),
	RC_EXPIRED(15, "EXPIRED"),
	RC_INVALID_PARAM(80, "INVPARAM"),
	RC_INVALID_STATE(98, "INVSTATE"),
	RC_UNEXPECTED_ERROR(99, "UNEXPECTED"),
	ERR_ILLEGAL_BLOCK_SIZE(2, "ILLEGALBLOCKSIZE"),
	ERR_INVALID_STATE(98, "INVSTATE"),
	ERR_UNEXPECTED(99, "UNEXPECTED");

	private final int code;
	private final String message;

	ReturnCode(int code, String message) {
		this.code = code;
		this.message = message;
	}

	public int getCode() {
		return code;
	}

	public int getValue() {
		return code;
	}

	public String getMessage() {
		return message;
	}
}
