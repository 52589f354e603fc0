package net.mitevo.MobileCrypto;

import java.io.UnsupportedEncodingException;
import java.nio.charset.StandardCharsets;
import java.security.AlgorithmParameters;
import java.security.GeneralSecurityException;
import java.security.InvalidAlgorithmParameterException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.spec.IvParameterSpec;

import net.mitevo.BytesUtil.BytesUtil;
import net.mitevo.BytesUtil.ErrMsgQueue;

public class UMCrypto {

	private boolean useX76aes = false;

	// SecretKeys
	// cPassKey	以使用者輸入的密碼衍伸出的 Key 來加密 SharedSecretKey
	private SecretKey cPassKey;
	private String kcvKeyEncryptionKey; // 使用者密碼做為加密金鑰的 KEK Key Checksum Value

	private KeyManager keyMgmt; // 使用者密碼做為 MUK Key Management

	// SharedSecretKeySeed ==> SharedSecretKey 解開後在 client 端記憶體中.
	private SecretKey cSharedSecretKey;
	private String eSharedSecretKey; // 以加密後的 SharedSecretKey 存在 client 端
	private String kcvSharedSecretKey; // SharedSecretKey's Key Checksum Value
	private String sessionPreKey;		// Session Pre-Key
	private String userID;

	private int userAuthorized = 0;
	private int sskAuthorized = 0;

	private int stateOffset = 0;

	// *** Kernel parameter.
	protected KernelParam kernelParam;
	private long stateTimeStep;	// TOTP
	private long stateBigTimeStep; // CR
	private long stateLargeTimeStep; // Registration/CTOTP

	private String lastErrorReason = "Error Not Set";
	private int resultCode = 0;

	private SessionState sessionState;	// 存放 kernelParam.sessionTimeOut 參數

	public TimeBasePassword timeBasePassword;

	private ErrMsgQueue errorQueue;

	private String objectID = ""; // 此物件的唯一識別碼 ObjectID

	private String uniqueTerminalID = ""; 	// 跟使用裝置有關, 由外層軟體提供唯一識別碼

	public boolean isX76aes() {
		return useX76aes;
	}

	public void setX76aes(boolean useX76aes) {
		this.useX76aes = useX76aes;
	}

	public KeyManager getKeyMgmt() {
		return keyMgmt;
	}

	public UMCrypto() {
		keyMgmt = new KeyManager();
		kernelParam = new KernelParam();
		stateTimeStep = kernelParam.timeStepShort;
		stateBigTimeStep = kernelParam.timeStepMedium;
		stateLargeTimeStep = kernelParam.timeStepLong;
		sessionState = new SessionState(kernelParam.getSessionTimeOut());
		timeBasePassword = new TimeBasePassword(kernelParam);
		errorQueue = new ErrMsgQueue();
		objectID = TimeBasePassword.genMobileSalt();	// 此物件的唯一識別碼
	}

	public UMCrypto( String uniqueTerminalID ) {
		this();
		this.uniqueTerminalID = uniqueTerminalID;
	}

	public void set_cSharedSecretKey(SecretKey sharedSecretKey) {
		this.cSharedSecretKey = sharedSecretKey;
	}

	public int get_stateOffset() {
		return stateOffset;
	}

	public long get_stateTimeStep() {
		return stateTimeStep;
	}

	public long get_stateBigTimeStep() {
		return stateBigTimeStep;
	}

	public long get_stateLargeTimeStep() {
		return stateLargeTimeStep;
	}

	public void setOrgName(String s) {
		KdfParams.orgName = s;
		KeyManager.init();
		s.getBytes();		// 目前未使用
	}

	public void setDomainName(String s) {
		KdfParams.domainName = s;
	}

	public String getDomainName() {
		return KdfParams.domainName;
	}

	public void setSerialNumber(String s) {
		KdfParams.serialNumber = s;
	}

	public String getObjectID() {
		return this.objectID;
	}

	// UMCrypto 版本資訊
	public static String getVersion() {
		StringBuffer sb = new StringBuffer();
		sb.append("UPMCrypto Ver.");
		sb.append("7.2.2");
		sb.append(" Rel:");
		sb.append("20250218");
		sb.append(" Serial#");
		sb.append(KdfParams.serialNumber);
		return sb.toString();
	}

	// Session Pre-Key
	public void setSessionPreKey(String prekey) {this.sessionPreKey = prekey;}
	// UserId
	public void setUserID(String userId) {this.userID = userId;}

	/**
	 * Session Key Generate
	 * @return	AES SecretKey
	 */
	private SecretKey deriveSessionKey() throws UnsupportedEncodingException, NoSuchAlgorithmException, InvalidKeySpecException {
		SecretKey sk =
				CommonCrypto.pbkdf2(BytesUtil.bytesToHex(cSharedSecretKey.getEncoded()), getUserID());
		CryptoLogger.getInstance().log("---> Key: [***], Algorithm: [" + sk.getAlgorithm() + "] bit:[" + (sk.getEncoded().length << 3) + "]");
		return sk;
	}

	/**
	 * 使用由 BundleKey 打包在一起的參數做為 SSK Login 參數
	 *
	 * @see UMCrypto#getBundleKey()
	 * @see UMCrypto#signIn(String, String, BundleKey)
	 * @see UMCrypto#signIn(String, String, String, String, String)
	 * @param userId 使用者 ID
	 * @param pwd 使用者密碼
	 * @param responseObject BundleKey 字串
	 * @return State Code
	 */
	public int signIn(String userId, String pwd, String responseObject) {
		BundleKey bk = new BundleKey(responseObject);
		return signIn(userId, pwd, bk.getkCVKeyEncryptionKey(), bk.geteSharedSecretKey(), bk.getkCVSharedSecretKey());
	}
	// Sign in using BundleKey object
	public int signIn(String userId, String pwd, BundleKey bk) {
		return signIn(userId, pwd, bk.getkCVKeyEncryptionKey(), bk.geteSharedSecretKey(), bk.getkCVSharedSecretKey());
	}

