package app.analysis;

/**
 * Stand-in for the cloud drives' sign-in service, which is not part of this build: it knows no
 * account until a test signs one in (signIn); then the exchange of a sign-in code gives that
 * account, as the service would.
 */
public class NetDiskAuthHelper {
    private static String signedIn;

    /**
     * Signs an account ("me@example.com") in; null signs it out.
     */
    public static synchronized void signIn(String account) {
        signedIn = account;
    }

    /**
     * The account a sign-in code of the drive type stands for; null when nobody is signed in.
     */
    public static synchronized String exchangeAuthCode(String type, String code) {
        return signedIn;
    }
}
