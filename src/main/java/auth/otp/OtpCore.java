package auth.otp;

import java.security.GeneralSecurityException;
import java.security.MessageDigest;

import javax.crypto.SecretKey;

import auth.util.HexUtil;
import auth.util.TraceCollector;

/**
 * This is the core unit of the library. A one time seed registers a shared
 * secret key, which is stored encrypted with a password based key encryption
 * key. Signing in with that record restores the shared key, which is then used
 * for time based otps, challenge responses and registration codes.
 *
 */
public class OtpCore {



	private String lastMessage;
	/**
	 * reset on every register or sign in
	 */
	private int errorCode;
	
	
	/**
	 * The User Identification Name that has been given from outside ...
	 */
	private String userId;
	
	
	
	private int registered = 0;
	
	/**
	 * flag that denotes the status of the token issuer
	 * 1 => successfully signedIn
	 */
	private int signedIn = 0;

    /**
     * T0 in units of steps .. as a measure of time divergence and not time ..
     */
    private int timeOffset = 0;
    
    
    /**
     * Time window of the session, renewed on use
     */
    ValidityWindow validityWindow;

    /**
     * engine instance to do the main functionalities ...
     */
    OtpGenerator otpGenerator;
    
    
    /**
	 * A listener is used to assist in collecting trace of the user activities ..
	 */
	TraceCollector listener;
	
	
	 /**
     * GMT Timestep for TOTP
     */
    private long timeStepMillis;

    /**
     * GMT Timestep for Code Response
     */
    private long crTimeStepMillis;

    /**
     * GMT Timestep for Shared Secret Key This is to be used internally and is
     * granular around 5 minutes
     */
    private long sskStepMillis;

   
    protected OtpConfig config;
    
    
    
    /**
     * The shared secret key used for the otps
     */
    private SecretKey sharedSecretKey;

    /**
     * Internals only
     */
    private SecretKey keyEncryptionKey;

    /**
     * Shared secret key encrypted with the key encryption key, in hex
     */
    protected String encryptedSharedKey;

    /**
     * The Key check value of the key encryption key
     */
    protected String kcvKek;

    /**
     * THE KCV of the SharedKey, to protect against runtime
     * faults!
     */
    protected String kcvSharedKey;
    
    
    
    /**
     * Random six digit salt made at construction
     */
    private String mobileSalt;
    
    private ClientBootstrap clientInit;
    
    /**
     * A Constant Per Client Domain ... Optional for Security Purposes ..
     */
    private String clientSecret ;
    
    
    
    
    
    public OtpCore() {
    	config = new OtpConfig();
        timeStepMillis = config.totpStepMillis;
        crTimeStepMillis = config.crStepMillis;
        sskStepMillis = config.sskStepMillis;
        lastMessage = "Error Not Set";
        errorCode = 0;
        validityWindow = new ValidityWindow(config.getValiditySeconds());
        otpGenerator = new OtpGenerator(config);
        listener = new TraceCollector();
        mobileSalt = OtpGenerator.generateMobileSalt();
        clientInit = new ClientBootstrap();
        clientSecret = "";

        bindListener();
    }

    private void bindListener() {
        otpGenerator.setListener(listener); 
    }

    private void reset() {
        registered = 0;
        signedIn = 0;
        encryptedSharedKey = null;
        kcvSharedKey = null;
        sharedSecretKey = null;
        keyEncryptionKey = null;
        kcvKek = null;
        validityWindow.renew();
    }
    
    /**
     * Six digit hash code of a challenge string
     */

    public static String generateCq(String challengeString) {
        //Actually applies a SHA1 algorithm
        return hashDigits(challengeString, 6);

    }
    