	public int signIn(String uid, String pwd, String k, String e, String kcv_ssk) {
		setLastErrorReason("@- signIn(userID:%s, pwd:***, kcvKEK:%s, eSSK:%s, kcvSSK:%s)", uid, k, e, kcv_ssk);
		CryptoLogger.getInstance().log("---- signIn.eSharedSecretKey:[%s] len:[%d]", e, e.length());
		try {
			resetSessionState();
			resultCode = 0;
			cPassKey = CommonCrypto.deriveKey(uid, pwd + uniqueTerminalID);
			if (CommonCrypto.verifyKCV(cPassKey, k) == false) {
				setLastErrorReason("signIn(...%s...) KCVkeyEncryptionKeyForVerification Mismatched. id=[%s]", k, uid);
				return ReturnCode.RC_CREDENTIAL_MISMATCHED.getValue();
			}

			// 驗證 SharedSecretKey KCV
			cSharedSecretKey = CommonCrypto.decryptSharedSecretKey(e, cPassKey);
			if (CommonCrypto.verifyKCV(cSharedSecretKey, kcv_ssk) == false) {
				setLastErrorReason("signIn(...%s...) KCVSharedSecretKey Mismatched. id=[%s]", kcv_ssk, uid);
				return ReturnCode.RC_KCV_SSK_MISMATCHED.getValue();
			}

			// *** 所有必要的參數都驗證通過, 設定相關類別內部變數備用
			this.eSharedSecretKey = e;
			this.kcvSharedSecretKey = kcv_ssk;
			this.kcvKeyEncryptionKey = k;
			userAuthorized = 1;
			sskAuthorized = 1;
			this.userID = uid;

			setLastErrorReason("## signIn(userID:%s, pwd:***, kcvKEK:%s, eSSK:%s, kcvSSK:%s) RC=%d", uid, k, e,
					kcv_ssk, ReturnCode.RC_SUCCESS.getValue());
			return ReturnCode.RC_SUCCESS.getValue();
		} catch (Exception ex) {
			Object[] eData = { uid, ex };
			CryptoLogger.getInstance().error("X--- signIn -- Exception  " + ex.getLocalizedMessage());
			setLastErrorReason("signIn uid=[%s] Exception %s",eData);
			setLastErrorReason("signIn uid=[%s] RC=[%d] kcv_ssk=[%s]", uid, ReturnCode.RC_UNEXPECTED_ERROR.getValue(),
					this.kcvSharedSecretKey);
			return ReturnCode.RC_UNEXPECTED_ERROR.getValue();
		}
	}

	/**
	 * Sign out
	 */
	public void signOut() {
		setLastErrorReason("@- signOut");
		resetSessionState();
		cPassKey = null;
		cSharedSecretKey = null;
	}

	/**
	 * 以 SharedSecretKeySeed 產生新的 SharedSecretKey
	 *
	 * @param uid			使用者識別碼
	 * @param pwd			使用者密碼
	 * @param sskSeed		SharedSecretKey 種子
	 * @return				State Code
	 */
	public int registerBySSKeySeed(String uid, String pwd, String sskSeed ) {
		setLastErrorReason("@- registerBySSKeySeed(userID:%s, pwd:***, SharedSecretKeySeed:%s)", uid, "***", sskSeed);
		try {
			resetSessionState();
			resultCode = 0;
			int seedLen = sskSeed.length();
			if (seedLen != kernelParam.seedLength) {
				setLastErrorReason("registerBySSKeySeed(...%s...) Seed Length [%d] Mismatched ", sskSeed, sskSeed.length());
				return ReturnCode.RC_DATA_LENGTH_INVALID.getValue();
			}

			SecretKey derivedSSK = CommonCrypto.deriveKey(uid, sskSeed.substring(0, 6));
			int verifyRC = timeBasePassword.verifyShareSecretKeySeed(derivedSSK, sskSeed);
			if (verifyRC != ReturnCode.RC_SUCCESS.getValue()) {
				setLastErrorReason("registerBySSKeySeed(...%s...) return ErrorCodeEnum=%d", sskSeed, verifyRC);
				return verifyRC;
			}

			this.cSharedSecretKey = derivedSSK;
			cPassKey = CommonCrypto.deriveKey(uid, pwd + uniqueTerminalID);
			this.kcvKeyEncryptionKey = CommonCrypto.generateKCV(cPassKey);
			// 轉換為 AES 金鑰
			if (useX76aes)
				cPassKey = CommonCrypto.generateAESKeyFromByte(cPassKey.getEncoded());
			this.eSharedSecretKey = CommonCrypto.encryptSharedSecretKey(derivedSSK, cPassKey);
			this.kcvSharedSecretKey = CommonCrypto.generateKCV(this.cSharedSecretKey);

			CryptoLogger.getInstance().log("## registerBySSKeySeed (Not Final) eSSK:[%s] Length:[%d]", eSharedSecretKey, eSharedSecretKey.length());
			this.userAuthorized = 1;
			this.sskAuthorized = 1;
			this.userID = uid;

			return ReturnCode.RC_SUCCESS.getValue();
		} catch (Exception ex) {
			CryptoLogger.getInstance().error("EX-- registerBySSKeySeed :: %s", ex.getLocalizedMessage());
			return ReturnCode.RC_UNEXPECTED_ERROR.getValue();
		}
	}

	/**
	 * <i>Express Mode</i> 產生 SharedSecretKey
	 *
	 * @see UMCrypto#registerBySSKeySeed(String, String, String)
	 *
	 * @param userId  使用者識別碼
	 * @param sskSeed 14 digits 亂數種子
	 * @return BundleKey
	 */
	public BundleKey registerBySSKeySeedXpress(String userId, String sskSeed)	{
		try {
			int seedLen = sskSeed.length();
			if (seedLen != 14)
				return null;

			SecretKey derivedSSK = CommonCrypto.deriveKey(userId, sskSeed.substring(0, 6));
			int verifyRC = timeBasePassword.verifyShareSecretKeySeed(derivedSSK, sskSeed);
			if (verifyRC != ReturnCode.RC_SUCCESS.getValue()) {
				return null;
			}

			KeyManager.init();
			SecretKey cUserKey = KeyManager.deriveKey(userId);
			String kcvKEK = CommonCrypto.generateKCV(cUserKey);
			String eESK = CommonCrypto.encryptSharedSecretKey(derivedSSK, cUserKey);
			String KCVSK = CommonCrypto.generateKCV(derivedSSK);

			BundleKey bk = new BundleKey();
			bk.seteSharedSecretKey(eESK);
			bk.setkCVSharedSecretKey(KCVSK);
			bk.setkCVKeyEncryptionKey(kcvKEK);
			CryptoLogger.getInstance().log("---- registerBySSKeySeedXpress. Return:[%s]", bk.toString());

			return bk;
		} catch (Exception ex) {
			CryptoLogger.getInstance().error("EX-- registerBySSKeySeedXpress :: %s", ex.getLocalizedMessage());
			return null;
		}
	}

