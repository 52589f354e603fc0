/*
 * Wraps the inherited UMCrypto registration and sign-in calls into single-call methods that return
 * a string or null. Registration runs registerBySSKeySeed, generateRegistrationCode and
 * updateSSKwithRegCode in that order and returns the registration code and bundle key joined by a
 * colon. The TOTP and challenge-response methods sign in with that bundle key and generate a value
 * only when signIn returns RC_SUCCESS. Exceptions are recorded through setLastErrorReason instead
 * of thrown, so callers test for null.
 */
package net.mitevo.MobileCrypto;

public class CCUMCrypto extends UMCrypto{

	public CCUMCrypto(String uniqueTerminalID, int kernelOTPLength) {
		this.setUniqueTerminalID(uniqueTerminalID);
		this.setKernelOTPLength(kernelOTPLength);
	}
	
	public CCUMCrypto(String uniqueTerminalID, int kernelOTPLength, String domainName) {
		this.setUniqueTerminalID(uniqueTerminalID);
		this.setKernelOTPLength(kernelOTPLength);
		this.setDomainName(domainName);
	}
	
	public CCUMCrypto() {
	}

	/**
	 * The registration code is generated with argument 0 and fed back through updateSSKwithRegCode
	 * before the bundle key is read, so the key is taken only after that update.
	 */
	public String CC_GenKeyPairWithSSKSeed(String userID, String PIN, String sSKSeed){
		try {
			registerBySSKeySeed(userID, PIN, sSKSeed);
			String regCode = generateRegistrationCode(0);
			updateSSKwithRegCode(regCode);
			String encBundleKey = getBundleKey().toString();
			// An incomplete bundle key has null text; a null key object would throw on the line
			// above and end in the catch block, which also returns null.
			if (encBundleKey==null) {
				return null;
			}
			// Format is regCode:bundleKey, which callers split on ':' as CC_UsageExample does.
			return encBundleKey!=null ? regCode+":"+encBundleKey : null;
		} catch (Exception e) {
			setLastErrorReason("EX-- CC_GenKeyPairWithSSKSeed :: %s", e.getLocalizedMessage());
			return null;
		}
		
	}
    
    public String CC_GenTOTP(String userID, String PIN, String bundleKey){
        try {
			if(signIn(userID, PIN, bundleKey)==ReturnCode.RC_SUCCESS.getValue()){
			    return generateTOTP();
			}
		} catch (Exception e) {
			setLastErrorReason("EX-- CC_GenTOTP :: %s", e.getLocalizedMessage());
		}
        return null;
    }
    
    public String CC_GenTOTP(String userID, String PIN, String bundleKey, int appOTPLength){
        try {
			if(signIn(userID, PIN, bundleKey)==ReturnCode.RC_SUCCESS.getValue()){
			    // The length is set only after a successful sign-in and stays on this instance for
			    // later calls.
			    setKernelOTPLength(appOTPLength);
			    return generateTOTP();
			}
		} catch (Exception e) {
			setLastErrorReason("EX-- CC_GenTOTP :: %s", e.getLocalizedMessage());
		}
        return null;
    }

    public String CC_GenCR(String userID, String PIN, String bundleKey, String dataByte){
    	try {
			if (signIn(userID, PIN, bundleKey)==ReturnCode.RC_SUCCESS.getValue()){
				return generateCR(dataByte);
			}
			// Unlike the TOTP methods, a refused sign-in here is also logged as a warning with the
			// recorded reasons.
			CryptoLogger.getInstance().warn("X--- signIn :: %s",getLastErrorReasons());
		} catch (Exception e) {
			setLastErrorReason("EX-- CC_GenCR :: %s", e.getLocalizedMessage());
		}
    	return null;
    }
	
	public void CC_SetX76aes(boolean X76aesEnable){
		setX76aes(X76aesEnable);
	}
    