    public static String hashDigits(String input, int digits) {
        try {
        	byte[] encodedData;
            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(input.getBytes("UTF-8"));
            encodedData = md.digest();
            md.reset();

            int offset = encodedData[encodedData.length - 1] & 0xF;
            int truncatedHash = (encodedData[offset + 0] & 0x7F) << 24
            | (encodedData[offset + 1] & 0xFF) << 16
            | (encodedData[offset + 2] & 0xFF) << 8
            | (encodedData[offset + 3] & 0xFF);

            if (digits <= 3 || digits >= 9) {
                digits = 6;
            }
            truncatedHash = truncatedHash % DigitPowers.powersOfTen[digits];
            String seed = Integer.toString(truncatedHash);
            while (seed.length() < digits) {
                seed = "0" + seed;
            }
            return seed;
        } catch (Exception e) {
            System.err.println("X--- generateCQ :: " + e);

        }
        return null;
    }
    
    
    /**
     * A Challenge Response based on the code response time step
     * The challenge is padded with zeros to 256 characters
     *
     * @param challengeString - any input string
     * @return the otp of the padded challenge and the current time code
     */
    
    public String generateCr(String challengeString) {
        return generateCrAt(challengeString,0);
    }
    
    
    
    public String generateCrAt(String challengeString, int step) {
        String offsetCr = "";
        int digits = config.digits;
        
        try {
            if (!checkSession(true)) {
                return "INVSTATE";
            }
            String timeCode = otpGenerator.generateTimeCode(0, crTimeStepMillis, timeOffset + step);
            while (challengeString.length() < 256) {
                challengeString += "0";
            }
            challengeString += timeCode;
            offsetCr = CryptoHelper.computeOtp(sharedSecretKey, challengeString, digits);
            return offsetCr;
        } catch (GeneralSecurityException e) {
            System.err.println("X--- generateCR :: " + e);
        }
        return null;
    }
    
    
    
    
    public String generateRegistrationCode(int step) {
        
        int digits = config.digits;
        
        try {
            if (!checkSession(true)) {
                return "INVSTATE";
            }
            
            String offsetStr = otpGenerator.generateOtp(sharedSecretKey, 0, config.sskStepMillis, timeOffset + step, digits);
            offsetStr = HexUtil.tailDigits(offsetStr, 3);

            MessageDigest md = MessageDigest.getInstance("SHA-1");
            md.update(clientSecret.getBytes("UTF-8"));
         
            byte[] encodedData = md.digest();
            
            int i = (encodedData[0] & 0xFF) << 16;
            i += (encodedData[1] & 0xFF) << 8;
            i += (encodedData[2] & 0xFF);
            String seed = Integer.toString(i);
            if (seed.length() >= 4) {
                seed = seed.substring(0, 4);
            }
            while (seed.length() < 4) {
                seed = "0" + seed;
            }

            offsetStr = offsetStr + seed;
            offsetStr = offsetStr + HexUtil.checksumDigit(offsetStr);

            return offsetStr;
        } catch (Exception e) {
        	System.err.println("X--- Generate Registration Code :: " + e);
            return "INVSTATE";
        }
    }

    
    public String generateAndApplyRegCode() {
    	String regCode = generateRegistrationCode(0);
    	updateSharedKeyWithRegCode(regCode);
    	return regCode;
    }
    

    
    /**
     * This generates a time based otp ...
     *
     * @return time based otp ..
     */
    public String generateTotp() {
        return generateTotpAt(0);
    }
    
    
    /**
     * Makes a TOTP for a tickTime specified relative to the current time.
     * @param step
     * @return TOTP otp Value
     */
    public String generateTotpAt(int step) {
        log("@- generateTOTP(%d) ",step);
        String otp;
        int digits = config.digits;

        try {
            if (!checkSession(true)) {
                return "INVSTATE";
            }
            
            otp = otpGenerator.generateOtp(sharedSecretKey, 0, timeStepMillis, timeOffset + step, digits);

            log("## generateTOTP: %s, kcvSSK:%s", otp, kcvSharedKey);
            return otp;
        } catch (GeneralSecurityException e) {
            System.err.println("X--- Generate TOTP :: " + e);
            return null;
        }
    }
    
    
   

    /**
     * GETTERS FOR REGISTRATION RELATED METHODS
     */
    
    public TokenRecord exportSeedBlock() {
        TokenRecord record = new TokenRecord();

        record.setEncryptedSharedKey(getEncryptedSharedKey());
        record.setSharedSecretKcv(getKcvSharedKey());
        record.setKeyKcv(getKcvKek() );
         
        return record;
    }

    /**
     *
     * @return string representation of encrypted shared key ...
     */
    public String getEncryptedSharedKey() {
        return encryptedSharedKey;
    }

