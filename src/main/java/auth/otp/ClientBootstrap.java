package auth.otp;

/**
 * Bootstrap of default parameters
 *
 */
public class ClientBootstrap {

    public ClientBootstrap() {
        // the result is not kept
        OtpDefaults.defaultOrgId.getBytes();
    }
    
}
