package auth.otp;

/**
 * This defines the configuration of the otp session a holder of configuration properties ..
 *
 */
public class OtpConfig {
	
	/**
	 * GMT Timestep for TOTP
	 */
	protected long totpStepMillis = 60 * 1000;

	/**
	 * GMT Timestep for Code Response
	 */
	protected long crStepMillis = 90 * 1000;

	/**
	 * GMT Timestep for Shared Secret Key This is to be used internally and is
	 * granular around 5 minutes
	 */
	protected long sskStepMillis = 5 * 60 * 1000;

	/**
	 * Seconds of validity of the Session for Automatic Sign Out
	 * It indicates the period of non operation after every continuation of the transaction.
	 */
	private long validitySeconds = 300;
	
	/**
	 * Number of default time steps that will considered sync parameter
	 */
	protected int syncWindow = 5;
	
	protected int seedLength = 14;
	
	protected int digits = 8;
	


	public OtpConfig() {
		// empty constructor
	}
	
	protected final long getValiditySeconds() {
		return validitySeconds;
	}
	
	protected final void setDigits(int digits){
		if(digits<6){ digits = 6;}
		if(digits>8){ digits = 8;}
		this.digits = digits;
	}

	

	
}
