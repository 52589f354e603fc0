package auth.otp;

import auth.util.TraceCollector;

/**
 * This object is responsible for maintaining a valid time window 
 *
 *
 */
public final class ValidityWindow {

    /**
     * The time in milliseconds at which this window expires
     */
    private long expiresAtMillis = 0;
    /**
     * The Window size over which the expiry is set
     */
    private long windowSeconds = 0;
    /**
     * Boolean to follow up on the on/ off state of this object
     */
    private boolean enabled = true;
    /**
     * A listener is used to assist in collecting trace of the user activities
     */
    private TraceCollector listener = null;

    public ValidityWindow(long windowSeconds) {
        this.windowSeconds = windowSeconds;
        this.renew();
    }
    
    /**
     *
     * @return boolean determining the well being of valid window
     */
    private boolean checkAndRenew(boolean renew) {
        if (!enabled) {
            return true;
        }
        if (getRemainingMillis() > 0) {
            if(renew){
                renew();
            }
            return true;
        }
        return false;
    }

    
    
    /**
     * Returns the validity state without renewing the window
     * @return boolean signifying validity of the window
     */
    public final boolean isValid(){
        return checkAndRenew(false);
    }

    
    /**
     * checks the validity and optionally renews the window
     * @param extend == to renew the window when it is still valid
     * @return boolean signifying isValid()
     */
    public final boolean checkValid(boolean extend){
        return checkAndRenew(extend);
    }


    protected final void renew() {
        expiresAtMillis = System.currentTimeMillis() + windowSeconds*1000;
    }
    
    public final int getRemainingMillis() {
        long now = System.currentTimeMillis();
        int timeLeft = (int) Math.max(Integer.MIN_VALUE, Math.min(Integer.MAX_VALUE, this.expiresAtMillis - now));
        return timeLeft;
    }
}