	/**
	 * 以註冊碼更新 SharedSecretKey.
	 *
	 * @param r_code
	 *            產生的註冊碼
	 * @return State Code
	 */
	public int updateSSKwithRegCode(String r_code) {
		if (r_code == null) {
			return ReturnCode.RC_INVALID_PARAM.getValue();
		}
		setLastErrorReason("@- updateSSKwithRegCode(registrationCode:%s)", r_code);

		try {
			if (isValidStates(true) == false) {
				return ReturnCode.RC_INVALID_STATE.getValue();
			}

			// 產生新的 SharedSecretKey
			SecretKey k = CommonCrypto.deriveKey(BytesUtil.bytesToHex(cSharedSecretKey.getEncoded()), r_code);
			cSharedSecretKey = k;

			// 加密 SharedSecretKey
			this.eSharedSecretKey = CommonCrypto.encryptSharedSecretKey(k, cPassKey);
			// 衍生出 SharedSecretKey KCV (供校驗用途)
			this.kcvSharedSecretKey = CommonCrypto.generateKCV(cSharedSecretKey);

			CryptoLogger.getInstance().log("## updateSSKwithRegCode (final) eSSK:[%s] Length:[%d]", eSharedSecretKey, eSharedSecretKey.length());

			return ReturnCode.RC_SUCCESS.getValue();
		} catch (Exception ex) {
			CryptoLogger.getInstance().error("EX-- updateSSKwithRegCode :: " + ex.getLocalizedMessage());
			return ReturnCode.RC_UNEXPECTED_ERROR.getValue();
		}
	}

	/**
	 * 在 App Server 端, 已有 eE, kcv, 可用 MUK 產生相對應的 TOTP
	 *
	 * @param uid
	 * @param pwd
	 * @param bk
	 * @param baseTime
	 * @param digit
	 * @return
	 */
	public static String getTOTPLite(String uid, String pwd, BundleKey bk, long baseTime, int digit, int bonus) {
		return getTOTPLiteInternal(uid, pwd, bk.geteSharedSecretKey(), bk.getkCVSharedSecretKey(), bk.getkCVKeyEncryptionKey(), baseTime, digit, bonus);
	}

	private static String getTOTPLiteInternal(String authID, String pwd, String eE, String kcv_e, String kcv_k,
											  long tPeriod, int digit, int bonus) {
		try {
			SecretKey passcodeKey = CommonCrypto.deriveKey(authID, "" + pwd);
			if (CommonCrypto.verifyKCV(passcodeKey, kcv_k) == false)
				return null;

			SecretKey cSSK = CommonCrypto.decryptSharedSecretKey(eE, passcodeKey);
			if (CommonCrypto.verifyKCV(cSSK, kcv_e) == false)
				return null;

			return TimeBasePassword.genTOTPLite(cSSK, 0, tPeriod, bonus, digit);
		} catch (Exception ex) {
			CryptoLogger.getInstance().error("EX-- getTOTPLite :: " + ex.getLocalizedMessage());
			return null;
		}
	}

	/**
	 * 在 App Server 端, 已有 eE, kcv, 可用 MUK 產生相對應的 HOTP (Counter based)
	 *
	 * @param authID
	 * @param bk			BundleKey
	 * @param baseCounter	Counter 參考值
	 * @param bonus			Counter offset
	 * @param digit
	 * @return HOTP code
	 */
	public static String getHOTPLite(String authID, BundleKey bk, int baseCounter, int bonus, int digit) {
		return getHOTPLite(authID, bk.geteSharedSecretKey(), bk.getkCVSharedSecretKey(), baseCounter, bonus, digit);
	}

	/**
	 * 在 App Server 端, 已有 eE, kcv, 可用 MUK 產生相對應的 HOTP (Counter based)
	 *
	 * @param authID 	user id
	 * @param eE
	 * @param kcv_e
	 * @param baseCounter Counter 參考值
	 * @param bonus		Counter offset
	 * @param digit
	 * @return HOTP code
	 */
	public static String getHOTPLite(String authID, String eE, String kcv_e, int baseCounter, int bonus, int digit) {
		System.out.println("---- getHOTPLite  userID:" + authID + ", eSharedSecretKey:" + eE + ", KCVSharedSecretKey:"
				+ kcv_e + ", counter:" + baseCounter + ", offset:" + bonus + ", codeLength:" + digit);
		try {
			KeyManager.init();
			SecretKey cUserKey = KeyManager.deriveKey(authID);
			SecretKey cSSK = CommonCrypto.decryptSharedSecretKey(eE, cUserKey);
			if (CommonCrypto.verifyKCV(cSSK, kcv_e) == false) {
				CryptoLogger.getInstance().error("X--- KCVSharedSecretKey Mismatched");
				return null;
			}

			String retHOTP = SessionState.computeHOTP(cSSK, baseCounter + bonus, digit);
			CryptoLogger.getInstance().log("---- getHOTPLite:" + retHOTP);
			return retHOTP;
		} catch (Exception ex) {
			CryptoLogger.getInstance().error("EX-- getHOTPLite :: " + ex.getLocalizedMessage());
			return null;
		}
	}

	/**
	 * 變更密碼
	 * @param originalPwd
	 * @param newPwd
	 * @return	State Code
	 */
	public int changePasscode(String originalPwd, String newPwd) {
		try {
			if (isValidStates(true) == false) {return ReturnCode.RC_INVALID_STATE.getValue();}

			// 先驗證舊密碼, 若不吻合則回應錯誤代碼
			SecretKey originalKey = CommonCrypto.deriveKey(userID, originalPwd + uniqueTerminalID );
			if (!CommonCrypto.verifyKCV(originalKey, kcvKeyEncryptionKey)) {
				resetSessionState();
				setLastErrorReason("changePIN(...%s...) userPasscode Mismatched", "***");
				return ReturnCode.RC_CREDENTIAL_MISMATCHED.getValue(); // 使用者密碼不吻合
			}

			// 以新密碼更換
			cPassKey = CommonCrypto.deriveKey(userID, newPwd + uniqueTerminalID );
			kcvKeyEncryptionKey = CommonCrypto.generateKCV(cPassKey);
			// 轉換為 AES 金鑰
			if (useX76aes)
				cPassKey = CommonCrypto.generateAESKeyFromByte(cPassKey.getEncoded());
			eSharedSecretKey = CommonCrypto.encryptSharedSecretKey(cSharedSecretKey, cPassKey);
			return ReturnCode.RC_SUCCESS.getValue();
		} catch (Exception ex) {
			CryptoLogger.getInstance().error("EX-- changePasscode :: " + ex.getLocalizedMessage());
			return ReturnCode.RC_UNEXPECTED_ERROR.getValue();
		}
	}

