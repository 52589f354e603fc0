/*
 * Wraps the inherited crypto kernel in per-user session operations that build session pre-keys,
 * bundled keys, time-based one-time passwords and MACs. Pre-key generation registers a seed from
 * TimeBasePassword with the kernel, updates it with a registration code, then joins seed, code and
 * a 16-hex-digit time step. Once that registration succeeds, getSessBundledKey reads the resulting
 * key material back. TOTP generation splits a bundle key into three pieces, signs in with them and
 * asks the kernel for an OTP. Failures return null and record a reason through setLastErrorReason.
 */
package net.mitevo.MobileCrypto;

import net.mitevo.BytesUtil.BytesUtil;

public final class Session extends UMCrypto {
	/**
	 * Both fields stay null until set by the constructor or setters, and only the no-argument
	 * generateSessionTOTP reads them.
	 */
	private String userId = null;
	private BundleKey bundleKey = null;

	public Session() {
		// Both constructors apply the same kernel defaults: 8-digit OTPs, a 300-second session
		// timeout and 5-minute time steps.
		initDefaults();
	}

	public Session(String id, BundleKey bundleKey) {
		initDefaults();
		this.userId = id;
		this.bundleKey = bundleKey;
	}

	public final void setId(String id) {
		this.userId = id;
	}

	public final void setBundleKey(BundleKey bundleKey) {
		this.bundleKey = bundleKey;
	}

    private void initDefaults() {
        setKernelOTPLength(8);
        setKernelParamSessTimoutInSecond(300L);
        // 5*60*1000 is 300000 ms, the same step genSessPreKeyCompact passes to the seed generator.
        setKernelTimeStep(5*60*1000, 5*60*1000, 5*60*1000);
    }

	public final void close() {
		// Ends the kernel sign-in that generateSessionTOTP sets up.
		signOut();
	}

	public final String generateSessionTOTP(String userId, String userPasscode, String bundleKey) {
		setLastErrorReason("@- generateSessionTOTP(userID:%s, userPasscode:%s bundleKey:%s", userId, "***", bundleKey);

		// split Bundle Key into its pieces
		BundleKey bk = new BundleKey(bundleKey);
		String essk = bk.geteSharedSecretKey();
		String KCVssk = bk.getkCVSharedSecretKey();
		String KCVkek = bk.getkCVKeyEncryptionKey();

		CryptoLogger.getInstance().debug("## essk:[%s], KCVssk:[%s], KCVkek:[%s]", essk, KCVssk, KCVkek);
		// Any return code other than success yields null instead of an OTP.
		int rc = signIn(userId, userPasscode, KCVkek, essk, KCVssk);

		if (rc == ReturnCode.RC_SUCCESS.getCode()) {
			// generateTOTP follows signIn because it depends on the kernel state that a successful
			// sign-in leaves.
			String otp = generateTOTP();
			setLastErrorReason("## generateSessionTOTP(%s) 60-byte-bundleKey:[%s], len:%d otp:%s", userId, bundleKey,
					bundleKey.length(), otp);
			return otp;
		}
		return null;
	}

	public final String generateSessionTOTP(String userId, String bundleKey) {
		setLastErrorReason("@- generateSessionTOTP(id:%s, bundleKey:%s", userId, bundleKey);
		try {
			// derive the passcode from the user ID
			String userPasscode = CommonCrypto.derivedPasscode(userId, userId);
			return generateSessionTOTP(userId, userPasscode, bundleKey);
		} catch (Exception e) {
			// a failed derivation yields no OTP
			setLastErrorReason("EX-- generateSessionTOTP :: %s", e.getLocalizedMessage());
		}
		return null;
	}

	public final String generateSessionTOTP() {
		if (userId == null || bundleKey == null) {
			setLastErrorReason("generateSessionTOTP() %s", "_id or _bundleKey is invalid");
			return null;
		}
		// Passes the stored BundleKey in its string form, which the three-argument overload parses
		// back with new BundleKey.
		return generateSessionTOTP(userId, bundleKey.toString());
	}

	public final String genSessPreKey(String userId) {
		setLastErrorReason("@- genSessPreKey(id:%s)", userId);
		try {
			// derived User PIN from User ID
			String passCode = CommonCrypto.derivedPasscode(userId, userId);
			return genSessPreKey(userId, passCode);
		} catch (Exception e) {
			// a failed derivation yields no pre-key
			setLastErrorReason("EX-- genSessPreKey :: %s", e.getLocalizedMessage());
		}
		return null;
	}