    /**
     *
     * @return kcv of the shared Key
     */
    public String getKcvSharedKey() {
        return kcvSharedKey;
    }

    public String getKcvKek() {
        return kcvKek;
    }

    
    /**
     *
     * @return the number of seconds left for this epoch before the time code is
     * reset to next reading ..
     */
    public int getSecondsRemaining() {
        long now = System.currentTimeMillis();
        int timeLeft = (int)((timeStepMillis - (now % timeStepMillis))/1000);
        return timeLeft;
    }

    /**
     *
     * @return boolean which determines the well being of the signed in system
     */
    public boolean isSessionValid() {
       return signedIn==1 && registered==1 && validityWindow.isValid() ;
    }

    /**
     * a rw check to validate and optionally update session state
     *
     * @param update
     * @return
     */
    public boolean checkSession(boolean update) {
        if(signedIn==1 && registered==1){
            return validityWindow.checkValid(update);
        }
        
        return false;
    }
    
    /**
     * Registers using a one time seed
     *
     * @param userId - unique Identifier of the user propagated from outside
     * @param nickPassword
     * @param oneTimeSharedKeySeed -- the one time seed
     * @return - an error code as follows
     * EC = 0 OK
     * EC = 2 Seed Length Mismatched
     * EC = 12 Seed KCV mismatch
     * EC = 15 Seed time code mismatch
     * EC = 99 exogenous (external) errors of all kinds
     */
    public int registerBySeed(String userId, String nickPassword, String oneTimeSharedKeySeed) {
        log("@- registerBySSKeySeed(userID:%s, pwd:***, SharedSecretKeySeed:%s)", userId,  "***", oneTimeSharedKeySeed);
        SecretKey oneTimeSecretKey;
        try {
        	
            reset();
            errorCode = 0;
            
            if (oneTimeSharedKeySeed.length() != config.seedLength) {
                log("registerBySSKeySeed(...%s...) Seed Length [%d] Mismatched ", "***", oneTimeSharedKeySeed.length());
                return 2;
            }

            oneTimeSecretKey = CryptoHelper.deriveKey(userId, oneTimeSharedKeySeed.substring(0, 6));
            int ec = otpGenerator.verifyTimeSeed(oneTimeSecretKey, oneTimeSharedKeySeed);
            if (ec != 0) {
                log("registerBySSKeySeed(...%s...) return ErrorCode=%d", "***", ec);
                return ec;
            }
            
            this.keyEncryptionKey = CryptoHelper.deriveKey(userId, nickPassword + clientSecret);
            kcvKek = CryptoHelper.computeKcv(keyEncryptionKey);
            sharedSecretKey = oneTimeSecretKey;
            encryptedSharedKey = CryptoHelper.encryptKeyHex(oneTimeSecretKey, keyEncryptionKey);
            kcvSharedKey = CryptoHelper.computeKcv(sharedSecretKey);
            
            registered = 1;
            signedIn = 1;
            this.userId = userId; 
      
            return 0;
        } catch (Exception e) {
            System.err.println("X--- registerBySSKeySeed -- Exception  " + e);
            return 99;
        }
    }

    /**
     * Use this method to set the custom domain of signIn / register ..
     * Here it is assumed that ALL client exhibit the same domain ..
     * @param domain
     */
    public void setDomain(String domain) {
       OtpDefaults.comDomain = domain;  
    }
    
    
    /**
     * @param digits - to be used ..
     */
    public void configureDigits(int digits) {
        config.setDigits(digits);
    }
    
    
    /**
     * a means to pass in the main logger for a method
     * very useful for debugging outputs
     * @param fmt as with java formatter
     * @param params a list of params ..
     */
    public void log(String fmt, Object... params){
        lastMessage = String.format(fmt, params);
        listener.record(lastMessage);
    }
    
    
    /**
     * A constant for a client ... to provide additional validation ...
     * check password derivations are done using this as "padding" 
     * @param clientSecret can be anything ...
     */
    public void setClientSecret(String clientSecret){
        this.clientSecret = clientSecret;
    }
    
