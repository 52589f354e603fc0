package auth.otp;

import auth.util.HexUtil;

/**
 * This class is used to structure all data required for a user to be registered
 * and signed in. Again this is convenience api to avoid multiple arguments in -
 * function signatures
 *
 */
public class TokenRecord {

	
	private String encryptedSharedKey;
	private String sharedSecretKcv;
	private String keyKcv;
	
	public TokenRecord() {
		
	}
	
	
	/**
	 * This provides a way to rebuild a TokenRecord object from compacted string format ...
	 * @param recordId - 60 digit compacted String of HEX Digits
	 * 60 Digit String,  48 hex digits for encryptedSharedKey, 6 hex for sharedSecretKcv, 6 hex keyKcv
	 */
	public TokenRecord(String recordId){
		if(   recordId.length()!=60 || !HexUtil.isHexString(recordId)){
			throw new IllegalArgumentException("Length must be 60 and hex character 0..9A..F Only");
		}
		
		encryptedSharedKey = recordId.substring(0, 48);
		sharedSecretKcv = recordId.substring(48, 54);
		keyKcv = recordId.substring(54);
	}
	
		
	// getters / setter 
	public String getEncryptedSharedKey() {
		return encryptedSharedKey;
	}
	public String getKeyKcv() {
		return keyKcv;
	}
	public String getSharedSecretKcv() {
		return sharedSecretKcv;
	}

	public void setEncryptedSharedKey(String encryptedSharedKey) {
		this.encryptedSharedKey = encryptedSharedKey;
	}
	public void setKeyKcv(String keyKcv) {
		this.keyKcv = keyKcv;
	}
	public void setSharedSecretKcv(String sharedSecretKcv) {
		this.sharedSecretKcv = sharedSecretKcv;
	}

	@Override
	public String toString() {
		if(encryptedSharedKey==null||sharedSecretKcv==null||keyKcv==null){
			return "";
		}		
		return (new StringBuilder()).append(encryptedSharedKey).append(sharedSecretKcv).append(keyKcv).toString();
	}
	
	

}
