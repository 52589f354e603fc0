package auth.otp;

/**
 * Defaults mixed into the key derivations
 */
final class OtpDefaults {

    /**
     * Domain mixed into every key derivation
     */
    protected static String comDomain = "default_com_domain";
    /**
     * Default user id mixed into every key derivation
     */
    protected static String defaultUserId = "00000001";
    /**
     * Number of extra hash iterations of the key derivation
     */
    protected static int hashIterations = 4;
    
    /**
     * Default organisation id
     */
    protected static String defaultOrgId = "org00001";

}