    /**
     * signs in using a token record ..
     * @param userId
     * @param password
     * @param tokenRecord
     * @return the result of signIn2
     */
    public int signInWithRecord(String userId, String password, String tokenRecord) {   
        TokenRecord record = new TokenRecord(tokenRecord);
        return signIn2(userId, password, record.getKeyKcv() , record.getEncryptedSharedKey() , record.getSharedSecretKcv() );
    }
    
     
    /**
     * The classic PRE-SHARED KEY Model
     *
     * @param userId - unique Identifier of the user propagated from outside
     * @param password
     * @param kcvDerivedPasswordBasedKeyEncryptionKey
     * @param encryptedSharedKey
     * @param kcvOfHiddenSharedKey
     * @return
     * EC = 0 OK
     * EC = 12 KCV of the decrypted shared key mismatched
     * EC = 14 KCV of the key encryption key mismatched
     * EC = 99 exogenous (external) errors of all kinds
     */
   public int signIn2(String userId, String password, String kcvDerivedPasswordBasedKeyEncryptionKey,
            String encryptedSharedKey, String kcvOfHiddenSharedKey) {
        
        
        log("@- signIn(userID:%s, pwd:***, kcvKEK:%s, eSSK:%s, kcvSSK:%s)", userId, 
                         kcvDerivedPasswordBasedKeyEncryptionKey, encryptedSharedKey, kcvOfHiddenSharedKey);
        int ec = 0;
        try {
            reset();
            errorCode = 0;
            
            this.keyEncryptionKey = CryptoHelper.deriveKey(userId, password + clientSecret);

            if (!CryptoHelper.verifyKcv(keyEncryptionKey, kcvDerivedPasswordBasedKeyEncryptionKey)) {
                log("signIn(...%s...) KCVkeyEncryptionKeyForVerification Mismatched. id=[%s]", 
                        kcvDerivedPasswordBasedKeyEncryptionKey, userId);
                return 14;
            }

            sharedSecretKey = CryptoHelper.decryptSecretKey(encryptedSharedKey, keyEncryptionKey);
            //if encryption failed then everything IS Lost
            if (!CryptoHelper.verifyKcv(sharedSecretKey, kcvOfHiddenSharedKey)) {
                log("signIn(...%s...) KCVSharedSecretKey Mismatched. id=[%s]", kcvOfHiddenSharedKey,userId);
                return 12;
            }
            this.encryptedSharedKey = encryptedSharedKey;
            this.kcvSharedKey = kcvOfHiddenSharedKey;
            this.kcvKek = kcvDerivedPasswordBasedKeyEncryptionKey;

            registered = 1;
            signedIn = 1;
            this.userId = userId; 
            log("## signIn(userID:%s, pwd:***, kcvKEK:%s, eSSK:%s, kcvSSK:%s) RC=%d", 
            		userId, kcvDerivedPasswordBasedKeyEncryptionKey, encryptedSharedKey, kcvOfHiddenSharedKey, ec);
            return ec;
        } catch (Exception e) {
            System.err.println("X--- signIn -- Exception  " + e);
            log("signIn uid=[%s] Exception %s",userId, e);
            log("signIn uid=[%s] RC=[%d] kcv_ssk=[%s]",userId, 99, kcvSharedKey);
            return 99;
        }
    }
    
    
    /**
     * Derives the lasting SSK from the current one and a registration code
     * @param registrationCode
     * @return 80 -- RegistrationCode is null , 98 is session Expired , 0 SUCCESS, 99 on errors
     */
    public int updateSharedKeyWithRegCode(String registrationCode) {
        SecretKey updatedSecretKey;
        if (registrationCode == null) {
            return 80;
        }
        log("@- updateSSKwithRegCode(registrationCode:%s)", registrationCode);
        try {
            if (!checkSession(true)) {
                return 98;
            }
            updatedSecretKey = CryptoHelper.deriveKey(HexUtil.bytesToHex(sharedSecretKey.getEncoded()), registrationCode);
            sharedSecretKey = updatedSecretKey;

            encryptedSharedKey = CryptoHelper.encryptKeyHex(updatedSecretKey, keyEncryptionKey);
            kcvSharedKey = CryptoHelper.computeKcv(updatedSecretKey);
            return 0;
        } catch (Exception e) {
            System.err.println("X--- updateSSKwithRegCode -- Exception  " + e);
            return 99;
        }
    }
    
    
  
    
  
}
