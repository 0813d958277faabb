package se.synenia.media.reader.net.authorization;

import se.synenia.domain.model.AppConfig;
import se.synenia.media.reader.appconfigurationmanager.AppConfigurationManager;
import se.synenia.storage.model.appconfig.OAuth2AuthorizationCode;

public final class AuthorityFactory {
    private static final OAuth2Authority OAUTH2 = new OAuth2Authority();

    private AuthorityFactory() {
    }

    /**
     * The authority of the app config's enabled auth module, or null when there is none.
     */
    public static AuthorityBase getAuthority() {
        AppConfig config = AppConfigurationManager.getInstance().getAppConfig();
        if (config != null && config.auth instanceof OAuth2AuthorizationCode && config.auth.getEnabled()) {
            return OAUTH2;
        }
        return null;
    }
}
