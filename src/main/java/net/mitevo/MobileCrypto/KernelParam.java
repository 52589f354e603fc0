/*
 * Holds adjustable kernel settings as mutable fields with defaults: three time steps, a session
 * time-out and time step, an SSK retry count, a seed length and an OTP length.
 */
package net.mitevo.MobileCrypto;

public class KernelParam {
	public long timeStepShort = 60000L;
	public long timeStepMedium = 90000L;
	public long timeStepLong = 300000L;

	private long sessionTimeOut = 300;
	public long getSessionTimeOut() {
		return sessionTimeOut;	
	}
	public long getSESSION_TIMESTEP() {
		return 60000L;	
	}
	public void setSessionTimeOut(long sessionTimeOut) {
		this.sessionTimeOut = sessionTimeOut;	
	}
	public void setVerificationInternalRetry(int verificationInternalRetry) {
		
	}
	public int verificationInternalRetrySSK = 5;
	public void setVerificationInternalRetrySSK(int verificationInternalRetrySSK) {
		this.verificationInternalRetrySSK = verificationInternalRetrySSK;	
	}
	
	public int seedLength = 14;
	public void setSeedLength(int seedLength) {
		this.seedLength = seedLength;
	}
	
	public int otpLength = 8;
	public void setOTPLength(int otpLength) {
		// This is the only setter that limits its value: lengths are clamped to 6-8, so 4 becomes
		// 6, 10 becomes 8 and 7 stays 7, though the public field can still be assigned directly.
		this.otpLength = otpLength<6 ? 6 :otpLength>8 ? 8 : otpLength;		
	}
	public int getOTPLength() {
		return this.otpLength;	
	}
    
	public void setTimeStep(int shortTimeStep,int mediumTimeStep,int longTimeStep) {
		this.timeStepShort = shortTimeStep;
		this.timeStepMedium = mediumTimeStep;
		this.timeStepLong = longTimeStep;	
	}
	public KernelParam() {
	}
}