	public final String genSessPreKey(String userId, String passCode) {
		setLastErrorReason("@- genSessPreKey(userId:%s, userPasscode:%s)", userId, "***");
		try {
			// The seed is a 6-digit nonce, 4 KCV characters and the last 4 TOTP digits, 14
			// characters in all, or an empty string if generation fails.
			String sessionKeyPart1 = timeBasePassword.generateShareSecretKeySeed(userId);

			// The seed must register successfully before a registration code is generated, because
			// updateSSKwithRegCode works on the key registered here.
			int rc = registerBySSKeySeed(userId, passCode, sessionKeyPart1);

			if (rc == ReturnCode.RC_SUCCESS.getCode()) {
				String sessionKeyPart2 = generateRegistrationCode(0);

				rc = updateSSKwithRegCode(sessionKeyPart2);
				if (rc == ReturnCode.RC_SUCCESS.getCode()) {
					// The pre-key is seed plus registration code plus the current time step as 16
					// hex digits from epoch 0; with a 300000 ms step at 600000 ms the suffix is
					// 0000000000000002.
					String preKey = sessionKeyPart1 + sessionKeyPart2
							+ timeBasePassword.genTimeSteps(0, kernelParam.getSESSION_TIMESTEP(), 0);
					// The kernel stores the pre-key and user ID only after both kernel steps
					// succeed.
					setSessionPreKey(preKey);
					setUserID(userId);
					return preKey;
				}
			}
		} catch (Exception e) {
            setLastErrorReason("EX-- genSessPreKey :: %s", e.getLocalizedMessage());
		}
		return null;
	}

	/**
	 * Generate a Session pre-key in COMPACT form, with the bundled key and an embedded TOTP.
	 *
	 * @param userId
	 * @return [PreKey:BundledKey:TOTP]
	 */
	public final String genSessPreKeyCompact(String userId)
	{
        try {
        	// generate User Password
            String passCode = CommonCrypto.derivedPasscode(userId, userId);

            // seed of the session pre-key, with a fixed 5 minute time step
            String sessionKeyPart1 = TimeBasePassword.generateShareSecretKeySeedLite(userId, 300000L);

            if (registerBySSKeySeed(userId, passCode, sessionKeyPart1) == ReturnCode.RC_SUCCESS.getCode()) {
                String sessionKeyPart2 = generateRegistrationCode(0);

                if ( updateSSKwithRegCode(sessionKeyPart2) == ReturnCode.RC_SUCCESS.getCode()) {
                    String preKey = sessionKeyPart1 + sessionKeyPart2 + timeBasePassword.genTimeSteps(0, kernelParam.getSESSION_TIMESTEP(), 0);
                    setSessionPreKey(preKey);
                    setUserID(userId);
                    // embedded TOTP
                    String totp = generateSessionTOTP(userId, passCode, getSessBundledKey());
                    return preKey+":"+getSessBundledKey()+":"+totp;
                }
            }
        } catch (Exception e) {
            setLastErrorReason("EX-- genSessPreKeyCompact :: %s", e.getLocalizedMessage());
        }
		return null;
	}

	/**
	 * Generate a Session pre-key in XPRESS form, with the bundled key but without a TOTP.
	 *
	 * @param userId
	 * @param kernelTimeStep time step used for the key seed
	 * @param otpLength unused
	 * @return [PreKey:BundleKey]
	 */
	public final String genSessPreKeyXpress(String userId, long kernelTimeStep, int otpLength)
	{
        try {
        	// derive the passcode from the user ID
            String passCode = CommonCrypto.derivedPasscode(userId, userId);

            // seed of the session pre-key
            String sessionKeyPart1 = TimeBasePassword.generateShareSecretKeySeedLite(userId, kernelTimeStep);

            if (registerBySSKeySeed(userId, passCode, sessionKeyPart1) == ReturnCode.RC_SUCCESS.getCode()) {
                String sessionKeyPart2 = generateRegistrationCode(0);

                if ( updateSSKwithRegCode(sessionKeyPart2) == ReturnCode.RC_SUCCESS.getCode()) {
                    String preKey = sessionKeyPart1 + sessionKeyPart2 + timeBasePassword.genTimeSteps(0, kernelParam.getSESSION_TIMESTEP(), 0);
                    setSessionPreKey(preKey);
                    setUserID(userId);

                    // Returns the pre-key and bundled key joined by a colon, with no TOTP.
                    return preKey+":"+getSessBundledKey();
                }
            }
        } catch (Exception e) {
            System.out.println(" genSessPreKeyXpress -- Exception  "+e.getLocalizedMessage());
        }
		return null;
	}

	public final String getSessBundledKey() {
        String encryptedSharedSecretKey = getEncryptedSharedSecretKey();
        String kcvSharedSecretKey = getKCVSharedSecretKey();
        String kcvkeyEncryptionKey = getKCVkeyEncryptionKey();

        // The pieces are joined in the order encrypted key, its KCV, then the key-encryption KCV,
        // which is the order generateSessionTOTP reads back.
        String result = new StringBuilder(encryptedSharedSecretKey).append(kcvSharedSecretKey).append(kcvkeyEncryptionKey).toString();

        // The method returns null unless the whole concatenation is a hex string.
        if (BytesUtil.isHexString(result))
        	return result;

        return null;
    }

    public final String generateSessionMAC(String sessionData) {
        return generateCR(sessionData, 0);
    }
}
