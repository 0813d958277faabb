package se.synenia.media.reader;

import unnamed.FlavorConfig;

/**
 * Where the app's server is. The API base URL is a setting: the system property "reader.baseUrl"
 * gives it at start, and runs and tests may call setBaseUrl (the stand-in server in stubs/ listens
 * on 127.0.0.1).
 */
public final class Config {
    public static String baseUrl;
    public static String baseJsonRpcUrl;
    public static String privacyPolicyUrl;
    /**
     * The redirect address the app signs in with; it comes from the flavour config and opens
     * TitlePageActivity (its manifest filter).
     */
    public static String authRedirectUri = redirectUri(FlavorConfigHolder.INSTANCE.getFlavorConfig());

    static {
        setBaseUrl(System.getProperty("reader.baseUrl", "http://127.0.0.1:8089/"));
    }

    private Config() {
    }

    private static String redirectUri(FlavorConfig flavor) {
        return flavor.getAuthRedirectScheme() + "://" + flavor.getAuthRedirectHost()
                + flavor.getAuthRedirectBasePath() + "/" + flavor.getAuthRedirectLoginPathSuffix();
    }

    /**
     * Points the app at the server whose address ends with "/", and the addresses derived from it.
     */
    public static void setBaseUrl(String url) {
        baseUrl = url;
        baseJsonRpcUrl = url + "jsonrpc/";
        privacyPolicyUrl = url + "web/privacy";
    }
}
