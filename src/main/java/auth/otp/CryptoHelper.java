package auth.otp;

import java.io.UnsupportedEncodingException;
import java.security.InvalidKeyException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.spec.InvalidKeySpecException;

import javax.crypto.BadPaddingException;
import javax.crypto.Cipher;
import javax.crypto.IllegalBlockSizeException;
import javax.crypto.Mac;
import javax.crypto.NoSuchPaddingException;
import javax.crypto.SecretKey;
import javax.crypto.SecretKeyFactory;
import javax.crypto.spec.DESedeKeySpec;
import javax.crypto.spec.SecretKeySpec;

import auth.util.HexUtil;

/**
 * A helper class to group some commonly used methods in this Otp package
 *  
 *
 */
public class CryptoHelper {

    /**
     * Key Check Value: DESede/ECB/NoPadding encryption of a block of zeros,
     * reduced to decimal digits.
     *
     * @param secretKey
     *            - which one need the kcv for
     * @return - a 6 digit string
     */
    static protected String computeKcv(SecretKey secretKey) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        byte[] encryptedData, dataWriteable;

        Cipher ecipher = Cipher.getInstance("DESede/ECB/NoPadding");
        ecipher.init(Cipher.ENCRYPT_MODE, secretKey);
        encryptedData = ecipher.doFinal(new byte[] { 0, 0, 0, 0, 0, 0, 0, 0 });

        int i = (encryptedData[0] & 0xFF) << 16;
        i += (encryptedData[1] & 0xFF) << 8;
        i += (encryptedData[2] & 0xFF);
        String seed = Integer.toString(i);
        
        if (seed.length() >= 6) {
            return seed.substring(0, 6);
        }