	/**
	 * 驗證使用者輸入的密碼是否正確
	 * @param userPasscode
	 * @return 	State Code
	 */
	public int verifyPasscode(String userPasscode) {
		if (isValidStates() == false) {return ReturnCode.RC_INVALID_STATE.getValue();}

		try {
			SecretKey testKey = CommonCrypto.deriveKey(userID, userPasscode + uniqueTerminalID );
			if (CommonCrypto.verifyKCV(testKey, kcvKeyEncryptionKey))
				return ReturnCode.RC_SUCCESS.getValue();
			else
				return ReturnCode.RC_CREDENTIAL_MISMATCHED.getValue();
		} catch (Exception ex) {
			CryptoLogger.getInstance().error("EX-- verifyPasscode :: " + ex.getLocalizedMessage());
			return ReturnCode.RC_UNEXPECTED_ERROR.getValue();
		}

	}

	private void resetSessionState() {
		userAuthorized = 0;
		sskAuthorized = 0;
		eSharedSecretKey = null;
		kcvSharedSecretKey = null;
		cSharedSecretKey = null;
		cPassKey = null;
		kcvKeyEncryptionKey = null;
		sessionState.clear();
	}

	/**
	 * 檢核 SSK 狀態是否合法
	 * @return TRUE/FALSE
	 */
	public boolean isValidStates() {
		return (sskAuthorized == 1 && userAuthorized == 1 && sessionState.isActive());
	}
	public boolean isValidStates(boolean toBeUpdated) {
		return (sskAuthorized == 1 && userAuthorized == 1 && sessionState.checkValid(toBeUpdated));
	}

	/**
	 * 使用 SharedSecretKey 加密, 以空白填充至 Block size 8 的倍數
	 * @param src	待加密字串
	 * @return	已加密且編碼後的字串
	 * @throws InvalidKeyException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 */
	public String encryptData(String src)
			throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException,
			BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {
		setLastErrorReason("@- encryptData(data:%s), isValidStates:[%b]", src, isValidStates());
		if (isValidStates(true) == false) {return ReturnCode.ERR_INVALID_STATE.getMessage();}

		int blockSize = 8;
		int rem = src.getBytes("UTF-8").length % blockSize;
		int paddedSize = (rem == 0) ? 0 : blockSize - rem;
		// 增加空白填充至 block size 的倍數
		for (int i = 0; i < paddedSize; i++)
			src += " ";
		byte[] srcBytes = src.getBytes("UTF-8");
		Cipher cipher = Cipher.getInstance(CommonCrypto.getCipherAlgorithm() );
		cipher.init(Cipher.ENCRYPT_MODE, cSharedSecretKey);
		return SessionState.encodeBytes(cipher.doFinal(srcBytes));
	}

	/**
	 * 使用 SharedSecretKey 解密
	 * @param data	已加密且編碼後的字串
	 * @return	原始字串
	 * @throws IllegalBlockSizeException
	 * @throws BadPaddingException
	 * @throws NoSuchAlgorithmException
	 * @throws NoSuchPaddingException
	 * @throws InvalidKeyException
	 */
	public String decryptData(String data)
			throws InvalidKeyException, NoSuchAlgorithmException, BadPaddingException,
				IllegalBlockSizeException, NoSuchPaddingException {
		setLastErrorReason("@- decryptData(data:%s), isValidStates:[%b]", data, isValidStates());
		if (isValidStates(true) == false) {return ReturnCode.ERR_INVALID_STATE.getMessage();}

		byte[] decoded = SessionState.decodeString(data);
		int len = decoded.length;
		if (len % 8 != 0) {
			setLastErrorReason("decryptData(%s): data size=[%d] : IllegalBlockSize", data, len);
			return ReturnCode.ERR_ILLEGAL_BLOCK_SIZE.getMessage();
		}

		// 解密
		Cipher cipher = Cipher.getInstance(CommonCrypto.getCipherAlgorithm() );
		cipher.init(Cipher.DECRYPT_MODE, cSharedSecretKey);
		byte[] dst = cipher.doFinal(decoded);
		return BytesUtil.trimTrailingWhitespace(new String(dst, StandardCharsets.UTF_8));
	}

	/**
	 * 使用 "AES/CBC/PKCS5Padding" 加密由外界傳入的字串 <code>data</code>
	 *
	 *	輸出的前 16 bytes 為 IV
	 *
	 *  <br><li>k = PBKDF2(hex(SharedSecretKey), userID)
	 *
	 * @param data 	the clear text
	 * @return	encoded string with IV (first 16 bytes)
	 */
	public String encryptDataAES(String data) {
		if (isValidStates(true) == false) { return null; }

		try {
			byte[] srcBytes = data.getBytes("UTF-8");
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			SecretKey sk = deriveSessionKey();
			cipher.init(Cipher.ENCRYPT_MODE, sk);
			AlgorithmParameters params = cipher.getParameters();
			byte[] iv = params.getParameterSpec(IvParameterSpec.class).getIV();
			return SessionState.encodeBytes(BytesUtil.concat(iv, cipher.doFinal(srcBytes)));
		} catch (Exception ex) {
			CryptoLogger.getInstance().error("EX-- encryptDataAES :: " + ex.getLocalizedMessage());
		}
		return null;
	}

