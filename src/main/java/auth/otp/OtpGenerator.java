package auth.otp;

import java.security.GeneralSecurityException;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;

import javax.crypto.SecretKey;

import auth.util.HexUtil;
import auth.util.TraceCollector;

/**
 * this is the core CORE ENGINE of all the otp related APIs
 * It builds time codes and time based otps and verifies one time seeds.
 */
public class OtpGenerator {
    
    /**
     * a listener is used to collect Logging Data from this object
     */
    private TraceCollector listener = null;
    /**
     * configration to be applied for this device
     */
    private OtpConfig config = null;
    
    /**
     * cleaner constructor with a config
     * @param config
     */
    public OtpGenerator(OtpConfig config)  {
        this.config = config;
    }

    /**
     * Six digit salt
     */
    protected static String generateMobileSalt() {
        try {
            SecureRandom mobileSalt = SecureRandom.getInstance("SHA1PRNG");
            mobileSalt.setSeed(mobileSalt.generateSeed(6));
            int salt = mobileSalt.nextInt(999999);
            String sSalt = String.format("%06d", salt);
            return sSalt;
        } catch (NoSuchAlgorithmException e) {
            System.err.println("X--- mobileSalt :: No Such Algorithm exists " + e);
        }
        return "";
    }

    private void notifyListener(String s) {
        if (listener != null) {
            listener.record(s);
        }
    }
    
    
    /**
     * Sets the collector that receives the trace messages of this object
     * @param listener is an implementation of TraceCollector
     */    
    public void setListener(TraceCollector listener){
    	this.listener = listener;
    }
    
    
    /**
     * This is to verify a one time seed against the shared key derived from it
     * @param otpSharedKey
     * @param seedToVerify
     * @return 0 on success, 12 on kcv mismatch, 15 on time code mismatch, 99 on errors
     */
    protected final int verifyTimeSeed(SecretKey otpSharedKey, String seedToVerify) {
        try {
            String kcv = seedToVerify.substring(6, 10);
            String verify = seedToVerify.substring(10);

            String testKcv = CryptoHelper.computeKcv(otpSharedKey).substring(0, 4);
            // first four characters is the derived KCV of otpSecretKey
            if (!testKcv.equals(kcv)) {
                return 12;
            }

            String testChallenge = generateOtp(otpSharedKey, 0, config.sskStepMillis, 0, config.digits);
            testChallenge = HexUtil.tailDigits(testChallenge, 4);
            if (verify.equals(testChallenge)) {
                return 0;
            }

            testChallenge = generateOtp(otpSharedKey, 0, config.sskStepMillis, -1, config.digits);
            testChallenge = HexUtil.tailDigits(testChallenge, 4);
            if (verify.equals(testChallenge)) {
                return 0;
            }
            testChallenge = generateOtp(otpSharedKey, 0, config.sskStepMillis, 1, config.digits);
            testChallenge = HexUtil.tailDigits(testChallenge, 4);
            if (verify.equals(testChallenge)) {
                return 0;
            }

            return 15;
        } catch (GeneralSecurityException e) {
            System.err.println("X--- verifyShareSecretKeySeed :: " + e);
            return 99;
        }
    }
    

    /**
     * makes a string code based on time stamp for a specified ctxMillis step
     * @param t0Millis - is the time reference point where all times are made relative to
     * @param ctxMillis - the length of the time codes
     * @param offset - a multiple of ctx to offset
     * @return string code based on current Time
     */
    protected final String generateTimeCode(long t0Millis, long ctxMillis, int offset) {
        return generateCode(t0Millis, ctxMillis, offset, System.currentTimeMillis());
    }
 
    /**
     * This will make a code string based on time reference point or t0 time time codes based on time steps
     * Timewindows of ctxMillis since t0
     * @param t0Millis
     * @param ctxMillis - a too large value would amount to unmoving clock of zero
     * @param offset 0 ==> now .. 1 => the next code and so on. can be negative
     * @param timeMillis
     * @return the step count as 16 upper case hex digits
     */
    protected final String generateCode(final long t0Millis, final long ctxMillis, 
                                                final int offset, final long timeMillis) {

        long T = ((timeMillis - t0Millis) / ctxMillis) + offset;
        String challenge = Long.toHexString(T).toUpperCase();
        while (challenge.length() < 16) {
            challenge = "0" + challenge;
        }
        notifyListener(String.format("## UTC=%d | TS=%03d | T=%08d  | TimeStep=%s | Offset=%+02d", timeMillis / 1000, (ctxMillis / 1000), T,
                challenge, offset));
        return challenge;
    }

    /**
     * @param key -- the key for the HMAC
     * @param digits
     * @return a otp for the time step at the given offset
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     */
    protected final String generateOtp(SecretKey key, long t0, long ctxMillis,
                                                        int offset, int digits) throws InvalidKeyException, NoSuchAlgorithmException {
        String challenge = generateTimeCode(t0, ctxMillis, offset);
        return CryptoHelper.computeOtp(key, challenge, digits);
    }
    
}
