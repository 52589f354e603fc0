package net.mitevo.MobileCrypto;

import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.Date;

import java.util.TimeZone;

import javax.crypto.SecretKey;
import javax.crypto.spec.SecretKeySpec;

import net.mitevo.BytesUtil.BytesUtil;

public class TimeBasePassword {

    private KernelParam kernelParam;

    public void setKernelParam(KernelParam kernelParam) {
        this.kernelParam = kernelParam;
    }

    /**
     * This constructor requires instantiation of KernelParam to maintain kernel params in dynamic settings
     *
     * @param kernelParam
     */
    public TimeBasePassword(KernelParam kernelParam) {
        this.kernelParam = kernelParam;
    }

    /**
     * Computes an HMAC-SHA256 based TOTP over the current time step.
     *
     * @param sharedKey  : the shared secret key
     * @param epoch      : initial Tx Event count
     * @param timeStep   : the time step in milliseconds
     * @param periodCode : periodCode
     * @param otpLength  : the otp length
     * @return A numeric String in base 10 that includes otpLength # of
     * digits
     * @throws NoSuchAlgorithmException : From invalid algorithm
     * @throws InvalidKeyException      : Invalid key exception
     */
    public String genTOTP(SecretKey sharedKey, long epoch, long timeStep, int periodCode, int otpLength)
            throws InvalidKeyException, NoSuchAlgorithmException {
         return CommonCrypto.hMACSHA256(sharedKey, genTimeSteps(epoch, timeStep, periodCode), otpLength);
    }

    /**
     * *Time Steps To convert Local System default time in millisecond to unit of Hexadecimal format in length 16 digits alignment. Method simply defined as
     * public witness view
     *
     * @return string ALIGN_PAD_16_Digits[ HEX( now - epoch / timeStep) + steps]
     */
    protected static String toPaddedHex(long epoch, long timeStep, int steps, long nowInMLS) {
        // calc time steps by specification
        long tSteps = ((nowInMLS - epoch) / timeStep);
        // add user input steps count
        tSteps += steps;
        // hex with fixed length alignment
        String hexTs = Long.toHexString(tSteps).toUpperCase();
        while (hexTs.length() < 16)
            hexTs = "0" + hexTs;
        return hexTs;
    }

    /**
     * *Time Steps To convert Local System default time in millisecond to unit of Hexadecimal format in length 16 digits alignment. Method simply defined as
     * public witness view
     *
     * @return string ALIGN_PAD_16_Digits[ HEX( now - epoch / timeStep) + steps]
     */
    public static String genTimeStep(long epoch, long timeStep, int steps, long nowInMLS) {
        // calc time steps by specification
        long tSteps = ((nowInMLS - epoch) / timeStep);
        // add user input steps count
        tSteps += steps;
        // hex with fixed length alignment
        String hexTs = Long.toHexString(tSteps).toUpperCase();
        while (hexTs.length() < 16)
            hexTs = "0" + hexTs;
        return hexTs;
    }

    /**
     * Static HMAC-SHA256 TOTP over the current time; the epoch is ignored and taken as 0.
     *
     * @param sharedKey
     * @param epoch
     * @param timeStep
     * @param periodCode
     * @param otpLength
     * @return String
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     */
    public static String genTOTPLite(SecretKey sharedKey, long epoch, long timeStep, int periodCode, int otpLength)
            throws InvalidKeyException, NoSuchAlgorithmException {
        return CommonCrypto.hMACSHA256(sharedKey, genTimeStepsLite(0, timeStep, periodCode, System.currentTimeMillis()), otpLength);
    }

    /**
     * Same as above with a caller-supplied time.
     *
     * @param sharedKey
     * @param epoch
     * @param timeStep
     * @param periodCode
     * @param otpLength
     * @param nowInMLS
     * @return String
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     */
    public static String genTOTPLite(SecretKey sharedKey, long epoch, long timeStep, int periodCode, int otpLength, long nowInMLS)
            throws InvalidKeyException, NoSuchAlgorithmException {
        return CommonCrypto.hMACSHA256(sharedKey, genTimeStepsLite(0, timeStep, periodCode, nowInMLS), otpLength);
    }

    /**
     * Method to support custom endpoint with specific algorithm providing.
     *
     * @param sharedKey
     * @param epoch
     * @param timeStep
     * @param periodCode
     * @param otpLength
     * @param nowInMLS
     * @param crytography
     * @return String
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     */
    public static String genTOTPLite(SecretKey sharedKey, long epoch, long timeStep, int periodCode, int otpLength, long nowInMLS, String crytography)
            throws InvalidKeyException, NoSuchAlgorithmException {
        return CommonCrypto.hMACSHA(sharedKey, genTimeStepsLite(0, timeStep, periodCode, nowInMLS), otpLength, crytography);
    }