	/**
	 * 使用 "AES/CBC/PKCS5Padding" 解密由外界傳入的字串 <code>data</code>
	 *
	 * @param data 	first 16 bytes for IV
	 * @return	解密後的 UTF-8 字串
	 */
	public String decryptDataAES(String data) {
		if (isValidStates(true) == false) { return null; }

		try {
			byte[] encByte = SessionState.decodeString(data);
			byte[] iv = BytesUtil.copyRange(encByte, 0, 16);
			encByte = BytesUtil.copyRange(encByte, 16, encByte.length - 16);
			Cipher cipher = Cipher.getInstance("AES/CBC/PKCS5Padding");
			SecretKey sk = deriveSessionKey();
			cipher.init(Cipher.DECRYPT_MODE, sk, new IvParameterSpec(iv));
			byte[] dst = cipher.doFinal(encByte);
			return new String(dst, "UTF-8");
		} catch (Exception ex) {
			CryptoLogger.getInstance().error("EX-- decryptDataAES :: " + ex.getLocalizedMessage());
		}
		return null;
	}

	/**
	 * 使用 6670-AES 加密使用者資訊
	 *
	 * 以 sessionPreKey 做為金鑰
	 * @return String
	 */
	public String getEncryptedID() {
		if ((sessionPreKey == null) || (userID == null))
			return null;
		String sharedSecret = KdfParams.salt.substring(0, 16);
		try {
			byte[] keyBytes = sessionPreKey.substring(0, 16).getBytes("UTF-8");
			byte[] dataBytes = sharedSecret.getBytes("UTF-8");
			// *** 6670 AES
			return tfosAES.encrypt(userID, keyBytes, dataBytes);
		} catch (Exception ex) {
			CryptoLogger.getInstance().error("EX-- getEncryptedID :: " + ex.getLocalizedMessage());
		}
		return null;
	}

	/**
	 * 使用 6670-AES 解密使用者資訊
	 * @param encryptedID 已使用對稱式 key 加密的 User-ID
	 * @param sessionPreKey 加密時使用的 sessionPreKey
	 *
	 * @return the clear user id
	 */
	public static String getClearID(String encryptedID, String sessionPreKey) {
		String sharedSecret = KdfParams.salt.substring(0, 16);

		try {
			// *** 6670 AES
			return tfosAES.decrypt(encryptedID, sessionPreKey.substring(0, 16).getBytes("UTF-8"),
					sharedSecret.getBytes("UTF-8"));
		} catch (Exception ex) {
			CryptoLogger.getInstance().error("EX-- getClearID :: " + ex.getLocalizedMessage());
			return null;
		}
	}

	/**
	 * UM Kernel Time Step Parameter
	 *
	 * @param parmShort
	 *            短時
	 * @param parmMedium
	 *            中時
	 * @param parmLong
	 *            長時
	 */
	public void setKernelTimeStep(int parmShort, int parmMedium, int parmLong) {
		kernelParam.setTimeStep(parmShort, parmMedium, parmLong);
		stateTimeStep = kernelParam.timeStepShort;
		stateBigTimeStep = kernelParam.timeStepMedium;
		stateLargeTimeStep = kernelParam.timeStepLong;
	}

	/**
	 * Get kernel Short; Medium; Long Time Step
	 *
	 * @return { Short, Medium, Long }
	 */
	public long[] getKernelTimeStep() {
		long[] retValue = { stateTimeStep, stateBigTimeStep, stateLargeTimeStep };
		return retValue;
	}

	public void setKernelOTPLength(int length) {
		kernelParam.setOTPLength(length);
	}

	public int getKernelOTPLength() {
		return kernelParam.getOTPLength();
	}

	public void setKernelVerificationInternalRetry(int n) {
		kernelParam.setVerificationInternalRetry(n);
	}

	public void setKernelVerificationInternalRetrySSK(int n) {
		kernelParam.setVerificationInternalRetrySSK(n);
	}

	public void setKernelParamSessTimoutInSecond(long sessTimeOutInSec) {
		kernelParam.setSessionTimeOut(sessTimeOutInSec);
		sessionState.setTimeOut(sessTimeOutInSec);
	}

	public void setStateOffset(int numberOfSecond) {
		stateOffset = numberOfSecond;
	}

	public int getStateOffset() {
		return stateOffset;
	}

	/**
	 * 由 eSharedKey, kcv_eSharedKey, KCVKeyEncryptionKey 三個 value 打包成一個 BundleKey 物件
	 * @return 打包完成後的 BundleKey 物件
	 */
	public BundleKey getBundleKey() {
		BundleKey bk = new BundleKey();
		bk.seteSharedSecretKey(getEncryptedSharedSecretKey());
		bk.setkCVSharedSecretKey(getKCVSharedSecretKey());
		bk.setkCVKeyEncryptionKey(getKCVkeyEncryptionKey());
		return bk;
	}

	/**
	 * Get KCV KeyEncryptionKey
	 */
	public String getKCVKeyEncryptionKey() {
		return kcvKeyEncryptionKey;
	}

	/**
	 * Set KCV KeyEncryptionKey
	 */
	public void setKCVKeyEncryptionKey(String s) {
		kcvKeyEncryptionKey = s;
	}

	/**
	 * Get encrypted SharedSecretKey
	 */
	public String getESharedSecretKey() {
		return eSharedSecretKey;
	}

	/**
	 * Set encrypted SharedSecretKey
	 */
	public void setESharedSecretKey(String s) {
		eSharedSecretKey = s;
	}
	/**
	 * Set KCV SharedSecretKey
	 */
	public void setKCVSharedSecretKey(String s) {
		kcvSharedSecretKey = s;
	}

	// Getter section
	public String getKCVkeyEncryptionKey() {
		return kcvKeyEncryptionKey;
	}

	public String getEncryptedSharedSecretKey() {
		return eSharedSecretKey;
	}

	public String getKCVSharedSecretKey() {
		return kcvSharedSecretKey;
	}

	public int getStateUserAuthorized() {
		return userAuthorized;
	}

	public int getStateSSKAuthorized() {
		return sskAuthorized;
	}

	public String getUserID() {
		return userID;
	}

	public String getUniqueTerminalID() {
		return uniqueTerminalID;
	}

	public void setUniqueTerminalID(String s) {
		uniqueTerminalID = s;
	}

	// 產生目前的短時間 TOTP Code
	public String generateTOTP() {
		return generateTOTP(0);
	}
	/**
	 * 產生短時間 TOTP Code, 帶入 <code>timeStamp</code> 參數用於計算所需要的 offset
	 *
	 * @param timeStamp yyyyMMddHHmmss
	 * @return 短時間密碼 String
	 */
	public String generateTOTP(String timeStamp) {
		long timeStep = getKernelTimeStep()[0];
		int offset = getTimeStepsOffsetFromNow(timeStamp, timeStep );
		return generateTOTP(offset);
	}

