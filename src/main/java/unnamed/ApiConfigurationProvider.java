package unnamed;

/**
 * Where the app's client finds its server and credentials.
 */
public interface ApiConfigurationProvider {
    String getAuthorizationToken();

    String getBaseJsonRpcUrl();

    String getBaseRestUrl();

    String getClientId();

    String getClientSecret();

    String getDeviceUuidString();

    String getVersionName();
}