    /**
     * Runs the full flow: bind once to get the registration code and bundle key, send the code to
     * the server and keep the key, then generate a TOTP and a challenge-response. Those later
     * steps each use a fresh instance and need only userID, PIN and the kept bundle key.
     */
    public static void CC_UsageExample(String termID, String userID, String PIN, String sSKSeed){
    	System.out.printf("#001 [Device Binding] | [Version:%s]\n",getVersion());
    	System.out.printf("<--S Get ShareSecretKeySeed from Server. userId: \"%s\", sSKSeed: \"%s\"\n",userID,sSKSeed);
    	
    	int codeLength = 8;
    	CCUMCrypto cCUMCrypto = new CCUMCrypto(termID, codeLength);
    	cCUMCrypto.setX76aes(true);
    	cCUMCrypto.setDebugModeOn(false);
    	System.out.printf("C--- CCUMCrypto(termID, codeLength). INIT cCUMCrypto = new CCUMCrypto(\"%s\", %d) \n",termID,codeLength);
    	
    	String KeyPair = cCUMCrypto.CC_GenKeyPairWithSSKSeed(userID, PIN, sSKSeed);
    	System.out.printf("C--- CC_GenKeyPairWithSSKSeed(\"%s\", \"%s\", \"%s\") --->  %s\n",userID,PIN,sSKSeed,KeyPair);
    	
    	String regCode = KeyPair.split(":")[0];
    	String encBundleKey = KeyPair.split(":")[1];
    	System.out.printf("C--- Split KeyPair ---> regCode:\"%s\", bundleKey:\"%s\"\n",regCode,encBundleKey);
    	
    	System.out.printf("S--> Send RegCode [%s] to Server. KEEP BundleKey [%s] for Gen TOTP at device.\n",regCode,encBundleKey);
    	
    	
    	// Parsing the bundle key gives its 6-character shared secret key check value, which the
    	// device compares with the server's reply.
    	BundleKey bundleKey = new BundleKey(encBundleKey);
    	System.out.printf("<--S Compare KCVSSK with return value from Server [%s]\n\n",bundleKey.getkCVSharedSecretKey());
    	
    	
    	System.out.printf("#002 [Generate TOTP]\n");
    	cCUMCrypto = new CCUMCrypto(termID, codeLength);
    	cCUMCrypto.setX76aes(true);
    	cCUMCrypto.setDebugModeOn(false);
    	System.out.printf("C--- CCUMCrypto(termID, codeLength) cCUMCrypto = new CCUMCrypto(\"%s\", %d) \n",termID,codeLength);
    	
    	String TOTP =  cCUMCrypto.CC_GenTOTP(userID, PIN, encBundleKey);
    	System.out.printf("C--- CC_GenTOTP(\"%s\", \"%s\", %s) ---> %s\n\n",userID, PIN, encBundleKey, TOTP);
    	
    	
    	System.out.printf("#003 [Generate CR]\n");
    	cCUMCrypto = new CCUMCrypto(termID, codeLength);
    	cCUMCrypto.setX76aes(true);
    	cCUMCrypto.setDebugModeOn(false);
    	System.out.printf("C--- CCUMCrypto(termID, codeLength) cCUMCrypto = new CCUMCrypto(\"%s\", %d) \n",termID,codeLength);
    	System.out.printf("C--- CC_GenCR(\"%s\", \"%s\", \"%s\", \"%s\") -> %s\n",userID, PIN, encBundleKey,"Hello_Data_to_sign",cCUMCrypto.CC_GenCR(userID, PIN, encBundleKey,"Hello_Data_to_sign"));
    	
    }
    
    public static void main(String[] args) {
    	CryptoLogger.getInstance().setEnabled(false);
    	String userId = "theUserId";
    	String PIN = "thePIN1234";
    	String termID = "UUID1234";
        // A throwaway instance generates the seed locally in place of the server step.
        String sSKSeed = (new CCUMCrypto()).generateShareSecretKeySeed(userId);
        CCUMCrypto.CC_UsageExample(termID, userId, PIN, sSKSeed);
	}
    
}