    /**
     * For HMAC input key: Time Steps To convert Local System default time in millisecond to unit of Hexadecimal format in length 16 digits alignment.
     */
    public static String genTimeStepsLite(long epoch, long timeStep, int periodCode, long nowInMLS) {
        // calc time steps by specification, add user input periodCode
        long tSteps = ((nowInMLS - epoch) / timeStep) + periodCode;
        String hexTs = Long.toHexString(tSteps).toUpperCase();
        while (hexTs.length() < 16)
            hexTs = "0" + hexTs;
        return hexTs;
    }

    /**
     * Time Steps To convert Local System default time in millisecond to unit of Hexadecimal format in length 16 digits alignment. Method simply defined as
     * public witness view
     *
     * @return string ALIGN_PAD_16_Digits[ HEX( now - epoch / timeStep) + steps]
     */
    public String genTimeSteps(long epoch, long timeStep, int steps) {
        return toPaddedHex(epoch, timeStep, steps, System.currentTimeMillis() /*nowInMLS*/);
    }

    /**
     * Random number formatted as a fixed 6-digit string: String.format("%06d", int).
     */
    public static String genMobileSalt() {
        try {
            SecureRandom rad_generate = SecureRandom.getInstance("NativePRNG");

            CryptoLogger.getInstance().debug("---- genMobileSalt with Algorithm:[%s], Provider:[%s]", rad_generate.getAlgorithm(), rad_generate.getProvider());

            rad_generate.setSeed(rad_generate.generateSeed(6));

            return (String.format("%06d", rad_generate.nextInt(999999))); // max digits 6 for mobile
        } catch (NoSuchAlgorithmException e) {
            CryptoLogger.getInstance().error("EX-- genMobileSalt :: %s", e.getLocalizedMessage());
        }
        return randomSixDigits();
    }

    private static String randomSixDigits()
    {
        final SecureRandom random = new SecureRandom();
        final int max = 999999;
        return (String.format("%06d", random.nextInt(max)) );
    }

    /**
     * Generate a Share Secret Key Seed: a 6-digit nonce, the first 4 characters of the key's KCV
     * and the last 4 characters of a TOTP made with the derived key.
     *
     * @param userId input for the key derivation
     * @return the seed, or an empty string on failure
     */
    public String generateShareSecretKeySeed(String userId) {
        try {
            // random nonce used as salt for the key derivation
            String nonce = randomSixDigits();

            SecretKey ssk = CommonCrypto.deriveKey(userId, nonce);

            String sskKCV = CommonCrypto.generateKCV(ssk);

            // TOTP embedded for seed validation
            return nonce + sskKCV.substring(0, 4) + BytesUtil.lastChars(genTOTP(ssk, 0x0, this.kernelParam.timeStepLong, 0, this.kernelParam.otpLength), 4);
        } catch (Exception e) {
            CryptoLogger.getInstance().error("EX-- generateShareSecretKeySeed :: %s", e.getLocalizedMessage());
        }
        return "";
    }

    /**
     * Lite SSK seed generator with a caller-supplied time step.
     *
     * @param deviceId
     * @param timeStep
     * @return the seed, or an empty string on failure
     */
    public static String generateShareSecretKeySeedLite(String deviceId, long timeStep) {
        try {
            // random nonce used as salt for the key derivation
            String nonce = randomSixDigits();

            SecretKey ssk = CommonCrypto.deriveKey(deviceId, nonce);

            String sskKCVLite = CommonCrypto.generateKCV(ssk);

            // TOTP embedded for seed validation
            String walkKeys = sskKCVLite.substring(0, 4) + genTOTPLite(ssk, 0x0, timeStep, 0, 4) /*kernel Tx-OTP fixed as Lite*/;

            // Input amount = 6 + 4 + 4
            return nonce + walkKeys;
        } catch (Exception e) {
            CryptoLogger.getInstance().error("EX-- generateShareSecretKeySeed :: %s", e.getLocalizedMessage());
        }
        return "";
    }