	/**
	 * Generate Short Time OTP
	 *
	 * @return Short Time TOTP Code
	 */
	public String generateTOTP(int offset) {
		setLastErrorReason("@- generateTOTP(%d) ", offset);
		try {
			if (isValidStates(true) == false) {return ReturnCode.ERR_INVALID_STATE.getMessage();}
			String otp = timeBasePassword.genTOTP(cSharedSecretKey, 0, stateTimeStep, stateOffset+offset, kernelParam.otpLength);

			Object[] queue = {otp, kcvSharedSecretKey };
			setLastErrorReason("## generateTOTP: %s, kcvSSK:%s", queue );

			return otp;
		} catch (GeneralSecurityException ex) {
			CryptoLogger.getInstance().error("EX-- Generate TOTP :: " + ex.getLocalizedMessage());
			return null;
		}
	}

	/**
	 * Get the remaining valid seconds of current TOTP
	 *
	 * @return 短時密碼有效時間, Unit: Second
	 */
	public int getRemainingTOTPTimeInSec() {
		long currentTimeInMSecond = System.currentTimeMillis();
		long stepTime = stateTimeStep - (currentTimeInMSecond % stateTimeStep);
		return (int) (stepTime / 1000);
	}

	public int getTOTPTimeOutValueInSec() {
		return (int) (kernelParam.timeStepShort / 1000);
	}

	public int getRemainingBigTOTPTimeInSec() {
		return getRemainingCRTOTPTimeInSec();
	}

	public long getStateTimeOutValueInSec() {
		return sessionState.getTimeOut();
	}

	public int getBigTOTPTimeOutValueInSec() {
		return (int) (kernelParam.timeStepMedium / 1000);
	}
	public int getLargeTOTPTimeOutValueInSec() {
		return (int) (kernelParam.timeStepLong / 1000);
	}

	public static String generate128bitKey() {
		return SessionState.generate128bitKey();
	}

	// 產生 HOTP
	public String generateHOTP(String counter, int iteration) {
		setLastErrorReason("@- generateHOTP(%d) ", iteration);
		try {
			if (isValidStates(true) == false) {return ReturnCode.ERR_INVALID_STATE.getMessage();}
			String otp = SessionState.computeHOTP(counter, iteration, kernelParam.otpLength);
			Object[] queue = { otp, counter };
			setLastErrorReason("## generateHOTP: %s, Key:%s", queue );
			return otp;
		} catch (Exception ex) {
			CryptoLogger.getInstance().error("EX-- Generate HOTP :: " + ex.getLocalizedMessage());
			return null;
		}
	}

	/**
	 * 取得 SharedSecretKey 的有效秒數, 這是用來產生註冊碼用的
	 *
	 * @return 註冊碼有效秒數
	 */
	public int getSSKTimeOutValueInSec() {return (int) (kernelParam.timeStepLong / 1000);}

	/**
	 * 取得 CR code 的有效秒數
	 *
	 * @return 長時密碼有效時間, Unit: Second
	 */
	public int getCRTOTPTimeOutValueInSec() {
		return (int) (kernelParam.timeStepMedium / 1000);
	}

	public int getRemainingCRTOTPTimeInSec() {
		long currentTimeInMSecond = System.currentTimeMillis();
		long stepTime = stateBigTimeStep - (currentTimeInMSecond % stateBigTimeStep);
		return (int) (stepTime / 1000);
	}

	public int getRemainingRegistrationTimeInSec() {
		long currentTimeInMSecond = System.currentTimeMillis();
		long stepTime = stateLargeTimeStep - (currentTimeInMSecond % stateLargeTimeStep);
		return (int) (stepTime / 1000);
	}

	/**
	 * 取得 CTOTP 剩餘的有效秒數
	 *
	 * @return Unit: Second
	 */
	public int getRemainingCTOTPTimeInSec() {
		long currentTimeInMSecond = System.currentTimeMillis();
		long stepTime = stateLargeTimeStep - (currentTimeInMSecond % stateLargeTimeStep);
		return (int) (stepTime / 1000);
	}

	/**
	 * 取得 註冊碼 有效時間 (Kernel 長時 Time Step 值)
	 *
	 * @return
	 */
	public int getRegistrationTimeOutValueInSec() {
		return (int) (kernelParam.timeStepLong / 1000);
	}

	public String generateCTOTP(String challenge) {
		return generateCTOTP(challenge, 0);
	}

	/**
	 * 產生挑戰碼 (挑戰碼密碼長度為 Kernel 設定的 <code>kernelParam.otpLength</code>)
	 *
	 * <br> 挑戰碼會經過一個 salt 進行 PBKDF2 並使用來進行 SHA-256 hMAC 計算.
	 *
	 * @param challenge 挑戰碼
	 * @param dir 挑戰碼時間步階偏移
	 * @return 挑戰碼密碼 (CTOTP to totpLength)
	 */
	public String generateCTOTP(String challenge, int dir) {
		try {
			if (isValidStates(true) == false) {return ReturnCode.ERR_INVALID_STATE.getMessage();}
			String timeSteps = timeBasePassword.genTimeSteps(0, stateLargeTimeStep, stateOffset+ dir);
			String padded = challenge;
			int challengeLength = padded.length();
			for (int i = challengeLength; i < 256; i++)
				padded += "F";
			// --- 產生 Challenge Token (以未填充的挑戰碼衍生金鑰)
			SecretKey sk = CommonCrypto.deriveKey(KdfParams.ctotpSalt, challenge);
			return CommonCrypto.hMACSHA256(sk, padded + timeSteps, kernelParam.otpLength);
		} catch (GeneralSecurityException ex) {
			CryptoLogger.getInstance().error("EX-- generateCTOTP :: " + ex.getLocalizedMessage());
		} catch (UnsupportedEncodingException ex) {
			CryptoLogger.getInstance().error("EX-- generateCTOTP :: " + ex.getLocalizedMessage());
		}
		return ReturnCode.ERR_INVALID_STATE.getMessage();
	}

	/**
	 * Generate Big (Medium) Time OTP
	 *
	 * @return Big Time TOTP Code
	 */
	public String generateBigTOTP() {
		return generateBigTOTP(0, stateBigTimeStep, 0);
	}