        for (; seed.length() < 6;) {
            seed = "0" + seed;
        }
        return seed;
    }

    
    static protected String encryptKeyHex(SecretKey keyToEncrypt, SecretKey secretKey) throws NoSuchAlgorithmException, NoSuchPaddingException,
            InvalidKeyException, IllegalBlockSizeException, BadPaddingException  {
        byte[] encryptedKey;

        byte[] plainKey = keyToEncrypt.getEncoded();
        Cipher ecipher = Cipher.getInstance("DESede/ECB/NoPadding");
        ecipher.init(Cipher.ENCRYPT_MODE, secretKey);
        encryptedKey = ecipher.doFinal(plainKey);
        String keyHex = HexUtil.bytesToHex(encryptedKey);
        return keyHex;
    }

    
    static protected SecretKey decryptSecretKey(String keyToDecrypt, SecretKey secretKey) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeySpecException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        byte[] encryptedKey = HexUtil.hexToBytes(keyToDecrypt);
        Cipher dcipher = Cipher.getInstance("DESede/ECB/NoPadding");
        dcipher.init(Cipher.DECRYPT_MODE, secretKey);
        byte[] decryptedKey = dcipher.doFinal(encryptedKey);
        DESedeKeySpec desSpec = new DESedeKeySpec(decryptedKey);
        SecretKeyFactory skf = SecretKeyFactory.getInstance("DESede");
        return skf.generateSecret(desSpec);
    }

    
    
    
    
    /**
     * Encapsulate access to the HMAC-SHA256 algorithm
     *
     * @param key
     *            - the Key used for the Encoding
     * @param code
     *            - this is the code to use based on time or challenge
     * @param digits
     *            - the number of decimal digits of the result
     * @return the zero padded decimal otp string
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeyException
     */
    static public String computeOtp(SecretKey key, String code, int digits) throws InvalidKeyException,
            NoSuchAlgorithmException {

        // Convert Code and Key to arrays of bytes...
        byte[] codeBytes = HexUtil.hexToBytes(code);

        byte[] codeDigest = null;
        Mac mac = Mac.getInstance("HmacSHA256");
        SecretKeySpec seedKey = new SecretKeySpec(key.getEncoded(), "RAW");

        mac.init(seedKey);
        codeDigest = mac.doFinal(codeBytes);

        // dynamic truncation: the last nibble selects the offset
        int offset = codeDigest[codeDigest.length - 1] & 0xF;
        int truncatedHash = 0;
        for (int i = 0; i < 4; ++i) {
            truncatedHash <<= 8;
            // get the 4 bytes start at the offset
            truncatedHash |= (codeDigest[offset + i] & 0xFF);
        }
        // ensure only 31-bit length of hash ..
        truncatedHash &= 0x7FFFFFFF;

        // get the correct power of 10 modulo number based on the digits
        // parameter
        truncatedHash %= DigitPowers.powersOfTen[digits];

        String otpStr;
        otpStr = Integer.toString(truncatedHash);
        while (otpStr.length() < digits) {
            otpStr = "0" + otpStr;
        }
        return otpStr;
    }
    
    
    
    /**
     * Constructs and returns a DESede Key based on a seed byte array
     *
     * @param seed
     *            -- byte array to be seeded for the key
     * @return the builded DESede key
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     */
    static protected SecretKey toSecretKey(byte[] seed) throws InvalidKeyException, NoSuchAlgorithmException,
            InvalidKeySpecException {

        byte[] myKey = fixParity(seed);

        DESedeKeySpec desSpec = new DESedeKeySpec(myKey);
        SecretKeyFactory skf = SecretKeyFactory.getInstance("DESede");

        SecretKey secretKey = skf.generateSecret(desSpec);
        return secretKey;
    }

    /**
     * Checks the key check value of a key against an expected one.
     *
     */
    static protected boolean verifyKcv(SecretKey secretKey, String kcvToCheckAgainst) throws NoSuchAlgorithmException,
            NoSuchPaddingException, InvalidKeyException, IllegalBlockSizeException, BadPaddingException {
        String kcv = computeKcv(secretKey);
        return kcvToCheckAgainst.equals(kcv);
    }

    
    /**
     * Derives a key from the user id, a secret and the domain defaults
     *
     * @param userID
     *            - name used to sign in with
     * @param nick
     *            -- the secret part mixed into the derivation
     * @return the derived DESede key
     * @throws UnsupportedEncodingException
     * @throws InvalidKeyException
     * @throws NoSuchAlgorithmException
     * @throws InvalidKeySpecException
     */
    static public SecretKey deriveKey(String userID, String nick) throws UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException {
        String domain = OtpDefaults.comDomain;
        String defaultUserID = OtpDefaults.defaultUserId;
        int hashIterations = OtpDefaults.hashIterations;
        
        MessageDigest md = MessageDigest.getInstance("SHA-256");

        md.update(userID.getBytes("UTF-8"));
        md.update(nick.getBytes("UTF-8"));
        md.update(domain.getBytes("UTF-8"));
        md.update(defaultUserID.getBytes("UTF-8"));
        byte[] seed = md.digest();
        md.reset();
        
        for (int i = 0; i < hashIterations; i++) {
            md.update(seed);
            seed = md.digest();
            md.reset();
        }

        return toSecretKey(seed);
    }

    static public String deriveKeyHex(String userID, String nick) throws UnsupportedEncodingException, InvalidKeyException,
            NoSuchAlgorithmException, InvalidKeySpecException {
        return HexUtil.bytesToHex(deriveKey(userID, nick).getEncoded());
    }
    
    /**
     * To ensure that the odd Parity of the secret Key is intact
     *
     * @param byte[] key - the array without taking into account parity
     * @return byte[] - the parity fixed array
     */
    static public byte[] fixParity(byte[] key) {
        for (int i = 0; i < key.length; i++) {
            int bpcounter = 0;
            for (int b = 0; b < 8; b++) {
                boolean bit = ((key[i] & (int) Math.pow(2, b)) > 0);
                if (bit) {
                    bpcounter++;
                }
            }
            if(bpcounter % 2 == 0){
                if( 0 == (key[i] & 1) ) {
                    key[i] |= 1;
                } else {
                    key[i] &= ~1;
                }
            }
        }
        
        return key;
    }
}