    /**
     * Verifies a seed against the shared key: the KCV part must match, and the TOTP part must
     * match the current time step or one of the neighbouring steps within the retry range.
     *
     * @param ssk
     * @param strSeed
     * @return a return code
     */
    public int verifyShareSecretKeySeed(SecretKey ssk, String strSeed) {
        try {
            String refSSKKCV = strSeed.substring(6, 10);
            String strTOTP = strSeed.substring(10);

            String sskKCV = CommonCrypto.generateKCV(ssk);

            if (!sskKCV.substring( 0, 4 ).equals( refSSKKCV )) {
                return ReturnCode.RC_KCV_SSK_MISMATCHED.getCode();// quit if unmatched
            }
            // A. re-generate a TOTP and do compare:
            if (strTOTP.equals(BytesUtil.lastChars(genTOTP(ssk, 0x0, this.kernelParam.timeStepLong, 0, this.kernelParam.otpLength), 4))) {
                return ReturnCode.RC_SUCCESS.getCode();
            }
            // B. walk both direct for: p -1, p+1 p -2, p+2 p - n, p+n
            for (int cycle = -1, threshold = 1; cycle >= -kernelParam.verificationInternalRetrySSK; cycle--, threshold++) {
                String curSeedOtp = BytesUtil.lastChars(genTOTP(ssk, 0x0, this.kernelParam.timeStepLong, cycle, this.kernelParam.otpLength), 4);

                CryptoLogger.getInstance().debug("--- verifyShareSecretKeySeed forward-q:[%d] sOtp=%s ~~~ otp=%s", cycle - 1, curSeedOtp, strTOTP);
                if (strTOTP.equals(curSeedOtp)) {
                    return ReturnCode.RC_SUCCESS.getCode();// found match
                }
                String inSeedOtp = BytesUtil.lastChars(genTOTP(ssk, 0x0, this.kernelParam.timeStepLong, threshold, this.kernelParam.otpLength), 4);

                CryptoLogger.getInstance().debug("--- verifyShareSecretKeySeed backward+p:[%d] sOtp=%s ~~~ otp=%s", threshold + 1, inSeedOtp, strTOTP);
                if (strTOTP.equals(inSeedOtp)) {
                    return ReturnCode.RC_SUCCESS.getCode();

                }
            }
            return ReturnCode.RC_EXPIRED.getCode();
        } catch (Exception e) {
            CryptoLogger.getInstance().error("EX-- verifyShareSecretKeySeed :: %s", e.getLocalizedMessage());
        }
        return ReturnCode.RC_UNEXPECTED_ERROR.getCode();
    }

    /**
     * Builds a raw secret key from a hex string, used for the test vectors.
     */
    public static SecretKey genTestSharedSecretKey(String _hex_Key) {
        return new SecretKeySpec(BytesUtil.hexToBytes(_hex_Key), "RAW");
    }

    /**
     * test focusing TOTP Time Base (RFC 6238 test vectors):
     *
     * @param args
     */
    public static void main(String[] args) {
        final long Test_TIME[] = {59L, 1111111109L, 1111111111L, 1234567890L, 2000000000L, 20000000000L};

        SimpleDateFormat sdf;
        sdf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        sdf.setTimeZone(TimeZone.getTimeZone("UTC"));

        try {
            System.out.println("RFC6238 Standard Test Script for TOTP. Ref: https://www.ietf.org/rfc/rfc6238.txt");
            System.out.println("================================================================================");
            System.out.println("Time Step    : 30Sec");
            System.out.println("Keys (SHA1)  : 3132333435363738393031323334353637383930");
            System.out.println("Keys (SHA256): 3132333435363738393031323334353637383930313233343536373839303132");
            System.out.println("Keys (SHA512): 31323334353637383930313233343536373839303132333435363738393031323334353637383930313233343536373839303132333435363738393031323334");
            System.out.println("+---------------+-----------------------+------------------+--------+--------+");
            System.out.println("|  Time(sec)    |   Time (UTC format)   | Value of T(Hex)  |  TOTP  | Mode   |");
            System.out.println("+---------------+-----------------------+------------------+--------+--------+");

            for (int i = 0; i < 6; i++) {

                long T = (Test_TIME[i] / 30);

                // time step counter as 16 hex digits
                String result = Long.toHexString(T).toUpperCase();
                while (result.length() < 16) result = "0" + result;

                // left-justified time column
                String steps = String.format("%1$-11s", Test_TIME[i]);

                String utcTime = sdf.format(new Date(Test_TIME[i] * 1000));
                System.out.print("|  " + steps + "  |  " + utcTime + "  | " + result + " |");

                System.out.println(TimeBasePassword.genTOTPLite(TimeBasePassword.genTestSharedSecretKey("3132333435363738393031323334353637383930"),
                        0L, 30L, 0, 8, Test_TIME[i], "HmacSHA1") + "| SHA1   |");

                System.out.print("|  " + steps + "  |  " + utcTime + "  | " + result + " |");
                System.out.println(TimeBasePassword.genTOTPLite(TimeBasePassword.genTestSharedSecretKey("3132333435363738393031323334353637383930313233343536373839303132"),
                        0L, 30L, 0, 8, Test_TIME[i], "HmacSHA256") + "| SHA256 |");

                System.out.print("|  " + steps + "  |  " + utcTime + "  | " + result + " |");
                System.out.println(TimeBasePassword.genTOTPLite(TimeBasePassword.genTestSharedSecretKey("31323334353637383930313233343536373839303132333435363738393031323334353637383930313233343536373839303132333435363738393031323334"),
                        0L, 30L, 0, 8, Test_TIME[i], "HmacSHA512") + "| SHA512 |");

                System.out.println("+---------------+-----------------------+------------------+--------+--------+");
            }
        } catch (final Exception e) {
            System.out.println("Error : " + e);
        }
    }
}