	public String generateBigTOTP(long s0, long s1, int dir) {
		try {
			if (isValidStates(true) == false) {return ReturnCode.ERR_INVALID_STATE.getMessage();}
			return timeBasePassword.genTOTP(cSharedSecretKey, s0, s1, stateOffset+ dir, kernelParam.otpLength);
		} catch (GeneralSecurityException ex) {
			CryptoLogger.getInstance().error("EX-- generateBigTOTP :: " + ex.getLocalizedMessage());
			return ReturnCode.ERR_INVALID_STATE.getMessage();
		}
	}

	/**
	 * 產生安全圖形碼 (使用 Time-based Key)<br> <br>
	 * 以中時 TOTP 乘以 997 後, 以 0~5 六種 Token 進行 base6 轉換, 取末 9 位 (不足補 0).
	 *
	 * @param authID String
	 * @param passwd String
	 * @param dir Integer
	 * @return String
	 */
	public String generateSecImgColorCode(String authID, String passwd, int dir) {
		try {
			SecretKey userKey = CommonCrypto.deriveKey(authID, passwd);
			String TOTP = timeBasePassword.genTOTP(userKey, 0, stateBigTimeStep, stateOffset+ dir, kernelParam.otpLength);
			return encodeBase6(TOTP);
		} catch (Exception ex) {
			CryptoLogger.getInstance().error("EX-- generateSecImgColorCode :: " + ex.getLocalizedMessage());
			return ReturnCode.ERR_UNEXPECTED.getMessage();
		}
	}

	/**
	 * Xpress Mode : 產生註冊碼, 並立即呼叫 updateSSKwithRegCode
	 *
	 * @apiNote e and kcv_e will be generated internally
	 * @deprecated This method have to be removed
	 * @return 註冊碼
	 */
	@Deprecated
	public String generateRegistrationCodeXpress() {
		String code = generateRegistrationCode(0);
		updateSSKwithRegCode(code);

		return code;
	}

	/**
	 * 產生註冊碼
	 *
	 * @return 註冊碼
	 */
	public String generateRegistrationCode() {
		return generateRegistrationCode(0);
	}

	/**
	 * 產生註冊碼
	 *
	 * @param dir Integer
	 * @return String
	 */
	public String generateRegistrationCode(int dir) {
		try {
			if (isValidStates(true) == false) {return ReturnCode.ERR_INVALID_STATE.getMessage();}
			String totpTail = timeBasePassword.genTOTP(cSharedSecretKey, 0, kernelParam.timeStepLong, stateOffset+ dir, kernelParam.otpLength);
			totpTail = BytesUtil.lastChars(totpTail, 3);	// 取末3碼
			MessageDigest sha = MessageDigest.getInstance("SHA-1");
			sha.update(uniqueTerminalID.getBytes("UTF-8"));
			byte[] hash = sha.digest();
			StringBuilder sb = new StringBuilder();
			sb.append(Integer.toString(
					((hash[0] & 0xff) << 16)
							| ((hash[1] & 0xff) << 8)
							| (hash[2] & 0xff)));
			String regCode = sb.toString();
			if (regCode.length() >= 4) {
				regCode = regCode.substring(0, 4);
			}
			for (int i = regCode.length(); i < 4; i++) { regCode = "0" + regCode; }
			regCode = totpTail + regCode;
			// 增加一個 Luhn check 碼
			regCode += BytesUtil.luhnCheckDigit(regCode);
			return regCode;
		} catch (Exception ex) {
			CryptoLogger.getInstance().error("EX-- generateRegistrationCode :: " + ex.getLocalizedMessage());
		}
		return ReturnCode.ERR_INVALID_STATE.getMessage();
	}

	/**
	 * 產生 CR code (中時碼)
	 *
	 * @param challenge 挑戰碼
	 * @return CR code
	 */
	public String generateCR(String challenge) {
		return generateCR(challenge, 0);
	}

	/**
	 * 產生 CR code, 使用指定的時間碼計算時間步階差.
	 *
	 * @param challenge 挑戰碼
	 * @param tStamp 指定時間, 時間格式 : yyyyMMddHHmmss
	 * @return CR code
	 */
	public String generateCR(String challenge, String tStamp) {
		long timeStep = getKernelTimeStep()[1];
		int offset = getTimeStepsOffsetFromNow(tStamp, timeStep );
		return generateCR(challenge, offset);
	}

	/**
	 * 產生 CR code (中時碼), 目前由挑戰碼產生, 產生的計算方式如下:
	 * <br><code>HMAC = HS256(SharedSecretKey, dataToBeSigned)</code>
	 *
	 * <br><li>a. dataToBeSigned = data (補 0 至 256 字元) + timeSteps
	 * <li>b. timeSteps = timeSteps(UKC[1], offset)
	 *
	 * @param data		挑戰碼
	 * @param offset	時間差
	 * @return	HMAC-SHA256 code
	 */
	public String generateCR(String data, int offset) {
		try {
			if (isValidStates(true) == false) {return ReturnCode.ERR_INVALID_STATE.getMessage();}
			String timeSteps = timeBasePassword.genTimeSteps(0, stateBigTimeStep, stateOffset+ offset);
			int challengeLength = data.length();
			for (int i = challengeLength; i < 256; i++) { data += "0"; }
			return CommonCrypto.hMACSHA256(cSharedSecretKey, data + timeSteps, kernelParam.otpLength);
		} catch (GeneralSecurityException ex) {
			CryptoLogger.getInstance().error("EX-- generateCR :: " + ex.getLocalizedMessage());
			return null;
		}
	}

	/**
	 * 產生時間碼差異, 回傳目前時間步階與指定時間步階的差異值
	 *
	 * @param tStamp	計算的時間步階 (hex)
	 * @param timeStep 	TimeSteps Seconds Per Step
	 * @return 	目前 Time Steps 減去 <code>tStamp</code> 的差異值
	 */
	public long getTimeStepsOffset(String tStamp, long timeStep) {
		String currentTStamp = timeBasePassword.genTimeSteps(0, timeStep, 0);
		long instant = Long.parseLong(currentTStamp, 16);
		long tmpTime = Long.parseLong(tStamp, 16);
		return (instant - tmpTime);
	}

