package auth.otp;

/**
 * Powers of ten used to reduce hashes to a number of decimal digits
 */
public final class DigitPowers {
    
    
    static final int[] powersOfTen = {1, 10, 100, 1000, 10000 , 100000, 1000000, 10000000, 100000000};

}