	public int getTimeStepsOffsetFromNow(String tStamp, long timeStep) {
		String currentTStamp = timeBasePassword.genTimeSteps(0, timeStep, 0);
		long instant = Long.parseLong(currentTStamp, 16);
		try {
			tStamp = getTimeSteps(tStamp, timeStep);
			long offset = Long.parseLong(tStamp, 16);
			return (int) (offset - instant);
		} catch (Exception e) {
			e.printStackTrace();
			return 0;
		}
	}


	/**
	 * Get Current Time Step (短時碼)
	 *
	 * @return Current Time Step String
	 */
	public String getTimeSteps() {
		return timeBasePassword.genTimeSteps(0, stateTimeStep, 0);
	}

	/**
	 * 取得 Time Step 字串
	 *
	 * @param tStamp yyyyMMddHHmmss
	 * @return String TimeStepString
	 */
	public String getTimeSteps(String tStamp, long timeStep) throws ParseException {
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMddHHmmss");
		Date parsedDate = sdf.parse(tStamp);
		long milliSec = parsedDate.getTime();
		return TimeBasePassword.toPaddedHex(0, timeStep, 0, milliSec);
	}

	/**
	 * Get the remaining time of OTP Code
	 *
	 * @param type Short (0), Medium (1), or Large (2)
	 * @return Int in Second
	 */
	public int getRemainingTOTPTimeInSec(int type) {
		long currentTimeInMSecond = System.currentTimeMillis();
		long timeStep = kernelParam.timeStepShort;
		if (type == 1)
			timeStep = kernelParam.timeStepMedium;
		else if (type == 2)
			timeStep = kernelParam.timeStepLong;

		long stepTime = timeStep - (currentTimeInMSecond % timeStep);
		return (int) (stepTime / 1000);
	}

	// 產生 Shared Secret Key Seed
	public String generateShareSecretKeySeed(String authID) {
		return timeBasePassword.generateShareSecretKeySeed(authID);
	}

	/**
	 * 產生註冊/挑戰碼密碼 (預設為 6 位)
	 *
	 * @return
	 */
	public static String generateCQ(String challenge) {
		return generateCQ(challenge, 6);
	}

	/**
	 * 產生 註冊碼/挑戰碼 密碼
	 *
	 * @param challenge 挑戰輸入
	 * @param codeLength 密碼長度 (4~8, 其他值使用 6)
	 * @return
	 */
	public static String generateCQ(String challenge, int codeLength) {
		try {
			MessageDigest sha = MessageDigest.getInstance("SHA-1");
			sha.update(challenge.getBytes("UTF-8"));
			byte[] hash = sha.digest();
			sha.reset();
			int offset =  hash[hash.length - 1] & 0x0f;
			System.out.println("generateCQ offset: "+offset+", hash: " + BytesUtil.bytesToHex(hash));

			// use the last 4 bit of hash value for dynamic binary code
			int binCode = (hash[offset] & 0x7f) << 24
					| (hash[offset + 1] & 0xff) << 16
					| (hash[offset + 2] & 0xff) << 8
					| (hash[offset + 3] & 0xff);

			if (codeLength <= 3 || codeLength >=9)
				codeLength = 6;		// Force 6 format

			int code = binCode % (int) Math.pow(10, codeLength);
			CryptoLogger.getInstance().log("generateCQ otp: "+code+", bin: "+binCode+" "+(int) Math.pow(10, codeLength));
			String result = Integer.toString(code);
			for(int i = result.length(); i < codeLength; i++)
				result = "0" + result;
			return result;
		} catch (Exception ex) {
			CryptoLogger.getInstance().error("EX-- generateCQ :: " + ex.getLocalizedMessage());
			return null;
		}
	}

	public void setLastErrorReason(String formatString, Object... args) {
		lastErrorReason = String.format(formatString, args);
		errorQueue.enq(lastErrorReason);
	}

	public void resetLastErrorReason() {
		errorQueue.reset();
	}

	public void setDebugModeOn(boolean e) {
		errorQueue.setDebugMode(e);
		CryptoLogger.getInstance().setDebug(e);
	}

	public void setDebugQueueLength(int n) {
		errorQueue.setQueueLength(n);
		errorQueue.enq("@- setDebugQueueLength:" + n);
	}

	public String getLastErrorReasons() {
		return errorQueue.lists();
	}

	// 換算密碼為 Base 6 編碼 (包含前置補0)
	private static String encodeBase6(final String sOTP) {
		try {
			long iOTP = Long.parseLong(sOTP);
			if (iOTP == 0) {return "000000000";}

			char[] alpha6 = {'0', '1', '2', '3', '4', '5'};
			String result = "";
			iOTP *= 997;
			while (iOTP > 0) {
				result = alpha6[(int)(iOTP%6)] + result;
				iOTP /= 6;
			}
			int size = result.length();
			if (size >= 9) {
				return result.substring(size-9);
			}
			else {
				while (size < 9) {
					result = "0" + result;
					size = result.length();
				}
				return result;
			}
		} catch (NumberFormatException e) {
			return ReturnCode.ERR_UNEXPECTED.getMessage();
		}
	}

	public static void main(String[] args) throws UnsupportedEncodingException,
			InvalidAlgorithmParameterException, InvalidKeyException, NoSuchAlgorithmException, InvalidKeySpecException, BadPaddingException, IllegalBlockSizeException, NoSuchPaddingException {

		UMCrypto crypto = new UMCrypto();
		crypto.setDebugModeOn(true);
		crypto.setKernelOTPLength(6);
		String sSeed = crypto.generateShareSecretKeySeed("testuser");
		int rc = crypto.registerBySSKeySeed("testuser", "123456", sSeed);
		String rc_Code = crypto.generateRegistrationCode();
		System.out.println("rc:" + rc + ", sSKSeed:" + sSeed + ", RegCode:" + rc_Code + ", OTP:" + crypto.generateTOTP());
		System.out.println("KCVSSK:" + crypto.getKCVSharedSecretKey());
		System.out.println(crypto.getLastErrorReasons());

		SecretKey keyObj = CommonCrypto.pbkdf2("testuser", "123456");
		BytesUtil.printBytesWithPrefix(keyObj.getEncoded(), "## KeyBytes: ");
		String keyKCV = CommonCrypto.generateKCV(keyObj);
		System.out.printf("## AES userId:[%s], passcode:[%s], kcv:[%s], Alg:[%s]\n",
				 "testuser", "123456", keyKCV, keyObj.getAlgorithm());
	}

	public int getOperatingMode() {
		return 0;
	}
}
